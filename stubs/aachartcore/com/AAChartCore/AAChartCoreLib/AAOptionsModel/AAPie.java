// Stand-in for the AAChartCore chart library's AAPie (com.AAChartCore, not served): a pie series
// of {name, value} pairs.
package com.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAPie {
    public String name;
    public Float size;
    public Object[] data;

    public AAPie name(String name) { this.name = name; return this; }
    public AAPie size(Float size) { this.size = size; return this; }
    public AAPie data(Object[] data) { this.data = data; return this; }
}
