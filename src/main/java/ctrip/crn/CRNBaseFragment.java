/*
 * Hosts one React Native page, named by a CRN URL, inside an Android fragment. setCRNURL must run
 * before onCreateView, which builds a FrameLayout and asks CRNReactCacheManager for a
 * ReactInstanceManager asynchronously; on success onReactInstanceCreated mounts the ReactRootView,
 * and on failure or a script load exception brokeError shows a fallback image. Lifecycle callbacks
 * forward resume, pause and destroy to the instance and emit appear, disappear and release events
 * to JS, while a Handler polls the network type every 30 seconds and emits changes. Contact
 * picking runs from an event-bus request through a permission check and the system picker to a
 * posted result event.
 */
package ctrip.crn;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CRNLoadScriptExceptionHandler;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.reactnative.R;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.base.init.CRNInitManager;
import ctrip.crn.event.DoChooseContactEvent;
import ctrip.crn.event.OnChooseContactEvent;
import ctrip.crn.manager.CRNHelp;
import ctrip.crn.manager.CRNReactCacheManager;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.crn.utils.CRNLogUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ComponentCallbacks2 to receive onTrimMemory, and passes itself to the cache manager
 * along with the load-script handler and back-button handler roles.
 */
public final class CRNBaseFragment  extends Fragment implements ComponentCallbacks2, CRNLoadScriptExceptionHandler, DefaultHardwareBackBtnHandler {
  private static final int CHECK_NETWORK_TYPE = 1001;
  private ReactInstanceManager mReactInstanceManager;
  private ReactRootView mReactRootView;
  private FrameLayout mLayout;
  private final static String kContainerViewDidAppearMessageName = "containerViewDidAppear";
  private final static String kContainerViewDidDisappearMessageName = "containerViewDidDisappear";
  private final static String kContainerViewReleaseMessageName = "containerViewDidReleased";
  /**
   * Null until the first onResume; onReactInstanceCreated reads it to decide whether an instance
   * that arrives late still needs onHostResume.
   */
  private LifecycleState mLifecycleState;
  /**
   * Set on TRIM_MEMORY_UI_HIDDEN and cleared by the next onResume, so the foreground message is
   * emitted once per background period.
   */
  private boolean mBackground;
  private CRNURL mCRNURL;
  /**
   * Starts at 0, so the first onTrimMemory always passes the 300 ms throttle.
   */
  private long mLastTrimMillis = 0;
  /**
   * Set in onStop so that onResume restarts the network poll with a delay instead of leaving it
   * stopped.
   */
  private boolean mStoped;

  private OnErrorBrokeCallback mBrokeCallback;

  private OnReactViewDisplayCallback mDisplayCallback;

  private final static int REQUEST_CONTACT = 1000;
  /**
   * Holds only the latest request id; a second request before the picker returns overwrites it,
   * and the result carries that newer id.
   */
  private String mRequestContactId;

  /**
   * An empty or null url is ignored and any earlier CRNURL is kept; if none was ever set,
   * onCreateView shows the error view.
   */
  public void setCRNURL(String url) {
    if (!TextUtils.isEmpty(url)) {
      mCRNURL = new CRNURL(url);
    }
  }

  public void setErrorBrokeCallback(OnErrorBrokeCallback callback) {
    mBrokeCallback = callback;
  }

  public void setReactViewDisplayCallback(OnReactViewDisplayCallback callback) {
    mDisplayCallback = callback;
  }

