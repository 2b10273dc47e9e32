/*
 * Drives two kinds of loading overlay for React Native pages. show and hide post to the UI thread
 * and call showLoading or hideLoading on the current activity, but only when it is a
 * CRNBaseActivity. showMaskLoading builds a progress dialog from ProgressParams, shows it through
 * CtripDialogManager and keeps it in currentProgressFragment, which hideMaskLoading later
 * dismisses. Only the mask dialog reports back to JS, and only when its button is clicked.
 */
package ctrip.android.reactnative.plugin;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.ReactNativeJson;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.foundation.util.EncodeUtil;

/**
 * Loading插件，荧层加载
 *
 */
public class CRNLoadingPlugin extends CRNPlugin {
    
    /**
     * Filled from the show params by ReactNativeJson.convertToPOJO and handed as it is to
     * CRNBaseActivity.showLoading.
     */
    public static class LoadingParams{
		public String tips;
		public boolean needOffset;

		public LoadingParams() {
			if (EncodeUtil.classVerify) {
				System.out.println(ClassLoadVerifyPatch.class);
			}
		}
		
	}

	/**
	 * Holds the most recently shown mask dialog. A second showMaskLoading replaces the reference,
	 * so hideMaskLoading can then reach only the newer dialog; the field is not cleared after
	 * dismissing.
	 */
	private CtripBaseDialogFragmentV2 currentProgressFragment;

	public CRNLoadingPlugin() {
		if (EncodeUtil.classVerify) {
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}

	@Override
    public String getPluginName() {
        return "Loading";
    }

    @Override
    public void callFunction(final String function, ReadableMap params,
            final Callback callback) {
        if (isFunctionMatch(function, "show")) {
            final Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
            final LoadingParams loadingParams = ReactNativeJson.convertToPOJO(params, LoadingParams.class);
            // The activity is captured now but used later on the UI thread. If the current
            // activity is not a CRNBaseActivity, the call is dropped and no callback is sent.
            if (activity instanceof CRNBaseActivity) {
                UiHandler.post(new Runnable() {
                    {
                        if (EncodeUtil.classVerify) {
                            System.out.println(ClassLoadVerifyPatch.class);
                        }
                    }

                    @Override
                    public void run() {
                        ((CRNBaseActivity)activity).showLoading(loadingParams);
                    }
                });
            }
        } else if (isFunctionMatch(function, "hide")){
            final Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
            if (activity instanceof CRNBaseActivity) {
                UiHandler.post(new Runnable() {
                    {
                        if (EncodeUtil.classVerify) {
                            System.out.println(ClassLoadVerifyPatch.class);
                        }
                    }

                    @Override
                    public void run() {
                        ((CRNBaseActivity)activity).hideLoading();
                    }
                });
            }
        } else if (isFunctionMatch(function, "showMaskLoading")){
            // Unlike show and hide, this branch runs on the calling thread and is not posted.
            FragmentActivity activity = CtripBaseApplication.getInstance().getCurrentActivity();
            ProgressParams progressParams = ReactNativeJson.convertToPOJO(params, ProgressParams.class);
            // Without data, or if conversion yields null, the ProgressParams defaults apply.
            if (progressParams == null) {
                progressParams = new ProgressParams();
            }
            // Backable and spaceable are fixed to false; only cancelable and text come from JS,
            // and they default to false and null.
            CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                    CtripDialogType.PROGRESS, "progress_crn").setBackable(false).setBussinessCancleable(progressParams.cancelable)
                    .setSpaceable(false).setDialogContext(progressParams.text).creat();
            // The cast below requires CtripDialogManager to return a CtripProcessDialogFragmentV2
            // for a PROGRESS model.
            currentProgressFragment = CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), model, null, activity);
            ((CtripProcessDialogFragmentV2)currentProgressFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack(){
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void onSingleBtnClick(String btnType) {
                    // Fires only when the dialog's single button is clicked, never when the dialog
                    // appears, and reports success under the name showProgress rather than the
                    // incoming function name.
                    invokeCallback(callback, buildSuccessMap("showProgress"));
                }
            });
        } else if (isFunctionMatch(function, "hideMaskLoading")){
            // Does nothing before any mask has been shown, and this function never invokes the
            // callback.
            if (currentProgressFragment != null){
                currentProgressFragment.dismissSelf();
            }
        }
    }

    /**
     * Conversion target for showMaskLoading; an unset text or cancelable keeps Java's defaults of
     * null and false.
     */
    public static class ProgressParams{
	    public String text;
	    public boolean cancelable;

	    public ProgressParams() {
	        if (EncodeUtil.classVerify) {
	            System.out.println(ClassLoadVerifyPatch.class);
	        }
	    }
    }
}
