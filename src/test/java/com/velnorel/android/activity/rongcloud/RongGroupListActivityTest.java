package com.velnorel.android.activity.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;

import io.rong.imkit.RongIM;
import io.rong.imlib.LocalChatServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's discussion groups from the server; picking one opens its conversation. */
@RunWith(RobolectricTestRunner.class)
public class RongGroupListActivityTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void groupsAreListedAndOneOpensItsConversation() throws Exception {
		server.login();
		RongIM.init(RuntimeEnvironment.getApplication());
		RongIM.connect(LocalChatServer.issueToken("101"), null);
		RongGroupListActivity activity = Robolectric.buildActivity(RongGroupListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.rong_group_tosend_activity_listview);
		server.await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals("rong", chat.getData().getScheme());
		assertEquals("/conversation/discussion", chat.getData().getPath());
		assertEquals("discussion-7", chat.getData().getQueryParameter("targetId"));
		assertEquals("销售一组", chat.getData().getQueryParameter("title"));
	}
}
