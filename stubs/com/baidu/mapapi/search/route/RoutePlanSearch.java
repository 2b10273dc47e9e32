// Stand-in for the Baidu map SDK's route search (a server there). The route is worked out here
// from the two ends: along a street grid, first east-west, then north-south; its length is the
// legs' great-circle lengths, its duration that length at 10 m/s driving or 1.25 m/s walking.
// Ends closer than 10 m give ST_EN_TOO_NEAR. The result comes on the main thread, later.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double DRIVING_SPEED = 10, WALKING_SPEED = 1.25, TOO_NEAR = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        List<RouteStep> steps = plan(option.from.getLocation(), option.to.getLocation(), result);
        if (steps != null) {
            int distance = distance(steps);
            result.lines.add(new DrivingRouteLine(steps, distance, (int) Math.round(distance / DRIVING_SPEED)));
        }
        final OnGetRoutePlanResultListener to = listener;
        return handler.post(new Runnable() {
            @Override
            public void run() {
                to.onGetDrivingRouteResult(result);
            }
        });
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        List<RouteStep> steps = plan(option.from.getLocation(), option.to.getLocation(), result);
        if (steps != null) {
            int distance = distance(steps);
            result.lines.add(new WalkingRouteLine(steps, distance, (int) Math.round(distance / WALKING_SPEED)));
        }
        final OnGetRoutePlanResultListener to = listener;
        return handler.post(new Runnable() {
            @Override
            public void run() {
                to.onGetWalkingRouteResult(result);
            }
        });
    }

    private static List<RouteStep> plan(LatLng from, LatLng to, SearchResult result) {
        if (meters(from, to) < TOO_NEAR) {
            result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
            return null;
        }
        // Any two ends 10 m or more apart give NO_ERROR and exactly one route here, whereas the
        // Baidu SDK's server search can also answer with errors such as RESULT_NOT_FOUND.
        result.error = SearchResult.ERRORNO.NO_ERROR;
        LatLng corner = new LatLng(from.latitude, to.longitude);
        List<RouteStep> steps = new ArrayList<>();
        steps.add(new RouteStep(Arrays.asList(from, corner)));
        steps.add(new RouteStep(Arrays.asList(corner, to)));
        return steps;
    }

    private static int distance(List<RouteStep> steps) {
        double sum = 0;
        for (RouteStep step : steps) {
            List<LatLng> points = step.getWayPoints();
            for (int i = 1; i < points.size(); i++) {
                sum += meters(points.get(i - 1), points.get(i));
            }
        }
        return (int) Math.round(sum);
    }

    private static double meters(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
