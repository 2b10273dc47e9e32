/*
 * Exercises one view manager per test, on a page whose query carries the test method's name, so
 * each test starts on its own page. Views are created by manager name with JSON props, then
 * clicked, swiped, touched or sent commands through CRNHost. Assertions read both the native view,
 * found by tag in the host's activity, and the payloads of the UI events JS received, grouped by
 * event name across all tags. Several props carry values that are not valid colours, dates or
 * sizes, and the views must still come up with them.
 */
package ctrip.android.reactnative.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JSRuntime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.ui.switchview.CtripSettingSwitchBar;
import ctrip.android.basebusiness.ui.wheel.BaseWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.views.picker.DateTimePicker;
import ctrip.android.reactnative.views.scroll.QReactScrollableView;
import ctrip.android.reactnative.views.scrollview.ScrollHeaderLayout;
import ctrip.base.ui.loadinglayout.CtripLoadingLayout;
import ctrip.business.messagecenter.messageview.CtripMessageBox;
import ctrip.example.CRNHost;
import ctrip.foundation.util.LogUtil;

/** The page's JS renders each view manager's view through the UIManager; props reach the view, events reach JS. */
@RunWith(RobolectricTestRunner.class)
public class ViewManagersTest {
    /**
     * Gives setUp the running test's method name, which it puts in the page URL.
     */
    @Rule
    public TestName testName = new TestName();
    private CRNHost host;

    @Before
    public void setUp() {
        host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
        // Opened before every test, so each test only has to create its views.
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=" + testName.getMethodName(), null);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int tag) {
        return (T) host.activity().findViewById(tag);
    }

    /** The payloads of the UI events of this name JS received. */
    private List<Map<?, ?>> events(String name) {
        // This collects across every view, so an event name sent by two views mixes their payloads
        // in arrival order.
        List<Map<?, ?>> payloads = new ArrayList<>();
        for (JSRuntime.JSCall call : host.js().calls("RCTEventEmitter", "receiveEvent")) {
            if (name.equals(call.args.get(1))) {
                payloads.add((Map<?, ?>) call.args.get(2));
            }
        }
        return payloads;
    }

    @Test
    public void switchBarTogglesOnlyWhenNotDisabled() {
        int tag = host.view("RCTCtripSwitchBar", "{\"value\":false,\"disabled\":true}", null);
        CtripSettingSwitchBar bar = view(tag);
        assertFalse(bar.isSwitchChecked());
        // A click on a disabled bar sends no onValueChange.
        host.click(tag, null);
        assertTrue(events("onValueChange").isEmpty());
        host.props(tag, "{\"disabled\":false}");
        host.click(tag, null);
        // Once enabled, the click turns the off bar on and JS gets value true.
        assertEquals(true, events("onValueChange").get(0).get("value"));
    }

    @Test
    public void messageBoxMenuItemReachesJs() {
        // Clearing the log records first makes the count below cover only this test's record.
        LogUtil.clearRecords();
        // iconColor is not a colour string, yet the box must still be created, as a More box.
        int tag = host.view("CRNMessageBox", "{\"boxType\":\"more\",\"iconColor\":\"bad\",\"moreMenuData\":{\"moreMenus\":"
                + "[{\"tagname\":\"home\",\"value\":\"Home\"},{\"tagname\":\"share\",\"value\":\"Share\"}]}}", null);
        assertEquals(CtripMessageBox.MessageBoxType.More, this.<CtripMessageBox>view(tag).getBoxType());
        // a newer box (a screen stacked above) does not take the first box's item clicks
        host.view("CRNMessageBox", "{\"boxType\":\"more\"}", null);
        // The plain click comes first; the click with the text Share then picks that menu item.
        host.click(tag, null);
        host.click(tag, "Share");
        // The payload carries the chosen item's tagname under the key tagName.
        assertEquals("share", events("onItemSelectedDone").get(0).get("tagName"));
        // Every event JS got came from the first box's tag, so the newer box took none of the
        // clicks.
        assertEquals(List.of(tag), host.js().calls("RCTEventEmitter", "receiveEvent").stream()
                .map(c -> ((Number) c.args.get(0)).intValue()).collect(java.util.stream.Collectors.toList()));
        // Choosing the item also leaves exactly one log record under that item's key.
        assertEquals(1, LogUtil.getRecords("c_sidebar_item_share").size());
    }

