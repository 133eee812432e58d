// Stands for the Baidu search SDK's WalkingRouteResult (not served): the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private List<WalkingRouteLine> routeLines = new ArrayList<WalkingRouteLine>();

    public List<WalkingRouteLine> getRouteLines() { return routeLines; }
    public void setRouteLines(List<WalkingRouteLine> routeLines) { this.routeLines = routeLines; }
}
