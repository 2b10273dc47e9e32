/*
 * Hosts one React Native page inside a support-library Fragment: the URL and init params come from
 * the arguments, packages are installed, and CRNInstanceManager is asked for a React instance with
 * this fragment as its callback. When the instance arrives in
 * onOnlineDevPackageReactInstanceCreated, a ReactRootView is mounted into the container and the
 * fragment takes a retain on that instance, dropped again in onDestroyView or on the next bind.
 * The lifecycle callbacks forward host resume, pause and destroy to the instance and emit device
 * events to JavaScript (appear, disappear, released, background, foreground), while a Handler
 * polls the network type every 30 seconds. Screen capture requests arrive through the event bus,
 * and errors, contact picking and back presses are routed through this class too; onCreate
 * registers the component callbacks and onCreateView registers the event bus, and both are undone
 * in onDestroyView.
 */
package ctrip.android.reactnative;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.events.CaptureScreenEvent;
import ctrip.android.reactnative.events.OnChooseContactEvent;
import ctrip.android.reactnative.events.ScreenShotEvent;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.android.reactnative.utils.ScreenShotUtils;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.component.CtripBaseApplication;
import ctrip.crn.proxy.soloader.CRNSoLoader;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * ComponentCallbacks2 delivers onTrimMemory for background detection,
 * DefaultHardwareBackBtnHandler is handed to onHostResume so invokeDefaultOnBackPressed is the
 * fallback for unhandled back presses, and the instance-create callback delivers the React
 * instance asynchronously.
 */
public final class CRNBaseFragment extends Fragment implements ComponentCallbacks2, ReactRootView.OnReactRootViewDisplayCallback, DefaultHardwareBackBtnHandler, CRNInstanceManager.OnlineReactInstanceCreateCallBack {
    /**
     * Argument key for the page URL; its value must pass CRNURL.isCRNURL or onCreateView reports
     * "error-crn-url" and never requests an instance.
     */
    public static final String CRNURL_KEY = "CRNURLKey";
    /**
     * Argument key for a raw string copied into mCRNURL.initParams and passed unchanged as the
     * "initialProperties" launch option.
     */
    public static final String CRN_INIT_PARAMS_KEY = "CRNInitParamsKey";

    /**
     * Request code for the contact picker, matched in onActivityResult to post
     * OnChooseContactEvent.
     */
    private static final int REQUEST_CONTACT = 1000;
    //对React message 发送委托
    private static final String kAppEnterBackground = "AppEnterBackground";
    private static final String kAppEnterForeground = "AppEnterForeground";
    /**
     * Appear is sent from onResume, and again from reactRootViewPageDisplay when the onResume
     * attempt was not delivered; disappear is sent from onPause and released from onDestroyView.
     */
    private static final String kContainerViewDidAppearMessageName = "containerViewDidAppear";
    private static final String kContainerViewDidDisappearMessageName = "containerViewDidDisappear";
    private static final String kContainerViewReleaseMessageName = "containerViewDidReleased";

