/*
 * Turns report records (maps with "name", "value" and, for grouped types, "group") into
 * AAChartModel settings for column, bar, line, pie and funnel charts. The buildChart entry picks a
 * data layout by report type: grouped and stacked types get one series per distinct group, with
 * values placed by their order within that group, while every other type gets a single series. It
 * then passes the result to buildLineChart or buildColumnChart, which set the chart type, stacking
 * and percent labelling. The pie and funnel builders map each record to a name/value pair, and the
 * funnel builder first sorts the caller's list in place by descending value.
 */
package com.velnorel.android.utils.ui;

import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import com.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;
import com.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPie;
import com.AAChartCore.AAChartCoreLib.AAOptionsModel.AAStyle;
import com.AAChartCore.AAChartCoreLib.AATools.AAColor;
import com.velnorel.android.model.crm.Content;
import com.velnorel.android.utils.StringUtils2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 图表构造器
 */
public class ChartBuilder {

    // 构造图表
    public static AAChartModel buildChart(String reportType, ArrayList<HashMap<String, Object>> record, Content content,
                                          String seriesName) {
        // Passes an empty unit, so no percent scaling or labelling is applied.
        return buildChart(reportType, record, content, seriesName, "");
    }

    // 构造图表
    public static AAChartModel buildChart(String reportType, ArrayList<HashMap<String, Object>> record, Content content,
                                          String seriesName, String unit) {
        AAChartModel chartModel = new AAChartModel();
        List<String> categories = new ArrayList<String>();
        List<String> series = new ArrayList<String>();
        // These five types are multi-series; any other type, null included, takes the
        // single-series branch below.
        if ("GROUPED_BAR2".equals(reportType) || "STACKED_BAR2".equals(reportType) || "GROUPED_BAR".equals(reportType)
                || "STACKED_BAR".equals(reportType) || "STACKED_LINE".equals(reportType)) {
            // First pass collects the distinct groups and names in first-seen order, using a
            // linear contains check to skip repeats.
            for (int i = 0; i < record.size(); i++) {
                HashMap<String, Object> map = record.get(i);
                if (!categories.contains((String) map.get("group"))) {
                    categories.add((String) map.get("group"));
                }
                if (!series.contains((String) map.get("name"))) {
                    series.add((String) map.get("name"));
                }
            }

            // The list named categories holds groups, and each group becomes one series; the list
            // named series holds record names, which become the x-axis categories.
            AASeriesElement[] AASeriesElementArray = new AASeriesElement[categories.size()];
            int seriIndex = 0;
            for (String cate : categories) {
                int tmp = 0;
                // Each group gets one slot per distinct name, filled by position: the k-th record
                // of the group goes in slot k. For example, (A,x,1),(A,y,2),(B,x,3),(B,y,4) gives
                // names [x,y], A=[1,2] and B=[3,4], so slots line up with names only when every
                // group lists its records in the same name order. A group with fewer records keeps
                // null in its trailing slots.
                Object[] dataArr = new Object[series.size()];
                for (int j = 0; j < record.size(); j++) {
                    if (cate.equals(record.get(j).get("group"))) {
                        // tmp still counts past the array length, so extra records in a group are
                        // dropped instead of overflowing the array.
                        if (tmp < dataArr.length) {
                            if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
                                // With unit "percent" the value must be a Double, or the cast
                                // fails; it is scaled by 100, so 0.125 is stored as 12.5.
                                dataArr[tmp] = (Double) record.get(j).get("value") * 100;
                            } else {
                                dataArr[tmp] = record.get(j).get("value");
                            }
                        }
                        tmp++;
                    }
                }

                // 百分比报表格式
                if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
                    // Percent series show data labels with one decimal and a "%" sign, in red at
                    // size 11.
                    AASeriesElementArray[seriIndex] = new AASeriesElement()
                            .name(cate)
                            .data(dataArr)
                            .dataLabels(new AADataLabels().enabled(true).format("{point.y:.1f}%")
                                    .style(new AAStyle().color(AAColor.redColor()).fontSize(11f)));

                } else {
                    AASeriesElementArray[seriIndex] = new AASeriesElement()
                            .name(cate)
                            .data(dataArr);
                }

                // Keeps the series index in step with the group order, so element i belongs to the
                // i-th distinct group.
                seriIndex++;
            }

