// Stand-in for the AAChartCore chart library's AAColor (com.AAChartCore, not served).
package com.AAChartCore.AAChartCoreLib.AATools;

public class AAColor {
    public static String redColor() {
        return "#ff0000";
    }
}
