// Stands for the Baidu search SDK's DrivingRouteLine (not served).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    public static class DrivingStep extends RouteStep {
        RouteNode entrance;
        RouteNode exit;
        String instructions;
        String entranceInstructions;
        String exitInstructions;
        int numTurns;
        int direction;

        public RouteNode getEntrance() { return entrance; }
        public RouteNode getExit() { return exit; }
        public String getInstructions() { return instructions; }
        public String getEntranceInstructions() { return entranceInstructions; }
        public String getExitInstructions() { return exitInstructions; }
        public int getNumTurns() { return numTurns; }
        public int getDirection() { return direction; }
    }
}
