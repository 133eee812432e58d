/*
 * Bar chart view that turns a JSON payload into bar series and draws them with XCL-Charts. It
 * reveals them with a drop-in animation and shows a tooltip for a tapped bar. Construction runs
 * parseData, which fills categories, dataList and the axis range, then renderChart, which builds
 * and styles the chart object for the type; only then is touch bound to that object. A worker
 * thread then steps the top padding down, calling postInvalidate each step, and on the last step
 * it adds titles, click listening and panning. Touch handling reads the same dataList and
 * categories for the tooltip text.
 */
package com.velnorel.android.activity.statisticanalysis.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.utils.JsonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarChart3D;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.StackBarChart;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.line.PlotDot;

public class BarChart01View extends BaseChartView implements Runnable {

    private String logTag = "BarChart01View";

    // 图表
    private BarChart chart = new BarChart();
    // 分类轴标签集合
    private List<String> categories = new ArrayList<String>();
    // 数据集合
    private List<BarData> dataList = new ArrayList<BarData>();;
    // 表格数据，JSON格式
    private String dataJson = "";
    // 图的标题
    private String title = "";
    // 图的副标题
    private String subtitle = "";
    // 图下方坐标轴标题
    private String lowerTitle = "";
    // 图左侧标题
    private String leftTitle = "";

    /**
     * Largest value seen while parsing; it only grows, and it feeds computeAxisValue.
     */
    private double maxValue = 0;
    /**
     * Data-axis range and step; applyChartType also reads axisMax to decide whether to tilt the
     * data-axis labels.
     */
    private double axisMax = 10;
    private double axisStep = 1d;

    // 是否显示分界线
    private boolean showBoundary = false;

    // 图表类型
    private String chartType = "BAR";

    /**
     * Paint and dot reused by every tooltip; each tap recolours the paint for the tapped series.
     */
    Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    PlotDot tipDot = new PlotDot();

    private List<CustomLineData> customLines = new ArrayList<CustomLineData>();;

    // 主题颜色
    private int themeColor = Color.rgb(244, 109, 67);

    public BarChart01View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart01View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 获取到数据以后，对数据进行解析
        parseData();
        // 对图表进行渲染
        renderChart();
        // 关联图表和触屏事件
        this.bindTouch(this, chart);

