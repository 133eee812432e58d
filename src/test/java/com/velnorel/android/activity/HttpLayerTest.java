package com.velnorel.android.activity;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's requests go to the server address set in the app, and the session follows the login. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void requestsGoToTheSetAddressWithTheLoginSession() throws Exception {
		assertEquals(server.baseUrl(), WiseApplication.getServerUrl());
		final AtomicReference<String> answer = new AtomicReference<String>();
		RequestParams params = new RequestParams();
		params.put("emailAddress", CrmServerRule.TEST_ACCOUNT);
		params.put("password", "wrong");
		HttpUtils.post("mobileApp/login", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				answer.set(response);
			}
		});
		server.await(() -> answer.get() != null);
		assertEquals("账号或密码错误", JsonUtils.getErrorMessage(answer.get()));

		server.login();
		assertEquals("演示用户", WiseApplication.getUserName());
	}
}
