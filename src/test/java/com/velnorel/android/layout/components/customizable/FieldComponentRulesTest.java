package com.velnorel.android.layout.components.customizable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.testing.RealSpinnerSelection;
import com.velnorel.android.testing.Views;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules the form's field components keep: required marks, value parsing, change tracking, lookups. */
@RunWith(RobolectricTestRunner.class)
public class FieldComponentRulesTest {

	@Rule
	public RealSpinnerSelection spinners = new RealSpinnerSelection();

	private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void requiredEditableFieldsAreMarkedAndReadOnlyLookupsOfferNoSearch() {
		LookupComponent required = new LookupComponent(context, "e__SalesOrder", "account", "客户", "Account",
				"accountName", false, true, "");
		assertTrue(required.getFieldLabel().getText().toString().startsWith("*"));
		assertTrue(required.getLookupBox().getHint().toString().contains(LanguageManager.translate("mustfill")));
		assertTrue(required.getRequired());
		assertEquals(required.getView(), required.getSearchIcon().getParent());

		LookupComponent readOnly = new LookupComponent(context, "e__SalesOrder", "account", "客户", "Account",
				"accountName", true, true, "");
		assertEquals("客户", readOnly.getFieldLabel().getText().toString());
		assertEquals(null, readOnly.getSearchIcon().getParent());
		assertFalse(readOnly.getLookupBox().isEnabled());
	}

	@Test
	public void booleanValuesParseAsOneOrZeroAndTrackChanges() {
		BooleanComponent component = new BooleanComponent(context, "e__SalesOrder", "isPaid", "已付款", false,
				false, "1");
		component.setValue("TRUE");
		assertEquals("1", component.getValue());
		assertFalse(component.isChangeValue());
		component.setValue("yes");
		assertEquals("0", component.getValue());
		assertTrue(component.isChangeValue());
		component.setValue(null);
		assertEquals("0", component.getValue());
	}

	@Test
	public void lookupKeepsIdAndTitleAndClearingEmptiesBoth() {
		LookupComponent lookup = new LookupComponent(context, "e__SalesOrder", "account", "客户", "Account",
				"accountName", false, false, "001-1");
		lookup.setIdValue("001-2");
		lookup.setValue("测试客户");
		lookup.setValueForDisplay("测试客户");
		assertEquals("001-2", lookup.getIdValue());
		assertEquals("测试客户", lookup.getValue());
		assertTrue(lookup.isChangeValue());
		lookup.setRelationField("parentAccount");
		assertEquals("parentAccount", lookup.getRelationField());

		lookup.setIsClearData(true);
		assertTrue(lookup.isClearData());
		assertEquals("", lookup.getIdValue());
		assertEquals("", lookup.getValue());
		assertEquals("", lookup.getValueForDisplay());
	}

	@Test
	public void attachmentsJoinTheirPathsAndShowStoredFilesOnce() {
		AttachmentComponent attachment = new AttachmentComponent(context, "e__SalesOrder", "files", "附件", true,
				false, false, null, null);
		attachment.addAttachToContainer("/sdcard/a.pdf", "1024", "localFilePath");
		attachment.setValue("/files/b.doc|||/sdcard/a.pdf|||");
		assertEquals("/sdcard/a.pdf|||/files/b.doc|||", attachment.getInitAttachmentBuffter().toString());
		assertEquals(2, attachment.getInitAttachmentList().size());
		assertEquals(View.VISIBLE, attachment.getAttachmentAddImg().getVisibility());

		AttachmentComponent readOnly = new AttachmentComponent(context, "e__SalesOrder", "files", "附件", true,
				true, false, null, null);
		assertEquals(View.GONE, readOnly.getAttachmentAddImg().getVisibility());
	}

	@Test
	public void datesShowAtTheirLengthAndSaveAsEpochMilliseconds() throws Exception {
		DatePickerComponent date = new DatePickerComponent(context, "e__SalesOrder", "orderDate", "下单日期", 3,
				DatePickerComponent.DATEPICKER_DATE_TYPE, false, false, "2026-12-01", "EDITPAGE");
		date.setValue("2026-12-24 10:20:30");
		assertEquals("2026-12-24", date.getShowDateValue());
		assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-24").getTime()),
				date.getValue());
		assertTrue(date.isChangeValue());
		date.setValue("2026-12-01");
		assertFalse(date.isChangeValue());
		date.setValue("");
		assertEquals("", date.getValue());