        // Runs animateIn off the UI thread, since it sleeps between frames.
        new Thread(this).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the chart's drawing area equal to the view's new size.
        chart.setChartRange(w, h);
    }

    private void applyChartType() {
        // Maps the type string to a case: BAR and GROUPED_BAR to 0, BAR2 and GROUPED_BAR2 to 1,
        // STACKED_BAR to 4, STACKED_BAR2 to 5; any other value, including null and ORDER, falls
        // back to 0.
        switch ("BAR".equals(chartType) || "GROUPED_BAR".equals(chartType) ? 0
                : ("BAR2".equals(chartType) || "GROUPED_BAR2".equals(chartType) ? 1
                        : "STACKED_BAR".equals(chartType) ? 4
                                : ("STACKED_BAR2".equals(chartType) ? 5 : 0))) {
        // 标准柱图
        case 0:
            // Each case creates a new chart object, so this must run before any other chart
            // setting; the rotation checks read axisMax, so parseData must already have run.
            chart = new BarChart();
            chart.getCategoryAxis().setTickLabelRotateAngle(15f);
            // Large axis values make long labels, so those labels are tilted; e.g. a maximum of
            // 225000 stays level, while 1125000 is rotated.
            if (axisMax >= 1000000) {
                chart.getDataAxis().setTickLabelRotateAngle(-65f);
            }
            break;
        // 横向柱图
        case 1:
            chart = new BarChart();
            chart.setChartDirection(XEnum.Direction.HORIZONTAL); // 横向显示
            chart.getCategoryAxis().setTickLabelRotateAngle(65f);
            // Horizontal bars tilt their data labels only from 100000000 upward.
            if (axisMax >= 100000000) {
                chart.getDataAxis().setTickLabelRotateAngle(15f);
            }
            break;
        // 3D柱图
        case 2:
            chart = new BarChart3D();
            break;
        // 3D横向柱图
        case 3:
            chart = new BarChart3D();
            chart.setChartDirection(XEnum.Direction.HORIZONTAL);
            break;
        // 堆积柱图
        case 4:
            chart = new StackBarChart();
            ((StackBarChart) chart).setTotalLabelVisible(false);
            chart.getCategoryAxis().setTickLabelRotateAngle(15f);
            if (axisMax >= 1000000) {
                chart.getDataAxis().setTickLabelRotateAngle(-65f);
            }
            break;
        // 堆积横向柱图
        case 5:
            chart = new StackBarChart();
            chart.setChartDirection(XEnum.Direction.HORIZONTAL);
            ((StackBarChart) chart).setTotalLabelVisible(false);
            chart.getCategoryAxis().setTickLabelRotateAngle(65f);
            if (axisMax >= 100000000) {
                chart.getDataAxis().setTickLabelRotateAngle(15f);
            }
            break;
        default:
            break;
        }

    }

    private void renderChart() {
        try {
            applyChartType();

            // Order is left, top, right, bottom, in pixels.
            int[] defaultSpadding = getBarLnDefaultSpadding();
            chart.setPadding(defaultSpadding[0], defaultSpadding[1],
                    defaultSpadding[2], defaultSpadding[3]);
            chart.setDataSource(dataList);

            chart.setCategories(categories);
            chart.getAxisTitle().setLeftTitle(leftTitle);
            chart.getAxisTitle().setLowerTitle(lowerTitle);
            chart.getDataAxis().setAxisMax(axisMax);
            chart.getDataAxis().setAxisMin(0D);
            chart.getDataAxis().setAxisSteps(axisStep);
            chart.getDataAxis().setLabelFormatter(
                    new IFormatterTextCallBack() {

                        @Override
                        public String textFormatter(String value) {
                            // Axis labels arrive as text, are parsed, and are shown with no
                            // decimals; e.g. "12.5" becomes "12" because DecimalFormat rounds half
                            // to even.
                            Double dv = Double.parseDouble(value);
                            DecimalFormat df = new DecimalFormat("#0");
                            return df.format(dv).toString();
                        }

                    });

            // X轴上数据的说明显示
            chart.getBar().setItemLabelVisible(true);
            // Bar value labels are also rounded to whole numbers, e.g. 7.6 shows as 8.
            chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
                @Override
                public String doubleFormatter(Double value) {
                    DecimalFormat df = new DecimalFormat("#0");
                    return df.format(value).toString();
                }

            });

            chart.getDataAxis().getAxisPaint().setColor(themeColor);
            chart.getCategoryAxis().getAxisPaint().setColor(themeColor);
            chart.getDataAxis().getTickMarksPaint().setColor(themeColor);
            chart.getCategoryAxis().getTickMarksPaint().setColor(themeColor);
            chart.getDataAxis().getTickLabelPaint().setColor(themeColor);
            chart.getCategoryAxis().getTickLabelPaint().setColor(themeColor);

            chart.getAxisTitle().getLeftTitlePaint().setColor(themeColor);
            chart.getAxisTitle().getLowerTitlePaint().setColor(themeColor);

            chart.getBar().getItemLabelPaint()
                    .setColor(Color.rgb(246, 133, 39));
            chart.getBar().getItemLabelPaint().setTextSize(15);

            chart.getDataAxis().setDetailModeSteps(2);
            // Turns on the cross line that handleTouchAt moves to each touch point, drawn
            // horizontal and dashed.
            chart.showDyLine();
            DyLine dyline = chart.getDyLine();
            if (dyline != null) {
                dyline.setDyLineStyle(XEnum.DyLineStyle.Horizontal);
                dyline.setLineDrawStyle(XEnum.LineStyle.DASH);
            }

            // Only the vertical stacked type centres its bars on the tick marks.
            if ("STACKED_BAR".equals(chartType)) {
                chart.setBarCenterStyle(XEnum.BarCenterStyle.TICKMARKS);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, leaving the chart with whatever settings were
            // applied before it.
            Log.e(logTag, "chartRender():" + e.toString());
        }
    }

    private void parseData() {

        // 表格类型
        chartType = JsonUtils.getString(dataJson, "type");
        // 表格数据
        String result = JsonUtils.getString(dataJson, "result");
        // 系列名称
        String sName = JsonUtils.getString(dataJson, "sName");
        // 数据解析
        ArrayList<HashMap<String, Object>> data = JsonUtils.fromJson(result,
                new TypeToken<ArrayList<HashMap<String, Object>>>() {
                });

        // Single-series types: every row becomes one bar of a series named sName, in row order,
        // coloured with palette index 1; each "value" must be a JSON number, which Gson turns into
        // a Double.
        if (chartType != null
                && ("BAR".equals(chartType) || "BAR2".equals(chartType) || "ORDER"
                        .equals(chartType))) {
            List<Double> dataSeriesA = new ArrayList<Double>();

            for (HashMap<String, Object> map : data) {
                double val = (Double) map.get("value");
                if (val > maxValue) {
                    maxValue = val;
                }

                dataSeriesA.add((Double) map.get("value"));
                if (!categories.contains((String) map.get("name"))) {
                    categories.add((String) map.get("name"));
                }
            }
            BarData BarDataA = new BarData(sName, dataSeriesA,
                    getColorForIndex(1));
            dataList.add(BarDataA);

        } else if (chartType != null
                && ("GROUPED_BAR2".equals(chartType)
                        || "STACKED_BAR".equals(chartType)
                        || "STACKED_BAR2".equals(chartType) || "GROUPED_BAR"
                            .equals(chartType))) {
            // Multi-series types: each row carries "name" as the category, "group" as the series
            // and "value".
            List<String> nameList = new ArrayList<String>();
            for (HashMap<String, Object> map : data) {
                double val = (Double) map.get("value");
                if (val > maxValue) {
                    maxValue = val;
                }
                if (!categories.contains((String) map.get("name"))) {
                    categories.add((String) map.get("name"));
                }

                if (!nameList.contains((String) map.get("group"))) {
                    nameList.add((String) map.get("group"));
                }
            }

            // Series colours start at palette index 1 and follow the order in which groups first
            // appear.
            int index = 1;
            for (String group : nameList) {
                int color = getColorForIndex(index);
                List<Double> dataSeriesA = new ArrayList<Double>();

                // A series takes its group's values in row order, so each bar lines up with a
                // category by position only; e.g. rows (A,g1,3), (B,g1,5), (A,g2,2) give
                // categories [A,B], g1 = [3,5] and g2 = [2], which is drawn against A.
                for (HashMap<String, Object> map : data) {
                    if (group.equals((String) map.get("group"))) {
                        dataSeriesA.add((Double) map.get("value"));
                    }

                }
                BarData BarDataA = new BarData(group, dataSeriesA,
                        color);

                dataList.add(BarDataA);
                index++;
            }

        }

        // 设置Y轴最大值
        axisMax = computeAxisValue(maxValue, true);
        // 设置Y轴刻度间隔值
        axisStep = computeAxisValue(maxValue, false);

    }

    @Override
    public void render(Canvas canvas) {
        try {
            chart.setPadding(90, 0, 0, 0);
            chart.render(canvas);
        } catch (Exception e) {
            // Exceptions from drawing are logged and swallowed.
            Log.e(logTag, e.toString());
        }
    }

    @Override
    public void run() {

        // Runs on the worker thread started in init.
        try {
            // 在开始动画的时候，隐藏图的一些部分
            animateIn();
        }

        catch (Exception e) {
            // The interrupt flag is set again on this thread before the run ends.
            Thread.currentThread().interrupt();
        }

    }

    private void animateIn() {
        try {
            // 在动画开始的部分，隐藏图中部分内容
            chart.getDataAxis().hide();
            chart.getPlotLegend().hide();

            int[] defaultSpadding = getBarLnDefaultSpadding();
            // Eight frames 100 ms apart, with the top padding shrinking from 8 times the default
            // to the default; e.g. with a default of 60 dp the top goes 480, 420 and so on down to
            // 60 dp, about 0.8 s in all.
            for (int i = 8; i > 0; i--) {
                Thread.sleep(100);
                chart.setPadding(defaultSpadding[0], defaultSpadding[1] * i,
                        defaultSpadding[2], defaultSpadding[3]);
                if (1 == i) {
                    // Titles, click listening and panning are switched on only in the last frame.
                    configureAfterAnimate();
                }
                // Uses postInvalidate because this runs off the UI thread.
                postInvalidate();
            }
        } catch (Exception e) {
            // An interrupted sleep ends the animation early, so configureAfterAnimate may never
            // run and the axis and legend then stay hidden.
            Thread.currentThread().interrupt();
        }
    }

    private void configureAfterAnimate() {

        chart.setTitle(this.title);
        // The subtitle is always shown wrapped in parentheses.
        chart.addSubtitle("(" + this.subtitle + ")");

        chart.getPlotTitle().getTitlePaint().setColor(themeColor);
        chart.getPlotTitle().getSubtitlePaint().setColor(themeColor);

        // 启用点击监听并显示点击焦点
        chart.ActiveListenItemClick();
        chart.showClikedFocus();

        // 设置启用平移
        chart.enablePanMode();
        // 水平移动
        chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);

        chart.getDataAxis().show();
        chart.getPlotLegend().show();

        // 柱初始坐标等于定义坐标原点的bug处理
        chart.hideBarEqualAxisMin();

        // showBoundary starts false; when it is set, a labelled line is drawn at value 60, and
        // customLines grows by one line each time this runs.
        if (this.showBoundary) {
            // 定义一条分界线
            CustomLineData boundaryLine = new CustomLineData("分界", 60d,
                    Color.rgb(218, 198, 61), 3);
            // line不显示顶部点
            boundaryLine.setCustomLineCap(XEnum.DotStyle.HIDE);
            // label的位置
            boundaryLine.setLabelHorizontalPostion(Paint.Align.RIGHT);
            boundaryLine.getLineLabelPaint().setColor(Color.RED);
            customLines.add(boundaryLine);
            chart.setCustomLines(customLines);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still gets every event, and only ACTION_UP shows a tooltip; returning
        // true keeps the rest of the gesture, including the lift, coming to this view.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            handleTouchAt(x, y);
        }
        return true;
    }

    private void handleTouchAt(float x, float y) {
        // The cross line follows every lift point, whether or not a bar was hit.
        if (this.chart.getDyLineVisible()) {
            this.chart.getDyLine().setCurrentXY(x, y);
        }
        // 得到在标签被触发的区域信息
        if (!this.chart.getListenItemClickStatus()) {
            if (this.chart.getDyLineVisible()
                    && this.chart.getDyLine().isInvalidate()) {
                this.invalidate();
            }
            return;
        }
        // Null when the touch point hits no bar.
        BarPosition record = this.chart.getPositionRecord(x, y);
        if (null == record) {
            if (this.chart.getDyLineVisible()) {
                this.invalidate();
            }
            return;
        }

        // Both IDs are checked against dataList and the hit series before use, so an out-of-range
        // record is ignored without a redraw.
        if (record.getDataID() >= dataList.size()) {
            return;
        }

        BarData cData = dataList.get(record.getDataID());
        if (record.getDataChildID() >= cData.getDataSet().size()) {
            return;
        }

        Double curChild = cData.getDataSet()
                .get(record.getDataChildID());

        // Outlines the tapped bar with a 3-pixel green stroke.
        this.chart.showFocusRectF(record.getRectF());

        this.chart.getFocusPaint().setStyle(Paint.Style.STROKE);
        this.chart.getFocusPaint().setStrokeWidth(3);
        this.chart.getFocusPaint().setColor(Color.GREEN);

        tipPaint.setAntiAlias(true);
        tipPaint.setColor(cData.getColor());

        tipDot.setDotStyle(XEnum.DotStyle.RECT);
        tipDot.setColor(Color.BLUE);

        this.chart.getToolTip().setCurrentXY(x, y);
        this.chart.getToolTip().setStyle(XEnum.DyInfoStyle.ROUNDRECT);

        // 设置显示类别标签值与对应的颜色渲染
        this.chart
                .getToolTip()
                .addToolTip(tipDot, cData.getKey(), tipPaint);

        // The second tooltip line is the category name and the raw value, e.g. "B : 5.0", since
        // Double.toString keeps the decimal.
        this.chart.getToolTip().addToolTip(
                categories.get(record.getDataChildID())
                        + " : "
                        + Double.toString(curChild),
                tipPaint);

        this.chart.getToolTip().getBackgroundPaint()
                .setAlpha(100);

        this.chart.getToolTip().setAlign(Paint.Align.CENTER);
        this.chart.getToolTip().setInfoStyle(XEnum.DyInfoStyle.CIRCLE);

        // Touch events arrive on the UI thread, so a direct invalidate works here.
        this.invalidate();
    }

}
