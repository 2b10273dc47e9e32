/*
 * Exposes sharing to React Native under the plugin name "Share", building share content from
 * bridge parameters and handing it to CTShare on the UI thread. customShare and systemShare parse
 * the JSON string held in ShareParams.dataList; customShare hands the parsed list to
 * callShareAction, which lets H5SharePlugin pick the share type and supply the data source.
 * oneShare and systemShare instead build a single CTShareModel themselves. Every path that reaches
 * CTShare passes the listener from getShareListener, which turns the share result into a success
 * or failure callback to JS.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.view.h5.plugin.H5SharePlugin;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNSharePlugin implements CRNPlugin {

    @Override
    public String getPluginName() {
        return "Share";
    }

    @CRNPluginMethod("customShare")
    public void customShare(final Activity activity, String name, ReadableMap params, final Callback callback) {
        // If convertToPOJO yields null, the shareParams.dataList access throws
        // NullPointerException, and the catch below turns that into a failure callback.
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(params, ShareParams.class);
        try {
            // Parsing happens here, before posting to the UI thread, so malformed JSON is caught
            // by this method's own catch block and answered at once.
            final JSONArray dataList = new JSONArray(shareParams.dataList);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callShareAction(activity, dataList, shareParams.meta, shareParams.businessCode, callback);
                }
            });
        } catch (JSONException | NullPointerException e) {
            // Unlike oneShare and systemShare, the exception message is passed as the failure
            // detail instead of an empty string.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("customShare", e.getMessage()));
        }
    }

    @CRNPluginMethod("oneShare")
    public void oneShare(final Activity activity, String name, final ReadableMap param, final Callback callback) {
        // All parameter reads happen inside the runnable, so a missing key throws on the UI thread
        // and is answered there by the catch with a "oneShare" failure map.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String shareType = param.getString("shareType");
                    String imageUrl = param.getString("imageUrl");
                    String title = param.getString("title");
                    String text = param.getString("text");
                    String linkUrl = param.getString("linkUrl");
                    String businessCode = param.getString("businessCode");
                    // Only miniProgramPath, meta and its toast key are checked for presence; the
                    // other keys are read unconditionally.
                    String miniProgramPath = param.hasKey("miniProgramPath") ? param.getString("miniProgramPath") : "";
                    // The flag defaults to false when meta or its key is absent, so by default the
                    // result toast is shown, because setShowResultToast receives the inverse.
                    boolean isDisableShareResultToast = param.hasKey("meta") && param.getMap("meta").hasKey("isDisableShareResultToast") ? param.getMap("meta").getBoolean("isDisableShareResultToast") : false;
                    CTShareModel shareModel = new CTShareModel(title, text, linkUrl, imageUrl);
                    if (!StringUtil.emptyOrNull(miniProgramPath)) {
                        shareModel.setMiniProgramPath(miniProgramPath);
                    }
                    shareModel.setShowResultToast(!isDisableShareResultToast);
                    CTShare.CTShareType ctShareType = CTShare.CTShareType.getShareTypeByName(shareType);
                    // The share is hosted by the application's current activity, not the activity
                    // argument. If there is none, nothing is shared and the callback is not
                    // invoked.
                    CtripBaseActivity ctripBaseActivity = CtripBaseApplication.getInstance().getCurrentActivity();
                    if (ctripBaseActivity != null) {
                        CTShare ctShare = new CTShare(ctripBaseActivity, businessCode);
                        ctShare.doOneShare(shareModel, ctShareType, getShareListener(callback));
                    }
                } catch (Exception e) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("oneShare", ""));
                }
            }
        });
    }

    @CRNPluginMethod("systemShare")
    public void systemShare(Activity activity, String name, ReadableMap params, final Callback callback) {
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(params, ShareParams.class);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first element of dataList is used; an empty array makes
                    // getJSONObject(0) throw, which is reported as a "systemShare" failure.
                    JSONArray dataList = new JSONArray(shareParams.dataList);
                    JSONObject shareData = dataList.getJSONObject(0);
                    String imageRelativePath = shareData.getString("imageRelativePath");
                    //兼容本地文件路径的逻辑
                    String pathSeparator = "/";
                    int fileStartIndex = 0;
                    // Any path containing "/" loses everything up to and including its first slash
                    // and is rebased on the hybrid module folder; for example "pkg/img/a.png"
                    // becomes the folder path plus "img/a.png". A path with no slash is kept as
                    // given.
                    if ((fileStartIndex = imageRelativePath.indexOf(pathSeparator)) >= 0) {
                        imageRelativePath = H5URL.getHybridModleFolderPath() + imageRelativePath.substring(fileStartIndex + 1);
                    }
                    String text = shareData.getString("text");
                    String title = shareData.getString("title");
                    String linkUrl = shareData.getString("linkUrl");
                    String miniProgramPath = shareData.optString("miniProgramPath", "");
                    int fileSchemeIndex = imageRelativePath.indexOf("file://");
                    if (fileSchemeIndex >= 0) {
                        imageRelativePath = imageRelativePath.substring(fileSchemeIndex + "file://".length());
                    }
                    CtripBaseActivity activity = CtripBaseApplication.getInstance().getCurrentActivity();
                    if (activity != null) {
                        // This path passes a null business code to CTShare, while customShare and
                        // oneShare pass the one supplied by JS.
                        CTShare share = new CTShare(activity, null);
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // and that null bitmap goes into the model unchanged.
                        Bitmap bitmap = BitmapFactory.decodeFile(imageRelativePath);
                        CTShareModel shareModel = new CTShareModel(title, text, linkUrl, bitmap);
                        if (!StringUtil.emptyOrNull(miniProgramPath)) {
                            shareModel.setMiniProgramPath(miniProgramPath);
                        }
                        share.doCommonShare(shareModel, getShareListener(callback));
                    }
                } catch (Exception e) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("systemShare", ""));
                }
            }
        });
    }

    /**
     * Target of convertToPOJO for customShare and systemShare. dataList and meta hold JSON text
     * that is parsed later, not nested objects.
     */
    public static class ShareParams {
        public String dataList;
        public String meta;
        public String businessCode;
    }

    /**
     * Returns without any callback when context or the list is null. Unparseable meta leaves the
     * result toast enabled. Any Throwable from CTShare is swallowed, so in that case JS receives
     * no answer.
     */
    public void callShareAction(final Context context, JSONArray shareDataList, String dataMeta, String businessCode, final Callback callback) {
        if (context == null || shareDataList == null) {
            return;
        }
        int type = H5SharePlugin.getShareTypeFromShareDataList(shareDataList);
        boolean isDisableShareResultToast = false;
        if (!StringUtil.isEmpty(dataMeta)) {
            try {
                JSONObject metaObj = new JSONObject(dataMeta);
                isDisableShareResultToast = metaObj.optBoolean("isDisableShareResultToast");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            CTShare share = new CTShare(context, businessCode);
            share.doCustomShare(H5SharePlugin.getShareDataSourceListener(shareDataList, isDisableShareResultToast), getShareListener(callback), type);
        } catch (Throwable t) {
        }
    }

    /**
     * Success sends a success map plus a map with the result and type codes. Cancel, parameter
     * error and every other result send failure maps with an empty name, each with its own
     * message.
     */
    private CTShare.CTShareResultListener getShareListener(final Callback callback) {
        return new CTShare.CTShareResultListener() {

            public void onShareResultBlock(CTShare.CTShareResult result, CTShare.CTShareType type, String msg) {
                switch (result) {
                    case CTShareResultSuccess:
                        WritableNativeMap res = new WritableNativeMap();
                        // The codes are converted with String.valueOf, so JS receives them as
                        // strings rather than numbers.
                        res.putString("shareResult", String.valueOf(result.getValue()));
                        res.putString("shareType", String.valueOf(type.getValue()));
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(""), res);
                        break;
                    case CTShareResultCancel:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("", "分享被取消"));
                        break;
                    case CTShareResultParamError:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("", "分享参数有错误"));
                        break;
                    default:
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("", "分享失败"));
                        break;
                }
            }
        };
    }

}
