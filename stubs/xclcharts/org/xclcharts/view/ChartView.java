// Stand-in for the XCL-Charts library's ChartView (org.xclcharts, not served): a View that hands its canvas to render() and the
// bound chart its size.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.XChart;

public class ChartView extends View {
    private XChart boundChart;

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Binds the chart whose range follows this view's size. */
    public void bindTouch(View view, XChart chart) {
        boundChart = chart;
        if (view.getWidth() > 0) {
            chart.setChartRange(view.getWidth(), view.getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (boundChart != null) {
            boundChart.setChartRange(w, h);
        }
    }

    /** Draws the chart; a subclass draws its own chart here. */
    public void render(Canvas canvas) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }
}
