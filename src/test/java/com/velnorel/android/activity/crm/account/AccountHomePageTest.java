package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.all;
import static com.velnorel.android.testing.Views.first;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.adapter.TreeNode;
import com.velnorel.android.adapter.crm.account.AccountHomePageActivityFileListAdapter;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An account's home page as the account list opens it: its tabs with their counts, its organization chart, the
 * business information of the company of its name, and a new event of the account from its 新增相关 menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHomePageTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Acme Trading's home page, opened by the test user as the account list opens it. */
	private AccountHomePageActivity openAcmeTrading() throws Exception {
		server.login();
		return Robolectric.buildActivity(AccountHomePageActivity.class,
				new Intent().putExtra("accountId", "001-000000000000000000000000000000000001").putExtra("accountName", "Acme Trading")
						.putExtra("pageStatus", "READONLYPAGE")).setup().get();
	}

	@Test
	public void tabsAndOrganizationChart() throws Exception {
		final AccountHomePageActivity home = openAcmeTrading();
		server.await(() -> "2".equals(text(home, R.id.account_home_page_activity_account_activities_number))
				&& "0".equals(text(home, R.id.account_home_page_activity_account_file_number)));
		assertEquals("Acme Trading", text(home, R.id.account_home_page_activity_account_contacts_name));
		// the tabs in the server's order, the first (contacts) counting the account's two contacts
		assertEquals("Contacts", text(home, R.id.account_home_page_activity_account_activities_label));
		assertEquals("Events", text(home, R.id.account_home_page_activity_account_contacts_label));
		assertEquals("Attachments", text(home, R.id.account_home_page_activity_account_file_title));

		home.findViewById(R.id.account_home_page_activity_more_btn).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) ((ViewGroup) more.getContentView()).getChildAt(0);
		shadowOf(items).populateItems();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (LanguageManager.translate("customerOrganizationChart").equals(((TextView) items.getChildAt(i)).getText().toString())) {
				shadowOf(items).performItemClick(i);
			}
		}
		Intent chart = shadowOf(home).getNextStartedActivity();
		AccountOrganizationStructureActivity structure = Robolectric.buildActivity(AccountOrganizationStructureActivity.class,
				chart).setup().get();
		final ListView tree = (ListView) structure.findViewById(R.id.account_organization_structure_activity_listview);
		server.await(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		// Beacon Logistics under Acme Trading, its parent account; a node opens that account's page
		assertEquals(2, tree.getAdapter().getCount());
		assertEquals("Acme Trading", ((TreeNode) tree.getAdapter().getItem(0)).getContentText());
		assertEquals("Beacon Logistics", ((TreeNode) tree.getAdapter().getItem(1)).getContentText());
		shadowOf(tree).performItemClick(1);
		assertEquals("001-000000000000000000000000000000000002",
				shadowOf(structure).getNextStartedActivity().getStringExtra("accountId"));
	}

	@Test
	public void theAccountNamesBusinessButtonOpensTheCompanysInformation() throws Exception {
		final AccountHomePageActivity home = openAcmeTrading();
		// the button shows once the server's switch for business information has answered
		Predicate<View> businessButton = view -> view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.account_home_page_activity_business_info_show;
		server.await(() -> first(home.getWindow().getDecorView(), businessButton) != null);
		first(home.getWindow().getDecorView(), businessButton).performClick();
		server.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent company = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountBusinessInfomationActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("BI-001", company.getStringExtra("businessId"));
	}

	@Test
	public void aNewPhoneEventOfTheAccountAfterItsOpenToDo() throws Exception {
		final AccountHomePageActivity home = openAcmeTrading();
		server.awaitAnswers();
		// 新增相关 → 电话: the server allows it and names the account's open visit, which the user leaves open
		home.findViewById(R.id.account_home_page_activity_new_btn).performClick();
		ListView items = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(items).populateItems();
		// the groups' heads are lines between them, not rows
		assertEquals(-1, shadowOf(items).findIndexOfItemContainingText("Splitter"));
		shadowOf(items).performItemClick(shadowOf(items).findIndexOfItemContainingText(LanguageManager.translate("activityTypePhone")));
		server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(LanguageManager.translate("currentCustomerHasATodoRecordEndOrNot"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		server.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent form = shadowOf(home).getNextStartedActivity();
		server.bindReminderService();
		EventActivity event = Robolectric.buildActivity(EventActivity.class, form).setup().get();
		((EditText) event.findViewById(R.id.event_activity_content_et)).setText("Called about the quote");
		event.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(event::isFinishing);
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "Called about the quote");
		assertEquals("001-000000000000000000000000000000000001", saved.get("accountId"));
		assertEquals("1", String.valueOf(saved.get("systemTypeCode")));
	}

	/** The list of the home page's pages whose rows the test accepts, or null. */
	private static ListView list(AccountHomePageActivity home, Predicate<android.widget.ListAdapter> rows) {
		for (ListView list : all(home.getWindow().getDecorView(), ListView.class)) {
			if (list.getAdapter() instanceof HeaderViewListAdapter
					&& rows.test(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void theAttachmentsTabNamesWhoAddedEachFile() throws Exception {
		Map<String, Object> file = new LinkedHashMap<String, Object>();
		file.put("attachmentId", "030-000000000000000000000000000000000009");
		file.put("objectId", "001-000000000000000000000000000000000001");
		file.put("attachmentFileName", "quote.txt");
		file.put("attachmentFileUrl", "quote.txt");
		file.put("attachmentFileSize", "2048");
		file.put("attachmentType", "txt");
		file.put("createdOn", "2026-12-05 10:00:00");
		file.put("createdBy", "演示用户");
		CrmServer.state().records("Attachment").add(file);
		final AccountHomePageActivity home = openAcmeTrading();
		server.await(() -> "1".equals(text(home, R.id.account_home_page_activity_account_file_number)));
		home.findViewById(R.id.account_home_page_activity_account_file_btn).performClick();
		server.await(() -> list(home, rows -> rows instanceof AccountHomePageActivityFileListAdapter) != null);
		ListView list = list(home, rows -> rows instanceof AccountHomePageActivityFileListAdapter);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals(" | by 演示用户", ((TextView) row.findViewById(R.id.file_fragment_folderlist_item_createdby)).getText().toString());
		assertEquals("12-05", ((TextView) row.findViewById(R.id.file_fragment_folderlist_item_createdon)).getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theAccountsTabDialsTheNumberChosen() throws Exception {
		// a fourth tab lists the accounts under this one; Beacon Logistics has its line and an extension
		Map<String, Object> menus = (Map<String, Object>) CrmServer.state().data("accountPageMenus");
		Map<String, Object> accounts = new LinkedHashMap<String, Object>();
		accounts.put("menuName", "Account");
		accounts.put("menuLabel", "Accounts");
		((List<Object>) menus.get("showMenu")).add(accounts);
		((Map<String, Object>) menus.get("showMenuCriteria")).put("Account", "parentAccountId = '%s'");
		CrmServer.state().find("Account", "accountName", "Beacon Logistics").put("phone2", "1234");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		final AccountHomePageActivity home = openAcmeTrading();
		server.await(() -> "2".equals(text(home, R.id.account_home_page_activity_account_activities_number)));
		home.findViewById(R.id.account_home_page_activity_account_more_btn).performClick();
		Predicate<android.widget.ListAdapter> beacon = rows -> rows.getCount() == 1
				&& "Beacon Logistics".equals(((Map<?, ?>) rows.getItem(0)).get("accountName"));
		server.await(() -> list(home, beacon) != null);
		ListView list = list(home, beacon);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		row.findViewById(R.id.AccountHomePageDLV$ivCallPhone).performClick();
		ListView choices = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(choices).populateItems();
		// the extension (phone2) first, then the line
		assertEquals("021-55551234  " + LanguageManager.translate("makeCall"), ((TextView) choices.getChildAt(1)).getText().toString());
		shadowOf(choices).performItemClick(1);
		server.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-55551234", call.getData().toString());
	}

	@Test
	public void aContactWithAMobileNumberAloneIsCalledFromTheContactsTab() throws Exception {
		// a contact saved with its mobile number and no landline
		Map<String, Object> cindy = new LinkedHashMap<String, Object>();
		cindy.put("contactId", "002-000000000000000000000000000000000009");
		cindy.put("contactName", "Cindy Wu");
		cindy.put("accountId", "001-000000000000000000000000000000000001");
		cindy.put("accountName", "Acme Trading");
		cindy.put("mobilePhone", "13900001111");
		CrmServer.state().records("Contact").add(cindy);
		final AccountHomePageActivity home = openAcmeTrading();
		Predicate<android.widget.ListAdapter> contacts = rows -> rows.getCount() == 3
				&& "Cindy Wu".equals(((Map<?, ?>) rows.getItem(2)).get("contactName"));
		server.await(() -> list(home, contacts) != null);
		ListView list = list(home, contacts);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(2, null, list);
		row.findViewById(R.id.AccountHomePageDLV$ivCallPhone).performClick();
		ListView choices = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(choices).populateItems();
		assertEquals(2, choices.getChildCount());
		assertEquals("13900001111  " + LanguageManager.translate("makeCall"), ((TextView) choices.getChildAt(0)).getText().toString());
	}
}
