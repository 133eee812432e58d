// Stand-in for the XCL-Charts library's XChart (org.xclcharts, not served): the chart base, keeping the range, padding and title a
// chart is given; subclasses draw in render().
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public abstract class XChart {
    protected float width;
    protected float height;
    protected float paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected String title = "";
    protected final List<String> subtitles = new ArrayList<String>();
    private final PlotTitle plotTitle = new PlotTitle();

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addSubtitle(String subtitle) {
        subtitles.add(subtitle);
    }

    public PlotTitle getPlotTitle() {
        return plotTitle;
    }

    public abstract boolean render(Canvas canvas) throws Exception;

    public static class PlotTitle {
        private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PlotTitle() {
            titlePaint.setColor(Color.BLACK);
            titlePaint.setTextSize(32f);
            subtitlePaint.setColor(Color.DKGRAY);
            subtitlePaint.setTextSize(22f);
        }

        public Paint getTitlePaint() {
            return titlePaint;
        }

        public Paint getSubtitlePaint() {
            return subtitlePaint;
        }
    }
}
