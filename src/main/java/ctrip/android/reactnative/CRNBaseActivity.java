/*
 * Hosts one React Native page in an activity: onCreate reads a CRNURL from the intent, builds the
 * layout, then adds a CRNBaseFragment that loads the page and reports back through this activity's
 * error and display callbacks. A title bar and loading overlay stay up until the fragment reports
 * the view displayed, or until a self-reposting handler tick hides them after about five seconds.
 * Back key, activity results and permission results are passed on to the fragment or to a
 * registered listener. Unless the build is an MCD package in the product environment, a floating
 * debug button opens a tools menu and overlay permission is requested.
 */
package ctrip.android.reactnative;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.events.ToggleUrlCallbackEvent;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.base.ui.loadinglayout.CtripLoadingLayout;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

/**
 * CRN页面基类基础框架,对外支持promise接口注册回调与ToggleURL触发
 */
public class CRNBaseActivity extends CtripBaseActivity implements CRNBaseFragment.OnLoadRNErrorListener, CRNBaseFragment.OnReactViewDisplayListener {
    /**
     * Intent extra key under which callers must put a serializable CRNURL; onCreate casts the
     * extra to CRNURL.
     */
    public static final String INTENT_COMPONENT_NAME = "ComponentName";

    private CRNBaseFragment mCRNBaseFragment;
    /**
     * Counts one-second SHOW_LOADING ticks since the overlay was shown; set back to 0 when the
     * limit hides the overlay.
     */
    private int mLoadingCount = 0;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, the main thread, and can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_LOADING) {
                // Worked example: showLoadingView sends the first tick at t=0 (count 0 to 1), then
                // ticks at t=1..4 raise it to 5, and the tick at t=5 sees 5 >= 5 and hides the
                // overlay.
                if (mLoadingCount >= MAX_LOADING_TIME) {
                    mLoadingCount = 0;
                    hideLoadingView();
                } else {
                    mLoadingCount++;
                    mHandler.sendEmptyMessageDelayed(SHOW_LOADING, 1000);
                }
            }
        }
    };

    private View mTitleView;
    private IconFontView mBackView;
    /**
     * 三角加载
     */
    private CtripLoadingLayout mCtripLoadingLayout;
    private static final String CRN_FRAGMENT_TAG = "crn_fragment_tag";
    /**
     * A tick count, not milliseconds; each tick is 1000 ms apart, giving roughly a five-second
     * timeout.
     */
    private static final int MAX_LOADING_TIME = 5;
    private static final int SHOW_LOADING = 1001;
    /**
     * Request code for the overlay-permission settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 2;

    private CRNURL mCRNURL;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCRNURL = (CRNURL) getIntent().getSerializableExtra((INTENT_COMPONENT_NAME));
        // A missing extra or a non-CRN URL ends here before any layout or fragment exists, so
        // onErrorBrokeCallback finds no manager, computes exit code -1, shows a toast, logs and
        // finishes; the return keeps initViews from dereferencing mCRNURL.
        if(mCRNURL == null || !CRNURL.isCRNURL(mCRNURL.getUrl())) {
            /**CRNURL为空或者失败*/
            onErrorBrokeCallback(-1003, "");
            return;
        }

        // The layout must be set before initViews, which looks up the title, back and loading
        // views in it.
        setContentView(R.layout.rn_activity_common);
        initViews();
        renderCRNBaseFragment();
        // Debug entry and permission request are skipped only when both conditions hold; any other
        // package or environment gets them.
        if (!(Package.isMCDPackage() && Env.isProductEnv())) {
            addMenuEntry();
            requestSystemAlertWindow();
        }
    }

    private void initViews() {
        mTitleView = findViewById(R.id.rnTitleview);
        mBackView = (IconFontView) findViewById(R.id.left_btn_back_arrow);
        mCtripLoadingLayout = (CtripLoadingLayout) findViewById(R.id.promotion_loading_content);
        // Tapping back on the loading layout lets the RN page handle navigation through the
        // fragment, falling back to normal back handling when no fragment was created.
        mCtripLoadingLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCRNBaseFragment != null) {
                    mCRNBaseFragment.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

        if (mCRNURL.needShowWhiteNavBar()) {
            mTitleView.setBackgroundColor(Color.WHITE);
            mBackView.setTextColor(getResources().getColor(R.color.main_blue));
        }

        // showLoadingView starts the timeout tick loop; hideLoadingView cancels any pending tick.
        if (mCRNURL.needHideDefaultLoading()) {
            hideLoadingView();
        } else {
            showLoadingView();
        }

        // Sets the isSlideSwitch field inherited from CtripBaseActivity.
        setDragBackEnable(true);
    }

    /**
     * 利用CRNBaseFragment实现crn页面的加载
     */
    private void renderCRNBaseFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // If no transaction is returned, mCRNBaseFragment stays null and the null checks elsewhere
        // fall back to default behaviour.
        if (ft != null) {
            mCRNBaseFragment = new CRNBaseFragment();
            mCRNBaseFragment.setLoadRNErrorListener(this);
            mCRNBaseFragment.setReactViewDisplayListener(this);
            try {
                Bundle bundle = new Bundle();
                // The fragment receives the page URL and its init params under these keys.
                bundle.putString(CRNBaseFragment.CRNURL_KEY, mCRNURL.getUrl());
                bundle.putString(CRNBaseFragment.CRN_INIT_PARAMS_KEY, mCRNURL.initParams);
                mCRNBaseFragment.setArguments(bundle);
            } catch (Exception e) {
                // 这里主要过滤Fagment set arguments的时候可能出现的
            }

            // commitAllowingStateLoss lets the add go through even after the activity state was
            // saved, at the cost of the transaction not being restored with that state.
            ft.add(R.id.rnFragmentView, mCRNBaseFragment, CRN_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including the first, per the class doc's ToggleURL support.
        CtripEventBus.post(new ToggleUrlCallbackEvent());
    }

    /**
     * 暴露给外部调用
     */
    public CRNBaseFragment getCRNBaseFragment() {
        return mCRNBaseFragment;
    }

    /**
     * 暴露给外部调用，Fragment为空时返回null
     */
    public ReactInstanceManager getReactInstanceManager() {
        if (mCRNBaseFragment != null) {
            return mCRNBaseFragment.getReactInstanceManager();
        }
        return null;
    }

    public void setDragBackEnable(boolean isSlideSwitch) {
        this.isSlideSwitch = isSlideSwitch;
    }

    private void showLoadingView() {
        // While loading, the title back arrow closes the activity outright instead of going
        // through the fragment.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (mTitleView != null) {
            mTitleView.setVisibility(View.VISIBLE);
        }
        showLoading(false);
        mHandler.sendEmptyMessage(SHOW_LOADING);
    }

    private void hideLoadingView() {
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        hideLoading();
        // Dropping pending SHOW_LOADING messages stops the tick chain, so the timeout no longer
        // fires.
        mHandler.removeMessages(SHOW_LOADING);
    }

    /**
     * 隐藏进度
     */
    public void hideLoading() {
        mCtripLoadingLayout.removeProcess();
        mCtripLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * 有进度或者错误界面
     *
     * @param showProcess
     */
    public void showLoading(boolean showProcess) {
        mCtripLoadingLayout.setVisibility(View.VISIBLE);
        mCtripLoadingLayout.showProcess(showProcess);
    }

    public void showLoading(String loadingTips, boolean useMarginTop, boolean showProcess, float marginTop) {
        if (!StringUtil.isEmpty(loadingTips)) {
            mCtripLoadingLayout.setTipsDescript(loadingTips);
        }
        ViewGroup.LayoutParams layoutParams = mCtripLoadingLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            // Applies only when the parent is a RelativeLayout; a zero or negative marginTop
            // becomes 50 dip, converted to pixels, and useMarginTop false forces a margin of 0.
            marginTop = marginTop <= 0 ? 50 : marginTop;
            ((RelativeLayout.LayoutParams) layoutParams).topMargin = useMarginTop ? DeviceUtil.getPixelFromDip(marginTop) : 0;
        }
        showLoading(showProcess);
    }

    /**
     * 标志页面是否加载成功：1、ReactInstanceManager不为空，数据结构不空，且成功加载Js
     */
    public boolean isJSLoaded() {
        ReactInstanceManager reactInstanceManager = getReactInstanceManager();
        // True only when a manager exists, it has CRNInfo, and that info is marked rendered; false
        // while the fragment is missing.
        return reactInstanceManager != null && reactInstanceManager.getCRNInfo() != null
                && reactInstanceManager.getCRNInfo().isRendered;
    }

    /**
     * 展示View，直接隐藏Title和Loading
     */
    @Override
    public void reactViewDisplayed() {
        // Called by the fragment when the React view is shown; this also cancels the loading
        // timeout.
        hideLoadingView();
    }

    /**
     * 加载CRN过程中发生错误
     *
     * @param errCode
     */
    @Override
    public void onErrorBrokeCallback(int errCode, String errMsg) {
        // 加载RN页面异常退出的原因 -1:manage为空 -2:info为空 -3:isRendered不成功 0:正确退出
        int exitCode = 0;
        // The exit code comes from the manager's state, not from errCode or errMsg: if the page is
        // already rendered, exitCode stays 0 and the error leaves the activity open; with no
        // manager it is -1, with no info -2, unrendered -3.
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager == null) {
            exitCode = -1;
        } else {
            ReactInstanceManager.CRNInfo cRNInfo = manager.getCRNInfo();
            if (cRNInfo == null) {
                exitCode = -2;
            } else if (!cRNInfo.isRendered) {
                exitCode = -3;
            }
        }

        if (exitCode != 0) {
            Toast.makeText(CRNBaseActivity.this, "页面加载失败！", Toast.LENGTH_SHORT).show();
            HashMap<String, String> exitInfo = new HashMap<>();
            exitInfo.put("exitCode", exitCode + "");
            exitInfo.put("errCode", errCode + "");
            // manager may be null here (exitCode -1) and is passed as it is.
            CRNLogUtil.logCRNMetrics(manager, CRNLogUtil.kCRNLogExitError, 1, exitInfo);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding happens first, so the fragment sees every result, including the
        // overlay-permission one.
        if (mCRNBaseFragment != null) {
            // 将回调转发CRNBaseFragment
            mCRNBaseFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (!(Package.isMCDPackage() && Env.isProductEnv())) {
            if (requestCode == REQUEST_CODE) {
                // canDrawOverlays exists from API 23; the toast appears only when the user came
                // back without granting the permission.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, R.string.request_system_alert_window, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back goes to the fragment's goBack, the menu key is consumed without reaching super, and
        // every other key gets default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && mCRNBaseFragment != null) {
            mCRNBaseFragment.goBack(); // RN Fragment
            result = true;
        } else if (KeyEvent.KEYCODE_MENU != keyCode) {
            result = super.onKeyDown(keyCode, event);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void finish() {
        // overridePendingTransition right after finish replaces the exit animation for pages
        // opened sliding in from the bottom.
        super.finish();
        if (mCRNURL != null && mCRNURL.isSlidingFromBottom()) {
            overridePendingTransition(R.anim.common_anim_splash_in, R.anim.common_push_down_out);
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null stops forwarding.
     */
    private PermissionResultListener permissionResultListener = null;

    public void setPermissionResultListener(PermissionResultListener permissionResultListener) {
        this.permissionResultListener = permissionResultListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface PermissionResultListener {

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * 请求权限
     */
    private void requestSystemAlertWindow() {
        // Below API 23 or when already granted nothing is launched; the outcome is checked in
        // onActivityResult under REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_CODE);
        }
    }

    // 在内容区域添加悬浮调试入口
    private void addMenuEntry() {
        ViewGroup contentContainer = (ViewGroup) getWindow().findViewById(android.R.id.content);
        CtripFloatDebugView debugView = new CtripFloatDebugView(this, R.drawable.common_sym_keyboard_x);
        debugView.setImageBounds(DeviceUtil.getPixelFromDip(40), DeviceUtil.getPixelFromDip(30));
        debugView.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
            @Override
            public void onOpen() {
                showToolsMenu();
            }
        });
        // Added at the end of the content container so it draws above the page.
        contentContainer.addView(debugView, contentContainer.getChildCount());
    }

    private void showToolsMenu() {
        // The entry counts as active only when the flag is true and a non-empty URL is stored;
        // either alone reads as inactive.
        boolean isAppEntry = SharedPreferenceUtil.getBoolean("crn_is_app_entry", false) &&
                !StringUtil.isEmpty(SharedPreferenceUtil.getString("crn_private_url", ""));
        String menuAppEntry = isAppEntry ? "恢复正常App入口" : "设置此页面为App入口";
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        // The which index follows array order: 0 toggles the app entry, 1 shows page info, 2
        // finishes the activity.
        dlg.setItems(new String[]{menuAppEntry, "页面增量信息", "返回"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            clickOnSetAppEntry();
                        } else if (which == 1) {
                            clickOnPageInfo();
                        } else if (which == 2) {
                            finish();
                        }
                    }
                });
        dlg.create().show();
    }

    private void clickOnSetAppEntry() {
        boolean isAppEntry = SharedPreferenceUtil.getBoolean("crn_is_app_entry", false)
                && !StringUtil.isEmpty(SharedPreferenceUtil.getString("crn_private_url", ""));
        // Toggle: when active, the URL is cleared and the flag set false; otherwise this page's
        // URL is stored and the flag set true, keeping both keys consistent with the two-key check
        // in showToolsMenu.
        SharedPreferenceUtil.putString("crn_private_url", isAppEntry ? "" : mCRNURL.getUrl());
        SharedPreferenceUtil.putBoolean("crn_is_app_entry", !isAppEntry);
    }

    private void clickOnPageInfo() {
        // A urlStr beginning with "http" is shown as-is in a dialog; any other urlStr is handed to
        // PackageUtil.showPackageInfoForURL.
        if (mCRNURL != null && mCRNURL.urlStr != null && mCRNURL.urlStr.startsWith("http")) {
            String urlStr = mCRNURL.urlStr;
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("直连页面:" + urlStr);
            dlg.setTitle("页面信息");
            dlg.setNegativeButton("Cancel", null);
            dlg.create().show();
        } else {
            PackageUtil.showPackageInfoForURL(this, mCRNURL.urlStr);
        }
    }
}
