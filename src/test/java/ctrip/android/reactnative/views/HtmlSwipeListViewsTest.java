/*
 * Covers an HTML text view, a swipe row and a sectioned list. Each test opens a page through
 * CRNHost, creates the views with JSON props and drives them with touches, drags, swipes and
 * clicks. It then reads back both the Android views and the UI events JS received. Events are
 * gathered per view tag from the host's recorded RCTEventEmitter.receiveEvent calls and turned
 * into "name payload" strings, so a test can compare the whole ordered sequence at once. The last
 * test uses DataSource on its own, without a page, to check how reparsing changes section and row
 * positions.
 */
package ctrip.android.reactnative.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSRuntime;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.reactnative.views.recyclerview.DataSource;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerView;
import ctrip.example.CRNHost;

/** CRNHtmlText, CRNSwipeoutView and CRNListView as the page's JS renders them through the UIManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlSwipeListViewsTest {
    private CRNHost host;

    @Before
    public void setUp() {
        host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
    }

    /** The UI events JS received for a view, as "name payload". */
    private List<String> events(int tag) {
        List<String> events = new ArrayList<>();
        for (JSRuntime.JSCall call : host.js().calls("RCTEventEmitter", "receiveEvent")) {
            if (((Number) call.args.get(0)).intValue() == tag) {
                // Payloads print as maps, so an empty one reads "{}" and a single key reads like
                // "{isOpen=true}".
                events.add(call.args.get(1) + " " + call.args.get(2));
            }
        }
        return events;
    }

    @Test
    public void htmlTextShowsHtmlAndSendsLinkAndImageTaps() {
        Activity activity = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=html", null);
        // Three lines, split by br tags: a link, an image with a src, and an image with an empty
        // src, each image drawn at 60 by 20.
        int tag = host.view("CRNHtmlText", "{\"html\":\"<a href='https://m.example.com/a'>Open link</a><br/><img src='pic.png'/><br/><img src=''/>\","
                + "\"config\":{\"imageWidth\":60,\"imageHeight\":20,\"maxLines\":2}}", null);
        TextView text = activity.findViewById(tag);
        assertTrue(text.getText().toString().startsWith("Open link\n"));
        assertEquals(2, text.getMaxLines());
        // y 8 falls on the link line and y 30 on the first image's line.
        host.touch(tag, 45, 8);
        host.touch(tag, 45, 30);
        // Raising maxLines to 4 lets the tap at y 52 reach the third line, the image with an empty
        // src.
        host.props(tag, "{\"config\":{\"imageWidth\":60,\"imageHeight\":20,\"maxLines\":4}}");
        host.touch(tag, 45, 52); // the image without src sends nothing
        // Only two events arrive, in tap order.
        assertEquals(List.of("onUrlClick {url=https://m.example.com/a}", "onImgClick {imageUrl=pic.png}"), events(tag));
    }

    @Test
    public void swipeRowOpensByDragAndClosesByProp() {
        Activity activity = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=swipe", null);
        // With autoClose false, the row stays open after the drag until the open prop closes it.
        int row = host.view("CRNSwipeoutView", "{\"height\":40,\"maxRightSpacing\":100,\"autoClose\":false}", null);
        // another row with other spacing, made before the first one's children
        host.view("CRNSwipeoutView", "{\"height\":40,\"maxRightSpacing\":60}", null);
        // The first child is the right view, with no height of its own; the second is the content
        // that slides.
        host.view("RCTView", "{\"height\":0}", row);
        int content = host.view("RCTView", "{\"height\":40}", row);
        host.idleFor(200);
        // Dragging 80 left on a row that allows 100 opens it fully: the content settles at -100,
        // not -80.
        host.drag(row, null, -80, 0);
        assertEquals(-100, activity.findViewById(content).getLeft());
        host.props(row, "{\"open\":false}");
        // Gives the close animation time to finish before the position is read.
        host.idleFor(1000);
        assertEquals(0, activity.findViewById(content).getLeft());
        // One drag gives a begin and an end, then the open prop's close follows the drag's open.
        assertEquals(List.of("onSwipeBegin {}", "onSwipeEnd {}", "onOpenStatusChange {isOpen=true}", "onOpenStatusChange {isOpen=false}"), events(row));
    }

    @Test
    public void listShowsCellsAndSendsSelectLoadMoreAndRefresh() {
        Activity activity = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=list", null);
        // Two sections, a and b then c, each cell rendered by the JS module "Cell" at 30 high,
        // with both load more and pull to refresh on.
        int list = host.view("CRNListView", "{\"height\":140,\"reactModuleForCell\":\"Cell\",\"rowHeight\":30,\"enableLoadMore\":true,"
                + "\"enablePullDownToRefresh\":true,\"dataSource\":{\"dataSource\":{\"rowIdentities\":[[\"a\",\"b\"],[\"c\"]],\"sectionIdentities\":[\"s0\",\"s1\"]}}}", null);
        LRecyclerView recycler = ((ViewGroup) activity.findViewById(list)).findViewById(ctrip.android.reactnative.R.id.list);
        // the refresh header, three cells and the footer
        assertEquals(5, recycler.getChildCount());
        // Each of the three rows starts its own runApplication for the cell module; the section
        // headers start none.
        assertEquals(3, host.js().calls("AppRegistry", "runApplication").stream().filter(c -> "Cell".equals(c.args.get(0))).count());
        // Clicking the first cell's root view sends topSelect to the list's tag, not to the
        // cell's.
        host.click(((ViewGroup) recycler.getChildAt(1)).getChildAt(0).getId(), null);
        // y 115 lies past the three 30-high cells, on the footer, which asks JS to load more.
        host.touch(list, 160, 115);
        host.props(list, "{\"loadMoreState\":\"done\"}");
        // Adapter position 4 is the footer; its second child is the status text that the done
        // state changes.
        TextView footer = (TextView) ((ViewGroup) recycler.findViewHolderForAdapterPosition(4).itemView).getChildAt(1);
        assertEquals("No more", footer.getText().toString());
        // A 200-pixel downward swipe pulls the list far enough to ask JS for a refresh.
        host.swipe(list, null, 200);
        assertEquals(List.of("topSelect {}", "onLoadMore {}", "onPullDownToRefresh {}"), events(list));
        View refreshHeader = recycler.findViewHolderForAdapterPosition(0).itemView;
        // While refreshing, the header holds a height of 60 until JS sends finishRefresh, which
        // collapses it to 0.
        assertEquals(60, refreshHeader.getLayoutParams().height);
        host.props(list, "{\"finishRefresh\":true}");
        assertEquals(0, refreshHeader.getLayoutParams().height);
    }

    @Test
    public void listDataParsedAgainWithFewerSectionsForgetsTheOldHeaders() {
        // The first parse lays positions out as s0 header, a, b, s1 header, c.
        DataSource data = DataSource.parse((ReadableMap) Arguments.fromJson("{\"rowIdentities\":[[\"a\",\"b\"],[\"c\"]],\"sectionIdentities\":[\"s0\",\"s1\"]}"));
        // Reparsing into the same object must drop the s1 header it had at position 3.
        DataSource.parse(data, (ReadableMap) Arguments.fromJson("{\"rowIdentities\":[[\"a\",\"b\",\"c\"]],\"sectionIdentities\":[\"s0\"]}"));
        // position 3 was the second section's header; now it is the third row of the only section
        assertFalse(data.isHeaderView(3));
        // The new layout is s0 header, a, b, c, so position 3 is c: section 0, row index 2.
        assertEquals(List.of(0, 2), List.of(data.getSectionPosition(3), data.getRowPosition(3, true)));
    }
}
