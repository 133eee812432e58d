package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.R;
import com.velnorel.android.activity.common.HomePagerSettingActivity;
import com.velnorel.android.model.MobileNavMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home page settings: reorder the added menus, add one, and save the list the home page shows. */
@RunWith(RobolectricTestRunner.class)
public class HomePageSettingTest {

	private static MobileNavMenu menu(String name, String label) {
		return new MobileNavMenu(name, label, "", "", false);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void reorderAddAndSave() {
		ArrayList<MobileNavMenu> added = new ArrayList<MobileNavMenu>();
		added.add(menu("Account", "客户"));
		added.add(menu("Contact", "联系人"));
		ArrayList<MobileNavMenu> notAdded = new ArrayList<MobileNavMenu>();
		notAdded.add(menu("Approval", "审批"));
		Intent intent = new Intent();
		intent.putExtra("searchFieldsList", added);
		intent.putExtra("noSearchFieldsList", notAdded);
		HomePagerSettingActivity activity = Robolectric.buildActivity(HomePagerSettingActivity.class, intent).setup().get();
		DragSortListView list = activity.findViewById(R.id.dslvList);
		// Added menus, the "not added" divider, then the others.
		assertEquals(4, list.getAdapter().getCount());

		list.drop(1, 0);   // contacts before accounts
		list.remove(3);    // approvals join the added ones
		activity.findViewById(R.id.custom_add_filter_items_activity_save_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<MobileNavMenu> saved = (List<MobileNavMenu>) shadowOf(activity).getResultIntent().getSerializableExtra("backFieldsList");
		assertEquals(3, saved.size());
		assertEquals("Contact", saved.get(0).getMenuName());
		assertEquals("Account", saved.get(1).getMenuName());
		assertEquals("Approval", saved.get(2).getMenuName());
	}
}
