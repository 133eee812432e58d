package com.velnorel.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.velnorel.android.testing.Views.first;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account pool as the home grid opens it: its accounts listed, one claimed and released again; a tapped
 * account's page, moved to another pool; an account of the account list moved into a pool from its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPoolTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	/** The card's text view showing the text, or null. */
	private static TextView find(View view, String text) {
		return (TextView) first(view, found -> found instanceof TextView && text.equals(((TextView) found).getText().toString()));
	}

	/** The pool's list screen, once its list is shown. */
	private CRMActivity openPool() {
		CRMActivity crm = Robolectric.buildActivity(CRMActivity.class, new Intent().putExtra("entityName", "AccountPool"))
				.setup().get();
		final ListView list = (ListView) crm.findViewById(R.id.high_seas_fragment_information_lv);
		server.await(() -> list.getAdapter() != null);
		return crm;
	}

	private View firstCard(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
	}

	/** From the more menu just opened: 转入公海, the pool at the position (checked by its name), confirmed. */
	private static void moveToPool(String name, int position) {
		ListView items = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		shadowOf(items).populateItems();
		shadowOf(items).performItemClick(shadowOf(items).findIndexOfItemContainingText(LanguageManager.translate("btnTransAccountPool")));
		AlertDialog pools = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(name, pools.getListView().getAdapter().getItem(position));
		shadowOf(pools).clickOnItem(position);
		ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_sure).performClick();
	}

	@Test
	public void claimAndReleaseAPoolAccount() throws Exception {
		server.login();
		CRMActivity crm = openPool();
		final ListView list = (ListView) crm.findViewById(R.id.high_seas_fragment_information_lv);
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		View card = firstCard(list);
		assertNotNull(find(card, "Delta Foods"));
		assertNotNull(find(card, LanguageManager.translate("notClaimed")));

		find(card, LanguageManager.translate("claim")).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_sure).performClick();
		Map<String, Object> account = CrmServer.state().find("Account", "accountName", "Delta Foods");
		server.await(() -> find(firstCard(list), LanguageManager.translate("haveClaimed")) != null);
		assertEquals("演示用户", account.get("owningUser"));

		find(firstCard(list), LanguageManager.translate("freed")).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_sure).performClick();
		server.await(() -> find(firstCard(list), LanguageManager.translate("notClaimed")) != null);
		assertEquals("", account.get("owningUser"));
	}

	@Test
	public void anAccountMovedIntoAPoolLeavesMyAccounts() throws Exception {
		server.login();
		CRMActivity crm = Robolectric.buildActivity(CRMActivity.class, new Intent().putExtra("flag", "client")).setup().get();
		final ExpandableListView accounts = (ExpandableListView) crm.findViewById(R.id.account_contact_list_activity_account_expandablelistview);
		server.await(() -> accounts.getExpandableListAdapter() != null);
		assertEquals(3, accounts.getExpandableListAdapter().getGroupCount());
		accounts.getExpandableListAdapter().getGroupView(0, false, null, accounts).performClick();
		Intent open = shadowOf(crm).getNextStartedActivity();
		final AccountHomePageActivity home = Robolectric.buildActivity(AccountHomePageActivity.class, open).setup().get();
		server.awaitAnswers();
		// 更多操作 → 转入公海 → the pool by its name → confirm
		home.findViewById(R.id.account_home_page_activity_more_btn).performClick();
		moveToPool("East pool", 0);
		server.await(home::isFinishing);
		Map<String, Object> account = CrmServer.state().find("Account", "accountName", "Acme Trading");
		assertEquals("1", account.get("isHighSea"));
		assertEquals("033-000000000000000000000000000000000001", account.get("owningHighSea"));
		// the account list reloads without it
		shadowOf(crm).receiveResult(open, shadowOf(home).getResultCode(), null);
		server.await(() -> accounts.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void aPoolAccountsPageMovesItToAnotherPool() throws Exception {
		server.login();
		CRMActivity crm = openPool();
		final ListView list = (ListView) crm.findViewById(R.id.high_seas_fragment_information_lv);
		((View) find(firstCard(list), "Delta Foods").getParent().getParent()).performClick();
		final GenericHomePageActivity page = Robolectric.buildActivity(GenericHomePageActivity.class,
				shadowOf(crm).getNextStartedActivity()).setup().get();
		final View bottomMenu = page.findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_lay);
		server.await(() -> bottomMenu.getVisibility() == View.VISIBLE);
		assertEquals("Delta Foods", ((TextView) page.findViewById(R.id.generic_home_page_activity_account_contacts_name)).getText().toString());

		// the header's more button offers the pool's actions; 转入公海 lists the pools, the other one is chosen
		page.findViewById(R.id.generic_home_page_activity_more_btn).performClick();
		moveToPool("West pool", 1);
		Map<String, Object> account = CrmServer.state().find("Account", "accountName", "Delta Foods");
		server.await(() -> "033-000000000000000000000000000000000002".equals(account.get("owningHighSea")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aDatetimeFieldOfThePoolShowsItsAfternoonHour() throws Exception {
		server.login();
		// the list shows a datetime field, sent as milliseconds
		Map<String, Object> cell = new LinkedHashMap<String, Object>();
		cell.put("name", "modifiedOn");
		cell.put("label", "Modified on");
		cell.put("type", "datetime");
		Map<String, Object> account = (Map<String, Object>) ((Map<String, Object>) CrmServer.state().data("recordsEntities")).get("Account");
		((List<Object>) ((Map<String, Object>) account.get("listSection")).get("rows")).add(Collections.singletonMap("cells", Collections.singletonList(cell)));
		CrmServer.state().find("Account", "accountName", "Delta Foods").put("modifiedOn",
				String.valueOf(LocalDateTime.of(2026, 11, 1, 15, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		CRMActivity crm = openPool();
		final ListView list = (ListView) crm.findViewById(R.id.high_seas_fragment_information_lv);
		assertNotNull(find(firstCard(list), "2026-11-01 15:30"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void thePoolsTextFilterFindsANameWithAQuote() throws Exception {
		server.login();
		Map<String, Object> account = new LinkedHashMap<String, Object>(CrmServer.state().find("Account", "accountName", "Delta Foods"));
		account.put("accountId", CrmServer.state().newId("001-"));
		account.put("accountName", "O'Neil Trading");
		CrmServer.state().records("Account").add(account);
		// the pool's filter offers the Account fields
		((Map<String, Object>) CrmServer.state().data("searchFields")).put("AccountPool",
				((Map<String, Object>) ((Map<String, Object>) CrmServer.state().data("recordsEntities")).get("Account")).get("fields"));
		CRMActivity crm = openPool();
		final ListView list = (ListView) crm.findViewById(R.id.high_seas_fragment_information_lv);
		crm.findViewById(R.id.high_seas_fragment_filter_btn).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View name = find(popup, "Account name");
		while (name.findViewById(R.id.generic_filter_activity_text_type_area_et) == null) {
			name = (View) name.getParent();
		}
		((EditText) name.findViewById(R.id.generic_filter_activity_text_type_area_et)).setText("O'Neil");
		popup.findViewById(R.id.generic_filter_activity_sure_btn).performClick();
		server.await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		assertNotNull(find(firstCard(list), "O'Neil Trading"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void clearingTheFilterAfterAListFilterListsTheWholePool() throws Exception {
		server.login();
		Map<String, Object> delta = new LinkedHashMap<String, Object>();
		delta.put("name", "Delta only");
		delta.put("criteria", "(accountName = 'Delta Foods')");
		delta.put("isSystemFilter", false);
		delta.put("isDefaultFilter", false);
		((Map<String, Object>) CrmServer.state().data("listFilters")).put("AccountPool", Collections.singletonList(delta));
		CRMActivity crm = openPool();
		final ListView list = (ListView) crm.findViewById(R.id.high_seas_fragment_information_lv);
		// the title's list filter narrows the pool
		crm.findViewById(R.id.high_seas_fragment_title_layout_inform_check_lay).performClick();
		ListView filters = (ListView) first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), view -> view instanceof ListView);
		shadowOf(filters).populateItems();
		shadowOf(filters).performItemClick(1);
		server.await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);

		// the filter's clear shows the whole pool again
		crm.findViewById(R.id.high_seas_fragment_filter_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.generic_filter_activity_clear_btn).performClick();
		server.awaitAnswers();
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}
}
