// Stand-in for the XCL-Charts library's ToolTip (org.xclcharts, not served): the lines of a tip box shown at the touched point.
package org.xclcharts.renderer.info;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;

import java.util.ArrayList;
import java.util.List;

public class ToolTip {
    private final List<String> lines = new ArrayList<String>();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentX, currentY;
    private XEnum.DyInfoStyle style = XEnum.DyInfoStyle.RECT;
    private XEnum.DyInfoStyle infoStyle = XEnum.DyInfoStyle.RECT;
    private Paint.Align align = Paint.Align.LEFT;

    public ToolTip() {
        backgroundPaint.setColor(Color.LTGRAY);
    }

    public void setCurrentXY(float x, float y) {
        currentX = x;
        currentY = y;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public void setStyle(XEnum.DyInfoStyle style) {
        this.style = style;
    }

    public void setInfoStyle(XEnum.DyInfoStyle style) {
        infoStyle = style;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public void addToolTip(PlotDot dot, String text, Paint paint) {
        lines.add(text);
    }

    public void addToolTip(String text, Paint paint) {
        lines.add(text);
    }

    public List<String> getLines() {
        return lines;
    }

    public void clear() {
        lines.clear();
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }
}
