// Stand-in for the XCL-Charts library's PlotDot (org.xclcharts, not served): a marker's style and colour.
package org.xclcharts.renderer.line;

import android.graphics.Color;

import org.xclcharts.renderer.XEnum;

public class PlotDot {
    private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
    private int color = Color.BLACK;

    public void setDotStyle(XEnum.DotStyle style) {
        dotStyle = style;
    }

    public XEnum.DotStyle getDotStyle() {
        return dotStyle;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
