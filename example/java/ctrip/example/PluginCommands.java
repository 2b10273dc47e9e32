package ctrip.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.business.citylist.CityCantonModel;
import ctrip.business.citylist.ProvinceCityModel;
import ctrip.business.citylist.ProvinceModel;

/**
 * What the user does with the screens the plugins open (dialogs, the pages and apps they start),
 * and the host's small modules a run registers. Script commands:
 * <pre>
 * popup                       # prints the dialog in front
 * press &lt;text&gt;                # taps the button, list item or view with that text (dialog first)
 * date yyyy-MM-dd | time HH:mm | type &lt;text&gt;   # sets the dialog's date / time picker or text field
 * intents                     # prints (and takes) the Intents the app started since the last look
 * enter                       # starts the activity the app started (the one in front goes below)
 * finish                      # the activity in front finishes; the one below comes back
 * picked ok|cancel [uri]      # answers the activity started for a result
 * contacts &lt;name&gt;:&lt;phone&gt;...  # the device's contacts
 * modules                     # registers the host's small hotel and myctrip modules
 * setting &lt;name&gt; &lt;value&gt;      # a setting of the stand-ins (system property)
 * grant &lt;permission&gt;          # the user grants the app a permission
 * mapapp &lt;package&gt; &lt;label&gt;   # a map app on the device (it takes geo: addresses)
 * uploadserver                # starts an upload server on this machine (crn.upload.url)
 * answers [ms]                # waits ms for work off the main thread, then prints JS's new answers
 * </pre>
 */
public class PluginCommands {
    /** Each host's activities below the one in front, the newest last. */
    private static final Map<CRNHost, List<ActivityController<? extends Activity>>> sBelow = new WeakHashMap<>();

    static void register(Map<String, CRNScript.Command> commands) {
        commands.put("popup", (host, words, rest) -> printDialog(host));
        commands.put("press", (host, words, rest) -> tap(host, rest));
        commands.put("date", (host, words, rest) -> {
            String[] ymd = words[0].split("-");
            dialogView(DatePicker.class).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        });
        commands.put("time", (host, words, rest) -> {
            String[] hm = words[0].split(":");
            dialogView(TimePicker.class).setHour(Integer.parseInt(hm[0]));
            dialogView(TimePicker.class).setMinute(Integer.parseInt(hm[1]));
        });
        commands.put("type", (host, words, rest) -> dialogView(EditText.class).setText(rest));
        commands.put("intents", (host, words, rest) -> {
            for (Intent intent = shadowOf(host.app).getNextStartedActivity(); intent != null; intent = shadowOf(host.app).getNextStartedActivity()) {
                host.out.println("started " + describe(intent));
            }
        });
        commands.put("enter", (host, words, rest) -> next(host));
        commands.put("finish", (host, words, rest) -> finish(host));
        commands.put("picked", (host, words, rest) -> result(host, "ok".equals(words[0]), words.length > 1 ? words[1] : null));
        commands.put("contacts", (host, words, rest) -> contacts(words));
        commands.put("modules", (host, words, rest) -> registerModules());
        commands.put("setting", (host, words, rest) -> System.setProperty(words[0], rest.substring(words[0].length()).trim()));
        commands.put("grant", (host, words, rest) -> shadowOf(host.app).grantPermissions(words));
        commands.put("mapapp", (host, words, rest) -> mapApp(host, words[0], rest.substring(words[0].length()).trim()));
        commands.put("uploadserver", (host, words, rest) -> host.out.println("upload server " + uploadServer()));
        commands.put("answers", (host, words, rest) -> {
            Thread.sleep(words.length > 0 ? Long.parseLong(words[0]) : 0);
            host.idle();
            host.printAnswers();
        });
    }

