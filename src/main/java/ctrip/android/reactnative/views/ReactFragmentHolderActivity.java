package ctrip.android.reactnative.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;

/**
 * 为RN选择城市/选择出发城市/选择目的地城市节点提供宿主
 */

public class ReactFragmentHolderActivity extends CtripBaseActivity {

    /**
     * Static, so the caller's listener survives from start() until the new activity is created. A
     * second start() before a result arrives replaces the first listener; back clears it.
     */
    private static BusObject.AsyncCallResultListener asyncCallResultListener;

    public static void start(Activity activity, BusObject.AsyncCallResultListener listener) {
        asyncCallResultListener = listener;
        Intent intent = new Intent(activity, ReactFragmentHolderActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards the region chooser's result to the caller, then clears the listener and closes
        // this host.
        Bus.asyncCallData(ReactFragmentHolderActivity.this, "myctrip/choose_region", new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String resultCode, Object... data) {
                if (asyncCallResultListener != null) {
                    asyncCallResultListener.asyncCallResult(resultCode, data);
                }
                asyncCallResultListener = null;
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving without a result releases the caller's listener.
        asyncCallResultListener = null;
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the host, and the key is still passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            asyncCallResultListener = null;
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
