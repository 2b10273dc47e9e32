/*
 * Registers a test plugin with CRNPluginManager and calls CRNNativeCall from JS. The first test
 * checks routing by plugin and function name, the wildcard fallback and callback answers; the
 * second covers errorHandler restarting a loaded page or closing one not yet rendered. sRan is
 * static so the plugin registered in setUp can record what ran, and setUp clears it before each
 * test.
 */
package ctrip.android.reactnative.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSRuntime;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.bus.CRNBusConstans;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.example.CRNHost;
import ctrip.foundation.util.LogUtil;

@RunWith(RobolectricTestRunner.class)
public class NativeCallTest {
    /**
     * Static, since the plugin object is created in setUp and holds no reference to the test.
     */
    static final List<String> sRan = new ArrayList<>();

    public static class EchoPlugin implements CRNPlugin {
        @Override
        public String getPluginName() {
            return "Echo";
        }

        /**
         * Answers with a success map for the function, passing args back as the callback's second
         * argument.
         */
        @CRNPluginMethod("say")
        public void say(Activity activity, String function, ReadableMap args, Callback callback) {
            sRan.add("say " + function + " " + (callback != null));
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), args);
        }

        /**
         * The "*" method handles functions that have no method of their own and answers with a
         * failed map.
         */
        @CRNPluginMethod("*")
        public void any(Activity activity, String function, ReadableMap args, Callback callback) {
            sRan.add("any " + function);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "no such function"));
        }
    }

    private CRNHost host;

    @Before
    public void setUp() {
        sRan.clear();
        CRNPluginManager.get().registFunctions(Collections.<CRNPlugin>singletonList(new EchoPlugin()));
        host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
    }

    @Test
    public void callsReachThePluginFunctionThenItsWildcard() throws Exception {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=nativeCall", null);
        // Plugin "echo" in lower case and function "SAY" are expected to reach say, with the
        // function name passed on as given.
        host.call("CRNNativeCall", "callNativeWithCallback", "[\"echo\",\"SAY\",{\"a\":1}]");
        host.call("CRNNativeCall", "callNativeWithCallback", "[\"Echo\",\"sing\",{}]");
        // An unknown plugin is expected to run nothing.
        host.call("CRNNativeCall", "callNativeWithCallback", "[\"nobody\",\"say\",{}]");
        // callNative passes no callback, hence "say say false" and no Callback call for it.
        host.call("CRNNativeCall", "callNative", "[\"Echo\",\"say\",{}]");

        assertEquals(List.of("say SAY true", "any sing", "say say false"), sRan);
        List<JSRuntime.JSCall> answers = host.js().calls("Callback", "CRNNativeCall.callNativeWithCallback");
        assertEquals(2, answers.size());
        // The success map carries status 0 and the function name; numbers arrive as doubles.
        assertEquals(Map.of("status", 0.0, "function", "SAY"), answers.get(0).args.get(0));
        assertEquals(Map.of("a", 1.0), answers.get(0).args.get(1));
        // The failed map from the wildcard carries status -1.
        assertEquals(-1.0, ((Map<?, ?>) answers.get(1).args.get(0)).get("status"));
        assertEquals(0, host.js().calls("Callback", "CRNNativeCall.callNative").size());
    }

    @Test
    public void errorHandlerLogsAndRestartsALoadedPageElseClosesIt() throws Exception {
        LogUtil.clearRecords();
        Activity page = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=errorHandler", null);
        // For a loaded page, errorHandler is expected to log the message under crn_error, finish
        // the page and start a new one for the same URL.
        host.call("CRNNativeCall", "errorHandler", "[{\"message\":\"boom\"}]");
        assertEquals("boom", LogUtil.getRecords("crn_error").get(0).info.get("message"));
        assertTrue(page.isFinishing());
        Activity restarted = host.startNext();
        assertEquals("/rn_demo/main.js?CRNModuleName=Demo&t=errorHandler",
                ((CRNURL) restarted.getIntent().getSerializableExtra("ComponentName")).urlStr);
        assertFalse(restarted.isFinishing());

        // a page whose JS has not rendered yet (its window never laid out) is only closed
        Bus.callData(host.app, CRNBusConstans.START_CRN_CONTAINER, "/rn_demo/main.js?CRNModuleName=Demo&t=errorHandler2");
        // Built by hand and idled once; clearing the started activities means the later null check
        // sees only what errorHandler starts.
        host.controller = Robolectric.buildActivity(CRNBaseActivity.class, shadowOf(host.app).getNextStartedActivity()).create().start().resume();
        host.idle();
        shadowOf(host.app).clearNextStartedActivities();
        host.call("CRNNativeCall", "errorHandler", "[{}]");
        assertTrue(host.activity().isFinishing());
        // The second error is logged too, bringing the count to 2, and no new activity is started.
        assertEquals(2, LogUtil.getRecords("crn_error").size());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
