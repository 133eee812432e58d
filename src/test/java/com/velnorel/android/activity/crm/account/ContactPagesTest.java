package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.all;
import static com.velnorel.android.testing.Views.first;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.CRMActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contacts from the accounts list's contact tab: a number of the contact chosen to call, its home page with
 * its fields, and its detail page editing it; its detail page read-only, showing its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPagesTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void callOpenAndEditAContact() throws Exception {
		server.login();
		CRMActivity crm = Robolectric.buildActivity(CRMActivity.class,
				new Intent().putExtra("flag", "client").putExtra("isReadContact", true)).setup().get();
		final ExpandableListView accounts = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		server.await(() -> accounts.getExpandableListAdapter() != null);
		crm.findViewById(R.id.account_contact_list_activity_viewpager_title_contact).performClick();
		final ListView contacts = (ListView) crm.findViewById(R.id.account_contact_list_activity_contact_listview);
		server.await(() -> contacts.getAdapter() != null);
		View anna = ((HeaderViewListAdapter) contacts.getAdapter()).getWrappedAdapter().getView(0, null, contacts);

		// the numbers of the contact (phone, then mobile: call or message); the mobile's call goes to the dialer
		anna.findViewById(R.id.ContactDLV$ivDial).performClick();
		PopupWindow numbers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) ((ViewGroup) numbers.getContentView()).getChildAt(0);
		shadowOf(choices).populateItems();
		assertEquals(3, choices.getChildCount());
		assertEquals("010-88886667  " + LanguageManager.translate("makeCall"), ((TextView) choices.getChildAt(0)).getText().toString());
		assertEquals("13811112222  " + LanguageManager.translate("sendMessage"), ((TextView) choices.getChildAt(2)).getText().toString());
		shadowOf(choices).performItemClick(1);
		server.await(() -> shadowOf(crm).peekNextStartedActivity() != null);
		Intent dial = shadowOf(crm).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13811112222", dial.getData().toString());

		anna.performClick();
		Intent open = shadowOf(crm).getNextStartedActivity();
		assertEquals("001-000000000000000000000000000000000001", open.getStringExtra("accountId"));
		assertEquals("Acme Trading", open.getStringExtra("accountName"));
		final ContactHomePageActivity home = Robolectric.buildActivity(ContactHomePageActivity.class, open).setup().get();
		// the bottom items: 添加 (what the server lets a contact's page create), 评论, 编辑, ...
		final TextView edit = (TextView) home.findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_label);
		server.await(() -> LanguageManager.translate("edit").equals(edit.getText().toString()));
		// the contact's name and tabs (its events, its account) with their counts
		assertEquals("Anna Smith", ((TextView) home.findViewById(R.id.contact_home_page_activity_account_contacts_name)).getText().toString());
		assertEquals("Events", ((TextView) home.findViewById(R.id.contact_home_page_activity_account_activities_label)).getText().toString());
		assertEquals("1", ((TextView) home.findViewById(R.id.contact_home_page_activity_account_activities_number)).getText().toString());
		assertEquals("1", ((TextView) home.findViewById(R.id.contact_home_page_activity_account_contacts_number)).getText().toString());

		home.findViewById(R.id.generic_home_page_footer_menus_lay_third_menu_lay).performClick();
		Intent editing = shadowOf(home).getNextStartedActivity();
		assertEquals("EDITPAGE", editing.getStringExtra("pageStatus"));
		final ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, editing).setup().get();
		server.await(() -> detail.findViewById(R.id.customizable_layout_header_saveBtn) != null);
		// the contact's layout: name, job title, ...
		java.util.List<EditText> fields = all(detail.getWindow().getDecorView(), EditText.class);
		assertEquals("Anna Smith", fields.get(0).getText().toString());
		fields.get(1).setText("Chief buyer");
		// ... and its account, by name, which the save keeps
		assertEquals("Acme Trading", fields.get(fields.size() - 1).getText().toString());
		detail.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> detail.isFinishing());
		assertEquals("Chief buyer", CrmServer.state().find("Contact", "contactName", "Anna Smith").get("jobTitle"));
		assertEquals("001-000000000000000000000000000000000001",
				CrmServer.state().find("Contact", "contactName", "Anna Smith").get("accountId"));
	}

	@Test
	public void aContactOpenedReadOnlyShowsItsFields() throws Exception {
		server.login();
		// as a contact's name in the nearby map's list opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
		intent.putExtra("contactId", "002-000000000000000000000000000000000001");
		intent.putExtra("pageStatus", "READONLYPAGE");
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
		server.awaitAnswers();
		for (String shown : new String[] { "Anna Smith", "13811112222", "Acme Trading" }) {
			View value = first(detail.getWindow().getDecorView(),
					v -> v instanceof TextView && shown.equals(((TextView) v).getText().toString()));
			assertTrue(shown, value != null && value.isShown());
		}
	}

	@Test
	public void aContactsAccountTabShowsItsAccount() throws Exception {
		server.login();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ContactHomePageActivity.class);
		open.putExtra("contactId", "002-000000000000000000000000000000000001");
		open.putExtra("accountId", "001-000000000000000000000000000000000001");
		open.putExtra("accountName", "Acme Trading");
		ContactHomePageActivity home = Robolectric.buildActivity(ContactHomePageActivity.class, open).setup().get();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.contact_home_page_activity_viewPager);
		server.await(() -> pager.getAdapter() != null);
		// the info page, then one page a tab: its events and its account
		assertEquals(3, pager.getAdapter().getCount());
		home.findViewById(R.id.contact_home_page_activity_account_contacts_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		View account = ((ContactHomePageActivity.PagesAdapter) pager.getAdapter()).views.get(2);
		View name = first(account, v -> v instanceof TextView && "Acme Trading".equals(((TextView) v).getText().toString()));
		assertTrue(name != null && name.isShown());
	}
}