  private String mNetworkType;
  /**
   * Handler() binds to the looper of the thread that constructs the fragment, and every poll
   * message runs there.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == CHECK_NETWORK_TYPE) {
        String networkType = NetworkStateUtil.getNetworkTypeInfo();
        // A root view without an instance means loading is pending or failed; polling stops here,
        // and onReactInstanceCreated sends a fresh message once an instance arrives.
        if (mReactInstanceManager == null && mReactRootView != null) {
          //错误的情况下 这里应该就不需要网络状态检测了
          mHandler.removeMessages(CHECK_NETWORK_TYPE);
          return;
        }
        // Emits only on a change, e.g. "WIFI" to "4G" emits once. mNetworkType is updated only
        // after a successful emit, so a failed emit is retried on the next poll.
        if (!networkType.equalsIgnoreCase(mNetworkType)) {
          try {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("networkType", networkType);
            mReactInstanceManager.getCurrentReactContext().
                getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("network_did_changed", writableMap);
            mNetworkType = networkType;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        //轮训检测网络type
        mHandler.sendEmptyMessageDelayed(CHECK_NETWORK_TYPE, 30 * 1000);
      }
    }
  };

  public CRNBaseFragment() {
    //使用crn之前，确保crn bundle资源已准备
    LogUtil.e("crn-hot", "fixed crn bundle load");
    // Prepares the CRN bundle before any view or instance is created; the log lines only record
    // whether it was already loaded.
    CRNInitManager.doCRNPrepare();
    if (!CRNInitManager.isCRNBundleOpted()) {
      LogUtil.e("crn-hot", "didn't load crn bundle");
    } else {
      LogUtil.e("crn-hot", "already load crn bundle");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Paired with unregister in onDestroyView, as is the component-callback registration below.
    CtripEventBus.register(this);
    //主动加载所需的so库
    CRNHelp.installFixedSoLib(getActivity());
    mBackground = false;
    getActivity().registerComponentCallbacks(this);

    //监测网络类型
    mNetworkType = NetworkStateUtil.getNetworkTypeInfo();
    mLayout = new FrameLayout(getActivity());
    mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Without a URL no root view is created and no instance is requested, so the layout only ever
    // holds the error image.
    if (mCRNURL == null) {
      brokeError();
      return mLayout;
    }
    H5InstallManager.installPackagesForCRNURLIfNeed(getActivity(), mCRNURL);
    mCRNURL.readUnbundleFlagIfNeed();
    CRNLogUtil.logCRNMetrics(mCRNURL.getModuleName(), CRNLogUtil.kCRNLogStartLoad, 0, null);
    mReactRootView = new ReactRootView(getActivity());
    //开启统计
    mReactRootView.markEntryRootView(true);
    mReactRootView.setAllowStatistic(true);
    final boolean canDebug = CRNHelp.isCRNCanDebug(mCRNURL,getActivity());
    // The callback can arrive after the page closed; the retain count is raised only when the root
    // view still exists, and onDestroy lowers it.
    CRNReactCacheManager.getReactInstance(getActivity().getApplication(), mCRNURL, canDebug, this,
        new CRNReactCacheManager.InitReactNativeCallBack() {
          @Override
          public void complete(ReactInstanceManager instanceManager, boolean success) {
            if (instanceManager != null && success) {
              // onDestroy cleared the root view: the page closed before the instance came, so
              // nothing is retained.
              if (mReactRootView == null) {
                return;
              }
              CRNReactCacheManager.increaseCachedReactInstanceRetainCount(instanceManager);
              mReactInstanceManager = instanceManager;
              onReactInstanceCreated(mReactInstanceManager);
            } else {
              brokeError();
            }
          }
        });

    // Forwards the root view's first-display signal to the optional display callback, which may be
    // set before or after this point.
    mReactRootView.setReactRootViewDisplayCallback(new ReactRootView.OnReactRootViewDisplayCallback() {
      @Override
      public void reactRootViewPageDisplay() {
        if (mDisplayCallback != null) {
          mDisplayCallback.onReactViewDisplay();
        }
      }
    });

    return mLayout;
  }

  /**
   * Starts polling at once and resumes the host if onResume already ran while the instance was
   * null.
   */
  private void onReactInstanceCreated(final ReactInstanceManager reactInstanceManager) {
    if (mReactRootView == null || reactInstanceManager == null) {
      return;
    }

    mHandler.sendEmptyMessage(CHECK_NETWORK_TYPE);
    if(mLifecycleState == LifecycleState.RESUMED) {
      reactInstanceManager.onHostResume(getActivity(), this);
    }
    // 添加onLayout监听
    if (mReactRootView != null && mReactRootView.getViewTreeObserver() != null) {
      // One-shot listener: on the first layout that has a React context, it installs a UIManager
      // debug listener that clears itself after the first finished hierarchy update. If the
      // context is still null it returns without removing itself and retries on the next layout.
      mReactRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if(null == reactInstanceManager.getCurrentReactContext()){
            return;
          }
          final UIManagerModule managerModule = reactInstanceManager.getCurrentReactContext().getCatalystInstance().getNativeModule(UIManagerModule.class);
          managerModule.setViewHierarchyUpdateDebugListener(new NotThreadSafeViewHierarchyUpdateDebugListener() {
            @Override
            public void onViewHierarchyUpdateEnqueued() {
            }

            @Override
            public void onViewHierarchyUpdateFinished() {
              managerModule.setViewHierarchyUpdateDebugListener(null);
            }
          });

          mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
    }

    // Clears any earlier content before adding the root view, so only the React page remains.
    mLayout.removeAllViews();
    mLayout.addView(mReactRootView);
    mReactRootView.startReactApplication(reactInstanceManager, mCRNURL.getModuleName(), getLaunchOptions());
  }

