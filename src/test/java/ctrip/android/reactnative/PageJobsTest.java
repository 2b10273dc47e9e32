/*
 * Exercises page jobs on the CRN container through script commands and direct host calls. It
 * checks the JS runtime's recorded calls and device events, instance cache state, log records and
 * activity lifecycle. Several tests read the ReactInstanceManager's CRNInfo (rendered flag, cached
 * flag, retain count, instance state) to see how instances are shared and released. HostTestBase
 * supplies a fresh host and resets static settings.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.JSRuntime;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.bus.Bus;
import ctrip.android.reactnative.bus.CRNBusConstans;
import ctrip.android.reactnative.events.OnChooseContactEvent;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.foundation.util.LogUtil;

/** The page jobs, each from the start's commands: embedding, cache, events, back key, results, errors. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest extends HostTestBase {
    @Test
    public void embedsPageInAnotherFragmentActivity() throws Exception {
        // The printed "embed displayed" and a single runApplication call show the embedded page
        // rendered once.
        play("embed /rn_demo/main.js?CRNModuleName=Demo&t=embed");
        assertTrue(out.toString().contains("embed displayed"));
        assertTrue(host.instance().getCRNInfo().isRendered);
        assertEquals(1, host.js().calls("AppRegistry", "runApplication").size());
        // A URL without CRNModuleName is expected to be rejected with code -1002.
        play("embed /rn_demo/main.js?t=embed-bad");
        assertTrue(out.toString().contains("embed error -1002 CRNURL is illegal"));
    }

    @Test
    public void warmsAndReusesInstancesAndDropsIdleOnes() throws Exception {
        // The bus command prepares a common instance; after a 2-second wait, an unbundle page is
        // expected to take it, so the instance is marked both cached and unbundle.
        play("bus reactnative/PREPARE_COMMON_INSTANCE", "wait 2000", "open /rn_demo/main.js?CRNModuleName=Demo&CRNType=unbundle&t=warm");
        ReactInstanceManager.CRNInfo common = host.instance().getCRNInfo();
        assertTrue(common.isCachedInstance && common.isUnbundle);
        // JS is told which module to load through a ToggleLoadModule event, whose moduleId here is
        // "main".
        assertEquals("main", ((Map<?, ?>) host.js().deviceEvents("ToggleLoadModule").get(0)).get("moduleId"));
        List<LogUtil.Record> bound = LogUtil.getRecords("o_crn_bind_success");
        assertEquals("rn_demo", bound.get(bound.size() - 1).info.get("productName"));

        play("open /rn_demo/main.js?CRNModuleName=Demo&t=reuse");
        ReactInstanceManager first = host.instance();
        assertFalse(first.getCRNInfo().isCachedInstance);
        // The first open of a URL builds a new instance, which is then kept as a dirty bridge
        // cached for that URL.
        assertTrue(CRNInstanceManager.hasCachedDirtyBridgeForURL(new CRNURL("/rn_demo/main.js?CRNModuleName=Demo&t=reuse")));
        play("open /rn_demo/main.js?CRNModuleName=Demo&t=reuse");
        // Reopening the same URL reuses that instance with two holders, and closing one page drops
        // retainCount to 1.
        assertSame(first, host.instance());
        assertTrue(first.getCRNInfo().isCachedInstance);
        assertEquals(2, first.getCRNInfo().retainCount);
        play("close");
        assertEquals(1, first.getCRNInfo().retainCount);

        // three idle loaded instances: the oldest is dropped
        List<ReactInstanceManager> idle = new ArrayList<>();
        // Each pass opens and closes a page, leaving one more idle instance; after d, b is
        // expected to be destroyed and uncached while c and d stay.
        for (String t : new String[]{"b", "c", "d"}) {
            play("open /rn_demo/main.js?CRNModuleName=Demo&t=lru-" + t);
            idle.add(host.instance());
            play("close");
        }
        assertTrue(idle.get(0).isDestroyed());
        assertFalse(idle.get(1).isDestroyed() || idle.get(2).isDestroyed());
        assertFalse(CRNInstanceManager.hasCachedDirtyBridgeForURL(new CRNURL("/rn_demo/main.js?CRNModuleName=Demo&t=lru-b")));
    }

    @Test
    public void answersContainerQuestionAndDeliversPageEvents() throws Exception {
        Activity page = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=bus", null);
        // IS_REACT_NATIVE_CONTAINER is expected to answer true for the page's activity and false
        // for the application object.
        assertEquals(true, Bus.callData(host.app, CRNBusConstans.IS_REACT_NATIVE_CONTAINER, page));
        assertEquals(false, Bus.callData(host.app, CRNBusConstans.IS_REACT_NATIVE_CONTAINER, host.app));
        // Both activity-targeted events are expected to reach JS, the non-map payload as null; the
        // one aimed at the app is expected not to arrive.
        play("bus reactnative/crnPageEvent activity {\"action\":\"refresh\",\"id\":7}", "bus reactnative/crnPageEvent activity not-a-map",
                "bus reactnative/crnPageEvent app {\"lost\":true}");
        List<Object> events = host.js().deviceEvents("crn_inner_page_event");
        assertEquals(2, events.size());
        // Numbers cross the bridge as doubles, so id 7 reads 7.0.
        assertEquals(7.0, ((Map<?, ?>) events.get(0)).get("id"));
        assertNull(events.get(1));
    }

    @Test
    public void lifeEventsReachJS() throws Exception {
        play("open /rn_demo/main.js?CRNModuleName=Demo&t=life", "background", "foreground", "network wifi", "wait 30000");
        JSRuntime js = host.js();
        host.activity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Background and foreground give one event each; appear is expected twice, once at the
        // first display and once on foreground.
        assertEquals(1, js.deviceEvents("AppEnterBackground").size());
        assertEquals(1, js.deviceEvents("AppEnterForeground").size());
        assertEquals(1, js.deviceEvents("containerViewDidDisappear").size());
        assertEquals(2, js.deviceEvents("containerViewDidAppear").size());
        List<Object> network = js.deviceEvents("network_did_changed");
        // The last network event is read, so any earlier ones do not matter to the check.
        assertEquals("WIFI", ((Map<?, ?>) network.get(network.size() - 1)).get("networkType"));
        play("close");
        // Closing the page is expected to send containerViewDidReleased exactly once.
        assertEquals(1, js.deviceEvents("containerViewDidReleased").size());
    }

    @Test
    public void backKeyGoesToJSFirst() throws Exception {
        // With JS back handling on, back is sent to JS as hardwareBackPress and the page stays
        // open; the menu key is expected to add no back event.
        play("open /rn_demo/main.js?CRNModuleName=Demo&t=back", "jsback on", "back", "key menu");
        assertFalse(host.activity().isFinishing());
        assertEquals(1, host.js().deviceEvents("hardwareBackPress").size());
        // With JS back handling off, back is expected to finish the activity.
        play("jsback off", "back");
        assertTrue(host.activity().isFinishing());
    }

    /**
     * EventBus subscriber that collects OnChooseContactEvent posts so the test can count and
     * inspect them.
     */
    public static class ContactEvents {
        final List<OnChooseContactEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(OnChooseContactEvent event) {
            events.add(event);
        }
    }

    @Test
    public void activityAndPermissionResultsReachFragmentAndListener() throws Exception {
        CRNBaseActivity page = (CRNBaseActivity) host.open("/rn_demo/main.js?CRNModuleName=Demo&t=result", null);
        final List<Integer> moduleResults = new ArrayList<>();
        // Records each request code that reaches the React context's activity listeners.
        host.instance().getCurrentReactContext().addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                moduleResults.add(requestCode);
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
        ContactEvents contacts = new ContactEvents();
        CtripEventBus.register(contacts);
        // Plays two results for code 1000 (one with a contact URI, one canceled), a result for
        // code 42, and a denied camera permission for request 7.
        play("result 1000 -1 content://contacts/people/1", "result 1000 0", "result 42 -1", "permission 7 android.permission.CAMERA denied");
        CtripEventBus.unregister(contacts);
        // All three activity results are expected at the listener, while only the two 1000 results
        // become contact events.
        assertEquals(Arrays.asList(1000, 1000, 42), moduleResults);
        assertEquals(2, contacts.events.size());
        assertTrue(contacts.events.get(0).success);
        assertEquals("content://contacts/people/1", contacts.events.get(0).contactUri.toString());
        assertFalse(contacts.events.get(1).success);
        assertNull(contacts.events.get(1).contactUri);
        // The denied permission is printed as -1, the value of PERMISSION_DENIED.
        assertTrue(out.toString().contains("permission result 7 android.permission.CAMERA -1"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void errorReportsAreLoggedAndCloseAPageNotYetShown() throws Exception {
        // A soft error is reported in prd after the page has opened.
        play("open /rn_demo/main.js?CRNModuleName=Demo&t=errors", "set env prd", "soft undefined is not an object");
        ReactInstanceManager instance = host.instance();
        // The error listener stored on the instance is expected to be the same object
        // CRNErrorHandler returns.
        assertSame(instance.getCRNInfo().errorReportListener, ctrip.android.reactnative.handler.CRNErrorHandler.getErrorReportListener());
        assertEquals(ReactInstanceManager.CRNInfo.InstanceState.Dirty, instance.getCRNInfo().instanceState);
        play("fatal Cannot read property 'x' of null");
        List<LogUtil.Record> fatal = LogUtil.getRecords("o_crn_fatal_error");
        // Both errors are logged under o_crn_fatal_error, the soft one first with type
        // 0-js-soft-error.
        assertEquals("0-js-soft-error", fatal.get(0).info.get("type"));
        assertEquals("js-fatal-error", fatal.get(1).info.get("type"));
        assertEquals("rn_demo", fatal.get(1).info.get("productName"));
        // a page already shown stays; its instance is marked Error
        assertEquals(ReactInstanceManager.CRNInfo.InstanceState.Error, instance.getCRNInfo().instanceState);
        assertFalse(host.activity().isFinishing());

        // closing it releases its instance, though the Error instance is no longer ready
        play("close");
        assertEquals(0, instance.getCRNInfo().retainCount);

        // a page not shown yet closes on an FLog error tagged CRN_FATAL_ERROR (logged with the xlg switch on)
        play("set env fat", "wslog start");
        // Starts the container through the bus and builds the activity from the started intent, so
        // this page is the one the FLog error must close.
        Bus.callData(host.app, CRNBusConstans.START_CRN_CONTAINER, "/rn_demo/main.js?CRNModuleName=Demo&t=fatal-log", null);
        Activity loading = Robolectric.buildActivity(CRNBaseActivity.class, shadowOf(host.app).getNextStartedActivity()).create().start().resume().get();
        try {
            // With xlg off the error is not logged and the page stays open.
            play("flog e CRN_FATAL_ERROR xlg off: not logged");
            assertFalse(loading.isFinishing());
            play("set xlg true", "flog e CRN_FATAL_ERROR native crash");
            assertTrue(loading.isFinishing());
        } finally {
            // the log console connects to the local server; it is closed before the test ends
            for (int i = 0; i < 250 && !out.toString().contains("ws status success"); i++) {
                Thread.sleep(20);
                host.idle();
            }
            play("wslog stop");
        }
        // The closed page is expected to toast its load-failure text and log exitCode -3.
        assertEquals("页面加载失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("-3", LogUtil.getRecords("o_crn_exit_error").get(0).info.get("exitCode"));
    }
}
