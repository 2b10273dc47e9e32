/*
 * Hosts a React Native page inside an Android activity. onCreate reads a CRNURL page descriptor
 * from the intent, shows a title bar with a loading layout, and asks CRNReactCacheManager for a
 * React instance; when the instance arrives, its retain count is raised, a fresh ReactRootView is
 * placed in the container and started with launch options taken from the URL. Lifecycle, back-key
 * and activity-result calls are forwarded to the instance, and container appear, disappear and
 * release events are emitted to JS. A Handler runs two timers: a loading timeout and a 30-second
 * network-type poll. Event-bus subscriptions handle screenshots, and contact results are posted
 * back as events. In non-product or logging builds, a floating debug button opens a tools menu and
 * the overlay permission is requested.
 */
package ctrip.crn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CRNLoadScriptExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

import ctrip.android.basebusiness.Env;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.DeviceUtil;
import ctrip.android.reactnative.R;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.pkg.H5Package;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.ui.loadinglayout.CtripLoadingLayout;
import ctrip.crn.event.CaptureScreenEvent;
import ctrip.crn.event.OnChooseContactEvent;
import ctrip.crn.event.ScreenShotEvent;
import ctrip.crn.event.ToggleUrlCallbackEvent;
import ctrip.crn.manager.CRNHelp;
import ctrip.android.reactnative.utils.ScreenShotUtils;
import ctrip.crn.manager.CRNReactCacheManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.crn.utils.CRNLogUtil;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the root-view display callback so the first rendered page hides the loading views,
 * and the default back handler so JS can hand a back press to the system behaviour.
 */
