// Stand-in for the AAChartCore chart library's AAMoveOverEventMessageModel (com.AAChartCore, not
// served): what AAChartView reports when a point of the chart is touched.
package com.AAChartCore.AAChartCoreLib.AAChartConfiger;

import com.google.gson.internal.LinkedTreeMap;

public class AAMoveOverEventMessageModel {
    public String componentId;
    public String name;
    public String category;
    public Double x;
    public Double y;
    public Double index;
    public LinkedTreeMap offset;
}
