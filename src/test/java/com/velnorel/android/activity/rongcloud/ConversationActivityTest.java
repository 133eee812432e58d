package com.velnorel.android.activity.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.Views;

import io.rong.imkit.RongIM;
import io.rong.imlib.LocalChatServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat from the contacts list: the conversation opens, what is typed reaches the chat server, its answer shows. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void aContactsChatSendsAndShowsMessages() throws Exception {
		RongContactsActivity contacts = RongContactsActivityTest.tapLiLei(server,
				new Intent().putExtra("selectParam", "SingleSelection"));

		Intent chat = shadowOf(contacts).getNextStartedActivity();
		ResolveInfo handler = contacts.getPackageManager().resolveActivity(chat, 0);
		assertEquals(ConversationActivity.class.getName(), handler.activityInfo.name);
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		EditText input = Views.all(conversation.getWindow().getDecorView(), EditText.class).get(0);
		Button send = Views.all(conversation.getWindow().getDecorView(), Button.class).get(0);
		int before = LocalChatServer.getReceived().size();
		input.setText("明天见面吗？");
		send.performClick();
		input.setText("下午三点");
		send.performClick();

		List<LocalChatServer.Envelope> sent = LocalChatServer.getReceived();
		assertEquals(before + 2, sent.size());
		for (int i = 0; i < 2; i++) {
			assertEquals("RC:TxtMsg", sent.get(before + i).objectName);
			assertEquals(Conversation.ConversationType.PRIVATE, sent.get(before + i).conversationType);
			assertEquals("023-000000000000000000000000000000000202", sent.get(before + i).targetId);
		}
		assertEquals("下午三点", new JSONObject(new String(sent.get(before + 1).content, StandardCharsets.UTF_8)).getString("content"));

		LocalChatServer.deliver(Conversation.ConversationType.PRIVATE, "023-000000000000000000000000000000000202",
				"023-000000000000000000000000000000000202", TextMessage.obtain("好的，三点见"));
		shadowOf(Looper.getMainLooper()).idle();
		ListView messages = Views.all(conversation.getWindow().getDecorView(), ListView.class).get(0);
		int count = messages.getAdapter().getCount();
		assertEquals("下午三点", messages.getAdapter().getItem(count - 2));
		assertEquals("好的，三点见", messages.getAdapter().getItem(count - 1));
	}

	@Test
	public void startingAGroupChatFromTheChatListOpensThePickerOfItsMembers() throws Exception {
		server.login();
		RongIM.init(RuntimeEnvironment.getApplication());
		AppSession.getInstance().getPreferences().edit()
				.putString("DEMO_TOKEN", LocalChatServer.issueToken("023-000000000000000000000000000000000101")).commit();
		ConversationListActivity chats = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		chats.findViewById(R.id.conversation_list_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) Views.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), view -> view instanceof ListView);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent picker = shadowOf(chats).getNextStartedActivity();
		assertEquals(RongContactsActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals("MultiSelection", picker.getStringExtra("selectParam"));
	}
}