    /** A map app: an activity of the package that takes geo: addresses. */
    public static void mapApp(CRNHost host, String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".MapActivity");
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * An HTTP server on this machine taking uploads: it answers each with the file's address on it
     * (/files/<name>), and becomes the setting crn.upload.url.
     */
    public static String uploadServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String name = HttpUrl.parse("http://h" + request.getPath()).queryParameter("name");
                return new MockResponse().setBody(server.url("/files/" + name) + " (" + request.getBodySize() + " bytes)");
            }
        });
        server.start();
        System.setProperty("crn.upload.url", server.url("/upload").toString());
        return System.getProperty("crn.upload.url");
    }

    /** The Intent as a line: action, data, target and extras. */
    public static String describe(Intent intent) {
        if (intent == null) {
            return "nothing";
        }
        Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        StringBuilder line = new StringBuilder(intent.getAction() == null ? "" : intent.getAction());
        if (shown != intent) {
            line.append(" of ").append(shown.getAction());
        }
        line.append(shown.getData() == null ? "" : " " + shown.getData());
        line.append(shown.getComponent() == null ? "" : " " + shown.getComponent().getShortClassName());
        if (shown.getExtras() != null) {
            for (String key : shown.getExtras().keySet()) {
                line.append(" ").append(key.replace("android.intent.extra.", "")).append('=').append(shown.getExtras().get(key));
            }
        }
        return line.toString();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view of that type in the dialog in front. */
    public static <T extends View> T dialogView(Class<T> type) {
        T view = find(dialog().getWindow().getDecorView(), type);
        if (view == null) {
            throw new IllegalStateException("the dialog has no " + type.getSimpleName());
        }
        return view;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog in front: its title, texts, list items (ticked ones with *) and buttons. */
    public static void printDialog(CRNHost host) {
        Dialog dialog = dialog();
        if (dialog == null) {
            host.out.println("no dialog");
            return;
        }
        StringBuilder line = new StringBuilder("dialog");
        texts(dialog.getWindow().getDecorView(), line);
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            ListView list = ((AlertDialog) dialog).getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                line.append(" [").append(list.getAdapter().getItem(i)).append(list.isItemChecked(i) ? "*" : "").append(']');
            }
        }
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        if (date != null) {
            line.append(String.format(" date=%d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth()));
        }
        host.out.println(line);
    }

    private static void texts(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE || view instanceof ListView || view instanceof DatePicker || view instanceof TimePicker) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(view instanceof Button ? " (" : " \"").append(((TextView) view).getText()).append(view instanceof Button ? ")" : "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    /** The user taps what shows the text: in the dialog in front (list items too), else on the screen. */
    public static void tap(CRNHost host, String text) {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            ListView list = ((AlertDialog) dialog).getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : null, i, i);
                    host.out.println("tap item " + text);
                    host.idle();
                    host.printAnswers();
                    return;
                }
            }
        }
        View view = null;
        for (View root : dialog == null ? new View[]{host.activity().getWindow().getDecorView()}
                : new View[]{dialog.getWindow().getDecorView(), host.activity().getWindow().getDecorView()}) {
            view = view != null ? view : withText(root, text, Button.class);
            view = view != null ? view : withText(root, text, TextView.class);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shows " + text);
        }
        host.out.println("tap " + view.getClass().getSimpleName() + " " + text + " -> " + view.performClick());
        host.idle();
        host.printAnswers();
    }

    private static View withText(View view, String text, Class<? extends TextView> type) {
        if (view.getVisibility() == View.VISIBLE && type.isInstance(view)
                && (text.contentEquals(((TextView) view).getText()) || text.contentEquals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the activity the app started; the one in front goes below it. */
    public static Activity next(CRNHost host) {
        ActivityController<? extends Activity> below = host.controller;
        Activity started = host.startNext();
        if (started != null && below != null && !below.get().isFinishing()) {
            sBelow.computeIfAbsent(host, h -> new ArrayList<>()).add(below);
        }
        host.out.println("front " + (started == null ? "nothing" : started.getClass().getSimpleName()));
        host.printAnswers();
        return started;
    }

    /** The activity in front finishes and goes; the one below comes back to the front. */
    public static void finish(CRNHost host) {
        List<ActivityController<? extends Activity>> below = sBelow.computeIfAbsent(host, h -> new ArrayList<>());
        host.activity().finish();
        host.controller.pause().stop().destroy();
        host.controller = below.isEmpty() ? null : below.remove(below.size() - 1);
        while (host.controller != null && host.controller.get().isFinishing()) {
            host.controller.destroy();
            host.controller = below.isEmpty() ? null : below.remove(below.size() - 1);
        }
        if (host.controller != null) {
            host.controller.restart().resume();
        }
        host.idle();
        host.out.println("front " + (host.activity() == null ? "nothing" : host.activity().getClass().getSimpleName()));
        host.printAnswers();
    }

    /** Answers the last activity the front activity started for a result. */
    public static void result(CRNHost host, boolean ok, String uri) {
        ShadowActivity activity = shadowOf(host.activity());
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        if (started == null) {
            host.out.println("no activity started for a result");
            return;
        }
        activity.receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                uri == null ? null : new Intent().setData(Uri.parse(uri)));
        host.idle();
        host.printAnswers();
    }

    /** The device's contacts provider, holding these name:phone rows (row n at .../data/n). */
    public static void contacts(String... rows) {
        Contacts.rows = rows;
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    public static class Contacts extends ContentProvider {
        static String[] rows = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            int row = Integer.parseInt(uri.getLastPathSegment()) - 1;
            if (row >= 0 && row < rows.length) {
                cursor.addRow(rows[row].split(":", 2));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The host's hotel module (its business job answers the code and parameters it got) and the
     * myctrip module (its region chooser is a list to tap).
     */
    public static void registerModules() {
        Bus.register(new SmallModule("hotel"));
        Bus.register(new SmallModule("myctrip"));
    }

    static class SmallModule extends BusObject {
        SmallModule(String host) {
            super(host);
        }

        @Override
        public Object doDataJob(Context context, String key, Object... value) {
            if (!"hotel/hybridBusinessJob".equals(key)) {
                return null;
            }
            return new H5BusinessJob() {
                @Override
                public void doBusinessJob(Activity activity, String businessCode, JSONObject params, BusinessResultListener listener) {
                    try {
                        listener.businessResult(eBusinessResultCode.RESULT_SUCCESS, new JSONObject().put("businessCode", businessCode).put("params", params), "");
                    } catch (Exception e) {
                        listener.businessResult(eBusinessResultCode.RESULT_FAILED, null, e.toString());
                    }
                }
            };
        }

        @Override
        public void doAsyncDataJob(Context context, String key, AsyncCallResultListener result, Object... params) {
            if (!"myctrip/choose_region".equals(key)) {
                result.asyncCallResult("-1");
                return;
            }
            final String[][] regions = {{"2", "上海", "2", "上海", "11", "黄浦区"}, {"1", "北京", "1", "北京", "22", "朝阳区"}};
            String[] names = new String[regions.length];
            for (int i = 0; i < regions.length; i++) {
                names[i] = regions[i][1] + " " + regions[i][3] + " " + regions[i][5];
            }
            new AlertDialog.Builder(context).setTitle("选择地区").setItems(names, (dialog, which) -> {
                String[] r = regions[which];
                result.asyncCallResult("0", new ProvinceModel(r[0], r[1]), new ProvinceCityModel(r[2], r[3]), new CityCantonModel(r[4], r[5]));
            }).show();
        }

        @Override
        public Object doURLJob(Context context, String url) {
            return null;
        }

        @Override
        public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
        }
    }
}
