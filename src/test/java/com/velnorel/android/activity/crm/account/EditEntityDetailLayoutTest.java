package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.FileCacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The account's detail layout edited: the account's fields shown, the layout kept for the account pages. */
@RunWith(RobolectricTestRunner.class)
public class EditEntityDetailLayoutTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void editAndKeepTheAccountLayout() throws Exception {
		server.login();
		Intent intent = new Intent().putExtra("entityName", "Account").putExtra("entityId", "001-000000000000000000000000000000000001")
				.putExtra("pageStatus", "READONLYPAGE");
		ActivityController<EditEntityDetailLayoutActivity> editor = Robolectric.buildActivity(EditEntityDetailLayoutActivity.class,
				intent).setup();
		server.await(() -> editor.get().findViewById(R.id.actionBtn) != null);
		editor.get().findViewById(R.id.actionBtn).performClick();
		assertEquals(2003, shadowOf(editor.get()).getResultCode());
		assertEquals("001-000000000000000000000000000000000001",
				shadowOf(editor.get()).getResultIntent().getStringExtra("entityId"));
		assertTrue(FileCacheUtils.isFileExists("layout", "AccountEditableLayout.json"));
		assertTrue(FileCacheUtils.loadTextFile("layout", "AccountEditableLayout.json").contains("accountName"));
	}
}
