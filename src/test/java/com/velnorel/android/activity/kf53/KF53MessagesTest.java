package com.velnorel.android.activity.kf53;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer-service messages: the list from the server, and one message opened from it. */
@RunWith(RobolectricTestRunner.class)
public class KF53MessagesTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void listShowsTheMessagesAndOpensOne() throws Exception {
		server.login();
		KF53MessageListActivity list = Robolectric.buildActivity(KF53MessageListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.kefu53_message_list_activity_listview);
		server.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 2);
		// row 0 is the list's header
		listView.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(KF53MessageInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("320-000000000000000000000000000000000802", open.getStringExtra("messageId"));

		KF53MessageInfoActivity info = Robolectric.buildActivity(KF53MessageInfoActivity.class, open).setup().get();
		TextView content = info.findViewById(R.id.kefu53_message_info_activity_msg_content);
		// the layout's placeholder text stands until the answer arrives
		server.await(() -> content.getText().toString().startsWith("请问发票什么时候寄出？"));
		assertEquals("T20261213002", ((TextView) info.findViewById(R.id.kefu53_message_info_activity_talk_id)).getText().toString());
	}

	@Test
	public void aRefreshAfterAFailedFirstLoadShowsTheMessages() throws Exception {
		server.login();
		CrmServer.stop(); // the first load can't reach the server
		KF53MessageListActivity list = Robolectric.buildActivity(KF53MessageListActivity.class).setup().get();
		server.awaitAnswers();
		WiseApplication.getInstance().getPrivateCloudPrefs().savePrivateCloudUrl(CrmServer.start());
		list.onRefresh();
		ListView listView = list.findViewById(R.id.kefu53_message_list_activity_listview);
		server.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 2);
	}
}
