// Stands for the Baidu search SDK's RoutePlanSearch (not served). It has no road or bus-line
// data: a driving or walking plan is one straight leg between the given start and end, its length
// the distance between them and its time that length at 30 km/h (driving) or 4.5 km/h (walking);
// node titles come from com.baidu.mapapi.search.core.Places when a place lies within 200 m.
// Transit needs bus lines, which it is not given, so a transit search finds no route. A start or
// end without a location finds none; start and end within 10 m of each other are "too near".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchCallbacks;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    private static final double DRIVING_METRES_PER_SECOND = 30000.0 / 3600;
    private static final double WALKING_METRES_PER_SECOND = 4500.0 / 3600;

    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final DrivingRouteResult result = new DrivingRouteResult();
        result.error = check(option.from, option.to);
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            DrivingRouteLine line = new DrivingRouteLine();
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
            fill(line, option.from, option.to, DRIVING_METRES_PER_SECOND);
            step.entrance = line.getStarting();
            step.exit = line.getTerminal();
            step.setDistance(line.getDistance());
            step.setDuration(line.getDuration());
            step.setWayPoints(Arrays.asList(step.entrance.getLocation(), step.exit.getLocation()));
            step.direction = direction(step.entrance.getLocation(), step.exit.getLocation());
            step.numTurns = 1;
            step.entranceInstructions = "从" + step.entrance.getTitle() + "出发";
            step.instructions = "直走" + step.getDistance() + "米";
            step.exitInstructions = step.entrance.getTitle() + "-" + step.exit.getTitle();
            line.setSteps(new ArrayList<DrivingRouteLine.DrivingStep>(Arrays.asList(step)));
            result.getRouteLines().add(line);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final WalkingRouteResult result = new WalkingRouteResult();
        result.error = check(option.from, option.to);
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            WalkingRouteLine line = new WalkingRouteLine();
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep();
            fill(line, option.from, option.to, WALKING_METRES_PER_SECOND);
            step.entrance = line.getStarting();
            step.exit = line.getTerminal();
            step.setDistance(line.getDistance());
            step.setDuration(line.getDuration());
            step.setWayPoints(Arrays.asList(step.entrance.getLocation(), step.exit.getLocation()));
            step.direction = direction(step.entrance.getLocation(), step.exit.getLocation());
            step.entranceInstructions = "从" + step.entrance.getTitle() + "出发";
            step.instructions = "直走" + step.getDistance() + "米";
            step.exitInstructions = step.entrance.getTitle() + "-" + step.exit.getTitle();
            line.setSteps(new ArrayList<WalkingRouteLine.WalkingStep>(Arrays.asList(step)));
            result.getRouteLines().add(line);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final TransitRouteResult result = new TransitRouteResult();
        SearchResult.ERRORNO error = check(option.from, option.to);
        result.error = error == SearchResult.ERRORNO.NO_ERROR ? SearchResult.ERRORNO.RESULT_NOT_FOUND : error;
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private void deliver(final Runnable callback) {
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    callback.run();
                }
            }
        });
    }

    private static SearchResult.ERRORNO check(PlanNode from, PlanNode to) {
        if (from == null || to == null || from.location == null || to.location == null
                || (from.location.latitude == 0 && from.location.longitude == 0)
                || (to.location.latitude == 0 && to.location.longitude == 0)) {
            return SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        if (DistanceUtil.getDistance(from.location, to.location) < 10) {
            return SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        }
        return SearchResult.ERRORNO.NO_ERROR;
    }

    private static void fill(com.baidu.mapapi.search.core.RouteLine<?> line, PlanNode from, PlanNode to,
            double metresPerSecond) {
        RouteNode start = RouteNode.location(from.location);
        start.setTitle(title(from.location, "起点"));
        RouteNode end = RouteNode.location(to.location);
        end.setTitle(title(to.location, "终点"));
        int distance = (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
        line.setStarting(start);
        line.setTerminal(end);
        line.setDistance(distance);
        line.setDuration((int) Math.round(distance / metresPerSecond));
    }

    private static String title(LatLng point, String otherwise) {
        PoiInfo place = Places.nearest(point, 200);
        return place != null && place.name != null ? place.name : otherwise;
    }

    /** Compass direction of the leg in 30-degree units, 0 = north. */
    private static int direction(LatLng from, LatLng to) {
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return (int) (((bearing + 360) % 360) / 30);
    }
}
