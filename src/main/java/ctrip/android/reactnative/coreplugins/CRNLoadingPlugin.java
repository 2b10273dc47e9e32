/*
 * Drives loading indicators from JavaScript under plugin "Loading". show and hide toggle the
 * built-in loading view of a CRNBaseActivity, while showMaskLoading and hideMaskLoading put up and
 * dismiss a progress dialog fragment. All view work is posted to the UI thread through
 * UiThreadUtil. The progress dialog most recently shown is kept in currentProgressFragment, which
 * the two mask methods share, so hideMaskLoading dismisses only the last one this plugin instance
 * showed.
 */
package ctrip.android.reactnative.coreplugins;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.component.CtripBaseApplication;
import ctrip.base.component.dialog.CtripBaseDialogFragmentV2;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripProcessDialogFragmentV2;
import ctrip.base.component.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.proxy.utils.ReactNativeJson;

public class CRNLoadingPlugin implements CRNPlugin {

    /**
     * Written by showMaskLoading only when the activity is a FragmentActivity, and read by
     * hideMaskLoading. It is not reset to null after dismissal.
     */
    private CtripBaseDialogFragmentV2 currentProgressFragment;

    @CRNPluginMethod("show")
    public void show(final Activity activity, String name, ReadableMap data, final Callback callback){
        // Parameters are parsed on the calling thread. Only the view work is posted to the UI
        // thread. Without data, or if conversion yields null, the LoadingParams defaults apply.
        LoadingParams converted = ReactNativeJson.convertToPOJO(data, LoadingParams.class);
        final LoadingParams params = converted != null ? converted : new LoadingParams();
        UiThreadUtil.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // Loading is shown only on a CRNBaseActivity. On any other activity the call does
                // nothing, and show never invokes the callback.
                if (activity instanceof CRNBaseActivity){
                    ((CRNBaseActivity)activity).showLoading(params.tips, params.needOffset, params.needBack, params.extOffset);
                }
            }
        });
    }

    @CRNPluginMethod("hide")
    public void hide(final Activity activity, String name, ReadableMap data, final Callback callback){
        UiThreadUtil.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // If the caller's activity is not a CRNBaseActivity, hide falls back to the
                // application's current activity, so a loading view shown there can still be
                // removed.
                if (activity instanceof CRNBaseActivity){
                    ((CRNBaseActivity)activity).hideLoading();
                } else {
                    Activity current = CtripBaseApplication.getInstance().getCurrentActivity();
                    if (current instanceof CRNBaseActivity) {
                        ((CRNBaseActivity) current).hideLoading();
                    }
                }
            }
        });
    }

    @CRNPluginMethod("showMaskLoading")
    public void showMaskLoading(final Activity activity, final String name, final ReadableMap param, final Callback callback){
        UiThreadUtil.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // Unlike in show, parsing here happens inside the UI runnable. A null result falls
                // back to cancelable true and empty text.
                ProgressParams params = ReactNativeJson.convertToPOJO(param, ProgressParams.class);
                if (params == null) {
                    params = new ProgressParams();
                }
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                        new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "progress_crn");
                // Back is disabled and spaceable is off. Business cancel follows
                // params.cancelable, and params.text becomes the dialog content.
                builder.setBackable(false).setBussinessCancleable(params.cancelable).setSpaceable(false).setDialogContext(params.text);
                if (activity instanceof FragmentActivity) {
                    // The cast below relies on the PROGRESS dialog type producing a
                    // CtripProcessDialogFragmentV2.
                    currentProgressFragment = CtripDialogManager.showDialogFragment(
                            ((FragmentActivity) activity).getSupportFragmentManager(),
                            builder.creat(), null,
                            ((FragmentActivity) activity)
                    );
                    ((CtripProcessDialogFragmentV2) currentProgressFragment)
                            .setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                                @Override
                                public void onSingleBtnClick(String tag) {
                                    // The JS callback fires only when the dialog's single button
                                    // is clicked. Its success map is named "showProgress", not
                                    // after the incoming method name.
                                    CRNPluginManager.gotoCallback(callback,
                                            CRNPluginManager.buildSuccessMap("showProgress"));
                                }
                            });
                }
            }
        });
    }

    @CRNPluginMethod("hideMaskLoading")
    public void hideMaskLoading(final Activity activity, final String name, ReadableMap data, final Callback callback){
        UiThreadUtil.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (currentProgressFragment != null) {
                    currentProgressFragment.dismissSelf();
                }
                // The callback is answered even if no dialog was ever shown.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(name));
            }
        });
    }

    @Override
    public String getPluginName() {
        return "Loading";
    }

    /**
     * Defaults used by show when parsing fails. extOffset -1 is passed to showLoading unchanged.
     */
    public static class LoadingParams {
        public String tips;
        public boolean needOffset;
        public boolean needBack;
        public float extOffset = -1;
    }

    /**
     * cancelable defaults to true, so the dialog stays cancellable unless the caller sends false.
     */
    public static class ProgressParams {
        public boolean cancelable = true;
        public String text = "";
    }


}
