package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after login: a title with the user and company, a content area for the page of the
 * chosen menu, and a tab bar of the menus the server gave at login (the home page first, then the
 * navigation menus). Back twice within two seconds leaves to the home screen.
 */
public class MainGroupActivity extends BaseFragmentActivity {

	private TextView titleView;
	private TextView userView;
	private LinearLayout tabBar;
	private final List<MobileNavMenu> tabs = new ArrayList<MobileNavMenu>();
	private String selectedMenu;
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_group_activity);
		titleView = (TextView) findViewById(R.id.main_group_activity_title_tv);
		userView = (TextView) findViewById(R.id.main_group_activity_user_tv);
		tabBar = (LinearLayout) findViewById(R.id.main_group_activity_tab_bar);

		String company = WiseApplication.getCompanyName();
		userView.setText(company == null || company.isEmpty() ? WiseApplication.getUserName()
				: WiseApplication.getUserName() + " (" + company + ")");

		MobileNavMenu home = new MobileNavMenu();
		home.setMenuName("Homepage");
		home.setMenuLabel(getString(R.string.main_group_activity_homepage));
		tabs.add(home);
		List<MobileNavMenu> menus = WiseApplication.getNavMenus();
		if (menus != null) {
			tabs.addAll(menus);
		}
		for (final MobileNavMenu menu : tabs) {
			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.main_group_activity_tab_item, tabBar, false);
			tab.setText(menu.getMenuLabel());
			tab.setTag(menu.getMenuName());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectNavItem(menu);
				}
			});
			tabBar.addView(tab);
		}
		selectNavItem(tabs.get(0));
	}

	/** Marks the menu's tab, shows its label as the title and its page in the content area. */
	private void selectNavItem(MobileNavMenu menu) {
		selectedMenu = menu.getMenuName();
		titleView.setText(menu.getMenuLabel());
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			View tab = tabBar.getChildAt(i);
			tab.setSelected(selectedMenu.equals(tab.getTag()));
		}
		Fragment fragment = createFragment(selectedMenu);
		if (fragment != null) {
			showFragment(fragment);
		}
	}

	/** The page of a menu, for the menus whose pages the app has. */
	private Fragment createFragment(String menuName) {
		return null;
	}

	public void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_group_activity_content, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				ToastUtils.show(this, "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
