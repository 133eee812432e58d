package com.velnorel.android.activity.customizable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.first;
import static com.velnorel.android.testing.Views.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.common.GenericMenuFragment;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.common.mycenter.MyHomePageFragment;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.crm.lookup.MultipleReferenceListActiviry;
import com.velnorel.android.activity.dragsort.GenericSettingSortByItemsActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.RealSpinnerSelection;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Listing, opening, creating and editing (each field picker of the form included), drafts, comments and the
 * audit flow of customizable records, and an event created from a record's page (新增相关) related to the record.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Rule
	public RealSpinnerSelection spinners = new RealSpinnerSelection();

	@After
	public void deviceLocationCleared() {
		LocationClient.setDeviceLocation(null);
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? -1 : adapter.getCount();
	}

	/** The texts the view and those under it show. */
	private static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The list of the sales orders, as a custom entity's menu item opens it, once its rows have come. */
	private CustomizeActivity openList() {
		Intent intent = new Intent(WiseApplication.getInstance(), CustomizeActivity.class);
		intent.putExtra("entityName", "e__SalesOrder");
		CustomizeActivity activity = Robolectric.buildActivity(CustomizeActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.customizable_list_fgmt_xlistview);
		server.await(() -> rows(list) > 0);
		return activity;
	}

	/** Taps the list's row showing the text and opens the home page it starts. */
	private GenericHomePageActivity openRecord(CustomizeActivity listActivity, String text) {
		ListView list = (ListView) listActivity.findViewById(R.id.customizable_list_fgmt_xlistview);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		rows.getView(rowShowing(list, text) - list.getHeaderViewsCount(), null, list).performClick();
		Intent started = shadowOf(listActivity).getNextStartedActivity();
		assertEquals(GenericHomePageActivity.class.getName(), started.getComponent().getClassName());
		GenericHomePageActivity home = Robolectric.buildActivity(GenericHomePageActivity.class, started).setup().get();
		server.await(() -> screen(home).contains(text) && home.findViewById(
				R.id.generic_home_page_footer_menus_lay_one_menu_lay).getVisibility() == View.VISIBLE);
		return home;
	}

	@Test
	public void entityListPagesAndSearches() throws Exception {
		server.login();
		for (int i = 0; i < 21; i++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", "0e1-9" + i);
			row.put("name", "批量订单" + i);
			row.put("total", "10.00");
			CrmServer.state().records("e__SalesOrder").add(row);
		}
		CustomizeActivity activity = openList();
		ListView list = (ListView) activity.findViewById(R.id.customizable_list_fgmt_xlistview);
		assertEquals("a page of 20", 20, rows(list));
		assertTrue(((TextView) activity.findViewById(R.id.customizable_list_fgmt_inform_check_content_tv)).getText()
				.toString().endsWith("销售订单"));

		// the footer loads the next page
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		server.await(() -> rows(list) == 23);

		// the search narrows the list to the records whose name holds the text
		activity.findViewById(R.id.customizable_list_fgmt_search_btn).performClick();
		((EditText) activity.findViewById(R.id.customizable_list_fgmt_new_searchbox)).setText("首批");
		activity.findViewById(R.id.customizable_list_fgmt_new_search_btn).performClick();
		server.await(() -> rows(list) == 1);
		// an emptied search box lists them all again
		((EditText) activity.findViewById(R.id.customizable_list_fgmt_new_searchbox)).setText("");
		activity.findViewById(R.id.customizable_list_fgmt_new_search_btn).performClick();
		server.await(() -> rows(list) == 20);

		// the filter offers the entity's fields: the name's filter narrows the list
		activity.findViewById(R.id.customizable_list_fgmt_filter_btn).performClick();
		View filters = shadowOf(WiseApplication.getInstance()).getLatestPopupWindow().getContentView();
		View name = label(filters, "订单名称");
		while (name.findViewById(R.id.generic_filter_activity_text_type_area_et) == null) {
			name = (View) name.getParent();
		}
		((EditText) name.findViewById(R.id.generic_filter_activity_text_type_area_et)).setText("维护");
		filters.findViewById(R.id.generic_filter_activity_sure_btn).performClick();
		server.await(() -> rows(list) == 1);

		// the sort menu's setting adds the name (descending), by which the list is then sorted
		filters.findViewById(R.id.generic_filter_activity_clear_btn).performClick();
		server.await(() -> rows(list) == 20);
		activity.findViewById(R.id.customizable_list_fgmt_orderby_btn).performClick();
		pickInPopup(LanguageManager.translate("setMoreSortFields"));
		Intent sortIntent = shadowOf(activity).getNextStartedActivity();
		GenericSettingSortByItemsActivity sorting = Robolectric.buildActivity(GenericSettingSortByItemsActivity.class,
				sortIntent).setup().get();
		DragSortListView fields = (DragSortListView) sorting.findViewById(R.id.dslvList);
		fields.remove(rowShowing(fields, "订单名称"));
		sorting.findViewById(R.id.custom_add_filter_items_activity_save_btn).performClick();
		shadowOf(activity).receiveResult(sortIntent, shadowOf(sorting).getResultCode(), shadowOf(sorting).getResultIntent());
		activity.findViewById(R.id.customizable_list_fgmt_orderby_btn).performClick();
		pickInPopup("订单名称");
		server.await(() -> texts(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list)).contains("批量订单9"));
	}

	@Test
	public void aRecordOpensFromTheListWithItsFields() throws Exception {
		server.login();
		GenericHomePageActivity home = openRecord(openList(), "首批设备订单");
		String shown = screen(home);
		// the detail page shows the record's values as the server keeps them
		assertTrue(shown, shown.contains("2401.00") && shown.contains("演示数据") && shown.contains("2026-12-01"));
		assertTrue(shown, shown.contains("销售订单"));

		// its order lines, as a master record's detail list opens them
		Intent intent = new Intent(WiseApplication.getInstance(), GenericDetailListActivity.class);
		intent.putExtra("entityName", "e__SalesOrderLine");
		intent.putExtra("masterEntityName", "e__SalesOrder");
		intent.putExtra("masterIdName", "id");
		intent.putExtra("masterIdValue", "0e1-000000000000000000000000000000000001");
		intent.putExtra("readonly", true);
		intent.putExtra("pageStatus", "READONLYPAGE");
		intent.putExtra("dataList", new java.util.ArrayList<Map<String, String>>());
		GenericDetailListActivity lines = Robolectric.buildActivity(GenericDetailListActivity.class, intent).setup()
				.get();
		ListView lineList = (ListView) lines.findViewById(R.id.customizable_list_act_listview);
		server.await(() -> rows(lineList) == 2);
		String lineTexts = texts(lineList.getAdapter().getView(0, null, lineList))
				+ texts(lineList.getAdapter().getView(1, null, lineList));
		assertTrue(lineTexts, lineTexts.contains("服务器主机") && lineTexts.contains("安装服务") && lineTexts.contains("1000.50"));
		lines.findViewById(R.id.customizable_list_act_back_btn).performClick();
		assertEquals(3103, shadowOf(lines).getResultCode());
	}

	/** The sales orders' description on the server (fields, layouts), as a test may change it. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> salesOrders() {
		return (Map<String, Object>) ((Map<String, Object>) CrmServer.state().data("recordsEntities")).get("e__SalesOrder");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRecordOpensWithTheFieldsTheUserMaySee() throws Exception {
		server.login();
		// the server leaves the remark out of the fields it sends (not for this user); the layout still names it
		((List<Map<String, Object>>) salesOrders().get("fields")).removeIf(field -> "remark".equals(field.get("fieldName")));
		GenericHomePageActivity home = openRecord(openList(), "首批设备订单");
		String shown = screen(home);
		assertTrue(shown, shown.contains("2401.00") && shown.contains("2026-12-01"));
		assertFalse(shown, shown.contains("演示数据"));
	}

	/** Pulls the list down from its top and lets go, as a finger does to refresh it. */
	private static void pullDown(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 5, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 600, 0));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aListWhoseLayoutHasNoRowsYetIsPulledToRefresh() throws Exception {
		server.login();
		// the list layout of the entity has no rows yet on the server
		((Map<String, Object>) salesOrders().get("listSection")).put("rows", new ArrayList<Object>());
		Intent intent = new Intent(WiseApplication.getInstance(), CustomizeActivity.class);
		intent.putExtra("entityName", "e__SalesOrder");
		CustomizeActivity activity = Robolectric.buildActivity(CustomizeActivity.class, intent).setup().get();
		server.awaitAnswers();
		assertEquals(LanguageManager.translate("checkIfThelayoutComplted"), ShadowToast.getTextOfLatestToast());

		pullDown((ListView) activity.findViewById(R.id.customizable_list_fgmt_xlistview));
		server.awaitAnswers();
		assertEquals(LanguageManager.translate("isNewest"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theOrdersTabOfAHomePageWhoseLayoutHasNoRowsYetIsPulledToRefresh() throws Exception {
		server.login();
		// the orders' list layout has no rows yet on the server
		Map<String, Object> orders = (Map<String, Object>) ((Map<String, Object>) CrmServer.state()
				.data("recordsEntities")).get("SalesOrder");
		((Map<String, Object>) orders.get("listSection")).put("rows", new ArrayList<Object>());
		Intent intent = new Intent(WiseApplication.getInstance(), MyHomePageActivity.class);
		intent.putExtra("userId", WiseApplication.getUserId());
		intent.putExtra("userName", WiseApplication.getUserName());
		MyHomePageActivity home = Robolectric.buildActivity(MyHomePageActivity.class, intent).setup().get();
		((ViewPager) home.findViewById(R.id.my_home_page_view_pager)).setCurrentItem(2); // 订单
		server.awaitAnswers();
		assertEquals(LanguageManager.translate("checkIfThelayoutComplted"), ShadowToast.getTextOfLatestToast());

		View tab = null;
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MyHomePageFragment && "SalesOrder".equals(((MyHomePageFragment) fragment).getEntityName())) {
				tab = fragment.getView();
			}
		}
		pullDown((ListView) first(tab, ListView.class::isInstance));
		server.awaitAnswers();
		assertEquals(LanguageManager.translate("isNewest"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConfigurableMenusChildOpensItsRecordsList() throws Exception {
		server.login();
		MobileNavMenu orders = new MobileNavMenu();
		orders.setMenuName("e__SalesOrder");
		orders.setMenuLabel("销售订单");
		MobileNavMenu menu = new MobileNavMenu();
		menu.setChildren(Collections.singletonList(orders));
		Bundle arguments = new Bundle();
		arguments.putSerializable("genericData", menu);
		GenericMenuFragment fragment = new GenericMenuFragment();
		fragment.setArguments(arguments);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView menus = (ListView) host.findViewById(R.id.generic_menu_fragment_no_scroll_list_view);
		View row = menus.getAdapter().getView(0, null, menus);
		assertEquals("销售订单", texts(row).replace("|", ""));
		row.performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(CustomizeActivity.class.getName(), opened.getComponent().getClassName());
		CustomizeActivity list = Robolectric.buildActivity(CustomizeActivity.class, opened).setup().get();
		ListView records = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		server.await(() -> rows(records) > 0);
		assertTrue(texts(records), texts(records).contains("首批设备订单"));
	}

	/** The form for a new record, as the list's add button opens it, once its layout has come. */
	private GenericActivity openNewForm(CustomizeActivity list) {
		list.findViewById(R.id.customizable_list_fgmt_add_btn).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("NEWPAGE", intent.getStringExtra("pageStatus"));
		GenericActivity form = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
		server.await(() -> label(form.getWindow().getDecorView(), "订单名称") != null);
		return form;
	}

	@Test
	public void aRecordIsCreatedThroughItsLayoutAndEdited() throws Exception {
		server.login();
		CustomizeActivity list = openList();
		// the name is required: the screen's check refuses the save and names the field
		GenericActivity refused = openNewForm(list);
		assertFalse("a computed field takes no input", field(refused, "总额", EditText.class).isEnabled());
		field(refused, "单价", EditText.class).setText("100");
		refused.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(String.format(LanguageManager.translate("cannotBeEmpty"), "'订单名称'"),
				ShadowToast.getTextOfLatestToast());
		assertEquals(2, CrmServer.state().records("e__SalesOrder").size());

		GenericActivity form = openNewForm(list);
		Intent formIntent = form.getIntent();
		field(form, "订单名称", EditText.class).setText("新建订单");
		field(form, "单价", EditText.class).setText("100");
		field(form, "数量", EditText.class).setText("3");
		field(form, "备注", EditText.class).setText("测试备注");
		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> shadowOf(form).peekNextStartedActivity() != null);
		Map<String, Object> created = CrmServer.state().find("e__SalesOrder", "name", "新建订单");
		assertEquals("测试备注", created.get("remark"));
		assertEquals("300.00", created.get("total"));

		// the saved record's home page opens; back from it, the form returns to the list, which shows it
		Intent homeIntent = shadowOf(form).getNextStartedActivity();
		assertEquals(created.get("id"), homeIntent.getStringExtra("entityId"));
		GenericHomePageActivity home = Robolectric.buildActivity(GenericHomePageActivity.class, homeIntent).setup()
				.get();
		server.await(() -> screen(home).contains("新建订单") && screen(home).contains(LanguageManager.translate("edit")));
		home.findViewById(R.id.generic_home_page_back_img).performClick();
		shadowOf(form).receiveResult(homeIntent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
		assertTrue(form.isFinishing());
		shadowOf(list).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		ListView rowsView = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		server.await(() -> rows(rowsView) == 3 && texts(list.getWindow().getDecorView()).contains("新建订单"));

		// edit it from its home page
		tapBottomItem(home, LanguageManager.translate("edit"));
		Intent editIntent = shadowOf(home).getNextStartedActivity();
		assertEquals("EDITPAGE", editIntent.getStringExtra("pageStatus"));
		GenericActivity edit = Robolectric.buildActivity(GenericActivity.class, editIntent).setup().get();
		server.await(() -> label(edit.getWindow().getDecorView(), "数量") != null);
		EditText quantity = field(edit, "数量", EditText.class);
		assertEquals("3", quantity.getText().toString());
		quantity.setText("5");
		edit.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> edit.isFinishing());
		assertEquals("5", created.get("quantity"));
		assertEquals("500.00", created.get("total"));
		assertEquals("新建订单", created.get("name"));
	}

	/** Taps the home page's bottom item with the label; one past the fourth is picked from the bottom 更多. */
	/** The record's comments, as its home page's 评论 opens them. */
	private static GenericCommentActivity openComments(GenericHomePageActivity home) {
		tapBottomItem(home, LanguageManager.translate("comment"));
		return Robolectric.buildActivity(GenericCommentActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	/** Picks the file as the comment's attachment, through the attachment button. */
	private static void attach(GenericCommentActivity comments, File document) {
		comments.findViewById(R.id.generic_comment_list_item_activity_attachment_img).performClick();
		shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), 1004,
				new Intent().putExtra("filepath", document.getAbsolutePath()));
	}

	/** Picks the paths in the gallery, through the photo button's first choice (a photo uploaded before is its URL). */
	private static void pickPhotos(GenericCommentActivity comments, String... paths) {
		comments.findViewById(R.id.generic_comment_list_item_activity_photo_img).performClick();
		pickInPopup(LanguageManager.translate("uploadMobilePhonePhotos"));
		Intent chosen = new Intent().putStringArrayListExtra("files", new ArrayList<String>(java.util.Arrays.asList(paths)))
				.putExtra("isOriginal", true);
		shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), 1112, chosen);
	}

	/** Types the comment and taps send. */
	private static void tapSend(GenericCommentActivity comments, String text) {
		((EditText) comments.findViewById(R.id.generic_comment_list_item_activity_comment_describe)).setText(text);
		comments.findViewById(R.id.generic_comment_list_item_activity_save_btn).performClick();
	}

	private static void tapBottomItem(GenericHomePageActivity home, String label) {
		int[] items = { R.id.generic_home_page_footer_menus_lay_one_menu_lay,
				R.id.generic_home_page_footer_menus_lay_two_menu_lay,
				R.id.generic_home_page_footer_menus_lay_third_menu_lay,
				R.id.generic_home_page_footer_menus_lay_four_menu_lay };
		for (int id : items) {
			View item = home.findViewById(id);
			if (item.getVisibility() == View.VISIBLE && texts(item).contains(label)) {
				item.performClick();
				return;
			}
		}
		View more = home.findViewById(R.id.generic_home_page_footer_menus_lay_five_menu_lay);
		if (more.getVisibility() == View.VISIBLE) {
			more.performClick();
			pickInPopup(label);
			return;
		}
		throw new AssertionError("no bottom item " + label + ": " + screen(home));
	}

	/** Taps the view showing exactly the text in the latest dialog. */
	private static void tapInDialog(String text) {
		View button = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
		assertTrue("no " + text + " in the dialog", button != null);
		button.performClick();
	}

	/** Picks the option with the label in the latest popup list. */
	private static void pickInPopup(String label) {
		ListView options = (ListView) first(shadowOf(WiseApplication.getInstance()).getLatestPopupWindow().getContentView(),
				view -> view instanceof ListView);
		int option = rowShowing(options, label);
		options.performItemClick(null, option, option);
	}

	@Test
	public void anEmptyDraftBoxShowsItsNoDataView() throws Exception {
		server.login();
		DraftRecordListActivity drafts = Robolectric.buildActivity(DraftRecordListActivity.class).setup().get();
		server.awaitAnswers();
		assertEquals(View.VISIBLE, drafts.findViewById(R.id.draft_record_list_view_activity_no_data_view_layout).getVisibility());
	}

	@Test
	public void aFormIsKeptAsADraftReopenedAndRemoved() throws Exception {
		server.login();
		GenericActivity form = openNewForm(openList());
		field(form, "订单名称", EditText.class).setText("草稿订单");
		field(form, "单价", EditText.class).setText("66");
		// leaving a changed new form offers to keep it as a draft
		form.findViewById(R.id.customizable_layout_header_back_btn).performClick();
		tapInDialog(LanguageManager.translate("saveToDraftBox"));
		server.await(() -> form.isFinishing());
		assertEquals(1, CrmServer.state().records("Draft").size());
		assertEquals(2, CrmServer.state().records("e__SalesOrder").size());

		DraftRecordListActivity drafts = Robolectric.buildActivity(DraftRecordListActivity.class).setup().get();
		ListView list = (ListView) drafts.findViewById(R.id.draft_record_list_view_activity_listview);
		server.await(() -> rows(list) == 1);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertTrue(texts(row), texts(row).contains("草稿订单") && texts(row).contains("销售订单"));

		// reopened, the form shows the kept values
		row.performClick();
		pickInPopup(LanguageManager.translate("edit"));
		Intent reopen = shadowOf(drafts).getNextStartedActivity();
		GenericActivity reopened = Robolectric.buildActivity(GenericActivity.class, reopen).setup().get();
		server.await(() -> label(reopened.getWindow().getDecorView(), "单价") != null);
		assertEquals("草稿订单", field(reopened, "订单名称", EditText.class).getText().toString());
		assertEquals("66", field(reopened, "单价", EditText.class).getText().toString());

		row.performClick();
		pickInPopup(LanguageManager.translate("delete"));
		tapInDialog(LanguageManager.translate("btnConfirm"));
		server.await(() -> CrmServer.state().records("Draft").isEmpty() && rows(list) == 0);
	}

	@Test
	public void aRecordIsSubmittedToItsAuditFlowAndPassedToTheChosenNextAuditers() throws Exception {
		server.login();
		String recordId = "0e1-000000000000000000000000000000000001";
		GenericHomePageActivity home = openRecord(openList(), "首批设备订单");
		assertTrue(screen(home), screen(home).contains(LanguageManager.translate("auditTOSubmit")));
		tapBottomItem(home, LanguageManager.translate("submit"));
		server.await(() -> shadowOf(WiseApplication.getInstance()).getLatestPopupWindow() != null);
		pickInPopup("订单审批");
		server.await(() -> screen(home).contains("部门审批") && screen(home).contains(LanguageManager.translate("toBeAudited")));

		// the audit bar opens the flow's history, where the auditer agrees and chooses who audits next
		home.findViewById(R.id.generic_home_page_activity_audit_flow_layout).performClick();
		Intent historyIntent = shadowOf(home).getNextStartedActivity();
		GenericAuditFlowListActivity history = Robolectric.buildActivity(GenericAuditFlowListActivity.class,
				historyIntent).setup().get();
		ListView histories = (ListView) history.findViewById(R.id.generic_audit_flow_list_activity_audit_flow_lv);
		assertEquals(1, histories.getAdapter().getCount());
		assertTrue(texts(histories.getAdapter().getView(0, null, histories)).contains("已提交"));
		assertEquals("演示用户",
				((TextView) history.findViewById(R.id.generic_audit_flow_list_activity_approver_content_tv)).getText());

		history.findViewById(R.id.generic_audit_flow_list_activity_approver_layout).performClick();
		Intent pickIntent = shadowOf(history).getNextStartedActivity();
		AuditFlowNextAuditersActivity picker = Robolectric.buildActivity(AuditFlowNextAuditersActivity.class,
				pickIntent).setup().get();
		ListView users = (ListView) picker.findViewById(R.id.select_contacts_tosend_activity_listview);
		server.await(() -> users.getAdapter() != null);
		int wangFang = rowShowing(users, "王芳");
		users.performItemClick(null, wangFang, wangFang);
		picker.findViewById(R.id.btn_done).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(history).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String approvers = ((TextView) history.findViewById(R.id.generic_audit_flow_list_activity_approver_content_tv))
				.getText().toString();
		assertTrue(approvers, approvers.contains("王芳") && approvers.contains("演示用户"));

		history.findViewById(R.id.generic_audit_flow_list_activity_approval_state_agree).performClick();
		((EditText) history.findViewById(R.id.generic_audit_flow_list_activity_approval_describe)).setText("同意，转财务");
		history.findViewById(R.id.generic_audit_flow_list_activity_save_btn).performClick();
		server.await(() -> histories.getAdapter().getCount() == 2);
		Map<String, Object> audit = CrmServer.state().find("AuditRecord", "recordId", recordId);
		assertEquals(1, ((Number) audit.get("step")).intValue());
		assertEquals(java.util.Arrays.asList("023-000000000000000000000000000000000101",
				"023-000000000000000000000000000000000201"), new java.util.ArrayList<Object>((java.util.List<?>) audit.get("auditers")));
		String last = texts(histories.getAdapter().getView(1, null, histories));
		assertTrue(last, last.contains("同意，转财务") && last.contains("财务审批"));
	}

	@Test
	public void aRecordIsCommentedOnAndDeletedFromItsHomePage() throws Exception {
		server.login();
		CustomizeActivity list = openList();
		GenericHomePageActivity home = openRecord(list, "年度维护合同");
		String recordId = "0e1-000000000000000000000000000000000002";

		GenericCommentActivity comments = openComments(home);
		tapSend(comments, "请尽快续约");
		ListView commentList = (ListView) comments.findViewById(R.id.generic_comment_list_item_activity_lv);
		server.await(() -> commentList.getAdapter() != null && commentList.getAdapter().getCount() == 1);
		assertTrue(texts(commentList.getAdapter().getView(0, null, commentList)).contains("请尽快续约"));
		Map<String, Object> comment = CrmServer.state().find("Comment", "content", "请尽快续约");
		assertEquals(recordId, comment.get("objectId"));

		// deleted after the confirmation, the record leaves the server and the list
		tapBottomItem(home, LanguageManager.translate("delete"));
		ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_sure).performClick();
		server.await(() -> home.isFinishing());
		assertEquals(null, CrmServer.state().find("e__SalesOrder", "id", recordId));
		Intent homeIntent = home.getIntent();
		shadowOf(list).receiveResult(homeIntent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
		ListView rowsView = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		assertEquals(1, rows(rowsView));
	}


	@Test
	public void anAttachmentDeletedWhileItUploadsIsNotSentWithTheComment() throws Exception {
		server.login();
		GenericCommentActivity comments = openComments(openRecord(openList(), "年度维护合同"));
		// a slow network: the upload is answered only after the attachment is deleted
		CountDownLatch slow = server.holdRequests();
		attach(comments, file("offer.pdf", 100));
		first(comments.findViewById(R.id.generic_comment_list_item_activity_attach_container_layout), view -> view
				instanceof TextView && comments.getString(R.string.multimedia_delete).equals(((TextView) view).getText()
						.toString())).performClick();
		slow.countDown();
		server.awaitAnswers();
		tapSend(comments, "附件已撤回");
		server.await(() -> CrmServer.state().find("Comment", "content", "附件已撤回") != null);
		assertEquals("", CrmServer.state().find("Comment", "content", "附件已撤回").get("attachmentFileUrl"));
	}

	@Test
	public void aCommentWaitsForItsAttachmentsUpload() throws Exception {
		server.login();
		GenericCommentActivity comments = openComments(openRecord(openList(), "年度维护合同"));
		// a slow network: send is tapped while the attachment still uploads
		CountDownLatch slow = server.holdRequests();
		attach(comments, file("offer.pdf", 100));
		tapSend(comments, "附件未传完");
		slow.countDown();
		server.awaitAnswers();
		assertEquals(null, CrmServer.state().find("Comment", "content", "附件未传完")); // not sent without it
		assertTrue(comments.attachmentFileUrls.length() > 0);
	}

	@Test
	public void aPhotoUntickedInThePickerIsNotSentWithTheComment() throws Exception {
		server.login();
		GenericCommentActivity comments = openComments(openRecord(openList(), "年度维护合同"));
		pickPhotos(comments, file("first.jpg", 2048).getPath(), file("second.jpg", 2048).getPath());
		server.awaitAnswers();
		String[] uploaded = comments.photoFileUrls.toString().split("\\|\\|\\|");
		assertEquals(2, uploaded.length);
		// the picker shows both uploaded photos ticked; the user unticks the second
		pickPhotos(comments, uploaded[0]);
		tapSend(comments, "只留一张");
		server.await(() -> CrmServer.state().find("Comment", "content", "只留一张") != null);
		assertEquals(uploaded[0] + "|||", CrmServer.state().find("Comment", "content", "只留一张").get("photoFileUrl"));
	}

	@Test
	public void aCommentWaitsForPhotosPickedInsteadOfOthers() throws Exception {
		server.login();
		GenericCommentActivity comments = openComments(openRecord(openList(), "年度维护合同"));
		pickPhotos(comments, file("first.jpg", 2048).getPath(), file("second.jpg", 2048).getPath());
		server.awaitAnswers();
		// picked again: two others instead; a slow network, send is tapped once the first is up
		CountDownLatch slow = server.holdRequests();
		pickPhotos(comments, file("third.jpg", 2048).getPath(), file("fourth.jpg", 2048).getPath());
		ViewGroup photos = (ViewGroup) comments.findViewById(R.id.generic_comment_list_item_activity_photo_container_layout);
		server.releaseUntil(slow, () -> photos.getChildCount() == 1);
		tapSend(comments, "两张都换了");
		server.awaitAnswers();
		assertEquals(null, CrmServer.state().find("Comment", "content", "两张都换了")); // not sent without the second
	}

	@Test
	public void aCommentWaitsForThePhotosLeftWhenAnUploadedOneIsDeleted() throws Exception {
		server.login();
		GenericCommentActivity comments = openComments(openRecord(openList(), "年度维护合同"));
		// a slow network: the first photo up is deleted, and send tapped once the second is up
		CountDownLatch slow = server.holdRequests();
		pickPhotos(comments, file("first.jpg", 2048).getPath(), file("second.jpg", 2048).getPath(),
				file("third.jpg", 2048).getPath());
		ViewGroup photos = (ViewGroup) comments.findViewById(R.id.generic_comment_list_item_activity_photo_container_layout);
		server.releaseUntil(slow, () -> photos.getChildCount() == 1);
		first(photos, view -> view instanceof TextView && comments.getString(R.string.multimedia_delete).equals(
				((TextView) view).getText().toString())).performClick();
		server.releaseUntil(slow, () -> photos.getChildCount() == 1);
		tapSend(comments, "删了一张");
		server.awaitAnswers();
		assertEquals(null, CrmServer.state().find("Comment", "content", "删了一张")); // not sent without the third
	}

	@Test
	public void aCommentWaitsForAPhotoJustTaken() throws Exception {
		server.login();
		GenericCommentActivity comments = openComments(openRecord(openList(), "年度维护合同"));
		comments.findViewById(R.id.generic_comment_list_item_activity_photo_img).performClick();
		pickInPopup(LanguageManager.translate("takePictureAndUpload"));
		shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), Activity.RESULT_OK, null);
		// the photo taken is kept, and send tapped while it is still made smaller for its upload
		shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), 1114, new Intent());
		tapSend(comments, "刚拍的照片");
		server.awaitAnswers();
		assertEquals(null, CrmServer.state().find("Comment", "content", "刚拍的照片")); // not sent without it
	}

	@Test
	public void aCommentWithAnAttachmentStillShowsInTheComments() throws Exception {
		server.login();
		GenericCommentActivity comments = openComments(openRecord(openList(), "年度维护合同"));
		attach(comments, file("offer.pdf", 100));
		server.awaitAnswers();
		tapSend(comments, "附件保留");
		server.await(() -> CrmServer.state().find("Comment", "content", "附件保留") != null);
		server.awaitAnswers();
		assertTrue(screen(comments).contains("附件保留"));
	}

	@Test
	public void aContactsNewRelatedCallIsSavedRelatedToTheContact() throws Exception {
		server.login();
		MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		((LinearLayout) main.findViewById(R.id.main_group_activity_tab_bar)).getChildAt(2).performClick();
		CustomizeActivity contacts = Robolectric.buildActivity(CustomizeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		server.await(() -> rows((ListView) contacts.findViewById(R.id.customizable_list_fgmt_xlistview)) > 0);
		GenericHomePageActivity home = openRecord(contacts, "Anna Smith");

		// 新增相关 lists what the server allows for a contact; 电话 opens the event form of the contact
		Intent form = openNewRelated(home, "电话");
		assertEquals(EventActivity.class.getName(), form.getComponent().getClassName());
		server.bindReminderService();
		EventActivity event = Robolectric.buildActivity(EventActivity.class, form).setup().get();
		server.awaitAnswers();
		((EditText) event.findViewById(R.id.event_activity_content_et)).setText("约Anna看新报价");
		event.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(event::isFinishing);
		Map<String, Object> saved = CrmServer.state().find("Activity", "content", "约Anna看新报价");
		assertEquals("002-000000000000000000000000000000000001", saved.get("relateId"));
		assertEquals("1", String.valueOf(saved.get("systemTypeCode")));
	}

	@Test
	public void anOrdersPagesArePlacedOnceAfterAnEventIsSavedFromIt() throws Exception {
		server.login();
		GenericHomePageActivity home = openRecord(openList(), "首批设备订单");
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home
				.findViewById(R.id.generic_home_page_activity_viewPager);
		int pages = pager.getAdapter().getCount();
		// an order has no events page: the saved call reloads the page's menus and places its pages again
		shadowOf(home).receiveResult(openNewRelated(home, "电话"), 1010, new Intent().putExtra("systemTypeCode", 1));
		server.awaitAnswers();
		assertEquals(pages, pager.getAdapter().getCount());
	}

	/** Opens 新增相关 on the record's home page, which offers the event kinds first, picks the item, and returns the form it starts. */
	private Intent openNewRelated(GenericHomePageActivity home, String item) {
		home.findViewById(R.id.generic_home_page_activity_new_btn).performClick();
		ListView options = (ListView) first(shadowOf(WiseApplication.getInstance()).getLatestPopupWindow().getContentView(),
				view -> view instanceof ListView);
		shadowOf(options).populateItems();
		assertTrue(texts(options), texts(options).startsWith("电话|拜访|任务|"));
		shadowOf(options).performItemClick(shadowOf(options).findIndexOfItemContainingText(item));
		server.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The label TextView showing the field's label (a required field's starts with "*"). */
	private static TextView label(View view, String label) {
		return (TextView) first(view, found -> found instanceof TextView && !(found instanceof EditText)
				&& ((TextView) found).getText().toString().replace("*", "").trim().equals(label));
	}

	/** The input of the type nearest the field's label: the first under the label's closest holder that has one. */
	private static <T> T field(GenericActivity form, String labelText, Class<T> type) {
		View holder = label(form.getWindow().getDecorView(), labelText);
		assertTrue("no field " + labelText, holder != null);
		while (holder.getParent() instanceof ViewGroup) {
			holder = (View) holder.getParent();
			View found = first(holder, type::isInstance);
			if (found != null) {
				return type.cast(found);
			}
		}
		throw new AssertionError("no input for " + labelText);
	}

	/** Taps the view as a finger does; the form opens lookups a moment after the press. */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The list position (headers counted) of the row showing the text. */
	private static int rowShowing(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		int headers = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(text)) {
				return i + headers;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static File file(String name, int size) throws Exception {
		File file = new File(WiseApplication.getInstance().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	@Test
	public void aNewRecordsPickersFillItsFieldsAndTheServerKeepsThem() throws Exception {
		server.login();
		CustomizeActivity list = openList();
		GenericActivity form = openNewForm(list);
		server.await(() -> label(form.getWindow().getDecorView(), "附件") != null);
		field(form, "订单名称", EditText.class).setText("全字段订单");

		// the date from the date dialog
		field(form, "下单日期", EditText.class).performClick();
		AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) first(dateDialog.getWindow().getDecorView(), DatePicker.class::isInstance)).updateDate(2026, 11, 24);
		dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		field(form, "已付款", CompoundButton.class).performClick();
		Spinner status = field(form, "状态", Spinner.class);
		status.setSelection(2); // after the "not chosen" row: 进行中, 已完成
		ShadowLooper.idleMainLooper();

		// options ticked in the options dialog
		field(form, "渠道", EditText.class).performClick();
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		options.getListView().performItemClick(null, 0, 0);
		options.getListView().performItemClick(null, 2, 2);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// a single lookup chosen on the lookup list
		tap(field(form, "客户", EditText.class));
		Intent lookupIntent = shadowOf(form).getNextStartedActivity();
		assertEquals(LookupEntityListActivity.class.getName(), lookupIntent.getComponent().getClassName());
		LookupEntityListActivity lookup = Robolectric.buildActivity(LookupEntityListActivity.class, lookupIntent)
				.setup().get();
		ListView accounts = (ListView) lookup.findViewById(R.id.lookup_xlistview);
		server.await(() -> rows(accounts) > 0);
		int row = rowShowing(accounts, "长城建材");
		accounts.performItemClick(null, row, row);
		shadowOf(form).receiveResult(lookupIntent, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
		assertEquals("长城建材", field(form, "客户", EditText.class).getText().toString());
		// the account's phone comes along, as the lookup field's mapping names it
		EditText phone = field(form, "联系电话", EditText.class);
		server.await(() -> "0755-2222333".equals(phone.getText().toString()));

		// several contacts ticked on the multiple lookup list
		tap(field(form, "联系人", EditText.class));
		Intent contactsIntent = shadowOf(form).getNextStartedActivity();
		assertEquals(MultipleReferenceListActiviry.class.getName(), contactsIntent.getComponent().getClassName());
		MultipleReferenceListActiviry contacts = Robolectric.buildActivity(MultipleReferenceListActiviry.class,
				contactsIntent).setup().get();
		ListView contactList = (ListView) contacts.findViewById(R.id.lookup_xlistview);
		server.await(() -> rows(contactList) > 1);
		int anna = rowShowing(contactList, "Anna Smith");
		contactList.performItemClick(null, anna, anna);
		int second = anna == 1 ? 2 : 1;
		contactList.performItemClick(null, second, second);
		contacts.findViewById(R.id.multiple_reference_lookup_entity_list_activity_search_btn).performClick();
		shadowOf(form).receiveResult(contactsIntent, shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());

		// a photo chosen in the gallery, uploaded at once
		form.findViewById(R.id.picture_input_field_layout_photo_container_add).performClick();
		Intent galleryIntent = shadowOf(form).getNextStartedActivity();
		assertEquals(EventImgFileListActivity.class.getName(), galleryIntent.getComponent().getClassName());
		Intent chosen = new Intent();
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(file("photo.jpg", 2048).getAbsolutePath());
		chosen.putStringArrayListExtra("files", photos);
		chosen.putExtra("isOriginal", true);
		ShadowToast.reset();
		shadowOf(form).receiveResult(galleryIntent, 1112, chosen);
		server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(LanguageManager.translate("uploadSuccess"), ShadowToast.getTextOfLatestToast());

		// a file chosen among the local files
		field(form, "附件", ImageView.class).performClick();
		Intent filesIntent = shadowOf(form).getNextStartedActivity();
		assertEquals(LocalFilesActivity.class.getName(), filesIntent.getComponent().getClassName());
		String document = file("offer.pdf", 100).getAbsolutePath();
		shadowOf(form).receiveResult(filesIntent, 1004, new Intent().putExtra("filepath", document));

		// the place where the device is, located from the field's locate icon
		BDLocation here = new BDLocation();
		here.setAddrStr("南京市江宁区将军大道");
		here.setLatitude(31.95);
		here.setLongitude(118.82);
		LocationClient.setDeviceLocation(here);
		form.findViewById(R.id.location_input_field_img).performClick();
		ShadowLooper.idleMainLooper();

		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> CrmServer.state().find("e__SalesOrder", "name", "全字段订单") != null);
		Map<String, Object> saved = CrmServer.state().find("e__SalesOrder", "name", "全字段订单");
		assertEquals("2026-12-24", saved.get("orderDate"));
		assertEquals("1", saved.get("isPaid"));
		assertEquals("2", saved.get("status"));
		assertEquals("电话,展会", saved.get("channels"));
		assertEquals("001-000000000000000000000000000000000003", saved.get("account"));
		assertEquals("0755-2222333", saved.get("contactPhone"));
		String contactIds = String.valueOf(saved.get("contacts"));
		assertTrue(contactIds, contactIds.contains("002-000000000000000000000000000000000001,")
				&& contactIds.split(",").length == 2);
		String photo = String.valueOf(saved.get("photos"));
		assertTrue(photo, photo.matches("upload/[0-9]+/photo\\.jpg"));
		assertEquals(document + "|||", saved.get("files"));
		assertEquals("南京市江宁区将军大道$$$118.82,31.95", saved.get("site"));

		// its home page names the account; its edit form shows the date and, saved, keeps account, status and date
		GenericHomePageActivity home = Robolectric.buildActivity(GenericHomePageActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		server.await(() -> screen(home).contains("长城建材") && screen(home).contains(LanguageManager.translate("edit")));
		tapBottomItem(home, LanguageManager.translate("edit"));
		GenericActivity edit = Robolectric.buildActivity(GenericActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		server.await(() -> label(edit.getWindow().getDecorView(), "下单日期") != null);
		assertEquals("2026-12-24", field(edit, "下单日期", EditText.class).getText().toString());
		field(edit, "备注", EditText.class).setText("改过备注");
		edit.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> edit.isFinishing());
		assertEquals("改过备注", saved.get("remark"));
		assertEquals("001-000000000000000000000000000000000003", saved.get("account"));
		assertEquals("2", saved.get("status"));
		assertEquals("2026-12-24", saved.get("orderDate"));
	}

	/** Types the text in a lookup list's search box and, once its rows have come, taps the list's footer for more. */
	private void searchThenLoadMore(EditText box, ListView list, String text) {
		box.setText(text);
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		server.awaitAnswers();
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		server.awaitAnswers();
	}

	@Test
	public void accountsSearchedOnTheLookupListAreListedOnceWhenMoreAreAskedFor() throws Exception {
		server.login();
		for (int i = 0; i < 25; i++) {
			Map<String, Object> account = new LinkedHashMap<String, Object>();
			account.put("accountId", "001-9" + i);
			account.put("accountName", "批量客户" + i);
			CrmServer.state().records("Account").add(account);
		}
		GenericActivity form = openNewForm(openList());
		tap(field(form, "客户", EditText.class));
		LookupEntityListActivity lookup = Robolectric.buildActivity(LookupEntityListActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		ListView accounts = (ListView) lookup.findViewById(R.id.lookup_xlistview);
		server.await(() -> rows(accounts) > 0);
		searchThenLoadMore((EditText) lookup.findViewById(R.id.searchbox), accounts, "批量客户");
		assertEquals(25, rows(accounts));
	}

	@Test
	public void contactsSearchedOnTheMultipleLookupListAreListedOnceWhenMoreAreAskedFor() throws Exception {
		server.login();
		for (int i = 0; i < 12; i++) {
			Map<String, Object> contact = new LinkedHashMap<String, Object>();
			contact.put("contactId", "002-9" + i);
			contact.put("contactName", "批量联系人" + i);
			CrmServer.state().records("Contact").add(contact);
		}
		GenericActivity form = openNewForm(openList());
		tap(field(form, "联系人", EditText.class));
		MultipleReferenceListActiviry lookup = Robolectric.buildActivity(MultipleReferenceListActiviry.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		ListView contacts = (ListView) lookup.findViewById(R.id.lookup_xlistview);
		server.await(() -> rows(contacts) > 0);
		searchThenLoadMore((EditText) lookup.findViewById(R.id.multiple_reference_lookup_entity_list_activity_searchbox),
				contacts, "批量联系人");
		assertEquals(12, rows(contacts));
	}
}
