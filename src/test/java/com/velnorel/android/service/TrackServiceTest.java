package com.velnorel.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.trace.TraceCloud;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.WiseApplicationImpl;
import com.velnorel.android.model.crm.map.EnvironmentChecker;
import com.velnorel.android.testing.CrmServerRule;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The track service: started by the tracking rule and its alarm, it gathers the position and uploads it on its cycle. */
@RunWith(RobolectricTestRunner.class)
public class TrackServiceTest {

	private static final String USER = "023-000000000000000000000000000000000101";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	/** The device stand-in keeps no position, and the trace cloud no track, for the tests after this one. */
	@After
	public void noPosition() {
		LocationClient.setDeviceLocation(null);
		TraceCloud.clear();
	}

	@Test
	public void loginStartsTrackingByTheRuleUploadsThePositionAndSetsTheNextAlarm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.login();
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationClient.setDeviceLocation(fix);

		// after login the attendance service fetches the tracking rule, which applies to the user now
		YinYanTrackRules.refresh(app);
		server.await(() -> app.getSharedPreferences("track_conf", Context.MODE_PRIVATE).contains("canStartYinYan"));
		assertTrue(app.getSharedPreferences("track_conf", Context.MODE_PRIVATE).getBoolean("canStartYinYan", false));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(YinYanTrackService.class.getName(), start.getComponent().getClassName());

		YinYanTrackService service = Robolectric.buildService(YinYanTrackService.class, start).create()
				.startCommand(0, 1).get();
		long end = System.currentTimeMillis() + 10000;
		while ((service.trace == null || !((WiseApplicationImpl) app).pushEnabled) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(((WiseApplicationImpl) app).trackPrefs.getBoolean("is_trace_started", false));
		assertTrue(((WiseApplicationImpl) app).trackPrefs.getBoolean("is_gather_started", false));

		// the next start is five minutes ahead, through the same receiver
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.type);
		assertTrue(Math.abs(next.triggerAtTime - (SystemClock.elapsedRealtime() + 5 * 60 * 1000)) < 2000);
		assertEquals(YinYanAlarmReceiver.class.getName(),
				shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		new YinYanAlarmReceiver().onReceive(app, shadowOf(next.operation).getSavedIntent());
		assertEquals(YinYanTrackService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// nothing is uploaded before the first pack cycle (60 s), the gathered fixes after it
		assertTrue(TraceCloud.track(158418L, USER).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		List<TraceCloud.Point> track = TraceCloud.track(158418L, USER);
		assertTrue(track.size() >= 2);
		assertEquals(31.2304, track.get(0).latitude, 1e-9);
		assertEquals(121.4737, track.get(0).longitude, 1e-9);
	}

	@Test
	public void theServiceGathersOnTheSavedCycleAndStopsOnADayOutsideTheSavedDays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.login();
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationClient.setDeviceLocation(fix);
		SharedPreferences conf = app.getSharedPreferences("track_conf", Context.MODE_PRIVATE);
		conf.edit().putInt("locateCycle", 10).putString("applyUsers", USER).putString("startTime", "00:00")
				.putString("endTime", "23:59").putString("locationDays", "1,2,3,4,5,6,7")
				.putBoolean("canStartYinYan", true).commit();

		ServiceController<YinYanTrackService> service = Robolectric.buildService(YinYanTrackService.class).create()
				.startCommand(0, 1);
		awaitMain(() -> ((WiseApplicationImpl) app).pushEnabled);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// a fix every 10 s, not every 30
		assertTrue(TraceCloud.track(158418L, USER).size() >= 6);

		// the next alarm's start falls on a day the settings leave out: tracking stops
		String today = EnvironmentChecker.getWeekOfDate(new Date());
		conf.edit().putString("locationDays", "1".equals(today) ? "2" : "1").commit();
		service.startCommand(0, 2);
		awaitMain(() -> !((WiseApplicationImpl) app).trackPrefs.getBoolean("is_trace_started", false));
	}

	private static void awaitMain(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void trackRuleHoldsOnlyInsideItsHoursDaysAndUsers() {
		WiseApplication.setUserInfo(USER, "demo", "unit", "org", "", "", "role", "token");
		Calendar now = Calendar.getInstance();
		String today = EnvironmentChecker.getWeekOfDate(new Date());
		String otherDay = "1".equals(today) ? "2" : "1";
		assertTrue(EnvironmentChecker.isTrack("00:00", "23:59", "1,2,3,4,5,6,7", "x," + USER));
		assertFalse(EnvironmentChecker.isTrack("00:00", "23:59", otherDay, USER));
		assertFalse(EnvironmentChecker.isTrack("00:00", "23:59", today, "023-someone-else"));
		if (now.get(Calendar.HOUR_OF_DAY) < 23) {
			assertFalse(EnvironmentChecker.isTrack("23:00", "23:59", today, USER));
		} else {
			assertFalse(EnvironmentChecker.isTrack("00:00", "22:59", today, USER));
		}
	}

	@Test
	public void theServiceRunsInTheForegroundOnItsOwnChannel() throws Exception {
		server.login();
		// as the tracking rule starts it: from Android 8 its foreground notification needs a channel and an icon
		YinYanTrackService service = Robolectric.buildService(YinYanTrackService.class).create().get();
		Notification foreground = shadowOf(service).getLastForegroundNotification();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(foreground.getChannelId());
		assertNotNull(manager.getNotificationChannel(foreground.getChannelId()));
		assertNotNull(foreground.getSmallIcon());
	}
}
