package com.velnorel.android.activity.statisticanalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.first;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Statistics: the catalogs and their analyses, an analysis run and drawn, a point opened as a filtered list. */
@RunWith(RobolectricTestRunner.class)
public class StatisticAnalysisTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	static AAChartView chart(View view) {
		return (AAChartView) first(view, AAChartView.class::isInstance);
	}

	@Test
	public void runAnalysisAndOpenAPoint() throws Exception {
		server.login();
		StatisticAnalysisActivity activity = Robolectric.setupActivity(StatisticAnalysisActivity.class);
		final FrameLayout charts = activity.findViewById(R.id.statistic_analysis_list_activity_lay_chart);
		server.await(() -> chart(charts) != null);
		AAChartView view = chart(charts);
		assertArrayEquals(new String[] {"初步接洽", "方案报价"}, view.getChartModel().categories);
		assertArrayEquals(new Object[] {12000.0, 38000.0}, ((AASeriesElement) view.getChartModel().series[0]).data);

		// The second analysis of the catalog, picked from the menu, draws a pie.
		ListView analyses = activity.findViewById(R.id.listView2);
		analyses.getAdapter().getView(1, null, analyses).performClick();
		server.await(() -> chart(charts) != null && "pie".equals(chart(charts).getChartModel().chartType));

		// A touched column opens the records behind it, filtered.
		analyses.getAdapter().getView(0, null, analyses).performClick();
		server.await(() -> chart(charts) != null && "column".equals(chart(charts).getChartModel().chartType));
		AAChartView columns = chart(charts);
		columns.layout(0, 0, 800, 600);
		long now = SystemClock.uptimeMillis();
		columns.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600, 300, 0));
		final Intent[] opened = new Intent[1];
		server.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("Opportunity", opened[0].getStringExtra("entityName"));
		assertEquals("stage = '方案报价'", opened[0].getStringExtra("homeFilterSql"));
	}

	@Test
	public void anUnsupportedAnalysisAfterATableHidesTheTable() throws Exception {
		server.login();
		@SuppressWarnings("unchecked")
		List<Object> analyses = (List<Object>) CrmServer.state().data("analyses");
		analyses.add(Map.of("id", "ana-t", "catalogId", "cat-1", "name", "商机明细", "type", "TABLE", "entity", "Opportunity", "field", "stage"));
		analyses.add(Map.of("id", "ana-r", "catalogId", "cat-1", "name", "商机雷达", "type", "RADAR", "entity", "Opportunity", "field", "stage"));
		StatisticAnalysisActivity activity = Robolectric.setupActivity(StatisticAnalysisActivity.class);
		View table = activity.findViewById(R.id.statistic_analysis_list_activity_table_webview);
		TextView message = activity.findViewById(R.id.statistic_analysis_list_activity_no_chart_view);
		ListView menu = activity.findViewById(R.id.listView2);
		server.await(() -> menu.getAdapter().getCount() == 4);
		menu.getAdapter().getView(2, null, menu).performClick();
		server.await(() -> table.getVisibility() == View.VISIBLE);
		menu.getAdapter().getView(3, null, menu).performClick();
		server.awaitAnswers();
		assertEquals(View.GONE, table.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());
	}
}
