/*
 * Adds the developer tools' script commands to the command map. Some drive the floating debug
 * entry and its AlertDialog menu through Robolectric shadows and print the preferences a menu item
 * changes; others set the overlay permission, list the intents an activity started or read a
 * preference. Two MockWebServer instances live in static fields, so a later line can stop what an
 * earlier one started: the dev server answers every request with one file's text, and LogServer
 * upgrades every request to a WebSocket and keeps each message the client sends. "wslog start"
 * also prints the socket status the app broadcasts locally.
 */
package ctrip.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.foundation.sp.SharedPreferenceUtil;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

/**
 * Script commands of the developer tools: the floating menu, the overlay permission, a local dev
 * server for http pages and a local WebSocket server for the remote log console.
 */
public class DevToolsCommands {
    private static MockWebServer devServer;

    /** A WebSocket server on this machine that keeps the lines the log console sends. */
    public static class LogServer implements WebSocketListener {
        public final MockWebServer server = new MockWebServer();
        /**
         * Messages arrive on MockWebServer's threads while the script reads the list on its own
         * thread, hence the concurrent list and the volatile socket.
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();
        private volatile WebSocket socket;

        public LogServer() throws IOException {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Every request, whatever its path, becomes a WebSocket whose events go to
                    // this LogServer.
                    return new MockResponse().withWebSocketUpgrade(LogServer.this);
                }
            });
        }

        /** Starts on the port (0: any) and points the ws-debug-server preference at it. */
        public String start(int port) throws IOException {
            server.start(port);
            String url = "ws://127.0.0.1:" + server.getPort() + "/";
            // The URL is built from the port actually bound, so port 0 still yields a usable
            // address for the preference.
            SharedPreferenceUtil.putString("ws-debug-server", url);
            return url;
        }

        /** Closes the console's socket from the server side, then stops. */
        public void stop() throws IOException {
            if (socket != null) {
                // 1000 is the WebSocket code for a normal closure.
                socket.close(1000, "bye");
            }
            server.shutdown();
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Only the latest connection is kept, so stop closes just that one.
            socket = webSocket;
        }

        @Override
        public void onMessage(ResponseBody message) throws IOException {
            lines.add(message.string());
        }

        @Override
        public void onFailure(IOException e, Response response) {
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
        }
    }

    /** The log server "wslog start" started. */
    public static LogServer logServer;

    static void addTo(Map<String, CRNScript.Command> commands) {
        commands.put("menu", (host, words, rest) -> {
            // Only the direct children of the content view are searched for the entry.
            CtripFloatDebugView entry = debugView((ViewGroup) host.activity().findViewById(android.R.id.content));
            if (entry == null) {
                host.out.println("no debug entry");
                return;
            }
            entry.performClick();
            // The click is expected to open the menu dialog, which is then printed.
            printDialog(host);
        });
        commands.put("menu-item", (host, words, rest) -> {
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // The index counts from 0 in the menu's item list.
            shadowOf(menu).clickOnItem(Integer.parseInt(words[0]));
            host.idle();
            // Prints the two preferences the menu items set, with false and "" when unset, and
            // whether the activity is finishing.
            host.out.println("crn_is_app_entry=" + SharedPreferenceUtil.getBoolean("crn_is_app_entry", false)
                    + " crn_private_url=" + SharedPreferenceUtil.getString("crn_private_url", "")
                    + (host.activity().isFinishing() ? " (finishing)" : ""));
            // A new dialog is printed only when the item opened one in place of the menu.
            if (ShadowAlertDialog.getLatestAlertDialog() != menu) {
                printDialog(host);
            }
        });
        // Any word other than "allow" denies the permission.
        commands.put("overlay", (host, words, rest) -> ShadowSettings.setCanDrawOverlays("allow".equals(words[0])));
        commands.put("started", (host, words, rest) -> {
            android.app.Activity activity = host.activity();
            // Each call removes one intent from Robolectric's queue of intents the activity
            // started, so the loop empties it.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                host.out.println("started " + intent.getAction() + " " + intent.getData());
            }
        });
        commands.put("pref", (host, words, rest) -> host.out.println(words[0] + "="
                + PreferenceManager.getDefaultSharedPreferences(host.app).getString(words[0], SharedPreferenceUtil.getString(words[0], null))));
        commands.put("serve", (host, words, rest) -> {
            if ("stop".equals(words[0])) {
                devServer.shutdown();
                return;
            }
            devServer = new MockWebServer();
            // The file is read once here; every request, whatever its path, gets the same text.
            final String bundle = new String(Files.readAllBytes(new File(words[1]).toPath()), StandardCharsets.UTF_8);
            devServer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody(bundle);
                }
            });
            devServer.start(Integer.parseInt(words[0]));
            host.out.println("dev server " + devServer.url("/"));
        });
        commands.put("sleep", (host, words, rest) -> {
            // A real sleep lets other threads work before the main thread runs what they posted.
            Thread.sleep(Long.parseLong(words[0]));
            host.idle();
        });
        commands.put("wslog", (host, words, rest) -> {
            if ("start".equals(words[0])) {
                logServer = new LogServer();
                // Each "wslog start" registers another receiver, which prints the status and msg
                // extras of every status broadcast.
                LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        host.out.println("ws status " + intent.getStringExtra("status") + " " + intent.getStringExtra("msg"));
                    }
                }, new IntentFilter("ctrip.android.view.Ctrip_WSSOCKET_STATUS"));
                // The port is optional; without it any free port is used.
                host.out.println("log server " + logServer.start(words.length > 1 ? Integer.parseInt(words[1]) : 0));
            } else if ("stop".equals(words[0])) {
                logServer.stop();
            } else {
                // Any word other than start or stop prints every line received so far.
                for (String line : logServer.lines) {
                    host.out.println("ws line " + line);
                }
            }
        });
    }

    /**
     * Returns the first direct child of that type, or null.
     */
    static CtripFloatDebugView debugView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CtripFloatDebugView) {
                return (CtripFloatDebugView) child;
            }
        }
        return null;
    }

    static void printDialog(CRNHost host) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence message = dialog.getMessage();
        // The message is shown when non-empty; otherwise the list items are shown, joined by " |
        // ".
        host.out.println("dialog " + dialog.getTitle() + ": " + (message != null && message.length() > 0 ? message : String.join(" | ", dialog.getItems())));
    }
}