public class CRNBaseActivity extends CtripBaseActivity
        implements ReactRootView.OnReactRootViewDisplayCallback, DefaultHardwareBackBtnHandler {

    /**
     * Lets a caller receive runtime permission results; only one listener is held, and it is
     * replaced through setPermissionResultListener.
     */
    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Message code for the network poll; message 0 is the loading tick, so the two must stay
     * distinct.
     */
    private static final int CHECK_NETWORK_TYPE = 1001;
    /**
     * Tick limit for the initial loading view. The first tick is sent without delay and counts 0
     * to 1; later ticks come one second apart, so at the tick where the count is already 5 (about
     * five seconds after the start) the view is hidden.
     */
    private static final int MAX_LOADING_TIME = 5;
    /**
     * Request code for the overlay-permission settings screen, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE = 2;
    /**
     * Request code for the contact picker; its result is turned into an OnChooseContactEvent.
     */
    private static final int REQUEST_CONTACT = 1000;
    /**
     * Event names emitted to JS on resume, pause and destroy, in that order of use.
     */
    private static final String kContainerViewDidAppearMessageName = "containerViewDidAppear";
    private static final String kContainerViewDidDisappearMessageName = "containerViewDidDisappear";
    private static final String kContainerViewReleaseMessageName = "containerViewDidReleased";
    private IconFontView backView;
    private CRNURL crnURL;
    /**
     * Reset to false at each load by setupInitLoading and set by the first finished view-hierarchy
     * update; read through isJSLoaded.
     */
    private boolean isLoaded;
    private CtripLoadingLayout mCtripLoadingLayout;
    /**
     * Only RESUMED between onResume and onPause. startReactReader uses it to resume an instance
     * that arrives after onResume has already run, and the load-failure statistic uses it to flag
     * a background failure.
     */
    private LifecycleState mLifecycleState = LifecycleState.BEFORE_RESUME;
    private View mLoadingView, titleView;
    /**
     * Last network type sent to JS, seeded in onCreate so that the poll emits only when the type
     * really changes.
     */
    private String mNetworkType;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private String requestContactId;
    /**
     * Counts loading ticks; reset to 0 when the timeout fires.
     */
    private int mLoadingTime = 0;
    /**
     * Set when a memory trim reports the UI hidden, so that onResume sends exactly one
     * back-to-foreground message to JS.
     */
    private boolean mBackground = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // message 0: one-second tick that hides the initial loading view after MAX_LOADING_TIME ticks
            if (0 == msg.what) {
                // Reaching the limit resets the counter for any later loading and stops ticking,
                // since hideIntialLoadingView also removes pending message 0.
                if (mLoadingTime >= MAX_LOADING_TIME) {
                    mLoadingTime = 0;
                    hideIntialLoadingView();
                } else {
                    mLoadingTime++;
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else if (msg.what == CHECK_NETWORK_TYPE) {
                String networkInfo = NetworkStateUtil.getNetworkTypeInfo();
                if (mReactInstanceManager != null) {
                    // A null stored type never matches, so the first successful poll after a null
                    // would emit.
                    if (!networkInfo.equalsIgnoreCase(mNetworkType)) {
                        // The current React context can still be missing while the instance is
                        // loading. Any failure here is logged, the type is stored only once JS has
                        // heard it, and the poll continues.
                        try {
                            WritableMap params = Arguments.createMap();
                            params.putString("networkType", networkInfo);
                            ReactContext context = mReactInstanceManager.getCurrentReactContext();
                            DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = context.getJSModule(
                                    DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                            eventEmitter.emit("network_did_changed", params);
                            mNetworkType = networkInfo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The poll reschedules itself every 30 seconds whether or not an event was
                    // sent; onStop removes it and onRestart starts it again.
                    mHandler.sendEmptyMessageDelayed(CHECK_NETWORK_TYPE, 30 * 1000);
                } else {
                    // Without an instance the poll ends; a successful load in initReactNative
                    // starts it again.
                    mHandler.removeMessages(CHECK_NETWORK_TYPE);
                }
            }
        }
    };
    /**
     * May be invoked off the UI thread, so showError, which finishes the activity, is posted to
     * the UI thread. The statistic records whether the page was in the background when loading
     * failed.
     */
    private CRNLoadScriptExceptionHandler mLoadScriptExceptionHandler = new CRNLoadScriptExceptionHandler() {
        @Override
        public void handleLoadScriptException(Exception exception) {
            // The last argument is true when the activity is not resumed at the moment of failure.
            CRNHelp.uploadRNErrorStatistic(exception, crnURL, "loadJSBundle", mLifecycleState != LifecycleState.RESUMED);
            LogUtil.e("CRN ERROR", exception);
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            });
        }
    };
    private PermissionResultListener permissionResultListener = null;
    /**
     * Time of the last handled trim, used to ignore trim calls that arrive within 300 ms of it.
     */
    private long mLastTrimMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rn_activity_common);
        CRNHelp.installFixedSoLib(this);
        mBackground = false;
        // Registers this activity for onTrimMemory; onDestroy unregisters it.
        registerComponentCallbacks(this);
        // Registration is needed for the @Subscribe onEvent method; onDestroy unregisters.
        CtripEventBus.register(this);
        mNetworkType = NetworkStateUtil.getNetworkTypeInfo();
        mLoadingView = findViewById(R.id.rnLoadingSlogan);
        titleView = findViewById(R.id.rnTitleview);
        backView = (IconFontView) findViewById(R.id.left_btn_back_arrow);
        mCtripLoadingLayout = (CtripLoadingLayout) findViewById(R.id.promotion_loading_content);
        mCtripLoadingLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        crnURL = (CRNURL) getIntent().getSerializableExtra(CRNHelp.INTENT_COMPONENT_NAME);
        // With no descriptor nothing can load: the handler logs, shows the error toast and
        // finishes, and the return skips all setup that reads crnURL.
        if (crnURL == null) {
            mLoadScriptExceptionHandler.handleLoadScriptException(
                    new IllegalArgumentException("CRNURL is null, transfer parameters failed!"));
            return;
        }
        H5InstallManager.installPackagesForCRNURLIfNeed(this, crnURL);
        crnURL.readUnbundleFlagIfNeed();
        CRNLogUtil.logCRNMetrics(crnURL.getModuleName(), CRNLogUtil.kCRNLogStartLoad, 0, null);
        // Records the visible page URL in a global shared with the H5 package code.
        H5Global.globalVisiableCRNViewURL = crnURL.getUrl();
        // A white bar gets a blue back arrow so the arrow stays visible against it.
        if (crnURL.needShowWhiteNavBar()) {
            titleView.setBackgroundColor(Color.WHITE);
            backView.setTextColor(getResources().getColor(R.color.main_blue));
        }
        if (!crnURL.needHideDefaultLoading()) {
            showInitialLoadingView();
        } else {
            hideIntialLoadingView();
        }
        // Debug entry points appear only outside the product environment or with logging enabled;
        // the same test guards the overlay request and its result check.
        if (!Env.isProductEnv() || LogUtil.xlgEnabled()) {
            addMenuEntry();
        }
        initReactNative();
        requestSystemAlertWindow();
        setDragBackEnable(true);
    }


    /**
     * The back arrow here finishes the activity directly, as the React instance may not exist yet
     * to handle back.
     */
    private void showInitialLoadingView() {
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRNBaseActivity.this.finish();
            }
        });
        if (this.titleView != null) {
            this.titleView.setVisibility(View.VISIBLE);
        }
        showLoading(false);
        // Starts the loading timeout; the first tick runs at once.
        this.mHandler.sendEmptyMessage(0);
    }

    /**
     * Called both by the timeout and by the root-view display callback; removing message 0 stops
     * any pending tick.
     */
    private void hideIntialLoadingView() {
        if (this.titleView != null) {
            this.titleView.setVisibility(View.GONE);
        }
        hideLoading();
        this.mHandler.removeMessages(0);
    }



    /**
     * On API 23 and above the overlay permission is granted only through this settings screen; the
     * outcome is checked in onActivityResult with REQUEST_CODE.
     */
    private void requestSystemAlertWindow() {
        if ((!Env.isProductEnv() || LogUtil.xlgEnabled()) && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE);
        }
    }

    private void addMenuEntry() {
        ViewGroup anchor = (ViewGroup) getWindow().findViewById(android.R.id.content);
        CtripFloatDebugView view = new CtripFloatDebugView(this, R.drawable.common_sym_keyboard_x);
        view.setImageBounds(DeviceUtil.getPixelFromDip(40.0f), DeviceUtil.getPixelFromDip(30.0f));
        view.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
            public void onOpen() {
                showToolsMenu();
            }
        });
        // Adding at index getChildCount places the debug view last, so it draws above the page
        // content.
        anchor.addView(view, anchor.getChildCount());
    }

    /**
     * Three items whose positions match the which index below; the first label shows "restore"
     * when this build already stores an entry URL, and "set entry" otherwise.
     */
    private void showToolsMenu() {
        new AlertDialog.Builder(this).setItems(new String[]{(SharedPreferenceUtil.getBoolean("crn_is_app_entry", false)
                        && !StringUtil.isEmpty(SharedPreferenceUtil.getString("crn_private_url", ""))) ? "恢复正常App入口" : "设置此页面为App入口",
                "页面增量信息", "返回"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    clickOnSetAppEntry();
                } else if (which == 1) {
                    clickOnPageInfo();
                } else if (which == 2) {
                    clickOnBack();
                }
            }
        }).create().show();
    }

    /**
     * Toggles the stored entry. Example: flag true and stored URL non-empty give needClear true,
     * so the URL becomes empty and the flag false; any other state stores this page URL and sets
     * the flag.
     */
    private void clickOnSetAppEntry() {
        boolean needClear = SharedPreferenceUtil.getBoolean("crn_is_app_entry", false)
                && !StringUtil.isEmpty(SharedPreferenceUtil.getString("crn_private_url", ""));
        SharedPreferenceUtil.putString("crn_private_url", needClear ? "" : this.crnURL.getUrl());
        SharedPreferenceUtil.putBoolean("crn_is_app_entry", !needClear);
    }

    /**
     * Non-http URLs are shown as local package info; http URLs are direct pages and only their
     * address is shown in a dialog.
     */
    private void clickOnPageInfo() {
        if (this.crnURL == null || this.crnURL.urlStr == null || !this.crnURL.urlStr.startsWith("http")) {
            H5Package.showPackageInfoForURL(this, this.crnURL.urlStr);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("直连页面:" + this.crnURL.urlStr);
        builder.setTitle("页面信息");
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    private void clickOnBack() {
        finish();
    }

    /**
     * Loading is asynchronous. On success the cached instance's retain count is raised; the next
     * load or onDestroy lowers it again. On failure the activity closes via showError.
     */
    private void initReactNative() {
        boolean canDebug = CRNHelp.isCRNCanDebug(this.crnURL, this);
        // The slogan stays visible until reactRootViewPageDisplay hides it.
        setLoadingSloganVisibility(View.VISIBLE);
        CRNReactCacheManager.getReactInstance(getApplication(), this.crnURL, canDebug, this.mLoadScriptExceptionHandler,
                new CRNReactCacheManager.InitReactNativeCallBack() {
                    @Override
                    public void complete(ReactInstanceManager instanceManager, boolean success) {
                        // An instance with a false success flag, or no instance, counts as failure
                        // and closes the page.
                        if (instanceManager != null && success) {
                            if (CRNBaseActivity.this.isDestroyed()) {
                                // The page closed before the instance came: nothing to retain.
                                return;
                            }
                            CRNReactCacheManager.increaseCachedReactInstanceRetainCount(instanceManager);
                            // A reload replaces the instance: the one retained before is released.
                            CRNReactCacheManager.decreaseCachedReactInstanceRetainCount(mReactInstanceManager);
                            mReactInstanceManager = instanceManager;
                            // Starts the network poll at once now that an instance exists.
                            mHandler.sendEmptyMessage(CHECK_NETWORK_TYPE);
                            // Each load builds a new root view; startReactReader replaces the old
                            // one in the container.
                            mReactRootView = new ReactRootView(CRNBaseActivity.this);
                            mReactRootView.markEntryRootView(true);
                            mReactRootView.setAllowStatistic(true);
                            mReactRootView.setReactRootViewDisplayCallback(CRNBaseActivity.this);
                            // The layout listener is attached before the root view is placed and
                            // started.
                            setupInitLoading();
                            startReactReader();
                        } else {
                            showError();
                        }
                    }
                });
    }

    /**
     * Null-checked because the slogan view is looked up from the layout.
     */
    private void setLoadingSloganVisibility(int visibility) {
        if (this.mLoadingView != null) {
            this.mLoadingView.setVisibility(visibility);
        }
    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    public void setPermissionResultListener(PermissionResultListener listener) {
        this.permissionResultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionResultListener != null) {
            this.permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks one permission with request code 1. A grant of READ_CONTACTS opens the picker, a
     * rationale case requests again, and denials and errors are ignored.
     */
    private void requestPermissions(final String permission) {
        String[] permissions = new String[]{permission};
        PermissionsDispatcher.checkPermissions(this, 1, new PermissionListener() {
            public void onPermissionsGranted(int requestCode, int[] permissionResults, String... permissions) {
                for (String grantedPermission : permissions) {
                    if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(grantedPermission)) {
                        CRNBaseActivity.this.gotoContacts();
                    }
                }
            }

            public void onPermissionsDenied(int requestCode, int[] permissionResults, String... permissions) {
            }

            public void onShowRequestPermissionRationale(int requestCode, boolean granted, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(CRNBaseActivity.this, requestCode, permissions);
                }
            }

            public void onPermissionsError(int requestCode, int[] permissionResults, String message, String... permissions) {
            }
        }, false, permissions);
    }

    private void requestContanct() {
        requestPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Picks a phone entry from the contacts provider; the result comes back in onActivityResult
     * with REQUEST_CONTACT.
     */
    private void gotoContacts() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_CONTACT);
    }

    /**
     * The global layout listener waits until a React context exists, then installs a one-shot
     * listener on UIManagerModule and removes itself.
     */
    private void setupInitLoading() {
        this.isLoaded = false;
        if (this.mReactRootView == null || this.mReactInstanceManager == null) {
            LogUtil.e("error when setupInitLoading");
        } else {
            this.mReactRootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout can happen before the context is ready; the listener then
                            // stays attached and tries again on the next layout pass.
                            if (mReactInstanceManager.getCurrentReactContext() != null) {
                                final UIManagerModule uiManagerModule = mReactInstanceManager.getCurrentReactContext()
                                        .getCatalystInstance().getNativeModule(UIManagerModule.class);
                                // the first finished view hierarchy update marks the JS page as loaded
                                uiManagerModule.setViewHierarchyUpdateDebugListener(new NotThreadSafeViewHierarchyUpdateDebugListener() {
                                    public void onViewHierarchyUpdateEnqueued() {
                                    }

                                    public void onViewHierarchyUpdateFinished() {
                                        isLoaded = true;
                                        // Clearing the listener after the first finish keeps later
                                        // updates from reaching it.
                                        uiManagerModule.setViewHierarchyUpdateDebugListener(null);
                                    }
                                });
                                mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
    }

    private void startReactReader() {
        if (this.mReactRootView == null || this.mReactInstanceManager == null) {
            LogUtil.e("error when startReactReader");
            return;
        }
        ((FrameLayout) findViewById(R.id.rnRootContainer)).removeAllViews();
        ((FrameLayout) findViewById(R.id.rnRootContainer)).addView(this.mReactRootView);
        this.mReactRootView.startReactApplication(this.mReactInstanceManager, this.crnURL.getModuleName(),
                getLaunchOptions());
        // When the activity was already resumed before the instance arrived, onResume has already
        // run, so the new instance is resumed here.
        if (this.mLifecycleState == LifecycleState.RESUMED && this.mReactInstanceManager != null) {
            this.mReactInstanceManager.onHostResume(this, this);
        }
    }

    /**
     * A reload fetches the instance again; the retain count of the old one is lowered in the load
     * callback.
     */
    public void reload() {
        initReactNative();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's descriptor replaces the current one before the page reloads.
        this.crnURL = (CRNURL) intent.getSerializableExtra(CRNHelp.INTENT_COMPONENT_NAME);
        reload();
    }

    public LifecycleState getLifecycleState() {
        return this.mLifecycleState;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return this.mReactInstanceManager;
    }

    public ReactRootView getReactRootView() {
        return this.mReactRootView;
    }

    /**
     * JS receives three keys: urlQuery as a nested Bundle built from the URL's query map, the full
     * url, and initialProperties as the raw string.
     */
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        bundle.putBundle("urlQuery", ReactNativeJson.bundleFromMap(getCrnURL().getUrlQuery()));
        bundle.putString("url", getCrnURL().getUrl());
        bundle.putString("initialProperties", getCrnURL().initParams);
        return bundle;
    }

    public CRNURL getCrnURL() {
        return this.crnURL;
    }

    @Override
    public void onTrimMemory(int level) {
        // Throttles trims to one per 300 ms: calls at 0 and 200 ms handle only the first, and a
        // call at 350 ms is handled again. The first call always passes, since the timestamp
        // starts at 0.
        if (System.currentTimeMillis() - this.mLastTrimMillis >= 300) {
            this.mLastTrimMillis = System.currentTimeMillis();
            // Only UI_HIDDEN marks the page as background; other levels update the timestamp
            // alone.
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                this.mBackground = true;
                CRNHelp.emmitSwitchGroundMsg(this.mReactInstanceManager, true);
            }
        }
    }

    @Subscribe
    public void onEvent(final CaptureScreenEvent event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (event != null && !TextUtils.isEmpty(event.mCallbackId)) {
                    ScreenShotEvent screenShotEvent = new ScreenShotEvent();
                    screenShotEvent.mCallbackId = event.mCallbackId;
                    screenShotEvent.mFunction = event.mFunction;
                    if (event.mLongShot) {
                        if (mReactRootView != null) {
                            // A long shot captures the scroll view found in the root view instead
                            // of the window.
                            screenShotEvent.mImageData = CRNHelp.captureScrollShot(ScreenShotUtils.findScrollView(mReactRootView, 0));
                        }
                    } else {
                        screenShotEvent.mImageData = CRNHelp.captureScreenShot(CRNBaseActivity.this);
                    }
                    CtripEventBus.post(screenShotEvent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving RESUMED keeps startReactReader from resuming an instance that arrives while
        // paused.
        this.mLifecycleState = LifecycleState.BEFORE_RESUME;
        if (this.mReactInstanceManager != null) {
            this.mReactInstanceManager.onHostPause();
            emitMessageToJS(kContainerViewDidDisappearMessageName, null);
        }
    }

    @Override
    protected void onResume() {
        // Pairs with onTrimMemory so that one background period yields one foreground message.
        if (this.mBackground) {
            this.mBackground = false;
            CRNHelp.emmitSwitchGroundMsg(this.mReactInstanceManager, false);
        }
        this.mLifecycleState = LifecycleState.RESUMED;
        if (this.mReactInstanceManager != null) {
            this.mReactInstanceManager.onHostResume(this, this);
            emitMessageToJS(kContainerViewDidAppearMessageName, null);
        }
        CtripEventBus.post(new ToggleUrlCallbackEvent());
        // The base onResume runs last, after the instance and JS have been told of the resume.
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the poll 30 seconds after the activity becomes visible again.
        this.mHandler.sendEmptyMessageDelayed(CHECK_NETWORK_TYPE, 30 * 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the poll while the activity is not visible.
        this.mHandler.removeMessages(CHECK_NETWORK_TYPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mBackground = false;
        unregisterComponentCallbacks(this);
        CtripEventBus.unregister(this);
        // Detach and unmount run inside a try, so a failure there still lets the release event and
        // retain-count release run.
        if (this.mReactRootView != null) {
            try {
                ViewParent parent = this.mReactRootView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(this.mReactRootView);
                }
                this.mReactRootView.unmountReactApplication();
                this.mReactRootView = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The release event is sent before the retain count is lowered, while this activity still
        // holds the instance.
        emitMessageToJS(kContainerViewReleaseMessageName, null);
        CRNReactCacheManager.decreaseCachedReactInstanceRetainCount(this.mReactInstanceManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three independent checks follow: the overlay result toast, forwarding every result to
        // React, and the contact result.
        if ((!Env.isProductEnv() || LogUtil.xlgEnabled()) && requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, R.string.request_system_alert_window, Toast.LENGTH_SHORT).show();
            }
        }
        if (this.mReactInstanceManager != null) {
            this.mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CONTACT) {
            OnChooseContactEvent event = new OnChooseContactEvent();
            if (data != null) {
                event.contactUri = data.getData();
            }
            // Success means only RESULT_OK; contactUri stays null when no data came back.
            event.success = resultCode == Activity.RESULT_OK;
            // The id stored by doGetContact lets the subscriber match this result to its request.
            event.id = this.requestContactId;
            CtripEventBus.post(event);
        }
    }

    /**
     * Does nothing without an instance or name; null data sends the event with no payload.
     */
    private void emitMessageToJS(String eventName, WritableNativeMap data) {
        if (this.mReactInstanceManager != null && eventName != null) {
            this.mReactInstanceManager.getCatalystInstance()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
        }
    }

    /**
     * The id is stored before the request so the result can carry it; a second call before the
     * result overwrites it.
     */
    public void doGetContact(String uniqueID) {
        this.requestContactId = uniqueID;
        requestContanct();
    }

    /**
     * Called by the root view when its page is first displayed; it stops the loading timeout and
     * hides both loading views.
     */
    public void reactRootViewPageDisplay() {
        hideIntialLoadingView();
        setLoadingSloganVisibility(View.GONE);
    }

    /**
     * Used when JS does not consume a back press; it goes straight to the base back handling.
     */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and routed through back().
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With an instance, JS gets the back press first and can return it through
     * invokeDefaultOnBackPressed; without one, the base handler runs.
     */
    public void back() {
        getWindow().getDecorView().clearAnimation();
        if (this.mReactInstanceManager != null) {
            this.mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void showLoading(boolean isShowAcceleratedRotateProcess) {
        this.mCtripLoadingLayout.setVisibility(View.VISIBLE);
        this.mCtripLoadingLayout.showProcess(isShowAcceleratedRotateProcess);
    }

    /**
     * The hint is set only when non-empty. With needTopMargin true and 0 dp the margin becomes 50
     * dp in pixels; with needTopMargin false the margin is 0 whatever dp is passed.
     */
    public void showLoading(String hintString, boolean needTopMargin, boolean isShowAcceleratedRotateProcess,
                            float topMarginHintDp) {
        if (!StringUtil.isEmpty(hintString)) {
            this.mCtripLoadingLayout.setTipsDescript(hintString);
        }
        int marginTop = 0;
        if (needTopMargin) {
            if (topMarginHintDp <= 0.0f) {
                topMarginHintDp = 50.0f;
            }
            marginTop = DeviceUtil.getPixelFromDip(topMarginHintDp);
        }
        ((RelativeLayout.LayoutParams) this.mCtripLoadingLayout.getLayoutParams()).topMargin = marginTop;
        showLoading(isShowAcceleratedRotateProcess);
    }

    public void hideLoading() {
        this.mCtripLoadingLayout.removeProcess();
        this.mCtripLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shared failure path for a missing URL, a script-load error and a failed instance: it shows a
     * toast and closes the page.
     */
    public void showError() {
        CommonUtil.showToast("页面加载失败！");
        finish();
    }

    public boolean isJSLoaded() {
        return this.isLoaded;
    }

    /**
     * Stores the flag in the inherited isSlideSwitch field; onCreate turns it on.
     */
    public void setDragBackEnable(boolean canDragBack) {
        this.isSlideSwitch = canDragBack;
    }
}
