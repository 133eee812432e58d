// Stand-in for the AAChartCore chart library's AAChartModel (com.AAChartCore, not served):
// a plain holder of the chart settings and data the app hands it; AAChartView draws from it.
package com.AAChartCore.AAChartCoreLib.AAChartConfiger;

public class AAChartModel {
    public String chartType;
    public String title;
    public String yAxisTitle;
    public String backgroundColor;
    public String animationType;
    public Integer animationDuration;
    public String stacking;
    public String markerSymbolStyle;
    public Float markerRadius;
    public Float yAxisGridLineWidth;
    public Boolean dataLabelsEnabled;
    public Boolean touchEventEnabled;
    public Boolean legendEnabled;
    public Boolean tooltipEnabled;
    public String tooltipValueSuffix;
    public String[] colorsTheme;
    public String[] categories;
    public Object[] series;

    public AAChartModel chartType(String chartType) { this.chartType = chartType; return this; }
    public AAChartModel title(String title) { this.title = title; return this; }
    public AAChartModel yAxisTitle(String yAxisTitle) { this.yAxisTitle = yAxisTitle; return this; }
    public AAChartModel backgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; return this; }
    public AAChartModel animationType(String animationType) { this.animationType = animationType; return this; }
    public AAChartModel animationDuration(Integer animationDuration) { this.animationDuration = animationDuration; return this; }
    public AAChartModel stacking(String stacking) { this.stacking = stacking; return this; }
    public AAChartModel markerSymbolStyle(String markerSymbolStyle) { this.markerSymbolStyle = markerSymbolStyle; return this; }
    public AAChartModel markerRadius(Float markerRadius) { this.markerRadius = markerRadius; return this; }
    public AAChartModel yAxisGridLineWidth(Float yAxisGridLineWidth) { this.yAxisGridLineWidth = yAxisGridLineWidth; return this; }
    public AAChartModel dataLabelsEnabled(Boolean dataLabelsEnabled) { this.dataLabelsEnabled = dataLabelsEnabled; return this; }
    public AAChartModel touchEventEnabled(Boolean touchEventEnabled) { this.touchEventEnabled = touchEventEnabled; return this; }
    public AAChartModel legendEnabled(Boolean legendEnabled) { this.legendEnabled = legendEnabled; return this; }
    public AAChartModel tooltipEnabled(Boolean tooltipEnabled) { this.tooltipEnabled = tooltipEnabled; return this; }
    public AAChartModel tooltipValueSuffixSet(String tooltipValueSuffix) { this.tooltipValueSuffix = tooltipValueSuffix; return this; }
    public AAChartModel colorsTheme(String[] colorsTheme) { this.colorsTheme = colorsTheme; return this; }
    public AAChartModel categories(String[] categories) { this.categories = categories; return this; }
    public AAChartModel series(Object[] series) { this.series = series; return this; }
}
