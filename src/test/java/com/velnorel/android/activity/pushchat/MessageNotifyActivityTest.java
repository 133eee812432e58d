package com.velnorel.android.activity.pushchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.pushchat.jpush.AttendanceAppealAuditActivity;
import com.velnorel.android.model.pushchat.MessageNotifyEntityItem;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.Views;
import com.velnorel.crmserver.CrmServer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The notification list: newest first, tapping one marks it read on the server and opens its record. The task
 * notifications: a task's like count likes the task, and takes the like back once liked. The likes at the user:
 * tapping one opens the post liked.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifyActivityTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void tappingANotificationMarksItReadAndOpensItsRecordByKind() throws Exception {
		server.login();
		MessageNotifyActivity activity = Robolectric.buildActivity(MessageNotifyActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.message_notify_activity_listview);
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// row 0 is the list's header; the appeal is the newest after the answer to the user's question
		MessageNotifyEntityItem first = (MessageNotifyEntityItem) list.getAdapter().getItem(2);
		assertEquals("AttendanceAppeal", first.getEntityName());

		list.performItemClick(null, 2, 2);
		server.await(() -> !first.isUnRead());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AttendanceAppealAuditActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(first.getRelatedId(), opened.getStringExtra("relatedId"));
		Map<String, Object> row = CrmServer.state().find("MessageNotification", "msgId", first.getMsgId());
		assertEquals(false, row.get("unRead"));

		// an activity record ("004-") opens the activity screen
		MessageNotifyEntityItem comment = (MessageNotifyEntityItem) list.getAdapter().getItem(3);
		list.performItemClick(null, 3, 3);
		server.await(() -> !comment.isUnRead());
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventViewGraphActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(comment.getRelatedId(), opened.getStringExtra("activityId"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theToDoListClosesItsLoadingDialogOnceShown() throws Exception {
		server.login();
		CommissionEventMsgActivity todo = Robolectric.buildActivity(CommissionEventMsgActivity.class).setup().get();
		ListView list = todo.findViewById(R.id.message_notify_activity_listview);
		server.await(() -> list.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTasksLikeIsTakenBackAfterTheTaskScreenIsReopened() throws Exception {
		server.login();
		Map<String, Object> task = new LinkedHashMap<String, Object>();
		task.put("activityId", "004-000000000000000000000000000000000777");
		task.put("content", "准备报价");
		task.put("systemTypeCode", "4");
		task.put("principalId", WiseApplication.getUserId());
		CrmServer.state().records("Activity").add(task);
		assertEquals("1", tapTaskLike());
		assertEquals("0", tapTaskLike());
		assertTrue(CrmServer.state().records("MyLike").isEmpty());
	}

	/** Opens the task screen, taps the assigned task's like count and gives the count the row shows then. */
	private String tapTaskLike() {
		ReminderNotifyItemActivity tasks = Robolectric.buildActivity(ReminderNotifyItemActivity.class).setup().get();
		ViewPager pager = tasks.findViewById(R.id.reminder_content_layout);
		server.await(() -> pager.getAdapter() != null);
		ListView list = Views.all(pager, ListView.class).get(0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.notify_item_tvLikeCount).performClick();
		server.awaitAnswers();
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notify_item_tvLikeCount))
				.getText().toString();
	}

	@Test
	public void aLikeOnAFeedPostOpensThePost() throws Exception {
		server.login();
		// 王芳 likes the user's poll post
		String poll = "004-000000000000000000000000000000000101";
		Map<String, Object> like = new LinkedHashMap<String, Object>();
		like.put("likeId", "009-000000000000000000000000000000000001");
		like.put("objectId", poll);
		like.put("createdBy", "023-000000000000000000000000000000000201");
		CrmServer.state().records("MyLike").add(like);

		LikeNotifyItemActivity likes = Robolectric.buildActivity(LikeNotifyItemActivity.class).setup().get();
		server.await(() -> likes.likeAtMeAdapter != null);
		likes.likeAtMeAdapter.getView(0, null, likes.likeAtMeListView).performClick();
		server.awaitAnswers();
		assertNull(ShadowToast.getTextOfLatestToast()); // not "the record doesn't exist"
		Intent opened = shadowOf(likes).getNextStartedActivity();
		assertEquals(EventViewGraphActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(poll, opened.getStringExtra("activityId"));
	}
}
