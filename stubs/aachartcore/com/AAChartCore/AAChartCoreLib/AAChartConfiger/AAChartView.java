// Stand-in for the AAChartCore chart library's AAChartView (com.AAChartCore, not served; the real
// one is a WebView running Highcharts). This one is a plain View: it keeps the model it is given,
// draws its series as bars (pie and funnel as proportional stripes), and on a touch reports the
// touched point to its callback, as the real view does.
package com.AAChartCore.AAChartCoreLib.AAChartConfiger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPie;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class AAChartView extends View {

    public interface AAChartViewCallBack {
        void chartViewDidFinishLoad(AAChartView aaChartView);

        void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel messageModel);
    }

    private static final int[] DEFAULT_COLORS = {Color.rgb(30, 144, 255), Color.rgb(254, 17, 124),
            Color.rgb(255, 192, 105), Color.rgb(6, 202, 244), Color.rgb(125, 255, 192)};

    private AAChartModel chartModel;
    private AAChartViewCallBack callBack;
    private String componentId;
    private List<String> resultName;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AAChartView(Context context) {
        super(context);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setResultName(List<String> resultName) {
        this.resultName = resultName;
    }

    public List<String> getResultName() {
        return resultName;
    }

    public void setAAChartViewCallBack(AAChartViewCallBack callBack) {
        this.callBack = callBack;
    }

    public AAChartModel getChartModel() {
        return chartModel;
    }

    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        this.chartModel = chartModel;
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.chartViewDidFinishLoad(AAChartView.this);
                }
            }
        });
    }

    public void aa_refreshChartWithChartModel(AAChartModel chartModel) {
        aa_drawChartWithChartModel(chartModel);
    }

    /** Number of points along the category axis (pie and funnel: one per slice). */
    public int getPointCount() {
        if (chartModel == null || chartModel.series == null) {
            return 0;
        }
        int count = chartModel.categories != null ? chartModel.categories.length : 0;
        for (Object serie : chartModel.series) {
            Object[] data = dataOf(serie);
            if (data != null && data.length > count) {
                count = data.length;
            }
        }
        return count;
    }

    private static Object[] dataOf(Object serie) {
        if (serie instanceof AASeriesElement) {
            return ((AASeriesElement) serie).data;
        }
        if (serie instanceof AAPie) {
            return ((AAPie) serie).data;
        }
        return null;
    }

    private static String serieName(Object serie) {
        if (serie instanceof AASeriesElement) {
            return ((AASeriesElement) serie).name;
        }
        if (serie instanceof AAPie) {
            return ((AAPie) serie).name;
        }
        return null;
    }

    private static double valueOf(Object point) {
        if (point instanceof Object[]) {
            Object[] pair = (Object[]) point;
            return pair.length > 1 ? valueOf(pair[1]) : 0;
        }
        if (point instanceof Number) {
            return ((Number) point).doubleValue();
        }
        if (point instanceof String) {
            try {
                return Double.parseDouble((String) point);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private boolean isSliceChart() {
        return chartModel != null && ("pie".equals(chartModel.chartType) || "funnel".equals(chartModel.chartType));
    }

    private int colorAt(int index) {
        if (chartModel != null && chartModel.colorsTheme != null && chartModel.colorsTheme.length > 0) {
            try {
                return Color.parseColor(chartModel.colorsTheme[index % chartModel.colorsTheme.length]);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return DEFAULT_COLORS[index % DEFAULT_COLORS.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chartModel == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(28f);
        float top = 36f;
        if (chartModel.title != null) {
            canvas.drawText(chartModel.title, 8f, 30f, paint);
        }
        if (chartModel.series == null || chartModel.series.length == 0 || w <= 0 || h <= top) {
            return;
        }
        int points = getPointCount();
        if (points == 0) {
            return;
        }
        if (isSliceChart()) {
            Object[] data = dataOf(chartModel.series[0]);
            double total = 0;
            for (Object point : data) {
                total += Math.max(0, valueOf(point));
            }
            float x = 0;
            for (int i = 0; i < data.length; i++) {
                float part = total > 0 ? (float) (Math.max(0, valueOf(data[i])) / total * w) : (float) w / data.length;
                paint.setColor(colorAt(i));
                canvas.drawRect(x, top, x + part, h, paint);
                x += part;
            }
            return;
        }
        double max = 0;
        for (Object serie : chartModel.series) {
            Object[] data = dataOf(serie);
            if (data == null) {
                continue;
            }
            for (Object point : data) {
                max = Math.max(max, valueOf(point));
            }
        }
        float slot = (float) w / points;
        float bar = slot / (chartModel.series.length + 1);
        for (int s = 0; s < chartModel.series.length; s++) {
            Object[] data = dataOf(chartModel.series[s]);
            if (data == null) {
                continue;
            }
            paint.setColor(colorAt(s));
            for (int i = 0; i < data.length; i++) {
                float barHeight = max > 0 ? (float) (valueOf(data[i]) / max * (h - top)) : 0;
                float left = i * slot + s * bar + bar / 2;
                canvas.drawRect(left, h - barHeight, left + bar, h, paint);
            }
        }
    }

    /** The touched point as the real view reports it: category, series name, index and value. */
    public AAMoveOverEventMessageModel pointAt(float x, float y) {
        int points = getPointCount();
        if (points == 0 || getWidth() <= 0) {
            return null;
        }
        Object serie = chartModel.series[0];
        Object[] data = dataOf(serie);
        int index;
        if (isSliceChart() && data != null) {
            double total = 0;
            for (Object point : data) {
                total += Math.max(0, valueOf(point));
            }
            index = data.length - 1;
            double seen = 0;
            for (int i = 0; i < data.length; i++) {
                seen += total > 0 ? Math.max(0, valueOf(data[i])) / total * getWidth() : (double) getWidth() / data.length;
                if (x < seen) {
                    index = i;
                    break;
                }
            }
        } else {
            index = Math.min(points - 1, Math.max(0, (int) (x / ((float) getWidth() / points))));
        }
        AAMoveOverEventMessageModel message = new AAMoveOverEventMessageModel();
        message.componentId = componentId;
        message.index = (double) index;
        message.x = (double) index;
        message.y = data != null && index < data.length ? valueOf(data[index]) : 0d;
        if (isSliceChart()) {
            Object point = data != null && index < data.length ? data[index] : null;
            if (resultName != null && index < resultName.size()) {
                message.name = resultName.get(index);
            } else if (point instanceof Object[] && ((Object[]) point).length > 0) {
                message.name = String.valueOf(((Object[]) point)[0]);
            }
            message.category = serieName(serie);
        } else {
            message.name = serieName(serie);
            if (chartModel.categories != null && index < chartModel.categories.length) {
                message.category = chartModel.categories[index];
            }
        }
        LinkedTreeMap<String, Object> offset = new LinkedTreeMap<String, Object>();
        offset.put("plotX", (double) x);
        offset.put("plotY", (double) y);
        message.offset = offset;
        return message;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && callBack != null && chartModel != null
                && !Boolean.FALSE.equals(chartModel.touchEventEnabled)) {
            AAMoveOverEventMessageModel message = pointAt(event.getX(), event.getY());
            if (message != null) {
                callBack.chartViewMoveOverEventMessage(this, message);
            }
        }
        return true;
    }
}
