package ctrip.android.reactnative.packages;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * ReactNative 非官方提供的 Toast chajian
 */
public class ToastAndroidModule extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    /**
     * 创建一个 ToastAndroidModule
     *
     * @param reactContext ReactApplicationContext
     */
    public ToastAndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 返回当前 Modules Name “MyToastAndroid”。
     *
     * @return String
     */
    @Override
    public String getName() {
        // JS finds this module by this name; renaming it breaks every JS caller.
        return "MyToastAndroid";
    }

    /**
     * 提供 JS 需要的各种常量。
     * <p>
     * Toast.LENGTH_SHORT = “SHORT”
     * Toast.LENGTH_LONG  = “LONG”
     *
     * @return Map
     */
    @Override
    public Map<String, Object> getConstants() {
        // Sized for the two exported constants.
        final Map<String, Object> constants = new HashMap<>(2);
        // JS reads these as SHORT and LONG and passes them back as the duration for show.
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    /**
     * 提供 JS 需要的 show 方法，其实就是调用 Android 自身的 show 方法。
     *
     * @param message  String
     * @param duration int
     */
    @ReactMethod
    public void show(String message, int duration) {
        // duration goes straight to Toast; JS should pass one of the exported constants. Uses the
        // application context, not an activity.
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }
}
