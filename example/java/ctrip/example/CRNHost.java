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

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSRuntime;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;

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
