package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tags of an account: the entity's tags listed, one picked, a new one made, a tag in use kept. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void pickAndAddTags() throws Exception {
		server.login();
		Intent intent = new Intent().putExtra("tags", "Partner").putExtra("entityName", "Account");
		SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, intent).setup().get();
		final ListView all = (ListView) tags.findViewById(R.id.select_tag_activity_all_tag_listview);
		server.await(() -> all.getAdapter() != null);
		assertEquals(3, all.getAdapter().getCount());
		shadowOf(all).populateItems();
		shadowOf(all).performItemClick(2);
		((EditText) tags.findViewById(R.id.select_tag_activity_add_tag_edittext)).setText("Key,");
		tags.findViewById(R.id.select_tag_activity_comfirm_btn).performClick();
		server.await(() -> tags.isFinishing());
		assertEquals(2005, shadowOf(tags).getResultCode());
		assertEquals("Partner,Prospect,Key", shadowOf(tags).getResultIntent().getStringExtra("tags"));

		SelectTagActivity again = Robolectric.buildActivity(SelectTagActivity.class,
				new Intent().putExtra("entityName", "Account")).setup().get();
		final ListView allAgain = (ListView) again.findViewById(R.id.select_tag_activity_all_tag_listview);
		server.await(() -> allAgain.getAdapter() != null);
		assertEquals(4, allAgain.getAdapter().getCount());
		allAgain.getOnItemLongClickListener().onItemLongClick(allAgain, null, 0, 0);
		server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("the tag VIP is in use", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTagTypedBeforeTheTagsHaveComeIsKept() throws Exception {
		server.login();
		// the tags' query waits behind this request until the tag has been typed
		final CountDownLatch typed = server.holdRequests();
		Intent intent = new Intent().putExtra("tags", "Partner").putExtra("entityName", "Account");
		SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, intent).setup().get();
		try {
			((EditText) tags.findViewById(R.id.select_tag_activity_add_tag_edittext)).setText("Key,");
		} finally {
			typed.countDown();
		}
		final ListView all = (ListView) tags.findViewById(R.id.select_tag_activity_all_tag_listview);
		server.await(() -> all.getAdapter() != null);
		assertEquals(3, all.getAdapter().getCount());
		tags.findViewById(R.id.select_tag_activity_comfirm_btn).performClick();
		server.await(() -> tags.isFinishing());
		assertEquals(2005, shadowOf(tags).getResultCode());
		assertEquals("Partner,Key", shadowOf(tags).getResultIntent().getStringExtra("tags"));
	}
}
