package com.velnorel.android.activity.customizable;

import static com.velnorel.android.testing.Views.all;
import static com.velnorel.android.testing.Views.first;
import static com.velnorel.android.testing.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.event.EventImgsActivity;
import com.velnorel.android.other.RowsProvider;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.RealSpinnerSelection;
import com.velnorel.android.utils.NoScrollListView;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A sales order's lines (its detail records): on its page, opened and edited alone, and in its form. */
@RunWith(RobolectricTestRunner.class)
public class OrderLinesTest {

	private static final String ORDER = "0e1-000000000000000000000000000000000001";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Rule
	public RealSpinnerSelection spinners = new RealSpinnerSelection();

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The sales orders' list as its menu opens it, once its rows have come. */
	private CustomizeActivity openList() throws Exception {
		server.login();
		Intent intent = new Intent(WiseApplication.getInstance(), CustomizeActivity.class);
		intent.putExtra("entityName", "e__SalesOrder");
		CustomizeActivity list = Robolectric.buildActivity(CustomizeActivity.class, intent).setup().get();
		server.await(() -> screen(list).contains("首批设备订单"));
		return list;
	}

	/** Opens the activity the screen started last, once the text shows on it. */
	private <T extends Activity> T opened(Activity from, Class<T> type, String text) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, started).setup().get();
		server.await(() -> screen(activity).contains(text));
		return activity;
	}

	/** The page of the first order, tapped in the list, once its lines show. */
	private GenericHomePageActivity openOrder() throws Exception {
		CustomizeActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows).performClick();
		return opened(list, GenericHomePageActivity.class, "安装服务");
	}

	/** The edit list's input of the field with the label in the row. */
	private static EditText input(View row, String label) {
		View holder = first(row, view -> view instanceof TextView && !(view instanceof EditText)
				&& ((TextView) view).getText().toString().replace("*", "").trim().equals(label));
		while (first(holder, EditText.class::isInstance) == null) {
			holder = (View) holder.getParent();
		}
		return (EditText) first(holder, EditText.class::isInstance);
	}

	/** The rows of the form's edit list of lines. */
	private static List<View> lineRows(Activity form) {
		List<View> rows = new ArrayList<View>();
		for (View remove : all(form.getWindow().getDecorView(), View.class)) {
			if (remove.getId() == R.id.customizable_edit_list_section_remove_btn) {
				View row = remove; // the row's remove button is tagged with the row's id
				while (row.getId() != (Integer) remove.getTag()) {
					row = (View) row.getParent();
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The page's list of the order's lines. */
	private static NoScrollListView lineList(Activity page) {
		return (NoScrollListView) first(page.getWindow().getDecorView(), NoScrollListView.class::isInstance);
	}

	private static List<Map<String, Object>> lines(String orderId) {
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> line : CrmServer.state().records("e__SalesOrderLine")) {
			if (orderId.equals(line.get("salesOrderId"))) {
				lines.add(line);
			}
		}
		return lines;
	}

	@Test
	public void anOrdersPageListsItsLines() throws Exception {
		GenericHomePageActivity page = openOrder();
		NoScrollListView lines = lineList(page);
		assertEquals(View.VISIBLE, lines.getVisibility());
		assertEquals(2, lines.getAdapter().getCount());
		String shown = texts(lines.getAdapter().getView(0, null, lines))
				+ texts(lines.getAdapter().getView(1, null, lines));
		assertTrue(shown, shown.contains("服务器主机") && shown.contains("1000.50") && shown.contains("安装服务"));
		assertFalse(shown, shown.contains("年度维护"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.generic_home_page_show_detail_entity).getVisibility());
	}

	@Test
	public void aLineIsOpenedEditedAndSaved() throws Exception {
		GenericHomePageActivity page = openOrder();
		NoScrollListView lines = lineList(page);
		lines.getAdapter().getView(0, null, lines).performClick();
		GenericSingleDetailActivity line = opened(page, GenericSingleDetailActivity.class, "2001.00");
		assertTrue(screen(line), screen(line).contains("服务器主机"));

		line.findViewById(R.id.generic_single_detail_edit_act_edit_and_save_btn).performClick();
		GenericSingleDetailEidtActivity edit = opened(line, GenericSingleDetailEidtActivity.class, "小计");
		View form = edit.getWindow().getDecorView();
		assertEquals("服务器主机", input(form, "产品").getText().toString());
		input(form, "数量").requestFocus();
		input(form, "数量").setText("3");
		input(form, "产品").requestFocus(); // the quantity typed, its line's subtotal is worked out
		input(form, "产品").setText("服务器主机 Pro");
		server.await(() -> "3001.50".equals(input(form, "小计").getText().toString()));
		edit.findViewById(R.id.generic_single_detail_edit_act_edit_and_save_btn).performClick();
		server.await(edit::isFinishing);
		Map<String, Object> saved = lines(ORDER).get(0);
		assertEquals("服务器主机 Pro", saved.get("product"));
		assertEquals("3001.50", saved.get("subtotal"));

		shadowOf(line).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		server.await(() -> screen(line).contains("服务器主机 Pro") && screen(line).contains("3001.50"));
	}

	@Test
	public void aNewOrderIsSavedWithTwoLines() throws Exception {
		CustomizeActivity list = openList();
		list.findViewById(R.id.customizable_list_fgmt_add_btn).performClick();
		GenericActivity form = opened(list, GenericActivity.class, "#1");
		View order = form.getWindow().getDecorView();
		input(order, "订单名称").setText("两行订单");
		input(lineRows(form).get(0), "产品").setText("交换机");
		input(lineRows(form).get(0), "单价").setText("300");
		input(lineRows(form).get(0), "数量").setText("2");
		first(order, view -> view instanceof TextView
				&& LanguageManager.translate("additionDetails").equals(((TextView) view).getText().toString()))
				.performClick();
		assertEquals(2, lineRows(form).size());
		input(lineRows(form).get(1), "产品").setText("网线 5米");
		input(lineRows(form).get(1), "数量").setText("10");
		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> shadowOf(form).peekNextStartedActivity() != null);

		Map<String, Object> created = CrmServer.state().find("e__SalesOrder", "name", "两行订单");
		Map<Object, Map<String, Object>> saved = new HashMap<Object, Map<String, Object>>();
		for (Map<String, Object> line : lines((String) created.get("id"))) {
			saved.put(line.get("product"), line);
		}
		assertEquals(new HashSet<String>(Arrays.asList("交换机", "网线 5米")), saved.keySet());
		assertEquals("600.00", saved.get("交换机").get("subtotal"));
		assertEquals("10", saved.get("网线 5米").get("quantity"));
	}

	@Test
	public void aLineRemovedInTheFormIsGone() throws Exception {
		GenericHomePageActivity page = openOrder();
		View edit = first(page.getWindow().getDecorView(), view -> view instanceof TextView
				&& LanguageManager.translate("edit").equals(((TextView) view).getText().toString()));
		((View) edit.getParent()).performClick(); // the bottom bar's item
		GenericActivity form = opened(page, GenericActivity.class, "#2");
		View installation = lineRows(form).get(1);
		assertEquals("安装服务", input(installation, "产品").getText().toString());
		installation.findViewById(R.id.customizable_edit_list_section_remove_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_sure).performClick();
		server.await(() -> lineRows(form).size() == 1);
		assertEquals(1, lines(ORDER).size());
		assertEquals("服务器主机", lines(ORDER).get(0).get("product"));

		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(form::isFinishing);
		assertEquals(1, lines(ORDER).size());
	}

	/** The order's page, with the lines given two picture fields: 安装前照片 and 安装后照片. */
	private GenericHomePageActivity openOrderWithTwoLinePictureFields() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		GenericHomePageActivity page = openOrder();
		addLinePictureField("photoBefore", "安装前照片");
		addLinePictureField("photoAfter", "安装后照片");
		return page;
	}

	/** A photo for the first field, one for the second, then another for the first; then the save button. */
	private void pickPhotosInTurnAndSave(Activity form, int saveButton) throws Exception {
		pickPhoto(form, "安装前照片", "rack.jpg");
		pickPhoto(form, "安装后照片", "done.jpg");
		pickPhoto(form, "安装前照片", "cable.jpg");
		form.findViewById(saveButton).performClick();
		server.await(form::isFinishing);
	}

	/** The first line keeps both photos of its first field, and its second field only its own. */
	private static void assertEachPictureFieldKeptItsPhotos() {
		Map<String, Object> saved = lines(ORDER).get(0);
		String before = String.valueOf(saved.get("photoBefore"));
		assertTrue(before, before.contains("rack.jpg") && before.contains("cable.jpg"));
		String after = String.valueOf(saved.get("photoAfter"));
		assertTrue(after, after.contains("done.jpg") && !after.contains("rack.jpg"));
	}

	/** A picture field of the lines, in a row of its own after the others. */
	@SuppressWarnings("unchecked")
	private static void addLinePictureField(String name, String label) {
		Map<String, Object> lines = (Map<String, Object>) ((Map<String, Object>) CrmServer.state()
				.data("recordsEntities")).get("e__SalesOrderLine");
		Map<String, Object> field = new LinkedHashMap<String, Object>();
		field.put("entityName", "e__SalesOrderLine");
		field.put("fieldName", name);
		field.put("fieldType", "Picture");
		field.put("displayLabel", label);
		field.put("isCreatable", true);
		field.put("isUpdatable", true);
		field.put("readable", true);
		((List<Object>) lines.get("fields")).add(field);
		Map<String, Object> cell = new LinkedHashMap<String, Object>();
		cell.put("name", name);
		cell.put("label", label);
		cell.put("type", "Picture");
		cell.put("entity", "e__SalesOrderLine");
		cell.put("allowUpload", true);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("cells", Arrays.asList(cell));
		Map<String, Object> section = ((List<Map<String, Object>>) ((Map<String, Object>) lines.get("layout"))
				.get("sections")).get(0);
		((List<Object>) section.get("rows")).add(row);
	}

	/** Picks a new photo for the picture field with the label: its add mark, the phone's photos, the photo ticked. */
	private void pickPhoto(Activity form, String label, String photoName) throws Exception {
		File photo = new File(storage.getRoot(), photoName);
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		RowsProvider.serve(MediaStore.AUTHORITY, "_id", "_data", "date_added", "date_modified");
		RowsProvider.add(1, photo.getPath(), 0L, 0L);

		View holder = first(form.getWindow().getDecorView(), view -> view instanceof TextView
				&& label.equals(((TextView) view).getText().toString().trim()));
		while (holder.findViewById(R.id.picture_input_field_layout_photo_container_add) == null) {
			holder = (View) holder.getParent();
		}
		holder.findViewById(R.id.picture_input_field_layout_photo_container_add).performClick();
		Intent folders = shadowOf(form).getNextStartedActivity();
		EventImgFileListActivity list = Robolectric.buildActivity(EventImgFileListActivity.class, folders).setup().get();
		Intent photos = shadowOf(list).getNextStartedActivity();
		EventImgsActivity picker = Robolectric.buildActivity(EventImgsActivity.class, photos).setup().get();
		((GridView) picker.findViewById(R.id.gridView1)).getChildAt(0).findViewById(R.id.checkBox1).performClick();
		picker.findViewById(R.id.event_activity_save_btn).performClick();
		shadowOf(list).receiveResult(photos, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(form).receiveResult(folders, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		server.awaitAnswers();
	}

	@Test
	public void aLinesTwoPictureFieldsKeepTheirPhotosWhenFilledInTurn() throws Exception {
		GenericHomePageActivity page = openOrderWithTwoLinePictureFields();
		NoScrollListView lines = lineList(page);
		lines.getAdapter().getView(0, null, lines).performClick();
		GenericSingleDetailActivity line = opened(page, GenericSingleDetailActivity.class, "2001.00");
		line.findViewById(R.id.generic_single_detail_edit_act_edit_and_save_btn).performClick();
		GenericSingleDetailEidtActivity edit = opened(line, GenericSingleDetailEidtActivity.class, "安装后照片");

		pickPhotosInTurnAndSave(edit, R.id.generic_single_detail_edit_act_edit_and_save_btn);
		assertEachPictureFieldKeptItsPhotos();
	}

	@Test
	public void twoPictureFieldsOfALineInTheOrderFormKeepTheirPhotosWhenFilledInTurn() throws Exception {
		GenericHomePageActivity page = openOrderWithTwoLinePictureFields();
		View edit = first(page.getWindow().getDecorView(), view -> view instanceof TextView
				&& LanguageManager.translate("edit").equals(((TextView) view).getText().toString()));
		((View) edit.getParent()).performClick(); // the bottom bar's item
		GenericActivity form = opened(page, GenericActivity.class, "安装后照片");

		// in the first line
		pickPhotosInTurnAndSave(form, R.id.customizable_layout_header_saveBtn);
		assertEachPictureFieldKeptItsPhotos();
	}
}
