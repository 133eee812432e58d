package com.velnorel.android.activity.customizable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.MultiUpdateRecordListActivity;
import com.velnorel.android.activity.crm.NewManageQuickWordActivity;
import com.velnorel.android.activity.crm.account.ManageQuickWordActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.crmserver.CrmServer;
import com.velnorel.android.activity.crm.ZxingQRcodeScanActivity;
import com.velnorel.android.activity.crm.lookup.MultiLinkageLookupActivity;
import com.velnorel.android.activity.dragsort.CustomAddFilterItemsActivity;
import com.velnorel.android.activity.dragsort.GenericSettingSortByItemsActivity;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.widget.zxing.ZXingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The records part's screens, opened as the program opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecordsFlowTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void auditFlowStepPicksOneOfSeveralRecordsToUpdate() throws Exception {
		server.login();
		// as the record home page asks when the flow step updates one of several records
		RequestParams params = new RequestParams();
		params.put("entityName", "e__SalesOrder");
		params.put("flowStepId", "step-1");
		String response = server.post("mobileWorkFlow/showUpdateRecordList", params);
		Intent intent = new Intent(WiseApplication.getInstance(), MultiUpdateRecordListActivity.class);
		intent.putExtra("flowEntityName", "e__SalesOrder");
		intent.putExtra("flowStepId", "step-1");
		intent.putExtra("responseData", response);
		MultiUpdateRecordListActivity activity = Robolectric.buildActivity(MultiUpdateRecordListActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.multi_update_record_list_activity_listview);
		assertEquals(2, list.getAdapter().getCount());

		View save = activity.findViewById(R.id.multi_update_record_list_activity_save_btn);
		save.performClick();
		assertFalse("nothing picked: the screen stays", activity.isFinishing());

		list.performItemClick(null, 1, 1);
		save.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("0e1-000000000000000000000000000000000002", result.getStringExtra("objectId"));
		assertEquals("step-1", result.getStringExtra("flowStepId"));
	}

	@Test
	public void duplicateCheckListsTheMatchingRecords() throws Exception {
		server.login();
		RequestParams params = new RequestParams();
		params.put("entityName", "e__SalesOrder");
		params.put("entityData", "{\"name\":\"年度维护合同\"}");
		String response = server.post("mobileRepeat/checkRepeat", params);
		assertFalse(JsonUtils.hasKey(response, "result"));
		// as the form hands the answer on before opening the duplicates screen
		WiseApplication.setRepeatCheckResult(response);
		Intent intent = new Intent(WiseApplication.getInstance(), RepeatCustomEntitiesActivity.class);
		intent.putExtra("entityName", "e__SalesOrder");
		RepeatCustomEntitiesActivity activity = Robolectric.buildActivity(RepeatCustomEntitiesActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.customizable_repeat_activity_listview);
		assertEquals(1, list.getAdapter().getCount());

		params.put("entityData", "{\"name\":\"没有重复\"}");
		assertTrue(JsonUtils.hasKey(server.post("mobileRepeat/checkRepeat", params), "result"));
	}

	@Test
	public void qrScanScreenReturnsTheDecodedCode() throws Exception {
		// as the home page's scan action opens it
		Intent intent = new Intent(WiseApplication.getInstance(), ZxingQRcodeScanActivity.class);
		intent.putExtra("scanFromAction", "扫码登录");
		ZxingQRcodeScanActivity activity = Robolectric.buildActivity(ZxingQRcodeScanActivity.class, intent)
				.setup().get();
		assertEquals("扫码登录", ((TextView) activity.findViewById(R.id.scan_qrcode_main_activity_title)).getText());
		ZXingView view = (ZXingView) activity.findViewById(R.id.zxingview);
		activity.findViewById(R.id.zxing_scan_qrcode_main_activity_open_flashlight_tv).performClick();
		assertTrue(view.isFlashlightOn());

		// a camera frame without a code changes nothing; one showing a code ends the scan with its text
		int size = 200;
		byte[] blank = new byte[size * size];
		java.util.Arrays.fill(blank, (byte) 0xff);
		view.onPreviewFrame(blank, size, size);
		assertFalse(activity.isFinishing());
		BitMatrix matrix = new QRCodeWriter().encode("login:0e1-42", BarcodeFormat.QR_CODE, size, size);
		byte[] frame = new byte[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 0xff);
			}
		}
		view.onPreviewFrame(frame, size, size);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("login:0e1-42", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	/** Logs in and opens the quick words as the activity record form does, once its two words are listed. */
	private NewManageQuickWordActivity openActivityQuickWords() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), NewManageQuickWordActivity.class);
		intent.putExtra("entityName", "Activity");
		NewManageQuickWordActivity activity = Robolectric.buildActivity(NewManageQuickWordActivity.class, intent)
				.setup().get();
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.dslvList);
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return activity;
	}

	@Test
	public void quickWordsAreAddedAndTheirDraggedOrderKept() throws Exception {
		NewManageQuickWordActivity activity = openActivityQuickWords();
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.dslvList);

		((EditText) activity.findViewById(R.id.new_manage_quick_word_activity_new_content_edittext)).setText("明天回访");
		activity.findViewById(R.id.new_manage_quick_word_activity_create_btn).performClick();
		server.await(() -> list.getAdapter().getCount() == 3);
		Map<String, Object> created = CrmServer.state().find("QuickWord", "content", "明天回访");
		assertEquals("Activity", created.get("entityName"));

		list.drop(2, 0);
		activity.findViewById(R.id.new_manage_quick_word_activity_save_btn).performClick();
		assertTrue(activity.isFinishing());
		String order = activity.getSharedPreferences("QuickWordSort", 0).getString("quickword", "");
		assertTrue(order, order.startsWith(created.get("quickWordId") + "$$$"));
		assertEquals(3, order.split("\\$\\$\\$").length);
	}

	/** The row of the list showing the text. */
	private static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the list's row showing the text. */
	private static void tapRow(ListView list, String text) {
		int row = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void theWordLeftTickedIsTheOneReworded() throws Exception {
		NewManageQuickWordActivity activity = openActivityQuickWords();
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.dslvList);

		// both words ticked, then the second unticked: the box holds the first, which is reworded
		tapRow(list, "已电话沟通，客户有意向");
		tapRow(list, "已拜访，约定下周再跟进");
		tapRow(list, "已拜访，约定下周再跟进");
		EditText box = (EditText) activity.findViewById(R.id.new_manage_quick_word_activity_new_content_edittext);
		assertEquals("已电话沟通，客户有意向", box.getText().toString());
		box.setText("已电话沟通，客户有购买意向");
		activity.findViewById(R.id.new_manage_quick_word_activity_create_btn).performClick();
		server.awaitAnswers();
		assertNotNull(CrmServer.state().find("QuickWord", "content", "已电话沟通，客户有购买意向"));
		assertNull(CrmServer.state().find("QuickWord", "content", "已电话沟通，客户有意向"));
		assertNotNull(CrmServer.state().find("QuickWord", "content", "已拜访，约定下周再跟进"));
	}

	@Test
	public void aLongPressedPhraseIsTheOneDeleted() throws Exception {
		server.login();
		// as the event edit form opens it for its phrases
		Intent intent = new Intent(WiseApplication.getInstance(), ManageQuickWordActivity.class);
		intent.putExtra("entityName", "Activity");
		ManageQuickWordActivity activity = Robolectric.buildActivity(ManageQuickWordActivity.class, intent).setup()
				.get();
		ListView list = (ListView) activity.findViewById(R.id.select_tag_activity_all_tag_listview);
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// one phrase ticked (the box shows it), the other long-pressed and its delete confirmed
		tapRow(list, "已电话沟通，客户有意向");
		int pressed = rowOf(list, "已拜访，约定下周再跟进");
		AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
		longPress.onItemLongClick(list, list.getAdapter().getView(pressed, null, list), pressed, pressed);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		server.awaitAnswers();
		assertNull(CrmServer.state().find("QuickWord", "content", "已拜访，约定下周再跟进"));
		assertNotNull(CrmServer.state().find("QuickWord", "content", "已电话沟通，客户有意向"));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("已电话沟通，客户有意向"));
	}

	@Test
	public void aSharedRecordListsItsSharedMembers() throws Exception {
		server.login();
		String recordId = "0e1-000000000000000000000000000000000001";
		// as the record home page shares it with the chosen user
		RequestParams params = new RequestParams();
		params.put("ids", recordId);
		params.put("entity", "e__SalesOrder");
		params.put("owningUser", WiseApplication.getUserId());
		params.put("sendMessage", Boolean.FALSE);
		assertFalse(JsonUtils.isError(server.post("mobileApp/shareRecord", params)));
		params.put("ids", "0e1-none");
		assertTrue(JsonUtils.isError(server.post("mobileApp/shareRecord", params)));

		Intent intent = new Intent(WiseApplication.getInstance(), ViewSharedMembersActivity.class);
		intent.putExtra("entityId", recordId);
		ViewSharedMembersActivity activity = Robolectric.buildActivity(ViewSharedMembersActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.view_shared_members_activity_listview);
		server.await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("演示用户", ((TextView) row.findViewById(R.id.event_share_adapter_item_to)).getText().toString());
		assertEquals("演示用户", ((TextView) row.findViewById(R.id.event_share_adapter_item_name)).getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void filterFieldsAreAddedAndOrderedByDragging() {
		// as the list's filter bar opens it: the fields searched now, and the others
		ArrayList<CustomizableLayoutField> searched = new ArrayList<CustomizableLayoutField>();
		searched.add(new CustomizableLayoutField("e__SalesOrder", "name", "Text", "订单名称"));
		searched.add(new CustomizableLayoutField("e__SalesOrder", "amount", "Money", "单价"));
		ArrayList<CustomizableLayoutField> others = new ArrayList<CustomizableLayoutField>();
		others.add(new CustomizableLayoutField("e__SalesOrder", "orderDate", "DatePicker", "下单日期"));
		Intent intent = new Intent(WiseApplication.getInstance(), CustomAddFilterItemsActivity.class);
		intent.putExtra("searchFieldsList", searched);
		intent.putExtra("noSearchFieldsList", others);
		intent.putExtra("isAccountPage", false);
		CustomAddFilterItemsActivity activity = Robolectric.buildActivity(CustomAddFilterItemsActivity.class, intent)
				.setup().get();
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.dslvList);
		assertEquals(4, list.getAdapter().getCount());

		list.remove(3); // the add icon of the not-added field
		list.remove(3); // the separator, now below it, stays
		list.drop(2, 0); // the added field dragged to the top
		activity.findViewById(R.id.custom_add_filter_items_activity_save_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<CustomizableLayoutField> chosen = (List<CustomizableLayoutField>) shadowOf(activity).getResultIntent()
				.getSerializableExtra("backFieldsList");
		List<String> names = new ArrayList<String>();
		for (CustomizableLayoutField field : chosen) {
			names.add(field.getFieldName());
		}
		assertEquals(java.util.Arrays.asList("orderDate", "name", "amount"), names);
	}

	@Test
	public void cascadingAreaLookupWalksDownToTheChosenArea() throws Exception {
		server.login();
		// as a layout's Area lookup field opens it
		Intent intent = new Intent(WiseApplication.getInstance(), MultiLinkageLookupActivity.class);
		intent.putExtra("field", "area");
		intent.putExtra("lookupEntity", "Area");
		intent.putExtra("EntityName", "e__SalesOrder");
		MultiLinkageLookupActivity activity = Robolectric.buildActivity(MultiLinkageLookupActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.multi_linkage_lookup_activity_listview);
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0); // 江苏省
		server.await(() -> list.getAdapter().getCount() == 2 && "0ar-11".equals(
				((com.velnorel.android.model.AreaModel) list.getAdapter().getItem(0)).getAreaId()));
		list.performItemClick(null, 0, 0); // 南京市
		server.await(() -> "0ar-111".equals(
				((com.velnorel.android.model.AreaModel) list.getAdapter().getItem(0)).getAreaId()));
		list.performItemClick(null, 1, 1); // 江宁区, which has no areas under it
		server.await(() -> activity.isFinishing());
		assertEquals(2001, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("0ar-112", result.getStringExtra("idValue"));
		assertEquals("江苏省 南京市 江宁区", result.getStringExtra("fieldValue"));
		assertEquals("area", result.getStringExtra("field"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sortFieldsAreChosenDescendingAndSaved() {
		// as the list's sort menu "setting" opens it: the fields sorted by now, and the others
		ArrayList<CustomizableLayoutField> sorted = new ArrayList<CustomizableLayoutField>();
		sorted.add(new CustomizableLayoutField("e__SalesOrder", "orderDate", "DatePicker", "下单日期"));
		ArrayList<CustomizableLayoutField> others = new ArrayList<CustomizableLayoutField>();
		others.add(new CustomizableLayoutField("e__SalesOrder", "amount", "Money", "单价"));
		Intent intent = new Intent(WiseApplication.getInstance(), GenericSettingSortByItemsActivity.class);
		intent.putExtra("searchFieldsList", sorted);
		intent.putExtra("noSearchFieldsList", others);
		intent.putExtra("topTitle", "添加排序项");
		GenericSettingSortByItemsActivity activity = Robolectric.buildActivity(GenericSettingSortByItemsActivity.class,
				intent).setup().get();
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.dslvList);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			list.getAdapter().getView(i, null, list);
		}
		list.remove(2); // swiping the not-sorted field adds it, descending
		activity.findViewById(R.id.custom_add_filter_items_activity_save_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<CustomizableLayoutField> chosen = (List<CustomizableLayoutField>) shadowOf(activity).getResultIntent()
				.getSerializableExtra("backFieldsList");
		List<String> labels = new ArrayList<String>();
		for (CustomizableLayoutField field : chosen) {
			labels.add(field.getDisplayLabel());
		}
		assertEquals(java.util.Arrays.asList("下单日期", "单价↓"), labels);
	}
}