  /**
   * Launch options carry the URL query as a nested Bundle, the full url and the raw initParams
   * string.
   */
  private Bundle getLaunchOptions() {
    Bundle bundle = new Bundle();
    bundle.putBundle("urlQuery", ReactNativeJson.bundleFromMap(mCRNURL.getUrlQuery()));
    bundle.putString("url", mCRNURL.getUrl());
    bundle.putString("initialProperties", mCRNURL.initParams);
    return bundle;
  }

  @Override
  public void onTrimMemory(int level) {
    // Throttles to one call per 300 ms, e.g. calls at 1000 ms and 1200 ms keep only the first. Any
    // level resets the timestamp, but only TRIM_MEMORY_UI_HIDDEN marks background.
    if (System.currentTimeMillis() - mLastTrimMillis >= 300) {
      mLastTrimMillis = System.currentTimeMillis();
      if (level == TRIM_MEMORY_UI_HIDDEN) {
        mBackground = true;
        // 退后台
        CRNHelp.emmitSwitchGroundMsg(mReactInstanceManager, true);
      }

    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Removing before sending leaves exactly one pending poll message.
    mHandler.removeMessages(CHECK_NETWORK_TYPE);
    mHandler.sendEmptyMessage(CHECK_NETWORK_TYPE);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mHandler.removeMessages(CHECK_NETWORK_TYPE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // After a stop, polling resumes 30 seconds later rather than immediately.
    if (mStoped) {
      mStoped = false;
      mHandler.removeMessages(CHECK_NETWORK_TYPE);
      mHandler.sendEmptyMessageDelayed(CHECK_NETWORK_TYPE, 30 * 1000);
    }
    if (mBackground) {
      mBackground = false;
      // 回到前台
      CRNHelp.emmitSwitchGroundMsg(mReactInstanceManager, false);
    }

    // Recorded before the null check so that an instance arriving later still sees the resumed
    // state.
    mLifecycleState = LifecycleState.RESUMED;
    if (mReactInstanceManager != null) {
      mReactInstanceManager.onHostResume(getActivity(), this);
      emitMessageToJS(kContainerViewDidAppearMessageName, null);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mLifecycleState = LifecycleState.BEFORE_RESUME;
    if (mReactInstanceManager != null) {
      mReactInstanceManager.onHostPause();
      emitMessageToJS(kContainerViewDidDisappearMessageName, null);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    mStoped = true;

    mHandler.removeMessages(CHECK_NETWORK_TYPE);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DoChooseContactEvent requestContactEvent) {
    if (requestContactEvent != null) {
      mRequestContactId = requestContactEvent.id;
      requestContanct();
    }
  }

  private void requestContanct() {
    requestPermissions(Manifest.permission.READ_CONTACTS);
  }

  private void gotoContacts() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_GET_CONTENT);
    // Picks a phone-number item; the result returns to onActivityResult under REQUEST_CONTACT.
    intent.setType("vnd.android.cursor.item/phone_v2");
    startActivityForResult(intent, REQUEST_CONTACT);
  }

  private void requestPermissions(String permission) {

    String[] requestedPermissions = new String[1];
    requestedPermissions[0] = permission;
    // Uses request code 1. Granting opens the picker; a rationale triggers a direct request;
    // denial or error does nothing, so no OnChooseContactEvent is posted in those cases.
    PermissionsDispatcher
        .checkPermissions(getActivity(), 1, new PermissionListener() {
          @Override
          public void onPermissionsGranted(int requestCode,
              int[] grantResults, String... permissions) {

            for (String grantedPermission : permissions) {

              if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(grantedPermission)) {

                gotoContacts();
              }
            }
          }

          @Override
          public void onPermissionsDenied(int requestCode,
              int[] grantResults, String... permissions) {
          }

          @Override
          public void onShowRequestPermissionRationale(int requestCode,
              boolean showRationale, String... permissions) {

            if (permissions != null && permissions.length > 0) {
              PermissionsDispatcher.requestPermissions(getActivity(),
                  requestCode, permissions);
            }
          }

          @Override
          public void onPermissionsError(int requestCode,
              int[] grantResults, String e, String... permissions) {

          }
        }, false, requestedPermissions);
  }

  /**
   * Does nothing without an instance or with an empty event name; params may be null, as every
   * call here passes.
   */
  private void emitMessageToJS(String eventName, @javax.annotation.Nullable WritableNativeMap params) {
    if (mReactInstanceManager != null && !TextUtils.isEmpty(eventName)) {
      mReactInstanceManager.getCatalystInstance()
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
    }
  }

  /**
   * Posted to the UI thread because it is called both from the instance callback and from the
   * script exception handler. A NullPointerException while building the image is logged, and the
   * error callback still runs afterwards.
   */
  private void brokeError() {
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        try {
          if (mLayout != null) {
            mLayout.removeAllViews();
            mLayout.setBackgroundColor(Color.WHITE);

            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.common_slogan_ctip));

            mLayout.addView(imageView);
          }
        } catch (NullPointerException ne) {
          ne.printStackTrace();
        }

