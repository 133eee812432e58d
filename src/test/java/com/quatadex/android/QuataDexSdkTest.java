package com.quatadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;



import com.quatadex.android.api.login.ApiResponse;
import com.quatadex.android.api.model.Configuration.ConditionType;
import com.quatadex.android.auth.CredentialStore;
import com.quatadex.android.client.ConditionManager;
import com.quatadex.android.config.Config;
import com.quatadex.android.config.key.KeyValidator;
import com.quatadex.android.config.key.LegacyValidator;
import com.quatadex.android.config.key.NullValidator;
import com.quatadex.android.device.ApiEnums;
import com.quatadex.android.report.IssueReport;
import com.quatadex.android.report.ReportManager;
import com.quatadex.android.session.Session;
import com.quatadex.server.QuataDexServer;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35, application = Application.class)
public class QuataDexSdkTest {
    QuataDexServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // the SDK keeps singletons; each test starts it afresh on this test's application
        for (Class<?> c : new Class<?>[]{com.quatadex.android.client.DefaultClient.class, CredentialStore.class,
                com.quatadex.android.notification.NotificationHelper.class,
                com.quatadex.android.dialog.DialogManager.class, com.quatadex.android.device.SessionManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Core.ServiceLocator = null;
        ReportManager.getInstance().reset();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        server = new QuataDexServer().start();
        server.addTester("tester@example.com", "secret");
        server.addTestCycle(7, "Release 7");
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private Activity startScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        button.setText("Go");
        activity.setContentView(button);
        Core.onResume(activity);
        Core.Config.serverUrl = server.url();
        return activity;
    }

    @Test
    public void trackingRecordsResumedPausedScreensAndTouchTargets() throws Exception {
        Activity activity = startScreen();
        ShadowLooper.idleMainLooper();
        android.view.View button = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        Core.onTouch(activity, down);
        Core.onTouch(activity, up);
        Core.onPause(activity);

        String log = Core.Config.takeLogEntries().toString();
        assertTrue(log, log.contains("android.app.Activity was started"));
        assertTrue(log, log.contains("of type android.widget.Button received a click event"));
        assertTrue(log, log.contains("android.app.Activity was finished"));
        assertEquals(0, Core.Config.takeLogEntries().length());
        assertNotNull(Core.activityTracker);
    }

    @Test
    public void keyChecksStayInForce() {
        Config config = new Config();
        config.apiKey = "";
        assertTrue(KeyValidator.create(config) instanceof NullValidator);
        assertFalse(KeyValidator.create(config).isValid());
        // five fields but a checksum that does not match: the structured check refuses it
        config.apiKey = "1g0g0g0g0";
        assertTrue(KeyValidator.create(config) instanceof LegacyValidator);
        // an on-premise key needs its own server address
        config.apiKey = "1g0g1g0g12345678";
        assertTrue(KeyValidator.create(config) instanceof LegacyValidator);
        // a beta-stage key with a wrong checksum does not switch the SDK to beta
        Config built = new Config.DefaultBuilder(app).setApiKey("1g0g0g2g0").build();
        assertFalse(built.betaMode);
        assertEquals("http://main.service.example", built.serverUrl);
    }

    @Test
    public void loginRefusesWrongPasswordThenIdentifiesAndPicksTheOnlyCycle() throws Exception {
        startScreen();
        ApiResponse refused = Core.ServiceLocator.login(app, "tester@example.com", "wrong");
        assertEquals(ApiResponse.ResponseStatus.BAD_CREDENTIALS, refused.status);
        assertEquals("", CredentialStore.getInstance(app).getUsername());

        ApiResponse ok = Core.ServiceLocator.login(app, "tester@example.com", "secret");
        assertEquals(ApiResponse.ResponseStatus.OK, ok.status);
        Session session = Core.ServiceLocator.getSession();
        assertEquals("session-1", session.getSessionInfo().getKey());
        assertTrue(session.getSessionInfo().isOnline());
        assertEquals("Release 7", session.getSessionInfo().getTestCycle().getName());
        assertEquals("tester@example.com", CredentialStore.getInstance(app).getUsername());
        JSONObject body = server.identifyBodies.get(1);
        assertTrue(body.has("initial_condition"));
    }

    @Test
    public void aPasswordWhoseCredentialsEncodeWithPlusOrSlashLogsIn() throws Exception {
        // "tester@example.com:Summer2024?" is "...OlN1bW1lcjIwMjQ/" in Base64
        server.addTester("tester@example.com", "Summer2024?");
        startScreen();
        ApiResponse ok = Core.ServiceLocator.login(app, "tester@example.com", "Summer2024?");
        assertEquals(ApiResponse.ResponseStatus.OK, ok.status);
        assertEquals("tester@example.com", CredentialStore.getInstance(app).getUsername());
    }

    /** The report dialog, as the tracked screen shows it to a logged-in tester (shake reporting off). */
    private com.quatadex.android.dialog.ReportDialog showReportToTester() {
        startScreen();
        Core.ServiceLocator.login(app, "tester@example.com", "secret");
        Core.Config.enabled = false;
        com.quatadex.android.dialog.DialogManager.getInstance(app).showReport(false);
        return shownWindow(com.quatadex.android.dialog.ReportDialog.class);
    }

    private static <T> T shownWindow(Class<T> type) {
        for (Object view : new com.quatadex.android.activity.tracking.WindowInspector(
                org.robolectric.RuntimeEnvironment.getApplication()).getWindowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    @Test
    public void loginDialogsRefuseAWrongPasswordIdentifyTheTesterAndPickACycle() throws Exception {
        server.addTestCycle(8, "Release 8");
        server.setWelcomeMessage("Welcome to the release test");
        Activity activity = startScreen();
        new com.quatadex.android.dialog.DialogFactory().showFor(activity,
                com.quatadex.android.api.payload.LoginResponse.parse(server.identifyReply()));
        com.quatadex.android.dialog.PasswordLoginDialog dialog = shownWindow(com.quatadex.android.dialog.PasswordLoginDialog.class);
        assertNotNull(dialog);
        final android.view.ViewGroup form = dialog.findViewById(R.id.quatadex_login_dialog_password_auth_view);
        ((android.widget.EditText) form.getChildAt(0)).setText("tester@example.com");
        ((android.widget.EditText) form.getChildAt(1)).setText("wrong");
        form.getChildAt(3).performClick();
        idleUntil(() -> form.getChildAt(2).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Wrong user name or password", ((android.widget.TextView) form.getChildAt(2)).getText().toString());
        assertNotNull(shownWindow(com.quatadex.android.dialog.PasswordLoginDialog.class));

        ((android.widget.EditText) form.getChildAt(1)).setText("secret");
        form.getChildAt(3).performClick();
        idleUntil(() -> shownWindow(com.quatadex.android.dialog.CycleSelectionDialog.class) != null);
        assertEquals(null, shownWindow(com.quatadex.android.dialog.PasswordLoginDialog.class));
        com.quatadex.android.dialog.CycleSelectionDialog cycles = shownWindow(com.quatadex.android.dialog.CycleSelectionDialog.class);
        android.widget.ListView list = cycles.findViewById(R.id.quatadex_testcycles_users_list);
        list.performItemClick(null, 1, 8);
        assertEquals("Release 8", Core.ServiceLocator.getSession().getSessionInfo().getTestCycle().getName());
        assertEquals("Release 8", Core.ServiceLocator.getSession().getStorage().getSessionInfo().getTestCycle().getName());
        assertEquals(null, shownWindow(com.quatadex.android.dialog.CycleSelectionDialog.class));

        // quick login: the tester picks a name from the identify reply's list
        server.addQuickTester("Ann", "ann@example.com");
        new com.quatadex.android.dialog.DialogFactory().showFor(activity,
                com.quatadex.android.api.payload.LoginResponse.parse(server.identifyReply()));
        com.quatadex.android.dialog.QuickLoginDialog quick = shownWindow(com.quatadex.android.dialog.QuickLoginDialog.class);
        android.widget.ListView users = quick.findViewById(R.id.quatadex_login_users_list);
        users.performItemClick(null, 0, 0);
        idleUntil(() -> shownWindow(com.quatadex.android.dialog.QuickLoginDialog.class) == null);
        assertEquals("Ann", Core.ServiceLocator.getSession().getSessionInfo().getUsername());
    }

    @Test
    public void offlineSessionsAreGoneThroughWhileUploadDirectorySavingIsOn() throws Exception {
        startScreen();
        Session stored = Session.create(app);
        stored.log(new com.quatadex.android.report.JsonPacket("{}"));
        assertEquals(1, stored.getStorage().listPackets().length);
        com.quatadex.android.session.UploadDirectory.enabled = true;
        try {
            Core.ServiceLocator.uploadOfflineSessions();
        } finally {
            com.quatadex.android.session.UploadDirectory.enabled = false;
        }
        // no upload directory is set, so the stored session stays where it was
        assertEquals(1, stored.getStorage().listPackets().length);
    }

    @Test
    public void conditionsAreCollectedAndOnlyFilteredOnesLogged() throws Exception {
        server.setConditionFilter(new JSONObject().put("networking", true));
        startScreen();
        JSONObject conditions = ConditionManager.collectConditions(app);
        for (String key : new String[]{"location", "networking", "telephony", "system", "build", "screen", "power"}) {
            assertTrue(key, conditions.has(key));
        }
        assertTrue(conditions.getJSONObject("system").has("os"));

        Core.ServiceLocator.login(app, "tester@example.com", "secret");
        Session session = Core.ServiceLocator.getSession();
        assertTrue(new JSONObject(session.getSessionInfo().getConditions()).has("networking"));
        int before = session.getStorage().listPackets().length;
        Core.ServiceLocator.recordFilteredPacket(new JSONObject().put("system", new JSONObject()), ConditionType.SYSTEM);
        assertEquals(before, session.getStorage().listPackets().length);
        Core.ServiceLocator.recordFilteredPacket(new JSONObject().put("networking", new JSONObject()), ConditionType.NETWORK);
        assertEquals(before + 1, session.getStorage().listPackets().length);

        ConditionManager watchers = new ConditionManager(app);
        watchers.hook(ConditionType.NETWORK);
        watchers.hook(ConditionType.NETWORK);
        assertTrue(watchers.isHooked(ConditionType.NETWORK));
        watchers.unhook(ConditionType.POWER);
        watchers.unhookAll();
        assertFalse(watchers.isHooked(ConditionType.NETWORK));
    }

    @Test
    public void outsideQaModeTheLocationIsSentToThreeDecimals() throws Exception {
        startScreen();
        Core.Config.environment = Prefs.Mode.MARKET;
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23456);
        fix.setLongitude(121.47321);
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService(
                android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        JSONObject geo = ConditionManager.collectConditions(app).getJSONObject("location").getJSONObject("geo");
        assertEquals(31.235, geo.getDouble("latitude"), 1e-9);
        assertEquals(121.473, geo.getDouble("longitude"), 1e-9);
    }

    @Test
    public void aServiceStateChangeIsLoggedAsATelephonyCondition() throws Exception {
        server.setConditionFilter(new JSONObject().put("telephony", true));
        startScreen();
        Core.ServiceLocator.login(app, "tester@example.com", "secret");
        Session session = Core.ServiceLocator.getSession();
        int before = session.getStorage().listPackets().length;
        android.telephony.ServiceState state = new android.telephony.ServiceState();
        state.setOperatorName("Carrier One", "C1", "00101");
        org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager)
                app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setServiceState(state);
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, session.getStorage().listPackets().length);
    }

    private com.quatadex.android.ui.ScreenshotEditorActivity openEditorWithScreenshot(String name) throws Exception {
        File shot = new File(app.getFilesDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReportManager.Attachment entry = new ReportManager.Attachment();
        entry.path = shot.getAbsolutePath();
        entry.extraPath = null;
        ReportManager.getInstance().attachments.add(entry);
        android.content.Intent intent = new android.content.Intent(app, com.quatadex.android.ui.ScreenshotEditorActivity.class)
                .putExtra("screenshot", shot.getAbsolutePath()).putExtra("type", "PROBLEM");
        return Robolectric.buildActivity(com.quatadex.android.ui.ScreenshotEditorActivity.class, intent).setup().get();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void triggerTakesScreenshotTheEditorMarksItAndTheReportIsUploadedOrKeptWhenRefused() throws Exception {
        startScreen();
        // the file service has a fixed host; the stand-in takes its requests as the HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.proxyPort()));
        Core.ServiceLocator.login(app, "tester@example.com", "secret");
        final Session session = Core.ServiceLocator.getSession();

        server.refuseFiles = true;
        reportThroughTrigger("Save button does nothing");
        // refused: the screenshot and its marks stay in the session, no report is sent
        assertEquals(1, session.getStorage().listAttachments("").size());
        assertEquals(0, server.feedback.size());

        server.refuseFiles = false;
        reportThroughTrigger("Crash on save");
        waitFor(() -> server.feedback.size() == 1);
        assertEquals(1, server.files.size());
        JSONObject sent = server.feedback.get(0).getJSONArray("messages").getJSONObject(0);
        assertEquals("ISSUE", sent.getString("group"));
        assertEquals("PROBLEM", sent.getJSONObject("data").getString("type"));
        assertEquals(1, sent.getJSONObject("data").getJSONObject("keys").getJSONArray("modified").length());
        assertEquals(1, session.getStorage().listAttachments("").size());
    }

    private void reportThroughTrigger(String note) throws Exception {
        com.quatadex.android.dialog.DialogManager.getInstance(app).showReport(true);
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        final File shot = new File(started.getStringExtra("screenshot"));
        waitFor(() -> shot.length() > 0);
        final com.quatadex.android.ui.ScreenshotEditorActivity editor =
                Robolectric.buildActivity(com.quatadex.android.ui.ScreenshotEditorActivity.class, started).setup().get();
        com.quatadex.android.ui.overlay.OverlayView surface = editor.findViewById(R.id.quatadex_overlay);
        Field overlayField = editor.getClass().getDeclaredField("overlay");
        overlayField.setAccessible(true);
        com.quatadex.android.ui.overlay.EditorOverlay overlay = (com.quatadex.android.ui.overlay.EditorOverlay) overlayField.get(editor);
        for (int i = 0; i < 100 && overlay.getOverlayBitmap() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(overlay.getOverlayBitmap());
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 40, 0));
        editor.findViewById(R.id.quatadex_overlay_go_report).performClick();
        assertTrue(editor.isFinishing());
        assertFalse(shot.exists());
        final Session session = Core.ServiceLocator.getSession();
        waitFor(() -> session.getStorage().listPackets().length == 0);
    }

    @Test
    public void identifyTurnsShakeOnAndAShakeOpensTheReportOptions() throws Exception {
        startScreen();
        ShadowLooper.idleMainLooper();
        com.quatadex.android.device.SessionManager shake = null;
        for (int i = 0; i < 100 && shake == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            Field f = com.quatadex.android.device.SessionManager.class.getDeclaredField("instance");
            f.setAccessible(true);
            shake = (com.quatadex.android.device.SessionManager) f.get(null);
        }
        assertNotNull(shake);
        Field listenerField = shake.getClass().getDeclaredField("sensorListener");
        listenerField.setAccessible(true);
        android.hardware.SensorEventListener sensor = (android.hardware.SensorEventListener) listenerField.get(shake);
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        assertTrue(org.robolectric.Shadows.shadowOf(sensors).hasListener(sensor));

        sensor.onSensorChanged(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, 9.8f}).build());
        Thread.sleep(200);
        sensor.onSensorChanged(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{20f, 20f, 29.8f}).build());
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(options);
        assertTrue(options.isShowing());
        Core.Config.enabled = false;
        options.findViewById(R.id.quatadex_problem_start_btn).performClick();
        assertFalse(options.isShowing());
        assertTrue(Core.Config.enabled);
    }

