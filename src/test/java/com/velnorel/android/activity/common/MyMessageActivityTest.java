package com.velnorel.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.MessageNotifyActivity;
import com.velnorel.android.testing.CrmServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The messages screen: the unread count summed over the types, and the way to the notification list. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void unreadCountIsTheSumOfTheTypesAndOpensTheList() throws Exception {
		server.login();
		WiseApplication.setMessageTag(WiseApplication.getInstance(), "0");
		MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		TextView tag = activity.findViewById(R.id.my_message_activity_message_tag);
		// the seed has two unread comments and one unread like, to-do and appeal each; the layout's placeholder
		// stands until then
		server.await(() -> "5".equals(tag.getText().toString()));
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertEquals(5, WiseApplication.getMessageCount());

		activity.findViewById(R.id.my_message_inform).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageNotifyActivity.class.getName(), next.getComponent().getClassName());
	}
}
