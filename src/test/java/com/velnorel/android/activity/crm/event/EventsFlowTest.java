package com.velnorel.android.activity.crm.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.approval.SendCommentActivity;
import com.velnorel.android.activity.workteam.ShowMyAllWorkTeamActivity;
import com.velnorel.android.adapter.crm.fresh.CalendarEventAdapter;
import com.velnorel.android.adapter.crm.fresh.FreshVoteListAdapter;
import com.velnorel.android.model.CalendarEventModel;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.WeekDateView;
import com.velnorel.android.model.crm.fresh.FreshVoteOptionEntity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.DateRangeUtil;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The events part's screens, opened as the program opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventsFlowTest {

	private static final String VISIT = "004-000000000000000000000000000000000001";
	private static final String POLL = "004-000000000000000000000000000000000101";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private Map<String, String> record(String entity, String idField, String id) {
		RequestParams params = new RequestParams();
		params.put("entityName", entity);
		params.put("criteria", "(" + idField + "='" + id + "')");
		DynamicListViewJsonEntity list = JsonUtils.parseDynamicListView(server.post("mobileApp/queryListView", params));
		return list.getData().get(0);
	}

	@Test
	public void commentOnAnEventIsSavedAndEmptyTextIsNotSent() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), EventCommentActivity.class);
		intent.putExtra("activityId", VISIT);
		EventCommentActivity empty = Robolectric.buildActivity(EventCommentActivity.class, intent).setup().get();
		((EditText) empty.findViewById(R.id.event_comment_content_et)).setText("   ");
		empty.findViewById(R.id.event_comment_send).performClick();
		assertTrue(empty.isFinishing());
		assertEquals("0", record("Activity", "activityId", VISIT).get("commentCount"));

		EventCommentActivity activity = Robolectric.buildActivity(EventCommentActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.event_comment_content_et)).setText("价格已确认");
		activity.findViewById(R.id.event_comment_send).performClick();
		server.await(activity::isFinishing);
		assertEquals(1005, shadowOf(activity).getResultCode());
		assertEquals(VISIT, shadowOf(activity).getResultIntent().getStringExtra("activityId"));
		assertEquals("1", record("Activity", "activityId", VISIT).get("commentCount"));

		// the event's detail opens the comment screen, whose emoji panel shows at the first tap, and it sends
		Intent detailIntent = new Intent(WiseApplication.getInstance(), EventViewGraphActivity.class);
		detailIntent.putExtra("activityId", VISIT);
		detailIntent.putExtra("eventMsgParam", "eventMsgParam");
		EventViewGraphActivity detail = Robolectric.buildActivity(EventViewGraphActivity.class, detailIntent).setup().get();
		server.awaitAnswers();
		detail.findViewById(R.id.event_viewgraph_comment_bg_lay).performClick();
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		send.findViewById(R.id.send_comment_activity_face_package_btn).performClick();
		assertEquals(View.VISIBLE, send.findViewById(R.id.send_comment_activity_more_face_package_lay).getVisibility());
		((EditText) send.findViewById(R.id.send_comment_activity_comment_content)).setText("下周再访");
		send.findViewById(R.id.send_comment_activity_save_btn).performClick();
		server.await(send::isFinishing);
		assertEquals(2010, shadowOf(send).getResultCode());
		assertEquals("2", record("Activity", "activityId", VISIT).get("commentCount"));
	}

	@Test
	public void voteCountsOnlyAsManyChoicesAsThePollAllows() throws Exception {
		server.login();
		Map<String, String> poll = record("Fresh", "activityId", POLL);
		List<FreshVoteOptionEntity> options = JsonUtils.fromJson(poll.get("voteOptions"),
				new TypeToken<List<FreshVoteOptionEntity>>() {
				});
		final AtomicReference<String> voted = new AtomicReference<String>();
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ListView list = new ListView(screen);
		// a single-choice poll ("0") allows one option whatever limit is passed
		FreshVoteListAdapter adapter = new FreshVoteListAdapter(screen, options, poll.get("voteType"), 2, false,
				voted::set);
		list.setAdapter(adapter);
		TextView voteButton = new TextView(screen);
		voteButton.setTag(POLL);

		adapter.onClick(voteButton);
		assertEquals(LanguageManager.translate("selectVoteOption"), ShadowToast.getTextOfLatestToast());
		assertEquals(null, voted.get());

		View first = adapter.getView(0, null, list);
		View second = adapter.getView(1, null, list);
		adapter.onItemClick(list, first, 0, 0);
		adapter.onItemClick(list, second, 1, 1);
		adapter.onClick(voteButton);
		server.await(() -> voted.get() != null);
		assertEquals(POLL, voted.get());

		List<FreshVoteOptionEntity> counted = JsonUtils.fromJson(record("Fresh", "activityId", POLL).get("voteOptions"),
				new TypeToken<List<FreshVoteOptionEntity>>() {
				});
		assertEquals(1, counted.get(0).getCount());
		assertEquals(0, counted.get(1).getCount());
		assertEquals("100", counted.get(0).getPercent());
		assertFalse(record("Fresh", "activityId", POLL).get("voteSuccessUserAndUnit-value").isEmpty());
	}

	@Test
	public void customFilterKeepsEachCheckedOptionAndNarrowsTheList() throws Exception {
		server.login();
		// as the events list's "custom filter" menu opens it
		EventFilterActivity filter = Robolectric.buildActivity(EventFilterActivity.class).setup().get();
		filter.findViewById(R.id.event_filter_activity_unfinish_btn).performClick();
		filter.findViewById(R.id.event_filter_activity_visit_btn).performClick();
		filter.findViewById(R.id.event_filter_activity_phone_btn).performClick();
		filter.findViewById(R.id.event_filter_activity_sure_btn).performClick();
		assertTrue(filter.isFinishing());
		assertEquals(1006, shadowOf(filter).getResultCode());
		String criteria = shadowOf(filter).getResultIntent().getStringExtra("filterParam");
		assertTrue(criteria, criteria.contains("(finished = 0)"));
		assertTrue(criteria, criteria.contains("(systemTypeCode = 2)") && criteria.contains("(systemTypeCode = 1)"));

		// the list asks the server with its own criteria and the filter, as loadList does
		RequestParams params = new RequestParams();
		params.put("entityName", "Activity");
		params.put("criteria", "(systemTypeCode {not in (3,4,5,6)}) and " + criteria + " order by modifiedOn desc ");
		DynamicListViewJsonEntity list = JsonUtils.parseDynamicListView(server.post("mobileApp/queryListView", params));
		assertEquals(1, list.getData().size());
		assertEquals(VISIT, list.getData().get(0).get("activityId"));
	}

	@Test
	public void calendarFilterPicksStateAndTypeAndTheCalendarShowsTheMatchingEvents() throws Exception {
		server.login();
		// as the calendar's filter button opens it
		CalendarEventFilterActivity filter = Robolectric.buildActivity(CalendarEventFilterActivity.class).setup().get();
		android.widget.LinearLayout types = (android.widget.LinearLayout) filter
				.findViewById(R.id.calendar_event_filter_systemcode_layout);
		server.await(() -> types.getChildCount() == 4);
		View visit = null;
		for (int i = 0; i < types.getChildCount(); i++) {
			TextView label = (TextView) types.getChildAt(i).findViewById(R.id.add_calendar_event_filter_custom_system_tv);
			if ("拜访".equals(label.getText().toString())) {
				visit = types.getChildAt(i);
			}
		}
		visit.performClick();
		filter.findViewById(R.id.calendar_event_filter_unfinished_state_lay).performClick();
		filter.findViewById(R.id.calendar_event_filter_activity_save_btn).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(filter).getResultCode());
		String condition = shadowOf(filter).getResultIntent().getStringExtra("filterData");
		assertEquals("(finished = 0) and (systemTypeCode {in (2)})", condition);

		// the calendar asks for the day with the returned filter, as loadEvents does
		RequestParams params = new RequestParams();
		params.put("start", "2026-12-14");
		params.put("end", "2026-12-14 23:59:59");
		params.put("filter", condition);
		List<com.velnorel.android.model.CalendarEventModel> events = JsonUtils.fromJson(server.post("event/calendar", params),
				new TypeToken<List<com.velnorel.android.model.CalendarEventModel>>() {
				});
		assertEquals(1, events.size());
		assertEquals(VISIT, events.get(0).getId());
		assertEquals("拜访", events.get(0).getSystemTypeLabel());
		params.put("filter", "(finished = 1) and (systemTypeCode {in (2)})");
		assertTrue(JsonUtils.fromJson(server.post("event/calendar", params),
				new TypeToken<List<com.velnorel.android.model.CalendarEventModel>>() {
				}).isEmpty());
	}

	@Test
	public void shareAnEventWithAPickedColleagueRecordsTheSharing() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), EventShareShowActivity.class);
		intent.putExtra("shareType", "EventShare");
		intent.putExtra("activityId", VISIT);
		EventShareShowActivity share = Robolectric.buildActivity(EventShareShowActivity.class, intent).setup().get();
		share.findViewById(R.id.event_share_show_company).performClick();
		Intent picker = shadowOf(share).getNextStartedActivity();
		assertEquals("com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity",
				picker.getComponent().getClassName());
		Intent picked = new Intent();
		picked.putExtra("list", "[{\"userId\":\"023-000000000000000000000000000000000202\",\"displayName\":\"李雷\"}]");
		shadowOf(share).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
		share.findViewById(R.id.event_activity_save_btn).performClick();
		assertTrue(share.isFinishing());

		RequestParams params = new RequestParams();
		params.put("objectId", VISIT);
		server.awaitAnswers();
		String shares = server.post("mobileApp/getSharingHistory", params);
		assertTrue(shares, shares.contains("李雷") && shares.contains("\"sharedBy_label\":\"演示用户\""));
		assertEquals("1", record("Activity", "activityId", VISIT).get("sharingCount"));
	}

	@Test
	public void shareAPostWithAPickedWorkTeamRecordsTheSharing() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), ShareToCircleActivity.class);
		intent.putExtra("activityId", POLL);
		ShareToCircleActivity share = Robolectric.buildActivity(ShareToCircleActivity.class, intent).setup().get();
		TextView post = (TextView) share.findViewById(R.id.tv_event);
		server.await(() -> "年会地点投票".equals(post.getText().toString()));
		share.findViewById(R.id.title_right).performClick();
		Intent picker = shadowOf(share).getNextStartedActivity();
		ShowMyAllWorkTeamActivity teams = Robolectric.buildActivity(ShowMyAllWorkTeamActivity.class, picker).setup().get();
		ListView teamList = (ListView) teams.findViewById(R.id.workTeamListView);
		server.await(() -> teamList.getAdapter() != null);
		shadowOf(teamList).performItemClick(0);
		shadowOf(share).receiveResult(picker, shadowOf(teams).getResultCode(), shadowOf(teams).getResultIntent());
		share.findViewById(R.id.btn_find_share_dialog).performClick();
		server.await(share::isFinishing);

		RequestParams params = new RequestParams();
		params.put("objectId", POLL);
		assertTrue(server.post("mobileApp/getSharingHistory", params).contains("Sales East"));
		assertEquals("1", record("Fresh", "activityId", POLL).get("sharingCount"));
	}

	@Test
	public void afterACallTheCallNoteIsSavedAsAnEvent() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), EndingCallByMatchPhoneActivity.class);
		intent.putExtra("phoneNumber", "13912345678");
		intent.putExtra("starttime", "2026-12-14 10:00:00");
		intent.putExtra("endtime", "2026-12-14 10:05:00");
		intent.putExtra("airtime", "300");
		intent.putExtra("accountName", "Acme Trading");
		intent.putExtra("contactName", "Anna Smith");
		EndingCallByMatchPhoneActivity call = Robolectric.buildActivity(EndingCallByMatchPhoneActivity.class, intent)
				.setup().get();
		EditText note = (EditText) call.findViewById(R.id.ending_call_bymatchphone_activity_call_content);
		assertTrue(note.getText().toString().contains("13912345678"));
		assertEquals("Acme Trading",
				((TextView) call.findViewById(R.id.ending_call_bymatchphone_activity_company_name)).getText().toString());

		call.findViewById(R.id.ending_call_bymatchphone_activity_btn_submit).performClick();
		server.await(call::isFinishing);
		RequestParams params = new RequestParams();
		params.put("entityName", "Activity");
		params.put("criteria", "(content like '%13912345678%')");
		assertEquals(1, JsonUtils.parseDynamicListView(server.post("mobileApp/queryListView", params)).getData().size());
	}

	@Test
	public void aMatchedCallNoteIsLinkedToTheAccountAndContactAndTagged() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), EndingCallByMatchPhoneActivity.class);
		intent.putExtra("phoneNumber", "13912345678");
		intent.putExtra("accountId", "001-000000000000000000000000000000000001");
		intent.putExtra("contactId", "002-000000000000000000000000000000000001");
		EndingCallByMatchPhoneActivity call = Robolectric.buildActivity(EndingCallByMatchPhoneActivity.class, intent)
				.setup().get();
		Spinner tag = (Spinner) call.findViewById(R.id.ending_call_bymatchphone_activity_call_event_tag);
		call.findViewById(R.id.ending_call_bymatchphone_activity_btn_submit).performClick();
		server.await(call::isFinishing);
		List<Map<String, Object>> events = CrmServer.state().records("Activity");
		Map<String, Object> saved = events.get(events.size() - 1);
		assertEquals("001-000000000000000000000000000000000001", saved.get("accountId"));
		assertEquals("002-000000000000000000000000000000000001", saved.get("contactId"));
		assertEquals(tag.getSelectedItem(), saved.get("tags"));
	}

	@Test
	public void relatedRecordSearchFindsAndReturnsTheChosenRecord() throws Exception {
		server.login();
		// as the event form's "related record" row asks for the kinds, then opens the search
		RequestParams kinds = new RequestParams();
		kinds.put("entityName", "Activity");
		Intent intent = new Intent(WiseApplication.getInstance(), RelateRecordSearchActivity.class);
		intent.putExtra("relatedId", "001-000000000000000000000000000000000002");
		intent.putExtra("relateRecordList", server.post("mobileApp/getRelateRecordList", kinds));
		RelateRecordSearchActivity search = Robolectric.buildActivity(RelateRecordSearchActivity.class, intent)
				.setup().get();
		ListView list = (ListView) search.findViewById(R.id.relate_record_search_activity_listview);
		// the first page comes first, or it would replace the search's answer
		server.await(() -> list.getAdapter() != null);
		((EditText) search.findViewById(R.id.relate_record_search_activity_layout_searchbox)).setText("Beacon");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// the search answer replaces the first page: one account matches
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount()
				+ list.getFooterViewsCount() + 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Beacon Logistics",
				((TextView) row.findViewById(R.id.RelateRecord$tvContent)).getText().toString());
		row.performClick();
		assertEquals(4002, shadowOf(search).getResultCode());
		Intent chosen = shadowOf(search).getResultIntent();
		assertEquals("001-000000000000000000000000000000000002", chosen.getStringExtra("relateRecordId"));
		assertEquals("Beacon Logistics", chosen.getStringExtra("relateRecordContent"));
	}

	@Test
	public void relatedRecordSearchFindsANameWithAQuote() throws Exception {
		server.login();
		Map<String, Object> account = new java.util.LinkedHashMap<String, Object>(com.velnorel.crmserver.CrmServer.state()
				.find("Account", "accountName", "Beacon Logistics"));
		account.put("accountId", com.velnorel.crmserver.CrmServer.state().newId("001-"));
		account.put("accountName", "O'Neil Trading");
		com.velnorel.crmserver.CrmServer.state().records("Account").add(account);
		RequestParams kinds = new RequestParams();
		kinds.put("entityName", "Activity");
		Intent intent = new Intent(WiseApplication.getInstance(), RelateRecordSearchActivity.class);
		intent.putExtra("relateRecordList", server.post("mobileApp/getRelateRecordList", kinds));
		RelateRecordSearchActivity search = Robolectric.buildActivity(RelateRecordSearchActivity.class, intent)
				.setup().get();
		ListView list = (ListView) search.findViewById(R.id.relate_record_search_activity_listview);
		server.await(() -> list.getAdapter() != null);
		((EditText) search.findViewById(R.id.relate_record_search_activity_layout_searchbox)).setText("O'Neil");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		server.awaitAnswers();
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount() + 1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("O'Neil Trading", ((TextView) row.findViewById(R.id.RelateRecord$tvContent)).getText().toString());
	}

	@Test
	public void newApprovalShareRangeHandsThePickedColleaguesBackToTheForm() throws Exception {
		server.login();
		// a new approval's share range ("NewApprovalShare"): the picks go back to the form, nothing is sent yet
		Intent intent = new Intent(WiseApplication.getInstance(),
				com.velnorel.android.activity.crm.approval.ApprovalShareShowActivity.class);
		intent.putExtra("shareType", "NewApprovalShare");
		intent.putStringArrayListExtra("userIdsList", new java.util.ArrayList<String>());
		intent.putStringArrayListExtra("displayNameList", new java.util.ArrayList<String>());
		intent.putStringArrayListExtra("bizUnitIdsList", new java.util.ArrayList<String>());
		intent.putStringArrayListExtra("bizUnitNameList", new java.util.ArrayList<String>());
		android.app.Activity share = Robolectric
				.buildActivity(com.velnorel.android.activity.crm.approval.ApprovalShareShowActivity.class, intent)
				.setup().get();
		share.findViewById(R.id.event_share_show_company).performClick();
		Intent picker = shadowOf(share).getNextStartedActivity();
		Intent picked = new Intent();
		picked.putExtra("list", "[{\"userId\":\"023-000000000000000000000000000000000203\",\"displayName\":\"赵敏\"}]");
		shadowOf(share).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
		share.findViewById(R.id.event_activity_save_btn).performClick();
		assertEquals(1100, shadowOf(share).getResultCode());
		Intent result = shadowOf(share).getResultIntent();
		assertEquals(java.util.Arrays.asList("023-000000000000000000000000000000000203"),
				result.getStringArrayListExtra("userIdsList"));
		assertEquals("user", result.getStringExtra("shareParam"));
		RequestParams params = new RequestParams();
		params.put("objectId", "011-000000000000000000000000000000000001");
		assertEquals("[]", server.post("mobileApp/getSharingHistory", params));
	}

	@Test
	public void aResetCustomFilterNoLongerNarrowsByTheOptionsCheckedBeforeIt() throws Exception {
		server.login();
		EventFilterActivity filter = Robolectric.buildActivity(EventFilterActivity.class).setup().get();
		filter.findViewById(R.id.event_filter_activity_unfinish_btn).performClick();
		filter.findViewById(R.id.event_filter_activity_visit_btn).performClick();
		// reset, then only phone calls
		filter.findViewById(R.id.event_filter_activity_cancel_btn).performClick();
		filter.findViewById(R.id.event_filter_activity_phone_btn).performClick();
		filter.findViewById(R.id.event_filter_activity_sure_btn).performClick();
		String criteria = shadowOf(filter).getResultIntent().getStringExtra("filterParam");
		assertFalse(criteria, criteria.contains("finished") || criteria.contains("(systemTypeCode = 2)"));

		RequestParams params = new RequestParams();
		params.put("entityName", "Activity");
		params.put("criteria", "(systemTypeCode {not in (3,4,5,6)}) and " + criteria + " order by modifiedOn desc ");
		DynamicListViewJsonEntity list = JsonUtils.parseDynamicListView(server.post("mobileApp/queryListView", params));
		assertEquals(1, list.getData().size());
		assertEquals("电话回访 Beacon Logistics", list.getData().get(0).get("content"));
	}

	@Test
	public void colleaguesReplacedByADepartmentInTheShareAreNotSharedWith() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), EventShareShowActivity.class);
		intent.putExtra("shareType", "EventShare");
		intent.putExtra("activityId", VISIT);
		EventShareShowActivity share = Robolectric.buildActivity(EventShareShowActivity.class, intent).setup().get();
		share.findViewById(R.id.event_share_show_company).performClick();
		Intent picker = shadowOf(share).getNextStartedActivity();
		Intent picked = new Intent();
		picked.putExtra("list", "[{\"userId\":\"023-000000000000000000000000000000000202\",\"displayName\":\"李雷\"}]");
		shadowOf(share).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
		// then a department: its tag replaces the colleague's
		share.findViewById(R.id.event_share_show_department).performClick();
		Intent departments = shadowOf(share).getNextStartedActivity();
		Intent department = new Intent();
		department.putExtra("list", "[{\"businessUnitId\":\"030-000000000000000000000000000000000001\",\"name\":\"Sales\"}]");
		shadowOf(share).receiveResult(departments, 1009, department);
		share.findViewById(R.id.event_activity_save_btn).performClick();
		assertTrue(share.isFinishing());

		server.awaitAnswers();
		RequestParams params = new RequestParams();
		params.put("objectId", VISIT);
		String shares = server.post("mobileApp/getSharingHistory", params);
		assertFalse(shares, shares.contains("李雷"));
		assertEquals("0", record("Activity", "activityId", VISIT).get("sharingCount"));
	}

	@Test
	public void aSortTappedBeforeTheRelatedRecordListHasComeIsIgnoredAndTheSortWorksOnceItHas() throws Exception {
		server.login();
		RequestParams kinds = new RequestParams();
		kinds.put("entityName", "Activity");
		Intent intent = new Intent(WiseApplication.getInstance(), RelateRecordSearchActivity.class);
		intent.putExtra("relatedId", "001-000000000000000000000000000000000002");
		intent.putExtra("relateRecordList", server.post("mobileApp/getRelateRecordList", kinds));
		// a slow network: the first page's request waits behind this one
		CountDownLatch network = server.holdRequests();
		RelateRecordSearchActivity search;
		try {
			search = Robolectric.buildActivity(RelateRecordSearchActivity.class, intent).setup().get();
			// tapped while the first page is still on its way
			search.findViewById(R.id.relate_record_search_activity_orderby_img).performClick();
		} finally {
			network.countDown();
		}
		ListView list = (ListView) search.findViewById(R.id.relate_record_search_activity_listview);
		server.await(() -> list.getAdapter() != null);
		search.findViewById(R.id.relate_record_search_activity_orderby_img).performClick();
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theCommentScreenOpensTheVoicePanelWhenNothingHasFocus() throws Exception {
		server.login();
		// as an approval's detail opens it; no view has focus yet
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class,
				new Intent(WiseApplication.getInstance(), SendCommentActivity.class)
						.putExtra("objectId", "011-000000000000000000000000000000000001").putExtra("replyId", "")
						.putExtra("noComment", "no")).setup().get();
		send.findViewById(R.id.send_comment_activity_voice_btn).performClick();
		assertEquals(View.VISIBLE, send.findViewById(R.id.send_comment_activity_more_voice_lay).getVisibility());
	}

	@Test
	public void aCommentsAttachmentThatFailsToUploadIsReportedOnceAndNotSentAgain() throws Exception {
		server.login();
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class,
				new Intent(WiseApplication.getInstance(), SendCommentActivity.class)
						.putExtra("objectId", "011-000000000000000000000000000000000001").putExtra("replyId", "")
						.putExtra("noComment", "no")).setup().get();
		java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "quote.txt");
		java.nio.file.Files.write(file.toPath(), "报价".getBytes("UTF-8"));
		send.findViewById(R.id.send_comment_activity_attach_btn).performClick();
		Intent picker = shadowOf(send).getNextStartedActivity();
		// the server can't be reached when the picked file is uploaded
		com.velnorel.crmserver.CrmServer.stop();
		int toasts = ShadowToast.shownToastCount();
		shadowOf(send).receiveResult(picker, 1004, new Intent().putExtra("filepath", file.getPath()));
		server.awaitAnswers();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(LanguageManager.translate("uploadFail"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapOnTheLastPixelsOfTheWeekPicksItsLastDay() {
		WeekDateView week = new WeekDateView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
		week.layout(0, 0, 320, 60);
		week.draw(new Canvas(Bitmap.createBitmap(320, 60, Bitmap.Config.ARGB_8888)));
		String lastDay = DateRangeUtil.getWeekDates(week.getmSelYear(), week.getmSelMonth(), week.getmSelDay()).get(6)
				.get("day");
		week.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 318, 30, 0));
		week.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 318, 30, 0));
		assertEquals(lastDay, String.valueOf(week.getmSelDay()));
	}

	@Test
	public void theDayScheduleShowsTheHourOnTheFirstRowOfEachHourWhenScrolledBack() throws Exception {
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		CalendarEventModel first = new CalendarEventModel();
		first.setStart("2026-12-14 09:00:00");
		CalendarEventModel second = new CalendarEventModel();
		second.setStart("2026-12-14 09:30:00");
		CalendarEventAdapter day = new CalendarEventAdapter(screen, Arrays.asList(first, second));
		ListView list = new ListView(screen);
		day.getView(0, null, list);
		day.getView(1, null, list);
		// back at the top, the first row shows its hour again
		View top = day.getView(0, null, list);
		assertEquals(View.VISIBLE, top.findViewById(R.id.calendar_event_day_view_info_list_time_period).getVisibility());
	}
}
