// Stand-in for the XCL-Charts library's DyLine (org.xclcharts, not served): the line that follows the finger over a chart.
package org.xclcharts.renderer.info;

import org.xclcharts.renderer.XEnum;

public class DyLine {
    private XEnum.DyLineStyle dyLineStyle = XEnum.DyLineStyle.Cross;
    private XEnum.LineStyle lineDrawStyle = XEnum.LineStyle.SOLID;
    private float currentX = -1, currentY = -1;
    private boolean invalidate = false;

    public void setDyLineStyle(XEnum.DyLineStyle style) {
        dyLineStyle = style;
    }

    public XEnum.DyLineStyle getDyLineStyle() {
        return dyLineStyle;
    }

    public void setLineDrawStyle(XEnum.LineStyle style) {
        lineDrawStyle = style;
    }

    public XEnum.LineStyle getLineDrawStyle() {
        return lineDrawStyle;
    }

    public void setCurrentXY(float x, float y) {
        invalidate = x != currentX || y != currentY;
        currentX = x;
        currentY = y;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public boolean isInvalidate() {
        return invalidate;
    }
}
