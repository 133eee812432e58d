/*
 * Browses a server-side folder tree of documents on one tab and a paged list of attachments on the
 * other, and lets the user open, download, upload, rename, move and delete entries and create
 * folders. Start-up runs onAttach, onCreateView, then onActivityCreated, whose privilege request
 * calls setupTabs, which pushes the root onto folderStack and loads it. Loads fill eight parallel
 * lists, one entry per row in each, and pass them to a new FileFragmentFolderListAdapter, which
 * copies them. currentEntity picks which stored query pull-refresh and load-more reuse, and the
 * adapter binds the shared toolbars to the selected row.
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
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.DateUtils2;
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements the XListView listener so the list's pull gestures arrive as onRefresh and
 * onLoadMore; both branch on currentEntity, which setupTabs and the tab clicks set to one of the
 * two translated labels.
 */
public class FileFragment extends Fragment implements XListView.IXListViewListener{

	/**
	 * Fetches the next page for the current tab after a 2000 ms delay on handler and appends it to
	 * the rows already shown. pageOffset grows by pageSize before the request, so with pageSize 20
	 * the first call asks for firstResult 20 and the second for 40; rows are added to the
	 * fragment's lists, not replaced.
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				pageOffset += pageSize;
				LogUtils.log("currentEntity", currentEntity);
				if (currentEntity.equals(knowledgeLibraryLabel)) {
					// Only firstResult is replaced; the criteria, fields and page size stored by
					// loadFolders stay, so the page continues the same folder's document query.
					documentQuery.remove("firstResult");
					documentQuery.put("firstResult", String.valueOf(pageOffset));	
					
					HttpUtils.request("mobileApp/queryListView", documentQuery, new WiseResponseHandler(){
						public void onSuccess(String content) {
							if(!JsonUtils.isErrorResponse(content)){
								List<Map<String,String>> fileData=JsonUtils.parseListView(content).getData();
								// An empty page only shows the noMore toast; the list keeps its
								// rows and the refresh indicators are still stopped below.
								if (fileData.size()<1) {
									ToastUtils.showToast(activity, LanguageManager.translate("noMore"));
								}
								else {
									for(int i=0;i<fileData.size();i++){
										names.add(fileData.get(i).get("documentFileName"));
										urls.add(fileData.get(i).get("documentFileUrl"));
										ids.add(fileData.get(i).get("folderId-value"));
										creators.add(fileData.get(i).get("createdBy"));
										types.add("d");
										// Keeps characters 5 to 9 of createdOn; for a value laid
										// out year-month-day this is the month and day. The value
										// must be at least ten characters long, else substring
										// throws; null or empty values store null instead.
										if (fileData.get(i).get("createdOn")!=null && !"".equals(fileData.get(i).get("createdOn"))) {
											createdDates.add(fileData.get(i).get("createdOn").substring(5,10));
										} else {
											createdDates.add(null);
										}
										// documentFileSize must be a decimal integer string, as
										// parseInt throws on null or other text. The size drives
										// the KB/M label in getView.
										sizes.add(Integer.parseInt(fileData.get(i).get("documentFileSize")));
										objectIds.add(fileData.get(i).get("documentId"));
									}
									// A new adapter is built over the full lists because the
									// adapter keeps its own copies; notifying the old one would
									// not show the appended rows. Construction also resets every
									// row in selectedItems to unselected.
									listAdapter = new FileFragmentFolderListAdapter(activity,names,urls,ids,creators,createdDates,sizes,types,objectIds);
									fileList.setAdapter(listAdapter);
									listAdapter.notifyDataSetChanged();
								}
								stopListRefreshing();
								// A short page means the server has nothing further: 12 rows with
								// pageSize 20 turns load-more off, while exactly 20 keeps it on.
								if (fileData.size() < pageSize) {
									fileList.disableLoadMore();
								} else {
									fileList.enableLoadMore();
								}
							}
						}
					});
				}else if (currentEntity.equals(attachmentLabel)) {
					// Same paging as the document branch, on the attachment query built by
					// loadAttachments.
					attachmentQuery.remove("firstResult");
					attachmentQuery.put("firstResult", String.valueOf(pageOffset));	
					
					HttpUtils.request("mobileApp/queryListView", attachmentQuery, new WiseResponseHandler(){
						public void onSuccess(String content) {
							LogUtils.log("attachment", content);
							List<Map<String,String>> attachmentData=JsonUtils.parseListView(content).getData();
							LogUtils.log("attachmentData", ""+attachmentData);
							if (attachmentData.size()<1) {
								ToastUtils.showToast(activity, LanguageManager.translate("noMore"));
							}
							else {
								for(int i=0;i<attachmentData.size();i++){
									names.add(attachmentData.get(i).get("attachmentFileName"));
									urls.add(attachmentData.get(i).get("attachmentFileUrl"));
									ids.add(attachmentData.get(i).get("attachmentId"));
									creators.add(attachmentData.get(i).get("createdBy"));
									// Attachment rows keep the server's attachmentType as the row
									// type, which onFileItemClick uses to pick photo, voice or
									// other handling.
									types.add(attachmentData.get(i).get("attachmentType"));
									if (attachmentData.get(i).get("createdOn")!=null && !"".equals(attachmentData.get(i).get("createdOn"))) {
										createdDates.add(attachmentData.get(i).get("createdOn").substring(5,10));
									} else {
										createdDates.add(null);
									}
									sizes.add(Integer.parseInt(attachmentData.get(i).get("attachmentFileSize")));
									// objectId-value is the record the attachment belongs to;
									// getView reads its first three characters to choose the
									// source label.
									objectIds.add(attachmentData.get(i).get("objectId-value"));
								}
								listAdapter = new FileFragmentFolderListAdapter(activity,names,urls,ids,creators,createdDates,sizes,types,objectIds);
								fileList.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
							}
							stopListRefreshing();
							if (attachmentData.size() < pageSize) {
								fileList.disableLoadMore();
							} else {
								fileList.enableLoadMore();
							}
						}
					});
				}
			}	
		},2000);
	}

	@Override
    public void onRefresh() {
		// Reloads the first page of the current tab after a 2000 ms delay. The lists are cleared
		// and pageOffset reset to 0 up front, so later load-more pages count from the start again.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {	

				// Clearing here does not touch the adapter, which holds copies, so the old rows
				// stay on screen until the response below sets a new adapter.
				names.clear();
				urls.clear();
				ids.clear();
				creators.clear();
				types.clear();
				createdDates.clear();
				sizes.clear();
				objectIds.clear();

				pageOffset =0;
				if (currentEntity.equals(knowledgeLibraryLabel)) {
					// folderStack's last entry is the folder shown; when it is not the root a back
					// row is placed first, with nulls, size -1 to hide the size label and the text
					// "null" as objectId.
					if (!folderStack.get(folderStack.size()-1).equals(folderStack.get(0))) {
						names.add(LanguageManager.translate("returnToThePreviousDirectory"));
						urls.add(null);
						ids.add(null);
						creators.add(null);
						types.add(null);
						createdDates.add(null);
						sizes.add(-1);
						objectIds.add("null");
					}
					
					// Folder rows come from folderData cached by the last loadFolders, not from a
					// new request; only documents are fetched again.
					for(int i=0;i<folderData.size();i++){
						names.add(folderData.get(i).get("folderName"));
						// For folder rows the urls slot holds the parent folder id, which
						// onFileItemClick compares with the root id.
						urls.add(folderData.get(i).get("parentFolderId-value"));
						ids.add(folderData.get(i).get("folderId"));
						creators.add(folderData.get(i).get("createdBy"));
						types.add("f");
						if (folderData.get(i).get("createdOn")!=null && !"".equals(folderData.get(i).get("createdOn"))) {
							createdDates.add(folderData.get(i).get("createdOn").substring(5,10));
						} else {
							createdDates.add(null);
						}
						// Size -1 marks a row with no file size, and the text "null" fills
						// objectIds so every list keeps the same length.
						sizes.add(-1);
						objectIds.add("null");
					}
		
		    		
		    		// The document query from loadFolders is reused with firstResult set back to
		    		// 0, so the refresh shows the same folder's first page.
		    		documentQuery.remove("firstResult");
		    		documentQuery.put("firstResult", String.valueOf(pageOffset));	
		    		
		    		HttpUtils.request("mobileApp/queryListView", documentQuery, new WiseResponseHandler(){
		    			public void onSuccess(String content) {
		    				if(!JsonUtils.isErrorResponse(content)){
		    					ToastUtils.showToast(activity, LanguageManager.translate("isNewest"));
		    					LogUtils.log("files", ""+content);
		    					
		    					List<Map<String,String>> fileData=JsonUtils.parseListView(content).getData();
		    						
		    					for(int i=0;i<fileData.size();i++){
		    						names.add(fileData.get(i).get("documentFileName"));
		    						urls.add(fileData.get(i).get("documentFileUrl"));
		    						ids.add(fileData.get(i).get("folderId-value"));
		    						creators.add(fileData.get(i).get("createdBy"));
		    						types.add("d");
		    						if (fileData.get(i).get("createdOn")!=null && !"".equals(fileData.get(i).get("createdOn"))) {
		    							createdDates.add(fileData.get(i).get("createdOn").substring(5,10));
		    						} else {
		    							createdDates.add(null);
		    						}
		    						sizes.add(Integer.parseInt(fileData.get(i).get("documentFileSize")));
		    						objectIds.add(fileData.get(i).get("documentId"));
		    					}
		    							
		    					listAdapter = new FileFragmentFolderListAdapter(activity,names,urls,ids,creators,createdDates,sizes,types,objectIds);
		    					fileList.setAdapter(listAdapter);
		    					listAdapter.notifyDataSetChanged();
								stopListRefreshing();
								if (fileData.size() < pageSize) {
									fileList.disableLoadMore();
								} else {
									fileList.enableLoadMore();
								}
		    				}
		    			}
		    		});
				}else if (currentEntity.equals(attachmentLabel)) {
					// The stored attachment query keeps the role-based criteria chosen in
					// loadAttachments.
					attachmentQuery.remove("firstResult");
		    		attachmentQuery.put("firstResult", String.valueOf(pageOffset));	
		    		
		    		HttpUtils.request("mobileApp/queryListView", attachmentQuery, new WiseResponseHandler(){
		    			public void onSuccess(String content) {
		    				if(!JsonUtils.isErrorResponse(content)){
		    					ToastUtils.showToast(activity, LanguageManager.translate("isNewest"));
		    					LogUtils.log("attachment", content);
								List<Map<String,String>> attachmentData=JsonUtils.parseListView(content).getData();
								LogUtils.log("attachmentData", ""+attachmentData);
								for(int i=0;i<attachmentData.size();i++){
									names.add(attachmentData.get(i).get("attachmentFileName"));
									urls.add(attachmentData.get(i).get("attachmentFileUrl"));
									ids.add(attachmentData.get(i).get("attachmentId"));
									creators.add(attachmentData.get(i).get("createdBy"));
									types.add(attachmentData.get(i).get("attachmentType"));
									if (attachmentData.get(i).get("createdOn")!=null && !"".equals(attachmentData.get(i).get("createdOn"))) {
										createdDates.add(attachmentData.get(i).get("createdOn").substring(5,10));
									} else {
										createdDates.add(null);
									}
									sizes.add(Integer.parseInt(attachmentData.get(i).get("attachmentFileSize")));
									objectIds.add(attachmentData.get(i).get("objectId-value"));
								}
								listAdapter = new FileFragmentFolderListAdapter(activity,names,urls,ids,creators,createdDates,sizes,types,objectIds);
								fileList.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
								stopListRefreshing();
								if (attachmentData.size() == pageSize) {
									fileList.enableLoadMore();
								} 
		    				}
		    			}
		    		});
				}
				
			}	
		},2000);
	}
	
	private GradientDrawable emailBgDrawable;
	private GradientDrawable msgBgDrawable;
	/**
	 * Eight parallel lists describe the rows: entry i of each belongs to row i, so every load adds
	 * to all eight together. For folders urls holds the parent id and ids the folder id; for
	 * documents urls holds the file URL, ids the folder id and objectIds the document id; for
	 * attachments ids holds the attachment id and objectIds the owning record's id.
	 */
	private ArrayList<String> names=new ArrayList<String>();
	private ArrayList<String> ids=new ArrayList<String>();
	private ArrayList<String> urls=new ArrayList<String>();
	private ArrayList<String> creators = new ArrayList<String>();
	/**
	 * Row kind: "f" for folders, "d" or documentType for documents, attachmentType for
	 * attachments, null for the back row.
	 */
	private ArrayList<String> types = new ArrayList<String>();
	/**
	 * Month-day text cut from createdOn, or null.
	 */
	private ArrayList<String> createdDates = new ArrayList<String>();
	/**
	 * Byte counts; -1 for folder and back rows.
	 */
	private ArrayList<Integer> sizes = new ArrayList<Integer>();
	private ArrayList<String> objectIds = new ArrayList<String>();

