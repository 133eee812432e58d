package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.adapter.GridViewAdapter;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.utils.ToastUtils;

import java.util.List;

/**
 * The main screen after login: a title with the user and company, the home page in the content area,
 * and a tab bar: the home page first, then the nav bar's menus the server gave at login (navMenu3.1). A menu tab
 * opens its screen the way the home page's grid opens it. Back twice within two seconds leaves to the
 * home screen.
 */
public class MainGroupActivity extends BaseFragmentActivity {

	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_group_activity);
		TextView titleView = (TextView) findViewById(R.id.main_group_activity_title_tv);
		TextView userView = (TextView) findViewById(R.id.main_group_activity_user_tv);
		LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_group_activity_tab_bar);

		String company = WiseApplication.getCompanyName();
		userView.setText(company == null || company.isEmpty() ? WiseApplication.getUserName()
				: WiseApplication.getUserName() + " (" + company + ")");

		Fragment homePage = WiseApplication.isUseNewLayout() ? new NewHomePageFragment() : new HomePageFragment();
		titleView.setText(R.string.main_group_activity_homepage);
		TextView homeTab = (TextView) getLayoutInflater().inflate(R.layout.main_group_activity_tab_item, tabBar, false);
		homeTab.setText(R.string.main_group_activity_homepage);
		homeTab.setSelected(true);
		tabBar.addView(homeTab);
		showFragment(homePage);

		List<MobileNavMenu> menus = WiseApplication.getMobileNavMenus();
		if (menus != null) {
			GridViewAdapter menuAdapter = new GridViewAdapter(this, menus,
					getSharedPreferences("ActivityhomePagerMenu", MODE_PRIVATE), homePage);
			for (int i = 0; i < menus.size(); i++) {
				tabBar.addView(menuAdapter.getView(i, null, tabBar),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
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
