// Stands for the Baidu search SDK's BikingRouteResult (not served); this stand-in plans none.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
