package ctrip.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSCallback;
import com.facebook.react.bridge.JSPromise;
import com.facebook.react.bridge.JSRuntime;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.bus.Bus;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.bus.CRNBusConstans;
import ctrip.android.reactnative.bus.CRNBusObject;

/**
 * The host app's part, under Robolectric: it registers the CRN module with the Bus, opens pages
 * through it and drives the activity Robolectric saw started, the way the app and the user would.
 */
public class CRNHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final PrintStream out;
    public ActivityController<? extends Activity> controller;
    /** How many of each runtime's JS calls printAnswers has looked at. */
    private final Map<JSRuntime, Integer> mSeen = new IdentityHashMap<>();

    public CRNHost(PrintStream out) {
        this.out = out;
        try {
            File work = Files.createTempDirectory("crn-work").toFile();
            PackageUtil.setDirs(work, new File(System.getProperty("crn.packages", "example/packages")).getAbsoluteFile());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        CRNBusObject busObject = new CRNBusObject("reactnative");
        Bus.register(busObject);
        busObject.onBundleCreate();
    }

    /** Runs what the main thread has due now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread, running what falls due. */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens a page through the Bus, then starts the activity the Bus asked for. */
    public Activity open(String url, String initParams) {
        Object result = Bus.callData(app, CRNBusConstans.START_CRN_CONTAINER, url, initParams);
        out.println("bus " + CRNBusConstans.START_CRN_CONTAINER + " -> " + result);
        return startNext();
    }

    /** Starts the activity the last Bus call (or page) started, as Android would. */
    public Activity startNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            out.println("no activity started");
            return null;
        }
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop();
        }
        controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Activity activity() {
        return controller == null ? null : controller.get();
    }

    public ReactInstanceManager instance() {
        Activity activity = activity();
        return activity instanceof CRNBaseActivity ? ((CRNBaseActivity) activity).getReactInstanceManager() : null;
    }

    public JSRuntime js() {
        ReactInstanceManager instance = instance();
        return instance == null || instance.getCatalystInstance() == null ? null : instance.getCatalystInstance().getJSRuntime();
    }

    private NativeModule module(String name) {
        ReactInstanceManager instance = instance();
        NativeModule module = instance == null || instance.getCatalystInstance() == null ? null
                : instance.getCatalystInstance().getNativeModule(name);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + name);
        }
        return module;
    }

    /**
     * Plays the page's JS calling a native module's @ReactMethod: the JSON array holds the
     * arguments other than callbacks and promises, which JS functions recording their answers in
     * the page's JSRuntime take. Runs the main thread, prints the answers and returns what the
     * method returned.
     */
    public Object call(String moduleName, String methodName, String jsonArgs) throws Exception {
        NativeModule module = module(moduleName);
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
        }
        ReadableArray json = jsonArgs == null || jsonArgs.trim().isEmpty() ? Arguments.createArray()
                : (ReadableArray) Arguments.fromJson(jsonArgs);
        List<Object> values = json.toArrayList();
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        String name = moduleName + "." + methodName;
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                args[i] = new JSCallback(js(), name);
            } else if (types[i] == Promise.class) {
                args[i] = new JSPromise(js(), name);
            } else {
                args[i] = bridgeValue(types[i], next < values.size() ? values.get(next) : null);
                next++;
            }
        }
        Object result;
        try {
            result = method.invoke(module, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        if (method.getReturnType() != void.class) {
            out.println("returned " + JSON.toJSONString(Arguments.toJava(result)));
        }
        idle();
        printAnswers();
        return result;
    }

    private static Object bridgeValue(Class<?> type, Object value) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("no value for " + type);
            }
            return null;
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == ReadableMap.class || type == ReadableArray.class || type == String.class
                || type == boolean.class || type == Boolean.class) {
            return Arguments.fromJava(value);
        }
        throw new IllegalArgumentException("no bridge value of type " + type.getSimpleName());
    }

    /** The constants JS reads from a native module, as JSON. */
    public String constants(String moduleName) {
        NativeModule module = module(moduleName);
        Object constants = module instanceof BaseJavaModule ? ((BaseJavaModule) module).getConstants() : null;
        return JSON.toJSONString(constants);
    }

    /** Prints the callback and promise answers JS received since the last look. */
    public void printAnswers() {
        JSRuntime js = js();
        if (js == null) {
            return;
        }
        List<JSRuntime.JSCall> calls = js.getCalls();
        Integer seen = mSeen.get(js);
        for (JSRuntime.JSCall call : calls.subList(seen == null ? 0 : seen, calls.size())) {
            if (call.module.equals("Callback") || call.module.equals("Promise") || call.module.equals("CallbackEvent")) {
                out.println("js " + call);
            }
        }
        mSeen.put(js, calls.size());
    }

    /** The visible views of the screen, one a line, with their texts. */
    public void printScreen() {
        Activity activity = activity();
        if (activity == null) {
            out.println("no screen");
            return;
        }
        out.println("screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        printView(activity.getWindow().getDecorView(), 1);
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void printView(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if ((view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        } else if (view.getId() > 0) {
            line.append(" tag=").append(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(" ").append(view.getWidth()).append('x').append(view.getHeight());
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), depth + 1);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
            out.println("closed " + controller.get().getClass().getSimpleName());
            controller = null;
        }
    }
}