    /**
     * Each CHECK_NETWORK_TYPE message polls once, and only while the instance is ready; on a
     * change (compared ignoring case, so "WIFI" after "wifi" is no change) it emits
     * "network_did_changed" and reschedules itself 30 s later. When the instance is not ready it
     * clears pending checks, so polling stops until onAttach, onCreateView, the instance callback
     * or onResume after a stop starts it again. Because mNetworkType starts null, the first ready
     * check always emits.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_NETWORK_TYPE) {
                String netType = NetworkStateUtil.getNetworkTypeInfo();
                if (CRNInstanceManager.isReactInstanceReady(mReactInstanceManager)) {
                    if (!netType.equalsIgnoreCase(mNetworkType)) {
                        mNetworkType = netType;
                        WritableMap params = Arguments.createMap();
                        params.putString("networkType", mNetworkType);
                        CRNInstanceManager.emitDeviceEventMessage(mReactInstanceManager, "network_did_changed", params);
                    }
                    // Rescheduled whether or not the type changed, so at most one check is pending
                    // while the instance stays ready.
                    mHandler.sendEmptyMessageDelayed(CHECK_NETWORK_TYPE, 30 * 1000);
                } else {
                    mHandler.removeMessages(CHECK_NETWORK_TYPE);
                }
            }
        }
    };

    /**
     * Set by a TRIM_MEMORY_UI_HIDDEN trim and consumed by onResume, so the foreground event
     * follows only a reported background.
     */
    private boolean mBackground;
    /**
     * Set in onStop; the next onResume restarts polling with a 30 s delay rather than at once.
     */
    private boolean mStoped;
    private static final int CHECK_NETWORK_TYPE = 1001;
    private String mNetworkType;
    private CRNURL mCRNURL;
    private boolean mReactRootViewDisplay;
    /**
     * Time of the last trim callback that passed the 300 ms debounce, whatever its level.
     */
    private long mLastTrimMillis = 0;
    /**
     * Whether onResume's appear event reached JavaScript; when false, reactRootViewPageDisplay
     * sends it once the page first displays.
     */
    private boolean mResumeSendAppearSuc;

    /**
     * A CRNBaseActivity answers through its own getter; any other FragmentActivity has its support
     * fragments scanned and the first CRNBaseFragment wins. Any other context, a null manager or
     * an empty fragment list yields null.
     */
    public static CRNBaseFragment getCRNBaseFragment(Context context) {
        CRNBaseFragment fragment = null;
        if (context instanceof CRNBaseActivity) {
            fragment = ((CRNBaseActivity) context).getCRNBaseFragment();
        } else if (context instanceof FragmentActivity) {
            if (((FragmentActivity) context).getSupportFragmentManager() == null) {
                return null;
            }
            List<Fragment> fragmentList = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            if (fragmentList == null || fragmentList.isEmpty()) {
                return null;
            }
            for (Fragment candidate : fragmentList) {
                if (candidate instanceof CRNBaseFragment) {
                    fragment = (CRNBaseFragment) candidate;
                    break;
                }
            }
        }

        return fragment;
    }
    private ReactRootView mReactRootView;
    private FrameLayout mRNContainer;
    private View mRNSloganView;

    /**
     * Set from getReactInstance in onCreateView (possibly not yet ready) and replaced by the
     * instance delivered to the create callback; every lifecycle forward checks readiness first.
     */
    private ReactInstanceManager mReactInstanceManager;
    // The instance this fragment holds a retain on, released when it is replaced or the view goes.
    private ReactInstanceManager mRetainedInstanceManager;
    private OnLoadRNErrorListener mErrorListener;
    private OnReactViewDisplayListener mDisplayListener;
    /**
     * Only RESUMED versus anything else matters: it feeds the "isErrorInBackground" flag in
     * invokeError.
     */
    private LifecycleState mLifecycleState;
    /**
     * Id given to requestContanct, echoed on the OnChooseContactEvent so the requester can match
     * the answer.
     */
    private String mRequestContactId;


