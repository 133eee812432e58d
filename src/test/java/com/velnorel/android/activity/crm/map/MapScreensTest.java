package com.velnorel.android.activity.crm.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An address shown on the map, the route there, and the navigation along it. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void placesAndPosition() {
		Places.clear();
		Places.add(place("Head office", "100 People's Square", 31.2304, 121.4737));
		Places.add(place("North warehouse", "8 Gonghe Road", 31.2650, 121.4570));
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2650);
		fix.setLongitude(121.4570);
		fix.setCity("Shanghai");
		fix.setAddrStr("8 Gonghe Road");
		LocationClient.setDeviceLocation(fix);
	}

	private static PoiInfo place(String name, String address, double lat, double lng) {
		PoiInfo info = new PoiInfo();
		info.name = name;
		info.address = address;
		info.city = "Shanghai";
		info.location = new LatLng(lat, lng);
		return info;
	}

	/** The device stand-in keeps no position for the tests after this one. */
	@After
	public void noPosition() {
		LocationClient.setDeviceLocation(null);
	}

	@Test
	public void addressOnMapThenRoutesThereThenNavigation() {
		// an account's address, as the account screen opens the map
		Intent show = new Intent(app, ShowAddressOnMapActivity.class);
		show.putExtra("address", "100 People's Square");
		show.putExtra("accountName", "Head office");
		show.putExtra("searchType", "AddressSearch");
		ShowAddressOnMapActivity map = Robolectric.buildActivity(ShowAddressOnMapActivity.class, show).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) map.findViewById(R.id.show_address_on_map_activity_bmapView);
		assertEquals(31.2304, mapView.getMap().getMapStatus().target.latitude, 1e-9);
		View popup = mapView.getMap().getInfoWindow().getView();
		assertEquals("Head office", ((TextView) popup.findViewById(R.id.marker_title)).getText().toString());
		assertEquals("100 People's Square", ((TextView) popup.findViewById(R.id.marker_text)).getText().toString());

		map.findViewById(R.id.show_address_on_map_activity_confirm_btn).performClick();
		Intent goHere = shadowOf(map).getNextStartedActivity();
		assertEquals(GoHereActivity.class.getName(), goHere.getComponent().getClassName());
		assertEquals(31.2650, goHere.getDoubleExtra("startlatitude", 0), 1e-9);
		assertEquals(121.4737, goHere.getDoubleExtra("endLongitude", 0), 1e-9);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the driving plan is searched at once: one route, its time and length shown
		GoHereActivity route = Robolectric.buildActivity(GoHereActivity.class, goHere).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) route.findViewById(R.id.go_here_viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, route.findViewById(R.id.go_here_rl).getVisibility());
		View page = pager.getChildAt(0);
		assertEquals("4.2" + LanguageManager.translate("km"), ((TextView) page.findViewById(R.id.routeplan_distance)).getText().toString());

		// no bus lines are known, so the bus plan finds nothing
		route.findViewById(R.id.bus_routeplan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LanguageManager.translate("noRelevantTakeBusPlan"), ShadowToast.getTextOfLatestToast());

		route.findViewById(R.id.navigation_layout).performClick();
		Intent navigation = shadowOf(route).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
		BNRoutePlanNode start = (BNRoutePlanNode) navigation.getSerializableExtra("sRoutePlanNode");
		assertEquals(121.4570, start.getLongitude(), 1e-9);
		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class, navigation).setup().get();
		TextView guideView = (TextView) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("8 Gonghe Road → 100 People's Square", guideView.getText().toString());
	}

	@Test
	public void theRouteListShowsEachStepBetweenStartAndEnd() {
		// the route from where the device is to an account's address, as the address map opens it
		Intent goHere = new Intent(app, GoHereActivity.class);
		goHere.putExtra("startAddress", "8 Gonghe Road");
		goHere.putExtra("startlatitude", 31.2650);
		goHere.putExtra("startlongitude", 121.4570);
		goHere.putExtra("endAddress", "100 People's Square");
		goHere.putExtra("endLatitude", 31.2304);
		goHere.putExtra("endLongitude", 121.4737);
		goHere.putExtra("currentCity", "Shanghai");
		goHere.putExtra("endCity", "Shanghai");
		GoHereActivity route = Robolectric.buildActivity(GoHereActivity.class, goHere).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// the driving plan has one step: the list shows start, that step, end
		ListView steps = (ListView) route.findViewById(R.id.go_here_activity_route_plan_list_view);
		ListAdapter rows = steps.getAdapter();
		assertEquals(3, rows.getCount());
		View step = rows.getView(1, null, steps);
		assertEquals("行驶Head office", ((TextView) step.findViewById(R.id.driving_item_layout_content)).getText().toString());
		View end = rows.getView(2, null, steps);
		assertEquals("终点", ((TextView) end.findViewById(R.id.start_or_end_item_layout_title)).getText().toString());
	}
}
