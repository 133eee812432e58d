// Stands for the Baidu search SDK's WalkingRouteLine (not served).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
    public static class WalkingStep extends RouteStep {
        RouteNode entrance;
        RouteNode exit;
        String instructions;
        String entranceInstructions;
        String exitInstructions;
        int direction;

        public RouteNode getEntrance() { return entrance; }
        public RouteNode getExit() { return exit; }
        public String getInstructions() { return instructions; }
        public String getEntranceInstructions() { return entranceInstructions; }
        public String getExitInstructions() { return exitInstructions; }
        public int getDirection() { return direction; }
    }
}
