package com.velnorel.android.activity.addressbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The address book: business units under their initial letters. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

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
