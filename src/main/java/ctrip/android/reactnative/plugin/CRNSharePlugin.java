/*
 * Handles three share requests from React Native (customShare, oneShare and systemShare), and each
 * one ends in a CTShare call posted to the UI thread. customShare and systemShare read a JSON
 * array string from ShareParams, while oneShare reads its fields straight from the ReadableMap.
 * The listener from getShareListener reports the share outcome by mapping CTShare result codes to
 * a success or failed map. Errors while parsing or preparing a share are reported instead as a
 * failed map named after the calling function.
 */
package ctrip.android.reactnative.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.android.view.h5.plugin.H5SharePlugin;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNSharePlugin extends CRNPlugin {

    public CRNSharePlugin() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public String getPluginName() {
        return "Share";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {
        // An unknown function name matches no branch, and its callback is never invoked.
        if (isFunctionMatch(function, "customShare")) {
            customShare(param, callback);

        } else if (isFunctionMatch(function, "oneShare")) {
            oneShare(param, callback);
        } else if (isFunctionMatch(function, "systemShare")) {
            systemShare(param, callback);
        }
    }


    private void systemShare(ReadableMap param, final Callback callback) {

        // convertToPOJO fills the public fields of ShareParams from the params keys of the same
        // name; dataList is expected to hold a JSON array as a string.
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);

        ThreadUtils.runOnUiThread(new Runnable() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {
                try {
                    // A null dataList, an empty array or a missing key in the first object throws
                    // here and reaches the catch below, which reports failure for "systemShare".
                    JSONArray jsonArray = new JSONArray(shareParams.dataList);
                    // Only the first share object is used, and any further entries are ignored.
                    JSONObject shareObj = jsonArray.getJSONObject(0);

                    String imagePath = shareObj.getString("imageRelativePath");
                    String description = shareObj.getString("text");
                    String title = shareObj.getString("title");
                    String linkUrl = shareObj.getString("linkUrl");

                    //相对路径改为绝对路径
                    int indexSplit = imagePath.indexOf("/");
                    // Everything up to and including the first slash is replaced by the hybrid
                    // module folder path, so "pkg/img/a.png" becomes folder + "img/a.png"; a path
                    // with no slash is kept as it is.
                    if (indexSplit >= 0) {
                        String bundlePath = H5URL.getHybridModleFolderPath();
                        imagePath = bundlePath + imagePath.substring(indexSplit + 1);
                    }


                    //如果是图片路径，去掉前缀，变为绝对路径
                    String pathPrefix = "file://";
                    int startIndex = imagePath.indexOf(pathPrefix);
                    if (startIndex >= 0) {
                        imagePath = imagePath.substring(startIndex + pathPrefix.length());
                    }

                    CtripBaseActivityV2 activity = CtripBaseApplication.getInstance().getCurrentActivity();
                    // With no current activity nothing is shared, and the callback is not invoked.
                    if (activity != null) {
                        CTShare share = new CTShare(activity, null);
                        // BitmapFactory.decodeFile returns null when the file can't be decoded,
                        // and the model is still built with that null bitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        CTShareModel shareModel = new CTShareModel(title, description, linkUrl, bitmap);

                        share.doCommonShare(shareModel, getShareListener(callback));
                    }
                } catch (Exception e) {
                    invokeCallback(callback, buildFailedMap("systemShare", ""));
                }
            }
        });

    }


    /**
     * 自定义分享
     */
    private void customShare(ReadableMap param, final Callback callback) {
        final ShareParams shareParams = ReactNativeJson.convertToPOJO(param, ShareParams.class);
        // The dataList check runs on the calling thread, so a missing list fails at once and
        // nothing is posted.
        if (shareParams.dataList == null) {
            invokeCallback(callback, buildFailedMap("customShare", ""));
            return;
        }

        try {
            // The list is parsed before posting, so malformed JSON is reported by the catch below
            // without queuing any UI work.
            final JSONArray arrayData = new JSONArray(shareParams.dataList);
            ThreadUtils.runOnUiThread(new Runnable() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void run() {
                    // The current activity is read only when the runnable runs; if it is null,
                    // callShareAction returns without invoking the callback.
                    callShareAction(CtripBaseApplication.getInstance().getCurrentActivity(), arrayData, shareParams.meta, shareParams.businessCode, callback);
                }
            });
        } catch (JSONException e) {
            invokeCallback(callback, buildFailedMap("customShare", ""));
        }

    }

    /**
     * 单元分享
     */
    private void oneShare(final ReadableMap param, final Callback callback) {

        ThreadUtils.runOnUiThread(new Runnable() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {

                // Any exception while reading the params or starting the share is reported as a
                // failed map for "oneShare".
                try {
                    String shareType = param.getString("shareType");
                    String shareImageUrl = param.getString("imageUrl");
                    String shareTitle = param.getString("title");
                    String desc = param.getString("text");
                    String shareUrl = param.getString("linkUrl");
                    String businessCode = param.getString("businessCode");
                    boolean isDisableShowShareToast = false;
                    // meta is optional. When it is present, its isDisableShareResultToast value is
                    // negated into showResultToast.
                    if (param.hasKey("meta")) {
                        ReadableMap meta = param.getMap("meta");
                        isDisableShowShareToast = meta.getBoolean("isDisableShareResultToast");
                    }

                    CTShareModel shareModel = new CTShareModel(shareTitle, desc, shareUrl, shareImageUrl);
                    shareModel.setShowResultToast(!isDisableShowShareToast);

                    CTShare.CTShareType type = CTShare.CTShareType.getShareTypeByName(shareType);
                    CtripBaseActivityV2 activity = CtripBaseApplication.getInstance().getCurrentActivity();
                    if (activity != null) {
                        // Unlike systemShare, the businessCode from the params is passed to
                        // CTShare here.
                        CTShare share = new CTShare(activity, businessCode);
                        share.doOneShare(shareModel, type, getShareListener(callback));
                    }
                } catch (Exception e) {
                    invokeCallback(callback, buildFailedMap("oneShare", ""));
                }
            }
        });
    }


    public void callShareAction(Context context, JSONArray shareInfoArray, String meta, String businessCode, Callback callback) {
        // The method returns quietly, without calling back, when there is no context or array.
        if (context == null || shareInfoArray == null)
            return;
        // The share type and the data source listener both come from H5SharePlugin, so custom
        // shares here are built the same way as the H5 ones.
        int shareType = H5SharePlugin.getShareTypeFromShareDataList(shareInfoArray);

        // The toast stays enabled unless meta is a JSON object whose isDisableShareResultToast is
        // true; malformed meta is only logged and keeps the default.
        boolean disableToast = false;
        if (!StringUtil.isEmpty(meta)) {
            JSONObject metaJson;
            try {
                metaJson = new JSONObject(meta);
                disableToast = metaJson.optBoolean("isDisableShareResultToast");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 开始调用分享系统，分享
        CTShare ctripShare = new CTShare(context, businessCode);
        ctripShare.doCustomShare(H5SharePlugin.getShareDataSourceListener(shareInfoArray, disableToast),
                getShareListener(callback), shareType);
    }

    /**
     * Each share call gets a new listener bound to its own callback. Success sends a success map.
     * Cancel, parameter error and every other result each send a failed map with its own
     * user-facing message.
     */
    private CTShare.CTShareResultListener getShareListener(final Callback callback) {
        return new CTShare.CTShareResultListener() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareEnum, String title) {
                switch (shareResult) {
                    case CTShareResultSuccess:
                        invokeCallback(callback, buildSuccessMap(""));
                        break;

                    case CTShareResultCancel:
                        invokeCallback(callback, buildFailedMap("", "分享被取消"));
                        break;
                    case CTShareResultParamError:
                        invokeCallback(callback, buildFailedMap("", "分享参数有错误"));
                        break;
                    default:
                        invokeCallback(callback, buildFailedMap("", "分享失败"));
                        break;
                }
            }

        };
    }

    /**
     * Target of convertToPOJO for customShare and systemShare, with fields filled from the params
     * keys of the same name.
     */
    public static class ShareParams {
        /**
         * A JSON array serialized as a string, which both users parse with JSONArray.
         */
        public String dataList;
        /**
         * A JSON object string, of which only isDisableShareResultToast is read, in
         * callShareAction.
         */
        public String meta;
        public String businessCode;

        public ShareParams() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }
}
