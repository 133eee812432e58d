// Stands for the Baidu search SDK's TransitRouteLine (not served).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
    public static class TransitStep extends RouteStep {
        public enum TransitRouteStepType { BUSLINE, SUBWAY, WAKLING }

        RouteNode entrance;
        RouteNode exit;
        String instructions;
        TransitRouteStepType stepType;

        public RouteNode getEntrance() { return entrance; }
        public RouteNode getExit() { return exit; }
        public String getInstructions() { return instructions; }
        public TransitRouteStepType getStepType() { return stepType; }
    }
}
