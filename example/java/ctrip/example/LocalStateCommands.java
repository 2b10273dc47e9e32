/*
 * Adds script commands that inspect and drive local state, each a lambda taking the host, the
 * line's split words and the raw rest of the line. The dialog commands read the latest dialog
 * Robolectric recorded and search its views depth-first; tapping falls back to the page window
 * when no dialog is showing. "http" starts a file server per call, and "records" keeps one static
 * counter so each call prints only the log records added since the previous call.
 */
package ctrip.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import ctrip.android.reactnative.plugins.CRNDevPlugin;
import ctrip.foundation.util.LogUtil;

/**
 * Script commands for the plugins on local state: the dialog in front (print, tap, pick), a file
 * server on this machine, a broadcast receiver, the log records and the downloaded fonts.
 */
public class LocalStateCommands {
    /**
     * How many LogUtil records "records" has already printed; static, so it is shared by every
     * host in the same JVM.
     */
    private static int sRecordsSeen;

    static void addTo(Map<String, CRNScript.Command> commands) {
        commands.put("dialog", (host, words, rest) -> printDialog(host));
        commands.put("tap", (host, words, rest) -> {
            // find returns the first TextView, depth-first, whose text equals the whole rest of
            // the line; performClick returns false when the view has no click listener, which also
            // prints the "nothing to tap" line.
            View view = find(front(host), rest);
            host.out.println(view != null && view.performClick() ? "tapped " + rest : "nothing to tap: " + rest);
        });
        // words[0] is a zero-based index into the items of the latest AlertDialog; a non-number
        // throws NumberFormatException.
        commands.put("pick", (host, words, rest) -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(words[0])));
        commands.put("http", (host, words, rest) -> {
            // words[0] is the port and words[1] the folder to serve.
            final File folder = new File(words[1]);
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // The path minus its leading slash is taken relative to the folder, so
                    // "/js/a.bundle" reads folder/js/a.bundle; a query string stays part of the
                    // file name.
                    File file = new File(folder, request.getPath().substring(1));
                    try {
                        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                    } catch (Exception e) {
                        return new MockResponse().setResponseCode(404);
                    }
                }
            });
            // Port 0 lets the system pick a free port, which the printed url then shows.
            server.start(Integer.parseInt(words[0]));
            host.out.println("serving " + folder + " at " + server.url("/"));
        });
        // Each call registers another receiver for the action in words[0], so repeating the
        // command prints each matching broadcast once per registration.
        commands.put("receive", (host, words, rest) -> host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                host.out.println("broadcast " + intent.getAction() + " package=" + intent.getPackage()
                        + " notificationInfo=" + intent.getStringExtra("notificationInfo"));
            }
        }, new IntentFilter(words[0]), Context.RECEIVER_NOT_EXPORTED));
        commands.put("records", (host, words, rest) -> {
            List<LogUtil.Record> records = LogUtil.getRecords();
            // With 3 seen and 5 records now, records 3 and 4 are printed; if the list shrank to 2,
            // Math.min makes the sub-list empty instead of throwing.
            for (LogUtil.Record record : records.subList(Math.min(sRecordsSeen, records.size()), records.size())) {
                host.out.println("record " + record);
            }
            sRecordsSeen = records.size();
        });
        commands.put("fonts", (host, words, rest) -> {
            // File.list returns null when the folder does not exist or is not a directory, which
            // prints an empty list.
            String[] names = new File(CRNDevPlugin.getFontDownloadPath() + "fonts/").list();
            host.out.println("fonts " + (names == null ? "[]" : String.join(", ", names)));
        });
    }

    /** The dialog in front, else the page. */
    static View front(CRNHost host) {
        // The latest dialog may already be dismissed, so isShowing decides between it and the
        // activity's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : host.activity().getWindow().getDecorView();
    }

    static void printDialog(CRNHost host) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            host.out.println("no dialog");
            return;
        }
        StringBuilder line = new StringBuilder("dialog");
        if (dialog instanceof AlertDialog) {
            line.append(" ").append(shadowOf((AlertDialog) dialog).getTitle());
            CharSequence[] items = shadowOf((AlertDialog) dialog).getItems();
            // getItems is null for an alert without a list, which the loop condition covers; each
            // item prints as " | index: text".
            for (int i = 0; items != null && i < items.length; i++) {
                line.append(" | ").append(i).append(": ").append(items[i]);
            }
        }
        texts(dialog.getWindow().getDecorView(), line);
        host.out.println(line);
    }

    /**
     * Appends every non-empty TextView as [SimpleName "text"], in depth-first order and regardless
     * of visibility; empty TextViews are skipped.
     */
    private static void texts(View view, StringBuilder line) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" [").append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText()).append("\"]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals needs the exact text, case and spaces included; a match is returned even
        // when hidden or disabled.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
