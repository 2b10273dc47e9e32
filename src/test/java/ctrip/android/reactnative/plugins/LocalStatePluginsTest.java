/*
 * Exercises the plugins that work on local state by sending CRNNativeCall.callNativeWithCallback
 * from a demo page hosted in CRNHost. Each test opens a page with its own t value and calls
 * plugins through call(). call() returns only the newest answer JS received, or null when the call
 * sent none. Tests assert on that answer's status map and payload. Static settings that some tests
 * change (Env, the MCD package flag, xlg logging) are reset after every test so they do not carry
 * into the next.
 */
package ctrip.android.reactnative.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.view.View;

import com.facebook.react.bridge.JSRuntime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.example.CRNHost;
import ctrip.example.CRNScript;
import ctrip.example.DevToolsCommands;
import ctrip.foundation.util.LogUtil;

/** The plugins on local state, called as the page's JS calls them: through CRNNativeCall. */
@RunWith(RobolectricTestRunner.class)
public class LocalStatePluginsTest {
    private CRNHost host;

    @Before
    public void setUp() {
        // Host output goes to a buffer that is never read; only what reaches JS is checked.
        host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
    }

    @After
    public void tearDown() {
        // Env.setEnv(null) restores the environment the env test expects to read as fat. The MCD
        // flag and xlg are turned on by the font and log tests, so they are reset here.
        Env.setEnv(null);
        Package.setMCDPackage(false);
        LogUtil.setXlgEnabled(false);
    }

    private void open(String name) {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=" + name, null);
    }

    /** Calls plugin.function with the JSON params; the answer JS got, or null when none came. */
    private List<Object> call(String plugin, String function, String params) throws Exception {
        // Counts answers of both kinds before the call. A larger count afterwards means this call
        // answered, and the last entry of the combined list is taken as its answer. A call that
        // answers nothing therefore yields null rather than an older answer.
        int before = answers().size();
        host.call("CRNNativeCall", "callNativeWithCallback", "[\"" + plugin + "\",\"" + function + "\"," + params + "]");
        List<JSRuntime.JSCall> answers = answers();
        return answers.size() > before ? answers.get(answers.size() - 1).args : null;
    }

    private List<JSRuntime.JSCall> answers() {
        // Copies into a new list so the two query results can be joined; Callback entries come
        // before CallbackEvent entries.
        List<JSRuntime.JSCall> answers = new ArrayList<>(host.js().calls("Callback", "CRNNativeCall.callNativeWithCallback"));
        answers.addAll(host.js().calls("CallbackEvent", "CRNNativeCall.callNativeWithCallback"));
        return answers;
    }

    private static Map<String, Object> ok(String function) {
        // Status is 0.0 and -1.0 because numbers reach the test as doubles, so these maps equal
        // the answers only in that form.
        return Map.of("status", 0.0, "function", function);
    }

    private static Map<String, Object> failed(String function, String errorDesc) {
        return Map.of("status", -1.0, "function", function, "errorDesc", errorDesc);
    }

    @Test
    public void envAnswersTheEnvironmentAndNetwork() throws Exception {
        open("env");
        // With Env reset to null the answer is fat. Each setEnv is seen by the very next call, so
        // the plugin reads the environment on every call.
        assertEquals(List.of(ok("getEnv"), Map.of("envType", "fat")), call("Env", "getEnv", "{}"));
        Env.setEnv("battle");
        assertEquals(Map.of("envType", "battle"), call("Env", "getEnv", "{}").get(1));
        Env.setEnv("prd");
        assertEquals(Map.of("envType", "prd"), call("Env", "getEnv", "{}").get(1));
        // Only the size is checked: the network answer holds exactly one entry, and its value is
        // not asserted.
        assertEquals(1, ((Map<?, ?>) call("Env", "getNetworkType", "{}").get(1)).size());
    }

