package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.FileActivity;
import com.velnorel.android.activity.common.FileFragmentDownloadActivity;
import com.velnorel.android.activity.common.FileFragmentDownloadFolderListActivity;
import com.velnorel.android.activity.common.FileFragmentFileListActivity;
import com.velnorel.android.activity.common.FileFragmentFileSearchActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file tab: the folders from the server, a folder opened, a folder created in it, a document searched and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class FileTabTest {

	private static final String ROOT = "009-000000000000000000000000000000000000";
	private static final String CONTRACTS = "009-000000000000000000000000000000000001";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private static Map<String, Object> row(Object... fields) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < fields.length; i += 2) {
			row.put((String) fields[i], fields[i + 1]);
		}
		row.put("createdOn", "2026-12-01 10:00:00");
		row.put("createdBy", "023-000000000000000000000000000000000101");
		return row;
	}

	/** The rows of the file list (without the list's pull header and footer). */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String name(ListView list, int position) {
		View item = rows(list).getView(position, null, list);
		return ((TextView) item.findViewById(R.id.file_fragment_folderlist_item_foldername)).getText().toString();
	}

	/** Waits for the files screen's root, opens its first folder and returns the list, which shows that folder. */
	private ListView openFirstFolder(FileActivity files) {
		final ListView list = files.findViewById(R.id.file_fragment_file_list);
		server.await(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		ListAdapter atRoot = rows(list);
		atRoot.getView(0, null, list).findViewById(R.id.file_fragment_folderlist_item_detail).performClick();
		server.await(() -> rows(list) != atRoot);
		return list;
	}

	@Test
	public void foldersOpenCreateAndSearch() throws Exception {
		server.login();
		CrmServer.state().records("Folder").add(row("folderId", CONTRACTS, "folderName", "Contracts", "parentFolderId", ROOT));
		CrmServer.state().records("Document").add(row("documentId", "010-000000000000000000000000000000000001",
				"documentFileName", "plan.pdf", "documentFileUrl", "files/plan.pdf", "folderId", CONTRACTS,
				"documentFileSize", "2048", "documentType", "d"));

		// the root holds the one folder
		FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
		final ListView list = files.findViewById(R.id.file_fragment_file_list);
		server.await(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		ListAdapter atRoot = rows(list);
		assertEquals(1, atRoot.getCount());
		assertEquals("Contracts", name(list, 0));

		// the folder opened: the way back, then its document
		atRoot.getView(0, null, list).findViewById(R.id.file_fragment_folderlist_item_detail).performClick();
		server.await(() -> rows(list) != atRoot);
		assertEquals(2, rows(list).getCount());
		assertEquals(LanguageManager.translate("returnToThePreviousDirectory"), name(list, 0));
		assertEquals("plan.pdf", name(list, 1));

		// a new folder in it: made on the server under the open folder, and opened
		ListAdapter inContracts = rows(list);
		files.findViewById(R.id.file_fragment_create_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.file_fragment_upload_layout_create_folder).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.create_new_folder_nameedt)).setText("Signed");
		create.findViewById(R.id.create_new_folder_createbtn).performClick();
		List<Map<String, Object>> folders = CrmServer.state().records("Folder");
		server.await(() -> rows(list) != inContracts);
		assertEquals(2, folders.size());
		assertEquals("Signed", folders.get(1).get("folderName"));
		assertEquals(CONTRACTS, folders.get(1).get("parentFolderId"));
		assertEquals(1, rows(list).getCount());

		// the search finds the document by a part of its name
		files.findViewById(R.id.file_fragment_search_btn).performClick();
		Intent search = shadowOf(files).getNextStartedActivity();
		FileFragmentFileSearchActivity searching = Robolectric.buildActivity(FileFragmentFileSearchActivity.class, search)
				.setup().get();
		((EditText) searching.findViewById(R.id.file_fragment_file_search_activity_searchbox)).setText("PLAN");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		final ListView found = searching.findViewById(R.id.file_fragment_file_search_activity_list);
		server.await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		assertEquals(1, found.getAdapter().getCount());
	}

	@Test
	public void aDocumentIsDownloaded() throws Exception {
		server.login();
		CrmServer.state().records("Folder").add(row("folderId", CONTRACTS, "folderName", "Contracts", "parentFolderId", ROOT));
		CrmServer.state().records("Document").add(row("documentId", "010-000000000000000000000000000000000001",
				"documentFileName", "plan.pdf", "documentFileUrl", "docs/plan.pdf", "folderId", CONTRACTS,
				"documentFileSize", "15", "documentType", "d", "content", "%PDF-1.4 plan"));
		FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
		final ListView list = openFirstFolder(files);

		// the document chosen, its download button opens the download screen, which saves it to the phone
		rows(list).getView(1, null, list).findViewById(R.id.file_fragment_folderlist_item_operationimg).performClick();
		server.awaitAnswers();
		files.findViewById(R.id.file_fragment_operation_layout_view_download).performClick();
		Intent download = shadowOf(files).getNextStartedActivity();
		FileFragmentDownloadActivity saving = Robolectric.buildActivity(FileFragmentDownloadActivity.class, download)
				.setup().get();
		saving.findViewById(R.id.file_fragment_download_activity_saveto).performClick();
		server.await(saving::isFinishing);
		assertEquals(LanguageManager.translate("fileDownloadSuccess"), ShadowToast.getTextOfLatestToast());
		java.io.File saved = new java.io.File(saving.getExternalCacheDir() != null ? saving.getExternalCacheDir()
				: saving.getCacheDir(), "userDownload/plan.pdf");
		assertEquals("%PDF-1.4 plan", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void aDocumentWithoutACreationDateIsListed() throws Exception {
		server.login();
		CrmServer.state().records("Folder").add(row("folderId", CONTRACTS, "folderName", "Contracts", "parentFolderId", ROOT));
		Map<String, Object> undated = row("documentId", "010-000000000000000000000000000000000001",
				"documentFileName", "plan.pdf", "documentFileUrl", "files/plan.pdf", "folderId", CONTRACTS,
				"documentFileSize", "2048", "documentType", "d");
		undated.put("createdOn", "");
		CrmServer.state().records("Document").add(undated);
		FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
		final ListView list = openFirstFolder(files);
		assertEquals(2, rows(list).getCount());
		assertEquals("plan.pdf", name(list, 1));
	}

	@Test
	public void pagingAndPullingShowTheNewDocumentsWhichCanBeRenamed() throws Exception {
		server.login();
		CrmServer.state().records("Folder").add(row("folderId", CONTRACTS, "folderName", "Contracts", "parentFolderId", ROOT));
		for (int i = 1; i <= 21; i++) {
			String n = String.format("%02d", i);
			CrmServer.state().records("Document").add(row("documentId", "010-0000000000000000000000000000000000" + n,
					"documentFileName", "doc" + n + ".txt", "documentFileUrl", "files/doc" + n + ".txt", "folderId", CONTRACTS,
					"documentFileSize", "2048", "documentType", "d"));
		}
		FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
		final ListView list = openFirstFolder(files);
		assertEquals(21, rows(list).getCount());

		// the next page, asked for at the list's foot: its document joins the rows shown
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		server.awaitAnswers();
		assertEquals(22, rows(list).getCount());
		assertEquals("doc21.txt", name(list, 21));

		// a document added on the server, the list pulled down: the first page again, with it
		Map<String, Object> added = row("documentId", "010-000000000000000000000000000000000099",
				"documentFileName", "a-new.txt", "documentFileUrl", "files/a-new.txt", "folderId", CONTRACTS,
				"documentFileSize", "2048", "documentType", "d");
		CrmServer.state().records("Document").add(added);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		server.awaitAnswers();
		assertEquals(21, rows(list).getCount());
		assertEquals("a-new.txt", name(list, 1));

		// the refreshed document renamed: the server's record is the one renamed
		rows(list).getView(1, null, list).findViewById(R.id.file_fragment_folderlist_item_operationimg).performClick();
		server.awaitAnswers();
		files.findViewById(R.id.file_fragment_operation_layout_view_rename).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.rename_dialog_view_renameedt)).setText("agenda.txt");
		rename.findViewById(R.id.rename_dialog_view_sure).performClick();
		server.awaitAnswers();
		assertEquals("agenda.txt", added.get("documentFileName"));
	}

	@Test
	public void withoutStorageTheUploadScreenClosesWithANote() throws Exception {
		server.login();
		FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
		server.awaitAnswers();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		files.findViewById(R.id.file_fragment_create_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.file_fragment_upload_layout_upload_file).performClick();
		FileFragmentFileListActivity upload = Robolectric
				.buildActivity(FileFragmentFileListActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
		assertTrue(upload.isFinishing());
		assertEquals(LanguageManager.translate("noSDCard"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStorageTheSaveToFolderScreenClosesWithANote() throws Exception {
		server.login();
		CrmServer.state().records("Folder").add(row("folderId", CONTRACTS, "folderName", "Contracts", "parentFolderId", ROOT));
		CrmServer.state().records("Document").add(row("documentId", "010-000000000000000000000000000000000001",
				"documentFileName", "plan.pdf", "documentFileUrl", "docs/plan.pdf", "folderId", CONTRACTS,
				"documentFileSize", "15", "documentType", "d"));
		FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
		final ListView list = openFirstFolder(files);
		rows(list).getView(1, null, list).findViewById(R.id.file_fragment_folderlist_item_operationimg).performClick();
		server.awaitAnswers();
		files.findViewById(R.id.file_fragment_operation_layout_view_download).performClick();
		FileFragmentDownloadActivity download = Robolectric
				.buildActivity(FileFragmentDownloadActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();

		// the phone's storage gone, a folder of its own chosen to save to
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		download.findViewById(R.id.file_fragment_download_activity_custom_saveto).performClick();
		FileFragmentDownloadFolderListActivity folders = Robolectric
				.buildActivity(FileFragmentDownloadFolderListActivity.class, shadowOf(download).getNextStartedActivity()).setup().get();
		assertTrue(folders.isFinishing());
		assertEquals(LanguageManager.translate("noSDCard"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSearchListsAnUndatedDocumentAndStillMatchesItsTextAfterARename() throws Exception {
		server.login();
		CrmServer.state().records("Folder").add(row("folderId", CONTRACTS, "folderName", "Contracts", "parentFolderId", ROOT));
		Map<String, Object> plan = row("documentId", "010-000000000000000000000000000000000001",
				"documentFileName", "plan.pdf", "documentFileUrl", "files/plan.pdf", "folderId", CONTRACTS,
				"documentFileSize", "2048", "documentType", "d");
		plan.put("createdOn", "");
		CrmServer.state().records("Document").add(plan);
		CrmServer.state().records("Document").add(row("documentId", "010-000000000000000000000000000000000002",
				"documentFileName", "notes.txt", "documentFileUrl", "files/notes.txt", "folderId", CONTRACTS,
				"documentFileSize", "2048", "documentType", "d"));
		FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
		server.awaitAnswers();
		files.findViewById(R.id.file_fragment_search_btn).performClick();
		FileFragmentFileSearchActivity searching = Robolectric
				.buildActivity(FileFragmentFileSearchActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
		((EditText) searching.findViewById(R.id.file_fragment_file_search_activity_searchbox)).setText("plan");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		final ListView found = searching.findViewById(R.id.file_fragment_file_search_activity_list);
		server.await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("plan.pdf", name(found, 0));

		// the found document renamed: the list shows it again, still for the text searched
		found.getAdapter().getView(0, null, found).findViewById(R.id.file_fragment_folderlist_item_operationimg).performClick();
		server.awaitAnswers();
		searching.findViewById(R.id.file_fragment_search_activity_operation_layout_view_rename).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.rename_dialog_view_renameedt)).setText("plan-v2.pdf");
		rename.findViewById(R.id.rename_dialog_view_sure).performClick();
		server.awaitAnswers();
		assertEquals("plan-v2.pdf", plan.get("documentFileName"));
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("plan-v2.pdf", name(found, 0));
	}
}
