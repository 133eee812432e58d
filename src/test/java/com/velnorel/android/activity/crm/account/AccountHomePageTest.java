package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.first;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.adapter.TreeNode;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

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
}