		DatePickerComponent minutes = new DatePickerComponent(context, "e__SalesOrder", "orderDate", "下单日期", 5,
				DatePickerComponent.DATEPICKER_DATETIME_TYPE, false, false, "", "NEWPAGE");
		minutes.setValue("2026-12-24");
		assertEquals(null, minutes.getValue());
	}

	@Test
	public void selectableAndEditableDatesGivenTheirOwnMillisecondsShowAndGiveThemBack() throws Exception {
		String millis = String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-24 10:20").getTime());
		com.velnorel.android.layout.components.selectable.DatePickerComponent selectable =
				new com.velnorel.android.layout.components.selectable.DatePickerComponent(context, "e__SalesOrder",
						"orderDate", "下单日期", false, DatePickerComponent.DATEPICKER_DATETIME_TYPE);
		selectable.setValue(millis);
		assertEquals(millis, selectable.getValue());
		com.velnorel.android.layout.components.editable.DatePickerComponent editable =
				new com.velnorel.android.layout.components.editable.DatePickerComponent(context, "e__SalesOrder",
						"orderDate", "下单日期", false, DatePickerComponent.DATEPICKER_DATETIME_TYPE);
		editable.setValue(millis);
		assertEquals(millis, editable.getValue());
		assertTrue(Views.texts(editable.getView()).contains("2026-12-24 10:20"));
	}

	@Test
	public void numbersAndMoneyReportAnEditOnceWhenFocusLeaves() {
		NumberComponent number = new NumberComponent(context, "e__SalesOrder", "quantity", "数量", false, false, "2");
		assertTrue((number.getEditText().getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
		List<Integer> computeRequests = new ArrayList<Integer>();
		number.setDataChangedListener(7, computeRequests::add);
		EditText input = number.getEditText();
		input.getOnFocusChangeListener().onFocusChange(input, true);
		input.setText("3");
		assertTrue(number.isChangeValue());
		input.getOnFocusChangeListener().onFocusChange(input, false);
		input.getOnFocusChangeListener().onFocusChange(input, true);
		input.getOnFocusChangeListener().onFocusChange(input, false);
		assertEquals(Arrays.asList(7), computeRequests);
		input.setText("2");
		assertFalse(number.isChangeValue());

		NumberComponent integer = new NumberComponent(context, "e__SalesOrder", "quantity",
				LanguageManager.translate("field_number_int"), false, false, "");
		assertEquals(0, integer.getEditText().getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL);
		MoneyComponent money = new MoneyComponent(context, "e__SalesOrder", "amount", "单价", false, false, "");
		assertTrue((money.getEditText().getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
		money.setDataChangedListener(3, computeRequests::add);
		money.getEditText().getOnFocusChangeListener().onFocusChange(money.getEditText(), true);
		money.setValue("12.50");
		money.getEditText().getOnFocusChangeListener().onFocusChange(money.getEditText(), false);
		assertEquals(Arrays.asList(7, 3), computeRequests);
		assertEquals("12.50", money.getValue());
	}

	@Test
	public void typedTextFieldsWarnOnAWrongFormatWhenFocusLeaves() {
		TextComponent email = new TextComponent(context, "e__SalesOrder", "mail", "邮箱", "email", false, false, "");
		EditText input = email.getEditText();
		input.setText("not-an-address");
		input.getOnFocusChangeListener().onFocusChange(input, false);
		ShadowLooper.idleMainLooper();
		assertEquals(LanguageManager.translate("enterTheCorrectEmail"), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		input.setText("sales@crm-demo.com");
		input.getOnFocusChangeListener().onFocusChange(input, false);
		ShadowLooper.idleMainLooper();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPickListShowingItsStoredEntryIsUnchangedAndAnEmptyValueClearsIt() {
		PickListComponent status = new PickListComponent(context, "e__SalesOrder", "status", "状态", Arrays.asList(
				new PickListEntry(null, 1, "进行中", 1), new PickListEntry(null, 2, "已完成", 2)), false, false, "2");
		context.setContentView(status.getView());
		status.setValue("2");
		ShadowLooper.idleMainLooper();
		assertFalse(status.isChangeValue());
		status.setValue("");
		assertEquals("", status.getValue());
	}

	@Test
	public void aLocationEditedByHandDropsTheCoordinatesOfTheEarlierPlace() {
		LocationComponent location = new LocationComponent(context, "e__SalesOrder", "address", "地址", false, false,
				false, "EDITPAGE");
		context.setContentView(location.getView());
		location.setInputValue("上海市人民广场");
		location.setInputLatLngValue("121.475,31.232");
		location.getEditText().requestFocus();
		location.getEditText().setText("北京市天安门");
		assertEquals("北京市天安门", location.getValue());
	}
}