    @Test
    public void numberPickerTakesItemsAndReportsDrag() {
        // fontSize 0 is accepted, and selectedIndex 1 selects the second of the three items.
        int tag = host.view("NumberPickerView", "{\"height\":120,\"items\":[{\"label\":\"One\",\"value\":\"1\"},{\"label\":\"Two\",\"value\":\"2\"},"
                + "{\"label\":\"Three\",\"value\":\"3\"}],\"selectedIndex\":1,\"fontSize\":0}", null);
        BaseWheelPickerView picker = view(tag);
        assertEquals(3, picker.getItemCount());
        // getValue gives the selected index, not the item's value string.
        assertEquals(1, picker.getValue());
        // Swiping up by 60 moves the wheel one item on, from index 1 to 2; JS numbers arrive as
        // doubles, hence 2.0.
        host.swipe(tag, null, -60);
        assertEquals(2.0, events("onValueChange").get(0).get("position"));
    }

    @Test
    public void datePickerShowsModeAndReportsDate() {
        // minimumDate 0 and the unparsable maximumDate are taken without failing; the date prop is
        // a string of milliseconds.
        int tag = host.view("DatePickerAndroid", "{\"height\":120,\"mode\":\"date\",\"minimumDate\":\"0\",\"maximumDate\":\"oops\","
                + "\"date\":\"1700000000000\"}", null);
        DateTimePicker picker = view(tag);
        WheelPickerView year = picker.findViewById(R.id.year);
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year the year wheel
        // should show.
        assertEquals(String.valueOf(new java.util.Date(1700000000000L).getYear() + 1900), year.getAdapter().getItem(year.getCurrentItem()));
        // The second argument names the wheel to swipe, here the day wheel.
        host.swipe(tag, "day", -60);
        // The event's date is the picker's selected time in milliseconds, sent as a double.
        assertEquals((double) picker.getSelectDate(), events("onDateChange").get(0).get("date"));
    }