    @Test
    public void toastShowsTheTextAndRefusesNoParams() throws Exception {
        open("toast");
        // A successful show answers JS nothing, so call returns null and the text is checked on
        // the shadow toast instead. JSON null params answer a failed status with params error.
        assertNull(call("Toast", "show", "{\"text\":\"Saved\",\"duration\":1}"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(failed("show", "params error")), call("Toast", "show", "null"));
    }

    @Test
    public void loadingShowsAndHidesOnThePage() throws Exception {
        open("loading");
        CRNBaseActivity page = (CRNBaseActivity) host.activity();
        View loading = page.findViewById(ctrip.android.reactnative.R.id.promotion_loading_content);
        // show with tips makes the page's promotion_loading_content view visible, and hide sets it
        // to GONE rather than INVISIBLE.
        call("Loading", "show", "{\"tips\":\"Loading orders\",\"needBack\":true}");
        assertEquals(View.VISIBLE, loading.getVisibility());
        call("Loading", "hide", "{}");
        assertEquals(View.GONE, loading.getVisibility());

        // A cancelable mask dialog is dismissed by tapping its button through the script tap
        // command. After host.idle delivers the callback, the answer names function showProgress
        // rather than showMaskLoading.
        call("Loading", "showMaskLoading", "{\"text\":\"Paying\",\"cancelable\":true}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CRNScript.COMMANDS.get("tap").run(host, new String[] {"取消"}, "取消");
        host.idle();
        assertEquals(List.of(ok("showProgress")), answers().get(answers().size() - 1).args);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A non-cancelable mask is closed here through hideMaskLoading, which answers under its
        // own name and dismisses the dialog.
        call("Loading", "showMaskLoading", "{\"text\":\"Wait\",\"cancelable\":false}");
        assertEquals(List.of(ok("hideMaskLoading")), call("Loading", "hideMaskLoading", "{}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadingShowsWithoutParams() throws Exception {
        open("loading-default");
        View loading = host.activity().findViewById(ctrip.android.reactnative.R.id.promotion_loading_content);
        // Params given as JSON null still make the loading view visible.
        call("Loading", "show", "null");
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void encryptEncodesReversiblyAndHashes() throws Exception {
        open("encrypt");
        // base64 of hi is aGk= under standard Base64. encType 1 must turn the number into a
        // different, non-empty string, and encType 2 must turn that string back into the number,
        // so the two types form a round trip.
        assertEquals(Map.of("outString", "aGk="), call("Encrypt", "base64", "{\"inString\":\"hi\"}").get(1));
        String secret = (String) ((Map<?, ?>) call("Encrypt", "encrypt", "{\"inString\":\"13800138000\",\"encType\":1}").get(1)).get("outString");
        assertFalse(secret.isEmpty() || secret.equals("13800138000"));
        assertEquals(Map.of("outString", "13800138000"), call("Encrypt", "encrypt", "{\"inString\":\"" + secret + "\",\"encType\":2}").get(1));
        // The expected value is the standard MD5 hex digest of abc. Without inString the plugin
        // answers nothing, so call returns null.
        assertEquals(Map.of("outString", "900150983cd24fb0d6963f7d28e17f72"), call("Encrypt", "MD5", "{\"inString\":\"abc\"}").get(1));
        assertNull(call("Encrypt", "MD5", "{}"));
    }

    @Test
    public void storageKeepsValuesPerDomainUntilTheyExpire() throws Exception {
        open("storage");
        // Two domains hold the same key with different values. Closing the host and opening
        // another page shows that both values outlive the first page and stay apart.
        call("Storage", "save", "{\"domain\":\"a\",\"key\":\"city\",\"value\":\"Shanghai\"}");
        call("Storage", "save", "{\"domain\":\"b\",\"key\":\"city\",\"value\":\"Beijing\"}");
        host.close();
        open("storage2");
        assertEquals(List.of(ok("load"), "Shanghai"), call("Storage", "load", "{\"domain\":\"a\",\"key\":\"city\"}"));
        assertEquals("Beijing", call("Storage", "load", "{\"domain\":\"b\",\"key\":\"city\"}").get(1));
        // expires is 2 and the sleep is 2100 ms, so the token is read once before expiry and once
        // just after. An expired or removed key loads as an empty string, not as a failure.
        call("Storage", "save", "{\"domain\":\"a\",\"key\":\"token\",\"value\":\"t\",\"expires\":2}");
        assertEquals("t", call("Storage", "load", "{\"domain\":\"a\",\"key\":\"token\"}").get(1));
        Thread.sleep(2100);
        assertEquals("", call("Storage", "load", "{\"domain\":\"a\",\"key\":\"token\"}").get(1));
        call("Storage", "remove", "{\"domain\":\"a\",\"key\":\"city\"}");
        assertEquals("", call("Storage", "load", "{\"domain\":\"a\",\"key\":\"city\"}").get(1));
    }

    @Test
    public void eventListenersGetSentEventsUntilRemoved() throws Exception {
        open("event");
        // Once a listener is added, sendEvent answers with the event name crn_inner_event and
        // eventInfo with eventName added: {orderId:1} becomes {orderId:1, eventName:paid}. Without
        // eventInfo the map holds eventName alone. After removeEventListener, nothing answers.
        call("Event", "addEventListener", "{\"eventName\":\"paid\"}");
        List<Object> event = call("Event", "sendEvent", "{\"eventName\":\"paid\",\"eventInfo\":{\"orderId\":\"1\"}}");
        assertEquals(List.of("crn_inner_event", Map.of("orderId", "1", "eventName", "paid")), event);
        assertEquals(List.of("crn_inner_event", Map.of("eventName", "paid")), call("Event", "sendEvent", "{\"eventName\":\"paid\"}"));
        call("Event", "removeEventListener", "{\"eventName\":\"paid\"}");
        assertNull(call("Event", "sendEvent", "{\"eventName\":\"paid\",\"eventInfo\":{}}"));
    }

    @Test
    public void zipGzipsTheContent() throws Exception {
        open("zip");
        // The answer holds Base64 text of gzip data, so decoding the Base64 and then gunzipping
        // must give the content back. Without content nothing is answered.
        List<Object> answer = call("ZipPlugin", "gzip", "{\"content\":\"hello hello CRN\"}");
        assertEquals(ok("gzip"), answer.get(0));
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode((String) answer.get(1), Base64.DEFAULT)));
        assertEquals("hello hello CRN", new String(in.readAllBytes(), "UTF-8"));
        assertNull(call("ZipPlugin", "gzip", "{}"));
    }

    @Test
    public void sotpCookieUpdatesAndAnswersTheExtensions() throws Exception {
        open("cookie");
        // The second set replaces the cookie as a whole: sid takes the new value and n from the
        // first set is gone.
        assertEquals(List.of(ok("setSOTPCookie")), call("SOTPCookie", "setSOTPCookie", "{\"sid\":\"8890\",\"n\":1}"));
        call("SOTPCookie", "setSOTPCookie", "{\"sid\":\"8891\"}");
        Map<?, ?> cookie = (Map<?, ?>) call("SOTPCookie", "getSOTPCookie", "{}").get(1);
        assertEquals("8891", cookie.get("sid"));
        assertFalse(cookie.containsKey("n"));
    }

    @Test
    public void abTestingAndMobileConfigReadTheLocalSettings() throws Exception {
        open("settings");
        // Both plugins read the host's local settings. This experiment answers version B with its
        // Attrs map, the second experiment answers State false, and an unknown code fails with no
        // model. For MobileConfig, a category that is not a string answers nothing.
        Map<?, ?> exp = (Map<?, ?>) call("ABTesting", "getABTestingInfo", "{\"expCode\":\"160101_HOME_banner\"}").get(1);
        assertEquals("B", exp.get("ExpVersion"));
        assertEquals(Map.of("color", "blue"), exp.get("Attrs"));
        assertEquals(false, ((Map<?, ?>) call("ABTesting", "getABTestingInfo", "{\"expCode\":\"160102_LIST_sort\"}").get(1)).get("State"));
        assertEquals(List.of(failed("getABTestingInfo", "no model")), call("ABTesting", "getABTestingInfo", "{\"expCode\":\"none\"}"));
        assertEquals(List.of(ok("getMobileConfig"), "Welcome"), call("MobileConfig", "getMobileConfig", "{\"category\":\"HomeNotice\"}"));
        assertNull(call("MobileConfig", "getMobileConfig", "{\"category\":1}"));
    }

    @Test
    public void countryCodeAnswersThePick() throws Exception {
        open("country");
        // The picker answers nothing at once. Clicking item 4 of the alert list, then letting the
        // host idle, answers code and open as doubles together with the name shown.
        assertNull(call("CountryCode", "selectCountryCode", "{\"countryCode\":86,\"showName\":\"中国\",\"needSMS\":1}"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        host.idle();
        assertEquals(List.of(ok("selectCountryCode"), Map.of("code", 1.0, "cn", "美国", "open", 1.0)), answers().get(answers().size() - 1).args);
    }

    @Test
    public void countryCodePickerOpensWithoutTheCurrentCode() throws Exception {
        open("country-nocode");
        // Without countryCode the picker still opens, and the same item gives the same answer.
        call("CountryCode", "selectCountryCode", "{\"showName\":\"中国\",\"needSMS\":1}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        host.idle();
        assertEquals(Map.of("code", 1.0, "cn", "美国", "open", 1.0), answers().get(answers().size() - 1).args.get(1));
    }

    @Test
    public void developDownloadsFontsButNotInProductionMcd() throws Exception {
        open("develop");
        // The two queued responses serve the two font URLs in order, so b.ttf receives font-b. The
        // file lands under getFontDownloadPath() plus fonts/, and the toast reports the total and
        // success counts.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("font-a"));
        server.enqueue(new MockResponse().setBody("font-b"));
        server.start();
        String fonts = "{\"fontList\":[\"" + server.url("/a.ttf") + "\",\"" + server.url("/b.ttf") + "\"]}";
        assertEquals(List.of(true), call("Develop", "registryIconFont", fonts));
        assertEquals("font-b", new String(java.nio.file.Files.readAllBytes(new File(CRNDevPlugin.getFontDownloadPath() + "fonts/b.ttf").toPath())));
        assertEquals("Font文件总数：2 成功数：2", ShadowToast.getTextOfLatestToast());
        // A request without fontList answers [false].
        assertEquals(List.of(false), call("Develop", "registryIconFont", "{}"));
        Env.setEnv("prd");
        Package.setMCDPackage(true);
        // With prd and the MCD flag set, registration answers [false], and the unchanged request
        // count shows that no download was tried.
        int requests = server.getRequestCount();
        assertEquals(List.of(false), call("Develop", "registryIconFont", fonts));
        assertEquals(requests, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void logRecordsEveryKindMirrorsThemAndRefusesUnknownActions() throws Exception {
        open("log");
        // The script commands enable xlg and start mirroring before any logging, so each log call
        // is both recorded in LogUtil and copied to DevToolsCommands.logServer.
        CRNScript.play(host, List.of("set xlg true", "wslog start"));
        call("Log", "logTrace", "{\"traceName\":\"t_trace\",\"info\":{\"a\":\"1\"}}");
        call("Log", "logMetric", "{\"metricName\":\"t_metric\",\"metricValue\":320,\"info\":{}}");
        call("Log", "logMonitor", "{\"monitorName\":\"t_monitor\",\"info\":{}}");
        call("Log", "logCode", "{\"code\":\"t_code\",\"info\":{}}");
        call("Log", "logPage", "{\"page\":\"t_page\",\"info\":{\"ref\":\"push\"}}");
        call("Log", "trackJSLog", "{\"code\":\"t_js\",\"info\":{}}");
        assertEquals(List.of(ok("logOrder")), call("Log", "logOrder", "{\"orderID\":\"t_order\",\"pageName\":\"p\",\"info\":{}}"));
        // A trace keeps its info map, a metric keeps its value as 320.0 and a monitor has a null
        // value. logOrder moves pageName into info, giving order {pageName=p}.
        assertEquals("trace {a=1}", kindInfo("t_trace"));
        assertEquals(320.0, LogUtil.getRecords("t_metric").get(0).value);
        assertNull(LogUtil.getRecords("t_monitor").get(0).value);
        assertEquals("code {}", kindInfo("t_code"));
        assertEquals("jslog {}", kindInfo("t_js"));
        assertEquals("order {pageName=p}", kindInfo("t_order"));
        List<String> lines = DevToolsCommands.logServer.lines;
        // Mirroring is asynchronous, so this polls every 20 ms for up to 250 rounds, about 5
        // seconds, until seven lines have arrived. It then checks one level for each logging
        // method except logOrder.
        for (int i = 0; i < 250 && lines.size() < 7; i++) {
            Thread.sleep(20);
        }
        String mirrored = lines.toString();
        for (String level : List.of("logTrace", "logMetric", "logMonitor", "logCode", "logPage", "trackJSLog")) {
            assertTrue(level, mirrored.contains("\"level\":\"" + level + "\""));
        }
        CRNScript.play(host, List.of("wslog stop"));
        // After wslog stop, an unknown action fails with unknow action for Log. UBT's current page
        // info returns the page and info of the last logPage call.
        assertEquals(List.of(failed("logNothing", "unknow action for Log")), call("Log", "logNothing", "{}"));
        assertEquals(List.of(ok("getCurrentPageInfo"), Map.of("page", "t_page", "info", Map.of("ref", "push"))),
                call("UBT", "getCurrentPageInfo", "{}"));
    }

    @Test
    public void logActionsWithoutInfoAreRecorded() throws Exception {
        open("log-noinfo");
        // A log call without info still succeeds, and its record holds an empty info map.
        assertEquals(List.of(ok("logTrace")), call("Log", "logTrace", "{\"traceName\":\"t_noinfo\"}"));
        assertEquals(List.of(ok("logOrder")), call("Log", "logOrder", "{\"orderID\":\"t_order_noinfo\",\"pageName\":\"p\"}"));
        assertEquals("trace {}", kindInfo("t_noinfo"));
    }

    private static String kindInfo(String name) {
        // Formats the first record under the name as its kind, a space, then the text of its info
        // map, for example trace {a=1}.
        LogUtil.Record record = LogUtil.getRecords(name).get(0);
        return record.kind + " " + record.info;
    }

    @Test
    public void notificationBroadcastsInsideTheApp() throws Exception {
        open("notification");
        final List<Intent> got = new ArrayList<>();
        // The receiver is registered as not exported on the app context and listens for
        // demo.CHANGED.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("demo.CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        // post answers JS nothing. The single broadcast uses notificationName as its action, is
        // limited to the app's package, and keeps notificationInfo as the raw JSON string.
        assertNull(call("Notification", "post", "{\"notificationName\":\"demo.CHANGED\",\"notificationInfo\":\"{\\\"id\\\":1}\"}"));
        assertEquals(1, got.size());
        assertEquals(host.app.getPackageName(), got.get(0).getPackage());
        assertEquals("{\"id\":1}", got.get(0).getStringExtra("notificationInfo"));
    }

    @Test
    public void packageInfoAnswersTheProductsPackageIds() throws Exception {
        open("package");
        // A known product answers the same package id for in-use and in-app. An unknown product
        // answers empty ids, and only a missing productName fails.
        assertEquals(List.of(ok("getPackageInfo"), Map.of("productName", "rn_demo", "inUsePkgId", "rn_demo_100001", "inAppPkgId", "rn_demo_100001")),
                call("PackageInfo", "getPackageInfo", "{\"productName\":\"rn_demo\"}"));
        assertEquals(Map.of("productName", "rn_none", "inUsePkgId", "", "inAppPkgId", ""),
                call("PackageInfo", "getPackageInfo", "{\"productName\":\"rn_none\"}").get(1));
        assertEquals(List.of(failed("getPackageInfo", "productName is empty")), call("PackageInfo", "getPackageInfo", "{}"));
    }
}
