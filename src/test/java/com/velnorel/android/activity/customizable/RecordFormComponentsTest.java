package com.velnorel.android.activity.customizable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.lookup.LookupEntityListActivity;
import com.velnorel.android.activity.crm.lookup.MultipleReferenceListActiviry;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A record's form filled through its pickers: date, switch, pick list, options, lookups, picture, attachment, place. */
@RunWith(RobolectricTestRunner.class)
public class RecordFormComponentsTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Before
	public void spinnersSelectAsOnADevice() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinnersSelectAsBefore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		LocationClient.setDeviceLocation(null);
	}

	/** The texts the view and those under it show. */
	private static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** The first view of the type under the view (itself included); null when none. */
	private static <T> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The label TextView showing the field's label (a required field's starts with "*"). */
	private static TextView label(View view, String label) {
		if (view instanceof TextView && !(view instanceof EditText)
				&& ((TextView) view).getText().toString().replace("*", "").trim().equals(label)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = label(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The input of the type nearest the field's label: the first under the label's closest holder that has one. */
	private static <T> T field(GenericActivity form, String labelText, Class<T> type) {
		View holder = label(form.getWindow().getDecorView(), labelText);
		assertTrue("no field " + labelText, holder != null);
		while (holder.getParent() instanceof ViewGroup) {
			holder = (View) holder.getParent();
			T found = first(holder, type);
			if (found != null) {
				return found;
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
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			if (texts(adapter.getWrappedAdapter().getView(i, null, list)).contains(text)) {
				return i + adapter.getHeadersCount();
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
		Intent listIntent = new Intent(WiseApplication.getInstance(), CustomizeActivity.class);
		listIntent.putExtra("entityName", "e__SalesOrder");
		CustomizeActivity list = Robolectric.buildActivity(CustomizeActivity.class, listIntent).setup().get();
		list.findViewById(R.id.customizable_list_fgmt_add_btn).performClick();
		GenericActivity form = Robolectric.buildActivity(GenericActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		server.await(() -> label(form.getWindow().getDecorView(), "附件") != null);
		field(form, "订单名称", EditText.class).setText("全字段订单");

		// the date from the date dialog
		field(form, "下单日期", EditText.class).performClick();
		AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		first(dateDialog.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 11, 24);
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
		server.await(() -> accounts.getAdapter() != null
				&& ((HeaderViewListAdapter) accounts.getAdapter()).getWrappedAdapter() != null
				&& ((HeaderViewListAdapter) accounts.getAdapter()).getWrappedAdapter().getCount() > 0);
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
		server.await(() -> contactList.getAdapter() != null
				&& ((HeaderViewListAdapter) contactList.getAdapter()).getWrappedAdapter() != null
				&& ((HeaderViewListAdapter) contactList.getAdapter()).getWrappedAdapter().getCount() > 1);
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
		assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-24").getTime()),
				saved.get("orderDate"));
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
	}
}
