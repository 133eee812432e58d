// Stands for Baidu's overlayutil OverlayManager (sample code shipped with the Baidu map SDK, not
// served): adds a group of overlays to a map, removes them, and fits the map to them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    BaiduMap mBaiduMap;
    private List<OverlayOptions> mOverlayOptionList;
    List<Overlay> mOverlayList;

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        mOverlayOptionList = new ArrayList<OverlayOptions>();
        mOverlayList = new ArrayList<Overlay>();
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        removeFromMap();
        List<OverlayOptions> overlayOptions = getOverlayOptions();
        if (overlayOptions != null) {
            mOverlayOptionList.addAll(overlayOptions);
        }
        for (OverlayOptions option : mOverlayOptionList) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    public final void removeFromMap() {
        if (mBaiduMap == null) {
            return;
        }
        for (Overlay marker : mOverlayList) {
            marker.remove();
        }
        mOverlayOptionList.clear();
        mOverlayList.clear();
    }

    public void zoomToSpan() {
        if (mBaiduMap == null || mOverlayList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (OverlayOptions option : mOverlayOptionList) {
            if (option instanceof MarkerOptions) {
                builder.include(((MarkerOptions) option).getPosition());
            }
        }
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    /**
     * A route's overlays: its start and end markers and, with two points or more, a line of the given
     * colour through its steps' points; null without a route.
     */
    static List<OverlayOptions> routeOptions(RouteLine<?> route, int color) {
        if (route == null) {
            return null;
        }
        List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
        List<LatLng> points = new ArrayList<LatLng>();
        if (route.getStarting() != null) {
            overlayList.add(new MarkerOptions().position(route.getStarting().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(0)).zIndex(10));
        }
        if (route.getTerminal() != null) {
            overlayList.add(new MarkerOptions().position(route.getTerminal().getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(0)).zIndex(10));
        }
        if (route.getAllStep() != null) {
            for (RouteStep step : route.getAllStep()) {
                if (step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
        }
        if (points.size() >= 2) {
            overlayList.add(line(points, color));
        }
        return overlayList;
    }

    static PolylineOptions line(List<LatLng> points, int color) {
        return new PolylineOptions().points(points).color(color).width(10).zIndex(0);
    }
}
