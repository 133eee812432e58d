package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.test.TestEditableLayoutActivity;
import com.velnorel.android.activity.test.TestMainActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.Views;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.widget.SearchEditText;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The account's detail layout edited: the account's fields shown, the layout kept for the account pages; a kept
 * layout shown with the server's fields, its lookups opening their lists.
 */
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

	@Test
	public void aLookupOfTheKeptContactLayoutListsItsRecords() throws Exception {
		server.login();
		// the contact layout as the layout editor keeps it, showing the contact's account (a lookup)
		FileCacheUtils.saveTextFile("layout", "ContactEditableLayout.json",
				"{\"sections\":[{\"sectionLabel\":\"Basic information\",\"showingFields\":[\"contactName\",\"accountId\"]}]}");
		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		main.findViewById(R.id.sixthButton).performClick();
		TestEditableLayoutActivity form = Robolectric.buildActivity(TestEditableLayoutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		server.await(() -> !Views.all(form.getWindow().getDecorView(), SearchEditText.class).isEmpty());
		// a tap on the account's search mark opens the lookup list, which lists the accounts
		SearchEditText account = Views.all(form.getWindow().getDecorView(), SearchEditText.class).get(0);
		long now = SystemClock.uptimeMillis();
		account.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, account.getWidth() - 1, 1, 0));
		LookupEntityListActivity lookup = Robolectric.buildActivity(LookupEntityListActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		server.awaitAnswers();
		ListView accounts = (ListView) lookup.findViewById(R.id.lookup_xlistview);
		assertNotNull(Views.first(accounts,
				v -> v instanceof TextView && "Acme Trading".equals(((TextView) v).getText().toString())));
	}

	@Test
	public void aKeptLayoutOfMoreThan1KbShowsItsChineseSectionLabels() throws Exception {
		server.login();
		String section = "{\"sectionLabel\":\"客户基本信息\",\"showingFields\":[\"contactName\"]}";
		FileCacheUtils.saveTextFile("layout", "ContactEditableLayout.json",
				"{\"sections\":[" + String.join(",", Collections.nCopies(15, section)) + "]}");
		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		main.findViewById(R.id.sixthButton).performClick();
		TestEditableLayoutActivity form = Robolectric.buildActivity(TestEditableLayoutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		server.await(() -> form.findViewById(R.id.section_label_tv) != null);
		String shown = Views.texts(form.getWindow().getDecorView());
		assertEquals(15, shown.split("客户基本信息", -1).length - 1);
	}
}
