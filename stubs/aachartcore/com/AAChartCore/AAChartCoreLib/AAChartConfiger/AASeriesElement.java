// Stand-in for the AAChartCore chart library's AASeriesElement (com.AAChartCore, not served):
// one data series (name, values, labels) kept as given.
package com.AAChartCore.AAChartCoreLib.AAChartConfiger;

import com.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;

public class AASeriesElement {
    public String name;
    public Object[] data;
    public AADataLabels dataLabels;

    public AASeriesElement name(String name) { this.name = name; return this; }
    public AASeriesElement data(Object[] data) { this.data = data; return this; }
    public AASeriesElement dataLabels(AADataLabels dataLabels) { this.dataLabels = dataLabels; return this; }
}
