/*
 * React root view that records when a React application is started on it. Every constructor resets
 * the start fields through initViews. Both startReactApplication overloads stamp the wall-clock
 * time and set the started flag before delegating to the base view. The measure, layout, draw and
 * detach overrides only pass through to the base class.
 */
package ctrip.android.reactnative.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import javax.annotation.Nullable;

/**
 * ctrip react native root view
 */
public class CRNReactRootView extends ReactRootView {

    private long mStartAppTime;
    private boolean mStartApp;

    public CRNReactRootView(Context context) {
        super(context);
        initViews();
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }


    /**
     * Like the single-argument constructor, this one resets the start fields through initViews.
     */
    public CRNReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CRNReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * init member fields
     */
    private void initViews() {
        // Zero and false mean no application has been started on this view yet.
        mStartAppTime = 0;
        mStartApp = false;
    }

    @Override
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        // The time is taken before delegating, so it marks when the start was requested rather
        // than when super returns.
        mStartAppTime = System.currentTimeMillis();
        mStartApp = true;
        super.startReactApplication(reactInstanceManager, moduleName);
    }

    @Override
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, @Nullable Bundle launchOptions) {
        // Same bookkeeping as the two-argument overload, so either entry point records the start.
        mStartAppTime = System.currentTimeMillis();
        mStartApp = true;
        super.startReactApplication(reactInstanceManager, moduleName, launchOptions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
