// Stands for the Baidu search SDK's RouteStep (not served): one leg of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
    protected int distance;
    protected int duration;
    protected List<LatLng> wayPoints;

    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public List<LatLng> getWayPoints() { return wayPoints; }
    public void setWayPoints(List<LatLng> wayPoints) { this.wayPoints = wayPoints; }
}
