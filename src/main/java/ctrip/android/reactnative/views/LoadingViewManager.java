/*
 * Exposes a CtripLoadingLayout, inflated from R.layout.rn_loading_view, to React Native under
 * "CRNLoadingView". The "needBack" prop is forwarded to showProcess, and the layout's back button
 * asks the current CRN page's fragment to go back.
 */
package ctrip.android.reactnative.views;

import android.view.LayoutInflater;
import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.R;
import ctrip.base.component.CtripBaseApplication;
import ctrip.base.ui.loadinglayout.CtripLoadingLayout;

/**
 * React Native loading view
 */
public class LoadingViewManager extends SimpleViewManager<CtripLoadingLayout> {

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "needBack")
    public void setNeedBack(CtripLoadingLayout ctripLoadingLayout, boolean needBack) {
        ctripLoadingLayout.showProcess(needBack);
    }

    @Override
    protected CtripLoadingLayout createViewInstance(ThemedReactContext reactContext) {
        // It is inflated with no parent, so no parent layout params are applied at creation.
        CtripLoadingLayout loadingLayout = (CtripLoadingLayout) LayoutInflater.from(reactContext).inflate(R.layout.rn_loading_view, null);
        // back button goes back in the current CRN page
        loadingLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is looked up at click time, not creation time. Nothing happens
                // unless the current activity is a CRNBaseActivity with a non-null fragment.
                CtripBaseActivity currentActivity = CtripBaseApplication.getInstance().getCurrentActivity();
                if (currentActivity instanceof CRNBaseActivity) {
                    CRNBaseFragment crnBaseFragment = ((CRNBaseActivity) currentActivity).getCRNBaseFragment();
                    if (crnBaseFragment != null) {
                        crnBaseFragment.goBack();
                    }
                }
            }
        });
        return loadingLayout;
    }

    /**
     * The name that JS specifies to create a view from this Util
     */
    private static final String REACT_CLASS = "CRNLoadingView";

}
