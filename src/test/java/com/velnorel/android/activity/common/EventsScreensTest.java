package com.velnorel.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.all;
import static com.velnorel.android.testing.Views.first;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.approval.ApprovalSearchActivity;
import com.velnorel.android.activity.crm.approval.NewApprovalActivity;
import com.velnorel.android.activity.crm.approval.SendToNextApproverActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshEditActivity;
import com.velnorel.android.activity.crm.dynamic.NewFreshActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.event.EventEditActivity;
import com.velnorel.android.activity.crm.event.EventSearchActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.event.RelateRecordSearchActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.Views;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.WorkToolbar;
import com.velnorel.crmserver.CrmServer;
import com.velnorel.crmserver.CrmState;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The events part's screens as the program opens them: the lists from the home grid (GridViewAdapter opens
 * MainWorkActivity with its "fragment" extra), the forms and details from those lists, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsScreensTest {

	private static final String VISIT = "004-000000000000000000000000000000000001";
	private static final String LI_LEI = "023-000000000000000000000000000000000202";
	private static final String ZHAO_MIN = "023-000000000000000000000000000000000203";
	private static final String BEACON = "001-000000000000000000000000000000000002";
	private static final String ASK = "004-000000000000000000000000000000000102";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private MainWorkActivity open(String fragment) {
		Intent intent = new Intent(WiseApplication.getInstance(), MainWorkActivity.class);
		intent.putExtra("fragment", fragment);
		return Robolectric.buildActivity(MainWorkActivity.class, intent).setup().get();
	}

	private static String rowText(ListView list, int row, int id) {
		View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list's add button offers the kinds the server gave (they come as the list opens). */
	private ListView addMenu(MainWorkActivity main) {
		main.findViewById(R.id.event_list_inform_add_img).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle(); // lays the popup's rows out
		return (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A post's detail, opened as the feed's lists open a post. */
	private static FreshDetailActivity openPost(String activityId) {
		return Robolectric.buildActivity(FreshDetailActivity.class, new Intent(WiseApplication.getInstance(),
				FreshDetailActivity.class).putExtra("activityId", activityId).putExtra("eventMsgParam", "eventMsgParam"))
				.setup().get();
	}

	/** Pulls the list down at its top and lets go, as a user asks it to refresh. */
	private static void pullToRefresh(ListView list) {
		long now = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static BDLocation fix(String address, double latitude, double longitude) {
		BDLocation fix = new BDLocation();
		fix.setAddrStr(address);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		return fix;
	}

	@Test
	public void eventListShowsTheServersEventsByTab() throws Exception {
		server.login();
		MainWorkActivity main = open("EventListInformation");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 1);
		assertEquals("电话回访 Beacon Logistics", rowText(list, 0, R.id.event_list_inform_tvContent));
		// the row itself opens the event's detail
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		assertEquals(EventViewGraphActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the to-do tab shows the unfinished visit
		main.findViewById(R.id.event_list_information_title_memo).performClick();
		server.await(() -> rows(list) == 1 && rowText(list, 0, R.id.event_list_inform_tvContent).startsWith("拜访"));

		// search: the list's search button opens the search screen; a picked result is kept as history
		main.findViewById(R.id.event_list_inform_search_img).performClick();
		Intent searchIntent = shadowOf(main).getNextStartedActivity();
		assertEquals("event", searchIntent.getStringExtra("type"));
		EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class, searchIntent).setup().get();
		ListView results = (ListView) search.findViewById(R.id.eventsearch_lv);
		// the empty first answer comes first, or it would replace the search's answer
		server.await(() -> results.getAdapter() != null);
		((EditText) search.findViewById(R.id.eventsearch_et)).setText("Beacon");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		server.await(() -> rows(results) == 1);
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("电话回访 Beacon Logistics",
				((TextView) row.findViewById(R.id.event_search_tvContent)).getText().toString());
		row.performClick();
		assertEquals(EventViewGraphActivity.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		EventSearchActivity again = Robolectric.buildActivity(EventSearchActivity.class, searchIntent).setup().get();
		ListView history = (ListView) again.findViewById(R.id.eventsearch_lv);
		server.await(() -> rows(history) == 1);
		assertEquals(View.VISIBLE, again.findViewById(R.id.event_search_history_lay).getVisibility());
		assertEquals("\"Beacon\"",
				((TextView) again.findViewById(R.id.event_search_history_search_content_tv)).getText().toString());
		// the footer empties the history
		again.findViewById(R.id.event_search_listview_footer_view).performClick();
		assertEquals(0, rows(history));
		assertEquals(View.GONE, again.findViewById(R.id.event_search_history_lay).getVisibility());
	}

	@Test
	public void aWrittenEventWithAMentionAndARelatedRecordIsSavedAndListed() throws Exception {
		server.login();
		server.bindReminderService();
		MainWorkActivity main = open("EventListInformation");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 1);
		// the add button offers the server's event types; "拜访" opens the form
		ListView typeList = addMenu(main);
		typeList.performItemClick(typeList.getChildAt(1), 1, 1);
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(2, form.getIntExtra("systemTypeCode", 0));
		EventActivity event = Robolectric.buildActivity(EventActivity.class, form).setup().get();
		EditText content = (EditText) event.findViewById(R.id.event_activity_content_et);
		content.setText("报价已发 ");

		// the @ button picks colleagues from the share range screen and mentions them in the text
		WorkToolbar toolbar = (WorkToolbar) event.findViewById(R.id.event_activity_bottom_tool_bar);
		toolbar.findViewWithTag(4).performClick();
		Intent range = shadowOf(event).getNextStartedActivity();
		assertEquals(EventShareActivity.class.getName(), range.getComponent().getClassName());
		Intent picked = new Intent();
		picked.putStringArrayListExtra("userIdsList", new ArrayList<String>(Arrays.asList(LI_LEI)));
		picked.putStringArrayListExtra("displayNameList", new ArrayList<String>(Arrays.asList("李雷")));
		for (String none : new String[] { "bizUnitIdsList", "bizUnitNameList", "roleIdsList", "roleNameList" }) {
			picked.putStringArrayListExtra(none, new ArrayList<String>());
		}
		shadowOf(event).receiveResult(range, 1100, picked);
		assertEquals("报价已发 @李雷 ", content.getText().toString());
		// picking again: the dropped colleague's mention goes, the new one's comes
		toolbar.findViewWithTag(4).performClick();
		range = shadowOf(event).getNextStartedActivity();
		assertEquals(Arrays.asList("李雷"), range.getStringArrayListExtra("displayNameList"));
		picked.putStringArrayListExtra("userIdsList", new ArrayList<String>(Arrays.asList(ZHAO_MIN)));
		picked.putStringArrayListExtra("displayNameList", new ArrayList<String>(Arrays.asList("赵敏")));
		shadowOf(event).receiveResult(range, 1100, picked);
		assertEquals("报价已发 @赵敏 ", content.getText().toString());
		// the tag button (in the toolbar's "more" panel) opens the tag picker for events
		toolbar.findViewWithTag(9).performClick();
		Intent tags = shadowOf(event).getNextStartedActivity();
		assertEquals(SelectTagActivity.class.getName(), tags.getComponent().getClassName());
		assertEquals("Activity", tags.getStringExtra("entityName"));

		// the related record comes from the related record search
		event.findViewById(R.id.event_activity_relate_record_rl).performClick();
		server.await(() -> shadowOf(event).peekNextStartedActivity() != null);
		Intent search = shadowOf(event).getNextStartedActivity();
		assertEquals(RelateRecordSearchActivity.class.getName(), search.getComponent().getClassName());
		Intent chosen = new Intent();
		chosen.putExtra("relateRecordId", BEACON);
		chosen.putExtra("relateRecordContent", "Beacon Logistics");
		chosen.putExtra("relateRecordEntityLabel", "客户");
		shadowOf(event).receiveResult(search, 4002, chosen);
		TextView account = (TextView) event.findViewById(R.id.event_activity_custom_content);
		server.await(() -> "Beacon Logistics".equals(account.getText().toString()));

		event.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(event::isFinishing);
		assertEquals(1106, shadowOf(event).getResultCode());
		// the list reloads its done tab with the new event on top
		shadowOf(main).receiveResult(form, 1106, shadowOf(event).getResultIntent());
		server.await(() -> rows(list) == 2);
		assertEquals("报价已发 @赵敏 ", rowText(list, 0, R.id.event_list_inform_tvContent));
		assertEquals("客户 - Beacon Logistics", rowText(list, 0, R.id.event_list_inform_tvRelateRecord));
	}

	@Test
	public void aTaskAddedFromTheTasksListIsSavedAsATaskAndListed() throws Exception {
		server.login();
		server.bindReminderService();
		// 任务 joins the home grid through 个性化, and the grid opens it
		MainGroupActivity home = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.sliding_main_gridview);
		shadowOf(grid).populateItems();
		grid.getChildAt(0).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		HomePagerSettingActivity setting = Robolectric.buildActivity(HomePagerSettingActivity.class, pick.intent).setup().get();
		((DragSortListView) setting.findViewById(R.id.dslvList)).remove(6); // 任务
		setting.findViewById(R.id.custom_add_filter_items_activity_save_btn).performClick();
		shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		shadowOf(grid).populateItems();
		grid.getChildAt(0).performClick();
		MainWorkActivity main = Robolectric.buildActivity(MainWorkActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 0);

		// its + opens the task form
		main.findViewById(R.id.event_list_inform_add_img).performClick();
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(4, form.getIntExtra("systemTypeCode", 0));
		EventActivity task = Robolectric.buildActivity(EventActivity.class, form).setup().get();
		((EditText) task.findViewById(R.id.event_activity_content_et)).setText("整理年度客户名单");
		task.findViewById(R.id.event_activity_principal_content).performClick();
		shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().putExtra("list", "[{\"userId\":\"" + LI_LEI + "\",\"displayName\":\"李雷\"}]"));
		task.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(task::isFinishing);
		assertEquals("4", CrmServer.state().find("Activity", "content", "整理年度客户名单").get("systemTypeCode"));

		// the list opens its to-do tab with the new task
		shadowOf(main).receiveResult(form, 1106, shadowOf(task).getResultIntent());
		server.await(() -> rows(list) == 1);
		assertEquals("整理年度客户名单", rowText(list, 0, R.id.event_list_inform_tvContent));

		// a task with no content is refused
		main.findViewById(R.id.event_list_inform_add_img).performClick();
		EventActivity empty = Robolectric.buildActivity(EventActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		empty.findViewById(R.id.event_activity_save_btn).performClick();
		assertEquals(LanguageManager.translate("contentCannotEmpty"), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
	}

	@Test
	public void anEventEditedFromItsDetailIsUpdatedOnTheServer() throws Exception {
		server.login();
		server.bindReminderService();
		// as the events list opens a row
		Intent intent = new Intent(WiseApplication.getInstance(), EventViewGraphActivity.class);
		intent.putExtra("activityId", VISIT);
		intent.putExtra("eventMsgParam", "eventCheckParam");
		EventViewGraphActivity detail = Robolectric.buildActivity(EventViewGraphActivity.class, intent).setup().get();
		TextView shown = (TextView) detail.findViewById(R.id.event_phone_tvContent);
		server.await(() -> shown.getText().toString().startsWith("拜访 Acme"));
		detail.findViewById(R.id.event_viewgraph_more_bg_lay).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) ((ViewGroup) menu.getContentView()).getChildAt(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		items.performItemClick(items.getChildAt(0), 0, 0);
		Intent editIntent = shadowOf(detail).getNextStartedActivity();
		EventEditActivity edit = Robolectric.buildActivity(EventEditActivity.class, editIntent).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.event_activity_content_et);
		server.await(() -> content.getText().toString().startsWith("拜访 Acme"));
		content.setText("拜访 Acme 采购部，报价已确认");
		edit.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(edit::isFinishing);
		assertEquals(1011, shadowOf(edit).getResultCode());

		// the detail reloads the record from the server
		shadowOf(detail).receiveResult(editIntent, 1011, shadowOf(edit).getResultIntent());
		server.await(() -> "拜访 Acme 采购部，报价已确认".equals(shown.getText().toString()));
	}

	@Test
	public void feedShowsThePostsAndANewPostJoinsThem() throws Exception {
		server.login();
		MainWorkActivity main = open("FeedList");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 3);
		assertEquals("年会地点投票", rowText(list, 0, R.id.event_list_inform_tvContent));

		// the add button offers the post kinds; "share" opens the new post form
		ListView kindList = addMenu(main);
		kindList.performItemClick(kindList.getChildAt(0), 0, 0);
		Intent form = shadowOf(main).getNextStartedActivity();
		NewFreshActivity post = Robolectric.buildActivity(NewFreshActivity.class, form).setup().get();
		((EditText) post.findViewById(R.id.dynamic_activity_first_content_et)).setText("新产品目录已上线");
		post.findViewById(R.id.dynamic_activity_save_btn).performClick();
		server.await(post::isFinishing);

		MainWorkActivity again = open("FeedList");
		ListView newList = (ListView) again.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(newList) == 4);
		assertEquals("新产品目录已上线", rowText(newList, 0, R.id.event_list_inform_tvContent));
	}

	@Test
	public void anApproverRefusesWithACommentAndTheStateChangesOnServerAndScreen() throws Exception {
		server.login();
		MainWorkActivity main = open("Approval");
		ListView list = (ListView) main.findViewById(R.id.approval_fragment_approval_information_lv);
		server.await(() -> rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("年假三天", ((TextView) row.findViewById(R.id.approval_fragment_item_approval_describe)).getText().toString());
		row.findViewById(R.id.approval_fragment_item_approval_describe).performClick();
		Intent detailIntent = shadowOf(main).getNextStartedActivity();
		ApprovalDetailActivity detail = Robolectric.buildActivity(ApprovalDetailActivity.class, detailIntent).setup().get();
		TextView state = (TextView) detail.findViewById(R.id.approval_detail_activity_approval_state);
		server.await(() -> "年假三天".equals(((TextView) detail.findViewById(R.id.approval_detail_activity_approval_describe))
				.getText().toString()));

		// the approver taps the state and refuses, with a comment
		state.performClick();
		PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choiceList = (ListView) ((ViewGroup) choices.getContentView()).getChildAt(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		choiceList.performItemClick(choiceList.getChildAt(1), 1, 1);
		Intent decide = shadowOf(detail).getNextStartedActivity();
		assertEquals("refuse", decide.getStringExtra("suggest"));
		SendToNextApproverActivity send = Robolectric.buildActivity(SendToNextApproverActivity.class, decide).setup().get();
		// the first tap on the emoji button shows the emoji panel
		send.findViewById(R.id.send_to_next_approver_activity_face_package_btn).performClick();
		assertEquals(View.VISIBLE, send.findViewById(R.id.send_to_next_approver_activity_more_face_package_lay).getVisibility());
		((EditText) send.findViewById(R.id.send_to_next_approver_activity_approval_describe)).setText("日期冲突");
		send.findViewById(R.id.send_to_next_approver_activity_save_btn).performClick();
		server.await(send::isFinishing);
		assertEquals(2008, shadowOf(send).getResultCode());
		shadowOf(detail).receiveResult(decide, 2008, shadowOf(send).getResultIntent());
		assertEquals(LanguageManager.translate("auditRefuse"), state.getText().toString());
		ListView history = (ListView) detail.findViewById(R.id.approval_detail_activity_phone_lv);
		server.await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
		View decision = history.getAdapter().getView(0, null, history);
		assertEquals("日期冲突", ((TextView) decision.findViewById(R.id.approval_history_item_Content)).getText().toString());

		// the server keeps the refusal and its comment
		MainWorkActivity again = open("Approval");
		ListView refused = (ListView) again.findViewById(R.id.approval_fragment_approval_information_lv);
		server.await(() -> rows(refused) == 1);
		View refusedRow = refused.getAdapter().getView(refused.getHeaderViewsCount(), null, refused);
		assertEquals(LanguageManager.translate("auditRefuse"),
				((TextView) refusedRow.findViewById(R.id.approval_fragment_item_approval_state)).getText().toString());
		assertEquals("1", ((TextView) refusedRow.findViewById(R.id.approval_fragment_item_history_count)).getText().toString());
	}

	@Test
	public void aCostFormAddsAndDeletesRowsWhenAnEarlierRowHoldsADecimalAmount() throws Exception {
		server.login();
		// the form as the approvals list opens it for the 报销 (cost) type
		NewApprovalActivity form = Robolectric.buildActivity(NewApprovalActivity.class,
				new Intent(WiseApplication.getInstance(), NewApprovalActivity.class).putExtra("approvalType", 5)
						.putExtra("pageTransParam", "addApprovalParam")).setup().get();
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.new_approval_activity_amount_detail_container);
		View addRow = form.findViewById(R.id.new_approval_activity_approval_amount_detail_img);
		addRow.performClick(); // opens the details with one row
		fillCostRow(rows.getChildAt(0), "交通", "100");
		addRow.performClick();
		assertEquals(2, rows.getChildCount());
		// the first row is changed to a decimal amount, the second filled, and one more row added
		((EditText) rows.getChildAt(0).findViewById(R.id.approval_amount_detail_content_item_amount_count)).setText("12.5");
		fillCostRow(rows.getChildAt(1), "餐费", "30");
		addRow.performClick();
		assertEquals(3, rows.getChildCount());
		// the decimal row is deleted: the total is the other row's amount
		rows.getChildAt(0).findViewById(R.id.approval_amount_detail_content_item_amount_delete).performClick();
		assertEquals(2, rows.getChildCount());
		assertEquals("30", ((EditText) form.findViewById(R.id.new_approval_activity_approval_amount)).getText().toString());
	}

	private static void fillCostRow(View row, String item, String amount) {
		((EditText) row.findViewById(R.id.approval_amount_detail_content_item_amount_project)).setText(item);
		((EditText) row.findViewById(R.id.approval_amount_detail_content_item_amount_count)).setText(amount);
	}

	@Test
	public void aLongQuickPhraseIsAddedWholeToTheNewApprovalsDescription() throws Exception {
		server.login();
		String phrase = "已与部门负责人确认，工作已安排同事交接"; // longer than the 16 characters a label shows
		Map<String, Object> quickWord = new LinkedHashMap<String, Object>();
		quickWord.put("quickWordId", CrmServer.state().newId("0qw-"));
		quickWord.put("content", phrase);
		quickWord.put("entityName", "Approval");
		quickWord.put("applyToAll", "1");
		quickWord.put("createdBy", WiseApplication.getUserId());
		quickWord.put("createdOn", "2026-12-03 09:00:00");
		CrmServer.state().records("QuickWord").add(quickWord);
		NewApprovalActivity form = Robolectric.buildActivity(NewApprovalActivity.class,
				new Intent(WiseApplication.getInstance(), NewApprovalActivity.class).putExtra("approvalType", 1)
						.putExtra("pageTransParam", "addApprovalParam")).setup().get();
		EditText describe = (EditText) form.findViewById(R.id.new_approval_activity_approval_describe);
		describe.setText("请假：");
		form.findViewById(R.id.new_approval_activity_quick_word_lay).performClick();
		server.awaitAnswers();
		pickInLatestPopup(0);
		assertEquals("请假：" + phrase, describe.getText().toString());
	}

	@Test
	public void aNewApprovalGoesToTheChosenApproverAndJoinsTheList() throws Exception {
		server.login();
		MainWorkActivity main = open("Approval");
		ListView list = (ListView) main.findViewById(R.id.approval_fragment_approval_information_lv);
		View add = main.findViewById(R.id.approval_fragment_add_img);
		server.await(() -> rows(list) == 1);
		// the add button offers the server's approval types
		add.performClick();
		server.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView typeList = (ListView) ((ViewGroup) types.getContentView()).getChildAt(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		typeList.performItemClick(typeList.getChildAt(0), 0, 0);
		Intent form = shadowOf(main).getNextStartedActivity();
		NewApprovalActivity approval = Robolectric.buildActivity(NewApprovalActivity.class, form).setup().get();
		((EditText) approval.findViewById(R.id.new_approval_activity_approval_describe)).setText("采购笔记本电脑");
		approval.findViewById(R.id.new_approval_activity_approver_layout).performClick();
		Intent picker = shadowOf(approval).getNextStartedActivity();
		Intent picked = new Intent();
		picked.putExtra("list", "[{\"userId\":\"" + LI_LEI + "\",\"displayName\":\"李雷\"}]");
		shadowOf(approval).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
		approval.findViewById(R.id.new_approval_activity_save_btn).performClick();
		server.await(approval::isFinishing);
		assertEquals(1106, shadowOf(approval).getResultCode());

		shadowOf(main).receiveResult(form, 1106, shadowOf(approval).getResultIntent());
		server.await(() -> rows(list) == 2);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("采购笔记本电脑",
				((TextView) row.findViewById(R.id.approval_fragment_item_approval_describe)).getText().toString());
		assertEquals("李雷", ((TextView) row.findViewById(R.id.approval_fragment_item_approver_tv)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.approval_fragment_item_history_count)).getText().toString());
	}

	/** A second approval the test user decides, beside the seed's 年假三天. */
	private static void addApprovalToDecide(String content) {
		Map<String, Object> approval = new LinkedHashMap<String, Object>(
				CrmServer.state().find("Approval", "content", "年假三天"));
		approval.put("approvalId", CrmServer.state().newId("011-"));
		approval.put("content", content);
		approval.put("modifiedOn", "2026-12-14 09:00:00");
		CrmServer.state().records("Approval").add(approval);
	}

	@Test
	public void myApprovalsFilteredByTheirTextStayFilteredOnRefresh() throws Exception {
		server.login();
		addApprovalToDecide("差旅报销");
		MainWorkActivity main = open("Approval");
		ListView list = (ListView) main.findViewById(R.id.approval_fragment_approval_information_lv);
		server.await(() -> rows(list) == 2);
		main.findViewById(R.id.approval_fragment_my_approval_rl).performClick();
		server.await(() -> rows(list) == 2);

		// the filter's text field narrows the tab to the approvals whose content holds the text
		main.findViewById(R.id.approval_fragment_information_filter_btn).performClick();
		View filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View content = first(filters, view -> view instanceof TextView && "内容".equals(((TextView) view).getText().toString()));
		while (content.findViewById(R.id.generic_filter_activity_text_type_area_et) == null) {
			content = (View) content.getParent();
		}
		((EditText) content.findViewById(R.id.generic_filter_activity_text_type_area_et)).setText("年假");
		filters.findViewById(R.id.generic_filter_activity_sure_btn).performClick();
		server.await(() -> rows(list) == 1);
		assertEquals("年假三天", rowText(list, 0, R.id.approval_fragment_item_approval_describe));

		// pulling to refresh keeps the filter
		ApprovalFragment fragment = (ApprovalFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ApprovalFragment).findFirst().get();
		fragment.onRefresh();
		server.awaitAnswers();
		assertEquals(1, rows(list));
		assertEquals("年假三天", rowText(list, 0, R.id.approval_fragment_item_approval_describe));
	}

	@Test
	public void myApprovalsKeepTheirTabWhenSortedAndTheirStatusWhenRefreshed() throws Exception {
		server.login();
		addApprovalToDecide("差旅报销");
		CrmServer.state().find("Approval", "content", "差旅报销").put("finished", "1");
		addApprovalToDecide("采购申请");
		CrmServer.state().find("Approval", "content", "采购申请").putAll(Map.of("approverId", LI_LEI, "createdBy", LI_LEI,
				"owningUser", LI_LEI));
		MainWorkActivity main = open("Approval");
		ListView list = (ListView) main.findViewById(R.id.approval_fragment_approval_information_lv);
		server.await(() -> rows(list) == 3);
		main.findViewById(R.id.approval_fragment_my_approval_rl).performClick();
		server.await(() -> rows(list) == 2);

		// sorting by creation keeps the tab
		main.findViewById(R.id.approval_fragment_information_orderby_btn).performClick();
		pickInLatestPopup(1);
		server.awaitAnswers();
		assertEquals(2, rows(list));

		// the pending status, then a pull to refresh, keeps the status
		main.findViewById(R.id.approval_fragment_check_lay).performClick();
		pickInLatestPopup(3);
		server.await(() -> rows(list) == 1);
		ApprovalFragment fragment = (ApprovalFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ApprovalFragment).findFirst().get();
		fragment.onRefresh();
		server.awaitAnswers();
		assertEquals(1, rows(list));
		assertEquals("年假三天", rowText(list, 0, R.id.approval_fragment_item_approval_describe));
	}

	@Test
	public void anApprovalSearchFindsTextWithAQuote() throws Exception {
		server.login();
		addApprovalToDecide("Tom's trip to Shanghai");
		ApprovalSearchActivity search = Robolectric.buildActivity(ApprovalSearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.approval_search_lv);
		server.await(() -> list.getAdapter() != null);
		((EditText) search.findViewById(R.id.approval_search_edt)).setText("Tom's");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		server.awaitAnswers();
		assertEquals(1, rows(list));
		assertEquals("Tom's trip to Shanghai", rowText(list, 0, R.id.event_search_tvContent));
	}

	@Test
	public void anApprovalWithoutAnAmountOpensItsDetail() throws Exception {
		server.login();
		CrmServer.state().find("Approval", "content", "年假三天").put("approvalAmount", null);
		ApprovalDetailActivity detail = openApprovalDetail(CrmServer.state().find("Approval", "content", "年假三天")
				.get("approvalId"));
		server.await(() -> "年假三天".equals(((TextView) detail.findViewById(R.id.approval_detail_activity_approval_describe))
				.getText().toString()));
		assertEquals(View.GONE, detail.findViewById(R.id.approval_detail_activity_quote_amount).getVisibility());
	}

	@Test
	public void aDecisionWithAnAttachmentButNoSizesShowsInTheApprovalsRecord() throws Exception {
		server.login();
		Map<String, Object> decision = new LinkedHashMap<String, Object>();
		decision.put("historyId", "012-000000000000000000000000000000000001");
		decision.put("approvalId", CrmServer.state().find("Approval", "content", "年假三天").get("approvalId"));
		decision.put("content", "见附件");
		decision.put("approvalType", "1");
		decision.put("createdBy", LI_LEI);
		decision.put("createdOn", "2024-05-06 10:00:00");
		// as the decision screen saves it: the attachment's URL, no sizes
		decision.put("attachmentFileUrl", "upload/plan.pdf|||");
		CrmServer.state().records("ApprovalHistory").add(decision);
		ApprovalDetailActivity detail = openApprovalDetail(decision.get("approvalId"));
		ListView history = (ListView) detail.findViewById(R.id.approval_detail_activity_phone_lv);
		server.await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("见附件", ((TextView) row.findViewById(R.id.approval_history_item_Content)).getText().toString());
	}

	@Test
	public void aPhotoUploadThatFailsIsReportedOnceAndNotSentAgain() throws Exception {
		server.login();
		SendToNextApproverActivity send = openRefusal();
		send.findViewById(R.id.send_to_next_approver_activity_photo_btn).performClick();
		pickInLatestPopup(0); // the phone's photos
		Intent picker = shadowOf(send).getNextStartedActivity();
		// the server can't be reached when the picked photo is uploaded
		CrmServer.stop();
		int toasts = ShadowToast.shownToastCount();
		shadowOf(send).receiveResult(picker, 1112,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(photoFile("receipt.png")))));
		server.awaitAnswers();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(LanguageManager.translate("uploadFail"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingTheFirstOfTwoPhotosWhileTheyUploadSendsOnlyTheSecondsUrl() throws Exception {
		server.login();
		SendToNextApproverActivity send = openRefusal();
		ArrayList<String> files = new ArrayList<String>(Arrays.asList(photoFile("first.png"), photoFile("second.png")));
		send.findViewById(R.id.send_to_next_approver_activity_photo_btn).performClick();
		pickInLatestPopup(0); // the phone's photos
		Intent picker = shadowOf(send).getNextStartedActivity();
		// a slow network: the uploads are answered only after the first photo is deleted
		CountDownLatch slow = server.holdRequests();
		shadowOf(send).receiveResult(picker, 1112, new Intent().putStringArrayListExtra("files", files));
		ViewGroup photos = (ViewGroup) send.findViewById(R.id.send_to_next_approver_activity_photo_container_layout);
		first(photos.getChildAt(0), view -> view instanceof TextView).performClick(); // its delete button
		slow.countDown();
		server.awaitAnswers();
		send.findViewById(R.id.send_to_next_approver_activity_save_btn).performClick();
		server.await(send::isFinishing);
		java.util.List<Map<String, Object>> decisions = CrmServer.state().records("ApprovalHistory");
		assertEquals("second.png|||", CrmState.text(decisions.get(decisions.size() - 1).get("photoFileUrl"))
				.replaceAll("upload/[^/]+/", ""));
	}

	/** The approval's detail, as a message about it opens it. */
	private static ApprovalDetailActivity openApprovalDetail(Object approvalId) {
		return Robolectric.buildActivity(ApprovalDetailActivity.class,
				new Intent(WiseApplication.getInstance(), ApprovalDetailActivity.class)
						.putExtra("approvalId", CrmState.text(approvalId))
						.putExtra("systemType", 1).putExtra("approvalParam", "ApprovalDetailMsgParam")).setup().get();
	}

	/** The decision screen, refusing the seeded approval, with the phone's storage in place. */
	private static SendToNextApproverActivity openRefusal() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(SendToNextApproverActivity.class,
				new Intent(WiseApplication.getInstance(), SendToNextApproverActivity.class)
						.putExtra("approvalId", "011-000000000000000000000000000000000001").putExtra("suggest", "refuse"))
				.setup().get();
	}

	/** The path of a small picture made in the app's cache folder. */
	private static String photoFile(String name) throws java.io.IOException {
		java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo.getPath();
	}

	private static void pickInLatestPopup(int position) {
		ListView choices = (ListView) first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), view -> view instanceof ListView);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		choices.performItemClick(choices.getChildAt(position), position, position);
	}

	@Test
	public void myHomePageShowsMyProfileMyEventsAndMyOrders() throws Exception {
		server.login();
		// as the approvals list opens it from the applicant's avatar
		MainWorkActivity main = open("Approval");
		ListView list = (ListView) main.findViewById(R.id.approval_fragment_approval_information_lv);
		server.await(() -> rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.approval_fragment_item_head_img).performClick();
		Intent homeIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(WiseApplication.getUserId(), homeIntent.getStringExtra("userId"));
		MyHomePageActivity home = Robolectric.buildActivity(MyHomePageActivity.class, homeIntent).setup().get();
		TextView name = (TextView) home.findViewById(R.id.my_home_page_name);
		server.await(() -> "演示用户".equals(name.getText().toString()));

		// the events tab lists the user's own events
		ViewPager pager = (ViewPager) home.findViewById(R.id.my_home_page_view_pager);
		assertEquals(LanguageManager.translate("activity"), pager.getAdapter().getPageTitle(1));
		pager.setCurrentItem(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment events = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		ListView mine = (ListView) ((ViewGroup) events.getView()).getChildAt(0);
		server.await(() -> rows(mine) == 2);
		assertEquals("拜访 Acme 采购部，确认报价", rowText(mine, 0, R.id.event_list_inform_tvContent));

		// the orders tab lists the user's own orders
		assertEquals(LanguageManager.translate("order"), pager.getAdapter().getPageTitle(2));
		pager.setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView orders = (ListView) ((ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView()).getChildAt(0);
		server.await(() -> rows(orders) == 1);
		View order = orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
		assertEquals(1, all(order, TextView.class).stream().filter(text -> "Acme 年度框架订单".equals(text.getText().toString())).count());
	}

	@Test
	public void aPollPostedFromTheFeedIsOpenedAndVotedOn() throws Exception {
		server.login();
		MainWorkActivity main = open("FeedList");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 3);
		ListView kindList = addMenu(main);
		kindList.performItemClick(kindList.getChildAt(2), 2, 2); // a poll
		NewFreshActivity poll = Robolectric.buildActivity(NewFreshActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) poll.findViewById(R.id.dynamic_activity_first_content_et)).setText("团建去哪里");
		((EditText) poll.findViewById(R.id.vote_option_first_item_layout).findViewById(R.id.vote_option_item_content_et))
				.setText("海边");
		((EditText) poll.findViewById(R.id.vote_option_second_item_layout).findViewById(R.id.vote_option_item_content_et))
				.setText("山里");
		poll.findViewById(R.id.vote_end_time_layout).performClick();
		AlertDialog deadline = (AlertDialog) ShadowDialog.getLatestDialog();
		all(deadline.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2026, 11, 31);
		deadline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the voters, as the range screen hands them back
		poll.findViewById(R.id.vote_range_layout).performClick();
		Intent range = shadowOf(poll).getNextStartedActivity();
		shadowOf(poll).receiveResult(range, 1100, new Intent()
				.putStringArrayListExtra("userIdsList", new ArrayList<String>(Arrays.asList(WiseApplication.getUserId(), LI_LEI)))
				.putStringArrayListExtra("displayNameList", new ArrayList<String>(Arrays.asList("演示用户", "李雷"))));
		poll.findViewById(R.id.dynamic_activity_save_btn).performClick();
		server.await(poll::isFinishing);
		String pollId = String.valueOf(CrmServer.state().find("Fresh", "content", "团建去哪里").get("activityId"));

		// opened as the feed's lists open a post, the poll takes the user's vote
		FreshDetailActivity detail = openPost(pollId);
		ListView options = (ListView) detail.findViewById(R.id.fresh_detail_activity_vote_option_no_scroll_list_view);
		server.await(() -> options.getAdapter() != null);
		assertEquals("演示用户", ((TextView) detail.findViewById(R.id.fresh_detail_activity_tvOwningUser)).getText().toString());
		TextView notVoted = (TextView) detail.findViewById(R.id.fresh_detail_activity_not_vote_users_value);
		assertEquals("演示用户李雷", notVoted.getText().toString().replace("、", ""));
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		TextView vote = (TextView) detail.findViewById(R.id.fresh_detail_activity_vote_btn);
		vote.performClick();
		server.await(() -> !vote.isEnabled());
		assertEquals(LanguageManager.translate("haveVoted"), vote.getText().toString());
		assertEquals("演示用户", ((TextView) detail.findViewById(R.id.fresh_detail_activity_voted_users_value)).getText().toString());
		assertEquals("李雷", notVoted.getText().toString().replace("、", ""));
		String counted = String.valueOf(CrmServer.state().find("Fresh", "activityId", pollId).get("voteOptions"));
		assertEquals(true, counted.contains("\"content\":\"山里\",\"count\":1"));
	}

	@Test
	public void aWeekReportFromTheFeedIsSavedForThePeriodPicked() throws Exception {
		server.login();
		MainWorkActivity main = open("FeedList");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 3);
		ListView kindList = addMenu(main);
		kindList.performItemClick(kindList.getChildAt(4), 4, 4); // a week report
		NewFreshActivity report = Robolectric.buildActivity(NewFreshActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// the server's periods come with this week first, then the weeks before
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		TextView period = (TextView) report.findViewById(R.id.dynamic_activity_report_time_tv);
		server.await(() -> (monday + " ~ " + monday.plusDays(6)).equals(period.getText().toString()));
		report.findViewById(R.id.dynamic_activity_report_time_laytout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		periods.performItemClick(periods.getChildAt(1), 1, 1);
		((EditText) report.findViewById(R.id.dynamic_activity_first_content_et)).setText("本周拜访了三家客户");
		report.findViewById(R.id.dynamic_activity_answer_user_layout).performClick();
		shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().putExtra("list", "[{\"userId\":\"" + LI_LEI + "\",\"displayName\":\"李雷\"}]"));
		report.findViewById(R.id.dynamic_activity_save_btn).performClick();
		server.await(report::isFinishing);

		// the report's detail shows last week, the period it was saved for
		String id = String.valueOf(CrmServer.state().find("Fresh", "freshType", "4").get("activityId"));
		FreshDetailActivity detail = openPost(id);
		TextView shown = (TextView) detail.findViewById(R.id.fresh_detail_activity_report_time);
		LocalDate last = monday.minusWeeks(1);
		server.await(() -> (last + " ~ " + last.plusDays(6)).equals(shown.getText().toString()));

		// its edit (opened as the detail's edit opens it, the plan still empty) moves it to the week before
		FreshEditActivity edit = Robolectric.buildActivity(FreshEditActivity.class, new Intent(
				WiseApplication.getInstance(), FreshEditActivity.class).putExtra("activityId", id)).setup().get();
		server.await(() -> ((TextView) edit.findViewById(R.id.dynamic_activity_report_time_tv)).length() > 0);
		edit.findViewById(R.id.dynamic_activity_report_time_laytout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView editPeriods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		editPeriods.performItemClick(editPeriods.getChildAt(2), 2, 2);
		edit.findViewById(R.id.dynamic_activity_save_btn).performClick();
		server.await(edit::isFinishing);
		assertEquals(monday.minusWeeks(2) + " 00:00:00", CrmServer.state().find("Fresh", "activityId", id).get("reportStartTime"));
	}

	@Test
	public void theAskerRewardsAnAnswerAndItsAuthorGetsTheGold() throws Exception {
		server.login();
		// the asker's home page (as a post's owner avatar opens it): its notifications show Li Lei's answer first
		MyHomePageActivity home = Robolectric.buildActivity(MyHomePageActivity.class, new Intent(WiseApplication
				.getInstance(), MyHomePageActivity.class).putExtra("userId", WiseApplication.getUserId())).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.my_home_page_view_pager);
		assertEquals(LanguageManager.translate("notification"), pager.getAdapter().getPageTitle(3));
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView notices = (ListView) ((ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView()).getChildAt(0);
		server.await(() -> rows(notices) > 0);
		int row = notices.getHeaderViewsCount();
		notices.performItemClick(notices.getAdapter().getView(row, null, notices), row, 0);
		server.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		FreshDetailActivity detail = Robolectric.buildActivity(FreshDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.fresh_detail_activity_lv);
		View decor = detail.getWindow().getDecorView();
		String reward = LanguageManager.translate("rewardEffect");
		server.await(() -> comments.getChildCount() == 1);
		// the asker taps Li Lei's answer and rewards it
		comments.getChildAt(0).performClick();
		first(decor, v -> reward.equals(v.getTag())).performClick();
		TextView gainer = (TextView) detail.findViewById(R.id.fresh_detail_activity_gold_gainer_tv);
		server.await(() -> "李雷".equals(gainer.getText().toString()));
		assertEquals(LI_LEI, CrmServer.state().find("Fresh", "activityId", ASK).get("askRewardUser"));
		assertEquals("20", CrmState.text(((Map<?, ?>) ((Map<?, ?>) CrmServer.state().data("gold")).get(LI_LEI)).get("value")));
		// once rewarded, the answer's menu no longer offers it
		comments.getChildAt(0).performClick();
		assertNotNull(first(decor, v -> LanguageManager.translate("replyToComment").equals(v.getTag())));
		assertNull(first(decor, v -> reward.equals(v.getTag())));
	}

	/** Taps the popup row with the text (the popup the last tap opened). */
	private static void popupChoice(String text) {
		ListView choices = all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				ListView.class).get(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (text.equals(((TextView) choices.getChildAt(i)).getText().toString())) {
				choices.performItemClick(choices.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	@Test
	public void afterATabSwitchTheListShowsEveryTypeAgainAlsoWhenReordered() throws Exception {
		server.login();
		MainWorkActivity main = open("EventListInformation");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 1);
		// the done tab narrowed to phone calls
		main.findViewById(R.id.event_list_inform_check_lay).performClick();
		popupChoice("电话");
		server.await(() -> rows(list) == 1 && rowText(list, 0, R.id.event_list_inform_tvContent).startsWith("电话"));
		// the to-do tab shows every type again, the visit too, and keeps doing so in another order
		main.findViewById(R.id.event_list_information_title_memo).performClick();
		String all = LanguageManager.translate("all") + " " + LanguageManager.translate("activity");
		assertEquals(all, ((TextView) main.findViewById(R.id.event_list_inform_check_content_tv)).getText().toString());
		server.await(() -> rows(list) == 1 && rowText(list, 0, R.id.event_list_inform_tvContent).startsWith("拜访"));
		main.findViewById(R.id.event_list_information_orderby_btn).performClick();
		popupChoice(LanguageManager.translate("creatRecently"));
		server.awaitAnswers();
		assertEquals(1, rows(list));
		assertEquals("拜访 Acme 采购部，确认报价", rowText(list, 0, R.id.event_list_inform_tvContent));
	}

	/** The form's toolbar visibility button, then "visible to all" in its menu. */
	private static void makeVisibleToAll(android.app.Activity form) {
		form.findViewById(R.id.event_activity_bottom_tool_bar).findViewWithTag(0).performClick();
		popupChoice(LanguageManager.translate("overtVisibleToAll"));
	}

	@Test
	public void theVisibilityPickedForANewEventIsSaved() throws Exception {
		server.login();
		server.bindReminderService();
		// as the events list's add menu opens the phone form
		Intent form = new Intent(WiseApplication.getInstance(), EventActivity.class);
		form.putExtra("systemTypeCode", 1);
		form.putExtra("pageTransParam", "addEventParam");
		EventActivity event = Robolectric.buildActivity(EventActivity.class, form).setup().get();
		((EditText) event.findViewById(R.id.event_activity_content_et)).setText("电话通知全员：报价已更新");
		makeVisibleToAll(event);
		event.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(event::isFinishing);
		assertEquals("-1", CrmServer.state().find("Activity", "content", "电话通知全员：报价已更新").get("isPrivate"));
	}

	@Test
	public void theVisibilityPickedWhenEditingAnEventIsSaved() throws Exception {
		server.login();
		server.bindReminderService();
		// as the event's detail opens its edit form
		Intent intent = new Intent(WiseApplication.getInstance(), EventEditActivity.class);
		intent.putExtra("systemTypeCode", 2);
		intent.putExtra("activityId", VISIT);
		intent.putExtra("finished", "0");
		EventEditActivity edit = Robolectric.buildActivity(EventEditActivity.class, intent).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.event_activity_content_et);
		server.await(() -> content.getText().toString().startsWith("拜访 Acme"));
		makeVisibleToAll(edit);
		edit.findViewById(R.id.event_activity_save_btn).performClick();
		server.await(edit::isFinishing);
		assertEquals("-1", CrmServer.state().find("Activity", "activityId", VISIT).get("isPrivate"));
	}

	@Test
	public void aNewPostCarriesTheLocationFoundOnItsOwnScreen() throws Exception {
		server.login();
		MainWorkActivity main = open("FeedList");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 3);
		// a share located at the office, left without posting
		LocationClient.setDeviceLocation(fix("上海市静安区南京西路1号", 31.23, 121.47));
		ListView kindList = addMenu(main);
		kindList.performItemClick(kindList.getChildAt(0), 0, 0);
		ActivityController<NewFreshActivity> left = Robolectric.buildActivity(NewFreshActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		((WorkToolbar) left.get().findViewById(R.id.dynamic_activity_bottom_tool_bar)).findViewWithTag(7).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		left.pause().stop().destroy();

		// the next share, located at the customer, is posted with the customer's place
		LocationClient.setDeviceLocation(fix("杭州市西湖区文三路8号", 30.28, 120.13));
		kindList = addMenu(main);
		kindList.performItemClick(kindList.getChildAt(0), 0, 0);
		NewFreshActivity share = Robolectric.buildActivity(NewFreshActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((WorkToolbar) share.findViewById(R.id.dynamic_activity_bottom_tool_bar)).findViewWithTag(7).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) share.findViewById(R.id.dynamic_activity_first_content_et)).setText("在客户现场");
		share.findViewById(R.id.dynamic_activity_save_btn).performClick();
		server.await(share::isFinishing);
		LocationClient.setDeviceLocation(null);
		Map<String, Object> post = CrmServer.state().find("Fresh", "content", "在客户现场");
		assertEquals("杭州市西湖区文三路8号", post.get("location"));
		assertEquals("30.28,120.13", post.get("locationData"));
	}

	@Test
	public void anEditedPostKeepsItsOwnLocation() throws Exception {
		server.login();
		// a share posted from the feed with no place
		MainWorkActivity main = open("FeedList");
		ListView list = (ListView) main.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows(list) == 3);
		ListView kindList = addMenu(main);
		kindList.performItemClick(kindList.getChildAt(0), 0, 0);
		NewFreshActivity share = Robolectric.buildActivity(NewFreshActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) share.findViewById(R.id.dynamic_activity_first_content_et)).setText("报价单模板已更新");
		share.findViewById(R.id.dynamic_activity_save_btn).performClick();
		server.await(share::isFinishing);
		String shareId = String.valueOf(CrmServer.state().find("Fresh", "content", "报价单模板已更新").get("activityId"));

		// the question was asked at the office: its edit, as the detail opens it, shows the place; the user leaves it
		Map<String, Object> ask = CrmServer.state().find("Fresh", "activityId", ASK);
		ask.put("location", "上海市静安区南京西路1号");
		ask.put("locationData", "31.23,121.47");
		ActivityController<FreshEditActivity> left = Robolectric.buildActivity(FreshEditActivity.class, new Intent(
				WiseApplication.getInstance(), FreshEditActivity.class).putExtra("activityId", ASK)).setup();
		TextView place = (TextView) left.get().findViewById(R.id.dynamic_activity_select_position);
		server.await(() -> "上海市静安区南京西路1号".equals(place.getText().toString()));
		left.pause().stop().destroy();

		// the share's edit saves it still with no place
		FreshEditActivity edit = Robolectric.buildActivity(FreshEditActivity.class, new Intent(
				WiseApplication.getInstance(), FreshEditActivity.class).putExtra("activityId", shareId)).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.dynamic_activity_first_content_et);
		server.await(() -> content.length() > 0);
		content.setText("报价单模板已更新，见共享盘");
		edit.findViewById(R.id.dynamic_activity_save_btn).performClick();
		server.await(edit::isFinishing);
		Map<String, Object> saved = CrmServer.state().find("Fresh", "activityId", shareId);
		assertEquals("报价单模板已更新，见共享盘", saved.get("content"));
		assertNull(CrmState.text(saved.get("location")));
		assertNull(CrmState.text(saved.get("locationData")));
	}

	/** Logs in and opens the notifications tab of the user's home page. */
	private ListView notificationsTab() throws Exception {
		server.login();
		MyHomePageActivity home = Robolectric.buildActivity(MyHomePageActivity.class, new Intent(WiseApplication
				.getInstance(), MyHomePageActivity.class).putExtra("userId", WiseApplication.getUserId())).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.my_home_page_view_pager);
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView notices = (ListView) ((ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView()).getChildAt(0);
		return notices;
	}

	@Test
	public void aNotificationsRefreshThatFailsStopsLoading() throws Exception {
		ListView notices = notificationsTab();
		server.await(() -> rows(notices) > 0);
		// the server can't be reached when the user pulls the list
		CrmServer.stop();
		pullToRefresh(notices);
		View header = notices.getAdapter().getView(0, null, notices);
		String loading = notices.getContext().getString(R.string.xlistview_header_hint_loading);
		assertEquals(true, Views.texts(header).contains(loading));
		server.awaitAnswers();
		assertEquals(LanguageManager.translate("requestDataFailed"), ShadowToast.getTextOfLatestToast());
		assertFalse(Views.texts(header).contains(loading));
	}

	@Test
	public void aNotificationsRefreshThatBringsAFullPageOffersMoreAgain() throws Exception {
		ListView notices = notificationsTab();
		server.await(() -> rows(notices) == 6);
		View footer = notices.getAdapter().getView(notices.getAdapter().getCount() - 1, null, notices);
		assertEquals(View.GONE, footer.getVisibility());
		// more notifications come before the user pulls the list: a full page of 20 comes back
		for (int i = 0; i < 20; i++) {
			Map<String, Object> notice = new LinkedHashMap<String, Object>(CrmServer.state().records("MessageNotification").get(0));
			notice.put("msgId", "301-9" + i);
			CrmServer.state().records("MessageNotification").add(notice);
		}
		pullToRefresh(notices);
		server.await(() -> rows(notices) == 20);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}
}
