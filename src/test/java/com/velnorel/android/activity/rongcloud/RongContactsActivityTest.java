package com.velnorel.android.activity.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.testing.CrmServerRule;

import io.rong.imkit.RongIM;
import io.rong.imlib.LocalChatServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a record into a chat: the contacts from the server, one picked, the record sent to them as a reference. */
@RunWith(RobolectricTestRunner.class)
public class RongContactsActivityTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	/** The test user, connected to chat, opens the contacts list with the intent and taps 李雷. */
	static RongContactsActivity tapLiLei(CrmServerRule server, Intent intent) throws Exception {
		server.login();
		RongIM.init(RuntimeEnvironment.getApplication());
		RongIM.connect(LocalChatServer.issueToken("023-000000000000000000000000000000000101"), null);
		RongContactsActivity activity = Robolectric.buildActivity(RongContactsActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.select_contacts_tosend_activity_listview);
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("李雷".equals(((ContactBean) list.getAdapter().getItem(i)).getDisplayName())) {
				position = i;
			}
		}
		list.performItemClick(null, position, position);
		return activity;
	}

	@Test
	public void recordReferenceIsSentToThePickedContact() throws Exception {
		Intent intent = new Intent().putExtra("selectParam", "SingleSelection").putExtra("isReferenceRecord", true)
				.putExtra("entityId", "002-000000000000000000000000000000000777").putExtra("entityName", "Account")
				.putExtra("entityLabel", "华东客户");
		RongContactsActivity activity = tapLiLei(server, intent);
		Dialog confirm = ShadowDialog.getLatestDialog();
		int before = LocalChatServer.getReceived().size();
		confirm.findViewById(R.id.app_exit_sure).performClick();

		List<LocalChatServer.Envelope> sent = LocalChatServer.getReceived();
		assertEquals(before + 1, sent.size());
		LocalChatServer.Envelope reference = sent.get(before);
		assertEquals("GTH:ModuleRecordRefMsg", reference.objectName);
		assertEquals("023-000000000000000000000000000000000202", reference.targetId);
		JSONObject wire = new JSONObject(new String(reference.content, StandardCharsets.UTF_8));
		assertEquals("002-000000000000000000000000000000000777", wire.getString("entityId"));
		assertEquals("Account", new JSONObject(wire.getString("extra")).getString("entityName"));
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals("023-000000000000000000000000000000000202", chat.getData().getQueryParameter("targetId"));
	}
}