	/**
	 * Edit box of the rename dialog opened last; the confirm handlers read the new name from it.
	 */
	private EditText renameEdit;
	/**
	 * Host activity stored by onAttach, used as the Context for dialogs, toasts and adapters.
	 */
	private FileActivity activity;
	private RelativeLayout knowledgeTab;
	private RelativeLayout accessoryTab;
	private TextView titleText;
	private ImageView backButton;
	private ImageView searchButton;
	private ImageView createButton;
	private LinearLayout uploadFileItem;
	private LinearLayout createFolderItem;
	
	private View operationToolbar;
	private View accessoryToolbar;
	private TextView knowledgeTabLabel;
	private TextView accessoryTabLabel;
	private TextView knowledgeUnderline;
	private TextView accessoryUnderline;
	/**
	 * Translated tab labels; currentEntity holds one of them and is compared with equals, so the
	 * two translations must differ for the tab checks to tell them apart.
	 */
	private String knowledgeLibraryLabel = LanguageManager.translate("knowledgeLibrary");
	private String attachmentLabel = LanguageManager.translate("attachment");
	
	private LinearLayout renameButton;
	private LinearLayout downloadButton;
	private LinearLayout deleteButton;
	private LinearLayout moveButton;
	/**
	 * Bar with OK and cancel shown while a move is pending, in place of the operation toolbar.
	 */
	private LinearLayout moveButtons;
	private TextView moveOkButton;
	private TextView moveCancelButton;
	
	/**
	 * Toolbar buttons for the attachment tab; their listeners are rebound whenever an attachment
	 * row's select icon is tapped.
	 */
	private LinearLayout accessoryDownloadButton;
	private LinearLayout accessoryRecordButton;

	private XListView fileList;
	/**
	 * Adapter currently set on fileList; replaced by a new instance on each successful load.
	 */
	private FileFragmentFolderListAdapter listAdapter;
	
	/**
	 * Id of the folder shown on the knowledge tab; kept across tab switches so returning to the
	 * tab reloads the same folder.
	 */
	private String currentFolderId;
	/**
	 * Label of the active tab, null until setupTabs runs after the privilege response.
	 */
	private String currentEntity;
	/**
	 * Name of the row last selected on the knowledge tab; the download button checks it for a dot.
	 */
	private String selectedFileName;
	/**
	 * Index into folderStack of the folder shown. Pushes insert at folderStackIndex+1 and
	 * increment it, and the back row removes the entry at it and decrements, so it follows the
	 * last entry.
	 */
	private int folderStackIndex=0;
	// folder ids from the root down to the folder being shown
	private ArrayList<String> folderStack=new ArrayList<String>();
	/**
	 * Row position to selected flag, shared by the fragment and the adapter; each adapter
	 * constructor resets it to false for its rows, and getView unboxes the entry, so every shown
	 * position needs one.
	 */
	private Map<Integer,Boolean> selectedItems=new HashMap<Integer,Boolean>();
	private int selectedIndex = -1; 
	/**
	 * Folder rows from the last folder query, reused by onRefresh.
	 */
	private List<Map<String, String>> folderData = new ArrayList<Map<String, String>>(); 
	
	private int tempIndex = 0;
	/**
	 * Queries kept between requests so load-more and refresh change only firstResult.
	 */
	private RequestParams documentQuery;
	private RequestParams attachmentQuery;
	/**
	 * Offset of the last page requested; reset to 0 by full loads and refreshes.
	 */
	private int pageOffset = 0;
	private int pageSize = 20;
	/**
	 * Handler for the 2000 ms delays of refresh and load-more; it posts to the looper of the
	 * thread that created the fragment.
	 */
	private Handler handler = new Handler();

	/**
	 * Privilege flags, false until the loadPrivileges response sets them; the upload dialog and
	 * toolbar buttons check them before acting.
	 */
	private boolean canCreateFolder;
	private boolean canReadFolder;
	private boolean canWriteFolder;
	private boolean canDeleteFolder;

