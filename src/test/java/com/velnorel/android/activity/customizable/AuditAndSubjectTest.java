package com.velnorel.android.activity.customizable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.first;
import static com.velnorel.android.testing.Views.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.crm.lookup.MultiLinkageLookupActivity;
import com.velnorel.android.model.SubjectModel;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.RealSpinnerSelection;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A sales order's audit taken back (an answer recalled, the submission revoked), and its subject lookup. */
@RunWith(RobolectricTestRunner.class)
public class AuditAndSubjectTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Rule
	public RealSpinnerSelection spinners = new RealSpinnerSelection();

	/** The sales order list as its menu opens it, once its rows have come. */
	private CustomizeActivity openList() {
		Intent intent = new Intent(WiseApplication.getInstance(), CustomizeActivity.class).putExtra("entityName",
				"e__SalesOrder");
		CustomizeActivity list = Robolectric.buildActivity(CustomizeActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		server.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()
				+ rows.getFooterViewsCount());
		return list;
	}

	@Test
	public void anAttachmentDeletedWhileItUploadsIsNotSentWithTheAnswer() throws Exception {
		server.login();
		CustomizeActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows).performClick();
		GenericHomePageActivity home = Robolectric.buildActivity(GenericHomePageActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		server.await(() -> texts(home.getWindow().getDecorView()).contains(LanguageManager.translate("auditTOSubmit")));
		home.findViewById(R.id.generic_home_page_activity_audit_flow_layout).performClick();
		GenericAuditFlowListActivity audit = Robolectric.buildActivity(GenericAuditFlowListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		server.awaitAnswers();
		// a slow network: the upload is answered only after the attachment is deleted
		CountDownLatch slow = attachOnASlowNetwork(audit);
		first(audit.findViewById(R.id.generic_audit_flow_list_activity_attach_container_layout), view -> view
				instanceof TextView && audit.getString(R.string.multimedia_delete).equals(((TextView) view).getText()
						.toString())).performClick();
		slow.countDown();
		server.awaitAnswers();
		assertEquals("", audit.attachmentBuffer.toString()); // the attachments the answer sends
	}

	/** Attaches a new document with the network held: its upload is answered once the latch is counted down. */
	private CountDownLatch attachOnASlowNetwork(GenericAuditFlowListActivity audit) throws Exception {
		audit.findViewById(R.id.generic_audit_flow_list_activity_attachment_img).performClick();
		Intent filesIntent = shadowOf(audit).getNextStartedActivity();
		java.io.File document = new java.io.File(WiseApplication.getInstance().getCacheDir(), "offer.pdf");
		java.nio.file.Files.write(document.toPath(), new byte[100]);
		CountDownLatch slow = server.holdRequests();
		shadowOf(audit).receiveResult(filesIntent, 1004, new Intent().putExtra("filepath", document.getPath()));
		return slow;
	}

	/** The audit screen of the first order, once the order is submitted to its flow and awaits the user's answer. */
	private GenericAuditFlowListActivity submittedAudit() throws Exception {
		server.login();
		CustomizeActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		ListAdapter orders = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		orders.getView(0, null, rows).performClick();
		Intent homeIntent = shadowOf(list).getNextStartedActivity();
		GenericHomePageActivity home = Robolectric.buildActivity(GenericHomePageActivity.class, homeIntent).setup().get();
		server.await(() -> texts(home.getWindow().getDecorView()).contains(LanguageManager.translate("auditTOSubmit")));
		// the audit bar offers the flows; the one picked takes the record
		home.findViewById(R.id.generic_home_page_activity_audit_flow_layout).performClick();
		server.await(() -> shadowOf(WiseApplication.getInstance()).getLatestPopupWindow() != null);
		ListView flows = (ListView) first(shadowOf(WiseApplication.getInstance()).getLatestPopupWindow().getContentView(),
				ListView.class::isInstance);
		flows.performItemClick(null, 0, 0);
		server.await(() -> texts(home.getWindow().getDecorView()).contains(LanguageManager.translate("toBeAudited")));

		home.findViewById(R.id.generic_home_page_activity_audit_flow_layout).performClick();
		return Robolectric.buildActivity(GenericAuditFlowListActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void anAnswerWaitsForItsAttachmentsUpload() throws Exception {
		GenericAuditFlowListActivity audit = submittedAudit();
		Map<String, Object> record = CrmServer.state().find("AuditRecord", "recordId",
				audit.getIntent().getStringExtra("recordId"));
		// a slow network: the answer is saved while its attachment still uploads
		CountDownLatch slow = attachOnASlowNetwork(audit);
		audit.findViewById(R.id.generic_audit_flow_list_activity_approval_state_agree).performClick();
		audit.findViewById(R.id.generic_audit_flow_list_activity_save_btn).performClick();
		slow.countDown();
		server.awaitAnswers();
		assertEquals(0, ((Number) record.get("step")).intValue()); // not answered without the attachment
		assertTrue(audit.attachmentBuffer.length() > 0);
	}

	/** Agrees and saves the answer; the step the audit record is at once the server has answered. */
	private int agreeAndSave(GenericAuditFlowListActivity audit) {
		audit.findViewById(R.id.generic_audit_flow_list_activity_approval_state_agree).performClick();
		audit.findViewById(R.id.generic_audit_flow_list_activity_save_btn).performClick();
		server.awaitAnswers();
		return ((Number) CrmServer.state().find("AuditRecord", "recordId", audit.getIntent().getStringExtra("recordId"))
				.get("step")).intValue();
	}

	/** Picks the paths in the gallery, through the photo button's first choice (a photo uploaded before is its URL). */
	private static void pickPhotos(GenericAuditFlowListActivity audit, String... paths) {
		audit.findViewById(R.id.generic_audit_flow_list_activity_photo_img).performClick();
		((ListView) first(shadowOf(WiseApplication.getInstance()).getLatestPopupWindow().getContentView(),
				ListView.class::isInstance)).performItemClick(null, 0, 0);
		Intent chosen = new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(paths)))
				.putExtra("isOriginal", true);
		shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivity(), 1112, chosen);
	}

	/** The path of a new photo file with the name. */
	private static String photo(String name) throws Exception {
		java.io.File file = new java.io.File(WiseApplication.getInstance().getCacheDir(), name);
		java.nio.file.Files.write(file.toPath(), new byte[2048]);
		return file.getPath();
	}

	@Test
	public void aPhotoUntickedInThePickerIsNotSentWithTheAnswer() throws Exception {
		GenericAuditFlowListActivity audit = submittedAudit();
		pickPhotos(audit, photo("first.jpg"), photo("second.jpg"));
		server.awaitAnswers();
		String[] uploaded = audit.photoBuffer.toString().split(FileTransfer.tripleBarPattern);
		assertEquals(2, uploaded.length);
		// the picker shows both uploaded photos ticked; the user unticks the second
		pickPhotos(audit, uploaded[0]);
		assertEquals(uploaded[0] + FileTransfer.tripleBarSeparator, audit.photoBuffer.toString()); // the photos the answer sends
	}

	@Test
	public void anAnswerWaitsForPhotosPickedInsteadOfOthers() throws Exception {
		GenericAuditFlowListActivity audit = submittedAudit();
		pickPhotos(audit, photo("first.jpg"), photo("second.jpg"));
		server.awaitAnswers();
		// picked again: two others instead; a slow network, the answer is saved once the first is up
		CountDownLatch slow = server.holdRequests();
		pickPhotos(audit, photo("third.jpg"), photo("fourth.jpg"));
		ViewGroup photos = (ViewGroup) audit.findViewById(R.id.generic_audit_flow_list_activity_photo_container_layout);
		server.releaseUntil(slow, () -> photos.getChildCount() == 1);
		assertEquals(0, agreeAndSave(audit)); // not answered without the second
	}

	@Test
	public void anAnswerWaitsForThePhotosLeftWhenAnUploadedOneIsDeleted() throws Exception {
		GenericAuditFlowListActivity audit = submittedAudit();
		// a slow network: the first photo up is deleted, and the answer saved once the second is up
		CountDownLatch slow = server.holdRequests();
		pickPhotos(audit, photo("first.jpg"), photo("second.jpg"), photo("third.jpg"));
		ViewGroup photos = (ViewGroup) audit.findViewById(R.id.generic_audit_flow_list_activity_photo_container_layout);
		server.releaseUntil(slow, () -> photos.getChildCount() == 1);
		first(photos, view -> view instanceof TextView && audit.getString(R.string.multimedia_delete).equals(
				((TextView) view).getText().toString())).performClick();
		server.releaseUntil(slow, () -> photos.getChildCount() == 1);
		assertEquals(0, agreeAndSave(audit)); // not answered without the third
	}

	@Test
	public void anAnswerWaitsForAPhotoJustTaken() throws Exception {
		GenericAuditFlowListActivity audit = submittedAudit();
		audit.findViewById(R.id.generic_audit_flow_list_activity_photo_img).performClick();
		((ListView) first(shadowOf(WiseApplication.getInstance()).getLatestPopupWindow().getContentView(),
				ListView.class::isInstance)).performItemClick(null, 1, 1);
		shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivity(), Activity.RESULT_OK, null);
		// the photo taken is kept, and the answer saved while it is still made smaller for its upload
		shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivity(), 1114, new Intent());
		assertEquals(0, agreeAndSave(audit)); // not answered without the photo
	}

	@Test
	public void anAnswerIsRecalledAndTheSubmissionRevoked() throws Exception {
		GenericAuditFlowListActivity audit = submittedAudit();
		ListView histories = (ListView) audit.findViewById(R.id.generic_audit_flow_list_activity_audit_flow_lv);
		audit.findViewById(R.id.generic_audit_flow_list_activity_approval_state_agree).performClick();
		audit.findViewById(R.id.generic_audit_flow_list_activity_save_btn).performClick();
		server.await(() -> histories.getAdapter().getCount() == 2);
		Map<String, Object> record = CrmServer.state().find("AuditRecord", "recordId", audit.getIntent().getStringExtra("recordId"));
		assertEquals(1, ((Number) record.get("step")).intValue());

		// the auditer takes the answer back: the record is at the first step again
		View answer = histories.getAdapter().getView(1, null, histories);
		View recall = answer.findViewById(R.id.audit_flow_history_item_view_recorvery);
		assertEquals(View.VISIBLE, recall.getVisibility());
		recall.performClick();
		server.await(() -> histories.getAdapter().getCount() == 1);
		assertEquals(0, ((Number) record.get("step")).intValue());
		assertEquals(0, ((Number) record.get("state")).intValue());

		// the submitter revokes: the record is not submitted, and the screen offers to submit it
		View revoke = audit.findViewById(R.id.generic_audit_flow_list_activity_repeal_approval);
		assertEquals(View.VISIBLE, revoke.getVisibility());
		revoke.performClick();
		TextView agree = (TextView) audit.findViewById(R.id.generic_audit_flow_list_activity_approval_state_agree);
		server.await(() -> LanguageManager.translate("submit").equals(agree.getText().toString()));
		assertEquals(View.VISIBLE, agree.getVisibility());
		assertEquals(View.GONE, revoke.getVisibility());
		assertEquals(4, ((Number) record.get("state")).intValue());
		assertTrue(texts(histories), texts(histories).contains("已撤销"));
	}

	@Test
	public void aSubjectIsPickedRootToLeafAndTheOrderKeepsIt() throws Exception {
		server.login();
		CustomizeActivity list = openList();
		list.findViewById(R.id.customizable_list_fgmt_add_btn).performClick();
		GenericActivity form = Robolectric.buildActivity(GenericActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		server.await(() -> input(form, "科目") != null);
		((EditText) input(form, "订单名称")).setText("科目订单");

		// a finger's tap on the field; the form opens the lookup a moment after the press
		EditText subject = (EditText) input(form, "科目");
		subject.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		subject.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent lookupIntent = shadowOf(form).getNextStartedActivity();
		MultiLinkageLookupActivity lookup = Robolectric.buildActivity(MultiLinkageLookupActivity.class, lookupIntent)
				.setup().get();
		ListView subjects = (ListView) lookup.findViewById(R.id.multi_linkage_lookup_activity_listview);
		for (String name : new String[] { "收入", "主营业务收入", "设备销售" }) {
			server.await(() -> row(subjects, name) >= 0);
			subjects.performItemClick(null, row(subjects, name), 0);
		}
		server.await(() -> lookup.isFinishing());
		shadowOf(form).receiveResult(lookupIntent, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
		assertEquals("收入 主营业务收入 设备销售", subject.getText().toString());

		form.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> CrmServer.state().find("e__SalesOrder", "name", "科目订单") != null);
		assertEquals("0sj-111", CrmServer.state().find("e__SalesOrder", "name", "科目订单").get("subject"));
	}

	/** The position of the subject with the name among those the lookup shows; -1 when it shows none such. */
	private static int row(ListView subjects, String name) {
		for (int i = 0; subjects.getAdapter() != null && i < subjects.getAdapter().getCount(); i++) {
			if (name.equals(((SubjectModel) subjects.getAdapter().getItem(i)).getSubjectName())) {
				return i;
			}
		}
		return -1;
	}

	/** The input nearest the field's label: the first EditText under the label's closest holder that has one. */
	private static View input(GenericActivity form, String label) {
		View holder = first(form.getWindow().getDecorView(), view -> view instanceof TextView && !(view instanceof EditText)
				&& ((TextView) view).getText().toString().replace("*", "").trim().equals(label));
		for (; holder != null && holder.getParent() instanceof ViewGroup; holder = (View) holder.getParent()) {
			View found = first((View) holder.getParent(), EditText.class::isInstance);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
