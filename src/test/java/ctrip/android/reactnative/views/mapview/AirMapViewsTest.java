/*
 * Checks, under Robolectric, that React Native map views build the expected Baidu map content from
 * JSON props and follow later props and commands. host.view takes a view's class name, props and
 * parent id (null for a root) and returns the new view's id, which later props, command and
 * findViewById calls use. Native graphics mode lets the helpers at the end draw views into bitmaps
 * and read their pixels.
 */
package ctrip.android.reactnative.views.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ctrip.example.CRNHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirMapViewsTest {
    private static final String POINT = "{\"latitude\":31.2304,\"longitude\":121.4737}";
    private static final String REGION = "{\"height\":200,\"region\":{\"latitude\":31.2304,\"longitude\":121.4737,\"latitudeDelta\":0.04,\"longitudeDelta\":0.04}}";
    private static final String SHAPE = "[{\"latitude\":31.22,\"longitude\":121.46},{\"latitude\":31.24,\"longitude\":121.47},{\"latitude\":31.23,\"longitude\":121.49}]";

    /**
     * Host output goes to a buffer that nothing reads, which keeps test output quiet.
     */
    private final CRNHost host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));

    @Test
    public void mapsShowTheirFeaturesAndTakeNewProps() {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=mapViews", null);
        int map = host.view("AIRMap", REGION, null);
        host.view("AIRMapUrlTile", "{\"urlTemplate\":\"http://127.0.0.1/{z}/{x}/{y}.png\"}", map);
        host.view("AIRMapPolygon", "{\"coordinates\":" + SHAPE + ",\"fillColor\":\"#5500aa00\"}", map);
        int circle = host.view("AIRMapCircle", "{\"center\":" + POINT + ",\"radius\":600}", map);
        host.view("AIRMapPolyline", "{\"coordinates\":" + SHAPE + ",\"strokeWidth\":3}", map);
        int marker = host.view("AIRMapMarker", "{\"coordinate\":" + POINT + ",\"title\":\"Square\"}", map);
        int callout = host.view("AIRMapCallout", "{\"tooltip\":false,\"width\":80,\"height\":30}", marker);
        host.view("RCTView", "{\"height\":30,\"width\":80,\"backgroundColor\":\"#ffb300\"}", callout);
        int other = host.view("AIRMapMarker", "{\"coordinate\":{\"latitude\":31.22,\"longitude\":121.46},\"title\":\"Other\"}", map);
        int lite = host.view("AIRMapLite", "{\"height\":40}", null);
        int blue = host.view("AIRMapBlue", "{\"height\":40}", null);
        int dark = host.view("AIRMapDark", "{\"height\":40}", null);
        int white = host.view("AIRMapWhite", "{\"height\":40}", null);

        // the second props: a wgs84 region, a bigger circle, the callout opened
        host.props(map, "{\"region\":{\"latitude\":31.2304,\"longitude\":121.4737,\"latitudeDelta\":0.06,\"longitudeDelta\":0.06,\"coordinateType\":\"wgs84\"}}");
        host.props(circle, "{\"radius\":1200}");
        host.command(marker, "showCallout", null);

        AirMapView view = host.activity().findViewById(map);
        LatLng centre = view.map.getMapStatus().target;
        // The expected centre sits about 0.004 degrees north and 0.011 east of the given 31.2304,
        // 121.4737, so the wgs84 region is not used as given.
        assertEquals(31.2343, centre.latitude, 1e-3);
        assertEquals(121.4848, centre.longitude, 1e-3);
        // Six features in creation order: tile layer, polygon, circle, polyline, first marker
        // (index 4) and other marker; the callout is not counted.
        assertEquals(6, view.getFeatureCount());
        for (int i = 0; i < view.getFeatureCount(); i++) {
            assertNotNull(((AirMapFeature) view.getFeatureAt(i)).getFeature());
        }
        View calloutView = ((AirMapMarker) view.getFeatureAt(4)).getCalloutView();
        // The callout sits inside an info window view that is placed directly in the map view.
        assertSame(view.getMapView(), calloutView.getParent().getParent());
        assertTrue(calloutView.isShown());
        // the custom callout is drawn at the size JS gave it, on the map above its marker
        float density = view.getResources().getDisplayMetrics().density;
        // Sizes from JS are density-independent, so at density 2 this would be 160 by 60 pixels.
        assertEquals(Math.round(80 * density), calloutView.getWidth());
        assertEquals(Math.round(30 * density), calloutView.getHeight());
        View window = (View) calloutView.getParent();
        // Samples the map at the callout's centre, assuming the callout fills its window from the
        // top left.
        assertEquals(0xffffb300, pixel(view.getMapView(), window.getLeft() + calloutView.getWidth() / 2, window.getTop() + calloutView.getHeight() / 2));
        // another marker's callout replaces it; hiding or updating the first leaves it open
        host.command(other, "showCallout", null);
        host.command(marker, "hideCallout", null);
        host.props(marker, "{\"pinColor\":\"#43a047\"}");
        // Each open callout is one child of the map view, so a count of 1 means a single window is
        // shown.
        assertEquals(1, view.getMapView().getChildCount());
        // That window's first child is a text view holding the other marker's title.
        assertEquals("Other", ((TextView) ((ViewGroup) view.getMapView().getChildAt(0)).getChildAt(0)).getText().toString());

        assertFalse(((AirMapView) host.activity().findViewById(lite)).map.getUiSettings().isScrollGesturesEnabled());
        // Pixels are read near the top right, away from the centre-and-zoom text drawn at the
        // bottom left.
        assertEquals(0xff0d2346, topRightPixel(host.activity().findViewById(blue)));
        assertEquals(0xff2b2b2b, topRightPixel(host.activity().findViewById(dark)));
        assertEquals(0xffffffff, topRightPixel(host.activity().findViewById(white)));
    }

    @Test
    public void imageOverlayWithoutImageIsAddedBlank() {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=imageOverlay", null);
        // The overlay is made and added here directly, not through JS, so it never gets an image.
        AirMapView view = host.activity().findViewById(host.view("AIRMap", REGION, null));
        MapImageOverlay overlay = new MapImageOverlay(view.getContext());
        overlay.setLatLng(31.2304, 121.4737, 0.01, 0.01);
        view.addFeature(overlay, 0);
        assertNotNull(overlay.getFeature());
    }

    private static int topRightPixel(View view) {
        return pixel(view, view.getWidth() - 2, 2);
    }

    /**
     * Draws the whole view, children included, into a bitmap of its size and reads one pixel in
     * view coordinates; a view with no size or a point outside it makes Bitmap throw.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
