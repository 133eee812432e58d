package com.velnorel.android.activity.crm.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.listview.XExpandableListView;
import com.velnorel.android.widget.WiseWebView;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts near the user's position on the map, and the way to one of them. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private static void account(String id, String name, String location) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("accountId", id);
		row.put("accountName", name);
		row.put("address", name + " street");
		row.put("phone", "13900000000");
		row.put("location", location);
		row.put("isActive", true);
		CrmServer.state().records("Account").add(row);
	}

	/** The device stand-in keeps no position for the tests after this one. */
	@After
	public void noPosition() {
		LocationClient.setDeviceLocation(null);
	}

	@Test
	public void nearbyAccountsAreShownAndGoHereRoutesToTheChosenOne() throws Exception {
		server.login();
		account("001-near", "Near Co", "121.4800,31.2350");
		account("001-far", "Far Co", "120.1500,30.2800");
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setCity("Shanghai");
		fix.setAddrStr("100 People's Square");
		LocationClient.setDeviceLocation(fix);

		// as the home page opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNearbyLocationActivity.class);
		intent.putExtra("city", "");
		intent.putExtra("address", "");
		intent.putExtra("accountName", "");
		intent.putExtra("isFromHomePage", true);
		NewNearbyLocationActivity map = Robolectric.buildActivity(NewNearbyLocationActivity.class, intent).setup().get();
		final ViewPager cards = (ViewPager) map.findViewById(R.id.nearby_location_viewPager);
		server.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
		assertEquals(1, cards.getAdapter().getCount());

		// the list shows the same accounts
		map.findViewById(R.id.show_account_nearby_with_list).performClick();
		XExpandableListView list = (XExpandableListView) map.findViewById(R.id.route_plan_activity_account_nearby_listview);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		map.findViewById(R.id.account_nearby_listview_topbar_map).performClick();

		// a tap on the account's marker brings up its card (laid out at the next frame)
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		for (Overlay overlay : baiduMap.getOverlays()) {
			if (overlay.getExtraInfo() != null && overlay.getExtraInfo().getInt("index", -1) == 0) {
				baiduMap.performMarkerClick((Marker) overlay);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View card = cards.getChildAt(0);
		assertEquals("Near Co", ((TextView) card.findViewById(R.id.map_account_label)).getText().toString());

		card.findViewById(R.id.map_account_gotohere).performClick();
		Intent goHere = shadowOf(map).getNextStartedActivity();
		assertEquals(GoHereActivity.class.getName(), goHere.getComponent().getClassName());
		assertEquals(31.2304, goHere.getDoubleExtra("startlatitude", 0), 1e-9);
		assertEquals(31.2350, goHere.getDoubleExtra("endLatitude", 0), 1e-9);
	}

	@Test
	public void aTapOnTheMapBeforeTheFirstFixIsNoCrash() throws Exception {
		server.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNearbyLocationActivity.class);
		intent.putExtra("isFromHomePage", true);
		NewNearbyLocationActivity map = Robolectric.buildActivity(NewNearbyLocationActivity.class, intent).setup().get();
		((MapView) map.findViewById(R.id.bmapView)).getMap().performMapClick(new LatLng(31.2304, 121.4737));
		assertEquals(View.VISIBLE, map.findViewById(R.id.location_puncyuation_center_mask).getVisibility());
	}

	@Test
	public void theAccountMapSendsTheWholeAddress() throws Exception {
		server.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMShowMapActivity.class);
		intent.putExtra("currAddressTag", "5 Canal Lane #2 & 3+4");
		intent.putExtra("currLatitude", 31.2304);
		intent.putExtra("currLongitude", 121.4737);
		intent.putExtra("isNeedNavigation", true);
		TMShowMapActivity map = Robolectric.buildActivity(TMShowMapActivity.class, intent).setup().get();
		String url = shadowOf((WiseWebView) map.findViewById(R.id.map_webview)).getLastLoadedUrl();
		assertEquals("5 Canal Lane #2 & 3+4", Uri.parse(url).getQueryParameter("address"));
		assertEquals("31.2304", Uri.parse(url).getQueryParameter("lat"));
	}
}
