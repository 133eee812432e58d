// Stands for the Baidu map SDK's Polyline (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points;
    int color;

    public List<LatLng> getPoints() { return points; }
}
