// Stand-in for the AAChartCore chart library's AAStyle (com.AAChartCore, not served).
package com.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAStyle {
    public String color;
    public Float fontSize;

    public AAStyle color(String color) { this.color = color; return this; }
    public AAStyle fontSize(Float fontSize) { this.fontSize = fontSize; return this; }
}
