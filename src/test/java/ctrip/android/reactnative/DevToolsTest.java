/*
 * Drives the developer tools through text commands played on a test host. It checks the printed
 * output, shared preferences, toasts, started intents and log records. Tests that use real
 * sockets, such as MockWebServer and the log server, poll with await so other threads can progress
 * while the host idles the main thread. HostTestBase resets the environment, package and xlg
 * settings after each test.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import ctrip.example.DevToolsCommands;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.LogUtil;

/** The developer tools from the start's commands: floating menu, overlay permission, dev server, remote log. */
@RunWith(RobolectricTestRunner.class)
public class DevToolsTest extends HostTestBase {
    /** Lets real time pass (other threads) while the main thread runs what falls due. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 seconds in all. On timeout it returns
        // silently, and the following assertion reports the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs main-thread tasks posted by background threads; without it their
            // callbacks would stay queued.
            host.idle();
        }
    }

    @Test
    public void floatingMenuSetsAppEntryShowsPageInfoAndCloses() throws Exception {
        play("open /rn_demo/main.js?CRNModuleName=Demo&t=menu", "menu", "menu-item 0");
        // Choosing entry 0 of the first menu is expected to mark the page as app entry and store
        // its URL under crn_private_url.
        assertTrue(out.toString().contains("dialog : 设置此页面为App入口 | 页面增量信息 | 返回"));
        assertTrue(SharedPreferenceUtil.getBoolean("crn_is_app_entry", false));
        assertEquals("/rn_demo/main.js?CRNModuleName=Demo&t=menu", SharedPreferenceUtil.getString("crn_private_url", ""));
        // With the page already set as entry, entry 0 now reverts it, and entry 1 is expected to
        // show the page's package info dialog.
        play("menu", "menu-item 0", "menu", "menu-item 1");
        assertTrue(out.toString().contains("恢复正常App入口 | 页面增量信息"));
        assertFalse(SharedPreferenceUtil.getBoolean("crn_is_app_entry", true));
        assertTrue(out.toString().contains("dialog 页面信息: product: rn_demo\ninUsePkgId: rn_demo_100001"));
        play("menu", "menu-item 2");
        assertTrue(host.activity().isFinishing());

        // Opens a menu once in prd and once more with MCD packages also on.
        play("set env prd", "open /rn_demo/main.js?CRNModuleName=Demo&t=menu-prd", "menu", "set mcd true",
                "open /rn_demo/main.js?CRNModuleName=Demo&t=menu-mcd", "menu");
        assertTrue(out.toString().endsWith("> menu\nno debug entry\n"));
        // Splitting and subtracting one counts the occurrences; exactly one means only the final
        // menu, with both prd and MCD set, printed it.
        assertEquals(1, out.toString().split("no debug entry").length - 1);
    }

    @Test
    public void overlayPermissionIsAskedAndItsRefusalToasted() throws Exception {
        // With overlay permission denied, opening a page is expected to start the manage-overlay
        // settings screen for a result.
        play("overlay deny", "open /rn_demo/main.js?CRNModuleName=Demo&t=overlay");
        Intent asked = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // Request code 2 answered with result 0 (RESULT_CANCELED) is expected to toast the
        // request_system_alert_window text.
        play("result 2 0");
        assertEquals(host.app.getString(R.string.request_system_alert_window), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With permission granted, no settings intent is expected, and result -1 (RESULT_OK)
        // raises no toast.
        play("overlay allow", "open /rn_demo/main.js?CRNModuleName=Demo&t=overlay-ok", "result 2 -1");
        assertFalse(Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(shadowOf(host.activity()).getNextStartedActivityForResult().intent.getAction()));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void httpPageLoadsItsBundleFromTheDevServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // The single queued response registers component Demo; the later dev-down open runs after
        // the server is shut down.
        server.enqueue(new MockResponse().setBody("AppRegistry.registerComponent('Demo', () => DevPage);"));
        server.start();
        String url = server.url("/index.bundle?CRNModuleName=Demo&t=dev").toString();
        play("overlay allow", "open " + url);
        // The bundle is fetched on another thread, so the test waits until the JS runtime exists.
        await(() -> host.js() != null);
        assertEquals("/index.bundle?CRNModuleName=Demo&t=dev", server.takeRequest().getPath());
        assertTrue(host.js().bundleScript.contains("DevPage"));
        assertEquals(url, host.js().sourceURL);
        assertTrue(host.instance().getDevSupportEnabled());
        // The dev server's host and port are expected under debug_http_host in the default
        // preferences.
        assertEquals(server.url("/").host() + ":" + server.getPort(), PreferenceManager.getDefaultSharedPreferences(host.app).getString("debug_http_host", null));
        server.shutdown();

        // Opening the page after shutdown cannot fetch its bundle, so the page is expected to
        // finish and log errCode -1002.
        Activity failed = host.open(url.replace("t=dev", "t=dev-down"), null);
        await(failed::isFinishing);
        assertTrue(failed.isFinishing());
        assertEquals("-1002", LogUtil.getRecords("o_crn_exit_error").get(0).info.get("errCode"));
    }

    @Test
    public void remoteLogSendsLinesOverWebSocket() throws Exception {
        // The first flog line is written while xlg is off and is expected not to be sent; "queued"
        // is logged after xlg is on but before the socket has opened.
        play("wslog start", "flog i Demo xlg off: not sent", "set xlg true", "flog i Demo queued");
        await(() -> out.toString().contains("ws status success"));
        play("flog w Demo connected");
        DevToolsCommands.LogServer server = DevToolsCommands.logServer;
        // Three lines are expected on the server: the queued line, a connection notice and the
        // warning line.
        await(() -> server.lines.size() >= 3);
        // the line logged before the connection goes out once it opens
        String lines = server.lines.toString();
        assertTrue(lines.contains("\"msg\":\" , RNConsole-Info , Demo , queued\",\"level\":\"RNConsole-Info\""));
        assertTrue(lines.contains("已连接至log Server"));
        assertTrue(lines.contains("Demo , connected\",\"level\":\"RNConsole-Warning\""));
        // The first line carries a deviceName field, which under Robolectric is expected to read
        // robolectric_robolectric.
        assertEquals("robolectric_robolectric", JSON.parseObject(server.lines.get(0)).getString("deviceName"));

        play("wslog stop");
        await(() -> out.toString().contains("ws status close"));
        play("flog i Demo no server");
        // Splitting on "ws status fail" yields occurrences plus one, so five parts means four
        // failure reports.
        await(() -> out.toString().split("ws status fail").length == 5);
        assertEquals(5, out.toString().split("ws status fail").length);
        // In prd, logging is expected not to reach the server: after a fixed 200 ms wait the count
        // stays 3, and no production line is printed.
        play("set env prd", "flog i Demo production");
        Thread.sleep(200);
        assertEquals(3, server.lines.size());
        assertFalse(out.toString().contains("production\""));
    }
}
