package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.velnorel.android.testing.Views.all;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.common.CRMActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.customizable.RepeatCustomEntitiesActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The duplicate check of a new account with its contact: the same name written otherwise, or a
 * contact's mobile number, finds the existing account, which can be chosen to be overwritten; a
 * new name is saved. An account saved from its form under another's name covers that one with the form's data, and
 * so does a new account from 客户's + under a taken name, once its duplicate is ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatAccountTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private String create(String entityData) {
		RequestParams params = new RequestParams();
		params.put("entityName", "Account");
		params.put("repeatType", "check");
		params.put("entityData", entityData);
		return server.post("mobileApp/newCreateAccountAndContact", params);
	}

	@Test
	public void aRepeatedAccountIsFoundAndChosenToBeOverwritten() throws Exception {
		server.login();
		String repeat = create("{\"Account.accountName\":\" ACME-trading\",\"Contact.contactName\":\"Ann\","
				+ "\"Contact.mobilePhone\":\"138 1111 2222\"}");
		JSONObject rem = new JSONObject(repeat).getJSONObject("repeat").getJSONObject("rem");
		assertEquals(1, rem.getJSONArray("data").length());
		assertEquals("accountName,mobilePhone", rem.getJSONArray("data").getJSONObject(0).getString("repeatFields"));

		Intent intent = new Intent().putExtra("repeatAccount", repeat).putExtra("idFieldName", "accountId")
				.putExtra("createPrivilege", true).putExtra("repeatPrivilege", true);
		RepeatAccountActivity repeats = Robolectric.buildActivity(RepeatAccountActivity.class, intent).setup().get();
		ListView list = (ListView) repeats.findViewById(R.id.repeat_account_activity_listview);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		((CheckBox) row.getChildAt(row.getChildCount() - 1)).setChecked(true);
		repeats.findViewById(R.id.repeat_account_activity_cover_btn).performClick();
		assertEquals(4050, shadowOf(repeats).getResultCode());
		assertEquals("001-000000000000000000000000000000000001", shadowOf(repeats).getResultIntent().getStringExtra("ids"));

		String saved = create("{\"Account.accountName\":\"Northwind Tools\",\"Contact.contactName\":\"Ivy\"}");
		assertTrue(new JSONObject(saved).getString("entityId").startsWith("001-"));
	}

	@Test
	public void anAccountSavedUnderAnothersNameCoversIt() throws Exception {
		server.login();
		// Beacon Logistics' edit form, as its home page's edit opens it, renamed to Acme Trading with a new phone
		final AccountDetailActivity form = Robolectric.buildActivity(AccountDetailActivity.class, new Intent()
				.putExtra("pageStatus", "EDITPAGE").putExtra("accountId", "001-000000000000000000000000000000000002"))
				.setup().get();
		server.await(() -> form.findViewById(R.id.customizable_layout_header_saveBtn) != null);
		List<EditText> fields = all(form.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("Acme Trading");
		fields.get(1).setText("021-99990000");
		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);

		// the duplicates screen lists Acme Trading; ticked and covered, it takes the form's data
		Intent repeat = shadowOf(form).getNextStartedActivityForResult().intent;
		RepeatCustomEntitiesActivity repeats = Robolectric.buildActivity(RepeatCustomEntitiesActivity.class, repeat).setup().get();
		ListView list = (ListView) repeats.findViewById(R.id.customizable_repeat_activity_listview);
		assertEquals(1, list.getAdapter().getCount());
		coverTheFirst(form, repeat, repeats);
		Map<String, Object> acme = CrmServer.state().find("Account", "accountId", "001-000000000000000000000000000000000001");
		assertEquals("021-99990000", acme.get("phone"));
		assertEquals("9 Harbour Road", acme.get("address"));
	}

	@Test
	public void aNewAccountUnderATakenNameCoversTheTickedOne() throws Exception {
		server.login();
		// 客户 → + → 新建客户: the form under Acme Trading's name in other letters, with a new phone
		MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		((LinearLayout) main.findViewById(R.id.main_group_activity_tab_bar)).getChildAt(1).performClick();
		server.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		CRMActivity crm = Robolectric.buildActivity(CRMActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		server.awaitAnswers(); // + offers 新建客户 once the create privilege is known
		crm.findViewById(R.id.account_contact_list_activity_title_layout_create_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) ((ViewGroup) menu.getContentView()).getChildAt(0);
		shadowOf(items).populateItems();
		shadowOf(items).performItemClick(0);
		Intent create = shadowOf(crm).getNextStartedActivityForResult().intent;
		final AccountContactCompositeCreateActivity form = Robolectric.buildActivity(AccountContactCompositeCreateActivity.class,
				create).setup().get();
		server.await(() -> form.findViewById(R.id.customizable_layout_header_saveBtn) != null);
		List<EditText> fields = all(form.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("acme trading");
		fields.get(1).setText("010-12345678");
		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.awaitAnswers();

		// the duplicates screen lists Acme Trading; 覆盖 with nothing ticked is refused
		Intent repeat = shadowOf(form).getNextStartedActivityForResult().intent;
		RepeatCustomEntitiesActivity repeats = Robolectric.buildActivity(RepeatCustomEntitiesActivity.class, repeat).setup().get();
		ListView list = (ListView) repeats.findViewById(R.id.customizable_repeat_activity_listview);
		assertEquals(1, list.getAdapter().getCount());
		repeats.findViewById(R.id.customizable_repeat_activity_cover_btn).performClick();
		assertEquals(LanguageManager.translate("selectLeastOneRecordToOverride"), ShadowToast.getTextOfLatestToast());
		assertTrue(!repeats.isFinishing());

		// ticked and covered (覆盖 takes one tap in 5 s), Acme Trading takes the form's phone
		Thread.sleep(5100);
		coverTheFirst(form, repeat, repeats);
		Map<String, Object> acme = CrmServer.state().find("Account", "accountId", "001-000000000000000000000000000000000001");
		assertEquals("010-12345678", acme.get("phone"));
	}

	/** Ticks the duplicates screen's first match and covers it: the form that opened the screen saves and closes. */
	private void coverTheFirst(Activity form, Intent repeat, RepeatCustomEntitiesActivity repeats) {
		ListView list = (ListView) repeats.findViewById(R.id.customizable_repeat_activity_listview);
		shadowOf(list).populateItems();
		all(list.getChildAt(0), CheckBox.class).get(0).setChecked(true);
		repeats.findViewById(R.id.customizable_repeat_activity_cover_btn).performClick();
		shadowOf(form).receiveResult(repeat, shadowOf(repeats).getResultCode(), shadowOf(repeats).getResultIntent());
		server.await(() -> form.isFinishing());
		assertEquals(LanguageManager.translateWithFallback("save", "success"), ShadowToast.getTextOfLatestToast());
	}
}
