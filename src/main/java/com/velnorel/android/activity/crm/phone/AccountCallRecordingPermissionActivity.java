/*
 * Builds a screen of permission rows and keeps each row's status label in a map keyed by its
 * request code as a string. onCreate sets up the views, then addPermissionItems calls
 * createPermissionItem once per row. That method sets the row's first status and picks a tap
 * action by viewType. onResume re-checks the four permission rows (codes 301 to 304) through the
 * same map, so the labels follow changes made in system settings. onRequestPermissionsResult turns
 * a label green on grant, or opens the app details settings page when no rationale is to be shown.
 */
package com.velnorel.android.activity.crm.phone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

import com.velnorel.android.utils.PermissionHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.velnorel.android.utils.PreferenceStore;

import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.PermissionManager;
import com.velnorel.android.utils.ToastUtils;

public class AccountCallRecordingPermissionActivity extends BaseActivity {
	public ImageView backButton;
	public TextView titleText;
	public Button helpButton;
	public LinearLayout contentLayout,permissionContainer;
	public ListView logListView;
	public TextView hintText;
	
	
	/**
	 * Status label of each row, keyed by the request code as text. It is filled by
	 * createPermissionItem and read by refreshPermissionStatus and onRequestPermissionsResult, and
	 * it stays null until addPermissionItems runs.
	 */
	public Map<String,TextView> itemViews;

