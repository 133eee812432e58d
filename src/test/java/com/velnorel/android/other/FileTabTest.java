package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.FileActivity;
import com.velnorel.android.activity.common.FileFragmentDownloadActivity;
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
		final ListView list = files.findViewById(R.id.file_fragment_file_list);
		server.await(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		ListAdapter atRoot = rows(list);
		atRoot.getView(0, null, list).findViewById(R.id.file_fragment_folderlist_item_detail).performClick();
		server.await(() -> rows(list) != atRoot);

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
}