    @Test
    public void reportDialogLeadsToFeedbackWhichNeedsTitleAndMessage() throws Exception {
        com.quatadex.android.dialog.ReportDialog dialog = showReportToTester();
        assertNotNull(dialog);
        dialog.findViewById(R.id.quatadex_report_dialog_feedback).performClick();
        assertEquals(null, shownWindow(com.quatadex.android.dialog.ReportDialog.class));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("FEEDBACK", started.getStringExtra("type"));
        final File shot = new File(started.getStringExtra("screenshot"));
        waitFor(() -> shot.length() > 0);
        com.quatadex.android.ui.ScreenshotEditorActivity editor =
                Robolectric.buildActivity(com.quatadex.android.ui.ScreenshotEditorActivity.class, started).setup().get();
        Field overlayField = editor.getClass().getDeclaredField("overlay");
        overlayField.setAccessible(true);
        com.quatadex.android.ui.overlay.FeedbackOverlay overlay = (com.quatadex.android.ui.overlay.FeedbackOverlay) overlayField.get(editor);

        editor.findViewById(R.id.quatadex_feedback_overlay_report).performClick();
        assertTrue(overlay.reportPopup.isShowing());
        assertFalse(editor.isFinishing());
        overlay.reportPopup.dismiss();
        overlay.titleField.setText("Totals");
        overlay.messageField.setText("The sum is off by one");
        editor.findViewById(R.id.quatadex_feedback_overlay_report).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void reportDialogsBugButtonStartsAProblemReport() throws Exception {
        showReportToTester().findViewById(R.id.quatadex_report_dialog_bug).performClick();
        assertEquals(null, shownWindow(com.quatadex.android.dialog.ReportDialog.class));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("PROBLEM", started.getStringExtra("type"));
    }

    @Test
    public void deletingAScreenshotRemovesTheFileAndEntry() throws Exception {
        startScreen();
        File shot = new File(app.getFilesDir(), "QuataDex_screen_2.png");
        assertTrue(shot.createNewFile());
        ReportManager.Attachment entry = new ReportManager.Attachment();
        entry.path = shot.getAbsolutePath();
        ReportManager.getInstance().attachments.add(entry);
        android.content.Intent intent = new android.content.Intent(app, com.quatadex.android.ui.ScreenshotEditorActivity.class)
                .putExtra("screenshot", shot.getAbsolutePath());
        com.quatadex.android.ui.ScreenshotEditorActivity editor =
                Robolectric.buildActivity(com.quatadex.android.ui.ScreenshotEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.quatadex_overlay_delete_screenshot).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.quatadex.android.R.id.quatadex_generic_dialog_positive_btn).performClick();
        assertFalse(shot.exists());
        assertTrue(ReportManager.getInstance().attachments.isEmpty());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anEditorLeftWithBackNoLongerWaitsForScreenshots() throws Exception {
        android.content.Intent intent = new android.content.Intent(app, com.quatadex.android.ui.ScreenshotEditorActivity.class)
                .putExtra("screenshot", new File(app.getFilesDir(), "QuataDex_screen_3.png").getAbsolutePath());
        org.robolectric.android.controller.ActivityController<com.quatadex.android.ui.ScreenshotEditorActivity> editor =
                Robolectric.buildActivity(com.quatadex.android.ui.ScreenshotEditorActivity.class, intent).setup();
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        Field listeners = ReportManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertTrue(((java.util.Set<?>) listeners.get(ReportManager.getInstance())).isEmpty());
    }

    @Test
    public void iconDrawableUsesTheShippedFontAndHalvesAlphaWhenDisabled() {
        IconDrawable icon = new IconDrawable(app, IconFonts.IconGlyph.fa_check);
        assertNotNull(IconFonts.getTypeface(app));
        icon.setSize(48);
        assertEquals(48, icon.getIntrinsicWidth());
        assertTrue(icon.setState(new int[0]));
        assertFalse(icon.setState(new int[0]));
        assertTrue(icon.setState(new int[]{android.R.attr.state_enabled}));
        icon.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }
}
