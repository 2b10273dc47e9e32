/*
 * Exposes map operations on a native map view to JavaScript: reading the zoom level, projecting a
 * latitude/longitude to screen pixels, capturing a snapshot as a cached file URI or a base64
 * string, and planning walking or driving routes so the first route is drawn or its duration or
 * distance is returned. Each method receives a view tag and queues a UIBlock on UIManagerModule,
 * because the tag can only be resolved to an AirMapView through the NativeViewHierarchyManager
 * that the block receives. The promise is then settled inside that block, or later in a snapshot
 * or route-search callback. Route options are parsed into the nested MapRouteParams classes, and
 * their coordinates pass through CoordinateConvert.convertLatLngToBD09 before any map call. Drawn
 * route overlays are kept in mRouteOverlays, which each successful draw empties and refills and
 * which instance teardown clears.
 */
package ctrip.android.reactnative.views.mapview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

import ctrip.business.map.CtripBaiduDrivingRouteOverlay;
import ctrip.business.map.CtripBaiduOverlayManager;
import ctrip.business.map.CtripBaiduWalkingRouteOverlay;
import ctrip.crn.proxy.utils.ReactNativeJson;
import ctrip.foundation.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class AirMapModule extends ReactContextBaseJavaModule {
    /**
     * Values accepted for the snapshot "format" option; any other string makes takeSnapshot reject
     * before touching the view.
     */
    private static final String SNAPSHOT_FORMAT_PNG = "png";
    private static final String SNAPSHOT_FORMAT_JPG = "jpg";
    /**
     * Values for the snapshot "result" option: a temporary file whose URI is returned, or the
     * compressed bytes returned as base64 text.
     */
    private static final String SNAPSHOT_RESULT_FILE = "file";
    private static final String SNAPSHOT_RESULT_BASE64 = "base64";

    /**
     * Route overlays currently on a map; drawRoute removes and replaces them on every successful
     * search, so at most the latest drawn route stays visible through this module, and
     * onCatalystInstanceDestroy removes whatever is left.
     */
    private List<CtripBaiduOverlayManager> mRouteOverlays = new ArrayList<>();

    public AirMapModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AirMapModule";
    }

    public Activity getActivity() {
        return getCurrentActivity();
    }

    /**
     * Closes a stream while swallowing IOException, so cleanup never replaces the error or result
     * the caller is about to report; a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // do nothing
            }
        }
    }

    /**
     * Resolves with a map {level} holding the current zoom of the tagged view's map; options is
     * not read.
     */
    @ReactMethod
    public void getZoomLevel(final int tag, ReadableMap options, final Promise promise) {

        final UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                AirMapView view = (AirMapView) nativeViewHierarchyManager.resolveView(tag);
                WritableMap result = new WritableNativeMap();
                // Every link from the view down to its map status is checked, because any of them
                // may be missing while the view is still being set up or torn down.
                if (view != null && view.getMapView() != null && view.getMapView().getMap() != null && view.getMapView().getMap().getMapStatus() != null) {
                    result.putDouble("level", view.getMapView().getMap().getMapStatus().zoom);
                } else {
                    // Fallback when the zoom cannot be read: callers always get a level, here 10,
                    // instead of a rejection.
                    result.putDouble("level", 10D);
                }
                promise.resolve(result);
            }
        });
    }

    /**
     * Resolves with {position: {x, y}}, the screen point where the given latitude/longitude falls
     * on the tagged view's map.
     */
    @ReactMethod
    public void convertCoordinate(final int tag, final ReadableMap options, final Promise promise) {

        final UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                AirMapView view = (AirMapView) nativeViewHierarchyManager.resolveView(tag);

                if (view == null) {
                    promise.reject("AirMapView not found");
                } else if (view.map == null) {
                    promise.reject("AirMapView.map is not valid");
                } else if (null != options) {
                    // Both keys are read as doubles from the options map and then wrapped in
                    // LatLng in latitude, longitude order.
                    double longitude = options.getDouble("longitude");
                    double latitude = options.getDouble("latitude");

                    if (view.map.getProjection() != null) {
                        LatLng latLng = new LatLng(latitude, longitude);
                        // The coordinate is converted before projecting, so callers pass
                        // coordinates in the input system and get pixels for the map's own system.
                        latLng = CoordinateConvert.convertLatLngToBD09(latLng);
                        // The projection is asked only after the null check above, since a map
                        // without a projection cannot map coordinates to pixels.
                        Point point = view.map.getProjection().toScreenLocation(latLng);

                        WritableMap result = new WritableNativeMap();
                        WritableMap position = new WritableNativeMap();
                        position.putDouble("x", point.x);
                        position.putDouble("y", point.y);
                        result.putMap("position", position);

                        promise.resolve(result);
                    } else {
                        promise.reject("AirMapView.map.projection is not valid");
                    }
                }
            }
        });
    }

    /**
     * Captures the tagged map as an image; all options are read and validated on the calling
     * thread before the UI block is queued, so a bad format rejects without resolving the view.
     */
    @ReactMethod
    public void takeSnapshot(final int tag, ReadableMap options, final Promise promise) {
        final ReactApplicationContext context = getReactApplicationContext();

        // Get options
        final String format = options.hasKey("format")
                ? options.getString("format")
                : SNAPSHOT_FORMAT_PNG;

        // Chooses the encoder from the format string; for example "jpg" gives JPEG, while "jpeg"
        // gives null and leads to a rejection below.
        final Bitmap.CompressFormat compressFormat =
                format.equals(SNAPSHOT_FORMAT_PNG) ? Bitmap.CompressFormat.PNG :
                        format.equals(SNAPSHOT_FORMAT_JPG) ? Bitmap.CompressFormat.JPEG :
                                null;
        if (compressFormat == null) {
            promise.reject("Unsupported snapshot format " + format);
            return;
        }

        // Quality is a fraction from 0 to 1, later multiplied by 100 for Bitmap.compress; for
        // example 0.8 becomes 80, and the default 1.0 becomes 100. PNG output ignores this value.
        final double quality = options.hasKey("quality")
                ? options.getDouble("quality")
                : 1.0;

        // Density converts the requested size from density-independent units to pixels.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Requested width in pixels, 0 when absent; for example width 150 on a density-2.0 screen
        // gives 300. The fraction is truncated by the int cast.
        final Integer width = options.hasKey("width")
                ? (int) (displayMetrics.density * options.getDouble("width"))
                : 0;

        final Integer height = options.hasKey("height")
                ? (int) (displayMetrics.density * options.getDouble("height"))
                : 0;

        // Chooses how the image is returned; the two branches below handle "file" and "base64".
        final String result = options.hasKey("result")
                ? options.getString("result")
                : SNAPSHOT_RESULT_FILE;

        // Get the map view
        final UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        // The map lookup and the snapshot call run inside the UI block, where views can be
        // resolved by tag.
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                AirMapView view = (AirMapView) nativeViewHierarchyManager.resolveView(tag);

                if (view == null) {
                    promise.reject("AirMapView not found");
                } else if (view.map == null) {
                    promise.reject("AirMapView.map is not valid");
                } else {
                    // Snapshot delivery is asynchronous, so the promise is settled from this
                    // callback, not from the UI block itself.
                    view.map.snapshot(new BaiduMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(@Nullable Bitmap bitmap) {
                            if (bitmap == null) {
                                promise.reject("Failed to generate bitmap, snapshot = null");
                            } else {
                                // Maybe scale
                                if (width != 0 && height != 0 && (!width.equals(bitmap.getWidth()) || !height.equals(bitmap.getHeight()))) {
                                    // Scaling happens only when both width and height were given
                                    // and differ from the captured size; for example 300x200
                                    // requested over a 600x400 capture rescales with filtering,
                                    // while a width alone leaves the bitmap untouched.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                }

                                if (result.equals(SNAPSHOT_RESULT_FILE)) {
                                    // Save to disk
                                    File file;
                                    FileOutputStream out;
                                    try {
                                        // Temporary file in the app cache directory named
                                        // AirMapSnapshot plus generated characters and the format
                                        // as extension, such as ".png"; creation or open failure
                                        // rejects with the exception.
                                        file = File.createTempFile(
                                                "AirMapSnapshot",
                                                "." + format,
                                                context.getCacheDir()
                                        );
                                        out = new FileOutputStream(file);
                                    } catch (Exception e) {
                                        promise.reject(e);
                                        return;
                                    }

                                    // Compress and save
                                    try {
                                        // Compression writes straight into the file stream; on
                                        // failure the stream is closed before rejecting, so no
                                        // file handle stays open.
                                        bitmap.compress(compressFormat, (int) (quality * 100), out);
                                    } catch (Exception e) {
                                        closeQuietly(out);
                                        promise.reject(e);
                                        return;
                                    }

                                    // Cleanup
                                    closeQuietly(out);

                                    // Parse result
                                    String resultURL = FileUtil.getFileUri(file).toString();
                                    // The promise resolves with the file URI string rather than a
                                    // map, so callers receive a plain string in this mode.
                                    promise.resolve(resultURL);
                                } else if (result.equals(SNAPSHOT_RESULT_BASE64)) {
                                    // In-memory buffer for the base64 mode; no file is created.
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    try {
                                        bitmap.compress(compressFormat, (int) (quality * 100), out);
                                    } catch (Exception e) {
                                        promise.reject(e);
                                        return;
                                    }
                                    // Closing a ByteArrayOutputStream has no effect, so
                                    // toByteArray below still returns every compressed byte.
                                    closeQuietly(out);
                                    // NO_WRAP keeps the encoded text on one line, with no line
                                    // breaks inserted every 76 characters.
                                    String encodedImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                                    promise.resolve(encodedImage);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Plans a route between two points and draws the first route found on the tagged map,
     * resolving with null once the overlay is added.
     */
    @ReactMethod
    public void drawRoute(final int tag, ReadableMap options, final Promise promise) {
        if (null != options) {
            // Options are mapped onto MapRouteParams by field name, so the keys must be
            // transportType, startLatLng, destLatLng and options.
            final MapRouteParams mapRouteParams = ReactNativeJson.convertToPOJO(options, MapRouteParams.class);

            LatLng startLatLng = null;
            // A missing start point leaves startLatLng null, which the UI block turns into a
            // rejection instead of searching.
            if (null != mapRouteParams && null != mapRouteParams.startLatLng) {
                startLatLng = new LatLng(mapRouteParams.startLatLng.latitude, mapRouteParams.startLatLng.longitude);
                startLatLng = CoordinateConvert.convertLatLngToBD09(startLatLng);
            }

            LatLng destLatLng = null;
            if (null != mapRouteParams && null != mapRouteParams.destLatLng) {
                destLatLng = new LatLng(mapRouteParams.destLatLng.latitude, mapRouteParams.destLatLng.longitude);
                destLatLng = CoordinateConvert.convertLatLngToBD09(destLatLng);
            }

            // Final copies are needed because the anonymous UIBlock can only capture effectively
            // final locals.
            final LatLng routeStart = startLatLng;
            final LatLng routeDest = destLatLng;

            final UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            uiManager.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    AirMapView view = (AirMapView) nativeViewHierarchyManager.resolveView(tag);

                    if (view == null) {
                        promise.reject("AirMapView not found");
                    } else if (view.map == null) {
                        promise.reject("AirMapView.map is not valid");
                    } else if (null == mapRouteParams || null == routeStart || null == routeDest) {
                        promise.reject("AirMapView Draw Route parameters is valid");
                    } else {
                        // A new search object is made per call, so each request gets its own
                        // listener and promise.
                        RoutePlanSearch search = RoutePlanSearch.newInstance();
                        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
                            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                                // Success requires no search error and a non-null first route
                                // line; only that first line is drawn, and any other outcome
                                // rejects.
                                if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR && null != result.getRouteLines() && !result.getRouteLines().isEmpty() && null != result.getRouteLines().get(0)) {
                                    // 清除之前的路线overlay
                                    if (null != mRouteOverlays) {
                                        // Old overlays are removed before the new one is added, so
                                        // repeated draws replace the route instead of stacking
                                        // routes.
                                        for (CtripBaiduOverlayManager routeOverlay : mRouteOverlays) {
                                            routeOverlay.removeFromMap();
                                        }
                                        mRouteOverlays.clear();
                                    } else {
                                        mRouteOverlays = new ArrayList<>();
                                    }

                                    // The overlay is bound to this view's map, then given the
                                    // route data, added and zoomed; it is recorded in
                                    // mRouteOverlays for later removal.
                                    CtripBaiduWalkingRouteOverlay overlay = new CtripBaiduWalkingRouteOverlay(view.map);
                                    overlay.setData(result.getRouteLines().get(0));
                                    overlay.addToMap();
                                    overlay.zoomToSpan();
                                    mRouteOverlays.add(overlay);
                                    promise.resolve(null);
                                } else {
                                    promise.reject("AirMapView search walking line failed.");
                                }
                            }

                            // Transit, mass transit, indoor and biking results are left empty
                            // because this method only issues driving or walking searches.
                            public void onGetTransitRouteResult(TransitRouteResult result) {

                            }

                            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

                            }

                            // Same flow as the walking handler, using the driving overlay type for
                            // the driving route line.
                            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                                if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR && null != result.getRouteLines() && !result.getRouteLines().isEmpty() && null != result.getRouteLines().get(0)) {
                                    // 清除之前的路线overlay
                                    if (null != mRouteOverlays) {
                                        for (CtripBaiduOverlayManager routeOverlay : mRouteOverlays) {
                                            routeOverlay.removeFromMap();
                                        }
                                        mRouteOverlays.clear();
                                    } else {
                                        mRouteOverlays = new ArrayList<>();
                                    }

                                    CtripBaiduDrivingRouteOverlay overlay = new CtripBaiduDrivingRouteOverlay(view.map);
                                    overlay.setData(result.getRouteLines().get(0));
                                    overlay.addToMap();
                                    overlay.zoomToSpan();
                                    mRouteOverlays.add(overlay);
                                    promise.resolve(null);
                                } else {
                                    promise.reject("AirMapView search walking line failed.");
                                }
                            }

                            public void onGetIndoorRouteResult(IndoorRouteResult result) {

                            }

                            public void onGetBikingRouteResult(BikingRouteResult result) {

                            }
                        };

                        // The listener is attached before the search starts so that the
                        // asynchronous result has a handler.
                        search.setOnGetRoutePlanResultListener(listener);

                        // Only "driving", in any letter case, selects a driving search; every
                        // other value, including a missing transportType, searches for a walking
                        // route.
                        if ("driving".equalsIgnoreCase(mapRouteParams.transportType)) {
                            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption().from(PlanNode.withLocation(routeStart)).to(PlanNode.withLocation(routeDest));
                            search.drivingSearch(drivingRoutePlanOption);
                        } else {
                            WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption().from(PlanNode.withLocation(routeStart)).to(PlanNode.withLocation(routeDest));
                            search.walkingSearch(walkingRoutePlanOption);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the same search as drawRoute but draws nothing and leaves mRouteOverlays alone,
     * resolving with {isSuccess: true, time} from the first route line.
     */
    @ReactMethod
    public void calculateRouteETA(final int tag, ReadableMap options, final Promise promise) {
        if (null != options) {
            final MapRouteParams mapRouteParams = ReactNativeJson.convertToPOJO(options, MapRouteParams.class);

            LatLng startLatLng = null;
            if (null != mapRouteParams && null != mapRouteParams.startLatLng) {
                startLatLng = new LatLng(mapRouteParams.startLatLng.latitude, mapRouteParams.startLatLng.longitude);
                startLatLng = CoordinateConvert.convertLatLngToBD09(startLatLng);
            }

            LatLng destLatLng = null;
            if (null != mapRouteParams && null != mapRouteParams.destLatLng) {
                destLatLng = new LatLng(mapRouteParams.destLatLng.latitude, mapRouteParams.destLatLng.longitude);
                destLatLng = CoordinateConvert.convertLatLngToBD09(destLatLng);
            }

            final LatLng routeStart = startLatLng;
            final LatLng routeDest = destLatLng;

            final UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            uiManager.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    AirMapView view = (AirMapView) nativeViewHierarchyManager.resolveView(tag);

                    if (view == null) {
                        promise.reject("AirMapView not found");
                    } else if (view.map == null) {
                        promise.reject("AirMapView.map is not valid");
                    } else if (null == mapRouteParams || null == routeStart || null == routeDest) {
                        promise.reject("AirMapView Draw Route parameters is valid");
                    } else {
                        RoutePlanSearch search = RoutePlanSearch.newInstance();
                        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
                            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                                if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR && null != result.getRouteLines() && !result.getRouteLines().isEmpty() && null != result.getRouteLines().get(0)) {
                                    WalkingRouteLine line = result.getRouteLines().get(0);
                                    WritableMap resultWritableMap = new WritableNativeMap();
                                    resultWritableMap.putBoolean("isSuccess", true);
                                    // The time is the route line's getDuration value, passed
                                    // through as an int.
                                    resultWritableMap.putInt("time", line.getDuration());
                                    promise.resolve(resultWritableMap);
                                } else {
                                    promise.reject("AirMapView search walking line failed.");
                                }
                            }

                            public void onGetTransitRouteResult(TransitRouteResult result) {

                            }

                            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

                            }

                            // Driving results give the same reply shape as walking ones, so the
                            // caller can read time without knowing the transport type.
                            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                                if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR && null != result.getRouteLines() && !result.getRouteLines().isEmpty() && null != result.getRouteLines().get(0)) {
                                    DrivingRouteLine line = result.getRouteLines().get(0);
                                    WritableMap resultWritableMap = new WritableNativeMap();
                                    resultWritableMap.putBoolean("isSuccess", true);
                                    resultWritableMap.putInt("time", line.getDuration());
                                    promise.resolve(resultWritableMap);
                                } else {
                                    promise.reject("AirMapView search walking line failed.");
                                }
                            }

                            public void onGetIndoorRouteResult(IndoorRouteResult result) {

                            }

                            public void onGetBikingRouteResult(BikingRouteResult result) {

                            }
                        };

                        search.setOnGetRoutePlanResultListener(listener);
                        if ("driving".equalsIgnoreCase(mapRouteParams.transportType)) {
                            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption().from(PlanNode.withLocation(routeStart)).to(PlanNode.withLocation(routeDest));
                            search.drivingSearch(drivingRoutePlanOption);;
                        } else {
                            WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption().from(PlanNode.withLocation(routeStart)).to(PlanNode.withLocation(routeDest));
                            search.walkingSearch(walkingRoutePlanOption);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same search flow as calculateRouteETA, but resolves with {isSuccess: true, distance} taken
     * from the first route line.
     */
    @ReactMethod
    public void calculateRouteDistance(final int tag, ReadableMap options, final Promise promise) {
        if (null != options) {
            final MapRouteParams mapRouteParams = ReactNativeJson.convertToPOJO(options, MapRouteParams.class);

            LatLng startLatLng = null;
            if (null != mapRouteParams && null != mapRouteParams.startLatLng) {
                startLatLng = new LatLng(mapRouteParams.startLatLng.latitude, mapRouteParams.startLatLng.longitude);
                startLatLng = CoordinateConvert.convertLatLngToBD09(startLatLng);
            }

            LatLng destLatLng = null;
            if (null != mapRouteParams && null != mapRouteParams.destLatLng) {
                destLatLng = new LatLng(mapRouteParams.destLatLng.latitude, mapRouteParams.destLatLng.longitude);
                destLatLng = CoordinateConvert.convertLatLngToBD09(destLatLng);
            }

            final LatLng routeStart = startLatLng;
            final LatLng routeDest = destLatLng;

            final UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            uiManager.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    AirMapView view = (AirMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (view == null) {
                        promise.reject("AirMapView not found");
                    } else if (view.map == null) {
                        promise.reject("AirMapView.map is not valid");
                    } else if (null == mapRouteParams || null == routeStart || null == routeDest) {
                        promise.reject("AirMapView Draw Route parameters is valid");
                    } else {
                        RoutePlanSearch search = RoutePlanSearch.newInstance();
                        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
                            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                                if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR && null != result.getRouteLines() && !result.getRouteLines().isEmpty() && null != result.getRouteLines().get(0)) {
                                    WalkingRouteLine line = result.getRouteLines().get(0);
                                    WritableMap resultWritableMap = new WritableNativeMap();
                                    resultWritableMap.putBoolean("isSuccess", true);
                                    // The distance is the route line's getDistance value, passed
                                    // through as an int.
                                    resultWritableMap.putInt("distance", line.getDistance());
                                    promise.resolve(resultWritableMap);
                                } else {
                                    promise.reject("AirMapView search walking line failed.");
                                }
                            }

                            public void onGetTransitRouteResult(TransitRouteResult result) {

                            }

                            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

                            }

                            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                                if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR && null != result.getRouteLines() && !result.getRouteLines().isEmpty() && null != result.getRouteLines().get(0)) {
                                    DrivingRouteLine line = result.getRouteLines().get(0);
                                    WritableMap resultWritableMap = new WritableNativeMap();
                                    resultWritableMap.putBoolean("isSuccess", true);
                                    resultWritableMap.putInt("distance", line.getDistance());
                                    promise.resolve(resultWritableMap);
                                } else {
                                    promise.reject("AirMapView search walking line failed.");
                                }
                            }

                            public void onGetIndoorRouteResult(IndoorRouteResult result) {

                            }

                            public void onGetBikingRouteResult(BikingRouteResult result) {

                            }
                        };

                        search.setOnGetRoutePlanResultListener(listener);
                        if ("driving".equalsIgnoreCase(mapRouteParams.transportType)) {
                            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption().from(PlanNode.withLocation(routeStart)).to(PlanNode.withLocation(routeDest));
                            search.drivingSearch(drivingRoutePlanOption);;
                        } else {
                            WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption().from(PlanNode.withLocation(routeStart)).to(PlanNode.withLocation(routeDest));
                            search.walkingSearch(walkingRoutePlanOption);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs when the React instance is torn down; overlays drawn by drawRoute are removed from
     * their maps so they do not outlive the bridge.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        if (null != mRouteOverlays && !mRouteOverlays.isEmpty()) {
            for (CtripBaiduOverlayManager routeOverlay : mRouteOverlays) {
                // Each removal is wrapped separately, so one failing overlay does not stop the
                // rest from being removed, and the list is still cleared.
                try {
                    routeOverlay.removeFromMap();
                } catch (Exception ignored) {
                }
            }
            mRouteOverlays.clear();
        }
    }

    /**
     * Coordinate pair filled by ReactNativeJson from the startLatLng and destLatLng option
     * objects; unset fields stay 0.
     */
    private static class LatLngParams{
        public double latitude;
        public double longitude;
    }

    /**
     * Edge inset values parsed from options.edgeInsets.
     */
    private static class EdgeParams{
        public double top;
        public double left;
        public double bottom;
        public double right;
    }

    /**
     * Nested "options" object inside the route parameters, holding the edge insets.
     */
    private static class OptionsParams{
        public AirMapModule.EdgeParams edgeInsets;
    }

    /**
     * Route request shape for drawRoute, calculateRouteETA and calculateRouteDistance; start and
     * destination must both be present or the request is rejected inside the UI block.
     */
    private static class MapRouteParams{
        public String transportType;
        public AirMapModule.LatLngParams startLatLng;
        public AirMapModule.LatLngParams destLatLng;
        public AirMapModule.OptionsParams options;
    }
}
