package com.velnorel.android.activity.crm.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
