package com.velnorel.android.activity.addressbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.widget.ClearEditText;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The address book of colleagues: by name with search, a colleague dialled and shown; business units by letter. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void findACallAndShowAColleague() throws Exception {
		server.login();
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		final ListView colleagues = (ListView) book.findViewById(R.id.addmail_lv);
		server.await(() -> colleagues.getAdapter() != null && book.unitAdapter != null);
		assertEquals(4, colleagues.getAdapter().getCount());

		((ClearEditText) book.findViewById(R.id.addmail_et_search)).setText("wang");
		assertEquals(1, colleagues.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		Map<String, String> wang = (Map<String, String>) colleagues.getAdapter().getItem(0);
		assertEquals("王芳", wang.get("userName"));

		shadowOf(colleagues).populateItems();
		View row = colleagues.getChildAt(0);
		row.findViewById(R.id.AddressBook$ivDial).performClick();
		Intent dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
		row.findViewById(R.id.AddressBook$ivChat).performClick();
		Intent details = shadowOf(book).getNextStartedActivity();

		DetailsUserDataActivity detail = Robolectric.buildActivity(DetailsUserDataActivity.class, details).setup().get();
		final TextView jobTitle = (TextView) detail.findViewById(R.id.lookup_personal_information$etJobTitle);
		server.await(() -> jobTitle.getText().length() > 0);
		assertEquals("Sales Manager", jobTitle.getText().toString());
		assertEquals("wang.fang@crm.example",
				((TextView) detail.findViewById(R.id.lookup_personal_information$etEmail)).getText().toString());
	}

	@Test
	public void businessUnitsAreGroupedByTheirInitialLetter() throws Exception {
		server.login();
		SelectBusinessunitActivitiy units = Robolectric.buildActivity(SelectBusinessunitActivitiy.class).setup().get();
		final ListView list = (ListView) units.findViewById(R.id.select_contacts_tosend_activity_listview);
		server.await(() -> list.getAdapter() != null);
		int first = list.getHeaderViewsCount();
		assertEquals(4, list.getAdapter().getCount() - first - list.getFooterViewsCount());
		shadowOf(list).populateItems();
		String[] headers = new String[4];
		for (int i = 0; i < 4; i++) {
			TextView alpha = (TextView) list.getChildAt(first + i).findViewById(R.id.AddressBook$tvAlpha);
			headers[i] = alpha.getVisibility() == View.VISIBLE ? alpha.getText().toString() : "";
		}
		// Sales, Service, 研发部 (yanfabu), 3D Lab: one header at the first row of each letter, "#" for a digit.
		assertEquals("S", headers[0]);
		assertEquals("", headers[1]);
		assertEquals("Y", headers[2]);
		assertEquals("#", headers[3]);
	}
}
