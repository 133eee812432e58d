package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.InviteRegisterActivity;
import com.velnorel.android.activity.common.SelectMobileContactsToInviteRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invite colleagues: pick phone contacts, then send them the invitation. */
@RunWith(RobolectricTestRunner.class)
public class InviteRegisterTest {


	@Test
	public void pickContactsAndSendInvitation() throws Exception {
		RowsProvider.serve(ContactsContract.AUTHORITY, "_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup");
		RowsProvider.add(2, "李雷", "13933334444", "lilei", 2, 0L, "k2");
		RowsProvider.add(1, "王芳", "13911112222", "wangfang", 1, 0L, "k1");
		InviteRegisterActivity invite = Robolectric.setupActivity(InviteRegisterActivity.class);
		assertEquals("0人", ((TextView) invite.findViewById(R.id.tv_totalnum)).getText().toString());

		// Nobody picked: nothing is sent.
		invite.findViewById(R.id.title_invite_button).performClick();
		assertEquals(null, shadowOf(invite).getNextStartedActivity());

		// The names open the phone contacts.
		invite.findViewById(R.id.title_selected_invited_names).performClick();
		Intent pick = shadowOf(invite).getNextStartedActivityForResult().intent;
		assertEquals(SelectMobileContactsToInviteRegister.class.getName(), pick.getComponent().getClassName());
		SelectMobileContactsToInviteRegister picker = Robolectric.buildActivity(SelectMobileContactsToInviteRegister.class, pick)
				.setup().get();
		ListView list = picker.findViewById(R.id.select_contacts_to_invite_list);
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		picker.findViewById(R.id.title_completed).performClick();
		assertTrue(picker.isFinishing());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Back on the invite screen: the picked one is shown and counted, and gets the invitation.
		shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("李雷", ((TextView) invite.findViewById(R.id.title_selected_invited_names)).getText().toString());
		assertEquals("1人", ((TextView) invite.findViewById(R.id.tv_totalnum)).getText().toString());
		invite.findViewById(R.id.title_invite_button).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13933334444", sms.getData().toString());
	}
}
