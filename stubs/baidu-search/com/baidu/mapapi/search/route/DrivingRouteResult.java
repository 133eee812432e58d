// Stands for the Baidu search SDK's DrivingRouteResult (not served): the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

    public List<DrivingRouteLine> getRouteLines() { return routeLines; }
    public void setRouteLines(List<DrivingRouteLine> routeLines) { this.routeLines = routeLines; }
}
