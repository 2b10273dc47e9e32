/*
 * Adds page-level script commands to a command map that must already hold "open": it is wrapped so
 * the page's ReactInstanceManager is recorded after each open, and "info" walks those records in
 * insertion order. Other commands drive the host's ActivityController through background and
 * foreground, send key events, feed activity and permission results into CRNBaseActivity, call the
 * instance's error report listener with a one-frame stack, and change settings, the Bus and
 * connectivity. Most commands read their arguments positionally from words and throw when one is
 * missing.
 */
package ctrip.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.facebook.common.logging.FLog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.bus.Bus;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.events.OnChooseContactEvent;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Script commands of the page jobs: embedding, the instance cache, events to JS, the back key,
 * activity and permission results, error reports and settings.
 */
public class PageCommands {
    /** Prints the contact results the page posts on the host's EventBus. */
    public static class ContactPrinter {
        /**
         * Host whose output stream receives the printed events.
         */
        private final CRNHost host;

        ContactPrinter(CRNHost host) {
            this.host = host;
        }

        /**
         * EventBus calls this for each OnChooseContactEvent posted while the printer is
         * registered.
         */
        @Subscribe
        public void onEvent(OnChooseContactEvent event) {
            host.out.println("contact event success=" + event.success + " id=" + event.id + " uri=" + event.contactUri);
        }
    }

    /** The instances of the pages opened so far, for "info". */
    private static final Set<ReactInstanceManager> sInstances = new LinkedHashSet<>();

    static void addTo(Map<String, CRNScript.Command> commands) {
        // The existing "open" is captured before being replaced; if the map has none, the new
        // command throws NullPointerException when run.
        final CRNScript.Command open = commands.get("open");
        commands.put("open", (host, words, rest) -> {
            open.run(host, words, rest);
            // Runs after open so host.instance() already refers to the new page's instance.
            remember(host);
        });
        // Only the first word after the name is the value, so values with spaces are cut.
        commands.put("set", (host, words, rest) -> set(words[0], words[1]));
        // Without an argument the fragment gets a null URL.
        commands.put("embed", (host, words, rest) -> embed(host, words.length > 0 ? words[0] : null));
        commands.put("bus", (host, words, rest) -> bus(host, words, rest));
        commands.put("info", (host, words, rest) -> info(host));
        commands.put("metrics", (host, words, rest) -> {
            // An optional first word is passed to LogUtil.getRecords(String); without it every
            // record is printed.
            for (LogUtil.Record record : words.length > 0 ? LogUtil.getRecords(words[0]) : LogUtil.getRecords()) {
                host.out.println(record);
            }
        });
        commands.put("background", (host, words, rest) -> {
            // Pause then stop, then UI_HIDDEN trim to both the activity and the application, the
            // sequence an app gets when its UI leaves the screen.
            host.controller.pause().stop();
            host.activity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            host.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        });
        commands.put("foreground", (host, words, rest) -> host.controller.restart().resume());
        commands.put("network", (host, words, rest) -> network(host, words[0]));
        // Any word other than "on" turns JS back handling off.
        commands.put("jsback", (host, words, rest) -> host.js().handlesBackPress = "on".equals(words[0]));
        commands.put("back", (host, words, rest) -> key(host, KeyEvent.KEYCODE_BACK));
        // The name is upper-cased and prefixed, so "key menu" becomes KEYCODE_MENU.
        commands.put("key", (host, words, rest) -> key(host, KeyEvent.keyCodeFromString("KEYCODE_" + words[0].toUpperCase())));
        commands.put("result", (host, words, rest) -> {
            ContactPrinter printer = new ContactPrinter(host);
            // The printer is registered only for the synchronous onActivityResult call, so only
            // events posted during it are printed.
            CtripEventBus.register(printer);
            Intent data = words.length > 2 ? new Intent().setData(Uri.parse(words[2])) : null;
            ((CRNBaseActivity) host.activity()).onActivityResult(Integer.parseInt(words[0]), Integer.parseInt(words[1]), data);
            CtripEventBus.unregister(printer);
        });
        commands.put("permission", (host, words, rest) -> {
            CRNBaseActivity activity = (CRNBaseActivity) host.activity();
            // The listener prints only the first permission and its first result.
            activity.setPermissionResultListener((requestCode, permissions, results) ->
                    host.out.println("permission result " + requestCode + " " + permissions[0] + " " + results[0]));
            // "granted" maps to 0 (PERMISSION_GRANTED); any other word maps to -1
            // (PERMISSION_DENIED).
            activity.onRequestPermissionsResult(Integer.parseInt(words[0]), new String[]{words[1]}, new int[]{"granted".equals(words[2]) ? 0 : -1});
        });
        // The message is the whole rest of the line and the stack is the single frame built by
        // stack().
        commands.put("fatal", (host, words, rest) -> host.instance().getCRNInfo().errorReportListener.reportFatalException(rest, stack(host.instance()), 1));
        commands.put("soft", (host, words, rest) -> host.instance().getCRNInfo().errorReportListener.reportSoftException(rest, stack(host.instance()), 2));
        commands.put("flog", (host, words, rest) -> {
            // The message is what follows the first occurrence of the tag in the line: "flog w RN
            // slow frame" gives tag RN and message "slow frame"; for "flog e e msg" indexOf finds
            // the level letter, so the message becomes "e msg".
            String message = rest.substring(rest.indexOf(words[1]) + words[1].length()).trim();
            if ("e".equals(words[0])) {
                FLog.e(words[1], message);
            } else if ("w".equals(words[0])) {
                FLog.w(words[1], message);
            } else {
                // Any level word other than e or w logs at info level.
                FLog.i(words[1], message);
            }
        });
    }

