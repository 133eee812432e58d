/*
 * Hosts the main screen: a sliding layout with a left navigation menu (avatar, user, account and
 * company names, menu list) and a content container whose fragment is swapped with replace
 * transactions. Menu picks, avatar clicks and the top button first slide the content back into
 * view, then post the fragment switch to run 850 ms later (slideDelay + 50) so it starts after the
 * slide. On creation it shows the first configured navigation item or the home page, requests
 * unread notification counts from the server, and schedules a refresh task that onDestroy removes.
 * The back key opens the menu, and pressing back twice within two seconds while the menu is open
 * returns to the launcher.
 */
package com.velnorel.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.common.AccountContactListFragment;
import com.velnorel.android.activity.common.AddressBookFragment;
import com.velnorel.android.activity.common.ApprovalFragment;
import com.velnorel.android.activity.common.EventListInformationFragment;
import com.velnorel.android.activity.common.FeedListFragment;
import com.velnorel.android.activity.common.FileFragment;
import com.velnorel.android.activity.common.HomePageFragment;
import com.velnorel.android.activity.common.SettingFragment;
import com.velnorel.android.activity.common.SignFragment;
import com.velnorel.android.activity.common.TaskListFragment;
import com.velnorel.android.activity.customizable.GenericListFragment;
import com.velnorel.android.activity.pushchat.PushNotifyFragment;
import com.velnorel.android.adapter.SlidMainListingAdapter;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.layout.components.SlideableContentLayout;
import com.velnorel.android.layout.components.SlidingLayoutBuilder;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.MenuIconUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.image.ImageKeys;
import com.velnorel.android.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主菜单页
 * 
 */
public class SlidingMainActivity extends BaseFragmentActivity {

	/**
	 * 水平移动布局
	 */
	SlidingLayoutBuilder slidingLayoutBuilder;
	/**
	 * 左边的菜单
	 */
	ListView menuListView;
	/**
	 * 顶部头像与用户名的布局
	 */
	RelativeLayout headerLayout;

	/**
	 * 可以滑动的内容视图
	 */
	private SlideableContentLayout contentLayout;

	/**
	 * 设置用户名
	 */
	private TextView userNameView;

	/**
	 * 设置账套名
	 */
	private TextView accountNameView;

	/**
	 * 显示当前用户的单位（公司名）
	 */
	private TextView companyNameView;

	/**
	 * 显示菜单(按钮)
	 */
	private IconTextView menuButton;

	/**
	 * 显示用户头像
	 */
	private ImageView avatarView;

	/**
	 * 用户头像地址
	 */
	private String avatarUrl;
	/**
	 * 实体信息列表
	 */
	GenericListFragment entityListFragment;
	/**
	 * 菜单适配器
	 */
	SlidMainListingAdapter menuAdapter;

	/**
	 * 左边的宽度
	 */
	private int leftWidth = 270;

	/**
	 * 菜单滑动的时长，切换页面时在此基础上延时
	 */
	private int slideDelay = 800;

	/**
	 * 区分Fragment
	 */
	private int fragmentId = 0;

	/**
	 * 判断消息数否已加载
	 */
	boolean notificationsLoaded = false;

	/**
	 * 上次按返回键的时间，用于二次确认退出
	 */
	private long lastBackPressTime = 0;

	/**
	 * Activity-wide handler that owns refreshTask, so onDestroy can remove it; the handlers
	 * created inside the delayed-switch methods are separate and their callbacks are not removed
	 * there.
	 */
	Handler handler = new Handler();

	/**
	 * Periodic refresh job, first posted 1,080,000 ms (18 minutes) after onCreate.
	 */
	Runnable refreshTask = new RefreshRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before bindViews and the avatar lookup, since every findViewById
		// below depends on it.
		setContentView(R.layout.slide_main_ed_view);

		avatarView = (ImageView) findViewById(R.id.slide_main_header_img);
		avatarView.setOnClickListener(new AvatarClickListener(this));

		// 绑定控件
		bindViews();

		// 绑定事件
		bindListeners();

		// 从bundle中加载初始页面
		Bundle bundle = getIntent().getExtras();
		// bindViews has already run with fragmentId still 0 and shown a first fragment; an extra
		// "fragid" of 4 then replaces it with the notification page.
		if (bundle != null) {
			fragmentId = bundle.getInt("fragid");
			if (fragmentId == 4) {
				showFragment(new PushNotifyFragment());
			}
		}