    public CRNBaseFragment() {
        Tick.start("CRNBaseFragment");
        Tick.end();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For Soloader initialize
        initSetSoLibPath();
        mBackground = false;
        mReactRootViewDisplay = false;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        // Makes onTrimMemory reach this fragment; unregistered in onDestroyView.
        getActivity().registerComponentCallbacks(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets onEvent receive CaptureScreenEvent while the view exists; unregistered in
        // onDestroyView.
        CtripEventBus.register(this);
        View view = View.inflate(getActivity(), R.layout.rn_base_fragment_view, null);
        mRNSloganView = view.findViewById(R.id.rnLoadingSlogan);
        mRNContainer = (FrameLayout) view.findViewById(R.id.rnRootContainer);
        boolean inCRNBaseActivity = (getActivity() instanceof CRNBaseActivity);
        if (getArguments() != null) {
            String CRNURLString = getArguments().getString(CRNURL_KEY);
            if (!TextUtils.isEmpty(CRNURLString)) {
                mCRNURL = new CRNURL(CRNURLString);
                mCRNURL.initParams = getArguments().getString(CRN_INIT_PARAMS_KEY);
            }
        }
        // A missing or invalid URL reports an error and returns the bare layout, so no instance is
        // requested and no polling starts.
        if (mCRNURL == null || !CRNURL.isCRNURL(mCRNURL.getUrl())) {
            invokeError("CRNURL is illegal, can't handle the RN business.", "error-crn-url");
            return view;
        }
        H5Global.globalVisiableCRNViewURL = mCRNURL.getUrl();
        // Packages are installed only when no cached dirty bridge exists for this URL.
        if (!CRNInstanceManager.hasCachedDirtyBridgeForURL(mCRNURL)) {
            PackageInstallManager.installPackagesForURL(getActivity(), mCRNURL.getUrl());
        }

        boolean needHideDefaultLoading = mCRNURL.needHideDefaultLoading();
        // The loading slogan shows only inside CRNBaseActivity and when the URL does not ask to
        // hide it; reactRootViewPageDisplay hides it later.
        mRNSloganView.setVisibility(inCRNBaseActivity && !needHideDefaultLoading ? View.VISIBLE : View.GONE);

        // The returned instance may not be ready yet; the root view is mounted only when the
        // create callback fires.
        mReactInstanceManager = CRNInstanceManager.getReactInstance(CtripBaseApplication.getInstance(), mCRNURL, this);
        CRNLogUtil.logCRNMetrics(mReactInstanceManager, CRNLogUtil.kCRNLogStartLoad, 0, null);
        // Polling starts at once and the handler stops itself if the instance is not ready.
        mHandler.sendEmptyMessage(CHECK_NETWORK_TYPE);
        return view;
    }

    @Override
    public void onOnlineDevPackageReactInstanceCreated(ReactInstanceManager instanceManager, int emitStatus) {
        boolean emitError = instanceManager == null || getActivity() == null;
        if ( !emitError ) {
            //如果ReactBaseFragment中的ReactInstanceManager为空，进行赋值
            if (mReactInstanceManager == null) {
                mReactInstanceManager = instanceManager;
            }
            if (instanceManager.getCRNInfo() != null && instanceManager.getCRNInfo().instanceState == ReactInstanceManager.CRNInfo.InstanceState.Error) {
                emitError = true;
            }
        }

        if ( !emitError ) {
            // A previous root view still attached to an instance is unmounted before being
            // replaced, so a repeated callback leaves one running application.
            if (mReactRootView != null && mReactRootView.getReactInstanceManager() != null) {
                mReactRootView.unmountReactApplication();
            }
            mReactRootView = new ReactRootView(getActivity());
            mReactRootView.markEntryRootView(true);
            mReactRootView.setAllowStatistic(true);
            mReactRootView.setReactRootViewDisplayCallback(this);
            // Clearing the container keeps exactly one root view in it.
            mRNContainer.removeAllViews();
            mRNContainer.addView(mReactRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mReactInstanceManager = instanceManager;
            // Paired with the decrease of the instance retained before, or with the one in
            // onDestroyView.
            CRNInstanceManager.increaseCachedReactInstanceRetainCount(mReactInstanceManager);
            // Increasing before decreasing means that when the same instance is delivered again
            // its count never dips in between; on the first bind the retained instance is still
            // null.
            CRNInstanceManager.decreaseCachedReactInstanceRetainCount(mRetainedInstanceManager);
            mRetainedInstanceManager = mReactInstanceManager;
            mReactRootView.startReactApplication(mReactInstanceManager, mCRNURL.getModuleName(), getLaunchOptions(mCRNURL));
            // When the instance is already ready its host is resumed here, since onResume may have
            // run before the instance existed.
            if (CRNInstanceManager.isReactInstanceReady(mReactInstanceManager)) {
                instanceHostResume();
                mHandler.sendEmptyMessage(CHECK_NETWORK_TYPE);
            }
            final Map<String, Object> customInfo = new HashMap<>();
            customInfo.put("emitStatus", emitStatus);
            CRNLogUtil.logCRNMetrics(mReactInstanceManager, CRNLogUtil.kCRNLogBindSuccess, 0, customInfo);
        } else {
            invokeError("ReactInstance is NULL or has ERROR, can't run business code anymore.", "error-emit-" + emitStatus);
        }
    }

    /**
     * Passing this fragment as the back handler routes back presses JavaScript does not consume to
     * invokeDefaultOnBackPressed.
     */
    private void instanceHostResume() {
        FragmentActivity activity = getActivity();
        if (mReactInstanceManager != null && activity != null) {
            mReactInstanceManager.onHostResume(activity, this);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        mLifecycleState = LifecycleState.RESUMED;
        //如果ReactInstanceManager初始化，其生命周期绑定业务View
        if (CRNInstanceManager.isReactInstanceReady(mReactInstanceManager)) {
            instanceHostResume();
        }

        // The foreground event is sent only after a background trim was reported, and the flag is
        // cleared so it fires once.
        if (mBackground) {
            mBackground = false;
            CRNInstanceManager.emitDeviceEventMessage(mReactInstanceManager, kAppEnterForeground, null);
        }
        // The result is kept so reactRootViewPageDisplay can resend the appear event if this one
        // was not delivered.
        mResumeSendAppearSuc = CRNInstanceManager.emitDeviceEventMessage(mReactInstanceManager, kContainerViewDidAppearMessageName, null);
        if (mStoped) {
            mStoped = false;
            // Pending checks are removed first so restarting after a stop leaves a single check 30
            // s away.
            mHandler.removeMessages(CHECK_NETWORK_TYPE);
            mHandler.sendEmptyMessageDelayed(CHECK_NETWORK_TYPE, 30 * 1000);
        }
    }

    public void setLoadRNErrorListener(OnLoadRNErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setReactViewDisplayListener(OnReactViewDisplayListener listener) {
        mDisplayListener = listener;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    /**
     * Called on display: hides the slogan, tells the display listener and, when onResume's appear
     * event was not delivered (first launch), sends it now.
     */
    public void reactRootViewPageDisplay() {
        mReactRootViewDisplay = true;
        //隐藏背景图
        if (mRNSloganView != null) {
            mRNSloganView.setVisibility(View.GONE);
        }
        if (mDisplayListener != null) {
            mDisplayListener.reactViewDisplayed();
        }
        if (!mResumeSendAppearSuc) {   //RN First Launch
            CRNInstanceManager.emitDeviceEventMessage(mReactInstanceManager, kContainerViewDidAppearMessageName, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Removing before sending keeps only one pending check when the fragment attaches.
        super.onAttach(context);
        mHandler.removeMessages(CHECK_NETWORK_TYPE);
        mHandler.sendEmptyMessage(CHECK_NETWORK_TYPE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.removeMessages(CHECK_NETWORK_TYPE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving RESUMED makes errors raised from now on count as background errors in
        // invokeError.
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        FragmentActivity activity = getActivity();
        if (CRNInstanceManager.isReactInstanceReady(mReactInstanceManager) && activity != null) {
            // An AssertionError from onHostPause is caught so the disappear event is still
            // emitted.
            try {
                mReactInstanceManager.onHostPause(activity);
            } catch (AssertionError error) {
            }
            CRNInstanceManager.emitDeviceEventMessage(mReactInstanceManager, kContainerViewDidDisappearMessageName, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while stopped; mStoped lets the next onResume restart it.
        mStoped = true;
        mHandler.removeMessages(CHECK_NETWORK_TYPE);
    }

    /**
     * Answers a capture request with the page's screen, or for a long shot with the whole content
     * of the first ScrollView under the React root view. Every page that is shown answers.
     */
    @Subscribe
    public void onEvent(CaptureScreenEvent event) {
        // Requests without a callback id get no answer; otherwise the answer carries the same
        // callback id and function back.
        if (event != null && !TextUtils.isEmpty(event.mCallbackId)) {
            ScreenShotEvent screenShotEvent = new ScreenShotEvent();
            screenShotEvent.mCallbackId = event.mCallbackId;
            screenShotEvent.mFunction = event.mFunction;
            if (event.mLongShot) {
                // A long shot needs the root view; when it is null the answer is still posted,
                // just without image data.
                if (mReactRootView != null) {
                    View view = ScreenShotUtils.findScrollView(mReactRootView, 0);
                    screenShotEvent.mImageData = ScreenShotUtils.captureScrollShot(view);
                }
            } else {
                screenShotEvent.mImageData = ScreenShotUtils.captureScreenShot(getActivity());
            }
            CtripEventBus.post(screenShotEvent);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the event bus and component callbacks, detaches and unmounts the root view,
        // destroys the host and emits the released event when ready, then drops the retain.
        super.onDestroyView();
        CtripEventBus.unregister(this);
        mBackground = false;

        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterComponentCallbacks(this);
        }

        // The root view is detached from its parent before unmounting, and any Throwable is caught
        // so the rest of the teardown still runs.
        if (mReactRootView != null) {
            try {
                ViewParent parent = mReactRootView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mReactRootView);
                }
                mReactRootView.unmountReactApplication();
                mReactRootView = null;
            } catch (Throwable e) {
            }

        }
        // The host is destroyed before the release event is emitted, and the retain count is
        // dropped last, whether or not the instance is ready.
        if (CRNInstanceManager.isReactInstanceReady(mReactInstanceManager) && activity != null) {
            mReactInstanceManager.onHostDestroy(activity);
            CRNInstanceManager.emitDeviceEventMessage(mReactInstanceManager, kContainerViewReleaseMessageName, null);
        }
        CRNInstanceManager.decreaseCachedReactInstanceRetainCount(mRetainedInstanceManager);
        mRetainedInstanceManager = null;
    }

    @Override
    public void onTrimMemory(int level) {
        // Ignore trim callbacks arriving within 300 ms of the last handled one
        if ((System.currentTimeMillis() - mLastTrimMillis) >= 300) {
            mLastTrimMillis = System.currentTimeMillis();
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                mBackground = true;
                CRNInstanceManager.emitDeviceEventMessage(mReactInstanceManager, kAppEnterBackground, null);
            }
        }
    }

    /**
     * Every result is forwarded to the React instance first; for REQUEST_CONTACT an
     * OnChooseContactEvent is posted too, with a null URI when no data came back and success only
     * for RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() != null && mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_CONTACT:
                OnChooseContactEvent event = new OnChooseContactEvent();
                if (data != null) {
                    event.contactUri = data.getData();
                }
                event.success = (Activity.RESULT_OK == resultCode);
                event.id = mRequestContactId;
                CtripEventBus.post(event);
                break;
            default:
                break;
        }
    }

    /**
     * The decor view animation is cleared first; a ready instance lets JavaScript handle back
     * (falling back through invokeDefaultOnBackPressed), otherwise the activity handles it
     * directly.
     */
    public void goBack() {
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().clearAnimation();
            if (CRNInstanceManager.isReactInstanceReady(mReactInstanceManager)) {
                mReactInstanceManager.onBackPressed();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    public void invokeDefaultOnBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The ARM path is always set to the app's native library directory with x86 off; on an x86
     * device the x86 package is installed, and the loader switches to it only if that directory
     * exists under the web app work dir.
     */
    private void initSetSoLibPath() {
        final String ARM_SO_LIB_PATH = CtripBaseApplication.getInstance().getApplicationInfo().nativeLibraryDir;
        final String X86_SO_LIB_DIR = "so_x86_reactnative";
        CRNSoLoader.setArmSolibPath(ARM_SO_LIB_PATH);
        CRNSoLoader.setX86Cpu(false);

        if (getActivity() != null && DeviceUtil.isX86CPU(getActivity())) {
            PackageInstallManager.installPackagesForPackageName(getActivity(), X86_SO_LIB_DIR);
            String x86SoLibPath = PackageUtil.webappWorkDir.getPath() + "/" + X86_SO_LIB_DIR;
            File file = new File(x86SoLibPath);
            if (file.exists()) {
                CRNSoLoader.setX86Cpu(true);
                CRNSoLoader.setX86SoLibPath(x86SoLibPath);
            }
        }
    }
    /**
     * A null CRNURL or URL yields an empty Bundle; otherwise the URL query is converted to a
     * nested "urlQuery" bundle beside "url" and "initialProperties", which may be null.
     */
    private Bundle getLaunchOptions(CRNURL crnurl) {
        Bundle result = new Bundle();
        if (crnurl == null || crnurl.getUrl() == null) {
            return result;
        }
        Bundle bundle = ReactNativeJson.bundleFromMap(crnurl.getUrlQuery());
        result.putBundle("urlQuery", bundle);
        result.putString("url", crnurl.getUrl());
        result.putString("initialProperties", crnurl.initParams);
        return result;
    }

    /**
     * Marks the instance's CRNInfo as Error so a later create callback for it is refused, reports
     * details only for an MCD package in the production environment, and always logs and notifies
     * the error listener with code -1002.
     */
    public void invokeError(String error, String errorFrom) {
        if (mReactInstanceManager != null && mReactInstanceManager.getCRNInfo() != null) {
            mReactInstanceManager.getCRNInfo().instanceState = ReactInstanceManager.CRNInfo.InstanceState.Error;
        }
        // Report the error for MCD packages in the production environment
        if ( ctrip.android.basebusiness.env.Package.isMCDPackage() && Env.isProductEnv() ) {
            Map<String, Object> customInfo = new HashMap<>();
            customInfo.put("message", error);
            customInfo.put("errorFrom", errorFrom);
            customInfo.put("exitPage", mReactRootViewDisplay);
            // Stored as the strings "true" or "false"; for instance an error raised after onPause
            // gives "true".
            customInfo.put("isErrorInBackground", mLifecycleState != LifecycleState.RESUMED ? "true" : "false");
            String crnProductName = null;
            if ( mReactInstanceManager != null ) {
                if ( mReactInstanceManager.getCRNInfo() != null ) {
                    crnProductName = mReactInstanceManager.getCRNInfo().inUseProductName;
                }
            }
            CRNErrorHandler.logError(mReactInstanceManager, crnProductName, customInfo, true);
        }

        LogUtil.e("ReactError", "errorFrom: " + errorFrom + "|error: " + error);
        if (mErrorListener != null) {
            mErrorListener.onErrorBrokeCallback(-1002, error);
        }
    }
    /**
     * Receives every error passed to invokeError, always with code -1002 and the error message.
     */
    public interface OnLoadRNErrorListener {
        void onErrorBrokeCallback(int errorCode, String errorMsg);
    }
    /**
     * Called from reactRootViewPageDisplay when the React page first shows.
     */
    public interface OnReactViewDisplayListener {
        void reactViewDisplayed();
    }

    /**
     * The id is stored before the READ_CONTACTS check with request code 1; once granted, the
     * activity starts the phone picker with REQUEST_CONTACT. When denied or failing, the listener
     * methods are empty, so no OnChooseContactEvent is posted.
     */
    public void requestContanct(final String id) {
        if ( getActivity() == null ) {
            return;
        }
        mRequestContactId = id;
        final String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        PermissionsDispatcher.checkPermissions(getActivity(), 1, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                // The loop breaks after the first match, so the picker starts only once.
                for (String permission : permissions) {
                    if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission) && getActivity() != null) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        getActivity().startActivityForResult(intent, REQUEST_CONTACT);
                        break;
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {

            }

            @Override
            public void onShowRequestPermissionRationale(final int requestCode, boolean isShow, final String... permissions) {
                // Without an activity or any permissions there is nothing to request; otherwise
                // the same permissions are requested again under the same request code.
                if ( getActivity() == null || permissions == null || permissions.length <= 0) {
                    return;
                }
                PermissionsDispatcher.requestPermissions(getActivity(), requestCode, permissions);

            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorCode, String... permissions) {

            }
        }, false, permissions);
    }
}