        if (mBrokeCallback != null) {
          mBrokeCallback.onErrorBrokeCallback();
        }
      }
    });
  }

  @Override
  public void handleLoadScriptException(Exception e) {
    // The exception message is logged only when an exception is given; the error view is shown in
    // either case.
    if (e != null) {
      LogUtil.e("react", ">>>>>>" + e.getMessage());
    }

    brokeError();
  }

  /**
   * Left empty, so a back press handed back from JS triggers no default action here.
   */
  @Override
  public void invokeDefaultOnBackPressed() {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    CtripEventBus.unregister(this);
    mBackground = false;
    getActivity().unregisterComponentCallbacks(this);
  }

  @Override
  public void onDestroy() {
    // Nulling mReactRootView also tells a still-pending instance callback to skip retaining. The
    // release event is emitted before the retain count is lowered; the decrease is called even
    // when no instance was ever set.
    super.onDestroy();
    if (mReactRootView != null){
      try {
        ViewParent parent = mReactRootView.getParent();
        if (parent != null) {
          ((ViewGroup) parent).removeView(mReactRootView);
        }
        mReactRootView.unmountReactApplication();
        mReactRootView = null;
      }catch(Throwable e){
        e.printStackTrace();
      }
    }

    if (mReactInstanceManager != null) {
      mReactInstanceManager.onHostDestroy();
    }
    emitMessageToJS(kContainerViewReleaseMessageName, null);
    CRNReactCacheManager.decreaseCachedReactInstanceRetainCount(mReactInstanceManager);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result is forwarded to React Native first; only REQUEST_CONTACT is also handled here.
    if (mReactInstanceManager != null) {
      mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
    }
    if (requestCode == REQUEST_CONTACT) {
      OnChooseContactEvent chooseContactEvent = new OnChooseContactEvent();
      if (data != null) {
        chooseContactEvent.contactUri = data.getData();
      }
      // contactUri stays null when no data came back, and success is true only for RESULT_OK.
      chooseContactEvent.success = (resultCode == Activity.RESULT_OK);
      chooseContactEvent.id = mRequestContactId;
      CtripEventBus.post(chooseContactEvent);
    }
  }

  /**
   * Called on the UI thread after the error view is shown.
   */
  public interface OnErrorBrokeCallback {
    void onErrorBrokeCallback();
  }

  public interface OnReactViewDisplayCallback {
    void onReactViewDisplay();
  }
}
