package ctrip.android.reactnative.manager;

import android.content.Context;
import android.net.Uri;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.imagehelper.AssetResourceHandler;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.EncodeUtil;

import java.io.File;

public class CRNResourceUriHandler implements AssetResourceHandler {

    public CRNResourceUriHandler() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public Uri resolveResource(Context context, Uri resUri) {
        Uri uri = null;
        try {
            String imageFilePath = resUri.getPath();
            // A context that is not a ThemedReactContext throws ClassCastException here. The catch
            // below swallows it, so the result is null.
            ThemedReactContext themedReactContext = (ThemedReactContext) context;
            if (themedReactContext.getBaseContext() instanceof CRNBaseActivity) {
                CRNBaseActivity crnBaseActivity = (CRNBaseActivity) themedReactContext
                        .getBaseContext();
                // For example, "<bundleWork>/rn_common_android/img/a.png" becomes
                // "<unbundleWork>/img/a.png". A path that contains the token without the full
                // prefix is left unchanged.
                if (imageFilePath.contains("rn_common_android")) {
                    imageFilePath = resUri.getPath().replace(
                            CRNURL.getRNBundleWorkPath() + "/rn_common_android",
                            crnBaseActivity.getCrnURL().getUnbundleWorkPath());
                }
            }
            // Only an existing file produces a Uri; otherwise null is returned.
            if (new File(imageFilePath).exists()) {
                uri = Uri.parse("file://" + imageFilePath);
            }
        } catch (Exception e) {

        }
        return uri;
    }
}
