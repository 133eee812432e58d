/*
 * Searches remote files by name in two modes, knowledge-library documents or attachments, and
 * lists the hits so that one row at a time can be selected to rename, delete, download or open its
 * source record. Each keystroke schedules a debounced query. loadDocuments or loadAttachments
 * sends it to mobileApp/queryListView and refills eight parallel lists that the nested adapter
 * shares, renders and wires for clicks. The translated label in entityType and the int searchMode
 * must change together, because the search and adapter code branch on the label. Tapping a row
 * opens the file from a local cache, or downloads it first, then hands it to an external viewer
 * chosen by MIME type.
 */
package com.velnorel.android.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.widget.ClearEditText;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class FileFragmentFileSearchActivity extends BaseActivity {

	private ClearEditText searchBox;
	private TextView typeSelector;
	private ImageView backImage;
	private ListView listView;
	private FileFragmentFileSearchAdapter adapter;
	/**
	 * Selection flags keyed by row index 0..n-1. Every new adapter recreates them with all entries
	 * false. The operation button keeps at most one entry true, and that row is the one the
	 * visible toolbar acts on.
	 */
	private Map<Integer, Boolean> checkedStates;
	private EditText renameEditText;

	/**
	 * Toolbar for document rows with rename, download and delete; it is visible only while a
	 * document row is selected. attachmentToolbarView is the attachment counterpart, with download
	 * and original-record actions.
	 */
	private View toolbarView;
	private View attachmentToolbarView;
	private LinearLayout renameLayout;
	private LinearLayout downloadLayout;
	private LinearLayout deleteLayout;

	private LinearLayout attachmentDownloadLayout;
	private LinearLayout attachmentRecordLayout;

	/**
	 * Holds the translated mode label exactly as LanguageManager.translate returns it. Search,
	 * adapter and click code compare it with translate("knowledgeLibrary") or
	 * translate("attachment"), so it must always be updated together with searchMode.
	 */
	private String entityType;
	// 0->Document 1 ->Attachment
	private int searchMode;

	/**
	 * Filled from the latest privilege reply when a document row's operation button is tapped; the
	 * rename action checks canRenameFile and the delete action checks canDeleteFile.
	 */
	private boolean canCreateFolder;
	private boolean canReadFolder;
	private boolean canRenameFile;
	private boolean canDeleteFile;
	/**
	 * Request parameters of the most recent document and attachment queries; each load replaces
	 * its own object.
	 */
	private RequestParams documentParams;
	private RequestParams attachmentParams;

	/**
	 * Main-thread handler used to debounce searches; searchRunnable is the query still waiting,
	 * kept so the next keystroke can cancel it.
	 */
	private Handler handler;
	private Runnable searchRunnable;
	/**
	 * Eight parallel lists with one entry per result row, at the same index in each list. Both
	 * load methods clear and refill them, then pass these same instances to the adapter. A delete
	 * that removes an index in the adapter therefore removes it here too, and it must remove it
	 * from all eight lists to keep them aligned.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayList<String> folderIds = new ArrayList<String>();
	private ArrayList<String> fileUrls = new ArrayList<String>();
	private ArrayList<String> createdByList = new ArrayList<String>();
	private ArrayList<String> typeList = new ArrayList<String>();
	private ArrayList<String> createdOnList = new ArrayList<String>();
	private ArrayList<Integer> sizeList = new ArrayList<Integer>();
	private ArrayList<String> objectIds = new ArrayList<String>();

	/**
	 * Paging window sent with every query: the first 30 rows from offset 0, since no code here
	 * changes these values.
	 */
	private int firstResult = 0;
	private int maxResults = 30;
	/**
	 * Templates for String.format, where %% yields a literal percent sign. The keyword plan
	 * becomes documentFileName like '%plan%' order by documentFileName asc. The created-by variant
	 * takes a second %s for the current user id.
	 */
	private String documentCriteriaFormat = "documentFileName like '%%%s%%' order by documentFileName asc";
	private String attachmentCreatedByCriteriaFormat = "attachmentFileName like '%%%s%%'and createdBy = '%s' order by attachmentFileName asc";
	private String attachmentCriteriaFormat = "attachmentFileName like '%%%s%%' order by attachmentFileName asc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_fragment_file_search_activity);

		// Created before setupSearchBox registers the text watcher, so the watcher always has a
		// handler to post to.
		handler = new Handler();

		searchBox = (ClearEditText) findViewById(R.id.file_fragment_file_search_activity_searchbox);
		typeSelector = (TextView) findViewById(R.id.file_fragment_file_search_activity_selector);
		listView = (ListView) findViewById(R.id.file_fragment_file_search_activity_list);
		backImage = (ImageView) findViewById(R.id.file_fragment_file_search_activity_back_img);

		toolbarView = findViewById(R.id.file_fragment_search_activity_operation_layout_view_toolbar);
		renameLayout = (LinearLayout) findViewById(R.id.file_fragment_search_activity_operation_layout_view_rename);
		downloadLayout = (LinearLayout) findViewById(R.id.file_fragment_search_activity_operation_layout_view_download);
		deleteLayout = (LinearLayout) findViewById(R.id.file_fragment_search_activity_operation_layout_view_delete);

		attachmentToolbarView = findViewById(R.id.file_fragment_accessory_operation_layout_view_toolbar);
		attachmentDownloadLayout = (LinearLayout) findViewById(R.id.file_fragment_accessory_operation_layout_view_download);
		attachmentRecordLayout = (LinearLayout) findViewById(R.id.file_fragment_accessory_operation_layout_view_original_record);

		// default as Knowledge Library
		entityType = typeSelector.getText().toString();

		// Must run before the focus calls below: setupSearchBox turns focusability off, and the
		// next lines turn it back on and request focus so the keyboard can open straight away.
		setupSearchBox();

		// Both toolbars start hidden and appear only after a row is selected.
		toolbarView.setVisibility(View.INVISIBLE);
		attachmentToolbarView.setVisibility(View.INVISIBLE);

		searchBox.setFocusable(true);
		searchBox.setFocusableInTouchMode(true);
		searchBox.requestFocus();

		InputMethodManager inputManager = (InputMethodManager) searchBox
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchBox, 0);

		// Replaces the selector text read above with the caller's extra; the mode is then chosen
		// from this value.
		entityType = getIntent().getStringExtra("entity");

		// Initial logic of determine current mode
		if (LanguageManager.translate("attachment").equals(entityType)) {
			// Only an extra equal to the translated attachment label selects attachment mode. Any
			// other value, null included, falls to knowledge-library mode.
			typeSelector.setText(LanguageManager.translate("attachment"));
			searchMode = 1;
		} else {
			typeSelector.setText(LanguageManager.translate("knowledgeLibrary"));
			searchMode = 0;
		}

		// set current module swap trigger method
		typeSelector.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switches to the other mode. Each branch loads with the criteria (1=0), which
				// matches no rows, so the list empties without a no-match toast. It also hides the
				// toolbar of the mode being left.
				if (searchMode == 0) {

					typeSelector.setText(LanguageManager
							.translate("attachment"));
					entityType = typeSelector.getText().toString();
					searchMode = 1;
					loadAttachments("(1=0)");
					toolbarView.setVisibility(View.INVISIBLE);

				} else if (searchMode == 1) {
					typeSelector.setText(LanguageManager
							.translate("knowledgeLibrary"));
					entityType = typeSelector.getText().toString();
					searchMode = 0;
					loadDocuments("(1=0)");
					attachmentToolbarView.setVisibility(View.INVISIBLE);
				}

				// Clearing the text also reaches the text watcher, which after 400 ms sends
				// another (1=0) load for the new mode.
				searchBox.setText("");

			}
		});

		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Keeps the box unfocusable until it is touched. The touch listener then enables focus and
	 * returns false, so the EditText still handles the touch itself, for example to place the
	 * cursor.
	 */
	private void setupSearchBox() {
		searchBox.setFocusable(false);

		searchBox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchBox.setFocusable(true);
				searchBox.setFocusableInTouchMode(true);
				searchBox.requestFocus();
				return false;
			}
		});

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {

				// Debounce: each change cancels the query still waiting and posts a new one 400 ms
				// later. Typing a, ab and abc quickly therefore sends only the query for abc.
				if (searchRunnable != null && handler != null) {
					handler.removeCallbacks(searchRunnable);
				}

				handler.postDelayed(searchRunnable = new Runnable() {
					@Override
					public void run() {

						// An empty box clears the list through the (1=0) criteria instead of
						// listing every file.
						if (TextUtils.isEmpty(s)) {

							if (entityType.equals(LanguageManager
									.translate("knowledgeLibrary"))) {
								loadDocuments("(1=0)");
							} else if (entityType.equals(LanguageManager
									.translate("attachment"))) {
								loadAttachments("(1=0)");
							}

						} else {
							// escape quotes so the search text cannot break out of the criteria literal
							String keyword = s.toString().replace("'", "''");
							// For example, O'Neil becomes O''Neil, so the criteria reads
							// documentFileName like '%O''Neil%' and stays one quoted literal.
							if (entityType.equals(LanguageManager
									.translate("knowledgeLibrary"))) {
								loadDocuments(String.format(
										documentCriteriaFormat, keyword));
							} else if (entityType.equals(LanguageManager
									.translate("attachment"))) {

								// Only the role id equal to this fixed value searches all
								// attachments. Every other role sees only attachments whose
								// createdBy equals the current user id.
								if (WiseApplication.getRoleId().equals(
										"023-000000000000000000000000000000000000")) {
									loadAttachments(String.format(
											attachmentCriteriaFormat, keyword));
								} else {
									loadAttachments(String.format(
											attachmentCreatedByCriteriaFormat,
											keyword, WiseApplication.getUserId()));
								}

							}
						}

					}
				}, 400);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Shows a 50x50 variant of an image row's file through ImageLoader, passing default_avatar for
	 * both drawable arguments. An empty or null path skips the call and leaves the ImageView as it
	 * is.
	 */
	private void loadThumbnail(String path, ImageView imageView) {
		// only when the path is neither empty nor null
		if (!"".equals(path) && path != null) {
			ImageLoader.displayImageWithError(
					this,
					imageView,
					FileTransfer.buildImageUrl(WiseApplication.getBaseUrl(),
							WiseApplication.getOrganizationId(), path, "w50h50"),
					Integer.valueOf(R.drawable.default_avatar),
					Integer.valueOf(R.drawable.default_avatar));
		}
	}

	/**
	 * Sets the dialog window to 80% of the screen width, so 1080 px becomes 864. The context must
	 * be an Activity because of the cast.
	 */
	private static void setDialogWidth(Dialog dialog, Context context) {
		Window window = dialog.getWindow();
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (width * 0.8);
		window.setAttributes(lp);
	}

	/**
	 * Looks up the activity's systemTypeCode with a one-row query, then opens
	 * EventViewGraphActivity with the id, that type and a fixed eventMsgParam. If no row comes
	 * back, the record is missing or deleted and only a toast is shown.
	 */
	public void openActivityDetail(final String activityId) {

		RequestParams activityParams = new RequestParams();

		activityParams.put("firstResult", String.valueOf(0));
		activityParams.put("maxResults", String.valueOf(1));

		activityParams.put("entityName", "Activity");

		activityParams.put("fieldNames", "systemTypeCode");
		activityParams.put("criteria",
				String.format("activityId = '%s'", activityId));

		// Uses the same list-view query endpoint as the searches, with entity Activity and a
		// single field.
		HttpUtils.sendRequest("mobileApp/queryListView",
				activityParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String httpResponse) {
						LogUtils.log("activityParams", httpResponse);

						List<Map<String, String>> activityList = JsonUtils
								.parseQueryResult(httpResponse).getData();
						LogUtils.log("activityParams", activityList.toString());

						if (activityList.size() == 0) {
							Toast.makeText(
									FileFragmentFileSearchActivity.this,
									LanguageManager
											.translate("recordNotExistOrDelete"),
									Toast.LENGTH_SHORT).show();

						} else {
							String activityType = activityList.get(0).get(
									"systemTypeCode");

							Intent eventDetailIntent = new Intent();

							eventDetailIntent
									.setClass(
											FileFragmentFileSearchActivity.this,
											EventViewGraphActivity.class);

							eventDetailIntent.putExtra("activityId", activityId);
							eventDetailIntent
									.putExtra("systemType", activityType);

							eventDetailIntent.putExtra("eventMsgParam",
									"eventCheckParam");

							startActivity(eventDetailIntent);
						}
					}
				});
	}

	/**
	 * Same flow as openActivityDetail, for approvals: a one-row systemTypeCode query, then
	 * ApprovalDetailActivity with approvalId, approvalType and a fixed approvalParam.
	 */
	public void openApprovalDetail(final String approvalId) {
		RequestParams approvalParams = new RequestParams();

		approvalParams.put("firstResult", String.valueOf(0));
		approvalParams.put("maxResults", String.valueOf(1));

		approvalParams.put("entityName", "Approval");

		approvalParams.put("fieldNames", "systemTypeCode");
		approvalParams.put("criteria",
				String.format("approvalId = '%s'", approvalId));

		HttpUtils.sendRequest("mobileApp/queryListView",
				approvalParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String httpResponse) {
						LogUtils.log("approvalParams", httpResponse);

						List<Map<String, String>> approvalList = JsonUtils
								.parseQueryResult(httpResponse).getData();

						if (approvalList.size() == 0) {
							Toast.makeText(
									FileFragmentFileSearchActivity.this,
									LanguageManager
											.translate("recordNotExistOrDelete"),
									Toast.LENGTH_SHORT).show();

						} else {
							String approvalType = approvalList.get(0).get(
									"systemTypeCode");

							Intent eventDetailIntent = new Intent();

							eventDetailIntent
									.setClass(
											FileFragmentFileSearchActivity.this,
											ApprovalDetailActivity.class);

							eventDetailIntent.putExtra("approvalId", approvalId);
							eventDetailIntent
									.putExtra("approvalType", approvalType);

							eventDetailIntent.putExtra("approvalParam",
									"ApprovalDetailMsgParam");

							startActivity(eventDetailIntent);
						}
					}
				});
	}

	/**
	 * Queries up to maxResults attachments that match criteria and rebuilds the list from the
	 * reply. The field names are joined with @@@ in one parameter. This reply is parsed without
	 * the error-response check that loadDocuments makes.
	 */
	private void loadAttachments(final String criteria) {

		attachmentParams = new RequestParams();

		attachmentParams.put("firstResult", String.valueOf(firstResult));
		attachmentParams.put("maxResults", String.valueOf(maxResults));

		// Attachment
		attachmentParams.put("entityName", "Attachment");

		// FieldNames
		attachmentParams.put("fieldNames",
				"attachmentId@@@objectId@@@attachmentFileName@@@attachmentFileUrl@@@attachmentFileSize@@@attachmentType@@@createdOn@@@createdBy");
		// Criteria
		attachmentParams.put("criteria", criteria);

		HttpUtils.sendRequest("mobileApp/queryListView",
				attachmentParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String httpResponse) {
						LogUtils.log("attachment", httpResponse);

						List<Map<String, String>> fileList = JsonUtils.parseQueryResult(
								httpResponse).getData();

						// An empty result shows noMatchingData only for a real search; the
						// clearing criteria (1=0) stays silent.
						if (fileList.size() == 0) {
							if (!criteria.equals("(1=0)")) {
								Toast.makeText(
										FileFragmentFileSearchActivity.this,
										LanguageManager
												.translate("noMatchingData"),
										Toast.LENGTH_SHORT).show();

							}
						}

						// All eight lists are cleared and refilled in one pass, so each index
						// describes the same row in every list.
						fileNames.clear();
						folderIds.clear();
						fileUrls.clear();
						createdByList.clear();
						typeList.clear();
						createdOnList.clear();
						sizeList.clear();
						objectIds.clear();

						for (int i = 0; i < fileList.size(); i++) {
							fileNames.add(fileList.get(i).get(
									"attachmentFileName"));
							fileUrls.add(fileList.get(i)
									.get("attachmentFileUrl"));
							// attachmentId goes into the folder-id list and objectId-value into
							// objectIds. The adapter later reads the first three characters of the
							// object id to label the row's source.
							folderIds.add(fileList.get(i).get("attachmentId"));
							createdByList.add(fileList.get(i).get("createdBy"));
							typeList.add(fileList.get(i).get("attachmentType"));
							// Keeps characters 5 to 9 of createdOn, so a present value needs at
							// least ten characters. A missing or empty value stores null and the
							// row shows no date.
							if (fileList.get(i).get("createdOn") != null
									&& !"".equals(fileList.get(i).get("createdOn"))) {
								createdOnList.add(fileList.get(i).get("createdOn")
										.substring(5, 10));
							} else {
								createdOnList.add(null);
							}
							// Sizes are parsed as int byte counts; the adapter formats them as
							// <1KB, KB or M.
							sizeList.add(Integer.parseInt(fileList.get(i).get(
									"attachmentFileSize")));
							objectIds.add(fileList.get(i)
									.get("objectId-value"));
						}

						// A new adapter is built on every reply, which also resets every
						// checkedStates entry to false. attachmentType becomes the row flag that
						// detailOperation and the download screen receive.
						adapter = new FileFragmentFileSearchAdapter(
								FileFragmentFileSearchActivity.this, fileNames,
								fileUrls, folderIds, createdByList,
								createdOnList, sizeList, typeList, objectIds);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					}
				});

	}

	/**
	 * Document counterpart of loadAttachments. A reply flagged by JsonUtils.isErrorResponse is
	 * ignored and the previous list stays on screen.
	 */
	private void loadDocuments(final String criteria) {

		documentParams = new RequestParams();

		documentParams.put("firstResult", String.valueOf(firstResult));
		documentParams.put("maxResults", String.valueOf(maxResults));

		// Document
		documentParams.put("entityName", "Document");

		// FieldNames
		documentParams
				.put("fieldNames",
						"documentId@@@documentFileName@@@documentFileUrl@@@folderId@@@createdOn@@@documentFileSize@@@createdBy");
		// Criteria
		documentParams.put("criteria", criteria);
		HttpUtils.sendRequest("mobileApp/queryListView",
				documentParams, new WiseResponseHandler() {

					@Override
					public void onSuccess(String httpResponse) {
						if (!JsonUtils.isErrorResponse(httpResponse)) {
							LogUtils.log("files", httpResponse + "");
							List<Map<String, String>> fileList = JsonUtils.parseQueryResult(
									httpResponse).getData();

							if (fileList.size() == 0) {
								if (!criteria.equals("(1=0)")) {
									Toast.makeText(
											FileFragmentFileSearchActivity.this,
											LanguageManager
													.translate("noMatchingData"),
											Toast.LENGTH_SHORT).show();

								}
							}

							fileNames.clear();
							folderIds.clear();
							fileUrls.clear();
							createdByList.clear();
							typeList.clear();
							createdOnList.clear();
							sizeList.clear();
							objectIds.clear();

							for (int i = 0; i < fileList.size(); i++) {
								fileNames.add(fileList.get(i).get(
										"documentFileName"));
								fileUrls.add(fileList.get(i).get(
										"documentFileUrl"));
								// folderId-value fills the folder-id list and documentId fills
								// objectIds; rename sends both back to the server as folderId and
								// documentId.
								folderIds.add(fileList.get(i).get(
										"folderId-value"));
								createdByList.add(fileList.get(i).get(
										"createdBy"));

								// Documents carry no type field, so every row gets flag d.
								// detailOperation treats d like any file that is neither photo nor
								// voice and uses the tempAttachment cache folder.
								typeList.add("d");

								if (fileList.get(i).get("createdOn") != null
										&& !"".equals(fileList.get(i).get("createdOn"))) {
									createdOnList.add(fileList.get(i)
											.get("createdOn").substring(5, 10));
								} else {
									createdOnList.add(null);
								}
								sizeList.add(Integer.parseInt(fileList.get(i)
										.get("documentFileSize")));
								objectIds.add(fileList.get(i).get("documentId"));
							}

							adapter = new FileFragmentFileSearchAdapter(
									FileFragmentFileSearchActivity.this,
									fileNames, fileUrls, folderIds,
									createdByList, createdOnList, sizeList,
									typeList, objectIds);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						}
					}
				});

	}

	/**
	 * Opens the file in another app with ACTION_VIEW, with FLAG_ACTIVITY_NEW_TASK set on the
	 * intent. FileOpener sets the file data and the MIME type from getMimeType.
	 */
	public void openFile(File f) {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(Intent.ACTION_VIEW);

		String type = getMimeType(f);

		// set intent's file and MimeType
		FileOpener.setFileDataAndType(intent, f, type);
		// If no installed app can view the type, startActivity throws ActivityNotFoundException
		// and a toast is shown instead.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, LanguageManager.translate("thisFileCannotBeOpened"),
					Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressLint("DefaultLocale")
	private String getMimeType(File f) {

		String type = "";
		String fileName = f.getName();

		// get the file's suffix
		String fileEnds = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length()).toLowerCase();
		if (fileEnds.equals("wma") || fileEnds.equals("mp3")
				|| fileEnds.equals("wav") || fileEnds.equals("aac")
				|| fileEnds.equals("amr")) {

			type = "audio/*";
		} else if (fileEnds.equals("mp4") || fileEnds.equals("3gp")
				|| fileEnds.equals("rmvb") || fileEnds.equals("rm")
				|| fileEnds.equals("avi")) {
			type = "video/*";
		} else if (fileEnds.equals("jpg") || fileEnds.equals("png")
				|| fileEnds.equals("jpeg") || fileEnds.equals("bmp")
				|| fileEnds.equals("gif")) {
			type = "image/*";
		} else if (fileEnds.equals("ppt") || fileEnds.equals("pptx")) {
			type = "application/vnd.ms-powerpoint";
		} else if (fileEnds.equals("xls") || fileEnds.equals("xlsx")) {
			type = "application/vnd.ms-excel";
		} else if (fileEnds.equals("pdf")) {
			type = "application/pdf";
		} else if (fileEnds.equals("doc") || fileEnds.equals("docx")) {
			type = "application/msword";
		} else if (fileEnds.equals("txt") || fileEnds.equals("html")) {
			// html is also sent as text/plain, so a viewer receives it as plain text.
			type = "text/plain";
		} else {
			type = "*/*";
		}

		return type;
	}

	@Override
	protected void onResume() {
		super.onResume();

	};

	/**
	 * customized adapter to fill the list view
	 */
	public class FileFragmentFileSearchAdapter extends BaseAdapter {

		private Context context;

		/**
		 * The names here use folder terms but hold file data: folderName is the file name,
		 * parentFolderId the file URL, folderId the folder or attachment id, flag the file type,
		 * folderSize the byte count and objectId the record id.
		 */
		private ArrayList<String> folderName;
		private ArrayList<String> parentFolderId;
		private ArrayList<String> folderId;

		private ArrayList<String> createdBy;
		private ArrayList<String> createdOn;

		private ArrayList<Integer> folderSize;

		private ArrayList<String> flag;

		private ArrayList<String> objectId;

		/**
		 * Icon bitmaps, decoded once in the constructor and reused for every row.
		 */
		private Bitmap folder;
		private Bitmap file;
		private Bitmap back;

		private Bitmap world;
		private Bitmap txt;
		private Bitmap ppt;
		private Bitmap excel;
		private Bitmap pdf;

		private Bitmap mp3;
		private Bitmap wma;
		private Bitmap aac;
		private Bitmap wav;

		private Bitmap gp;
		private Bitmap mp4;
		private Bitmap rmvb;
		private Bitmap rm;
		private Bitmap avi;

		private Bitmap png;
		private Bitmap jpg;
		private Bitmap gif;
		private Bitmap jpeg;
		private Bitmap bmp;

		/**
		 * Keeps references to the given lists rather than copies, and decodes every icon bitmap.
		 * It then replaces the shared checkedStates with a new map that marks each row 0..n-1
		 * unchecked.
		 */
		@SuppressLint("UseSparseArrays")
		public FileFragmentFileSearchAdapter(Context context,
				ArrayList<String> folderName, ArrayList<String> parentFolderId,
				ArrayList<String> folderId, ArrayList<String> createdBy,
				ArrayList<String> createdOn, ArrayList<Integer> folderSize,
				ArrayList<String> flag, ArrayList<String> objectId) {
			this.context = context;

			this.folderName = folderName;
			this.parentFolderId = parentFolderId;
			this.folderId = folderId;
			this.createdBy = createdBy;
			this.createdOn = createdOn;
			this.folderSize = folderSize;
			this.flag = flag;
			this.objectId = objectId;

			folder = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.folder);
			file = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_image);
			back = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.fileback);
			world = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_doc);
			txt = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_txt);
			ppt = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_ppt);
			excel = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_xls);
			pdf = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_pdf);

			mp3 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_mp3);
			wma = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_wma);
			aac = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_aac);
			wav = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_wav);

			gp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_3gp);
			mp4 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_mp4);
			rmvb = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_rmvb);
			rm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_rm);
			avi = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_avi);

			png = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_png);
			jpg = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_jpg);
			gif = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_gif);
			jpeg = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_jpeg);
			bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.small_ico_bmp);

			// Reassigns the activity field, so building a new adapter drops any selection made
			// with the previous one.
			checkedStates = new HashMap<Integer, Boolean>();

			for (int i = 0; i < folderName.size(); i++) {
				checkedStates.put(i, false);
			}
		}

		@Override
		public int getCount() {
			// The name list sets the row count; the other seven lists must have the same length
			// for getView to find each row's data.
			return folderName.size();
		}

		@Override
		public Object getItem(int position) {
			return folderName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one row, reusing convertView and its FolderItemHolder when one is given. The
		 * holder's text views keep the row's folder id, URL, object id and flag, and the click
		 * listeners below read these back from the views rather than from the lists.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final FolderItemHolder holder;

			if (convertView != null) {
				holder = (FolderItemHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.file_fragment_folderlist_item, null);
				holder = new FolderItemHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_foldername);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_foldericon);
				holder.folderIdView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_folderid);
				holder.createdByView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_createdby);
				holder.parentFolderIdView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_parentfolderid);
				holder.operationView = (ImageView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_operationimg);
				holder.createdOnView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_createdon);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_foldersize);
				holder.detailLayout = (LinearLayout) convertView
						.findViewById(R.id.file_fragment_folderlist_item_detail);
				holder.flagView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_flag);
				holder.comeView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_come);
				holder.sourceView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_source);
				holder.objectIdView = (TextView) convertView
						.findViewById(R.id.file_fragment_folderlist_item_objectid);

				// The tag stores the holder, so a recycled view skips the findViewById calls.
				convertView.setTag(holder);
			}

			holder.nameView.setText(folderName.get(position));
			holder.folderIdView.setText(folderId.get(position));
			holder.objectIdView.setText(objectId.get(position));
			holder.parentFolderIdView.setText(parentFolderId.get(position));
			holder.flagView.setText(flag.get(position));

			// Size label by byte count: 50 gives <1KB. 5000 gives 5000/1024 = 4.88, which the
			// ###.# pattern prints as 4.9KB. 2,000,000 gives 1.9M. Each label ends with a
			// separator bar before the date.
			if (folderSize.get(position) < 100) {

				holder.sizeView.setText("<1KB | ");

			} else if (folderSize.get(position) < 100000) {

				DecimalFormat dFormat = new DecimalFormat("###.#");

				String s = dFormat.format(Double.parseDouble(folderSize.get(
						position).toString()) / 1024);

				holder.sizeView.setText(s + "KB | ");
			} else {

				DecimalFormat dFormat = new DecimalFormat("###.#");

				String s = dFormat.format(Double.parseDouble(folderSize.get(
						position).toString()) / 1024 / 1024);

				holder.sizeView.setText(s + "M" + " | ");
			}

			// Only attachment rows show the source and the creator. The source label comes from
			// the first three characters of the object id; a prefix not listed here leaves the
			// label text unchanged.
			if (entityType.equals(LanguageManager.translate("attachment"))) {
				holder.comeView.setVisibility(View.VISIBLE);
				holder.sourceView.setVisibility(View.VISIBLE);
				holder.createdByView.setVisibility(View.VISIBLE);

				if (objectId.get(position).substring(0, 3).equals("004")) {
					holder.sourceView.setText(LanguageManager
							.translate("freshLog"));
				} else if (objectId.get(position).substring(0, 3).equals("002")) {
					holder.sourceView.setText(LanguageManager
							.translate("customerEnclosure"));
				} else if (objectId.get(position).substring(0, 3).equals("011")) {
					holder.sourceView.setText(LanguageManager
							.translate("approvalEnclosure"));
				} else if (objectId.get(position).substring(0, 3).equals("006")) {
					holder.sourceView.setText(LanguageManager
							.translate("commentEnclosure"));
				}

				holder.createdByView.setText(" | by "
						+ createdBy.get(position));
			}

			holder.createdOnView.setText(createdOn.get(position));

			// A name without a dot is drawn as a folder, and the two navigation labels get the
			// back icon with the selection button hidden. A name with a dot picks its icon by
			// substring, so the order of the tests matters: a.rmvb also contains .rm and must meet
			// the .rmvb test first, and a.docx already matches .doc.
			if (!folderName.get(position).contains(".")) {
				if (folderName.get(position).equals(
						LanguageManager.translate("returnToThePreviousDirectory"))
						|| folderName.get(position)
								.equals(LanguageManager
										.translate("returnToRootDirectory"))) {
					holder.iconView.setImageBitmap(back);
					holder.operationView.setVisibility(View.GONE);
				} else {
					holder.iconView.setImageBitmap(folder);
				}
			} else {
				if (folderName.get(position).contains(".txt")) {
					holder.iconView.setImageBitmap(txt);
				} else if ((folderName.get(position).contains(".doc"))
						|| (folderName.get(position).contains(".docx"))) {
					holder.iconView.setImageBitmap(world);
				} else if ((folderName.get(position).contains(".ppt"))
						|| (folderName.get(position).contains(".pptx"))) {
					holder.iconView.setImageBitmap(ppt);
				} else if ((folderName.get(position).contains(".xls"))
						|| (folderName.get(position).contains(".xlsx"))) {
					holder.iconView.setImageBitmap(excel);
				} else if (folderName.get(position).contains(".pdf")) {
					holder.iconView.setImageBitmap(pdf);
				} else if (folderName.get(position).contains(".mp3")) {
					holder.iconView.setImageBitmap(mp3);
				} else if (folderName.get(position).contains(".wma")) {
					holder.iconView.setImageBitmap(wma);
				} else if (folderName.get(position).contains(".aac")) {
					holder.iconView.setImageBitmap(aac);
				} else if (folderName.get(position).contains(".wav")) {
					holder.iconView.setImageBitmap(wav);
				} else if (folderName.get(position).contains(".3gp")) {
					holder.iconView.setImageBitmap(gp);
				} else if (folderName.get(position).contains(".mp4")) {
					holder.iconView.setImageBitmap(mp4);
				} else if (folderName.get(position).contains(".rmvb")) {
					holder.iconView.setImageBitmap(rmvb);
				} else if (folderName.get(position).contains(".rm")) {
					holder.iconView.setImageBitmap(rm);
				} else if (folderName.get(position).contains(".avi")) {
					holder.iconView.setImageBitmap(avi);
				} else if ((folderName.get(position).contains(".png"))
						|| (folderName.get(position).contains(".jpg"))
						|| (folderName.get(position).contains(".gif"))
						|| (folderName.get(position).contains(".jpeg"))
						|| (folderName.get(position).contains(".bmp"))) {
					// An image file loads a thumbnail from the row's file URL, which was written
					// into the holder a few lines above.
					String path = holder.parentFolderIdView.getText().toString();
					loadThumbnail(path, holder.iconView);
				} else {
					holder.iconView.setImageBitmap(file);
				}
			}

			// Draws the selection state from checkedStates: a checked square for the selected row
			// and an empty square otherwise, both dark gray at size 32 and alpha 222.
			if (checkedStates.get(position)) {
				com.teldarel.font.IconDrawable drawable = new com.teldarel.font.IconDrawable(context,
						com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
				drawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(222);
				holder.operationView.setImageDrawable(drawable);

			} else {
				com.teldarel.font.IconDrawable drawable = new com.teldarel.font.IconDrawable(context,
						com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
				drawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(222);
				holder.operationView.setImageDrawable(drawable);
			}

			holder.operationView.setTag(position);
			holder.sourceView.setTag(position);

			// The source label opens a record only for the freshLog and approvalEnclosure labels,
			// passing the row's object id; other labels do nothing.
			holder.sourceView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String objectId = holder.objectIdView.getText().toString();

					if (holder.sourceView.getText().toString()
							.equals(LanguageManager.translate("freshLog"))) {
						openActivityDetail(objectId);

					} else if (holder.sourceView
							.getText()
							.toString()
							.equals(LanguageManager
									.translate("approvalEnclosure"))) {
						openApprovalDetail(objectId);
					}
				}
			});

			// Selects or deselects a row. In knowledge-library mode the toggle runs only inside
			// the privilege reply, so nothing changes until that request succeeds. In attachment
			// mode it runs at once.
			holder.operationView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (entityType.equals(LanguageManager
							.translate("knowledgeLibrary"))) {

						// Eight privilege codes are sent as a JSON list together with the row's
						// object id; the reply maps each code to a granted flag.
						List<Integer> pCodes = new ArrayList<Integer>();

						pCodes.add(Privileges.CREATE_FOLDER.getCode());
						pCodes.add(Privileges.READ_FOLDER.getCode());
						pCodes.add(Privileges.WRITE_FOLDER.getCode());
						pCodes.add(Privileges.DELETE_FOLDER.getCode());

						pCodes.add(Privileges.CREATE_DOCUMENT.getCode());
						pCodes.add(Privileges.READ_DOCUMENT.getCode());
						pCodes.add(Privileges.WRITE_DOCUMENT.getCode());
						pCodes.add(Privileges.DELETE_DOCUMENT.getCode());

						RequestParams checkPParams = new RequestParams();

						checkPParams.put("pCodeList", JsonUtils.toJson(pCodes));

						checkPParams.put("objectId", holder.objectIdView
								.getText().toString());

						HttpUtils.sendRequest("mobileApp/checkPrivilegesOn",
								checkPParams, new WiseResponseHandler() {

									@Override
									public void onSuccess(String httpResponse) {
										// Check privileges
										Map<Integer, Boolean> privilegeMap = JsonUtils
												.fromJson(
														httpResponse,
														new TypeToken<Map<Integer, Boolean>>() {
														});
										// Only the keys 4301 to 4304 are read from the reply, into
										// the four flags.
										canCreateFolder = privilegeMap
												.get(4301);
										canReadFolder = privilegeMap
												.get(4302);
										canRenameFile = privilegeMap
												.get(4303);
										canDeleteFile = privilegeMap
												.get(4304);

										// Tapping the selected row again clears it and hides the
										// toolbar. Tapping another row clears every flag, selects
										// this one and rebinds rename, delete and download to this
										// row's holder, so the toolbar always acts on the last row
										// selected.
										if (checkedStates.get(position)) {
											checkedStates.put(position, false);
											toolbarView
													.setVisibility(View.INVISIBLE);
										} else {
											toolbarView
													.setVisibility(View.VISIBLE);
											for (int i = 0; i < folderName
													.size(); i++) {
												checkedStates.put(i, false);
											}

											checkedStates.put(position, true);

											toolbarView
													.setVisibility(View.VISIBLE);

											renameLayout
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {

															// The privilege flag is checked when the toolbar
															// button is pressed, using the values from the
															// latest privilege reply. The dialog's text field
															// starts with the current file name.
															if (canRenameFile) {
																// rename
																View alertDialogView = LayoutInflater
																		.from(FileFragmentFileSearchActivity.this)
																		.inflate(
																				R.layout.rename_dialog_view,
																				null);
																renameEditText = (EditText) alertDialogView
																		.findViewById(R.id.rename_dialog_view_renameedt);
																renameEditText
																		.setText(holder.nameView
																				.getText()
																				.toString());
																TextView cancleTextView = (TextView) alertDialogView
																		.findViewById(R.id.rename_dialog_view_cancle);
																TextView sureTextView = (TextView) alertDialogView
																		.findViewById(R.id.rename_dialog_view_sure);
																LinearLayout layout = (LinearLayout) alertDialogView
																		.findViewById(R.id.rename_dialog_layout);

																final Dialog dialog = new Dialog(
																		context,
																		R.style.exit_dialog_style);
																dialog.setCanceledOnTouchOutside(true);

																cancleTextView
																		.setOnClickListener(new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {

																				dialog.dismiss();
																			}
																		});

																sureTextView
																		.setOnClickListener(new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				final String newName = renameEditText
																						.getText()
																						.toString();

																				// A new name equal to any name in the current result
																				// list, the unchanged name included, shows the
																				// already-exists dialog and sends nothing. The
																				// comparison is exact, so a name that differs only
																				// in case goes through.
																				if (folderName
																						.contains(newName)) {
																					final View alertView = LayoutInflater
																							.from(FileFragmentFileSearchActivity.this)
																							.inflate(
																									R.layout.rename_dialog_exist_view,
																									null);
																					TextView sureTextView = (TextView) alertView
																							.findViewById(R.id.rename_dialog_exist_view_sure);
																					LinearLayout layout = (LinearLayout) alertView
																							.findViewById(R.id.rename_dialog_exist_layout);
																					// This dialog shadows the rename dialog only inside
																					// this branch; the else branch below still refers to
																					// the outer rename dialog and dismisses it on
																					// success.
																					final Dialog dialog = new Dialog(
																							context,
																							R.style.exit_dialog_style);
																					dialog.setCanceledOnTouchOutside(true);
																					sureTextView
																							.setOnClickListener(new OnClickListener() {

																								@Override
																								public void onClick(
																										View v) {
																									dialog.dismiss();
																								}
																							});
																					// The exists dialog is sized like the rename dialog:
																					// its content fills the dialog and the window width
																					// is set to 80% of the screen.
																					dialog.addContentView(
																							layout,
																							new LayoutParams(
																									LayoutParams.MATCH_PARENT,
																									LayoutParams.MATCH_PARENT));
																					dialog.setCanceledOnTouchOutside(true);
																					setDialogWidth(
																							dialog,
																							context);
																					dialog.show();
																				} else {

																					// Updates the Document entity with its folder id,
																					// document id, new file name and unchanged file URL.
																					// All are read back from the row's holder views and
																					// serialized to JSON as entityData.
																					RequestParams renameParams = new RequestParams();

																					renameParams
																							.put("entityName",
																									"Document");

																					Map<String, String> fileInfo = new HashMap<String, String>();
																					fileInfo.put(
																							"folderId",
																							holder.folderIdView
																									.getText()
																									.toString()); // folderid
																					fileInfo.put(
																							"documentId",
																							holder.objectIdView
																									.getText()
																									.toString()); // objectid
																					fileInfo.put(
																							"documentFileName",
																							newName); // new name
																					fileInfo.put(
																							"documentFileUrl",
																							holder.parentFolderIdView
																									.getText()
																									.toString());

																					renameParams
																							.put("entityData",
																									JsonUtils
																											.toJson(fileInfo));
																					HttpUtils
																							.sendRequest("mobileApp/update",
																									renameParams,
																									new WiseResponseHandler() {

																										@Override
																										public void onSuccess(
																												String httpResponse) {
																											// On success the rename dialog closes and the list
																											// reloads with the criteria the search box would
																											// build now, with quotes escaped the same way. The
																											// renamed row then appears under its new name, or
																											// leaves the results. An error reply leaves the
																											// dialog open.
																											if (!JsonUtils
																													.isErrorResponse(httpResponse)) {
																												dialog.dismiss();

																												Toast.makeText(
																														FileFragmentFileSearchActivity.this,
																														LanguageManager
																																.translateJoined(
																																		"rename",
																																		"success"),
																														Toast.LENGTH_SHORT)
																														.show();

																												String keyword = searchBox
																														.getText()
																														.toString();
																												loadDocuments(TextUtils.isEmpty(keyword) ? "(1=0)"
																														: String.format(documentCriteriaFormat,
																																keyword.replace("'", "''")));
																												// Notifies the adapter that is current at this
																												// moment; the reload replaces it with a new adapter
																												// when its own reply arrives.
																												adapter.notifyDataSetChanged();
																												toolbarView
																														.setVisibility(View.INVISIBLE);
																											}
																										}

																									});
																				}

																			}
																		});
																// The dialog's content is the layout found inside
																// the inflated view, sized to fill the dialog,
																// before the window width is set to 80% of the
																// screen.
																dialog.addContentView(
																		layout,
																		new LayoutParams(
																				LayoutParams.MATCH_PARENT,
																				LayoutParams.MATCH_PARENT));

																dialog.setCanceledOnTouchOutside(true);

																setDialogWidth(
																		dialog,
																		context);

																dialog.show();

															} else {
																ToastUtils
																		.showToast(
																				FileFragmentFileSearchActivity.this,
																				LanguageManager
																						.translate("noPrivilegeOperation"));
															}

														}
													});

											deleteLayout
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {

															// Delete asks for confirmation in the shared
															// exit-dialog layout, reusing its message view for
															// the delete prompt.
															if (canDeleteFile) {

																// delete
																View alertDialogView = LayoutInflater
																		.from(context)
																		.inflate(
																				R.layout.app_exit_dialog,
																				null);
																TextView timeTextView = (TextView) alertDialogView
																		.findViewById(R.id.app_eixt_warn_tv);
																LinearLayout layout = (LinearLayout) alertDialogView
																		.findViewById(R.id.app_exit_lay);
																TextView cancleTextView = (TextView) alertDialogView
																		.findViewById(R.id.app_exit_cancle);
																TextView sureTextView = (TextView) alertDialogView
																		.findViewById(R.id.app_exit_sure);
																timeTextView
																		.setText(LanguageManager
																				.translate("sureToDeleteTheFile"));
																final Dialog dialog = new Dialog(
																		context,
																		R.style.exit_dialog_style);
																dialog.setCanceledOnTouchOutside(true);

																sureTextView
																		.setOnClickListener(new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				// The confirmation dialog closes first, then a
																				// loading dialog stays up until the delete reply
																				// arrives; both branches of the reply dismiss it.
																				dialog.dismiss();
																				DialogUtils
																						.createLoadingDialog(FileFragmentFileSearchActivity.this)
																						.show();
																				RequestParams deleteFolderParams = new RequestParams();
																				deleteFolderParams
																						.put("entityId",
																								holder.objectIdView
																										.getText()
																										.toString());

																				// The delete request sends only the entity id, taken
																				// from the row's object-id view.
																				HttpUtils
																						.sendRequest("mobileApp/delete",
																								deleteFolderParams,
																								new WiseResponseHandler() {

																									@Override
																									public void onSuccess(
																											String httpResponse) {
																										if (!JsonUtils
																												.isErrorResponse(httpResponse)) {
																											LogUtils.log(
																													"deleteFolder",
																													httpResponse
																															+ "");

																											// On success the row is removed at the same index
																											// from all eight lists, which are also the
																											// activity's lists, so they stay aligned. Because
																											// position is an int, ArrayList.remove(int) removes
																											// by index even on the Integer size list.
																											folderName
																													.remove(position);
																											folderId.remove(position);
																											createdBy
																													.remove(position);
																											parentFolderId
																													.remove(position);
																											flag.remove(position);
																											createdOn
																													.remove(position);
																											folderSize
																													.remove(position);
																											objectId
																													.remove(position);

																											// Sets the entry at the removed position back to
																											// false before the redraw.
																											for (int i = 0; i < folderName
																													.size(); i++) {
																												checkedStates
																														.put(position,
																																false);
																											}

																											adapter.notifyDataSetChanged();
																											DialogUtils
																													.dismissLoading();

																											Toast.makeText(
																													FileFragmentFileSearchActivity.this,
																													(LanguageManager
																															.translateJoined(
																																	"delete",
																																	"success")),
																													Toast.LENGTH_SHORT)
																													.show();
																											toolbarView
																													.setVisibility(View.INVISIBLE);
																										} else {
																											DialogUtils
																													.dismissLoading();
																										}
																									}
																								});
																			}
																		});
																cancleTextView
																		.setOnClickListener(new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				dialog.dismiss();
																			}
																		});

																dialog.addContentView(
																		layout,
																		new LayoutParams(
																				LayoutParams.MATCH_PARENT,
																				LayoutParams.MATCH_PARENT));

																setDialogWidth(
																		dialog,
																		FileFragmentFileSearchActivity.this);
																dialog.show();

															} else {
																ToastUtils
																		.showToast(
																				FileFragmentFileSearchActivity.this,
																				LanguageManager
																						.translate("noPrivilegeOperation"));
															}

														}
													});

											downloadLayout
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// Passes the selected row's URL, name and type to
															// FileFragmentDownloadActivity.
															Intent mainIntent = new Intent();

															mainIntent
																	.setClass(
																			FileFragmentFileSearchActivity.this,
																			FileFragmentDownloadActivity.class);

															final String url = holder.parentFolderIdView
																	.getText()
																	.toString();
															final String fileName = holder.nameView
																	.getText()
																	.toString();
															final String type = holder.flagView
																	.getText()
																	.toString();

															mainIntent.putExtra(
																	"downloadFileUrl",
																	url);
															mainIntent.putExtra(
																	"downloadFileName",
																	fileName);
															mainIntent.putExtra(
																	"type", type);

															startActivity(mainIntent);
														}
													});

										}

										// Runs after every privilege reply, so the checkbox icons
										// redraw from checkedStates.
										adapter.notifyDataSetChanged();
									}
								});

					} else if (entityType.equals(LanguageManager
							.translate("attachment"))) {

						// Attachment rows need no privilege check: the same single-selection
						// toggle runs immediately and the attachment toolbar is rebound to this
						// row.
						if (checkedStates.get(position)) {
							checkedStates.put(position, false);
							attachmentToolbarView.setVisibility(View.INVISIBLE);
						} else {
							attachmentToolbarView.setVisibility(View.VISIBLE);
							for (int i = 0; i < folderName.size(); i++) {
								checkedStates.put(i, false);
							}

							checkedStates.put(position, true);

							attachmentToolbarView.setVisibility(View.VISIBLE);
						}

						attachmentDownloadLayout
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										final String url = holder.parentFolderIdView
												.getText().toString();
										final String fileName = holder.nameView
												.getText().toString();
										final String type = holder.flagView
												.getText().toString();
										Intent mainIntent = new Intent();

										mainIntent
												.setClass(
														FileFragmentFileSearchActivity.this,
														FileFragmentDownloadActivity.class);

										mainIntent
												.putExtra("downloadFileUrl", url);
										mainIntent.putExtra("downloadFileName",
												fileName);
										mainIntent.putExtra("type", type);

										startActivity(mainIntent);
									}
								});

						// Opens the record the attachment came from, chosen by the row's source
						// label in the same way as the source-label click.
						attachmentRecordLayout
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String objectId = holder.objectIdView
												.getText().toString();

										if (holder.sourceView
												.getText()
												.toString()
												.equals(LanguageManager
														.translate("freshLog"))) {
											openActivityDetail(objectId);

										} else if (holder.sourceView
												.getText()
												.toString()
												.equals(LanguageManager
														.translate("approvalEnclosure"))) {
											openApprovalDetail(objectId);
										}
									}
								});

						adapter.notifyDataSetChanged();

					}

				}
			});

			// Tapping the row body or its icon opens the file through detailOperation with the
			// row's URL, name and type.
			holder.detailLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = holder.parentFolderIdView.getText().toString();
					final String fileName = holder.nameView.getText()
							.toString();
					String type = holder.flagView.getText().toString();

					detailOperation(url, fileName, type);

				}
			});

			holder.iconView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = holder.parentFolderIdView.getText().toString();
					String fileName = holder.nameView.getText().toString();
					String type = holder.flagView.getText().toString();

					detailOperation(url, fileName, type);

				}
			});

			return convertView;

		}

		/**
		 * Chooses the cache folder by type. photo uses tempPhoto and asks the download to save to
		 * the gallery, voice uses tempVoice, and any other type, including the d of document rows,
		 * uses tempAttachment.
		 */
		public void detailOperation(String url, final String fileName,
				String type) {

			if (type.equals("photo")) {
				checkAndDownload("tempPhoto", url, true);

			} else if (type.equals("voice")) {
				checkAndDownload("tempVoice", url, false);
			} else {
				checkAndDownload("tempAttachment", url, false);
			}

		}

		/**
		 * Opens a cached copy when FileCacheUtils finds one for this folder and URL. Otherwise it
		 * shows a loading dialog, downloads the file into that folder and opens the saved file. A
		 * failure closes the dialog and shows fileLoadFailed; progress reports are ignored.
		 */
		private void checkAndDownload(String folderName, String url,
				Boolean saveToGallery) {

			String filePath = FileCacheUtils.getExistingFilePath(folderName, url);

			if (filePath == null) {
				DialogUtils.createLoadingDialog(FileFragmentFileSearchActivity.this).show();

				FileTransfer.download(FileFragmentFileSearchActivity.this,
						url, folderName, null, new BytesCallback() {
							@Override
							public void onSuccess(byte[] fileData,
									String filePath) {

								DialogUtils.dismissLoading();
								File f = new File(filePath);

								openFile(f);

							}
						}, new TransferFailureListener() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {

								DialogUtils.dismissLoading();
								Toast.makeText(
										FileFragmentFileSearchActivity.this,
										LanguageManager
												.translate("fileLoadFailed"),
										Toast.LENGTH_SHORT).show();
							}
						}, new TransferProgressListener() {

							@Override
							public void onProgress(int totalBytesWritten,
									int payloadSize) {

							}
						}, saveToGallery, null);

			} else {

				File f = new File(filePath);

				openFile(f);

			}

		}

		/**
		 * view holder
		 */
		public class FolderItemHolder {

			/**
			 * nameView shows the file name. folderIdView, parentFolderIdView, flagView and
			 * objectIdView hold the row's folder id, file URL, type and object id for the click
			 * handlers to read.
			 */
			public TextView nameView;
			public ImageView iconView;
			public TextView folderIdView;
			public TextView createdByView;
			public TextView parentFolderIdView;
			public ImageView operationView;
			public TextView createdOnView;
			public TextView sizeView;
			public LinearLayout detailLayout;
			public TextView flagView;
			public TextView comeView;
			public TextView sourceView;
			public TextView objectIdView;

		}

	}

}
