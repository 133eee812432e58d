package com.velnorel.android.activity.crm.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.common.FragmentsStorageActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.WiseWebView;
import com.velnorel.crmserver.CrmServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in and out at the current position on the attendance sign page; outside the range it is refused. */
@RunWith(RobolectricTestRunner.class)
public class SignInOutTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private static void at(double latitude, double longitude) {
		BDLocation fix = new BDLocation();
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAddrStr("People's Square");
		fix.setCity("Shanghai");
		LocationClient.setDeviceLocation(fix);
	}

	/** The phone's own GPS, allowed and on, has a fix there. */
	private static void gpsAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
	}

	/**
	 * The sign page of the attendance screen (SignInView, as SignNewFragment builds it), once it has its
	 * attendance point; the circle button of the screen calls performSign().
	 */
	private SignInView openSignPage(String signType) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final SignInView page = new SignInView(screen, signType, new TextView(screen));
		screen.setContentView(page.getView());
		server.await(() -> ((TextView) page.getView().findViewById(R.id.sign_in_activity_sign_state)).getText().length() > 0);
		pages.add(page);
		return page;
	}

	private final List<SignInView> pages = new ArrayList<SignInView>();

	/** As SignNewFragment does when the screen goes: no more relocating. */
	@After
	public void closePages() {
		LocationClient.setDeviceLocation(null);
		for (SignInView page : pages) {
			page.cancelRestartTimer();
			page.getLocationClient().stop();
		}
	}

	private static void confirmWithNote(String note) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_sign_notes_dialog_view_edt)).setText(note);
		dialog.findViewById(R.id.add_sign_notes_dialog_view_sure).performClick();
	}

	@Test
	public void signInThenOutAreRecordedAndOutsideTheRangeIsRefused() throws Exception {
		server.login();
		List<Map<String, Object>> signs = CrmServer.state().records("Attendance");

		// 30 m from the attendance point
		at(31.2306, 121.4739);
		SignInView page = openSignPage("signIn");
		View view = page.getView();
		assertEquals(LanguageManager.translate("effective"), ((TextView) view.findViewById(R.id.sign_in_activity_sign_state)).getText().toString());
		assertEquals("Head office, 100 People's Square",
				((TextView) view.findViewById(R.id.sign_in_activity_sign_point)).getText().toString());

		page.performSign();
		confirmWithNote("");
		server.await(() -> signs.size() == 1);
		Map<String, Object> sign = signs.get(0);
		assertEquals("023-000000000000000000000000000000000101", sign.get("createdBy"));
		assertEquals("31.2306,121.4739", sign.get("workOnLngLat"));
		server.await(page::isSignOut);

		page.performSign();
		confirmWithNote("done for today");
		server.await(() -> sign.get("endWorkTime") != null);
		assertEquals("31.2306,121.4739", sign.get("workOffLngLat"));
		assertEquals("done for today", sign.get("workOffDesc"));

		// 5 km away: the server's answer marks the point invalid and the page asks for a note
		CrmServer.state().records("Attendance").clear();
		at(31.2750, 121.4737);
		SignInView far = openSignPage("signIn");
		view = far.getView();
		assertEquals(LanguageManager.translate("invalid"), ((TextView) view.findViewById(R.id.sign_in_activity_sign_state)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.sign_in_activity_sign_point)).getText().toString()
				.startsWith("notInAttendanceRange"));
		far.performSign();
		confirmWithNote("");
		assertEquals(LanguageManager.translate("abnormalAttendanceNeedAddNote"), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(signs.isEmpty());
	}

	@Test
	public void aLaterValidRefreshOpensSigningAgain() throws Exception {
		server.login();
		List<Map<String, Object>> signs = CrmServer.state().records("Attendance");
		Object rules = CrmServer.state().data("attendanceRules");
		// no attendance rule is set up yet: the page refuses to sign
		CrmServer.state().putData("attendanceRules", new ArrayList<Object>());
		at(31.2306, 121.4739);
		final SignInView page = openSignPage("signIn");
		assertEquals(LanguageManager.translate("invalid"),
				((TextView) page.getView().findViewById(R.id.sign_in_activity_sign_state)).getText().toString());

		// the rule is set up; the page's timer locates again and the point is valid
		CrmServer.state().putData("attendanceRules", rules);
		page.requestLocationRestart();
		server.await(() -> LanguageManager.translate("effective").equals(
				((TextView) page.getView().findViewById(R.id.sign_in_activity_sign_state)).getText().toString()));
		page.performSign();
		confirmWithNote("");
		server.await(() -> signs.size() == 1);
		assertEquals("31.2306,121.4739", signs.get(0).get("workOnLngLat"));
	}

	@Test
	public void leavingTheAttendanceScreenBeforeItsAnswersComeIsNoCrash() throws Exception {
		server.login();
		gpsAt(31.2306, 121.4739);

		// the user goes back before the sign state has come
		CountDownLatch network = server.holdRequests();
		ActivityController<TMSignInOutActivity> screen = Robolectric.buildActivity(TMSignInOutActivity.class).setup();
		screen.get().findViewById(R.id.image_left_button).performClick();
		screen.pause().stop().destroy();
		network.countDown();
		server.awaitAnswers();

		// the sign state has come and the screen locates; the user goes back before the address and status come
		network = server.holdRequests();
		screen = Robolectric.buildActivity(TMSignInOutActivity.class).setup();
		CountDownLatch later = server.holdRequests();
		network.countDown();
		final TextView checkButton = (TextView) screen.get().findViewById(R.id.text_inquire_yesterday);
		long end = System.currentTimeMillis() + 30000;
		while (!LanguageManager.get("checkIn").equals(checkButton.getText().toString())) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		screen.get().findViewById(R.id.image_left_button).performClick();
		screen.pause().stop().destroy();
		later.countDown();
		// the answers find the screen gone and leave it alone
		server.awaitAnswers();
		assertTrue(screen.get().isDestroyed());
	}

	@Test
	public void leavingTheSignScreenStopsThePhonesOwnLocationUpdates() throws Exception {
		server.login();
		gpsAt(31.2306, 121.4739);
		// the location SDK fails (4.9E-324): the sign page takes the phone's own last fix and listens for more
		at(4.9E-324, 4.9E-324);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ActivityController<FragmentsStorageActivity> screen = Robolectric.buildActivity(FragmentsStorageActivity.class,
				new Intent().putExtra("flag", "2")).setup();
		server.await(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());

		screen.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theAttendanceMapGetsTheWholeAddress() throws Exception {
		server.login();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> places = (List<Map<String, Object>>) CrmServer.state().data("places");
		places.get(0).put("address", "100 People's Square #2 & 3");
		gpsAt(31.2306, 121.4739);

		TMSignInOutActivity screen = Robolectric.buildActivity(TMSignInOutActivity.class).setup().get();
		final WiseWebView map = (WiseWebView) screen.findViewById(R.id.webview_tm_signinout);
		server.await(() -> shadowOf(map).getLastLoadedUrl() != null
				&& shadowOf(map).getLastLoadedUrl().contains("address="));
		assertEquals("100 People's Square #2 & 3", Uri.parse(shadowOf(map).getLastLoadedUrl()).getQueryParameter("address"));
	}
}
