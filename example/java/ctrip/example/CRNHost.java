package ctrip.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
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
import com.facebook.react.uimanager.UIManagerModule;

import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.bus.Bus;
import ctrip.business.login.LoginBusObject;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.bus.CRNBusConstans;
import ctrip.android.reactnative.bus.CRNBusObject;
import ctrip.business.login.LoginBusObject;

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
    private static final List<String> STANDARD_HEADERS = Arrays.asList("host", "connection", "accept-encoding", "user-agent", "content-length", "content-type");
    /** The local server of the run, once started. */
    public LocalServer server;
    private int mPrintedRequests;
    /** The answers answerTo handed out. */
    private final List<JSRuntime.JSCall> mTaken = new ArrayList<>();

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
        Bus.register(new LoginBusObject());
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
        CRNBaseFragment fragment = CRNBaseFragment.getCRNBaseFragment(activity());
        return fragment == null ? null : fragment.getReactInstanceManager();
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
        // the JS batch of the call ends: UI blocks the method queued run
        completeBatch();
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

    /** The callback and promise answers and the view events JS received since the last look. */
    public List<JSRuntime.JSCall> newAnswers() {
        List<JSRuntime.JSCall> answers = new ArrayList<>();
        JSRuntime js = js();
        if (js == null) {
            return answers;
        }
        List<JSRuntime.JSCall> calls = js.getCalls();
        Integer seen = mSeen.get(js);
        for (JSRuntime.JSCall call : calls.subList(seen == null ? 0 : seen, calls.size())) {
            if (call.module.equals("Callback") || call.module.equals("Promise") || call.module.equals("CallbackEvent")
                    || call.module.equals("RCTEventEmitter")) {
                answers.add(call);
            }
        }
        mSeen.put(js, calls.size());
        return answers;
    }

    /** Prints what the local server received and the answers JS received since the last look. */
    public List<JSRuntime.JSCall> printAnswers() {
        if (server != null) {
            List<RecordedRequest> received = server.received();
            for (RecordedRequest request : received.subList(mPrintedRequests, received.size())) {
                StringBuilder line = new StringBuilder("server got ").append(request.getMethod()).append(' ').append(request.getPath());
                for (String name : request.getHeaders().names()) {
                    if (!STANDARD_HEADERS.contains(name.toLowerCase())) {
                        line.append(' ').append(name).append('=').append(request.getHeader(name));
                    }
                }
                if (request.getBodySize() > 0) {
                    line.append(' ').append(request.getBody().clone().readUtf8());
                }
                out.println(line);
            }
            mPrintedRequests = received.size();
        }
        List<JSRuntime.JSCall> answers = newAnswers();
        for (JSRuntime.JSCall call : answers) {
            out.println("js " + call);
        }
        return answers;
    }

    /**
     * Waits, running the main thread, until an answer comes from another thread (a network call)
     * or the time (real milliseconds) is up; prints and returns what came.
     */
    public List<JSRuntime.JSCall> await(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        List<JSRuntime.JSCall> answers;
        do {
            Thread.sleep(10);
            idle();
            answers = printAnswers();
        } while (answers.isEmpty() && System.currentTimeMillis() < end);
        return answers;
    }

    /**
     * Waits like await for the next answer to a module's method (a callback's call, a promise's
     * resolve or reject) not handed out before, and returns it (null when none came in time).
     */
    public JSRuntime.JSCall answerTo(String module, String method, long millis) throws InterruptedException {
        String name = module + "." + method;
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            printAnswers();
            JSRuntime js = js();
            for (JSRuntime.JSCall call : js == null ? new ArrayList<JSRuntime.JSCall>() : js.getCalls()) {
                if ((call.method.equals(name) || call.method.startsWith(name + ".")) && !mTaken.contains(call)) {
                    mTaken.add(call);
                    return call;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Starts the local server (the SOTP service address too) if it does not run yet. */
    public LocalServer server() throws IOException {
        if (server == null) {
            server = new LocalServer();
        }
        return server;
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

    /** The JS name of each view the page's JS created, by tag (JS keeps it to update the view). */
    private final Map<Integer, String> mViewNames = new HashMap<>();
    /** The next view tag JS gives out; tags ending in 1 are root tags. */
    private int mNextViewTag = 2;

    private UIManagerModule uiManager() {
        return (UIManagerModule) module("UIManager");
    }

    /** Ends a batch of the page's JS UI calls: the views update, and what JS received is printed. */
    private void completeBatch() {
        uiManager().onBatchComplete();
        idle();
        printAnswers();
    }

    /**
     * Plays the page's JS rendering a view: creates a view of the JS name with the props and adds
     * it as the last child of parentTag (null: the page's root view). Returns its tag.
     */
    public int view(String jsName, String jsonProps, Integer parentTag) {
        int rootTag = pageRootView(CRNBaseFragment.getCRNBaseFragment(activity()).getView()).getRootViewTag();
        int tag = mNextViewTag;
        mNextViewTag += mNextViewTag % 10 == 0 ? 2 : 1;
        UIManagerModule uiManager = uiManager();
        uiManager.createView(tag, jsName, rootTag, props(jsonProps));
        mViewNames.put(tag, jsName);
        uiManager.manageChildren(parentTag == null ? rootTag : parentTag, null, null, Arguments.fromJavaArgs(new Object[]{tag}), null, null);
        out.println("view " + jsName + " tag=" + tag);
        completeBatch();
        return tag;
    }

    /** The page's root view: the outermost root view in the page's fragment (list cells are root views inside it). */
    private static ReactRootView pageRootView(View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ReactRootView root = pageRootView(((ViewGroup) view).getChildAt(i));
            if (root != null) {
                return root;
            }
        }
        return null;
    }

    private static ReadableMap props(String json) {
        return json == null || json.trim().isEmpty() ? Arguments.createMap() : (ReadableMap) Arguments.fromJson(json);
    }

    /** Plays the page's JS setting new props on a view. */
    public void props(int tag, String jsonProps) {
        uiManager().updateView(tag, mViewNames.get(tag), props(jsonProps));
        completeBatch();
    }

    /** Plays the page's JS sending a view a command by name (UIManager.<JSName>.Commands). */
    @SuppressWarnings("unchecked")
    public void command(int tag, String commandName, String jsonArgs) {
        Map<String, Object> viewConstants = (Map<String, Object>) uiManager().getConstants().get(mViewNames.get(tag));
        Map<String, Integer> commands = viewConstants == null ? null : (Map<String, Integer>) viewConstants.get("Commands");
        if (commands == null || !commands.containsKey(commandName)) {
            throw new IllegalArgumentException("no command " + commandName + " for view " + tag);
        }
        ReadableArray args = jsonArgs == null || jsonArgs.trim().isEmpty() ? null : (ReadableArray) Arguments.fromJson(jsonArgs);
        uiManager().dispatchViewManagerCommand(tag, commands.get(commandName), args);
        completeBatch();
    }

    /** The view a tag names on the screen, or the one with the text inside it or in the dialog shown. */
    private View target(int tag, String text) {
        View view = activity().getWindow().getDecorView().findViewById(tag);
        if (view == null) {
            throw new IllegalArgumentException("no view " + tag);
        }
        if (text == null) {
            return view;
        }
        View found = withText(view, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (found == null && dialog != null && dialog.isShowing()) {
            found = withText(dialog.getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new IllegalArgumentException("no view with text " + text);
        }
        return found;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps a view (or the view with that text inside it or in the dialog shown). */
    public void click(int tag, String text) {
        View view = target(tag, text);
        out.println("click " + view.getClass().getSimpleName() + " -> " + view.performClick());
        idle();
        printAnswers();
    }

    /**
     * The user drags a finger from the middle of a view (or of its child with that id name) by dy
     * pixels, in steps of 10 ms, and lifts it; the touches go through the window as Android sends them.
     */
    public void swipe(int tag, String idName, int dy) {
        drag(tag, idName, 0, dy);
    }

    /** The user drags a finger from the middle of a view (or of its child with that id name) by dx, dy pixels. */
    public void drag(int tag, String idName, int dx, int dy) {
        View view = target(tag, null);
        if (idName != null) {
            view = view.findViewById(view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName()));
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)) / 10);
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            idleFor(10);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / (float) steps, y + dy * i / (float) steps, 0));
        }
        idleFor(10);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        out.println((dx == 0 ? "swipe " : "drag " + dx + " ") + view.getClass().getSimpleName() + " " + dy);
        idleFor(1000);
        printAnswers();
    }

    /** The user taps a view at x, y dp from its top left corner; the touches go through the window. */
    public void touch(int tag, float xDp, float yDp) {
        View view = target(tag, null);
        float density = view.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + xDp * density;
        float y = at[1] + yDp * density;
        View window = activity().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(50);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        out.println("touch " + view.getClass().getSimpleName() + " " + xDp + "," + yDp);
        idle();
        printAnswers();
    }

    /**
     * The device can play this media: Robolectric's MediaPlayer takes the URI as a video of that
     * length (ms) and size, ready 100 ms after it is asked to prepare.
     */
    public void media(String uri, int durationMs, int width, int height) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });
    }
}
