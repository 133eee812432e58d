package com.velnorel.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.velnorel.android.R;
import com.velnorel.android.model.RecordMenu;
import com.velnorel.android.utils.TitleBar;
import com.velnorel.android.utils.ToastUtils;

/**
 * Base of the app's screens: registers the screen with the application (so logout and exit close it),
 * keeps the application's current activity, and hears the clicks of the views it is set on.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	private static final int REQUEST_CALL_PHONE = 1;

	/** The tinted status bar of the screen. */
	protected TitleBar titleBar;

	/** Icons of the footer menu entries of the record home pages: entry type to drawable. */
	protected Map<String, Integer> footerMenuIcons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WiseApplication app = WiseApplication.getInstance();
		if (app != null) {
			app.addActivity(this);
		}
		titleBar = new TitleBar(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WiseApplication app = WiseApplication.getInstance();
		if (app != null) {
			app.setCurrentActivity(this);
		}
	}

	@Override
	protected void onPause() {
		WiseApplication app = WiseApplication.getInstance();
		if (app != null && app.getCurrentActivity() == this) {
			app.setCurrentActivity(null);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		WiseApplication app = WiseApplication.getInstance();
		if (app != null) {
			app.removeActivity(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	protected void initFooterMenuIcons() {
		footerMenuIcons = new HashMap<String, Integer>();
		footerMenuIcons.put("add", R.drawable.footer_menu_add);
		footerMenuIcons.put("comment", R.drawable.footer_menu_comment);
		footerMenuIcons.put("edit", R.drawable.footer_menu_edit);
		footerMenuIcons.put("delete", R.drawable.footer_menu_delete);
		footerMenuIcons.put("share", R.drawable.footer_menu_share);
	}

	/** The entity type of the record menu whose label a popup row carries as its tag; null if none. */
	protected String findEntityType(List<RecordMenu> menus, Object tag) {
		if (menus != null && tag != null) {
			for (RecordMenu menu : menus) {
				if (tag.equals(menu.getMenuLabel())) {
					return menu.getMenuId();
				}
			}
		}
		return null;
	}

	/** Calls the number, first asking for the phone permission when it is not granted. */
	public void requestCallPermission(Activity activity, String phoneNumber) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CALL_PHONE },
					REQUEST_CALL_PHONE);
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
	}

	/**
	 * Whether the permission is granted; when it is not, shows the hint and asks for the permissions
	 * (the answer comes to onRequestPermissionsResult with the request code).
	 */
	public boolean checkPermissions(Activity activity, String[] permissions, String permission, int requestCode,
			String hint) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ToastUtils.showToast(activity, hint);
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
		return false;
	}
}
