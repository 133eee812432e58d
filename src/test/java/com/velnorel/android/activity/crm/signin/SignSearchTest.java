package com.velnorel.android.activity.crm.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user's sign-in records searched and listed, a sign point on the map, and the month's analysis. */
@RunWith(RobolectricTestRunner.class)
public class SignSearchTest {

	private static final String USER = "023-000000000000000000000000000000000101";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private static void sign(String day, String in, String out, String hours, String status, boolean late) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("attendanceId", "070-" + day);
		row.put("createdBy", USER);
		row.put("createdOn", day + " " + in);
		row.put("owningBusinessUnit", "演示公司");
		row.put("startWorkTime", day + " " + in);
		row.put("workOnPosition", "People's Square");
		row.put("workOnLngLat", "31.2306,121.4739");
		row.put("endWorkTime", day + " " + out);
		row.put("workOffPosition", "People's Square");
		row.put("workOffLngLat", "31.2307,121.4740");
		row.put("workTime", hours);
		row.put("status", status);
		row.put("late", late);
		CrmServer.state().records("Attendance").add(row);
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	/** Runs the search the attendance screen's search page starts, and opens its results. */
	private SignFragmentSearchResultActivity search(Activity host, View form) {
		form.findViewById(R.id.sign_search_activity_search_btn).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		final SignFragmentSearchResultActivity results = Robolectric
				.buildActivity(SignFragmentSearchResultActivity.class, intent).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.sign_search_result_activity_listview);
		server.await(() -> list.getAdapter() != null && rows(list) > 0);
		return results;
	}

	@Test
	public void recordsAreFoundByPersonAndDatesShownOnTheMapAndSummed() throws Exception {
		server.login();
		// the search page of the attendance screen: the user's own records of this month by default
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final View form = new SignSearchView(host).getRootView();
		host.setContentView(form);
		String first = ((TextView) form.findViewById(R.id.sign_search_activity_star_time)).getText().toString();
		sign(first, "08:55:00", "18:05:00", "9.50", "0", false);
		sign(first.substring(0, 8) + "00", "09:20:00", "17:20:00", "8.00", "1", true);
		Map<String, Object> other = new LinkedHashMap<String, Object>(CrmServer.state().records("Attendance").get(0));
		other.put("createdBy", "023-someone-else");
		CrmServer.state().records("Attendance").add(other);
		sign(first, "09:20:00", "17:20:00", "8.00", "1", true);
		// without the privilege to read others' attendance the person cannot be chosen
		server.await(() -> !form.findViewById(R.id.sign_search_activity_person_txt).isEnabled());

		SignFragmentSearchResultActivity results = search(host, form);
		ListView list = (ListView) results.findViewById(R.id.sign_search_result_activity_listview);
		assertEquals(2, rows(list));
		form.findViewById(R.id.sign_search_activity_unnormal_search_view).performClick();
		assertEquals(1, rows((ListView) search(host, form).findViewById(R.id.sign_search_result_activity_listview)));

		// the check-in point of a record on the map
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.sign_search_result_item_sign_in_position_mapBtn).performClick();
		Intent point = shadowOf(results).getNextStartedActivity();
		assertEquals(SignPositionMapActivity.class.getName(), point.getComponent().getClassName());
		SignPositionMapActivity map = Robolectric.buildActivity(SignPositionMapActivity.class, point).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.sign_position_map_activity_bmapView);
		assertEquals(31.2306, mapView.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(121.4739, mapView.getMap().getMapStatus().target.longitude, 1e-9);
		assertEquals(LanguageManager.translate("checkInPoint"), ((TextView) map.findViewById(R.id.sign_position_map_activity_type)).getText().toString());

		// the month's analysis: of the month the screen shows (the device clock's)
		android.text.format.Time now = new android.text.format.Time();
		now.setToNow();
		String month = String.format("%04d-%02d", now.year, now.month + 1);
		CrmServer.state().records("Attendance").clear();
		sign(month + "-01", "08:55:00", "18:05:00", "9.50", "0", false);
		sign(month + "-02", "09:20:00", "17:20:00", "8.00", "1", true);
		final View analysis = new SignAnalysisFragment(host).getRootView();
		server.await(() -> "2".equals(((TextView) analysis.findViewById(R.id.sign_fragment_total_days)).getText().toString()));
		assertEquals("17.50", ((TextView) analysis.findViewById(R.id.sign_fragment_total_hours)).getText().toString());
		assertEquals("8.75", ((TextView) analysis.findViewById(R.id.sign_fragment_average_hours)).getText().toString());
		assertEquals("1", ((TextView) analysis.findViewById(R.id.sign_fragment_be_late_days)).getText().toString());
		assertEquals("1", ((TextView) analysis.findViewById(R.id.sign_fragment_rank)).getText().toString());
	}
}