    /** Settings of the stand-ins: env (prd = production), mcd, xlg; any other name is a preference. */
    static void set(String name, String value) {
        if ("env".equals(name)) {
            Env.setEnv(value);
        } else if ("mcd".equals(name)) {
            // parseBoolean yields true only for "true" in any case; every other value is false.
            Package.setMCDPackage(Boolean.parseBoolean(value));
        } else if ("xlg".equals(name)) {
            LogUtil.setXlgEnabled(Boolean.parseBoolean(value));
        } else {
            // Any other name is stored as a string preference under that name.
            SharedPreferenceUtil.putString(name, value);
        }
    }

    /** Shows a page inside a plain FragmentActivity of the host, as any host activity would embed it. */
    static void embed(final CRNHost host, String url) {
        // The current activity is paused and stopped, not destroyed, and is then no longer
        // reachable through host.controller.
        if (host.controller != null && !host.controller.get().isFinishing()) {
            host.controller.pause().stop();
        }
        // setup() takes the new activity through create, start and resume so the fragment can be
        // committed into a live activity.
        host.controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CRNBaseFragment fragment = new CRNBaseFragment();
        Bundle arguments = new Bundle();
        arguments.putString(CRNBaseFragment.CRNURL_KEY, url);
        fragment.setArguments(arguments);
        // Load errors and the first display of the React view are printed to the host's output.
        fragment.setLoadRNErrorListener((code, message) -> host.out.println("embed error " + code + " " + message));
        fragment.setReactViewDisplayListener(() -> host.out.println("embed displayed"));
        ((FragmentActivity) host.activity()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    /** A Bus call from the host: words "activity" and "app" stand for those contexts, JSON for a map. */
    static void bus(CRNHost host, String[] words, String rest) {
        // words[0] is the Bus key; arguments start at words[1].
        List<Object> args = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            // The first word starting with "{" takes the raw rest of the line from the first brace
            // to its end as one JSON map and ends the loop, e.g. "bus a/b app {\"k\": 1}" passes
            // the application and a map with k=1.
            if (words[i].startsWith("{")) {
                args.add(Arguments.fromJson(rest.substring(rest.indexOf('{'))));
                break;
            }
            // Other words are passed as plain strings.
            args.add("activity".equals(words[i]) ? host.activity() : "app".equals(words[i]) ? host.app : words[i]);
        }
        // The value Bus.callData returns is printed as text.
        host.out.println("bus " + words[0] + " -> " + Bus.callData(host.app, words[0], args.toArray()));
    }

    private static void remember(CRNHost host) {
        // Pages that failed to open have no instance and are not recorded.
        if (host.instance() != null) {
            // The LinkedHashSet keeps first-insertion order and ignores repeats, so instance
            // numbers in "info" stay stable.
            sInstances.add(host.instance());
        }
    }

    /** The instances of the pages opened so far, as the cache sees them. */
    static void info(CRNHost host) {
        // The current page is recorded first so it is listed even when it was not started through
        // "open".
        remember(host);
        int n = 0;
        for (ReactInstanceManager instance : sInstances) {
            ReactInstanceManager.CRNInfo info = instance.getCRNInfo();
            // Reference equality marks the instance of the page in front with " (page)".
            host.out.println("instance #" + ++n + (instance == host.instance() ? " (page)" : "") + " state=" + info.instanceState
                    + " retain=" + info.retainCount + " cached=" + info.isCachedInstance + " unbundle=" + info.isUnbundle
                    + " destroyed=" + instance.isDestroyed() + " url=" + info.businessURL
                    + " dirtyBridgeCached=" + CRNInstanceManager.hasCachedDirtyBridgeForURL(new CRNURL(info.businessURL)));
        }
    }

    /** The device's connectivity as Robolectric gives it: wifi, 4g or none. */
    static void network(CRNHost host, String type) {
        ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // "none" clears the active network; any type other than "wifi" counts as a connected LTE
        // mobile network.
        NetworkInfo info = "none".equals(type) ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                "wifi".equals(type) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** A key press (down and up) on the activity in front. */
    static void key(CRNHost host, int keyCode) {
        Activity activity = host.activity();
        // handled comes from the down event only; the up event's return value is ignored.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Posted work runs before isFinishing is read, so a finish caused by the key is reported.
        host.idle();
        host.out.println("key " + KeyEvent.keyCodeToString(keyCode) + " handled=" + handled + (activity.isFinishing() ? " (finishing)" : ""));
    }

    /** The JS stack of an error report as the bridge sends it: one frame in the page's bundle. */
    static ReadableArray stack(ReactInstanceManager instance) {
        return (ReadableArray) Arguments.fromJson("[{\"file\":\"" + instance.getCatalystInstance().getSourceURL()
                + "\",\"methodName\":\"render\",\"lineNumber\":12}]");
    }
}