    @Test
    public void dateTimePickerShowsTheDateAmongYearsAndKeepsItInTimeMode() {
        // Calendar months are zero-based, and set leaves unnamed fields at the current time, so
        // bounds and day share today's time of day except where hour and minute are given.
        Calendar day = Calendar.getInstance();
        day.set(2020, 0, 1);
        long min = day.getTimeInMillis();
        day.set(2025, 11, 31);
        long max = day.getTimeInMillis();
        day.set(2022, 5, 15, 12, 0);
        int tag = host.view("DatePickerAndroid", "{\"height\":120,\"mode\":\"datetime\",\"minimumDate\":\"" + min + "\",\"maximumDate\":\""
                + max + "\",\"date\":\"" + day.getTimeInMillis() + "\"}", null);
        DateTimePicker picker = view(tag);
        // In datetime mode the date sits on the date_week wheel, whose labels show month, day and
        // weekday.
        WheelPickerView dates = picker.findViewById(R.id.date_week);
        // Built with SimpleDateFormat in the wheel's own pattern, with one substring swapped so it
        // matches the wheel's weekday form.
        String label = new SimpleDateFormat("M\u6708d\u65e5 E").format(day.getTime()).replace("\u661f\u671f", "\u5468");
        assertEquals(label, dates.getAdapter().getItem(dates.getCurrentItem()));
        host.swipe(tag, "date_week", -60);
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(((Number) events("onDateChange").get(0).get("date")).longValue());
        // One step on the date wheel stays inside the same year.
        assertEquals(2022, picked.get(Calendar.YEAR));
        // time mode, then a new date: the day is the new one, not the old date wheel's
        host.props(tag, "{\"mode\":\"time\"}");
        day.set(2023, 2, 10);
        host.props(tag, "{\"date\":\"" + day.getTimeInMillis() + "\"}");
        // Read from the picker itself rather than an event, since no wheel moved.
        picked.setTimeInMillis(picker.getSelectDate());
        // The month is compared as the zero-based index given to set above.
        assertEquals(List.of(2023, 2, 10), List.of(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void loadingViewShowsProgressWhenAsked() {
        int tag = host.view("CRNLoadingView", "{\"height\":80,\"needBack\":true}", null);
        // needBack true shows the progress, and switching it to false hides it.
        assertTrue(this.<CtripLoadingLayout>view(tag).isProcessShown());
        host.props(tag, "{\"needBack\":false}");
        assertFalse(this.<CtripLoadingLayout>view(tag).isProcessShown());
    }

    @Test
    public void listHeaderKeepsHeightAndWrapsChild() {
        int tag = host.view("CRNListHeaderView", "{\"height\":30}", null);
        int child = host.view("RCTView", "{\"height\":20}", tag);
        ViewGroup header = view(tag);
        // The header keeps its JS height as a Float in the view's tag.
        assertEquals(30f, header.getTag());
        assertSame(header, view(child).getParent());
        // The child wraps its content instead of taking its layout height from JS.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view(child).getLayoutParams().height);
    }

    @Test
    public void scrollableViewScrollsToPosition() {
        // A 90-high scrollable with a sticky first child, starting at the top.
        int tag = host.view("RCTScrollableView", "{\"height\":90,\"scrollPosition\":{\"x\":0,\"y\":0},\"stickyHeaderIndices\":[0]}", null);
        int list = host.view("RCTView", "{}", tag);
        // A 200-high child inside the 90-high scrollable leaves room to scroll by 40.
        host.view("RCTView", "{\"height\":200}", list);
        host.props(tag, "{\"scrollPosition\":{\"y\":40}}");
        QReactScrollableView scrollable = view(tag);
        // The scroll is applied to the scrollable's first child, not to the outer view.
        assertEquals(40, scrollable.getChildAt(0).getScrollY());
        // neither axis a number: the position stays
        host.props(tag, "{\"scrollPosition\":{\"x\":\"left\"}}");
        assertEquals(40, scrollable.getChildAt(0).getScrollY());
    }

    @Test
    public void customScrollPullsToRefreshAndTakesRefreshDone() {
        // A pull-to-refresh container whose children are a header, a scroll view and a footer.
        int tag = host.view("RCTCustomScroll", "{\"height\":100}", null);
        int header = host.view("RCTScrollHeader", "{\"headerHeight\":40}", tag);
        int scroll = host.view("RCTScrollView", "{}", tag);
        int content = host.view("RCTView", "{\"height\":150}", scroll);
        int footer = host.view("RCTScrollFooter", "{}", tag);
        List<View> clicks = new ArrayList<>();
        // The click listener records whether a touch on the content was delivered as a click.
        view(content).setOnClickListener(clicks::add);
        assertEquals(40, this.<ScrollHeaderLayout>view(header).getLayoutParams().height);
        // The footer's tag finds no view in the activity.
        assertNull(view(footer));
        host.swipe(tag, null, 200);
        // the pull took the finger from the content: its release is no click
        assertTrue(clicks.isEmpty());
        // One pull completes one refresh, and the third state change reports pullState "4".
        assertEquals(1, events("onPullRefreshComplete").size());
        assertEquals("4", events("onPullRefreshStateChange").get(2).get("pullState"));
        // setRefreshDone with no arguments sends no further state change: the count stays at
        // three.
        host.command(tag, "setRefreshDone", null);
        assertEquals(3, events("onPullRefreshStateChange").size());
        // With false as its argument it sends a fourth change, pullState "6".
        host.command(tag, "setRefreshDone", "[false]");
        assertEquals("6", events("onPullRefreshStateChange").get(3).get("pullState"));
        // After the refresh the content takes taps again, so this touch reaches it as a click.
        host.touch(tag, 100, 50);
        assertEquals(1, clicks.size());
    }
}
