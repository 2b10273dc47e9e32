/*
 * Bridges share requests from React Native to the CTShare component through three entry points.
 * customShare parses a JSON list of share entries and hands it to callShareAction, oneShare builds
 * one CTShareModel from flat fields for a named channel, and systemShare builds a model around a
 * bitmap loaded from a local file. Each path runs the CTShare work on the UI thread. Each reports
 * back through the listener from getShareListener, which turns a CTShareResult into a success or
 * failure map for the JavaScript callback. customShare and systemShare convert the incoming map
 * into ShareParams.
 */
package ctrip.android.reactnative.coreplugins;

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
    public void customShare(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        // dataList arrives as a JSON array encoded in a string, and meta as a JSON object string;
        // both stay strings until they are parsed further down.
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);
        // A missing list is reported to the caller at once, so nothing is posted to the UI thread.
        if (shareParams.dataList == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("customShare", "dataList is null"));
            return;
        }
        JSONArray shareDataList;
        try {
            // Parsing runs on the calling thread, so a malformed string fails here and its
            // exception message goes to the callback; only a valid array reaches the UI thread.
            shareDataList = new JSONArray(shareParams.dataList);
            // The anonymous Runnable can only capture an effectively final local, so the parsed
            // array is copied into one.
            final JSONArray finalShareDataList = shareDataList;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity argument serves as the Context for CTShare here, whereas
                    // oneShare and systemShare use the application's current activity.
                    callShareAction(activity, finalShareDataList, shareParams.meta, shareParams.businessCode, callback);
                }
            });
        } catch (JSONException e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("customShare", e.getMessage()));
        }
    }

    @CRNPluginMethod("oneShare")
    public void oneShare(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The six fields are read with getString, so a missing or mistyped key throws
                    // into the catch, which reports a failure with an empty message.
                    String shareType = param.getString("shareType");
                    String imageUrl = param.getString("imageUrl");
                    String title = param.getString("title");
                    String text = param.getString("text");
                    String linkUrl = param.getString("linkUrl");
                    String businessCode = param.getString("businessCode");
                    // miniProgramPath is optional and defaults to empty; an empty value is never
                    // set on the model.
                    String miniProgramPath = param.hasKey("miniProgramPath") ? param.getString("miniProgramPath") : "";
                    // When meta is present, its isDisableShareResultToast flag is read and the
                    // model's result toast is set to the opposite, so true in meta hides the
                    // toast.
                    boolean isDisableShareResultToast = param.hasKey("meta") ? param.getMap("meta").getBoolean("isDisableShareResultToast") : false;
                    CTShareModel shareModel = new CTShareModel(title, text, linkUrl, imageUrl);
                    if (!StringUtil.emptyOrNull(miniProgramPath)) {
                        shareModel.setMiniProgramPath(miniProgramPath);
                    }
                    shareModel.setShowResultToast(!isDisableShareResultToast);
                    // The channel is looked up by its string name, and the mapping from names to
                    // types lives in CTShareType.
                    CTShare.CTShareType ctShareType = CTShare.CTShareType.getShareTypeByName(shareType);
                    // The share is attached to the application's current activity, not the
                    // activity argument; with no current activity, nothing is shared and the
                    // callback is not called.
                    CtripBaseActivity ctripBaseActivity = CtripBaseApplication.getInstance().getCurrentActivity();
                    if (ctripBaseActivity != null) {
                        CTShare ctShare = new CTShare(ctripBaseActivity, businessCode);
                        ctShare.doOneShare(shareModel, ctShareType, getShareListener(callback));
                    }
                }catch (Exception e) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("oneShare", ""));
                }
            }
        });
    }

    @CRNPluginMethod("systemShare")
    public void systemShare(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject shareData;
                    // Only the first entry of the dataList array is used; a missing list or an
                    // empty array throws and ends in the failure callback.
                    shareData = new JSONArray(shareParams.dataList).getJSONObject(0);
                    String imageAbsolutePath = shareData.getString("imageRelativePath");
                    // The text up to and including the first slash is dropped and the rest is
                    // appended to the path from H5URL.getHybridModleFolderPath, so "pkg/img/a.png"
                    // becomes that folder path plus "img/a.png"; a path without a slash is kept as
                    // it is.
                    int position = imageAbsolutePath.indexOf("/");
                    if (position >= 0) {
                        imageAbsolutePath = H5URL.getHybridModleFolderPath() + imageAbsolutePath.substring(position + 1);
                    }
                    String text = shareData.getString("text");
                    String title = shareData.getString("title");
                    String linkUrl = shareData.getString("linkUrl");
                    // Unlike the other fields, miniProgramPath is read with optString, so it may
                    // be absent.
                    String miniProgramPath = shareData.optString("miniProgramPath", "");

                    position = imageAbsolutePath.indexOf("file://");
                    if (position >= 0) {
                        imageAbsolutePath = imageAbsolutePath.substring(position+"file://".length());
                    }

                    CtripBaseActivity ctripBaseActivity = CtripBaseApplication.getInstance().getCurrentActivity();
                    if (ctripBaseActivity != null) {
                        CTShare ctShare = new CTShare(ctripBaseActivity, null);
                        // decodeFile returns null when the file can't be read or decoded, so the
                        // model may carry a null bitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(imageAbsolutePath);
                        CTShareModel shareModel = new CTShareModel(title, text, linkUrl, bitmap);
                        if (!StringUtil.emptyOrNull(miniProgramPath)) {
                            shareModel.setMiniProgramPath(miniProgramPath);
                        }
                        // doCommonShare gets no channel type, unlike doOneShare, and this CTShare
                        // was built without a business code.
                        ctShare.doCommonShare(shareModel, getShareListener(callback));
                    }
                }catch (Exception e) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap("systemShare", ""));
                }
            }
        });
    }

    /**
     * Runs the multi-entry share for customShare; a null context or list returns without calling
     * the callback.
     */
    public void callShareAction(Context context, JSONArray shareDataList, String meta, String businessCode, Callback callback) {
        if (context == null || shareDataList == null) {
            return;
        }

        // The share types to offer are derived from the entries themselves by H5SharePlugin.
        int shareType = H5SharePlugin.getShareTypeFromShareDataList(shareDataList);

        boolean isDisableShareResultToast = false;
        // A meta string that is empty or not valid JSON leaves the result toast enabled; a parse
        // error is only printed.
        if (!StringUtil.isEmpty(meta)) {
            try {
                isDisableShareResultToast = new JSONObject(meta).optBoolean("isDisableShareResultToast");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CTShare ctShare = new CTShare(context, businessCode);
        // The data-source listener is built from the same list that gave shareType, so the offered
        // types and the per-channel data come from one source.
        ctShare.doCustomShare(H5SharePlugin.getShareDataSourceListener(shareDataList, isDisableShareResultToast), getShareListener(callback), shareType);
    }

    /**
     * Converts a share outcome into the plugin's callback format, calling the callback once per
     * result delivered.
     */
    private  CTShare.CTShareResultListener getShareListener(final Callback callback) {
        return new CTShare.CTShareResultListener() {
            @Override
            public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType, String errMsg) {
                switch (shareResult) {
                    case CTShareResultSuccess:
                        WritableNativeMap resultNativeMap = new WritableNativeMap();
                        // On success, the numeric values of the result and the channel are sent as
                        // strings in a second map next to the success map; for example, a channel
                        // value 3 is sent as "3".
                        resultNativeMap.putString("shareResult", String.valueOf(shareResult.getValue()));
                        resultNativeMap.putString("shareType", String.valueOf(shareType.getValue()));
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(""), resultNativeMap);
                        break;
                    // Cancel and parameter errors get their own messages, and every other result
                    // value falls through to the generic failure in default.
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

    /**
     * Target of ReactNativeJson.convertToPOJO for customShare and systemShare; dataList and meta
     * hold JSON text, not parsed structures.
     */
    public static class ShareParams {
        public String businessCode;
        public String dataList;
        public String meta;
    }
}
