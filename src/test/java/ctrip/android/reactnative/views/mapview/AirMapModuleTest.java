/*
 * Checks the promise methods of the map module. Each test opens a page, creates a 200-high map
 * around a fixed centre and a zero-height map, then calls a module method with a view tag and JSON
 * options. The module answers by resolving or rejecting a promise, and both answers land in the
 * host's recorded JS calls under AirMapModule.method.resolve or .reject. answers collects them
 * from there in call order. Valid calls check values drawn from the map's projection, snapshots
 * and route searches; the zero-height map and incomplete routes check the reject messages.
 */
package ctrip.android.reactnative.views.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.JSRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.example.CRNHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirMapModuleTest {
    /**
     * Two nearby points; B lies north and east of both A and the map centre.
     */
    private static final String A = "{\"latitude\":31.215,\"longitude\":121.455}";
    private static final String B = "{\"latitude\":31.245,\"longitude\":121.49}";

    private final CRNHost host = new CRNHost(new PrintStream(new ByteArrayOutputStream()));
    /**
     * The 200-high map, with a span of 0.04 degrees each way.
     */
    private int map;
    /** A map laid out at height 0: no projection, no snapshot. */
    private int flat;

    private void open(String test) {
        host.open("/rn_demo/main.js?CRNModuleName=Demo&t=" + test, null);
        // Both maps are made per test, after that test's page is open, so their tags change from
        // test to test.
        map = host.view("AIRMap", region(0.04), null);
        flat = host.view("AIRMap", "{\"height\":0}", null);
    }

    private static String region(double delta) {
        // Height 200 with a square region of the given span, centred on the same point for every
        // map here.
        return "{\"height\":200,\"region\":{\"latitude\":31.2304,\"longitude\":121.4737,\"latitudeDelta\":" + delta + ",\"longitudeDelta\":" + delta + "}}";
    }

    private void call(String method, int tag, String options) throws Exception {
        // The module takes its arguments as a JSON array: the tag followed by the options.
        host.call("AirMapModule", method, "[" + tag + "," + options + "]");
    }

    private static String route(String type, String from, String to) {
        // A null destination leaves destLatLng out of the options.
        return "{\"transportType\":\"" + type + "\",\"startLatLng\":" + from + (to == null ? "" : ",\"destLatLng\":" + to) + "}";
    }

    /** What JS got: the resolved values, or the reject messages. */
    private List<Object> answers(String method, String how) {
        List<Object> values = new ArrayList<>();
        for (JSRuntime.JSCall call : host.js().calls("Promise", "AirMapModule." + method + "." + how)) {
            // A resolve call carries its value as argument 0; a reject carries its message as
            // argument 1.
            values.add(call.args.get(how.equals("resolve") ? 0 : 1));
        }
        return values;
    }

    private static double number(Object map, String key) {
        return ((Number) ((Map<?, ?>) map).get(key)).doubleValue();
    }

    @Test
    public void getZoomLevelFitsTheRegion() throws Exception {
        open("zoom");
        int wider = host.view("AIRMap", region(0.08), null);
        call("getZoomLevel", map, "{}");
        call("getZoomLevel", wider, "{}");
        List<Object> levels = answers("getZoomLevel", "resolve");
        // Doubling the span from 0.04 to 0.08 lowers the fitted level by one, within 0.01.
        assertEquals(1, number(levels.get(0), "level") - number(levels.get(1), "level"), 0.01);
    }

    @Test
    public void convertCoordinateGivesScreenPoints() throws Exception {
        open("convert");
        // The region's own centre maps to the middle of the 320 by 200 map, (160, 100).
        call("convertCoordinate", map, "{\"latitude\":31.2304,\"longitude\":121.4737}");
        call("convertCoordinate", map, B);
        call("convertCoordinate", flat, B);
        List<Object> points = answers("convertCoordinate", "resolve");
        Object centre = ((Map<?, ?>) points.get(0)).get("position");
        assertEquals(160, number(centre, "x"), 1);
        assertEquals(100, number(centre, "y"), 1);
        Object northEast = ((Map<?, ?>) points.get(1)).get("position");
        // B is north-east of the centre, so it lies right of x 160 and, with screen y growing
        // downward, above y 100.
        assertTrue(number(northEast, "x") > 160 && number(northEast, "y") < 100);
        // The zero-height map has no projection, so its call rejects.
        assertEquals("AirMapView.map.projection is not valid", answers("convertCoordinate", "reject").get(0));
    }

    @Test
    public void takeSnapshotToFileAndBase64() throws Exception {
        open("snapshot");
        // A jpg at half quality goes to a file whose URI is resolved; the image keeps the map's
        // height of 200.
        call("takeSnapshot", map, "{\"format\":\"jpg\",\"quality\":0.5}");
        // The base64 result is scaled to 8 by 8, so its pixel width is 8 times the screen density,
        // rounded.
        call("takeSnapshot", map, "{\"result\":\"base64\",\"width\":8,\"height\":8}");
        // The zero-height map gives no snapshot and webp is not a supported format; both reject,
        // in call order.
        call("takeSnapshot", flat, "{}");
        call("takeSnapshot", map, "{\"format\":\"webp\"}");
        List<Object> shots = answers("takeSnapshot", "resolve");
        File file = new File(Uri.parse((String) shots.get(0)).getPath());
        assertTrue(file.getName().endsWith(".jpg"));
        byte[] jpg = Files.readAllBytes(file.toPath());
        assertEquals(200, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getHeight());
        byte[] png = Base64.decode((String) shots.get(1), Base64.NO_WRAP);
        Bitmap small = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Math.round(8 * host.app.getResources().getDisplayMetrics().density), small.getWidth());
        assertEquals(List.of("Failed to generate bitmap, snapshot = null", "Unsupported snapshot format webp"), answers("takeSnapshot", "reject"));
    }

    @Test
    public void drawRouteShowsTheRouteAndResolves() throws Exception {
        open("drawRoute");
        call("drawRoute", map, route("walking", A, B));
        call("drawRoute", map, route("driving", B, A));
        call("drawRoute", map, route("driving", A, null));
        // The walking and driving routes resolve; the route with no destination rejects.
        assertEquals(2, answers("drawRoute", "resolve").size());
        // the map zoomed to the route: its centre is the middle of the two ends (bd09)
        LatLng centre = ((AirMapView) host.activity().findViewById(map)).map.getMapStatus().target;
        // The ends go through BD09 conversion first, as the map's status is held in those
        // coordinates.
        LatLng a = CoordinateConvert.convertLatLngToBD09(new LatLng(31.215, 121.455));
        LatLng b = CoordinateConvert.convertLatLngToBD09(new LatLng(31.245, 121.49));
        assertEquals((a.latitude + b.latitude) / 2, centre.latitude, 1e-4);
        assertEquals((a.longitude + b.longitude) / 2, centre.longitude, 1e-4);
        assertEquals("AirMapView Draw Route parameters is valid", answers("drawRoute", "reject").get(0));
    }

    @Test
    public void calculateRouteETADrivingAndWalking() throws Exception {
        open("eta");
        call("calculateRouteETA", map, route("driving", A, B));
        call("calculateRouteETA", map, route("walking", A, B));
        call("calculateRouteETA", map, route("walking", A, A));
        List<Object> times = answers("calculateRouteETA", "resolve");
        assertEquals(true, ((Map<?, ?>) times.get(0)).get("isSuccess"));
        // Walking the same route takes more than five times as long as driving.
        assertTrue(number(times.get(1), "time") > 5 * number(times.get(0), "time"));
        // A walking route from A back to A finds no line, and its call rejects.
        assertEquals("AirMapView search walking line failed.", answers("calculateRouteETA", "reject").get(0));
    }

    @Test
    public void calculateRouteDistanceAlongTheStreets() throws Exception {
        open("distance");
        call("calculateRouteDistance", map, route("driving", A, B));
        // A longer walking route, across a larger square.
        call("calculateRouteDistance", map, route("walking", "{\"latitude\":31.2,\"longitude\":121.4}", "{\"latitude\":31.3,\"longitude\":121.5}"));
        call("calculateRouteDistance", map, route("walking", A, null));
        List<Object> distances = answers("calculateRouteDistance", "resolve");
        // 3.3 km north and 3.3 km east; 11.1 km north and 9.5 km east
        assertEquals(6640, number(distances.get(0), "distance"), 150);
        // The tolerances of 150 and 300 metres leave room for the streets the route follows.
        assertEquals(20600, number(distances.get(1), "distance"), 300);
        assertEquals("AirMapView Draw Route parameters is valid", answers("calculateRouteDistance", "reject").get(0));
    }
}
