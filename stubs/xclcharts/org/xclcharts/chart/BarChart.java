// Stand-in for the XCL-Charts library's BarChart (org.xclcharts, not served): a plain bar renderer. It keeps the series,
// categories and axis settings it is given, draws one bar a value (side by side, or stacked in
// StackBarChart; vertical or horizontal), remembers where each bar lies for touches, and draws
// the focus box and tip lines it is asked for.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.info.ToolTip;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends XChart {

    /** An axis: its paints, its range and steps, its label formatter, shown or hidden. */
    public static class Axis {
        private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float tickLabelRotateAngle = 0f;
        private double axisMax = 10d;
        private double axisMin = 0d;
        private double axisSteps = 1d;
        private int detailModeSteps = 1;
        private boolean visible = true;
        private IFormatterTextCallBack labelFormatter;

        public Axis() {
            tickLabelPaint.setTextSize(20f);
        }

        public Paint getAxisPaint() { return axisPaint; }
        public Paint getTickMarksPaint() { return tickMarksPaint; }
        public Paint getTickLabelPaint() { return tickLabelPaint; }
        public void setTickLabelRotateAngle(float angle) { tickLabelRotateAngle = angle; }
        public float getTickLabelRotateAngle() { return tickLabelRotateAngle; }
        public void setAxisMax(double max) { axisMax = max; }
        public double getAxisMax() { return axisMax; }
        public void setAxisMin(double min) { axisMin = min; }
        public double getAxisMin() { return axisMin; }
        public void setAxisSteps(double steps) { axisSteps = steps; }
        public double getAxisSteps() { return axisSteps; }
        public void setDetailModeSteps(int steps) { detailModeSteps = steps; }
        public void setLabelFormatter(IFormatterTextCallBack formatter) { labelFormatter = formatter; }
        public void hide() { visible = false; }
        public void show() { visible = true; }
        public boolean isShow() { return visible; }

        public String formatLabel(String value) {
            return labelFormatter != null ? labelFormatter.textFormatter(value) : value;
        }
    }

    public static class AxisTitle {
        private String leftTitle = "";
        private String lowerTitle = "";
        private final Paint leftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint lowerTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void setLeftTitle(String title) { leftTitle = title; }
        public String getLeftTitle() { return leftTitle; }
        public void setLowerTitle(String title) { lowerTitle = title; }
        public String getLowerTitle() { return lowerTitle; }
        public Paint getLeftTitlePaint() { return leftTitlePaint; }
        public Paint getLowerTitlePaint() { return lowerTitlePaint; }
    }

    public static class Bar {
        private boolean itemLabelVisible = false;
        private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void setItemLabelVisible(boolean visible) { itemLabelVisible = visible; }
        public boolean getItemLabelsVisible() { return itemLabelVisible; }
        public Paint getItemLabelPaint() { return itemLabelPaint; }
    }

    public static class PlotLegend {
        private boolean visible = true;

        public void hide() { visible = false; }
        public void show() { visible = true; }
        public boolean isShow() { return visible; }
    }

    private final Axis categoryAxis = new Axis();
    private final Axis dataAxis = new Axis();
    private final AxisTitle axisTitle = new AxisTitle();
    private final Bar bar = new Bar();
    private final PlotLegend plotLegend = new PlotLegend();
    private final ToolTip toolTip = new ToolTip();
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XEnum.Direction direction = XEnum.Direction.VERTICAL;
    private XEnum.BarCenterStyle barCenterStyle = XEnum.BarCenterStyle.LABELS;
    private XEnum.PanMode panMode = XEnum.PanMode.FREE;
    private List<BarData> dataSource = new ArrayList<BarData>();
    private List<String> categories = new ArrayList<String>();
    private List<CustomLineData> customLines = new ArrayList<CustomLineData>();
    private IFormatterDoubleCallBack itemLabelFormatter;
    private DyLine dyLine;
    private boolean listenItemClick = false;
    private boolean clickedFocus = false;
    private boolean panEnabled = false;
    private boolean hideBarEqualAxisMin = false;
    private RectF focusRect;
    private final List<RectF> barRects = new ArrayList<RectF>();
    private final List<int[]> barIds = new ArrayList<int[]>();

    public Axis getCategoryAxis() { return categoryAxis; }
    public Axis getDataAxis() { return dataAxis; }
    public AxisTitle getAxisTitle() { return axisTitle; }
    public Bar getBar() { return bar; }
    public PlotLegend getPlotLegend() { return plotLegend; }
    public ToolTip getToolTip() { return toolTip; }
    public Paint getFocusPaint() { return focusPaint; }
    public void setChartDirection(XEnum.Direction direction) { this.direction = direction; }
    public XEnum.Direction getChartDirection() { return direction; }
    public void setBarCenterStyle(XEnum.BarCenterStyle style) { barCenterStyle = style; }
    public void setDataSource(List<BarData> dataSource) { this.dataSource = dataSource; }
    public List<BarData> getDataSource() { return dataSource; }
    public void setCategories(List<String> categories) { this.categories = categories; }
    public List<String> getCategories() { return categories; }
    public void setCustomLines(List<CustomLineData> customLines) { this.customLines = customLines; }
    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) { itemLabelFormatter = formatter; }
    public void showDyLine() { if (dyLine == null) { dyLine = new DyLine(); } }
    public DyLine getDyLine() { return dyLine; }
    public boolean getDyLineVisible() { return dyLine != null; }
    public void ActiveListenItemClick() { listenItemClick = true; }
    public boolean getListenItemClickStatus() { return listenItemClick; }
    public void showClikedFocus() { clickedFocus = true; }
    public void enablePanMode() { panEnabled = true; }
    public void setPlotPanMode(XEnum.PanMode mode) { panMode = mode; }
    public void hideBarEqualAxisMin() { hideBarEqualAxisMin = true; }
    public void showFocusRectF(RectF rect) { focusRect = rect; }

    /** Whether the bars of one category are piled up (StackBarChart) or set side by side. */
    protected boolean isStacked() {
        return false;
    }

    /** The bar under (x, y) in the last drawing, or null. */
    public BarPosition getPositionRecord(float x, float y) {
        for (int i = 0; i < barRects.size(); i++) {
            if (barRects.get(i).contains(x, y)) {
                int[] ids = barIds.get(i);
                return new BarPosition(ids[0], ids[1], barRects.get(i));
            }
        }
        return null;
    }

    @Override
    public boolean render(Canvas canvas) throws Exception {
        barRects.clear();
        barIds.clear();
        float left = paddingLeft, top = paddingTop, right = width - paddingRight, bottom = height - paddingBottom;
        if (right <= left || bottom <= top) {
            return false;
        }
        double min = dataAxis.getAxisMin();
        double range = dataAxis.getAxisMax() - min;
        if (range <= 0) {
            range = 1;
        }
        boolean horizontal = direction == XEnum.Direction.HORIZONTAL;
        int slots = categories.size();
        for (BarData data : dataSource) {
            slots = Math.max(slots, data.getDataSet().size());
        }
        if (title != null && title.length() > 0) {
            canvas.drawText(title, left, Math.max(getPlotTitle().getTitlePaint().getTextSize(), top / 2), getPlotTitle().getTitlePaint());
        }
        if (dataAxis.isShow()) {
            canvas.drawLine(left, bottom, horizontal ? right : left, horizontal ? bottom : top, dataAxis.getAxisPaint());
        }
        canvas.drawLine(left, bottom, horizontal ? left : right, horizontal ? top : bottom, categoryAxis.getAxisPaint());
        if (slots == 0) {
            return true;
        }
        float extent = horizontal ? bottom - top : right - left;
        float length = horizontal ? right - left : bottom - top;
        float slot = extent / slots;
        int series = dataSource.size();
        float barWidth = isStacked() ? slot / 2 : slot / (series + 1);
        for (int child = 0; child < slots; child++) {
            double stackBase = 0;
            for (int s = 0; s < series; s++) {
                BarData data = dataSource.get(s);
                if (child >= data.getDataSet().size() || data.getDataSet().get(child) == null) {
                    continue;
                }
                double value = data.getDataSet().get(child);
                if (hideBarEqualAxisMin && value == min) {
                    continue;
                }
                float start = (float) ((isStacked() ? stackBase : 0) / range * length);
                float end = (float) (((isStacked() ? stackBase : 0) + value - min) / range * length);
                stackBase += value - min;
                float offset = isStacked() ? slot / 4 : s * barWidth + barWidth / 2;
                RectF rect = horizontal
                        ? new RectF(left + start, top + child * slot + offset, left + end, top + child * slot + offset + barWidth)
                        : new RectF(left + child * slot + offset, bottom - end, left + child * slot + offset + barWidth, bottom - start);
                barPaint.setColor(data.getColor());
                canvas.drawRect(rect, barPaint);
                barRects.add(rect);
                barIds.add(new int[]{s, child});
                if (bar.getItemLabelsVisible()) {
                    String label = itemLabelFormatter != null ? itemLabelFormatter.doubleFormatter(value) : Double.toString(value);
                    canvas.drawText(label, rect.left, rect.top - 4, bar.getItemLabelPaint());
                }
            }
            if (child < categories.size() && categories.get(child) != null) {
                float at = (horizontal ? top : left) + child * slot + slot / 2;
                if (horizontal) {
                    canvas.drawText(categories.get(child), 0, at, categoryAxis.getTickLabelPaint());
                } else {
                    canvas.drawText(categories.get(child), at, bottom + categoryAxis.getTickLabelPaint().getTextSize(), categoryAxis.getTickLabelPaint());
                }
            }
        }
        for (CustomLineData line : customLines) {
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getLineStroke());
            float at = (float) ((line.getValue() - min) / range * length);
            if (horizontal) {
                canvas.drawLine(left + at, top, left + at, bottom, linePaint);
            } else {
                canvas.drawLine(left, bottom - at, right, bottom - at, linePaint);
            }
        }
        if (clickedFocus && focusRect != null) {
            canvas.drawRect(focusRect, focusPaint);
        }
        float tipY = toolTip.getCurrentY();
        Paint tipText = new Paint(Paint.ANTI_ALIAS_FLAG);
        tipText.setColor(Color.BLACK);
        tipText.setTextSize(22f);
        for (String tip : toolTip.getLines()) {
            canvas.drawText(tip, toolTip.getCurrentX(), tipY, tipText);
            tipY += 26f;
        }
        toolTip.clear();
        return true;
    }
}