            // 折线图
            if ("STACKED_LINE".equals(reportType)) {
                // STACKED_LINE draws one line per group over the shared name categories.
                return buildLineChart(content, seriesName,
                        series.toArray(new String[series.size()]), AASeriesElementArray, unit);
            } else {
                return buildColumnChart(reportType, content, seriesName,
                        series.toArray(new String[series.size()]), AASeriesElementArray, unit);
            }

        } else {
            // Single series named seriesName, holding every record's value in record order; names
            // are deduplicated for the categories, so repeated names leave fewer categories than
            // data points.
            AASeriesElement[] AASeriesElementArray = new AASeriesElement[1];
            // 注意数组长度为节点数
            Object[] dataArr = new Object[record.size()];
            for (int k = 0; k < record.size(); k++) {
                HashMap<String, Object> map = record.get(k);
                if (!series.contains((String) map.get("name"))) {
                    series.add((String) map.get("name"));
                }
                // Same percent scaling as the grouped branch; each value must be a Double when
                // unit is "percent".
                if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
                    dataArr[k] = (Double) record.get(k).get("value") * 100;
                } else {
                    dataArr[k] = record.get(k).get("value");
                }
            }

            // 百分比报表格式
            if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
                AASeriesElementArray[0] = new AASeriesElement()
                        .name(seriesName)
                        .data(dataArr)
                        .dataLabels(new AADataLabels().enabled(true).format("{point.y:.1f}%")
                                .style(new AAStyle().color(AAColor.redColor()).fontSize(11f)));

            } else {
                AASeriesElementArray[0] = new AASeriesElement()
                        .name(seriesName)
                        .data(dataArr);
            }

            // 折线图
            if ("LINE".equals(reportType)) {
                // Only "LINE" gives a line chart here; every other type, such as BAR, BAR2 or
                // ORDER, goes to buildColumnChart.
                return buildLineChart(content, seriesName,
                        series.toArray(new String[series.size()]), AASeriesElementArray, unit);
            } else {
                return buildColumnChart(reportType, content, seriesName,
                        series.toArray(new String[series.size()]), AASeriesElementArray, unit);
            }

        }
    }

    /**
     * 构造柱状图
     */
    private static AAChartModel buildColumnChart(String reportType, Content content, String seriesName,
                                                 String[] series, AASeriesElement[] customSeries, String unit) {

        // "column" is the default for any type not listed below; only the types ending in 2 switch
        // to horizontal "bar", and the other branches assign the same value again.
        String chartType = "column";

        if ("GROUPED_BAR2".equals(reportType) || "STACKED_BAR2".equals(reportType) || "BAR2".equals(reportType)) {
            chartType = "bar";
        } else if ("GROUPED_BAR".equals(reportType) || "STACKED_BAR".equals(reportType) || "BAR".equals(reportType)) {
            chartType = "column";
        } else if ("ORDER".equals(reportType)) {
            chartType = "column";
        }

        if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
            // Appends "(%)" to the axis title; += makes a new String, so the caller's value is
            // unchanged.
            seriesName += "(%)";
        }

        // The name array labels the x axis, and the series take their colours from the fixed
        // palette in order.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType(chartType)
                .title(content.getName())
                .dataLabelsEnabled(true)
                .yAxisGridLineWidth(0f)
                .yAxisTitle(seriesName)
                .series(customSeries)
                .categories(series)
                .touchEventEnabled(true)
                .legendEnabled(true)
                .colorsTheme(new String[]{"#fe117c", "#ffc069", "#06caf4", "#7dffc0", "#1e90ff", "#EA007B", "#49C1B6", "#FDC20A", "#F78320", "#068E81", "#d11b5f", "#facd32", "#0c9674", "#ffffa0"})
                .animationType("easeOutCubic")
                .animationDuration(1200);

        if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
            // Adds a "%" to tooltips, matching the ×100 scaling done in buildChart.
            aaChartModel.tooltipValueSuffixSet("%");
        }

        if ("STACKED_BAR2".equals(reportType) || "STACKED_BAR".equals(reportType)) {
            // Only the two stacked bar types set "normal" stacking, so the grouped types keep
            // their bars side by side.
            aaChartModel.stacking("normal");
        }

        return aaChartModel;
    }


    /**
     * 构造折线图
     */
    private static AAChartModel buildLineChart(Content content, String seriesName,
                                               String[] series, AASeriesElement[] customSeries, String unit) {

        if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
            seriesName += "(%)";
        }

        // No colour theme is set here, so line colours come from the library defaults.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("line")
                .animationType("bounce")
                .title(content.getName())
                .dataLabelsEnabled(true)
                .yAxisTitle(seriesName)
                .markerSymbolStyle("normal")
                .markerRadius(6f)
                .categories(series)
                .touchEventEnabled(true)
                .series(customSeries);

        if (!StringUtils2.isEmpty(unit) && "percent".equals(unit)) {
            aaChartModel.tooltipValueSuffixSet("%");
        }

        return aaChartModel;
    }

    // 构造饼图
    public static AAChartModel buildPieChart(Content content, String seriesName,
                                             ArrayList<HashMap<String, Object>> record) {
        // Reflection builds a record-count × 2 array, the same as new Object[n][2]; each row is
        // [name, value] in record order, and the values are not scaled.
        Object[][] data = (Object[][]) Array.newInstance(Object.class, new int[]{record.size(), 2});
        for (int i = 0; i < record.size(); i++) {
            HashMap<String, Object> map = record.get(i);
            data[i][0] = map.get("name");
            data[i][1] = map.get("value");
        }

        // Pie uses a white background and a single AAPie series of size 160.
        return new AAChartModel()
                .chartType("pie")
                .backgroundColor("#ffffff")
                .title(content.getName())
                .dataLabelsEnabled(true)
                .tooltipEnabled(true)
                .legendEnabled(true)
                .touchEventEnabled(true)
                .series(new AAPie[]{new AAPie()
                        .size(160f)
                        .data(data)
                        .name(seriesName)
                });
    }

    // 构造漏斗图
    public static AAChartModel buildFunnelChart(Content content, String seriesName,
                                                ArrayList<HashMap<String, Object>> record) {
        // Sorts the caller's list in place, so the caller sees its records reordered after this
        // call; the returned reference is ignored.
        sortByValueDesc(record);
        Object[][] data = (Object[][]) Array.newInstance(Object.class, new int[]{record.size(), 2});
        for (int i = 0; i < record.size(); i++) {
            HashMap<String, Object> map = record.get(i);
            data[i][0] = map.get("name");
            data[i][1] = map.get("value");
        }

        // Labels show the name in bold, then the value with thousands separators and no decimals,
        // and its percentage share to one decimal.
        return new AAChartModel()
                .chartType("funnel")
                .title(content.getName())
                .dataLabelsEnabled(true)
                .tooltipEnabled(true)
                .legendEnabled(true)
                .touchEventEnabled(true)
                .series(new AASeriesElement[]{new AASeriesElement()
                        .data(data)
                        .name(seriesName)
                        .dataLabels(new AADataLabels()
                                .enabled(true)
                                .format("<b>{point.name}</b><br/> ({point.y:,.0f},{point.percentage:.1f} %)")
                                .style(new AAStyle()
                                        .color(AAColor.redColor()).fontSize(11f)
                                )
                        )
                });
    }

    /**
     * 根据value降序排列
     */
    private static ArrayList<HashMap<String, Object>> sortByValueDesc(ArrayList<HashMap<String, Object>> list) {
        // Each "value" must be a Double: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing. Collections.sort is stable, so equal values keep their
        // original order.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                HashMap<String, Object> map1 = (HashMap<String, Object>) o1;
                HashMap<String, Object> map2 = (HashMap<String, Object>) o2;

                double value1 = (Double) map1.get("value");
                double value2 = (Double) map2.get("value");
                // Compares by difference, so the larger value sorts first: 3.0 against 5.0 gives
                // -2.0 and returns 1, placing 5.0 ahead. A NaN fails all three tests and reaches
                // the final return 0.
                double result = value1 - value2;
                if (result < 0) {
                    return 1;
                } else if (result == 0) {
                    return 0;
                } else if (result > 0) {
                    return -1;
                }
                return 0;
            }
        });

        return list;
    }


}