		// 延时执行定时刷新任务
		handler.postDelayed(refreshTask, 1080000);

	}

	/**
	 * 滑动菜单后，按菜单名切换fragment
	 */
	private void scrollToNavItem(final String selectedValue) {

		// Slide the content back over the menu first, then switch pages once the slide has
		// finished.
		slidingLayoutBuilder.scrollToRightLayout();

		Handler handler = new Handler();
		handler.postDelayed(new ScrollToNavRunnable(this, selectedValue),
				(slideDelay + 50));

	}

	@Override
	protected void onResume() {
		super.onResume();

		// entityListFragment is set only when selectNavItem falls through to a generic entity
		// list, so a list is refreshed on each return to this activity once one has been created.
		if (entityListFragment != null) {
			entityListFragment.setNeedRefresh(true);
			entityListFragment.refreshList();
		}
	}

	/**
	 * 滑动视图切换fragment的方法
	 * 
	 * @param fragment
	 */
	private void showFragmentDelayed(final Fragment fragment) {

		// Same slide-then-delay pattern as scrollToNavItem, but with a fragment instance the
		// caller has already built.
		slidingLayoutBuilder.scrollToRightLayout();

		Handler handler = new Handler();
		handler.postDelayed(new ShowFragmentRunnable(this, fragment),
				(slideDelay + 50));

	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {

		// 点击菜单项
		menuListView.setOnItemClickListener(new MenuItemClickListener(this));

		// 点击切换菜单
		menuButton.setOnClickListener(new MenuToggleClickListener(this));

	}

	/**
	 * 获取当前的首页fragment，当前不是首页时返回null
	 */
	public Fragment getCurrentHomeFragment() {

		// Looks up whichever fragment currently occupies the content container that showFragment
		// replaces into.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.slidding_content_fg);
		if (fragment instanceof HomePageFragment) {
			return fragment;
		} else {
			return null;
		}
	}

	/**
	 * 展示用户个人信息界面
	 */
	public void showPersonalSettingFragment(View view) {
		// Public with a View parameter so a layout onClick attribute can call it; it slides the
		// content back and opens the personal settings page 850 ms later.
		slidingLayoutBuilder.scrollToRightLayout();
		Handler handler = new Handler();
		handler.postDelayed(new PersonalSettingRunnable(this), (slideDelay + 50));

	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {

		// 获取用户信息控件
		userNameView = (TextView) findViewById(R.id.slide_main_header_titlelabel);
		accountNameView = (TextView) findViewById(R.id.slide_main_header_desclabel);
		companyNameView = (TextView) findViewById(R.id.unit_name_label);
		headerLayout = (RelativeLayout) findViewById(R.id.slide_main_header_fl);
		menuListView = (ListView) findViewById(R.id.slide_main_menu_list);
		// The builder has to be bound before setContentLayout below, and toggleMenu, onKeyDown and
		// the delayed switches all rely on it afterwards.
		slidingLayoutBuilder = (SlidingLayoutBuilder) findViewById(R.id.slide_main_slidelayout);

		// 获取内容区域容器
		contentLayout = (SlideableContentLayout) findViewById(2131429798);

		// 设置左侧宽度
		slidingLayoutBuilder.setContentLayout(contentLayout, leftWidth,
				slideDelay);

		// 获取顶部的菜单按钮
		menuButton = (IconTextView) findViewById(R.id.top_menu_btn);
		// INVISIBLE rather than GONE keeps the button's space in the top bar when the navigation
		// menu is disabled.
		menuButton
				.setVisibility(WiseApplication.isNavMenuEnabled() ? View.VISIBLE : View.INVISIBLE);

		// 设置用户的名字
		userNameView.setText(WiseApplication.getUserName());
		companyNameView.setText(WiseApplication.getCompanyName());
		accountNameView.setText(WiseApplication.getAccountName());

		// 加载用户头像
		avatarUrl = WiseApplication.getAvatarUrl();

		// Skips the image request when no avatar address is stored, leaving whatever image the
		// layout declares.
		if (avatarUrl != null && !avatarUrl.equals("")) {
			loadAvatar(avatarUrl);
		}

		// On this first pass fragmentId is still its initial 0, so with the nav menu enabled the
		// first configured item opens; otherwise, or with no items, the home page opens.
		if (fragmentId == 4) {
			showFragment(new PushNotifyFragment());
		} else if (fragmentId == 0) {
			List<MobileNavMenu> menus = WiseApplication.getMobileNavMenus();
			if (WiseApplication.isNavMenuEnabled()) {
				if (menus.size() > 0) {

					selectNavItem(menus.get(0).getMenuName());
				} else {
					showFragment(new HomePageFragment());
				}
			} else {
				showFragment(new HomePageFragment());
			}
		}

		// 加载未读消息数
		if (!notificationsLoaded) {
			// Starts the asynchronous unread-count request; NotificationCountCallback handles the
			// reply.
			loadNotificationCounts();
		}

	}

	/**
	 * 选择菜单项
	 * 
	 * @param selectedValue
	 */
	private void selectNavItem(String selectedValue) {
		// 首页
		if ("Homepage".equals(selectedValue)) {
			// Menu names are matched exactly and case-sensitively; each fixed name maps to a
			// dedicated fragment, for example the "Setting" item that buildMenuAdapter appends
			// opens SettingFragment.
			showFragment(new HomePageFragment());
		} else if ("Activity".equals(selectedValue)) {// 事件
			showFragment(new EventListInformationFragment());

		} else if ("Account".equals(selectedValue)) {// 联系人
			showFragment(new AccountContactListFragment());

		} else if ("Approval".equals(selectedValue)) { // 审批
			showFragment(new ApprovalFragment());

		} else if ("Attendance".equals(selectedValue)) {
			showFragment(new SignFragment());

		} else if ("Document".equals(selectedValue)) {
			showFragment(new FileFragment());
		} else if ("User".equals(selectedValue)) {
			showFragment(new AddressBookFragment());
		} else if ("Notification".equals(selectedValue)) {
			// 消息页
			showFragment(new PushNotifyFragment());
		} else if ("Setting".equals(selectedValue)) {
			// 更多页
			showFragment(new SettingFragment());
		} else if ("Fresh".equals(selectedValue)) {
			showFragment(new FeedListFragment());
		} else if ("Task".equals(selectedValue)) {
			showFragment(new TaskListFragment());
		} else if (selectedValue != null) {
			// Any other non-null name is treated as a custom entity: a generic list receives it as
			// the "entityName" argument and is kept in entityListFragment so onResume can refresh
			// it; a null name changes nothing.
			entityListFragment = new GenericListFragment();

			Bundle bundle = new Bundle();
			bundle.putString("entityName", selectedValue);
			entityListFragment.setArguments(bundle);


			showFragment(entityListFragment);

		}
	}

	/**
	 * 加载消息数量
	 */
	private void loadNotificationCounts() {
		// A missing account name is treated as an expired session: after a toast, an RTC alarm
		// launches SplashActivity one second from now, and the app exits so the restart begins
		// fresh.
		if (WiseApplication.getAccountName() == null) {
			ToastUtils.show(this,R.string.session_expires_login_again);
			// restart app
			PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, SplashActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK);


			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					mPendingIntent);
			WiseApplication.getInstance().exitApp();
			return;
		}

		// Sends the twelve message types, each with its value stored in the notification
		// preferences, so the server can count what is new for each type.
		Map<String, String> map = new HashMap<String, String>();

		// 获取未读的消息通知
		map.put("at_me_activity", WiseApplication.getInstance()
				.getNotificationPrefs().getString("at_me_activity"));
		map.put("at_me_approval", WiseApplication.getInstance()
				.getNotificationPrefs().getString("at_me_approval"));
		map.put("at_me_comment", WiseApplication.getInstance()
				.getNotificationPrefs().getString("at_me_comment"));
		map.put("like_me", WiseApplication.getInstance().getNotificationPrefs()
				.getString("like_me"));
		map.put("comment", WiseApplication.getInstance().getNotificationPrefs()
				.getString("comment"));
		map.put("new_task", WiseApplication.getInstance().getNotificationPrefs()
				.getString("new_task"));

		map.put("approval", WiseApplication.getInstance()
				.getNotificationPrefs().getString("approval"));
		map.put("approval_update", WiseApplication.getInstance()
				.getNotificationPrefs().getString("approval_update"));

		map.put("customized_reminder", WiseApplication.getInstance()
				.getNotificationPrefs().getString("customized_reminder"));
		map.put("assign_reminder", WiseApplication.getInstance()
				.getNotificationPrefs().getString("assign_reminder"));
		map.put("share_reminder", WiseApplication.getInstance()
				.getNotificationPrefs().getString("share_reminder"));
		map.put("todo_event_reminder", WiseApplication.getInstance()
				.getNotificationPrefs().getString("todo_event_reminder"));

		RequestParams params = new RequestParams();

		// The whole map travels as one JSON string in the messageTypesMap parameter.
		params.put("messageTypesMap", JsonUtils.toJson(map).toString());

		ApiClient.request("mobileApp/getNewNotificationsCount", params,
				new NotificationCountCallback(this));
	}

	/**
	 * 生成菜单适配器
	 * 
	 * @param notificationMap
	 * @return
	 */
	private SlidMainListingAdapter buildMenuAdapter(
			Map<String, Integer> notificationMap) {

		// 获取底部导航栏的数据
		List<MobileNavMenu> menus = WiseApplication.getMobileNavMenus();

		// With configured menus, the list is copied so that appending "Setting" does not alter the
		// application's own list; with a null or empty list the default icons, titles and codes
		// are used and no entity names are set.
		if (menus != null && menus.size() > 0) {

			List<MobileNavMenu> list = new ArrayList<>();
			list.addAll(menus);

			// 追加Setting item
			MobileNavMenu setting = new MobileNavMenu();
			setting.setMenuName("Setting");
			setting.setMenuLabel("设置");
			setting.setCustomEntity(false);

			list.add(setting);

			// Four parallel arrays share one index: with 3 configured menus sz is 4 and index 3
			// holds the appended Setting entry.
			int sz = list.size();

			String[] icons = new String[sz];
			int[] codes = new int[sz];
			String[] titles = new String[sz];

			String[] entityNames = new String[sz];

			for (int i = 0; i < list.size(); i++) {
				String menuName = list.get(i).getMenuName();

				icons[i] = MenuIconUtils.getIcon(menuName);

				codes[i] = MenuIconUtils.getCode(menuName);

				titles[i] = list.get(i).getMenuLabel();

				entityNames[i] = menuName;
			}

			SlidMainListingAdapter adapter = new SlidMainListingAdapter(this,
					icons, titles, codes, notificationMap);

			// Entity names carry the raw menu names, which item clicks can pass to selectNavItem,
			// while titles hold the display labels.
			adapter.setEntityNames(entityNames);

			return adapter;

		} else {
			return new SlidMainListingAdapter(this,
					MenuIconUtils.defaultIcons,
					MenuIconUtils.defaultTitles, MenuIconUtils.defaultCodes, notificationMap);

		}

	}

	/**
	 * 加载用户头像
	 * 
	 * @param avatarUrl
	 */
	private void loadAvatar(String avatarUrl) {
		// Tags the view with the key derived from the URL before loading, passing default_avatar
		// for both drawable arguments of the loader.
		if (!"".equals(avatarUrl) && avatarUrl != null) {
			String k = ImageKeys.getKey(avatarUrl);
			avatarView.setTag(k);
			ImageLoader.loadImage(this, avatarView, avatarUrl,
					R.drawable.default_avatar, R.drawable.default_avatar);
		}
	}

	/**
	 * 放置fragment
	 * 
	 * @param fragment
	 */
	public void showFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Replace removes whatever fragment is in the container, so only one page fragment lives
		// there at a time.
		fragmentTransaction.replace(R.id.slidding_content_fg, fragment);

		// 状态保存后提交也不抛异常
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * 切换菜单
	 */
	public void toggleMenu() {

		// When the menu is already open this closes it; otherwise it opens the menu and refreshes
		// badge counts.
		if (slidingLayoutBuilder.isLeftLayoutVisible()) {
			slidingLayoutBuilder.scrollToRightLayout();
		} else {
			slidingLayoutBuilder.scrollToLeftLayout();

			// 如果有新的通知，则刷新
			if (WiseApplication.getInstance().hasNewNotifications()) {

				// The new-notification flag is cleared only once an adapter exists to show the
				// counts, so earlier notifications stay flagged until it is built.
				if (menuAdapter != null) {
					menuAdapter.setNewData(WiseApplication.getInstance()
							.getNotificationCounts());
					WiseApplication.getInstance().setHasNewNotifications(false);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Back-key order: close the floating menu if shown, else open the left menu if it is
		// closed, else apply the double-press exit; the key is reported as handled in every
		// branch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 浮动菜单显示时先关闭浮动菜单
			if (MaskFloatMenuBuilder.menuIsShowing()) {
				MaskFloatMenuBuilder.hideMaskFloatMenu((ViewGroup) findViewById(R.id.viewpager));
			} else {
				if (!slidingLayoutBuilder.isLeftLayoutVisible()) {
					slidingLayoutBuilder.scrollToLeftLayout();
					handled = true;
				} else {
					// 两次按返回键才退出
					if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {

						// Example: with the last press at 0, a press at t gives a gap above 2000
						// ms and shows the toast; a second press 1500 ms later goes home, while
						// one 2500 ms later only shows the toast again.
						ToastUtils.show(this,"再按一次退出程序");
						lastBackPressTime = System.currentTimeMillis();
					} else {
						goToHomeScreen();
					}
					handled = true;
				}
			}

			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// The hardware menu key opens or closes the side menu just as the top button does.
			toggleMenu();

			handled = true;
		}
		// Keys other than back and menu return false.
		return handled;
	}

	/**
	 * 回到系统桌面
	 */
	private void goToHomeScreen() {
		// Starts the launcher as a new task instead of finishing, so this activity stays in the
		// back stack.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {

		// 退出时清理任务
		handler.removeCallbacks(refreshTask);

		// The pending refresh callback is removed first so it cannot run against a destroyed
		// activity.
		super.onDestroy();
	}

}
