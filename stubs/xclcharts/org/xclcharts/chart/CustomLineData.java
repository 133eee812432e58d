// Stand-in for the XCL-Charts library's CustomLineData (org.xclcharts, not served): a fixed line across the plot at a value.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class CustomLineData {
    private final String label;
    private final Double value;
    private final int color;
    private final int lineStroke;
    private XEnum.DotStyle customLineCap = XEnum.DotStyle.DOT;
    private Paint.Align labelHorizontalPostion = Paint.Align.LEFT;
    private final Paint lineLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomLineData(String label, Double value, int color, int lineStroke) {
        this.label = label;
        this.value = value;
        this.color = color;
        this.lineStroke = lineStroke;
    }

    public String getLabel() {
        return label;
    }

    public Double getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public int getLineStroke() {
        return lineStroke;
    }

    public void setCustomLineCap(XEnum.DotStyle style) {
        customLineCap = style;
    }

    public void setLabelHorizontalPostion(Paint.Align align) {
        labelHorizontalPostion = align;
    }

    public Paint getLineLabelPaint() {
        return lineLabelPaint;
    }
}