	private boolean canCreateDocument;
	private boolean canReadDocument;
	private boolean canWriteDocument;
	private boolean canDeleteDocument;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.file_fragment, null);
		backButton=(ImageView)v.findViewById(R.id.file_fragment_back_btn);
		titleText=(TextView)v.findViewById(R.id.file_fragment_entity_name);
		titleText.setText(knowledgeLibraryLabel);
		
		searchButton=(ImageView)v.findViewById(R.id.file_fragment_search_btn);
		createButton=(ImageView)v.findViewById(R.id.file_fragment_create_btn);
		knowledgeTabLabel=(TextView)v.findViewById(R.id.file_fragment_knowledge_base);
		knowledgeTabLabel.setText(knowledgeLibraryLabel);
		accessoryTabLabel=(TextView)v.findViewById(R.id.file_fragment_accessory);
		accessoryTabLabel.setText(attachmentLabel);
		knowledgeUnderline=(TextView)v.findViewById(R.id.file_fragment_knowledge_base_underline);
		accessoryUnderline=(TextView)v.findViewById(R.id.file_fragment_accessory_underline);
		fileList=(XListView)v.findViewById(R.id.file_fragment_file_list);
		// Pull-to-refresh and pull-to-load both report to this fragment's onRefresh and
		// onLoadMore.
		fileList.setPullRefreshEnable(true);
		fileList.setPullLoadEnable(true);
		fileList.setXListViewListener(this);
		
		renameButton=(LinearLayout)v.findViewById(R.id.file_fragment_operation_layout_view_rename);
		downloadButton=(LinearLayout)v.findViewById(R.id.file_fragment_operation_layout_view_download);
		deleteButton=(LinearLayout)v.findViewById(R.id.file_fragment_operation_layout_view_delete);
		moveButton=(LinearLayout)v.findViewById(R.id.file_fragment_operation_layout_view_remove);
		
		operationToolbar=v.findViewById(R.id.file_fragment_operation_layout_view_toolbar);
		accessoryToolbar=v.findViewById(R.id.file_fragment_accessory_operation_layout_view_toolbar);
		moveButtons=(LinearLayout)v.findViewById(R.id.file_fragment_movebtns);
		moveOkButton=(TextView)v.findViewById(R.id.file_fragment_moveok);
		moveCancelButton=(TextView)v.findViewById(R.id.file_fragment_movecancle);
		accessoryDownloadButton=(LinearLayout)v.findViewById(R.id.file_fragment_accessory_operation_layout_view_download);
		accessoryRecordButton=(LinearLayout)v.findViewById(R.id.file_fragment_accessory_operation_layout_view_original_record);
		
		knowledgeTab=(RelativeLayout)v.findViewById(R.id.file_knowledge);
		accessoryTab=(RelativeLayout)v.findViewById(R.id.file_extra);
		operationToolbar.setVisibility(View.INVISIBLE);
		accessoryToolbar.setVisibility(View.INVISIBLE);
		DialogUtils.showLoading(activity).show();
		
		// The labels are read again after the tab texts were set from them; currentEntity is
		// compared against these values.
		this.knowledgeLibraryLabel=LanguageManager.translate("knowledgeLibrary");
		this.attachmentLabel=LanguageManager.translate("attachment");
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (FileActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPrivileges();
		searchButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The current tab's label goes to the search screen as "entity"; before setupTabs
				// runs it is null.
				Intent intent = new Intent();
				intent.setClass(getActivity(), FileFragmentFileSearchActivity.class);
				intent.putExtra("entity", currentEntity);
				getActivity().startActivity(intent);
				
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileFragment.this.activity.finish();	
			}
		});
		
	}   

	/**
	 * Asks the server about eight folder and document privilege codes, sent as a JSON list, and
	 * stores the answers in the can flags before calling setupTabs.
	 */
	public void loadPrivileges() {

		List<Integer> pCodeList = new ArrayList<Integer>();							
		
		pCodeList.add(Privileges.CREATE_FOLDER.getCode());
		pCodeList.add(Privileges.READ_FOLDER.getCode());
		pCodeList.add(Privileges.WRITE_FOLDER.getCode());
		pCodeList.add(Privileges.DELETE_FOLDER.getCode());
		pCodeList.add(Privileges.CREATE_DOCUMENT.getCode());
		pCodeList.add(Privileges.READ_DOCUMENT.getCode());
		pCodeList.add(Privileges.WRITE_DOCUMENT.getCode());
		pCodeList.add(Privileges.DELETE_DOCUMENT.getCode());
		
		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));

		HttpUtils.request("mobileApp/checkPrivileges", params, new WiseResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				// The reply is read as a map from code to Boolean. Each lookup below is unboxed
				// into a boolean, so all eight keys must be present; a missing key yields null and
				// throws NullPointerException.
				Map<Integer, Boolean> map =JsonUtils.fromJson(content, new TypeToken<Map<Integer, Boolean>>() {});
				// The keys are fixed numbers and must equal the codes that the Privileges entries
				// above send.
				canCreateFolder = map.get(4201);
				canReadFolder = map.get(4202);			
				canWriteFolder = map.get(4203);
				canDeleteFolder = map.get(4204);
				canCreateDocument = map.get(4301);
				canReadDocument = map.get(4302);
				canWriteDocument = map.get(4303);
				canDeleteDocument = map.get(4304);
				// Only after the flags are set does the screen get its tabs and first load.
				setupTabs();
			}
		});
	}
	
	/**
	 * Pushes the root folder, opens the knowledge tab on it and wires the two tabs and the create
	 * button. Runs once per privilege response.
	 */
	public void setupTabs() {
		
		// id of the root folder
		folderStack.add("009-000000000000000000000000000000000000");
		// folderStackIndex is 0 here, so the current folder is the root just added.
		currentFolderId=folderStack.get(folderStackIndex);
		
		emailBgDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.share_to_custom_email_bg_shape);
		msgBgDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.share_to_custom_msg_bg_shape);
		
		// The underline marks the active tab; onFileItemClick and onActivityResult check the
		// attachment underline's visibility to tell which tab is open.
		selectKnowledgeTab();
		loadFolders(currentFolderId);
		currentEntity=knowledgeLibraryLabel;
		
		// Switching to attachments hides both toolbars, since no row is selected in the new list,
		// and replaces the create button's action with a fixed toast.
		accessoryTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAccessoryTab();
				titleText.setText(attachmentLabel);
				currentEntity=attachmentLabel;
				operationToolbar.setVisibility(View.INVISIBLE);
				accessoryToolbar.setVisibility(View.INVISIBLE);
				loadAttachments();
				
				createButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(activity, "附件列表无法新建或上传", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
		});
		
		// Switching back reloads currentFolderId, so the user returns to the folder they left, and
		// puts the upload dialog back on the create button.
		knowledgeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectKnowledgeTab();
				titleText.setText(knowledgeLibraryLabel);
				currentEntity=knowledgeLibraryLabel;
				operationToolbar.setVisibility(View.INVISIBLE);
				accessoryToolbar.setVisibility(View.INVISIBLE);
				
				loadFolders(currentFolderId);
				
				createButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showUploadDialog();
					}
				});
		}
		});
		
		createButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUploadDialog();
			}
		});
	}
	
	/**
	 * Routes a row tap: folder-like rows navigate, other rows are opened by type. A row counts as
	 * folder-like when its name has no dot or its type is "f", so "Q1.reports" with type "f" is
	 * still entered. Arguments come from the row's TextViews, so null list entries arrive as empty
	 * strings; objectId receives the ids value, which for folders is the folder id.
	 */
	public void onFileItemClick(final String url, final String name, final String type, final String objectId, int index){
		
		if (!name.contains(".") || (name.contains(".") && "f".equals(type))){
			// For a folder row url is its parent id; a parent equal to the root means the row sits
			// in the root listing. The chosen folder is loaded and pushed at folderStackIndex+1.
			if (url.equals(folderStack.get(0))){
				currentFolderId=objectId.toString();
				loadFolders(currentFolderId);
				folderStack.add(folderStackIndex+1,currentFolderId);					
				folderStackIndex++;
				
			}else if (index==0) {
				// Row 0 is checked for the back row or a root row, matched by their translated
				// text.
				if (name.equals(LanguageManager.translate("returnToThePreviousDirectory"))) {
					// Example: stack [root, A, B] with index 2 loads A, removes B and leaves index
					// 1.
					currentFolderId=folderStack.get(folderStackIndex-1);
													
					if(accessoryUnderline.getVisibility()==View.VISIBLE){						
						loadAttachments();
					}else{
						loadFolders(currentFolderId);
					}
					folderStack.remove(folderStackIndex);				
					folderStackIndex--;
				}
				else if (name.equals(LanguageManager.translate("returnToRootDirectory"))) {			
					// Loads the root listing without changing folderStack or currentFolderId.
					loadFolders(folderStack.get(0));
				}				
			}else {				
					// Any other folder row is entered the same way as from the root.
					currentFolderId=objectId.toString();
					loadFolders(currentFolderId);
					folderStack.add(folderStackIndex+1,currentFolderId);					
					folderStackIndex++;	
			}			
		}
		else if(type.equals("photo")){
			// Files pick a cache folder by type; only photos pass true as isPhoto.
			openOrDownloadFile("tempPhoto", url, true);	
		}
		else if(type.equals("voice")){
			openOrDownloadFile("tempVoice", url, false);	
		}
		else{
			openOrDownloadFile("tempAttachment", url, false);	
		}		

	}

	/**
	 * Opens a cached copy of url from tempFolder when one exists, else downloads it first.
	 * getMimeType judges the cached file by extension: a cached report.PDF maps to application/pdf
	 * and is downloaded again, while a cached a.png is opened directly.
	 */
	private void openOrDownloadFile(String tempFolder, String url,
			Boolean isPhoto) {
		String path = FileCacheUtils.getExistingFilePath(tempFolder, url);
		if (path == null) {
			downloadFile(url, tempFolder, isPhoto);
		} else {
			File file = new File(path);
			String mimeType = getMimeType(file);
			// office documents are always fetched again before being shown
			if ("application/vnd.ms-powerpoint".equals(mimeType)
					|| "application/vnd.ms-excel".equals(mimeType)
					|| "application/pdf".equals(mimeType)
					|| "application/msword".equals(mimeType)) {
				downloadFile(url, tempFolder, isPhoto);
			} else {
				openFile(file);
			}
		}
	}

	/**
	 * Shows the loading dialog, downloads url into tempFolder and opens the saved file; on failure
	 * the dialog is dismissed and a toast shown. Progress reports are ignored.
	 */
	private void downloadFile(String url, String tempFolder,
			final Boolean isPhoto) {
		DialogUtils.showLoading(activity).show();

		FileTransfer.downloadFile(activity, url, tempFolder, null,new BytesCallback() {
			public void onSuccess(byte[] resultBytes, String path) {
				DialogUtils.dismissLoading();
				File file = new File(path);
				openFile(file);
			}
		}, new TransferFailureListener() {
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtils.dismissLoading();

				Toast.makeText(activity, LanguageManager.translate("fileLoadFailed"),
						Toast.LENGTH_SHORT).show();
			}
		}, new TransferProgressListener() {
			public void onProgress(int bytesWritten, int totalSize) {
			}
		}, isPhoto, null);
	}

	private void selectKnowledgeTab(){
		knowledgeUnderline.setVisibility(View.VISIBLE);
		accessoryUnderline.setVisibility(View.INVISIBLE);		
	}
	
	private void selectAccessoryTab(){
		knowledgeUnderline.setVisibility(View.INVISIBLE);
		accessoryUnderline.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds a resized image URL from the bucket domain, organization id and path and shows it in
	 * imageView, with default_avatar passed for both fallback images. The empty-string check is
	 * null-safe, so a null path is skipped too; getView passes the document's file URL here.
	 */
	private void loadThumbnail(String filePath, ImageView imageView) {
		if (!"".equals(filePath)&&filePath!=null) {
			String newUrl = FileTransfer.buildImageUrl(WiseApplication.getImgBucketDomain(), WiseApplication.getOrganizationId(),
					filePath, "w50h50");
			ImageLoader.displayImageWithError(activity, imageView, newUrl, R.drawable.default_avatar, R.drawable.default_avatar);
		}
	}
	
	/**
	 * Loads one folder's listing in two requests: the subfolders, then the first page of
	 * documents, appended after them so folders come first. The lists are cleared only once the
	 * folder reply succeeds; an error reply leaves rows and the loading dialog as they were.
	 * Callers update folderStack themselves.
	 */
	public void loadFolders(String folderId){
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(0));
		// Folders are not paged: the first 50 subfolders are asked for, and load-more pages
		// documents only.
		params.put("maxResults", String.valueOf(50));
		params.put("entityName", "Folder");
		params.put("fieldNames", "folderName@@@parentFolderId@@@folderId@@@createdBy@@@createdOn");
		// escapeCriteriaValue doubles single quotes so the id stays inside the quoted literal;
		// O'Neil becomes O''Neil.
		params.put("criteria", String.format("parentFolderId = '%s' order by folderName", escapeCriteriaValue(folderId)));
		
		HttpUtils.request("mobileApp/queryListView", params, new WiseResponseHandler(){

			@Override
			public void onSuccess(String content) {
				if(!JsonUtils.isErrorResponse(content)){
					LogUtils.log("folders", ""+content);
					
					DynamicListViewJsonEntity jsonEntity = JsonUtils.parseListView(content);
					// Stored for onRefresh, which rebuilds folder rows from it.
					folderData = jsonEntity.getData(); 					
					names.clear();
					urls.clear();
					ids.clear();
					creators.clear();
					types.clear();
					createdDates.clear();
					sizes.clear();
					objectIds.clear();
					// The old adapter holds its own copies, so this notify leaves its rows until a
					// new adapter is set.
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					
					// The back row is added for every folder except the root, at index 0 where
					// onFileItemClick looks for it.
					if (!folderId.equals(folderStack.get(0))) {
						names.add(LanguageManager.translate("returnToThePreviousDirectory"));
						
						urls.add(null);
						ids.add(null);
						creators.add(null);
						types.add(null);
						createdDates.add(null);
						sizes.add(-1);
						objectIds.add("null");
					}
					
					for(int i=0;i<folderData.size();i++){
						names.add(folderData.get(i).get("folderName"));						
						urls.add(folderData.get(i).get("parentFolderId-value"));
						ids.add(folderData.get(i).get("folderId"));
						creators.add(folderData.get(i).get("createdBy"));
						types.add("f");
						if (folderData.get(i).get("createdOn")!=null && !"".equals(folderData.get(i).get("createdOn"))) {
							createdDates.add(folderData.get(i).get("createdOn").substring(5,10));
						} else {
							createdDates.add(null);
						}
						sizes.add(-1);
						objectIds.add("null");
					}
					
					// A fresh document query is stored for load-more and refresh, with pageOffset
					// back to 0.
					documentQuery =new RequestParams();
					pageOffset = 0;
					documentQuery.put("firstResult", String.valueOf(pageOffset));
					documentQuery.put("maxResults", String.valueOf(pageSize));
					documentQuery.put("entityName", "Document");
					documentQuery.put("fieldNames", "documentId@@@documentFileName@@@documentFileUrl@@@folderId@@@createdOn@@@documentFileSize@@@createdBy@@@documentType");
					documentQuery.put("criteria", String.format("folderId = '%s' order by documentFileName", escapeCriteriaValue(folderId)));
					
					HttpUtils.request("mobileApp/queryListView", documentQuery, new WiseResponseHandler(){

						@Override
						public void onSuccess(String content) {
							if(!JsonUtils.isErrorResponse(content)){
								LogUtils.log("files", ""+content);
								
								List<Map<String,String>> fileData=JsonUtils.parseListView(content).getData();
									
								for(int i=0;i<fileData.size();i++){
									names.add(fileData.get(i).get("documentFileName"));
									urls.add(fileData.get(i).get("documentFileUrl"));
									ids.add(fileData.get(i).get("folderId-value"));
									creators.add(fileData.get(i).get("createdBy"));
									types.add(fileData.get(i).get("documentType"));
									if (fileData.get(i).get("createdOn")!=null && !"".equals(fileData.get(i).get("createdOn"))) {
										createdDates.add(fileData.get(i).get("createdOn").substring(5,10));
									} else {
										createdDates.add(null);
									}
									sizes.add(Integer.parseInt(fileData.get(i).get("documentFileSize")));
									objectIds.add(fileData.get(i).get("documentId"));
								}
								// Fewer than 20 documents turns load-more off; a folder with 7
								// shows them and disables it.
								if (fileData.size() < pageSize) {
									fileList.disableLoadMore();
								} else {
									fileList.enableLoadMore();
								}
								listAdapter=new FileFragmentFolderListAdapter(activity,names,urls,ids,creators,createdDates,sizes,types,objectIds);
								fileList.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
								// Closes the loading dialog, such as the one opened in
								// onCreateView.
								DialogUtils.dismissLoading();
							}
						}
						
					});
				}
			}
		});
		
	}	
	
	/**
	 * Clears the rows and loads the first page of attachments, newest first, with no back row
	 * since attachments form a flat list. The query is kept in attachmentQuery for refresh and
	 * load-more.
	 */
	public void loadAttachments(){
		names.clear();
		urls.clear();
		ids.clear();
		creators.clear();
		types.clear();
		createdDates.clear();
		sizes.clear();
		objectIds.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		
		attachmentQuery =new RequestParams();
		pageOffset = 0;
		attachmentQuery.put("firstResult", String.valueOf(pageOffset));
		attachmentQuery.put("maxResults", String.valueOf(pageSize));
		attachmentQuery.put("entityName", "Attachment");
		attachmentQuery.put("fieldNames", "attachmentId@@@objectId@@@attachmentFileName@@@attachmentFileUrl@@@attachmentFileSize@@@attachmentType@@@createdOn@@@createdBy");
		// This role gets every attachment; any other user sees only attachments they created.
		if(WiseApplication.getRoleId().equals("023-000000000000000000000000000000000000")){
			attachmentQuery.put("criteria", "(1=1) order by createdOn desc");
		}else{
			attachmentQuery.put("criteria", String.format("createdBy = '%s' order by createdOn desc", escapeCriteriaValue(String.valueOf(WiseApplication.getUserId()))));
		}
		
		HttpUtils.request("mobileApp/queryListView", attachmentQuery, new WiseResponseHandler(){

			@Override
			public void onSuccess(String content) {
				LogUtils.log("attachment", content);
				List<Map<String,String>> attachmentData=JsonUtils.parseListView(content).getData();
				LogUtils.log("attachmentData", ""+attachmentData);
				for(int i=0;i<attachmentData.size();i++){
					names.add(attachmentData.get(i).get("attachmentFileName"));
					urls.add(attachmentData.get(i).get("attachmentFileUrl"));
					ids.add(attachmentData.get(i).get("attachmentId"));
					creators.add(attachmentData.get(i).get("createdBy"));
					types.add(attachmentData.get(i).get("attachmentType"));
					if (attachmentData.get(i).get("createdOn")!=null && !"".equals(attachmentData.get(i).get("createdOn"))) {
						createdDates.add(attachmentData.get(i).get("createdOn").substring(5,10));
					} else {
						createdDates.add(null);
					}
					sizes.add(Integer.parseInt(attachmentData.get(i).get("attachmentFileSize")));
					objectIds.add(attachmentData.get(i).get("objectId-value"));
				}
				
				// Load-more is offered only after a full page of 20.
				if (attachmentData.size() < pageSize) {
					fileList.disableLoadMore();
				} else {
					fileList.enableLoadMore();
				}
				LogUtils.log("objectId", ""+String.valueOf(objectIds));
				listAdapter=new FileFragmentFolderListAdapter(activity,names,urls,ids,creators,createdDates,sizes,types,objectIds);
				fileList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
			}
		});
		
	}	
	
	/**
	 * Offers upload and new-folder actions in a dialog 80% of the screen wide; each action checks
	 * its privilege flag and closes the dialog whether or not it proceeds.
	 */
	public void showUploadDialog(){
		View v = LayoutInflater.from(activity).inflate(R.layout.file_fragment_upload_layout, null);
		uploadFileItem=(LinearLayout)v.findViewById(R.id.file_fragment_upload_layout_upload_file);
		createFolderItem=(LinearLayout)v.findViewById(R.id.file_fragment_upload_layout_create_folder);
		LinearLayout dialogLayout = (LinearLayout)v.findViewById(R.id.file_fragment_upload_layout);
		
		final Dialog dialog = new Dialog(activity,R.style.exit_dialog_style);
		dialog.setCanceledOnTouchOutside(true);
		
		uploadFileItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(canCreateDocument){
						Intent intent = new Intent();
						intent.setClass(getActivity(), FileFragmentFileListActivity.class);
						// The target is the top of folderStack, the folder now shown;
						// onActivityResult reloads the list when the started screen returns result
						// code 2007.
						intent.putExtra("folderId", folderStack.get(folderStack.size()-1));
						startActivityForResult(intent, 2007);
						dialog.dismiss();
				}else{
					dialog.dismiss();
					ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
				}
			}
		});
		
		
		createFolderItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canCreateFolder){
					showCreateFolderDialog();
					dialog.dismiss();
				}else{
					dialog.dismiss();
					ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
				}
			}
		});
        
        dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		setDialogWidth(dialog,activity);
		dialog.show();
	}
	
	/**
	 * Asks for a folder name and creates it under currentFolderId. The create handler focuses the
	 * box and asks for the keyboard, then creates only for a non-empty name, else toasts; in both
	 * cases it clears the box and closes the dialog.
	 */
	public void showCreateFolderDialog(){
		View v = LayoutInflater.from(activity).inflate(R.layout.create_new_folder_layout, null);

		final EditText nameEdit=(EditText)v.findViewById(R.id.create_new_folder_nameedt);
		TextView titleText=(TextView)v.findViewById(R.id.create_new_folder_title);
		TextView createButton=(TextView)v.findViewById(R.id.create_new_folder_createbtn);
		TextView cancelButton=(TextView)v.findViewById(R.id.create_new_folder_cancelbtn);
		LinearLayout dialogLayout = (LinearLayout)v.findViewById(R.id.create_new_folder_layout);
		
		titleText.setText(LanguageManager.translate("newAddFolder"));
		final Dialog dialog = new Dialog(activity,R.style.exit_dialog_style);
		dialog.setCanceledOnTouchOutside(true);
		
		createButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nameEdit.setFocusable(true);
				nameEdit.setFocusableInTouchMode(true);
				nameEdit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nameEdit, 0);
					
				if(nameEdit.getText().toString()!=null&&!"".equals(nameEdit.getText().toString())){
					createFolder(currentFolderId, nameEdit.getText().toString());
				}else{
					Toast.makeText(activity, LanguageManager.translate("folderNameCouldnotBeEmpty"), Toast.LENGTH_SHORT).show();
				}
				nameEdit.setText("");
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		setDialogWidth(dialog,activity);
		dialog.show();
	}
	
	/**
	 * Creates the folder from a JSON map of name and parent, then finds its id and navigates into
	 * it, pushing it onto folderStack as a tapped folder would be. If the lookup returns no row
	 * nothing more happens and the shown list is not reloaded.
	 */
	public void createFolder(final String parentFolderId,final String folderName){
		RequestParams params=new RequestParams();
		params.add("entityName", "Folder");

		Map<String,String> folderMap=new HashMap<String,String>();
		folderMap.put("folderName", folderName);
		folderMap.put("parentFolderId", parentFolderId);
		
		params.add("entityData",JsonUtils.toJson(folderMap));
		
		HttpUtils.request("mobileApp/create", params, new WiseResponseHandler(){

			@Override
			public void onSuccess(String content) {
				if(!JsonUtils.isErrorResponse(content)){
					LogUtils.log("create", content);
					Toast.makeText(activity, LanguageManager.translate("folderNameCreatSucceed"), Toast.LENGTH_SHORT).show();
					
					// look up the id of the folder just created
					RequestParams queryParams=new RequestParams();
					queryParams.put("firstResult", String.valueOf(0));
					queryParams.put("maxResults", String.valueOf(1));
					queryParams.put("entityName", "Folder");
					queryParams.put("fieldNames", "folderId");
					// The lookup matches on name within the parent folder and takes the newest
					// result as the new folder, then pushes it onto folderStack.
					queryParams.put("criteria", String.format("folderName = '%s' and parentFolderId = '%s' order by createdOn desc", escapeCriteriaValue(folderName), escapeCriteriaValue(parentFolderId)));
					
					HttpUtils.request("mobileApp/queryListView", queryParams, new WiseResponseHandler(){
						@Override
						public void onSuccess(String content) {
							if(!JsonUtils.isErrorResponse(content)){
								LogUtils.log("newFolderId", content);
								if (JsonUtils.parseListView(content).getData().isEmpty()) {
									return;
								}
								Map<String,String> folderObject=JsonUtils.parseListView(content).getData().get(0);	
								String newFolderId=folderObject.get("folderId");
								LogUtils.log("newFolderId", newFolderId);
								currentFolderId=newFolderId;
								loadFolders(currentFolderId);
								folderStack.add(folderStackIndex+1,currentFolderId);					
								folderStackIndex++;
							}
						}
						
					});
				}
			}
		});
		
	}
	
	/**
	 * Looks up the approval's systemTypeCode and opens ApprovalDetailActivity with the id, type
	 * and a fixed param name; an empty result shows recordNotExistOrDelete instead.
	 */
	public void openApprovalDetail(String approvalId){
		RequestParams params=new RequestParams();
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(1));
		params.put("entityName", "Approval");
		params.put("fieldNames", "systemTypeCode");
		params.put("criteria", String.format("approvalId = '%s'", escapeCriteriaValue(approvalId)));
		HttpUtils.request("mobileApp/queryListView", params, new WiseResponseHandler(){
			
			public void onSuccess(String content) {
				LogUtils.log("approvalParams", content);
				List<Map<String, String>> approvalParams =JsonUtils.parseListView(content).getData();
				if(approvalParams.size()==0){
					Toast.makeText(getActivity(), LanguageManager.translate("recordNotExistOrDelete"), Toast.LENGTH_SHORT).show();
				}else{
					String approvalType = approvalParams.get(0).get("systemTypeCode");

					Intent intent = new Intent();
					intent.setClass(activity, ApprovalDetailActivity.class);
					intent.putExtra("approvalId", approvalId);
					intent.putExtra("approvalType", approvalType);
					intent.putExtra("approvalParam", "ApprovalDetailMsgParam");
					activity.startActivity(intent);
				}
			}
			
		});
	}
	
	/**
	 * Same lookup for an activity record, opening EventViewGraphActivity with the id and system
	 * type.
	 */
	public void openActivityDetail(String activityId){
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(1));
		params.put("entityName", "Activity");
		params.put("fieldNames", "systemTypeCode");
		params.put("criteria", String.format("activityId = '%s'", escapeCriteriaValue(activityId)));
		HttpUtils.request("mobileApp/queryListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtils.log("activityParams", content);
				List<Map<String, String>> activityParams = JsonUtils.parseListView(content).getData();
				LogUtils.log("activityParams", ""+activityParams.toString());
				if (activityParams.size() == 0) {
					Toast.makeText(getActivity(), LanguageManager.translate("recordNotExistOrDelete"), Toast.LENGTH_SHORT).show();
				} else {
					String systemType = activityParams.get(0).get("systemTypeCode");
					Intent intent = new Intent();
					intent.setClass(getActivity(), EventViewGraphActivity.class);
					// 活动id
					intent.putExtra("activityId", activityId);
					// 系统类型
					intent.putExtra("systemType", systemType);
					intent.putExtra("eventMsgParam", "eventCheckParam");
					startActivity(intent);
				}

			}
		});
	}
	
	/**
	 * Doubles each single quote so a value can sit inside '...' in a criteria string: a'b becomes
	 * a''b. null passes through, and String.format then writes the text null.
	 */
	private static String escapeCriteriaValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Sets the dialog window to 80% of the screen width, truncated: 1080 px wide gives 864 px.
	 * context must be an Activity, as it is cast to one.
	 */
	private static void setDialogWidth(Dialog dialog,Context context){
		Window window = dialog.getWindow();
		
		int screenWidth=((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams layoutParams=window.getAttributes();
		layoutParams.width=(int) (screenWidth*0.8);
		
		window.setAttributes(layoutParams);
	}
	
	/**
	 * Renders rows from its own copies of the fragment's parallel lists and, through getView,
	 * wires each row's select icon to the fragment's shared toolbars. Because it copies, changes
	 * to the fragment lists show only when a new adapter is set.
	 */
	public class FileFragmentFolderListAdapter extends BaseAdapter{

		/**
		 * Views of one row; several TextViews (id, parent, flag, object id) carry the row's data,
		 * and click handlers read it back from them.
		 */
		public class FolderItemHolder{
			public TextView nameView;
			public ImageView iconView;
			public TextView folderIdView;
			public TextView createdByView;
			public TextView parentIdView;
			public ImageView operationIconView;
			public TextView flagView;
			public TextView createdOnView;
			public TextView sizeView;
			public LinearLayout detailLayout;
			public TextView comeView;
			public TextView sourceView;
			public TextView objectIdView;
		}
		
		/**
		 * Copies of the eight fragment lists in the same order; folderName's size is the row
		 * count.
		 */
		private ArrayList<String> folderName =new ArrayList<String>();
		private ArrayList<String> parentFolderId=new ArrayList<String>();
		private ArrayList<String> folderId =new ArrayList<String>();
		private ArrayList<String> createdBy=new ArrayList<String>();
		private ArrayList<String> flag =new ArrayList<String>();
		private ArrayList<String> createdOn=new ArrayList<String>();
		private ArrayList<Integer> folderSize =new ArrayList<Integer>();
		private ArrayList<String> objectId =new ArrayList<String>();
		
		private Context context;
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
		
		
		@SuppressLint("UseSparseArrays")
		public FileFragmentFolderListAdapter(Context context, ArrayList<String> name,ArrayList<String> url,ArrayList<String> id ,ArrayList<String> creatBy,ArrayList<String> createOn ,ArrayList<Integer> size ,ArrayList<String> types ,ArrayList<String> objectIds) {
			this.context=context;
			// Each list is cleared and filled from the argument, so the adapter's rows are
			// independent of later clears of the fragment lists.
			this.folderName.clear();
			this.folderName.addAll(name);
			this.parentFolderId.clear();
			this.parentFolderId.addAll(url);
			this.folderId.clear();
			this.folderId.addAll(id);
			this.createdBy.clear();
			this.createdBy.addAll(creatBy);
			this.folderSize.clear();
			this.folderSize.addAll(size);
			this.createdOn.clear();
			this.createdOn.addAll(createOn);
			this.flag.clear();
			this.flag.addAll(types);
			this.objectId.clear();
			this.objectId.addAll(objectIds);
			// The icon bitmaps are decoded anew for each adapter instance.
			folder=BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
			file=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_image);
			back=BitmapFactory.decodeResource(context.getResources(), R.drawable.fileback);
			world=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_doc);
			txt=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_txt);
			ppt=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_ppt);
			excel=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_xls);
			pdf=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_pdf);
			mp3=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_mp3);
			wma=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_wma);
			aac=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_aac);
			wav=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_wav);
			gp=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_3gp);
			mp4=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_mp4);
			rmvb=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_rmvb);
			rm=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_rm);
			avi=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_avi);
			png=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_png);
			jpg=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_jpg);
			gif=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_gif);
			jpeg=BitmapFactory.decodeResource(context.getResources(),R.drawable.small_ico_jpeg);
			bmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_bmp);
			// Resets the shared selection map to false for each row, so a new list starts with
			// nothing selected and getView can unbox any of its positions.
			selectedItems.clear();
			for(int i=0;i<name.size();i++){
				selectedItems.put(i, false);
			}
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			String fileName=folderName.get(position);
			final String fileParentId=parentFolderId.get(position);
			final String fileId=folderId.get(position);
			String fileCreatedBy=createdBy.get(position);
			final String fileFlag=flag.get(position);
			String filecreateOn = createdOn.get(position);
			final Integer filesize = folderSize.get(position);
			final String fileobjectId = objectId.get(position);
			
			final FolderItemHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.file_fragment_folderlist_item, null);
				holder=new FolderItemHolder();
				
				holder.nameView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_foldername);
				holder.iconView=(ImageView)convertView.findViewById(R.id.file_fragment_folderlist_item_foldericon);
				holder.folderIdView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_folderid);
				holder.createdByView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_createdby);
				holder.parentIdView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_parentfolderid);
				holder.flagView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_flag);
				holder.createdOnView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_createdon);
				holder.sizeView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_foldersize);	
				holder.detailLayout=(LinearLayout)convertView.findViewById(R.id.file_fragment_folderlist_item_detail);
				holder.comeView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_come);
				holder.sourceView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_source);
				holder.objectIdView=(TextView)convertView.findViewById(R.id.file_fragment_folderlist_item_objectid);
				convertView.setTag(holder);
			}else{
				holder=(FolderItemHolder)convertView.getTag();
			}
			
			// operationIconView is looked up on every call, also for recycled rows.
			holder.operationIconView=(ImageView)convertView.findViewById(R.id.file_fragment_folderlist_item_operationimg);
			holder.nameView.setText(fileName);		
			holder.folderIdView.setText(fileId);
			holder.objectIdView.setText(fileobjectId);
			holder.parentIdView.setText(fileParentId);
			holder.flagView.setText(fileFlag);			
			// Size label: -1 hides it; under 100 bytes shows <1KB; under 100000 divides by 1024
			// (1536 gives 1.5KB); larger divides by 1024 twice (2621440 gives 2.5M). ###.# keeps
			// at most one decimal and drops a zero one, so 5120 gives 5KB.
			if(filesize==-1){
				holder.sizeView.setVisibility(View.GONE);				
			}else{
				holder.sizeView.setVisibility(View.VISIBLE);	
				if (filesize < 100) {
					holder.sizeView.setText("<1KB | " );
				} else if (filesize < 100000) {
					DecimalFormat df = new DecimalFormat("###.#");
					holder.sizeView.setText(df.format((Double.parseDouble(filesize.toString())/1024))+"KB | ");
				} else {
					DecimalFormat df = new DecimalFormat("###.#");
					holder.sizeView.setText(df.format(Double.parseDouble(filesize.toString())/1024/1024)+"M | ");
				}
			}
			
			// Attachment rows also show their source and creator.
			if (currentEntity.equals(attachmentLabel)) {
				holder.comeView.setVisibility(View.VISIBLE);
				holder.sourceView.setVisibility(View.VISIBLE);
				holder.createdByView.setVisibility(View.VISIBLE);
				
				// the id prefix tells which kind of record the attachment belongs to
				if (fileobjectId != null && !"".equals(fileobjectId)) {
					// The prefix is the first three characters, so fileobjectId needs at least
					// three; other prefixes set no source text.
					if (fileobjectId.substring(0, 3).equals("004")) {
						holder.sourceView.setText(LanguageManager.translate("freshLog"));
					} else if (fileobjectId.substring(0, 3).equals("002")) {
						holder.sourceView.setText(LanguageManager.translate("customerEnclosure"));
					} else if (fileobjectId.substring(0, 3).equals("011")) {
						holder.sourceView.setText(LanguageManager.translate("approvalEnclosure"));
					} else if (fileobjectId.substring(0, 3).equals("006")) {
						holder.sourceView.setText(LanguageManager.translate("commentEnclosure"));
					}
				}
				holder.createdByView.setText(" | by "+fileCreatedBy);
			}
			holder.createdOnView.setText(fileCreatedBy);
					
			// Net effect: a dotted name whose flag is not "f" is a file. The extension is found by
			// substring search in this order and the first match wins; .rmvb is tested before .rm
			// because ".rm" also occurs in ".rmvb", and "txt" matches anywhere in the name.
			if (fileName.contains(".") && (!fileName.contains(".")||!"f".equals(fileFlag))) {
				holder.operationIconView.setVisibility(View.VISIBLE);
				if(fileName.contains("txt")){
					holder.iconView.setImageBitmap(txt);
				}
				else if(fileName.contains(".doc")||fileName.contains(".docx")){
					holder.iconView.setImageBitmap(world);
				}
				else if(fileName.contains(".ppt")||fileName.contains(".pptx")){
					holder.iconView.setImageBitmap(ppt);
				}
				else if(fileName.contains(".xls")||fileName.contains(".xlsx")){
					holder.iconView.setImageBitmap(excel);
				}
				else if(fileName.contains(".pdf")){
					holder.iconView.setImageBitmap(pdf);
				}
				else if(fileName.contains(".mp3")){
					holder.iconView.setImageBitmap(mp3);
				}
				else if(fileName.contains(".wma")){
					holder.iconView.setImageBitmap(wma);
				}
				else if(fileName.contains(".aac")){
					holder.iconView.setImageBitmap(aac);
				}
				else if(fileName.contains(".wav")){
					holder.iconView.setImageBitmap(wav);
				}
				else if(fileName.contains(".3gp")){
					holder.iconView.setImageBitmap(gp);
				}
				else if(fileName.contains(".mp4")){
					holder.iconView.setImageBitmap(mp4);
				}
				else if(fileName.contains(".rmvb")){
					holder.iconView.setImageBitmap(rmvb);
				}
				else if(fileName.contains(".rm")){
					holder.iconView.setImageBitmap(rm);
				}
				else if(fileName.contains(".avi")){
					holder.iconView.setImageBitmap(avi);
				}
				else if(fileName.contains(".png")||fileName.contains(".jpg")||fileName.contains(".gif")||fileName.contains(".jpeg")||fileName.contains(".bmp")){
					String parentFileId = holder.parentIdView.getText().toString();
					loadThumbnail(parentFileId, holder.iconView);
				}
				else{
					holder.iconView.setImageBitmap(file);
				}
			} else if(fileName.equals(LanguageManager.translate("returnToThePreviousDirectory"))||fileName.equals(LanguageManager.translate("returnToRootDirectory"))){
				holder.iconView.setImageBitmap(back);
				holder.operationIconView.setVisibility(View.GONE);
				holder.sizeView.setVisibility(View.GONE);
				holder.createdOnView.setVisibility(View.GONE);
			}else{
				// Anything else is drawn as a folder.
				holder.operationIconView.setVisibility(View.VISIBLE);
				holder.createdOnView.setVisibility(View.VISIBLE);
				holder.iconView.setImageBitmap(folder);
			}
			
			// Unboxing the map entry needs the constructor to have filled this position.
			boolean isSelected=selectedItems.get(position);
			if(isSelected){
				holder.operationIconView.setImageResource(R.drawable.selected_item);
			}else{
				holder.operationIconView.setImageResource(R.drawable.unselected_item);
			}
			
			holder.operationIconView.setTag(Integer.valueOf(position));	
			holder.sourceView.setTag(Integer.valueOf(position));
			
			// The source label links to the owning record: a log opens the activity detail, an
			// approval attachment opens the approval; other sources do nothing.
			holder.sourceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String selectedFileObjectId=holder.objectIdView.getText().toString();
					if (holder.sourceView.getText().toString().equals(LanguageManager.translate("freshLog"))) {
						openActivityDetail(selectedFileObjectId);
					}else if (holder.sourceView.getText().toString().equals(LanguageManager.translate("approvalEnclosure"))) {
						openApprovalDetail(selectedFileObjectId);
					}
				}
			});
			
			// Toggles this row as the single selection and binds the shared toolbar to it.
			holder.operationIconView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("position:"+position+"---------isSelected-----------------"+String.valueOf(selectedItems.get(position)));
					
					List<Integer> pCodeList = new ArrayList<Integer>();
					pCodeList.add(Privileges.CREATE_FOLDER.getCode());
					pCodeList.add(Privileges.READ_FOLDER.getCode());
					pCodeList.add(Privileges.WRITE_FOLDER.getCode());
					pCodeList.add(Privileges.DELETE_FOLDER.getCode());
					pCodeList.add(Privileges.CREATE_DOCUMENT.getCode());
					pCodeList.add(Privileges.READ_DOCUMENT.getCode());
					pCodeList.add(Privileges.WRITE_DOCUMENT.getCode());
					pCodeList.add(Privileges.DELETE_DOCUMENT.getCode());
										
					RequestParams params = new RequestParams();
					params.put("pCodeList", JsonUtils.toJson(pCodeList));
					
					if(holder.flagView.getText().toString().equals("f")){
						params.put("objectId", holder.folderIdView.getText().toString());						
					}else{
						params.put("objectId", holder.objectIdView.getText().toString());
					}
					
					boolean isSelected=selectedItems.get(position);
					// On the knowledge tab, selecting first clears every row's flag so one row is
					// selected, then shows the toolbar and rebinds rename, move, delete and
					// download to this row's holder; the toolbar acts on the row selected last.
					if (currentEntity.equals(knowledgeLibraryLabel)) {
						selectedFileName=holder.nameView.getText().toString();

						if(isSelected){
							holder.operationIconView.setImageResource(R.drawable.unselected_item);
							selectedItems.put(position, false);
							// Deselecting also hides a pending move bar.
							moveButtons.setVisibility(View.INVISIBLE);
							operationToolbar.setVisibility(View.INVISIBLE);	
						}
						else{
							holder.operationIconView.setImageResource(R.drawable.selected_item);
							for(int i=0;i<folderName.size();i++){
								selectedItems.put(i, false);
							}					
							selectedItems.put(position, true);
							operationToolbar.setVisibility(View.VISIBLE);
							
							setupRenameButton(holder);
							setupMoveButton(holder);
							setupDeleteButton(position, holder);
																
							setupDownloadButton(holder);
						}
								
						// Redraws so the previous selection's icon turns off.
						listAdapter.notifyDataSetChanged();
						
					} else if (currentEntity.equals(attachmentLabel)) {
						if(isSelected){
							holder.operationIconView.setImageResource(R.drawable.unselected_item);
							selectedItems.put(position, false);
							moveButtons.setVisibility(View.INVISIBLE);
							accessoryToolbar.setVisibility(View.INVISIBLE);
						}else{
							holder.operationIconView.setImageResource(R.drawable.selected_item);
							for(int i=0;i<folderName.size();i++){
								selectedItems.put(i, false);
							}					
							selectedItems.put(position, true);
							accessoryToolbar.setVisibility(View.VISIBLE);
						}
						
						// Attachment download passes the row's URL, name and attachment type to
						// the download screen; this and the record button are rebound on each tap
						// of the icon.
						accessoryDownloadButton.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), FileFragmentDownloadActivity.class);
								String fileUrl=holder.parentIdView.getText().toString();
								String fileName= holder.nameView.getText().toString();
								String name = holder.flagView.getText().toString();
								intent.putExtra("downloadFileUrl", fileUrl);
								intent.putExtra("downloadFileName", fileName);
								intent.putExtra("type", name);
								getActivity().startActivity(intent);	
							}
						});
						
						// Opens the owning record the same way as tapping the source label.
						accessoryRecordButton.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								String selectedFileObjectId=holder.objectIdView.getText().toString();
								if (holder.sourceView.getText().toString().equals(LanguageManager.translate("freshLog"))) {
									openActivityDetail(selectedFileObjectId);
								}else if (holder.sourceView.getText().toString().equals(LanguageManager.translate("approvalEnclosure"))) {
									openApprovalDetail(selectedFileObjectId);
								}
							}
						});
						listAdapter.notifyDataSetChanged();
					}

					
				}

				// The button refuses names with no dot or a leading dot, treating them as folders:
				// "Plans" and ".hidden" are refused, "a.pdf" is downloaded. The URL comes from
				// parentIdView, which holds the file URL for documents.
				private void setupDownloadButton(final FolderItemHolder holder) {
					downloadButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {	
							if (selectedFileName.indexOf(".")==-1 || selectedFileName.indexOf(".")==0) {
								Toast.makeText(activity, LanguageManager.translate("folderCannotBeDownloaded"), Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(), FileFragmentDownloadActivity.class);
								String fileUrl=holder.parentIdView.getText().toString();
								String fileName= holder.nameView.getText().toString();
								intent.putExtra("downloadFileUrl", fileUrl);
								intent.putExtra("downloadFileName", fileName);
								intent.putExtra("type", "file");
								getActivity().startActivity(intent);
							}
						}
					});
				}

				// Asks for confirmation, then deletes by id: the folder id for rows flagged "f",
				// otherwise the object id, which holds the document id. Folder deletes need
				// canDeleteFolder and document deletes canDeleteDocument.
				private void setupDeleteButton(final int position, final FolderItemHolder holder) {
					deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {	
							if(holder.flagView.getText().toString().equals("f")){
								if(canDeleteFolder){
									View view = LayoutInflater.from(context).inflate(R.layout.app_exit_dialog, null);
							        
							        TextView warnTextView =(TextView) view.findViewById(R.id.app_eixt_warn_tv);
							        LinearLayout dialogLayout = (LinearLayout)view.findViewById(R.id.app_exit_lay);
							        TextView cancelBtn = (TextView) view.findViewById(R.id.app_exit_cancle);
							        TextView sureBtn = (TextView) view.findViewById(R.id.app_exit_sure);
			
							        warnTextView.setText(LanguageManager.translate("sureToDeleteTheFolder"));
							        
							        final Dialog dialog = new Dialog(context,R.style.exit_dialog_style);
							        dialog.setCanceledOnTouchOutside(true);
							        sureBtn.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();	
											DialogUtils.showLoading(activity).show();
											RequestParams params=new RequestParams();
											params.put("entityId", holder.folderIdView.getText().toString());	
											
											HttpUtils.request("mobileApp/delete", params, new WiseResponseHandler(){
												@Override
												public void onSuccess(String content) {
													if(!JsonUtils.isErrorResponse(content)){
														LogUtils.log("deleteFolder", ""+content);
													
														// On success the row at the captured position is
														// removed from all eight adapter lists together so
														// they stay aligned; the fragment's own lists still
														// hold it until the next load.
														folderName.remove(position);
														folderId.remove(position);
														createdBy.remove(position);
														parentFolderId.remove(position);
														flag.remove(position);
														createdOn.remove(position);
														folderSize.remove(position);
														objectId.remove(position);
														
														for(int i=0;i<folderName.size();i++){
															selectedItems.put(position, false);
														}
														
														listAdapter.notifyDataSetChanged();
														DialogUtils.dismissLoading();
														Toast.makeText(activity, LanguageManager.translateWithFallback("delete", "success"), Toast.LENGTH_SHORT).show();
													
														operationToolbar.setVisibility(View.INVISIBLE);											
													}
												}
											});
							}
								});
									
									cancelBtn.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									
								dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
								setDialogWidth(dialog,activity);
								dialog.show();
							}else{
								ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
							}
							}else{
								if (canDeleteDocument) {									
								View view = LayoutInflater.from(context).inflate(R.layout.app_exit_dialog, null);
						        
						        TextView warnTextView =(TextView) view.findViewById(R.id.app_eixt_warn_tv);
						        LinearLayout dialogLayout = (LinearLayout)view.findViewById(R.id.app_exit_lay);
						        TextView cancelBtn = (TextView) view.findViewById(R.id.app_exit_cancle);
						        TextView sureBtn = (TextView) view.findViewById(R.id.app_exit_sure);
		
						        warnTextView.setText(LanguageManager.translate("sureWantToDelete"));
						        
						        final Dialog dialog = new Dialog(context,R.style.exit_dialog_style);
						        dialog.setCanceledOnTouchOutside(true);
						        sureBtn.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();	
										DialogUtils.showLoading(activity).show();
										RequestParams params=new RequestParams();
										params.put("entityId", holder.objectIdView.getText().toString());	
										
										HttpUtils.request("mobileApp/delete", params, new WiseResponseHandler(){
											@Override
											public void onSuccess(String content) {
												if(!JsonUtils.isErrorResponse(content)){
													LogUtils.log("deleteFolder", ""+content);
												
													folderName.remove(position);
													folderId.remove(position);
													createdBy.remove(position);
													parentFolderId.remove(position);
													flag.remove(position);
													createdOn.remove(position);
													folderSize.remove(position);
													objectId.remove(position);
													
													for(int i=0;i<folderName.size();i++){
														selectedItems.put(position, false);
													}
													
													listAdapter.notifyDataSetChanged();
													DialogUtils.dismissLoading();
													Toast.makeText(activity, LanguageManager.translateWithFallback("delete", "success"), Toast.LENGTH_SHORT).show();
												
													operationToolbar.setVisibility(View.INVISIBLE);											
												}
											}
										});
						}
							});
								
								cancelBtn.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
							dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
							setDialogWidth(dialog,activity);
							dialog.show();
						}else{
							ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
						}
							}
						}
					});
				}				

				// Starts a move: the toolbar is swapped for the OK/cancel bar, the user navigates
				// to the target folder, and OK sets the item's parent to the top of folderStack.
				// Cancel brings the toolbar back. Folders need canWriteFolder and documents
				// canWriteDocument.
				private void setupMoveButton(final FolderItemHolder holder) {
					moveButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(holder.flagView.getText().toString().equals("f")){
								if(canWriteFolder){
								operationToolbar.setVisibility(View.INVISIBLE);
								moveButtons.setVisibility(View.VISIBLE);
								moveCancelButton.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										moveButtons.setVisibility(View.INVISIBLE);										
										operationToolbar.setVisibility(View.VISIBLE);
									}
								});
								
								// moves the item into the folder currently shown
								moveOkButton.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										RequestParams params=new RequestParams();
										// A folder move sends its name, id and new parent id as
										// JSON to update.
										params.put("entityName", "Folder");
										Map<String,String> map=new HashMap<String,String>();
										map.put("folderName", holder.nameView.getText().toString());
										map.put("folderId", holder.folderIdView.getText().toString());
										map.put("parentFolderId", folderStack.get(folderStack.size()-1));
										params.put("entityData", JsonUtils.toJson(map));
										
										HttpUtils.request("mobileApp/update", params, new WiseResponseHandler(){
											@Override
											public void onSuccess(String content) {
												if(!JsonUtils.isErrorResponse(content)){
													moveButtons.setVisibility(View.INVISIBLE);										
													operationToolbar.setVisibility(View.VISIBLE);
													// Reloads the target folder so the moved item
													// appears there.
													loadFolders(folderStack.get(folderStack.size()-1));
												}
											}
										});
										
									}
								});
								
									}else{
										ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
									}
							}else{
								if (canWriteDocument) {
									operationToolbar.setVisibility(View.INVISIBLE);
									moveButtons.setVisibility(View.VISIBLE);
									moveCancelButton.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											moveButtons.setVisibility(View.INVISIBLE);										
											operationToolbar.setVisibility(View.VISIBLE);
										}
									});
									
									moveOkButton.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											RequestParams params=new RequestParams();
											// A document move sends its new folder id with the id,
											// name and URL it already had.
											params.put("entityName", "Document");
											Map<String,String> map=new HashMap<String,String>();
											map.put("folderId", folderStack.get(folderStack.size()-1));
											map.put("documentId", holder.objectIdView.getText().toString());
											map.put("documentFileName", holder.nameView.getText().toString());
											map.put("documentFileUrl", holder.parentIdView.getText().toString());
											params.put("entityData", JsonUtils.toJson(map));
											
											HttpUtils.request("mobileApp/update", params, new WiseResponseHandler(){
												@Override
												public void onSuccess(String content) {
													if(!JsonUtils.isErrorResponse(content)){
														moveButtons.setVisibility(View.INVISIBLE);										
														operationToolbar.setVisibility(View.INVISIBLE);
														loadFolders(folderStack.get(folderStack.size()-1));
													}
												}
											});
											
										}
									});
									
								}else{
									ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
								}
							}
						}
					});
				}

				// Opens a rename dialog prefilled with the current name and, on confirm, updates
				// the folder or document with the new name, then reloads the folder at the top of
				// folderStack. Folders need canWriteFolder, documents canWriteDocument.
				private void setupRenameButton(final FolderItemHolder holder) {
					renameButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(holder.flagView.getText().toString().equals("f")){
								if(canWriteFolder){
							View view = LayoutInflater.from(activity).inflate(R.layout.rename_dialog_view, null);
					        
							renameEdit=(EditText)view.findViewById(R.id.rename_dialog_view_renameedt);
							renameEdit.setText(holder.nameView.getText().toString());
					        TextView cancelBtn = (TextView) view.findViewById(R.id.rename_dialog_view_cancle);
					        TextView sureBtn = (TextView) view.findViewById(R.id.rename_dialog_view_sure);
					        LinearLayout dialogLayout = (LinearLayout)view.findViewById(R.id.rename_dialog_layout);
					        
					        final Dialog dialog = new Dialog(context,R.style.exit_dialog_style);
					        dialog.setCanceledOnTouchOutside(true);
					        
					        cancelBtn.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					        sureBtn.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									String newName=renameEdit.getText().toString();
									// the name is already used in this list
									if(folderName.contains(newName)){
										// The check covers every row in the list, the row itself
										// included, so confirming an unchanged name also opens the
										// name-exists dialog and sends nothing.
										View view = LayoutInflater.from(activity).inflate(R.layout.rename_dialog_exist_view, null);
								        TextView sureBtn = (TextView) view.findViewById(R.id.rename_dialog_exist_view_sure);
								        LinearLayout dialogLayout = (LinearLayout)view.findViewById(R.id.rename_dialog_exist_layout);
								        
								        final Dialog dialog = new Dialog(context,R.style.exit_dialog_style);
								        dialog.setCanceledOnTouchOutside(true);
								        
								        sureBtn.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialog.dismiss();
							}
						});
											
											dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
											dialog.setCanceledOnTouchOutside(true);
											setDialogWidth(dialog,context);
											dialog.show();		
										
						} else{
							RequestParams params=new RequestParams();
							params.put("entityName", "Folder");
							Map<String,String> map=new HashMap<String,String>();
							map.put("folderName", newName);
							map.put("folderId", holder.folderIdView.getText().toString());
							// Folder id and parent id are sent unchanged, so only the name
							// differs.
							map.put("parentFolderId", holder.parentIdView.getText().toString());
							params.put("entityData", JsonUtils.toJson(map));
								
							HttpUtils.request("mobileApp/update", params, new WiseResponseHandler(){
								@Override
								public void onSuccess(String content) {
									if(!JsonUtils.isErrorResponse(content)){
										dialog.dismiss();
										Toast.makeText(activity, LanguageManager.translateWithFallback("rename", "success"), Toast.LENGTH_SHORT).show();
										loadFolders(folderStack.get(folderStack.size()-1));	
										operationToolbar.setVisibility(View.INVISIBLE);
									}
								}
							});
				}										
					}
								});
								dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
								dialog.setCanceledOnTouchOutside(true);
								setDialogWidth(dialog,context);
								dialog.show();		
									}else{
										ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
									}
							}else{
								if (canWriteDocument) {
									View view = LayoutInflater.from(activity).inflate(R.layout.rename_dialog_view, null);
							        
									renameEdit=(EditText)view.findViewById(R.id.rename_dialog_view_renameedt);
									renameEdit.setText(holder.nameView.getText().toString());
							        TextView cancelBtn = (TextView) view.findViewById(R.id.rename_dialog_view_cancle);
							        TextView sureBtn = (TextView) view.findViewById(R.id.rename_dialog_view_sure);
							        LinearLayout dialogLayout = (LinearLayout)view.findViewById(R.id.rename_dialog_layout);
							        
							        final Dialog dialog = new Dialog(context,R.style.exit_dialog_style);
							        dialog.setCanceledOnTouchOutside(true);
							        
							        cancelBtn.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							        sureBtn.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											String newName=renameEdit.getText().toString();
											if(folderName.contains(newName)){
												View view = LayoutInflater.from(activity).inflate(R.layout.rename_dialog_exist_view, null);
										        TextView sureBtn = (TextView) view.findViewById(R.id.rename_dialog_exist_view_sure);
										        LinearLayout dialogLayout = (LinearLayout)view.findViewById(R.id.rename_dialog_exist_layout);
										        
										        final Dialog dialog = new Dialog(context,R.style.exit_dialog_style);
										        dialog.setCanceledOnTouchOutside(true);
										        
										        sureBtn.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														dialog.dismiss();
									}
								});
													
													dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
													dialog.setCanceledOnTouchOutside(true);
													setDialogWidth(dialog,context);
													dialog.show();		
												
								}
							else{
								RequestParams params=new RequestParams();
								params.put("entityName", "Document");
								Map<String,String> map=new HashMap<String,String>();
								// folderIdView holds the folderId-value for documents, so the
								// document stays in its folder while its name changes.
								map.put("folderId", holder.folderIdView.getText().toString());
								map.put("documentId", holder.objectIdView.getText().toString());
								map.put("documentFileName", newName);
								map.put("documentFileUrl", holder.parentIdView.getText().toString());
								params.put("entityData", JsonUtils.toJson(map));
									
								HttpUtils.request("mobileApp/update", params, new WiseResponseHandler(){
									@Override
									public void onSuccess(String content) {
										if(!JsonUtils.isErrorResponse(content)){
											dialog.dismiss();
											Toast.makeText(activity, LanguageManager.translateWithFallback("rename", "success"), Toast.LENGTH_SHORT).show();
											loadFolders(folderStack.get(folderStack.size()-1));	
											operationToolbar.setVisibility(View.INVISIBLE);
										}
									}
								});
					}										
						}
									});
									dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
									dialog.setCanceledOnTouchOutside(true);
									setDialogWidth(dialog,context);
									dialog.show();		
								}else{
									ToastUtils.showToast(activity, LanguageManager.translate("noPrivilegeOperation"));
								}
							
						}
						}
					});
				}
			});		
			
			// Tapping the row body clears any other selection and hides the toolbars unless this
			// row is selected, then navigates or opens the file through onFileItemClick with
			// values read back from the row's TextViews.
			holder.detailLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
										
					boolean isSelected=selectedItems.get(position);
					if(!isSelected){
						operationToolbar.setVisibility(View.INVISIBLE);
						accessoryToolbar.setVisibility(View.INVISIBLE);
						for(int i=0;i<folderName.size();i++){
							selectedItems.put(i, false);
						}
						listAdapter.notifyDataSetChanged();
					}
					
					String fileUrl=holder.parentIdView.getText().toString();
					String fileId= holder.folderIdView.getText().toString();
					String fileName=holder.nameView.getText().toString();
					String name = holder.flagView.getText().toString();
					
					onFileItemClick(fileUrl, fileName, name, fileId, position);
				}});
			
			// The icon tap does the same as a tap on the row body.
			holder.iconView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
										
					boolean isSelected=selectedItems.get(position);
					if(!isSelected){
						operationToolbar.setVisibility(View.INVISIBLE);
						accessoryToolbar.setVisibility(View.INVISIBLE);
						for(int j=0;j<folderName.size();j++){
							selectedItems.put(j, false);
						}
						listAdapter.notifyDataSetChanged();
					}
					
					String fileUrl=holder.parentIdView.getText().toString();
					String fileId=holder.folderIdView.getText().toString();
					String fileName=holder.nameView.getText().toString();
					String name = holder.flagView.getText().toString();
					onFileItemClick(fileUrl, fileName, name, fileId, position);
				}});
			
			return convertView;
		}

}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        if(resultCode == 2007){
        	if(accessoryUnderline.getVisibility()==View.VISIBLE){						
        		loadAttachments();
			}else{
				loadFolders(currentFolderId);
			}
        	listAdapter.notifyDataSetChanged();
        	operationToolbar.setVisibility(View.INVISIBLE);
        	
        }
    }
	
	/**
	 * Opens a file only if FileOpener accepts it; otherwise nothing happens. PowerPoint, Excel,
	 * PDF and Word types open in FileShowActivity with FileTransfer.currentDownloadUrl, and
	 * openOrDownloadFile sends these types through downloadFile each time, so openFile runs for
	 * them straight after a download. Other types go to an app handling ACTION_VIEW for their MIME
	 * type, and a missing one gives a toast.
	 */
	public void openFile(File share_file) {
		if (FileOpener.isOpenableFile(activity, share_file)) {
			String mimeType;
			Intent intent = new Intent();
			mimeType = getMimeType(share_file);
			if ("application/vnd.ms-powerpoint".equals(mimeType)
					|| "application/vnd.ms-excel".equals(mimeType)
					|| "application/pdf".equals(mimeType)
					|| "application/msword".equals(mimeType)) {
				intent.setClass(activity, FileShowActivity.class);
				intent.putExtra("crmParam", FileTransfer.currentDownloadUrl);
				if ("application/pdf".equals(mimeType)) {
					intent.putExtra("isPdfFile", true);
				}
				System.out.println("crmParam:" + FileTransfer.currentDownloadUrl);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// 根据不同文件类型打开文件选择对应的应用进行处理
				FileOpener.setFileDataAndType(intent, share_file, mimeType);
			}
			try {
				this.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, LanguageManager.translate("thisFileCannotBeOpened"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	private String getMimeType(File share_file) {
		String type = "*/*";
		String filePath = share_file.getName();
		if (filePath.length() == 0 || !filePath.contains(".")) {
			return type;
		}
		String fileEnd = filePath.substring(filePath.lastIndexOf(".") + 1,
				filePath.length()).toLowerCase();
		if (fileEnd.equals("wma") || fileEnd.equals("mp3")
				|| fileEnd.equals("wav") || fileEnd.equals("aac")
				|| fileEnd.equals("amr")) {
			type = "audio/*";
		} else if (fileEnd.equals("mp4") || fileEnd.equals("3gp")
				|| fileEnd.equals("rmvb") || fileEnd.equals("rm")
				|| fileEnd.equals("avi")) {
			type = "video/*";
		} else if (fileEnd.equals("jpg") || fileEnd.equals("png")
				|| fileEnd.equals("jpeg") || fileEnd.equals("bmp")
				|| fileEnd.equals("gif")) {
			type = "image/*";
		} else if (fileEnd.equals("ppt") || fileEnd.equals("pptx")) {
			type = "application/vnd.ms-powerpoint";
		} else if (fileEnd.equals("xls") || fileEnd.equals("xlsx")) {
			type = "application/vnd.ms-excel";
		} else if (fileEnd.equals("pdf")) {
			type = "application/pdf";
		} else if (fileEnd.equals("doc") || fileEnd.equals("docx")) {
			type = "application/msword";
		} else if (fileEnd.equals("txt") || fileEnd.equals("html")) {
			type = "text/plain";
		} else {
			type = "*/*";
		}
		return type;
	}
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the list with the current time
	 * formatted by DateUtils2.formatMinute.
	 */
	private void stopListRefreshing() {
		fileList.stopRefresh();
		fileList.stopLoadMore();
		fileList.setRefreshTime(DateUtils2.formatMinute(new Date()));
    }
}
