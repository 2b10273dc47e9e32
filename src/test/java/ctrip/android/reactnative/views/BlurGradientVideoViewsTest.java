/*
 * Each test opens a page through a CRNHost, which creates views by name with JSON props, sets
 * later props and runs the clock. The test then checks the result by drawing the view into a
 * bitmap or by reading the UI events recorded on the host's JS side. Each test opens its own page
 * first, since views are created inside that page's activity. The host is rebuilt before each
 * test, so recorded calls never carry over. Native graphics mode makes pixel reads reflect real
 * drawing.
 */
package ctrip.android.reactnative.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JSRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.example.CRNHost;

/** BlurView, BVLinearGradient and RCTVideo as the page's JS renders them through the UIManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurGradientVideoViewsTest {
    private CRNHost host;

    @Before
    public void setUp() {
        // The host's output goes to a throwaway byte stream, which keeps its logging out of the
        // test output.
        host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
    }

    /**
     * Keeps, in the order JS got them, the RCTEventEmitter.receiveEvent calls whose first argument
     * is this tag; argument 1 is the event name and argument 2 its payload.
     */
    private List<JSRuntime.JSCall> events(int tag) {
        List<JSRuntime.JSCall> events = new ArrayList<>();
        for (JSRuntime.JSCall call : host.js().calls("RCTEventEmitter", "receiveEvent")) {
            if (((Number) call.args.get(0)).intValue() == tag) {
                events.add(call);
            }
        }
        return events;
    }

    /**
     * Draws at the view's current laid-out size, so the view must already have a non-zero width
     * and height or Bitmap.createBitmap throws.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void gradientDrawsColorsFromStartToEnd() {
        Activity activity = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=gradient", null);
        // Colours are packed ARGB ints; with start (0,0) and end (1,0) the gradient runs left to
        // right across the 320-wide view, 20 high, with 4-pixel rounded corners.
        int tag = host.view("BVLinearGradient", "{\"height\":20,\"colors\":[-65536,-16776961],\"start\":[0,0],\"end\":[1,0],\"borderRadius\":4}", null);
        Bitmap drawn = draw(activity.findViewById(tag));
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0))); // the rounded corner
        // Four pixels from the left reads as almost pure first colour and x 316, four from the
        // right edge, as almost pure second colour.
        assertTrue(Color.red(drawn.getPixel(4, 10)) > 240 && Color.blue(drawn.getPixel(4, 10)) < 15);
        assertTrue(Color.blue(drawn.getPixel(316, 10)) > 240 && Color.red(drawn.getPixel(316, 10)) < 15);
        // locations that do not match the colours one for one: nothing is drawn
        host.props(tag, "{\"locations\":[0,0.5,1]}");
        // The middle pixel is fully transparent once three locations meet two colours.
        assertEquals(0, Color.alpha(draw(activity.findViewById(tag)).getPixel(160, 10)));
    }

    @Test
    public void blurViewBlursWhatIsBehindUnderItsOverlay() {
        Activity activity = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=blur", null);
        // a swipe row: the red right view lies under the row's content, the blur view
        int row = host.view("CRNSwipeoutView", "{\"height\":40,\"maxRightSpacing\":160}", null);
        host.view("BVLinearGradient", "{\"height\":0,\"colors\":[-65536,-65536]}", row);
        // At radius 0 the blur view passes through what lies behind it, so the pixel at x 162 is
        // exactly the right view's colour.
        int blur = host.view("BlurView", "{\"height\":40,\"blurRadius\":0}", row);
        int sharp = draw(activity.findViewById(blur)).getPixel(162, 20);
        assertEquals(Color.RED, sharp);
        // With radius 12 and a translucent overlay the sampled pixel is no longer plain red: it
        // gains green, and blue beyond that, from the blur and the overlay tint.
        host.props(blur, "{\"blurRadius\":12,\"overlayColor\":\"#400000ff\"}");
        int soft = draw(activity.findViewById(blur)).getPixel(162, 20);
        assertTrue(Color.green(soft) > 50 && Color.blue(soft) > Color.green(soft));
    }

    @Test
    public void videoPlaysOnMediaPlayerAndReportsToJs() {
        Activity activity = host.open("/rn_demo/main.js?CRNModuleName=Demo&t=video", null);
        // Registers a clip for this URI, 1000 long with 640 by 360 frames; the second view's URI
        // is never registered.
        host.media("file:///sdcard/t.mp4", 1000, 640, 360);
        int tag = host.view("RCTVideo", "{\"height\":90,\"src\":{\"uri\":\"file:///sdcard/t.mp4\"},\"resizeMode\":\"contain\"}", null);
        // Running the clock 1200 ms, past the 1000 ms clip, lets it load, report progress and end.
        host.idleFor(1200);
        List<JSRuntime.JSCall> events = events(tag);
        assertEquals("onVideoLoad", events.get(0).args.get(1));
        // The load payload gives the duration in seconds: 1000 ms becomes 1.0.
        assertEquals(1.0, ((Map<?, ?>) events.get(0).args.get(2)).get("duration"));
        assertEquals("onVideoProgress", events.get(1).args.get(1));
        assertEquals("onVideoEnd", events.get(events.size() - 1).args.get(1));
        ViewGroup video = activity.findViewById(tag);
        // contain fits 640×360 into the 320×90 view at scale min(320/640, 90/360) = 0.25, giving a
        // 160-wide surface.
        assertEquals(160, video.getChildAt(0).getWidth());
        host.props(tag, "{\"resizeMode\":\"cover\"}");
        // cover scales by max(0.5, 0.25) = 0.5 instead, so the surface becomes 320 wide.
        assertEquals(320, video.getChildAt(0).getWidth());
        // No clip was registered for this URI, so the first event for this view is an error rather
        // than a load.
        int missing = host.view("RCTVideo", "{\"src\":{\"uri\":\"file:///sdcard/none.mp4\"}}", null);
        assertEquals("onVideoError", events(missing).get(0).args.get(1));
    }
}