	/**
	 * One array per checkable row; permissionsFor maps request codes 301 to 304 back to these same
	 * arrays.
	 */
	public String[] writePermsions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	public String[] phonePermissions = { Manifest.permission.CALL_PHONE };
	public String[] readCallLogPermissions = { Manifest.permission.READ_CALL_LOG };
	/**
	 * Two permissions in one row, so the row shows as granted only when neither of them is
	 * missing.
	 */
	public String[] readPhoneStatePermissions = { Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_PHONE_NUMBERS };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_recording_permission_account);
		// initViews must run before bindListeners and addPermissionItems, which use the fields it
		// assigns.
		initViews();
		bindListeners();
		
		// onResume follows onCreate, so by the first refresh the map already holds the rows added
		// here.
		addPermissionItems();
	}
	
	public final void initViews() {
		backButton = (ImageView) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		helpButton = (Button)findViewById(R.id.help_btn);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		permissionContainer = (LinearLayout) findViewById(R.id.activity_call_recording_permission_item_list_ll);
		logListView = (ListView)findViewById(R.id.log_listview);
		hintText = (TextView) findViewById(R.id.hint_text);
		

		// Only the permission list is shown. The help button still gets a listener in
		// bindListeners but is hidden.
		contentLayout.setVisibility(View.GONE);
		logListView.setVisibility(View.GONE);
		helpButton.setVisibility(View.GONE);
		permissionContainer.setVisibility(View.VISIBLE);
		
		titleText.setText("\u5f55\u97f3\u6743\u9650\u68c0\u6d4b");
		helpButton.setText("\u5e2e\u52a9\u8bf4\u660e");
	}

	public final void bindListeners() {
		backButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
	}
	
	public final void addPermissionItems(){
		
		// A new map on each call, so only the rows added below are in it.
		itemViews = new HashMap<String, TextView>();
		
		// viewType picks both the first status and the tap action in createPermissionItem: 0 for
		// the storage row, 1 for plain runtime permissions, and 2 to 4 for self-check rows, which
		// pass null permissions.
		View accessFileSystemItem = createPermissionItem(writePermsions, 0, 301,  "\u624b\u673a\u6240\u6709\u6587\u4ef6\u8bbf\u95ee\u6743\u9650", "\u7528\u4e8e\u83b7\u53d6\u8ddf\u8fdb\u5ba2\u6237\u65f6\u7684\u901a\u8bdd\u5f55\u97f3\u8fdb\u884c\u5ba2\u6237\u8ddf\u8fdb\u8f68\u8ff9\u7ba1\u7406");
		permissionContainer.addView(accessFileSystemItem);
		
		View phoneItem = createPermissionItem(phonePermissions, 1, 302,  "\u62e8\u6253\u7535\u8bdd\u6743\u9650", "\u7528\u4e8eWiseCRM\u7ed9\u5ba2\u6237\u4e00\u952e\u62e8\u6253\u7535\u8bdd\u529f\u80fd");
		permissionContainer.addView(phoneItem);
		
		View callHistoryItem = createPermissionItem(readCallLogPermissions, 1, 303,  "\u901a\u8bdd\u8bb0\u5f55\u6743\u9650", "\u7528\u4e8e\u5ba2\u6237\u8ddf\u8fdb\u8f68\u8ff9\u7ba1\u7406\u53ca\u5de5\u4f5c\u7edf\u8ba1\u7ba1\u7406");
		permissionContainer.addView(callHistoryItem);
		
		View callInfoItem = createPermissionItem(readPhoneStatePermissions, 1, 304,  "\u83b7\u53d6\u7535\u8bdd\u76f8\u5173\u4fe1\u606f", "\u7528\u4e8e\u5ba2\u6237\u8ddf\u8fdb\u8f68\u8ff9\u7ba1\u7406\u53ca\u5de5\u4f5c\u7edf\u8ba1\u7ba1\u7406");
		permissionContainer.addView(callInfoItem);
		
		// The self-check items all share request code 300
		View recordingItem = createPermissionItem(null, 2, 300,  "\u7cfb\u7edf\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u6743\u9650", "\u7528\u4e8e\u786e\u5b9a\u624b\u673a\u662f\u5426\u5f00\u542f\u81ea\u52a8\u5f55\u97f3\u529f\u80fd");
		permissionContainer.addView(recordingItem);

		// Type 3 is the only row whose path field and save action are made visible.
		View recordingPathItem = createPermissionItem(null, 3, 300,  "\u5f55\u97f3\u6587\u4ef6\u8def\u5f84", "\u7528\u4e8e\u8bfb\u53d6\u624b\u673a\u7684\u5f55\u97f3\u5b58\u50a8\u6587\u4ef6\u7684\u8def\u5f84");
		permissionContainer.addView(recordingPathItem);
		
		// Type 4 swaps its status label for a link that opens CallRecordSaveLogActivity.
		View recordingLogItem = createPermissionItem(null, 4, 300,  "\u901a\u8bdd\u8bb0\u5f55\u4fdd\u5b58\u65e5\u5fd7", "\u5916\u547c\u521b\u5efa\u901a\u8bdd\u8bb0\u5f55\u4e0e\u5f55\u97f3\u4e0a\u4f20/\u66f4\u65b0\u7684\u672c\u5730\u65e5\u5fd7\uff0c\u4fdd\u7559\u4e24\u5929");
		permissionContainer.addView(recordingLogItem);
	}
	
	public final View createPermissionItem(String[] permissions, int viewType, int requestCode, String title,String detailText){
		// Inflated without a parent; the caller attaches the returned view to permissionContainer.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_permission_detail_info, null);
		
		TextView permissionNameTextView = (TextView)view.findViewById(R.id.permission_name_tv);
		TextView detailInfoTextView = (TextView)view.findViewById(R.id.permission_detail_tv);
		final TextView statusTextView = (TextView)view.findViewById(R.id.permission_status_tv);
		LinearLayout pathLayout = (LinearLayout) view.findViewById(R.id.permission_recording_path_ll);
		// Final so that the save listener below reads the field's current text at click time.
		final EditText editText = (EditText)view.findViewById(R.id.recording_path_tv);
		TextView savePathTextView = (TextView)view.findViewById(R.id.permission_save_path_tv);
		
		permissionNameTextView.setText(title);
		detailInfoTextView.setText(detailText);
		
		// Null permissions mark a self-check row, whose label is a fixed prompt instead of a grant
		// status.
		if(permissions == null){
			statusTextView.setBackgroundResource(R.drawable.permission_detect_check_btn_bg);
			statusTextView.setTextColor(Color.parseColor("#FFFFFF"));
			statusTextView.setText("\u81ea\u884c\u68c0\u6d4b");
			if(viewType == 3){
				pathLayout.setVisibility(View.VISIBLE);
				// Prefills the field with the path PermissionManager returns, passing false as it
				// stands.
				String path = PermissionManager.getRecordingPath(this,false);
				editText.setText(path);
			} else if(viewType == 4) {
				statusTextView.setText("\u67e5\u770b");
			}
			
		} else {
			// Green is the default, and the branches below switch to red with a different label
			// when the permission is not held.
			statusTextView.setTextColor(Color.parseColor("#00CC00"));
			if(viewType==0) {
				// The storage row takes its status from the boolean that
				// PermissionManager.checkAndRequest returns, while the other rows ask
				// PermissionHelper.
				boolean hasPermission = PermissionManager.checkAndRequest(AccountCallRecordingPermissionActivity.this, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode, true);
				if(hasPermission) {
					statusTextView.setText("\u5df2\u5f00\u542f");
				} else {
					statusTextView.setTextColor(Color.parseColor("#EA4452"));
					statusTextView.setText("\u53bb\u5f00\u542f");
				}
			} else {
				// true when at least one of the permissions is still missing
				boolean lacksPermission = new com.velnorel.android.utils.PermissionHelper(this).hasAnyPermissionMissing(permissions);
				if(!lacksPermission){
					statusTextView.setText("\u5df2\u5f00\u542f");
				}else{
					statusTextView.setTextColor(Color.parseColor("#EA4452"));
					statusTextView.setText("\u53bb\u5f00\u542f");
				}
			}
		}
		
		// Rows with the same code overwrite each other. After addPermissionItems the key "300"
		// holds only the type 4 row's label, and refreshPermissionStatus never reads that key.
		itemViews.put(""+requestCode, statusTextView);
		
		// Every row gets this listener; viewType decides what a tap does, and a type outside 0 to
		// 4 does nothing.
		statusTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(viewType == 0){
					// The storage row asks through PermissionManager by permission name alone,
					// with no request code.
					PermissionManager.requestPermission(AccountCallRecordingPermissionActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
				} else if(viewType == 1) {
					// Requests with this row's code, so onRequestPermissionsResult finds the label
					// under the same key.
					PermissionHelper.requestPermissions(AccountCallRecordingPermissionActivity.this, permissions, requestCode);
				} else if(viewType == 2){
					// Types 2 and 3 open the same help screen and differ only in the
					// isRecordingPathHelp extra.
					Intent intent = new Intent(AccountCallRecordingPermissionActivity.this, CallRecordingHelpActivity.class);
					intent.putExtra("isRecordingPathHelp", false);
					startActivity(intent);
				} else if(viewType == 3){
					Intent intent = new Intent(AccountCallRecordingPermissionActivity.this, CallRecordingHelpActivity.class);
					intent.putExtra("isRecordingPathHelp",true);
					startActivity(intent);
				} else if(viewType == 4) {
					Intent intent = new Intent(AccountCallRecordingPermissionActivity.this, CallRecordSaveLogActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// Set on every row, though only the type 3 row shows the layout that holds this button.
		savePathTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String recordingPath = editText.getText().toString();
				// Checks run in order: empty text first, then a missing leading slash, and each
				// one stops with a toast.
				if(StringUtils2.isEmpty(recordingPath)){
					ToastUtils.showToast(AccountCallRecordingPermissionActivity.this, "\u5f55\u97f3\u8def\u5f84\u4e0d\u80fd\u8bbe\u7f6e\u4e3a\u7a7a");
					return;
				}
				if(!recordingPath.startsWith("/")){
					ToastUtils.showToast(AccountCallRecordingPermissionActivity.this, "\u5f55\u97f3\u8def\u5f84\u9700\u4ee5\u2018/\u2019\u5f00\u59cb");
					return;
				}
				// The typed path is relative to the external storage root, so "/Recordings"
				// becomes the storage directory followed by "/Recordings". The leading-slash check
				// above is what puts the separator in the join.
				String fullPath = Environment.getExternalStorageDirectory() + recordingPath;
				File sourceFile = new File(fullPath);
				// Saves only when the target exists and is a directory; any other path gets an
				// error toast and nothing is stored.
				if(sourceFile.exists() && sourceFile.isDirectory()) {
					PreferenceStore preferenceStore = new PreferenceStore(AccountCallRecordingPermissionActivity.this,"recording_sp");
					preferenceStore.setRecordingPath(recordingPath);
					ToastUtils.showToast(AccountCallRecordingPermissionActivity.this, "\u4fee\u6539\u5f55\u97f3\u6587\u4ef6\u8def\u5f84\u6210\u529f");
				}else {
					ToastUtils.showToast(AccountCallRecordingPermissionActivity.this, "\u8bbe\u7f6e\u7684\u5f55\u97f3\u8def\u5f84\u65e0\u6548");
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The super call lets BaseActivity see the click first. Here only the back button is
		// handled, and the help button falls to default.
		super.onClick(v);
		switch(v.getId()){
		case R.id.back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the grants each time the screen returns, for example after the user changes
		// them on the settings page opened below.
		refreshPermissionStatus();
	}
	
	public final void refreshPermissionStatus() {
		// Shared across the loop; for each of rows 302 to 304 it holds whether any of that row's
		// permissions is missing.
		boolean permission = false;
		if(itemViews != null) {
			// Only the four permission rows are refreshed; the self-check rows keep their fixed
			// labels.
			int[] requestCodes = {301, 302, 303, 304};
			for(int requestCode:requestCodes) {
				TextView textView = itemViews.get(""+requestCode);
				if(textView != null) {
					String permissionName = permissionName(requestCode);
					// Reset to green before each check, so a row that was red turns green once the
					// permission is granted.
					textView.setTextColor(Color.parseColor("#00CC00"));
					if(requestCode == 301) {
						boolean hasPermission = PermissionManager.checkAndRequest(AccountCallRecordingPermissionActivity.this, permissionsFor(requestCode), Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode, true);
						if(hasPermission) {
							textView.setText("\u5df2\u5f00\u542f");
						} else {
							textView.setText("\u53bb\u5f00\u542f");
							textView.setTextColor(Color.parseColor("#EA4452"));
						}
					} else {
						permission = new com.velnorel.android.utils.PermissionHelper(this).hasAnyPermissionMissing(permissionsFor(requestCode));
						if(!permission){
							textView.setText("\u5df2\u5f00\u542f");
						}else{
							textView.setText("\u53bb\u5f00\u542f");
							textView.setTextColor(Color.parseColor("#EA4452"));
						}
					}
				}
			}
		}
	}

	/**
	 * Maps 301 to 304 back to the arrays used when the rows were built; any other code yields
	 * null.
	 */
	public final String[] permissionsFor(int requestCode) {
		String[] permissions = null;
		switch(requestCode) {
		case 301:
			permissions = writePermsions;
			break;
		case 302:
			permissions = phonePermissions;
			break;
		case 303:
			permissions = readCallLogPermissions;
			break;
		case 304:
			permissions = readPhoneStatePermissions;
			break;
		}
		return permissions;
	}

	/**
	 * Gives one manifest permission per code for the rationale check. For 304 that is only
	 * READ_PHONE_STATE, and any unknown code gives an empty string.
	 */
	public final String permissionName(int requestCode){
		String permissionName = "";
		switch(requestCode) {
		case 302:
			permissionName = Manifest.permission.CALL_PHONE;
			break;
		case 303:
			permissionName = Manifest.permission.READ_CALL_LOG;
			break;
		case 304:
			permissionName = Manifest.permission.READ_PHONE_STATE;
			break;
		case 301:
			permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			break;
		default:
			break;
		}
		return permissionName;
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 301 and 300 are not handled in this method.
		if(requestCode == 302
				|| requestCode == 303
				|| requestCode == 304) {
			
			// Only the first result is read. For 304, which asks for two permissions, the label
			// turns green when READ_PHONE_STATE alone is granted.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(itemViews != null && itemViews.get(requestCode+"") != null){
					itemViews.get(requestCode+"").setText("\u5df2\u5f00\u542f");
				}
			} else {
				// Denied path: the rationale check uses the single name from permissionName for
				// this code.
				String permissionName = permissionName(requestCode);
				boolean showRationale = PermissionHelper.shouldShowRationale(this, permissionName);
				// Without a rationale to show, send the user to the app's settings page
				if(!showRationale){
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// A "package" URI with this app's package name selects this app's details
					// page.
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		}

	}

}
