package com.velnorel.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.all;
import static com.velnorel.android.testing.Views.first;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.account.AccountContactSearchActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.SelectContactsToSendActivity;
import com.velnorel.android.database.LocalDataHelper;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.other.RowsProvider;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The accounts list as the home grid opens it (flag client): letter bar, search with its history, filters, a new account,
 * contacts imported from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@SuppressWarnings("unchecked")
	static String names(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			names.append(i == 0 ? "" : ",").append(((Map<String, String>) adapter.getGroup(i)).get("accountName"));
		}
		return names.toString();
	}

	private CRMActivity openAccounts() {
		CRMActivity crm = Robolectric.buildActivity(CRMActivity.class,
				new Intent().putExtra("flag", "client").putExtra("isReadContact", true)).setup().get();
		final ExpandableListView list = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		server.await(() -> list.getExpandableListAdapter() != null);
		return crm;
	}

	@Test
	public void letterBarSearchAndHistory() throws Exception {
		server.login();
		// the app's database connection is shared for the process: let this test's screens open the file anew
		LocalDataHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
		CRMActivity crm = openAccounts();
		final ExpandableListView list = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		// the pool's accounts stay out of the list
		assertEquals("Acme Trading,Beacon Logistics,长城建材", names(list));
		View sideBar = crm.findViewById(R.id.account_contact_list_activity_account_list_sidebar);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 1.5f / 27, 0));
		server.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("Beacon Logistics", names(list));

		crm.findViewById(R.id.account_contact_list_activity_title_layout_search_btn).performClick();
		Intent open = shadowOf(crm).getNextStartedActivity();
		AccountContactSearchActivity search = Robolectric.buildActivity(AccountContactSearchActivity.class, open).setup().get();
		final ExpandableListView found = (ExpandableListView) search.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		server.await(() -> found.getExpandableListAdapter() != null);
		((EditText) search.findViewById(R.id.account_contact_search_activity_layout_searchbox)).setText("acme");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		server.await(() -> found.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("Acme Trading", names(found));
		found.getExpandableListAdapter().getGroupView(0, false, null, found).performClick();
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(AccountHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("001-000000000000000000000000000000000001", home.getStringExtra("accountId"));

		// a new search starts with nothing found ("1=0") and shows the opened account from the history
		AccountContactSearchActivity again = Robolectric.buildActivity(AccountContactSearchActivity.class, open).setup().get();
		final ExpandableListView history = (ExpandableListView) again.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		server.await(() -> history.getExpandableListAdapter() != null && history.getFooterViewsCount() == 2);
		assertEquals("Acme Trading", names(history));
	}

	@Test
	public void aSavedFilterNarrowsTheList() throws Exception {
		server.login();
		CRMActivity crm = openAccounts();
		crm.findViewById(R.id.account_contact_list_activity_title_layout_query_condition_lay).performClick();
		ListView filters = (ListView) first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), view -> view instanceof ListView);
		shadowOf(filters).populateItems();
		assertEquals(2, filters.getChildCount()); // all, then the server's filter of accounts
		shadowOf(filters).performItemClick(1);
		final ExpandableListView list = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		server.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("长城建材", names(list));

		// the filter offers the Account fields: the phone's filter narrows the list
		crm.findViewById(R.id.account_contact_list_activity_title_layout_query_condition_lay).performClick();
		ListView all = (ListView) first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), view -> view instanceof ListView);
		shadowOf(all).populateItems();
		shadowOf(all).performItemClick(0);
		server.await(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		filterByText(crm, "Phone", "021");
		server.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("Beacon Logistics", names(list));
	}

	@Test
	public void theFiltersTextFindsANameWithAQuote() throws Exception {
		server.login();
		Map<String, Object> account = new LinkedHashMap<String, Object>(CrmServer.state().find("Account", "accountName", "Beacon Logistics"));
		account.put("accountId", CrmServer.state().newId("001-"));
		account.put("accountName", "O'Neil Trading");
		CrmServer.state().records("Account").add(account);
		CRMActivity crm = openAccounts();
		final ExpandableListView list = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		filterByText(crm, "Account name", "O'Neil");
		server.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("O'Neil Trading", names(list));
	}

	/** Types the text into the filter's text field of the given label and applies the filter. */
	private static void filterByText(CRMActivity crm, String label, String text) {
		crm.findViewById(R.id.account_contact_list_activity_filter_btn).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View field = first(popup, view -> view instanceof TextView
				&& label.equals(((TextView) view).getText().toString()));
		while (field.findViewById(R.id.generic_filter_activity_text_type_area_et) == null) {
			field = (View) field.getParent();
		}
		((EditText) field.findViewById(R.id.generic_filter_activity_text_type_area_et)).setText(text);
		popup.findViewById(R.id.generic_filter_activity_sure_btn).performClick();
	}

	@Test
	public void aNewAccountWithItsContactJoinsTheList() throws Exception {
		server.login();
		CRMActivity crm = openAccounts();
		crm.findViewById(R.id.account_contact_list_activity_title_layout_create_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) ((ViewGroup) menu.getContentView()).getChildAt(0);
		shadowOf(items).populateItems();
		shadowOf(items).performItemClick(0);
		Intent create = shadowOf(crm).getNextStartedActivity();
		assertEquals(AccountContactCompositeCreateActivity.class.getName(), create.getComponent().getClassName());

		final AccountContactCompositeCreateActivity form = Robolectric.buildActivity(AccountContactCompositeCreateActivity.class,
				create).setup().get();
		server.await(() -> form.findViewById(R.id.customizable_layout_header_saveBtn) != null);
		List<EditText> fields = all(form.getWindow().getDecorView(), EditText.class);
		// the layout's Account fields, then its Contact section: contact name, mobile phone
		fields.get(0).setText("Northwind Tools");
		fields.get(fields.size() - 2).setText("Ivy Chen");
		fields.get(fields.size() - 1).setText("13912345678");
		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> form.isFinishing());
		assertEquals(2016, shadowOf(form).getResultCode());
		Map<String, Object> contact = CrmServer.state().find("Contact", "contactName", "Ivy Chen");
		assertEquals("Northwind Tools", contact.get("accountName"));
		assertEquals("13912345678", contact.get("mobilePhone"));

		shadowOf(crm).receiveResult(create, 2016, new Intent());
		final ExpandableListView list = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		server.await(() -> list.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals("Acme Trading,Beacon Logistics,Northwind Tools,长城建材", names(list));
	}

	/** The accounts list's + menu: import from the address book, which opens the phone contacts picker. */
	private SelectContactsToSendActivity openPhoneContactsImport() {
		CRMActivity crm = openAccounts();
		crm.findViewById(R.id.account_contact_list_activity_title_layout_create_btn).performClick();
		ListView items = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(items).populateItems();
		shadowOf(items).performItemClick(3); // import from the address book
		SelectContactsToSendActivity picker = Robolectric.buildActivity(SelectContactsToSendActivity.class,
				shadowOf(crm).getNextStartedActivity()).setup().get();
		return picker;
	}

	@Test
	public void phoneContactsPickedAreImported() throws Exception {
		server.login();
		RowsProvider.serve(ContactsContract.AUTHORITY, "_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup");
		RowsProvider.add(2, "李雷", "13933334444", "lilei", 2, 0L, "k2");
		RowsProvider.add(1, "王芳", "13911112222", "wangfang", 1, 0L, "k1");
		SelectContactsToSendActivity picker = openPhoneContactsImport();
		final ListView phone = (ListView) picker.findViewById(R.id.select_contacts_tosend_activity_no_xlistview);
		server.await(() -> phone.getAdapter().getCount() == 2);
		int wangFang = "王芳".equals(((ContactBean) phone.getAdapter().getItem(0)).getDisplayName()) ? 0 : 1;
		phone.performItemClick(null, wangFang, wangFang);
		picker.findViewById(R.id.btn_done).performClick();
		server.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // the import's result
		assertEquals("13911112222", CrmServer.state().find("Contact", "contactName", "王芳").get("mobilePhone"));
		assertEquals(null, CrmServer.state().find("Contact", "contactName", "李雷"));
	}

	@Test
	public void phoneContactsPickedAcrossASearchAreEachImportedOnce() throws Exception {
		server.login();
		RowsProvider.serve(ContactsContract.AUTHORITY, "_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup");
		RowsProvider.add(3, "", "13955556666", "", 3, 0L, "k3");
		RowsProvider.add(2, "李雷", "13933334444", "lilei", 2, 0L, "k2");
		RowsProvider.add(1, "王芳", "13911112222", "wangfang", 1, 0L, "k1");
		SelectContactsToSendActivity picker = openPhoneContactsImport();
		final ListView phone = (ListView) picker.findViewById(R.id.select_contacts_tosend_activity_no_xlistview);
		server.await(() -> phone.getAdapter().getCount() == 3);
		// the number without a name and 王芳 picked, then 李雷 found by a search and picked
		for (String name : new String[] { "", "王芳" }) {
			for (int i = 0; i < phone.getAdapter().getCount(); i++) {
				if (name.equals(((ContactBean) phone.getAdapter().getItem(i)).getDisplayName())) {
					phone.performItemClick(null, i, i);
				}
			}
		}
		EditText search = (EditText) picker.findViewById(R.id.select_contacts_tosend_activity_filter_edit_bydepartment);
		search.setText("李");
		assertEquals(1, phone.getAdapter().getCount());
		phone.performItemClick(null, 0, 0);
		search.setText("");
		// all picked already: select all adds none
		picker.findViewById(R.id.select_contacts_tosend_activity_select_all).performClick();
		picker.findViewById(R.id.btn_done).performClick();
		server.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // the import's result
		for (String name : new String[] { "王芳", "李雷" }) {
			int imported = 0;
			for (Map<String, Object> contact : CrmServer.state().records("Contact")) {
				imported += name.equals(contact.get("contactName")) ? 1 : 0;
			}
			assertEquals(name, 1, imported);
		}
	}

	@Test
	public void aSavedFilterPickedAfterLoadingMoreListsItsMatchesFromTheFirstPage() throws Exception {
		server.login();
		// more accounts than a page of the list (20)
		for (int i = 1; i <= 20; i++) {
			Map<String, Object> account = new LinkedHashMap<String, Object>();
			account.put("accountId", String.format("001-%036d", 100 + i));
			account.put("accountName", String.format("Zenith %02d", i));
			account.put("owningUser", "演示用户");
			account.put("isHighSea", "0");
			CrmServer.state().records("Account").add(account);
		}
		CRMActivity crm = openAccounts();
		final ExpandableListView list = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		// the list's footer, its last row, loads the next page
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		rows.getView(rows.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		server.await(() -> list.getExpandableListAdapter().getGroupCount() == 23);

		crm.findViewById(R.id.account_contact_list_activity_title_layout_query_condition_lay).performClick();
		ListView filters = (ListView) first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), view -> view instanceof ListView);
		shadowOf(filters).populateItems();
		shadowOf(filters).performItemClick(1); // the accounts of 王芳
		server.awaitAnswers();
		assertEquals("长城建材", names(list));
	}

	@Test
	public void aContactRowReusedForAnAccountWithoutContactsShowsNone() throws Exception {
		server.login();
		CRMActivity crm = openAccounts();
		ExpandableListView list = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		// the row that showed Acme Trading's contacts, reused on scrolling for Beacon Logistics, which has none
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		TextView contacts = (TextView) row.findViewById(R.id.account_contact_list_activity_account_list_item_child_contact);
		assertEquals("Anna Smith | Bruce Lee", contacts.getText().toString());
		list.getExpandableListAdapter().getChildView(1, 0, true, row, list);
		assertEquals("", contacts.getText().toString());
	}
}
