/*
 * Builds the CRM home screen: weekly counts of new and followed-up accounts, quick-action buttons,
 * and a grid of shortcut menus restored from per-user preferences. onAttach must run first,
 * because it stores the host activity and opens the preferences that bindViews reads. onCreateView
 * then fires asynchronous server requests for privileges, event menu items and home counts, and
 * wires the views. The privilege flags and event items are filled only when their responses
 * arrive, and the click handlers read them later. A grid order edited in HomePagerSettingActivity
 * comes back through onActivityResult, is saved as a "$$$"-joined name string and is padded again
 * for the adapter.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.account.CamcardScanningByBaiduActivity;
import com.velnorel.android.activity.crm.account.SelectContactsToSendActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.map.NewNearbyLocationActivity;
import com.velnorel.android.adapter.GridViewAdapter;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.MobileListFilter;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.morewindow.MoreWindowItem;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends Fragment {

	// 活动初始页面新建客户、附近客户按钮
	private LinearLayout newContactBtn, nearbyContactBtn, followUpBtn,
			leftLayout, rightLayout;
	// 客户跟进图标
	private GoogleIconTextView followUpImg;
	// 本周新增客户、本周跟进客户
	private TextView newAccountCount, followUpCount;
	// 主页下面的九宫格
	private GridView gridView;
	// 九宫格上面的新建客户图标
	private GoogleIconTextView createAccountImg;
	// 九宫格适配器
	private GridViewAdapter menuAdapter;
	private Map<String, List<MobileListFilter>> filterMap = null;
	private String pageTitle = "";
	/**
	 * Preferences file "ActivityhomePagerMenu", opened in onAttach; it holds the grid order under
	 * the key user id + "homePagerMenu", so each user keeps a separate order.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private MainGroupActivity activity;
	// 主菜单 网格数据源
	private ArrayList<MobileNavMenu> menus;
	/**
	 * Create-event choices set by loadEventNavMenu; this stays null until that response arrives,
	 * and the follow-up popup reads it.
	 */
	private List<CreateEventItemInfo> eventItems;
	/**
	 * These flags start false and are set only by a successful loadPrivileges response, so until
	 * then every gated action shows the no-privilege toast.
	 */
	private boolean canCreateActivity;
	private boolean canCreateAccount;
	private boolean canCreateUser;

	/**
	 * Sends the four privilege codes as a JSON list to mobileApp/checkPrivileges and expects a map
	 * from integer keys to booleans. On an error response it shows a toast and leaves the flags
	 * unchanged. It runs from onCreateView and again on every onResume, so changed rights are
	 * picked up when the user returns.
	 */
	private void loadPrivileges() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(Integer.valueOf(Privileges.CREATE_ACTIVITY.getCode()));
		list.add(Integer.valueOf(Privileges.CREATE_ACCOUNT.getCode()));
		list.add(Integer.valueOf(Privileges.CREATE_CONTACT.getCode()));
		list.add(Integer.valueOf(Privileges.CREATE_USER.getCode()));
		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(list));
		HttpUtils.sendRequest("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("AsyncHttpClient",response);
						if(JsonUtils.isErrorResponse(response)) {
							Toast.makeText(activity, JsonUtils.getErrorMessage(response, LanguageManager.getString("checkPrivilegeFailed")), Toast.LENGTH_SHORT).show();
							return;
						}
						// The flags are read from fixed integer keys of the response map, not from
						// the Privileges codes sent above.
						Map<Integer,Boolean> map = JsonUtils.fromJson(response,new TypeToken<Map<Integer,Boolean>>(){});
						canCreateActivity = map.get(201);
						canCreateAccount = map.get(101);
						canCreateUser = map.get(601);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// the container.
		View macRateView = inflater.inflate(R.layout.sliding_main_activity,
				null);

		// 4.4版本才允许状态栏与整体背景重合
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Below API 19 the top bar is made visible; on newer versions it keeps the visibility
			// given in the layout.
			RelativeLayout llTop = (RelativeLayout) macRateView
					.findViewById(R.id.homepage_fragment_top);
			llTop.setVisibility(View.VISIBLE);
		}

		
		// Both requests are asynchronous and bindViews does not wait for them, so the click
		// handlers may still see the initial flag and list values.
		loadPrivileges();
		loadEventNavMenu();
		bindViews(macRateView);

		return macRateView;
	}

	@Override
	public void onAttach(Activity activity) {		
		// The host must be a MainGroupActivity or this cast throws. Preferences are opened here
		// because onAttach runs before onCreateView, where bindViews reads them.
		this.activity = (MainGroupActivity) activity;
		WiseApplication.getInstance().addActivity(this.activity);
		prefs = getActivity().getSharedPreferences("ActivityhomePagerMenu",
				getActivity().MODE_PRIVATE);
		prefsEditor = prefs.edit();
		super.onAttach(activity);
	}

	/**
	 * Finds every view, sets the localized labels, rebuilds the shortcut grid from the saved
	 * order, starts the home counts request, applies the background and installs the click
	 * handlers.
	 */
	private void bindViews(View macRateView) {

		// 新建联系人
		newContactBtn = (LinearLayout) macRateView
				.findViewById(R.id.homepage_fragment_new_contact_btn);
		// 附近联系人
		nearbyContactBtn = (LinearLayout) macRateView
				.findViewById(R.id.homepage_fragment_nearby_contact_btn);
		// 跟进客户
		followUpBtn = (LinearLayout) macRateView
				.findViewById(R.id.homepage_fragment_follow_up_btn);
		leftLayout = (LinearLayout) macRateView.findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) macRateView.findViewById(R.id.ll_right);
		// 跟进客户图标
		followUpImg = (GoogleIconTextView) macRateView
				.findViewById(R.id.homepage_fragment_follow_up_img);
		// 本周新增客户数
		newAccountCount = (TextView) macRateView
				.findViewById(R.id.homepage_fragment_new_account_count);
		// 本周跟进客户数
		followUpCount = (TextView) macRateView
				.findViewById(R.id.homepage_fragment_follow_up_count);
		// grid菜单
		gridView = (GridView) macRateView.findViewById(R.id.sliding_main_gridview);
		createAccountImg = (GoogleIconTextView) macRateView
				.findViewById(R.id.homepage_fragment_create_account_Img);
		TextView newAccountWeekTv = (TextView) macRateView
				.findViewById(R.id.homepage_fragment_new_account_week_tv);
		TextView activeAccountWeekTv = (TextView) macRateView
				.findViewById(R.id.homepage_fragment_active_account_week_tv);
		TextView nearAccountTv = (TextView) macRateView
				.findViewById(R.id.homepage_fragment_near_account_tv);
		TextView newAccountTv = (TextView) macRateView
				.findViewById(R.id.homepage_fragment_new_account_tv);
		TextView followAccountTv = (TextView) macRateView
				.findViewById(R.id.homepage_fragment_follow_account_tv);
		newAccountWeekTv.setText(LanguageManager.getString("newAccountWeek"));
		activeAccountWeekTv.setText(LanguageManager.getString("activeAccountWeek"));
		nearAccountTv.setText(LanguageManager.getString("nearAccount"));
		newAccountTv.setText(LanguageManager.getString("newAccount"));
		followAccountTv.setText(LanguageManager.getString("followAccount"));

		menus = new ArrayList<MobileNavMenu>();

		// 主菜单主页面
		List<MobileNavMenu> menuList = WiseApplication.getNavMenus();
		String homePagerMenu = prefs.getString(WiseApplication.getUserId()
				+ "homePagerMenu", null);
		// Saved names are matched against the application's nav menus in saved order. Names with
		// no match are dropped and separator entries are skipped. A missing or empty value leaves
		// only the trailing tiles.
		if (homePagerMenu != null && homePagerMenu.length() > 0) {
			// Escaped because split takes a regex in which $ is an anchor; "A$$$B" splits into A
			// and B.
			String[] strings = homePagerMenu.split("\\$\\$\\$");
			for (int i = 0; i < strings.length; i++) {
				for (int j = 0; j < menuList.size(); j++) {
					if (!"---分隔线---".equals(menuList.get(j).getMenuLabel())) {
						if (strings[i].equals(menuList.get(j).getMenuName())) {
							menus.add(menuList.get(j));
						}
					}
				}
			}
		}
		// 添加+
		menus.add(new MobileNavMenu("", LanguageManager.getString("individualization"), "", "E145", false));

		// Pads to a multiple of three with blank tiles. For example, two saved menus plus the '+'
		// tile give 3, so nothing is added; four plus '+' give 5, remainder 2, so one blank is
		// added to make 6.
		if (menus.size() % 3 == 1) {
			menus.add(new MobileNavMenu("", "", "", "", false));
			menus.add(new MobileNavMenu("", "", "", "", false));
		} else if (menus.size() % 3 == 2) {
			menus.add(new MobileNavMenu("", "", "", "", false));
		}

		// Besides the list, the adapter receives the preferences and this fragment.
		menuAdapter = new GridViewAdapter(getActivity(), menus, prefs, this);
		gridView.setAdapter(menuAdapter);

		checkFeature();

		// 加载首页提醒（新增客户数、跟进客户数）
		loadHomeData();

		// 显示背景图
		String paramStr = WiseApplication.getBackgroundParam();
		// Only a non-null, non-empty background parameter is applied.
		if (paramStr != null && !paramStr.equals("")) {
			applyBackground(paramStr);
		}

		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sharedPrefs = getActivity()
						.getSharedPreferences("currentViewPagerIndex",
								getActivity().MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.commit();
				// Opens CRMActivity with the "thisweekGuests" flag.
				Intent intent = new Intent(getActivity(), CRMActivity.class);
				intent.putExtra("flag", "thisweekGuests");
				startActivity(intent);
			}
		});

		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens MainWorkActivity on the EventListInformation fragment with created type
				// "connect".
				Intent intent = new Intent(getActivity(),
						MainWorkActivity.class);
				intent.putExtra("fragment", "EventListInformation");
				intent.putExtra("createdType", "connect");
				startActivity(intent);

			}
		});

		// 新建联系人
		newContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCreateMenu(view);
			}
		});

		// 附近联系人
		nearbyContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty city, address and account name, plus isFromHomePage, open the nearby map
				// without a preset location.
				Intent intent = new Intent();
				intent.putExtra("city", "");
				intent.putExtra("address", "");
				intent.putExtra("accountName", "");
				intent.putExtra("isFromHomePage", true);
				ActivityTransitions.start(intent, activity,
						NewNearbyLocationActivity.class);
			}
		});

		// 跟进客户
		followUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Popup items are matched back to event items by tag against each label. Every
				// match opens EventActivity, and the mask menu is hidden afterwards either way.
				if (canCreateActivity) {
					// 加载创建交往记录菜单
					QuickActionPopup2.showEventItems(view.getContext(),
							followUpBtn, eventItems, new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									for (CreateEventItemInfo eventItem : eventItems) {
										if (view.getTag().equals(
												eventItem.getMenuLabel())) {
											openEventActivity(eventItem.getMenuURL(),
													eventItem.getMenuLabel());
										}
									}
									MaskFloatMenuBuilder.hideMaskFloatMenu();
								}
							});
				} else {
					ToastUtils.show(activity, LanguageManager.getString("noPrivilegeOperation"));
				}
			}
		});
	}

	/**
	 * 显示创建联系人菜单
	 * @param view 
	 */
	private void showCreateMenu(View view) {
		// Three fixed entries identified by tag, and the handler below dispatches on that tag.
		// Account creation and card scanning need canCreateAccount; address book import needs
		// canCreateUser.
		ArrayList<MoreWindowItem> list = new ArrayList<MoreWindowItem>();
		list.add(new MoreWindowItem(false,"create_custom",LanguageManager.getString("newAccount"),"E0AF"));
		list.add(new MoreWindowItem(false,"scan_business_card",LanguageManager.getString("businessCardScanning"),"E3B0"));
		list.add(new MoreWindowItem(false,"import_from_address_book",LanguageManager.getString("importAddressBook"),"E8D7"));
		QuickActionPopup2.showMoreItems(view.getContext(), newContactBtn, list, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getTag().equals("create_custom")) {
					if(canCreateAccount){
						Intent intent = new Intent(activity,
								AccountContactCompositeCreateActivity.class);
						intent.putExtra("pageStatus", "NEWPAGE");
						startActivity(intent);
						ActivityTransitions.applyEnterTransition(activity);
					}else{
						ToastUtils.show(activity, LanguageManager.getString("noPrivilegeOperation"));
					}
				} else if (view.getTag().equals("scan_business_card")) {
					if(canCreateAccount){
						openCardScanning();
					}else{
						ToastUtils.show(activity, LanguageManager.getString("noPrivilegeOperation"));
					}
				} else if (view.getTag().equals("import_from_address_book")) {
					if(canCreateUser){
						Intent intent = new Intent(activity,
								SelectContactsToSendActivity.class);
						intent.putExtra("selectString", "AccountContactListActivity");
						startActivity(intent);
						ActivityTransitions.applyEnterTransition(activity);
					}else{
						ToastUtils.show(activity, LanguageManager.getString("noPrivilegeOperation"));
					}
				}
			}
		});
	}

	/**
	 * 加载首页提醒（新增客户数、客户跟进）
	 */
	private void loadHomeData() {

		// Requests the weekly counts with Monday as the week start. On success both values go
		// straight into the count views; on error only a toast is shown. It is called from
		// bindViews and on each onResume.
		RequestParams params = new RequestParams();
		params.put("mondayIsStart", "monday");
		HttpUtils.sendRequest("mobileApp/getHomeData",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isErrorResponse(response)) {
							ToastUtils.show(activity, JsonUtils.getErrorMessage(response, LanguageManager.getString("requestDataFailed")));
							return;
						}
						Map<String, String> data = JsonUtils.toStringMap(response);
						String newAccountWeek = data.get("newAccountWeek");
						newAccountCount.setText(newAccountWeek);
						String activeAccountWeek = data.get("activeAccountWeek");
						followUpCount.setText(activeAccountWeek);
					}
				});
	}

	/**
	 * 加载背景图片
	 */
	private void applyBackground(String paramStr) {
		if (!"".equals(paramStr) && paramStr != null) {
			// The caller already skips null or empty strings, so this check repeats that guard
			// before loading.
			FileTransfer.load(paramStr);
		}
	}

	/**
	 * 跳转到Event界面（跟进客户）
	 * 
	 * @param systemTypeCode
	 *            类型代码
	 * @param menuLabel
	 *            标题
	 */
	private void openEventActivity(int systemTypeCode, String menuLabel) {
		// Passes the event type code, the label and pageTransParam "addEventParam", and starts
		// EventActivity for result with request code 1105.
		Intent intent = new Intent(activity, EventActivity.class);
		intent.putExtra("systemTypeCode", systemTypeCode);
		intent.putExtra("menuLabel", menuLabel);
		intent.putExtra("pageTransParam", "addEventParam");
		startActivityForResult(intent, 1105);
		ActivityTransitions.applyEnterTransition(activity);
	}

	private void openCardScanning() {
		Intent intent = new Intent(activity, CamcardScanningByBaiduActivity.class);
		startActivity(intent);
		ActivityTransitions.applyEnterTransition(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10001 with RESULT_OK is handled; its data carries the ordered list that
		// HomePagerSettingActivity returns under backFieldsList.
		if (requestCode == 10001) {
			if (resultCode == getActivity().RESULT_OK) {
				ArrayList<MobileNavMenu> temp = (ArrayList<MobileNavMenu>) data
						.getSerializableExtra("backFieldsList");

				// 要保存的顺序
				StringBuffer backFiedlList = new StringBuffer();
				// Joins the menu names with "$$$" and trims the trailing separator: names A and B
				// give "A$$$B$$$", which is cut to "A$$$B". An empty list stores "", which
				// bindViews treats as no saved order.
				for (MobileNavMenu filed : temp) {
					backFiedlList.append(filed.getMenuName() + "$$$");
				}
				if (backFiedlList.length() > 3) {
					backFiedlList.delete(backFiedlList.length() - 3,
							backFiedlList.length());
				}
				prefsEditor.putString(
						WiseApplication.getUserId() + "homePagerMenu", new String(
								backFiedlList));
				// commit writes synchronously, so the new order is stored before the grid is
				// refreshed.
				prefsEditor.commit();

				// 添加加号
				temp.add(new MobileNavMenu("", LanguageManager.getString("individualization"), "",
						"E145", false));
				// Uses the same '+' tile and padding as bindViews, applied after saving so the
				// blank tiles never reach the stored string.
				if (temp.size() % 3 == 1) {
					temp.add(new MobileNavMenu("", "", "", "", false));
					temp.add(new MobileNavMenu("", "", "", "", false));
				} else if (temp.size() % 3 == 2) {
					temp.add(new MobileNavMenu("", "", "", "", false));
				}

				// This replaces the adapter's list; the menus field still holds the list built in
				// bindViews.
				menuAdapter.setData(temp);
				menuAdapter.notifyDataSetChanged();

			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		loadHomeData();
		loadPrivileges();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void checkFeature() {
		if (!WiseApplication.isDebugMode()) {
		}
	}

	/**
	 * 加载新建交往记录菜单
	 */
	private void loadEventNavMenu() {
		// Loads the create-event choices with no parameters and parses the whole response as a
		// JSON list. On error, eventItems keeps its previous value.
		HttpUtils.sendRequest("mobileApp/getEventNavMenu",
				null, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("AsyncHttpClient", response);
						if (JsonUtils.isErrorResponse(response)) {
							Toast.makeText(
									activity,
									JsonUtils.getErrorMessage(response,
											LanguageManager.getString("requestDataFailed")),
									Toast.LENGTH_SHORT).show();
							return;
						}
						Gson gson = new Gson();
						Type type = new TypeToken<List<CreateEventItemInfo>>() {
						}.getType();
						eventItems = gson.fromJson(response, type);
					}
				});
	}
}
