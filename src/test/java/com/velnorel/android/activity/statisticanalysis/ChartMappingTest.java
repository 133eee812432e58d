package com.velnorel.android.activity.statisticanalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAMoveOverEventMessageModel;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import com.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPie;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.model.crm.Content;
import com.velnorel.android.utils.ui.ChartBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chart data mapping: analysis results become chart categories and series, and a touch names its point. */
@RunWith(RobolectricTestRunner.class)
public class ChartMappingTest {

	private static ArrayList<HashMap<String, Object>> result(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {
		}.getType());
	}

	@Test
	public void resultsBecomeSeriesAndTouchesNameTheirPoint() {
		Content content = new Content();
		content.setName("商机");

		// One series: the names are the categories, the values the points, in the server's order.
		AAChartModel bar = ChartBuilder.buildChart("BAR",
				result("[{\"name\":\"初步接洽\",\"value\":12000.0},{\"name\":\"方案报价\",\"value\":38000.0}]"), content, "金额");
		assertEquals("column", bar.chartType);
		assertArrayEquals(new String[] {"初步接洽", "方案报价"}, bar.categories);
		assertArrayEquals(new Object[] {12000.0, 38000.0}, ((AASeriesElement) bar.series[0]).data);

		// Grouped: one series a group, one category a name; "2" types lie horizontal; percent scales.
		AAChartModel grouped = ChartBuilder.buildChart("GROUPED_BAR2", result("[{\"group\":\"一季度\",\"name\":\"北区\",\"value\":0.25},"
				+ "{\"group\":\"一季度\",\"name\":\"南区\",\"value\":0.5},{\"group\":\"二季度\",\"name\":\"北区\",\"value\":0.75},"
				+ "{\"group\":\"二季度\",\"name\":\"南区\",\"value\":1.0}]"), content, "占比", "percent");
		assertEquals("bar", grouped.chartType);
		assertArrayEquals(new String[] {"北区", "南区"}, grouped.categories);
		assertEquals("二季度", ((AASeriesElement) grouped.series[1]).name);
		assertArrayEquals(new Object[] {75.0, 100.0}, ((AASeriesElement) grouped.series[1]).data);
		assertEquals("%", grouped.tooltipValueSuffix);

		// Pie: name and value pairs.
		AAChartModel pie = ChartBuilder.buildPieChart(content, "数量", result("[{\"name\":\"网站\",\"value\":2.0},{\"name\":\"展会\",\"value\":1.0}]"));
		Object[] slices = ((AAPie) pie.series[0]).data;
		assertArrayEquals(new Object[] {"网站", 2.0}, (Object[]) slices[0]);

		// A touch on the second column reports its category and value to the screen.
		AAChartView view = new AAChartView(RuntimeEnvironment.getApplication());
		view.setComponentId("ana-1");
		view.aa_drawChartWithChartModel(bar);
		view.layout(0, 0, 800, 600);
		final List<AAMoveOverEventMessageModel> touched = new ArrayList<AAMoveOverEventMessageModel>();
		view.setAAChartViewCallBack(new AAChartView.AAChartViewCallBack() {
			@Override
			public void chartViewDidFinishLoad(AAChartView aaChartView) {
			}

			@Override
			public void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel message) {
				touched.add(message);
			}
		});
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600, 300, 0));
		assertEquals(1, touched.size());
		assertEquals("ana-1", touched.get(0).componentId);
		assertEquals("方案报价", touched.get(0).category);
		assertEquals("金额", touched.get(0).name);
		assertEquals(38000.0, touched.get(0).y, 0.0);
	}
}
