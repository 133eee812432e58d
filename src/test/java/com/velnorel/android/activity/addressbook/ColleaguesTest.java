package com.velnorel.android.activity.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.FragmentsStorageActivity;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.testing.CrmServerRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The colleagues' address book as the home grid opens it (flag 3): by name under initial letters, by business
 * unit, searched, a colleague opened; a colleague's details page.
 */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@SuppressWarnings("unchecked")
	private static List<String> names(ListView list) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Map<String, String>) adapter.getItem(i)).get("userName"));
		}
		return names;
	}

	/** The initial letter over the list's row of the user, "" when the row shows none. */
	private static String letter(ListView list, String userName) {
		View row = list.getChildAt(list.getHeaderViewsCount() + names(list).indexOf(userName));
		TextView letter = (TextView) row.findViewById(R.id.AddressBookUserName);
		return letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "";
	}

	@Test
	public void colleaguesByNameAndUnitSearchedAndShown() throws Exception {
		server.login();
		FragmentsStorageActivity book = Robolectric.buildActivity(FragmentsStorageActivity.class,
				new Intent().putExtra("flag", "3")).setup().get();
		final ListView byName = (ListView) book.findViewById(R.id.addbScros_activity_list_byname);
		final ListView byUnit = (ListView) book.findViewById(R.id.addbScros_activity_list_bydepartment);
		server.await(() -> byName.getAdapter() != null && byUnit.getAdapter() != null);
		// by the pinyin of the name: 李雷 (L, the first of its letter), 王芳 (W), 赵敏 (Z)
		List<String> names = names(byName);
		assertTrue(names.indexOf("李雷") < names.indexOf("王芳") && names.indexOf("王芳") < names.indexOf("赵敏"));
		shadowOf(byName).populateItems();
		assertEquals("L", letter(byName, "李雷"));
		// by business unit: Sales before Service
		List<String> units = names(byUnit);
		assertTrue(units.indexOf("李雷") < units.indexOf("赵敏") && units.indexOf("王芳") < units.indexOf("赵敏"));

		((EditText) book.findViewById(R.id.addbScros_activity_search_edit_byname)).setText("芳");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		server.await(() -> names(byName).size() == 1);
		assertEquals("王芳", names(byName).get(0));
		shadowOf(byName).performItemClick(byName.getHeaderViewsCount());
		Intent home = shadowOf(book).getNextStartedActivity();
		assertEquals(MyHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("023-000000000000000000000000000000000201", home.getStringExtra("userId"));

		DetailsUserDataActivity details = Robolectric.buildActivity(DetailsUserDataActivity.class,
				new Intent().putExtra("userId", "023-000000000000000000000000000000000202").putExtra("userName", "李雷")).setup().get();
		final TextView jobTitle = (TextView) details.findViewById(R.id.lookup_personal_information$etJobTitle);
		server.await(() -> jobTitle.getText().length() > 0);
		assertEquals("Engineer", jobTitle.getText().toString());
		assertEquals("Sales", ((TextView) details.findViewById(R.id.lookup_personal_information$etBusinessUnitId)).getText().toString());
		assertEquals("13900000002", ((TextView) details.findViewById(R.id.lookup_personal_information$etMobilePhone)).getText().toString());
	}
}
