package com.velnorel.android.activity.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.velnorel.android.activity.rongcloud.message.GoldAwardMessage;
import com.velnorel.android.activity.rongcloud.message.TaskAndApprovalMessage;
import com.velnorel.android.activity.rongcloud.message.TaskAndApprovalMessageProvider;
import com.velnorel.android.activity.rongcloud.message.WorkReportMessage;
import com.velnorel.android.activity.rongcloud.message.WorkReportMessageProvider;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.LocalChatServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat's custom messages: their wire form, what arrives, and how the chat shows them. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest {

	@Before
	public void connect() {
		RongIM.init(RuntimeEnvironment.getApplication());
		RongIM.connect(LocalChatServer.issueToken("101"), null);
	}

	@Test
	public void taskMessageGoesOutEncodedAndComesBackAsTheSameMessage() throws Exception {
		TaskAndApprovalMessage task = TaskAndApprovalMessage.obtain("004-1", "4", "call back [/u1F600]", "false");
		task.setExtra("{\"entityName\":\"Task\",\"entityId\":\"004-1\",\"systemType\":\"4\"}");
		task.setUserInfo(new UserInfo("101", "Demo", Uri.parse("http://127.0.0.1/a.png")));
		int before = LocalChatServer.getReceived().size();
		RongIM.getInstance().sendMessage(Message.obtain("202", Conversation.ConversationType.PRIVATE, task), "a task", null, null);

		LocalChatServer.Envelope sent = LocalChatServer.getReceived().get(before);
		assertEquals("GTH:TaskApprovalMsg", sent.objectName);
		JSONObject wire = new JSONObject(new String(sent.content, StandardCharsets.UTF_8));
		// the emoji code is sent as the character itself
		assertEquals("call back \uD83D\uDE00", wire.getString("content"));
		assertEquals("false", wire.getString("isApproval"));
		assertEquals("Demo", wire.getJSONObject("user").getString("name"));

		// the other side's answer arrives through the same wire form and counts as unread
		List<Message> received = new ArrayList<Message>();
		RongIM.setOnReceiveMessageListener((message, left) -> received.add(message));
		int unread = RongIMClient.getInstance().getOrCreateConversation(Conversation.ConversationType.PRIVATE, "202")
				.getUnreadMessageCount();
		WorkReportMessage report = WorkReportMessage.obtain("014-9", "1", "weekly");
		LocalChatServer.deliver(Conversation.ConversationType.PRIVATE, "202", "202", report);
		WorkReportMessage back = (WorkReportMessage) received.get(0).getContent();
		assertEquals("014-9", back.getEntityId());
		assertEquals("weekly", back.getContent());
		assertEquals("", back.getExtra());
		assertEquals(Message.MessageDirection.RECEIVE, received.get(0).getMessageDirection());
		assertEquals(unread + 1, RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "202")
				.getUnreadMessageCount());
	}

	@Test
	public void goldAwardTravelsAsParcelAndNothingIsSentWhileDisconnected() {
		GoldAwardMessage award = GoldAwardMessage.obtain("027-1", "Wang", "great work", "027-2", "Li");
		award.setExtra("{\"gold\":\"5\"}");
		Parcel parcel = Parcel.obtain();
		award.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		GoldAwardMessage copy = GoldAwardMessage.CREATOR.createFromParcel(parcel);
		assertEquals("great work", copy.getGoldRewardReson());
		assertEquals("027-2", copy.getReceiveUserId());
		assertEquals("{\"gold\":\"5\"}", copy.getExtra());

		RongIM.getInstance().logout();
		int before = LocalChatServer.getReceived().size();
		Message message = Message.obtain("2", Conversation.ConversationType.PRIVATE, award);
		RongIM.getInstance().sendMessage(message, null, null, null);
		assertEquals(before, LocalChatServer.getReceived().size());
		assertEquals(Message.SentStatus.FAILED, message.getSentStatus());
	}

	@Test
	public void taskOrApprovalCardShowsItsKind() {
		TaskAndApprovalMessageProvider provider = new TaskAndApprovalMessageProvider();
		TaskAndApprovalMessage approval = TaskAndApprovalMessage.obtain("011-1", "2", "trip costs", "true");
		TaskAndApprovalMessage task = TaskAndApprovalMessage.obtain("004-1", "4", "call back", "false");
		assertFalse(provider.buildSummary(approval).toString().equals(provider.buildSummary(task).toString()));

		View view = provider.newView(RuntimeEnvironment.getApplication(), null);
		Message sent = Message.obtain("202", Conversation.ConversationType.PRIVATE, approval);
		sent.setMessageDirection(Message.MessageDirection.SEND);
		provider.bindView(view, 0, approval, new UIMessage(sent));
		TextView content = view.findViewById(com.velnorel.android.R.id.rong_event_approval_message_content);
		// the card's text is set full width
		assertEquals(TaskAndApprovalMessageProvider.toFullWidth("trip costs"), content.getText().toString());
		assertTrue(view.findViewById(com.velnorel.android.R.id.rong_event_approval_message_right_bottom_layout).getVisibility() == View.VISIBLE);
		assertTrue(view.findViewById(com.velnorel.android.R.id.rong_event_approval_message_left_bottom_layout).getVisibility() == View.GONE);
	}

	@Test
	public void taskCardKeepsTheLineBreaksOfItsContent() {
		TaskAndApprovalMessageProvider provider = new TaskAndApprovalMessageProvider();
		View view = provider.newView(RuntimeEnvironment.getApplication(), null);
		TaskAndApprovalMessage task = TaskAndApprovalMessage.obtain("004-1", "4", "回访客户\n整理报价", "false");
		provider.bindView(view, 0, task, new UIMessage(Message.obtain("202", Conversation.ConversationType.PRIVATE, task)));
		TextView content = view.findViewById(com.velnorel.android.R.id.rong_event_approval_message_content);
		assertEquals("回访客户\n整理报价", content.getText().toString());
	}

	@Test
	public void workReportCardKeepsTheLineBreaksOfItsSummary() {
		WorkReportMessageProvider provider = new WorkReportMessageProvider();
		View view = provider.newView(RuntimeEnvironment.getApplication(), null);
		WorkReportMessage report = WorkReportMessage.obtain("014-9", "1", "{\"sumUp\":\"拜访客户\\n整理报价\",\"plan\":\"回访\"}");
		provider.bindView(view, 0, report, new UIMessage(Message.obtain("202", Conversation.ConversationType.PRIVATE, report)));
		TextView content = view.findViewById(com.velnorel.android.R.id.rong_event_approval_message_content);
		assertTrue(content.getText().toString().contains("拜访客户\n整理报价"));
	}
}
