/*
 * Shows a user's home page, either the signed-in user's own or someone else's, from the userId and
 * userName extras of the launching intent. setupContent builds the tab menu, makes one fragment
 * per tab for a ViewPager driven by the tab strip, then loadProfile posts a one-row User query
 * whose result fills the header and the info tab. On the user's own page the edit button opens
 * EditPersonalInformationActivity with the loaded fields. An OK result from it is merged back into
 * profileData and sets profileChanged, so leaving by back or the menu button returns the new name
 * and avatar to the caller. Other result codes are passed on to the list tab whose entity name
 * matches.
 */
package com.velnorel.android.activity.common.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.EditPersonalInformationActivity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.Menu;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.DragTopLayout;
import com.velnorel.android.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的和他的主页界面
 */
public class MyHomePageActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView menuButton;

	private PagerSlidingTabStrip tabStrip;

	private ViewPager viewPager;

	/**
	 * Single-row result of loadProfile, still null until the request succeeds. Row 0 is read by
	 * the edit button and rewritten in place by onActivityResult.
	 */
	private DynamicListViewJsonEntity profileData;

	/**
	 * Kept from createFragments so that profile data arriving later from the request, or from an
	 * edit, can be handed to the info tab.
	 */
	private MyHomeInfoFragment infoFragment;

	private ImageView headImage;

	private TextView nameText;

	private TextView departmentText;

	private Button editButton;

	/**
	 * Set only by an OK result from the editor; decides whether leaving the page returns RESULT_OK
	 * with the name and avatar.
	 */
	private boolean profileChanged;

	/**
	 * Avatar value taken from the profile row or the editor result; loadAvatar turns it into a
	 * full image URL through FileTransfer.buildImageUrl.
	 */
	private String avatarUrl;

	private String userId;

	private String userName;

	private DragTopLayout dragTopLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_home_page_layout);
		// Views must be found before listeners are bound and content is set up, because
		// setupContent uses nameText, editButton, viewPager and dragTopLayout.
		initViews();
		bindListeners();
		setupContent();
	}

	/**
	 * @Description : 初始化视图控件
	 */
	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.my_home_page_tab_strip);
		viewPager = (ViewPager) findViewById(R.id.my_home_page_view_pager);
		headImage = (ImageView) findViewById(R.id.my_home_page_head_img);
		nameText = (TextView) findViewById(R.id.my_home_page_name);
		menuButton = (ImageView) findViewById(R.id.my_home_page_menubtn);
		editButton = (Button) findViewById(R.id.my_home_page_editbtn);
		departmentText = (TextView) findViewById(R.id.my_home_page_department);
		dragTopLayout = (DragTopLayout) findViewById(R.id.my_home_page_drag_top_layout);
	}

	/**
	 * @Description : 绑定监听器
	 */
	private void bindListeners() {
		menuButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}

	private void setupContent() {
		Intent intent = getIntent();
		// Both extras are stored in fields before createFragments runs, because every fragment's
		// arguments are filled from them.
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");

		nameText.setText(userName);
		// The list order is the tab order. Each Menu's name selects the fragment type in
		// createFragments, and its translated label becomes the tab title.
		List<Menu> menuList = new ArrayList<Menu>();
		menuList.add(new Menu("Info", LanguageManager.translate("baseinfo"), ""));

		menuList.add(new Menu("Activity",
				LanguageManager.translate("activity"), ""));

		menuList.add(new Menu("SalesOrder", LanguageManager.translate("order"),
				""));

		// The Notification tab and the edit button are added only when the viewed id matches the
		// signed-in user, so the owner sees five tabs and a visitor sees four.
		if (WiseApplication.getUserId().equals(userId)) {

			menuList.add(new Menu("Notification",
					LanguageManager.translate("notification"), ""));
			editButton.setVisibility(View.VISIBLE);

		}

		menuList.add(new Menu("Statistical",
				LanguageManager.translate("statisticalAnalysis"), ""));

		viewPager.setOffscreenPageLimit(0);
		// Fragments are built before loadProfile starts, so profileData is still null at this
		// point and the info tab only gets the data later from the request callback.
		viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(),
				menuList, createFragments(menuList)));
		tabStrip.setViewPager(viewPager);
		loadProfile(userId);
	}

	/**
	 * @Description : 加载資料
	 * @param userId
	 */
	private void loadProfile(String userId) {

		// Asks for at most one row (firstResult 0, maxResults 1) of the User entity, with the
		// wanted fields joined by "@@@".
		RequestParams params = new RequestParams();
		params.put("firstResult", "0");
		params.put("maxResults", "1");
		params.put("entityName", "User");
		params.put(
				"fieldNames",
				"userName@@@mobilePhone@@@gender@@@businessUnitId@@@myAvatar@@@jobTitle@@@email@@@workPhone@@@weibo@@@QQ@@@description@@@birthday@@@mobilePhone");
		// For a userId of u1 the criteria string becomes (userId='u1').
		params.put("criteria", String.format("(userId='%s')", userId));
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String rawJsonResponse) {
						LogUtils.debug("AsyncHttpClient", rawJsonResponse);
						// On an error response only a toast is shown, and profileData keeps its
						// earlier value.
						if (JsonUtils.isErrorResponse(rawJsonResponse)) {
							ToastUtils.showToast(MyHomePageActivity.this,
									JsonUtils.getErrorMessage(
											rawJsonResponse, ""));
						} else {

							profileData = JsonUtils
									.parseDynamicListView(rawJsonResponse);

							// An empty result leaves the header showing the name from the intent.
							if (profileData.getData().size() > 0) {
								Map<String, String> data = profileData.getData()
										.get(0);
								avatarUrl = data.get("myAvatar");
								loadAvatar(avatarUrl);

								userName = data.get("userName");
								// The unit and job title are joined with three spaces, then
								// trimmed so that a blank part leaves no stray spaces; "Sales" and
								// "" give "Sales".
								departmentText.setText((data
										.get("businessUnitId") + "   " + data
										.get("jobTitle")).trim());
								nameText.setText(userName);
								if (infoFragment != null) {
									infoFragment.setProfileData(profileData);
								}
							}
						}
					}
				});
	}

	private void loadAvatar(String imageURL) {
		// A null or empty avatar skips loading, so headImage keeps what it already shows.
		// Otherwise a URL with the "w100h100" size token is built, and default_avatar is passed
		// for both placeholder arguments.
		if (!"".equals(imageURL) && imageURL != null) {
			String url = FileTransfer.buildImageUrl(
					WiseApplication.getImgBucketDomain(),
					WiseApplication.getOrganizationId(), imageURL, "w100h100");
			ImageLoader.displayImageWithError(this, headImage, url,
					R.drawable.default_avatar, R.drawable.default_avatar);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only after an edit, so the result can be set. Otherwise the default
		// back handling runs and no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && profileChanged) {
			finishWithResult();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void finishWithResult() {

		// When nothing was edited the activity finishes without calling setResult.
		if (profileChanged) {
			Intent intent = new Intent();
			intent.putExtra("imgUrl", avatarUrl);
			intent.putExtra("name", userName);

			setResult(RESULT_OK, intent);
		}

		finish();
		ActivityTransitions.finishTransition(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_home_page_menubtn:
			finishWithResult();

			break;
		case R.id.my_home_page_editbtn:
			// Clicks are ignored until the profile has loaded. Each field of row 0 is copied into
			// an extra under the key the editor reads.
			if (profileData != null) {
				Intent intent = new Intent();
				intent.setClass(MyHomePageActivity.this,
						EditPersonalInformationActivity.class);
				intent.putExtra("name",
						profileData.getData().get(0).get("userName"));
				intent.putExtra("department", profileData.getData()
						.get(0).get("businessUnitId"));
				intent.putExtra("position",
						profileData.getData().get(0).get("jobTitle"));
				intent.putExtra("phone",
						profileData.getData().get(0).get("workPhone"));
				intent.putExtra("email",
						profileData.getData().get(0).get("email"));
				intent.putExtra("qq",
						profileData.getData().get(0).get("QQ"));
				intent.putExtra("weibo",
						profileData.getData().get(0).get("weibo"));
				intent.putExtra("gender",
						profileData.getData().get(0).get("gender"));
				intent.putExtra("birthday",
						profileData.getData().get(0).get("birthday"));
				intent.putExtra("self_introduction",
						profileData.getData().get(0)
								.get("description"));
				intent.putExtra("head_portraitBtn",profileData.getData().get(0).get("myAvatar"));
						
				intent.putExtra("mobile_phone",
						profileData.getData().get(0)
								.get("mobilePhone"));
				// 11111 is the request code that onActivityResult checks to recognise the editor's
				// result.
				startActivityForResult(intent, 11111);
				ActivityTransitions.startTransition(this);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The edited values are written into row 0, so a second edit starts from them. Only name,
		// work phone, gender, birthday, QQ, weibo, description and avatar are updated; unit, job
		// title, email and mobile phone keep their loaded values.
		if (requestCode == 11111 && resultCode == RESULT_OK) {
			profileChanged = true;

			userName = data.getStringExtra("userName");
			avatarUrl = data.getStringExtra("myAvatar");
			profileData.getData().get(0).put("userName", userName);
			profileData.getData().get(0)
					.put("workPhone", data.getStringExtra("workPhone"));
			profileData.getData().get(0)
					.put("gender", data.getStringExtra("gender"));
			profileData.getData().get(0)
					.put("birthday", data.getStringExtra("birthday"));
			profileData.getData().get(0).put("QQ", data.getStringExtra("QQ"));
			profileData.getData().get(0)
					.put("weibo", data.getStringExtra("weibo"));
			profileData.getData()
					.get(0)
					.put("description", data.getStringExtra("description"));
			profileData.getData().get(0).put("myAvatar", avatarUrl);
			// The app-wide avatar URL uses the "w90" size token, while the header image uses
			// "w100h100".
			WiseApplication.setMyAvatarUrl(FileTransfer.buildImageUrl(
					WiseApplication.getImgBucketDomain(),
					WiseApplication.getOrganizationId(), avatarUrl, "w90"));
			nameText.setText(userName);
			loadAvatar(avatarUrl);
			if (infoFragment != null) {
				infoFragment.setProfileData(profileData);
			}
		} else if (resultCode == 1102) {
			MyHomePageFragment fragment = findFragment("Activity");
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} else if (resultCode == 3106) {
			MyHomePageFragment fragment = findFragment("SalesOrder");
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	private MyHomePageFragment findFragment(String entityName) {
		// Returns the first attached list fragment whose entity name matches, or null if that tab
		// has not been created yet.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof MyHomePageFragment) {
				if (((MyHomePageFragment) fragment).getEntityName().equals(entityName)) {
					return (MyHomePageFragment) fragment;
				}
			}
		}
		return null;
	}

	/**
	 * ViewPager 适配器
	 */
	public class HomePagerAdapter extends FragmentPagerAdapter {

		private List<Menu> menus;

		private List<Fragment> fragments;

		public HomePagerAdapter(FragmentManager fm, List<Menu> menus,
				List<Fragment> fragments) {
			super(fm);
			this.menus = menus;
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return menus.get(position).getMenuLabel();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same instance each time. FragmentPagerAdapter calls getItem only when no
			// fragment is already attached for that position.
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

	/**
	 * Builds one fragment per menu entry in the same order. Info becomes the info tab, Statistical
	 * becomes the web view, and every other name becomes a list tab whose entityName is the menu
	 * name. Each one gets dragTopLayout so it can switch the header's touch interception while
	 * scrolling.
	 */
	public List<Fragment> createFragments(List<Menu> menuList) {
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < menuList.size(); i++) {
			Menu menu = menuList.get(i);
			String menuName = menu.getMenuName();
			
			if ("Info".equals(menuName)) {
				infoFragment = new MyHomeInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("userName", userName);
				bundle.putString("userId", userId);
				// When called from setupContent, profileData is still null, so this only takes
				// effect if fragments are built after the profile has loaded.
				if (profileData != null) {
					infoFragment.setProfileData(profileData);
				}
				infoFragment.setDragLayout(dragTopLayout);
				infoFragment.setArguments(bundle);
				fragments.add(infoFragment);
			} else if("Statistical".equals(menuName)){
				MyHomeWebViewFragment webViewFragment = new MyHomeWebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				webViewFragment.setArguments(bundle);
				webViewFragment.setDragLayout(dragTopLayout);
				fragments.add(webViewFragment);
			}else {
				MyHomePageFragment fragment = new MyHomePageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				bundle.putString("entityName", menuName);
				fragment.setArguments(bundle);
				fragment.setDragLayout(dragTopLayout);
				fragments.add(fragment);
			}

		}
		return fragments;
	}

}
