package com.velnorel.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.ReminderService;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.crmserver.CrmServer;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * For Robolectric tests: starts the stand-in CRM server before each test, points the app's server address
 * setting (the private cloud address) at it, and stops it after.
 *
 * <pre>
 * &#64;Rule public CrmServerRule server = new CrmServerRule();
 * ... server.login();                          // the test user's session, as the login screen leaves it
 * ... server.await(() -&gt; list.getCount() &gt; 0); // runs the main looper until the answer has arrived
 * </pre>
 */
public class CrmServerRule extends ExternalResource {

	public static final String TEST_ACCOUNT = "demo@crm.test";
	public static final String TEST_PASSWORD = "demo1234";

	private String baseUrl;

	/**
	 * A slow network: the app's requests (they go one at a time) wait until the returned latch opens,
	 * for 10 s at most.
	 */
	public CountDownLatch holdRequests() {
		CountDownLatch latch = new CountDownLatch(1);
		HttpUtils.getClient().getThreadPool().execute(() -> {
			try {
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return latch;
	}

	/**
	 * Lets the held requests go, waits till all are answered, then handles their answers one message at a time
	 * until the condition holds: a user's step can come between two answers.
	 */
	public void releaseUntil(CountDownLatch held, BooleanSupplier condition) throws InterruptedException {
		held.countDown();
		CountDownLatch answered = new CountDownLatch(1);
		HttpUtils.getClient().getThreadPool().execute(answered::countDown);
		answered.await(10, TimeUnit.SECONDS);
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 10000) {
				throw new AssertionError("no answer brings the condition");
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** The system binds the event forms to the reminder service (Robolectric binds nothing by itself). */
	public void bindReminderService() {
		ReminderService reminders = Robolectric.buildService(ReminderService.class).create().get();
		shadowOf(WiseApplication.getInstance()).setComponentNameAndServiceForBindService(
				new ComponentName(WiseApplication.getInstance(), ReminderService.class), reminders.onBind(null));
	}

	@Override
	protected void before() throws Throwable {
		baseUrl = CrmServer.start();
		WiseApplication.getInstance().getPrivateCloudPrefs().savePrivateCloudUrl(baseUrl);
		// the session lives in static fields, which outlast a test
		WiseApplication.setUserInfo(null, null, null, null, null, null, null, null);
		WiseApplication.setNavMenus(new java.util.ArrayList<MobileNavMenu>());
		WiseApplication.setLoggedIn(false);
		WiseApplication.setUseNewLayout(false);
		if (!(HttpUtils.getClient().getThreadPool() instanceof RequestPool)) {
			HttpUtils.getClient().setThreadPool(new RequestPool());
		}
	}

	@Override
	protected void after() {
		// an answer still on its way would reach the next test's looper: let the app take it here
		awaitAnswers();
		// the connections kept open to this server would fill the pool that all tests share
		HttpUtils.getClient().getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		CrmServer.stop();
	}

	public String baseUrl() {
		return baseUrl;
	}

	/**
	 * Runs the main looper until the condition holds (at most 30 s; fails after), then until the other answers
	 * already on their way have been handled too, as a screen's buttons may wait for them.
	 */
	public void await(BooleanSupplier condition) {
		loop(condition);
		awaitAnswers();
	}

	/** Runs the main looper until every request the app has sent has been answered and handled. */
	public void awaitAnswers() {
		RequestPool requests = (RequestPool) HttpUtils.getClient().getThreadPool();
		BooleanSupplier answered = () -> requests.unanswered.get() == 0;
		do {
			loop(answered);
		} while (!answered.getAsBoolean()); // a handled answer may have sent the next request
	}

	/**
	 * The app's request thread, counting the requests not yet answered (the pool's own task counts miss a request
	 * that a waiting thread has taken and not yet started). Requests go one at a time: the HTTP library keeps one
	 * context for all requests of a client, so a request beside another can read the other's connection from it
	 * after that one was released ("Adapter is detached").
	 */
	private static final class RequestPool extends ThreadPoolExecutor {
		final AtomicInteger unanswered = new AtomicInteger();

		RequestPool() {
			super(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			allowCoreThreadTimeOut(true);
		}

		@Override
		public void execute(Runnable request) {
			unanswered.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable failure) {
			unanswered.decrementAndGet(); // the answer is on the main looper by now
		}
	}

	private static void loop(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts through the app's HTTP layer and runs the main looper until the answer has come. */
	public String post(String path, RequestParams params) {
		final AtomicReference<String> answer = new AtomicReference<String>();
		HttpUtils.post(path, params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				answer.set(response);
			}
		});
		await(() -> answer.get() != null);
		return answer.get();
	}

	/** Logs the test user in through the app's HTTP layer and keeps the session as the login screen does. */
	public void login() throws Exception {
		JSONObject login = login(TEST_ACCOUNT, TEST_PASSWORD);
		// the menus as BaseLoginActivity.handleLoginSuccess keeps them: without the home page and notifications
		Type menuList = new TypeToken<List<MobileNavMenu>>() {
		}.getType();
		List<MobileNavMenu> menus = new Gson().fromJson(login.getString("allMenu"), menuList);
		for (Iterator<MobileNavMenu> it = menus.iterator(); it.hasNext();) {
			String name = it.next().getMenuName();
			if ("Homepage".equals(name) || "Notification".equals(name)) {
				it.remove();
			}
		}
		WiseApplication.setNavMenus(menus);
		WiseApplication.setSideNavMenus(new Gson().<List<MobileNavMenu>>fromJson(login.getString("navMenu3.1"), menuList));
		WiseApplication.setLoggedIn(true);
	}

	/** Logs the user in through the app's HTTP layer and keeps the user's details as the login screen does. */
	public JSONObject login(String emailAddress, String password) throws Exception {
		RequestParams params = new RequestParams();
		params.put("emailAddress", emailAddress);
		params.put("password", password);
		JSONObject login = new JSONObject(post("mobileApp/login", params));
		WiseApplication.setUserInfo(login.getString("userId"), login.getString("userName"),
				login.getString("businessUnitName"), login.getString("organizationId"),
				login.getString("imgBucketDomain"), login.getString("myAvatarUrl"), login.getString("roleId"),
				login.getString("mobileToken"));
		return login;
	}
}
