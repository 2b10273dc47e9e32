/*
 * Shows and hides two kinds of loading UI for React Native under the plugin name "Loading". show
 * and hide drive the inline loading view of a CRNBaseActivity, and hide falls back to the
 * application's current activity when the given one is not a CRNBaseActivity. showMaskLoading puts
 * a progress dialog fragment on a FragmentActivity and keeps it in an instance field so that a
 * later hideMaskLoading on the same plugin instance can dismiss it. Every view change is posted to
 * the UI thread, so the field is read and written only there.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.base.component.CtripBaseApplication;
import ctrip.base.component.dialog.CtripBaseDialogFragmentV2;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripProcessDialogFragmentV2;
import ctrip.base.component.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.crn.proxy.utils.ReactNativeJson;

public class CRNLoadingPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Loading";
    }

    @CRNPluginMethod(value = "show")
    public void show(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        LoadingParams converted = ReactNativeJson.convertToPOJO(param, LoadingParams.class);
        // Plugin calls can arrive off the main thread, so view changes are posted to the UI
        // thread. Without params, or if conversion yields null, the LoadingParams defaults apply.
        final LoadingParams loadingParams = converted != null ? converted : new LoadingParams();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) activity).showLoading(loadingParams.tips, loadingParams.needOffset, loadingParams.needBack, loadingParams.extOffset);
                }
            }
        });
    }

    @CRNPluginMethod(value = "hide")
    public void hide(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a CRNBaseActivity has the loading view; any other activity type is silently
                // ignored by show.
                if (activity instanceof CRNBaseActivity) {
                    ((CRNBaseActivity) activity).hideLoading();
                } else {
                    // The fallback lets hide work when the call comes from outside a
                    // CRNBaseActivity, as long as the foreground activity is one.
                    if (CtripBaseApplication.getInstance().getCurrentActivity() instanceof CRNBaseActivity) {
                        ((CRNBaseActivity) CtripBaseApplication.getInstance().getCurrentActivity()).hideLoading();
                    }
                }
            }
        });
    }
    /**
     * progress dialog fragment.
     */
    private CtripBaseDialogFragmentV2 currentProgressFragment;

    @CRNPluginMethod(value = "showMaskLoading")
    public void showMaskLoading(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens on the UI thread here, unlike show; a null result falls back to
                // the ProgressParams defaults (cancelable, empty text).
                ProgressParams progressParams = ReactNativeJson.convertToPOJO(param, ProgressParams.class);
                if (progressParams == null) {
                    progressParams = new ProgressParams();
                }
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "progress_crn");
                // Back and outside touches cannot close the dialog; only the business cancel flag
                // from params decides whether it can be cancelled.
                builder.setBackable(false).setBussinessCancleable(progressParams.cancelable).setSpaceable(false).setDialogContext(progressParams.text);

                // Non-FragmentActivity hosts get no dialog and no answer.
                if (activity instanceof FragmentActivity) {
                    CtripDialogExchangeModel model = builder.creat();
                    currentProgressFragment = CtripDialogManager.showDialogFragment(((FragmentActivity)activity).getSupportFragmentManager(), model, null, (FragmentActivity)activity);
                    ((CtripProcessDialogFragmentV2)currentProgressFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                        @Override
                        public void onSingleBtnClick(String tag) {
                            // The success map is built with the fixed name "showProgress" rather
                            // than the called function name.
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("showProgress"));
                        }
                    });
                }
            }
        });
    }

    @CRNPluginMethod(value = "hideMaskLoading")
    public void hideMaskLoading(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentProgressFragment != null) {
                    currentProgressFragment.dismissSelf();
                }
                // Answers success even when no dialog was being tracked.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function));
            }
        });
    }

    public static class LoadingParams{
        public String tips;
        public boolean needOffset;
        public boolean needBack;
        /**
         * -1 is the default extra offset, used when JS does not send one.
         */
        public float extOffset = -1;
    }

    public static class ProgressParams{
        /**
         * Defaults let the mask be cancelled and show no text when JS sends no params.
         */
        public boolean cancelable = true;
        public String text = "";
    }
}
