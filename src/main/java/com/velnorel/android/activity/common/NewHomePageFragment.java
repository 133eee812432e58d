/*
 * Builds the configurable home workbench: it loads the selected panel's layout from the server,
 * sorts the components by grid row and column, and inflates each one into a row of tiles, notice
 * carousels, a week calendar, charts or a custom menu grid. Count tiles share numberValues,
 * notificationCounts and countViews. Tiles register their count TextView while rendering, and
 * refreshCounts later writes fetched counts into them, so the numbers fill in whether the render
 * or the count response finishes first. Clicks go through onComponentClick to openEntity or
 * handleQuickAction, which start other activities. When drilling is on, a chart tap fetches a
 * filter and opens a filtered list. All data arrives through asynchronous HttpUtils handlers that
 * write fields and views after the call returns.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAMoveOverEventMessageModel;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.mycenter.AuthorizedLoginActivity;
import com.velnorel.android.activity.crm.ZxingQRcodeScanActivity;
import com.velnorel.android.activity.crm.account.AccountContactCompositeCreateActivity;
import com.velnorel.android.activity.crm.account.AccountOrContactListActivity;
import com.velnorel.android.activity.crm.account.CamcardScanningByBaiduActivity;
import com.velnorel.android.activity.crm.account.ContactDetailActivity;
import com.velnorel.android.activity.crm.approval.NewApprovalActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.dynamic.NewFreshActivity;
import com.velnorel.android.activity.crm.event.CalendarEventActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.map.NewNearbyLocationActivity;
import com.velnorel.android.activity.customizable.GenericActivity;
import com.velnorel.android.activity.pushchat.CommissionEventMsgActivity;
import com.velnorel.android.activity.pushchat.MessageNotifyActivity;
import com.velnorel.android.activity.statisticanalysis.StatisticAnalysisActivity;
import com.velnorel.android.adapter.GridViewAdapter;
import com.velnorel.android.adapter.OnGetViewListener;
import com.velnorel.android.adapter.crm.fresh.CalendarEventAdapter;
import com.velnorel.android.model.CalendarEventModel;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.model.MobilePanelMenu;
import com.velnorel.android.model.crm.ChartSuccessBean;
import com.velnorel.android.model.crm.ChartTableBean;
import com.velnorel.android.model.crm.Content;
import com.velnorel.android.model.crm.Data;
import com.velnorel.android.model.crm.HomePageLayoutInfoBean;
import com.velnorel.android.model.crm.Layout;
import com.velnorel.android.model.crm.NoticeSuccessBean;
import com.velnorel.android.model.crm.WeekDateView;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.model.webview.DecoObject;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateRangeUtil;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DeviceUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.NoScrollGridView;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.ChartBuilder;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.PullScrollView;
import com.velnorel.android.widget.RoundedImageView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xclcharts.common.DensityUtil;

/**
 * Home page: workbench module
 */
public class NewHomePageFragment extends Fragment implements
		AAChartView.AAChartViewCallBack, OnGetViewListener {

	/**
	 * Set in onAttach and used as the Context by every handler and intent, so the hosting activity
	 * must be a MainGroupActivity or the cast there throws.
	 */
	private MainGroupActivity mainActivity;

	/**
	 * Panels the user can switch between. They start from WiseApplication and are replaced by
	 * loadPanelList on pull-to-refresh.
	 */
	private List<MobilePanelMenu> panelMenus;
	private ArrayList<String> panelNames;
	/**
	 * The panel whose layout is shown. Its id is sent by loadLayoutInfo and addNoticeComponent,
	 * and it is part of the preferences key under which the custom menu order is saved.
	 */
	private MobilePanelMenu selectedPanel;
	/**
	 * Components of the current panel, sorted by sortByPosition. refreshNumbers,
	 * loadNotificationCounts and refreshCounts read it to find component ids, so it must be set
	 * before they can do anything.
	 */
	private List<Data> layoutData;

	private ImageView checkConditionImage;
	private LinearLayout checkLayout;
	private TextView checkContentText;
	private TextView dateText;
	private TextView weekText;
	private Button drillingButton;

	/**
	 * Preferences file opened in onAttach. Each user and panel has one entry holding the saved
	 * custom menu order.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	/**
	 * Filled by the loadPrivileges response from the boolean entries keyed 201, 101 and 601 of the
	 * returned map.
	 */
	private boolean hasPrivilege201;
	private boolean hasPrivilege101;
	private boolean hasPrivilege601;

	private NoScrollGridView gridView;
	private LinearLayout titleLayout; // Drag menu tip header layout
	private PullScrollView scrollView;
	private RelativeLayout topLayout;
	private ArrayList<MobileNavMenu> menuList; // Drag menu data
	private GridViewAdapter menuAdapter;
	private LinearLayout contentLayout;
	/**
	 * Grid column reached in the current row. renderLayout advances it by the previous component's
	 * width before each component, and addCommonComponent subtracts it from the component's left
	 * column to size the gap before the tile.
	 */
	private int leftOffset = 0;

	// Quick entry
	private List<CreateEventItemInfo> eventMenuItems;

	private ListView weekListView;
	private CalendarEventAdapter calendarAdapter;
	private List<String> daysWithEvents;
	/**
	 * Initial calendar filter. addCalendarComponent replaces it with one limited to the current
	 * user before the first calendar request reads it.
	 */
	private String calendarFilter = "(systemTypeCode {not in (3,5,6)})";
	private WeekDateView weekDateView; // WeekDate control
	private TextView todayText; // Switch today
	private ImageView leftArrow; // Weekdate Switch Control
	private ImageView rightArrow;// Weekdate Switch Control

	private List<View> noticeViews; // notice view list
	/**
	 * Index of the indicator dot that is currently enabled. PageChangeListener disables that dot
	 * before enabling the new one.
	 */
	private int noticePageIndex = 0;
	private LinearLayout noticePointLayout; // notice page indicator points

	private boolean scrollPending = true;
	/**
	 * When true, taps on chart points trigger a drill-down request. It is switched by the drilling
	 * button and restored in onResume.
	 */
	private boolean penetrateEnabled = false;
	/**
	 * One-shot lock so that only one chart filter request runs at a time. It is cleared on request
	 * error or failure and in onResume.
	 */
	private boolean chartClickEnabled = true;

	/**
	 * Counts keyed by component id, from getNumberCompData. A tile rendered after the response
	 * takes its count from here.
	 */
	private Map<String, String> numberValues;
	private Map<String, String> notificationCounts;

	private HashMap<String, TextView> countViews = new HashMap<String, TextView>();

	/**
	 * Inflates the screen, starts the privilege and event-menu requests, then wires views. Those
	 * two requests only write fields when they return, so starting them before the views exist is
	 * harmless. Before KitKat the title bar is made visible here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.new_home_page_fragment_layout,
				null);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			RelativeLayout titleBar = (RelativeLayout) view
					.findViewById(R.id.new_homepage_fragment_top);
			titleBar.setVisibility(android.view.View.VISIBLE);
		}

		loadPrivileges();
		loadEventMenu();
		initViews(view);
		return view;
	}

	/**
	 * Sends four privilege codes as a JSON list and reads the reply as a map from integer code to
	 * granted flag. It runs on create and again on every onResume, so the flags follow privilege
	 * changes while the screen is open.
	 */
	private void loadPrivileges() {
		List<Integer> privileges = new ArrayList<Integer>();
		privileges.add(Privileges.CREATE_ACTIVITY.getCode());
		privileges.add(Privileges.CREATE_ACCOUNT.getCode());
		privileges.add(Privileges.CREATE_CONTACT.getCode());
		privileges.add(Privileges.CREATE_USER.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(privileges));
		HttpUtils.request("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("checkPrivileges", jsonData);
						// An error reply shows the server message, or a translated fallback, and
						// leaves the previous flags untouched.
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(
									mainActivity,
									JsonUtils.getErrorMessageOrDefault(jsonData, LanguageManager
											.translate("checkPrivilegeFailed")),
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						// The whole response body is parsed as the code-to-boolean map, not a
						// nested success object.
						Map<Integer, Boolean> privilegeMap = JsonUtils
								.fromJson(jsonData,
										new TypeToken<Map<Integer, Boolean>>() {
										});

						hasPrivilege201 = privilegeMap.get(201);
						hasPrivilege101 = privilegeMap.get(101);
						hasPrivilege601 = privilegeMap.get(601);
					}
				});
	}

	/**
	 * Runs before onCreateView, so preferences and its editor are ready by the time
	 * addIndividualizationComponent reads the saved menu order. The activity is also registered
	 * with WiseApplication.
	 */
	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainGroupActivity) activity;
		WiseApplication.getInstance().addActivity(mainActivity);
		preferences = mainActivity.getSharedPreferences(
				"ActivityhomePagerMenu", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		super.onAttach(activity);
	}

	/**
	 * Looks up the header views, restores the per-user drilling switch, selects the first panel
	 * and starts its layout request, then binds the panel picker, the drilling toggle and
	 * pull-to-refresh.
	 */
	private void initViews(View view) {

		contentLayout = (LinearLayout) view
				.findViewById(R.id.new_homepage_fragment_content_layout);
		scrollView = (PullScrollView) view
				.findViewById(R.id.new_homepage_fragment_scroller);
		topLayout = (RelativeLayout) view
				.findViewById(R.id.new_homepage_fragment_top);

		checkLayout = (LinearLayout) view
				.findViewById(R.id.new_homepage_fragment_check_lay);
		drillingButton = (Button) view
				.findViewById(R.id.new_homepage_fragment_check_data_drilling_btn);
		checkContentText = (TextView) view
				.findViewById(R.id.new_homepage_fragment_check_content_tv);
		checkConditionImage = (ImageView) view
				.findViewById(R.id.new_homepage_fragment_check_by_condition_img);

		panelMenus = WiseApplication.getPanelMenus();
		AccountPreferences accountPreferences = new AccountPreferences(
				getActivity());
		// The saved drilling state is copied both into penetrateEnabled and into
		// WiseApplication.setSdkReady, so both agree at startup.
		if (accountPreferences.isDataDrillingOpen(WiseApplication.getUserId())) {
			penetrateEnabled = true;
			WiseApplication.setSdkReady(true);
			chartClickEnabled = true;
		} else {
			penetrateEnabled = false;
			WiseApplication.setSdkReady(false);
		}

		// With no panels nothing is requested and the content stays empty until a pull-to-refresh
		// loads the panel list.
		if (panelMenus != null && panelMenus.size() > 0) {
			selectedPanel = panelMenus.get(0);
			loadLayoutInfo(selectedPanel.getId());
			checkContentText.setText(selectedPanel.getName());
		}

		checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (panelMenus != null && panelMenus.size() > 0) {
					showPanelMenu(v);
				}
			}
		});

		drillingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label always names the action the next tap will take: after turning
				// drilling on it reads closePenetrate, after turning it off openPenetrate.
				if (!penetrateEnabled) {
					drillingButton.setText(LanguageManager
							.translate("closePenetrate"));
					penetrateEnabled = true;
					WiseApplication.setSdkReady(true);
					chartClickEnabled = true;
				} else {
					drillingButton.setText(LanguageManager
							.translate("openPenetrate"));
					penetrateEnabled = false;
					WiseApplication.setSdkReady(false);
				}
			}
		});

		// Pull-to-refresh reloads the panel list, which in turn reloads the selected panel's
		// layout. Load-more does nothing.
		scrollView.setOnPullListener(new PullScrollView.PullScrollListener() {
			@Override
			public void onRefresh() {
				loadPanelList();
			}

			@Override
			public void onLoadMore() {

			}
		});

		scrollView.setScrollViewListener(new PullScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(View scrollView, int x, int y,
					int oldx, int oldy) {
				if (scrollPending) {
					scrollPending = false;
				}
			}
		});

	}

	/**
	 * Rebuilds panelNames from panelMenus on every opening, so the clicked index matches the
	 * current list. The choice is resolved by name, so with duplicate names the first matching
	 * panel wins.
	 */
	private void showPanelMenu(View view) {
		panelNames = new ArrayList<String>();

		for (MobilePanelMenu menu : panelMenus) {
			panelNames.add(menu.getName());
		}

		String currentName = checkContentText.getText().toString();
		QuickActionPopup2.showListPopup(view.getContext(), view, panelNames, null,
				currentName, new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i,
							long l) {
						String clickedName = panelNames.get(i);
						for (MobilePanelMenu menu : panelMenus) {
							if (clickedName.equals(menu.getName())) {
								checkContentText.setText(menu.getName());
								selectedPanel = menu;
								loadLayoutInfo(selectedPanel.getId());
								break;
							}
						}
					}
				});
	}

	/**
	 * Fetches the layout of one panel. The number and notification count requests start before
	 * rendering; their handlers call refreshCounts, which can only fill tiles that renderLayout
	 * has already registered. renderLayout also applies any counts that arrived first, so either
	 * order ends with counts shown.
	 */
	private void loadLayoutInfo(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpUtils.request("mobileHome/getLayoutInfo", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getLayoutInfo", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						HomePageLayoutInfoBean layoutInfoBean = JsonUtils
								.fromJson(jsonData,
										new TypeToken<HomePageLayoutInfoBean>() {
										});
						// A reply without data leaves the previous layout on screen and layoutData
						// null.
						layoutData = layoutInfoBean.getData();
						if (layoutData != null) {
							refreshNumbers();
							loadNotificationCounts();
							layoutData = sortByPosition(layoutData);
							renderLayout(layoutData);
						}
					}
				});
	}

	/**
	 * Sorts the list in place by row (top) and then by column (left), and returns the same list.
	 * For example (top 0, left 6) sorts after (top 0, left 0) and before (top 1, left 0). Equal
	 * positions compare as 0.
	 */
	private List<Data> sortByPosition(List<Data> data) {
		Collections.sort(data, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				int lTop = ((Data) lhs).getLayout().getTop();
				int rTop = ((Data) rhs).getLayout().getTop();

				int compareResult;
				if (lTop - rTop < 0) {
					compareResult = -1;
				} else if (lTop - rTop == 0) {
					int lLeft = ((Data) lhs).getLayout().getLeft();
					int rLeft = ((Data) rhs).getLayout().getLeft();
					if (lLeft - rLeft < 0) {
						compareResult = -1;
					} else if (lLeft - rLeft == 0) {
						compareResult = 0;
					} else {
						compareResult = lLeft - rLeft > 0 ? 1 : 0;
					}
				} else {
					compareResult = lTop - rTop > 0 ? 1 : 0;
				}

				return compareResult;
			}
		});
		return data;
	}

	/**
	 * Clears the content and groups consecutive components with the same top into one horizontal
	 * row, adding a row to contentLayout when the next row starts and after the loop. The row
	 * height comes from the first component of that row only, so mixing tall and short components
	 * in one row takes the first one's height.
	 */
	private void renderLayout(List<Data> data) {

		contentLayout.removeAllViews();

		LinearLayout baseLayout = null;
		int lastTop = -1;
		int lastComponentWidth = 0;
		int leftOffsetValue = 0;

		for (Data d : data) {
			Content content = d.getContent();
			Layout layout = d.getLayout();

			String contentType = content.getType();
			int top = layout.getTop();

			// Carries the starting column of a row's first component into the second component's
			// offset. Example: a row starting (left 3, width 3) sets leftOffsetValue 3 and
			// leftOffset 0, so the first tile gets a 3-column gap. For the next (left 6) component
			// leftOffset becomes 3+3=6, so no extra gap is added.
			if (leftOffsetValue > 0) {
				leftOffset = leftOffsetValue + lastComponentWidth;
				leftOffsetValue = 0;
			} else {
				leftOffset = leftOffset + lastComponentWidth;
			}

			// A new row resets the column offset. If the row's first component starts past column
			// 0, its left is remembered for the next component.
			if (top != lastTop) {
				leftOffset = 0;

				leftOffsetValue = layout.getLeft() > 0 ? layout.getLeft()
						: leftOffsetValue;

				if (baseLayout != null) {
					contentLayout.addView(baseLayout);
				}

				// init component height
				int heightValue = DensityUtil.dip2px(mainActivity, 90);
				// Row heights: calendar 780 px, non-table chart 1200 px, table chart wraps
				// content, notice 242 dp, custom menu wraps content, and every other kind 90 dp.
				if ("SPECIAL".equals(contentType)
						&& "calendar".equals(content.getKey())) {
					heightValue = 780;
				} else if ("CHART".equals(contentType)) {
					String specificType = content.getSpecificType();
					if (specificType != null && "TABLE".equals(specificType)) {
						heightValue = LinearLayout.LayoutParams.WRAP_CONTENT;
					} else {
						heightValue = 1200;
					}
				} else if ("SPECIAL".equals(contentType)
						&& "freshTypeNotice".equals(content.getKey())) {
					heightValue = DensityUtil.dip2px(mainActivity, 242);
				} else if ("SPECIAL".equals(contentType)
						&& "individualization".equals(content.getKey())) {
					heightValue = LinearLayout.LayoutParams.WRAP_CONTENT;
				}

				baseLayout = new LinearLayout(mainActivity);
				LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, heightValue);
				baseParams.setMargins(3, 1, 3, 1);
				baseLayout.setLayoutParams(baseParams);
				baseLayout.setOrientation(LinearLayout.HORIZONTAL);

				lastTop = top;
			}

			// render the right component
			if ("SPECIAL".equals(contentType)) {
				addSpecialComponent(layout, content, baseLayout);
			} else if ("NUMBER".equals(contentType)) {
				addNumberComponent(layout, content, baseLayout);
			} else if ("MODULE".equals(contentType)) {
				addModuleComponent(layout, content, baseLayout);
			} else if ("QUICK".equals(contentType)) {
				addQuickComponent(layout, content, baseLayout);
			} else if ("CHART".equals(contentType)) {
				addChartComponent(layout, content, baseLayout);
			}

			lastComponentWidth = layout.getWidth();
		}

		if (baseLayout != null) {
			contentLayout.addView(baseLayout);
		}

		// Applies whichever count maps already arrived: notifications first, then numbers. For a
		// registered tile whose id is missing from a map, refreshCounts requests that single
		// count. If a map is still null, that pass returns at once.
		refreshCounts(true);
		refreshCounts(false);
	}

	/**
	 * Routes SPECIAL components by key. Six keys share the generic tile, and unknown keys add
	 * nothing to the row.
	 */
	private void addSpecialComponent(Layout layout, Content content,
			LinearLayout baseLayout) {
		String componentKey = content.getKey();
		if ("freshTypeNotice".equals(componentKey)) {
			addNoticeComponent(layout, content, baseLayout);
		} else if ("calendar".equals(componentKey)) {
			addCalendarComponent(layout, content, baseLayout);
		} else if ("scanningCode".equals(componentKey)) {
			addCommonComponent(layout, content, baseLayout);
		} else if ("nearAccount".equals(componentKey)) {
			addCommonComponent(layout, content, baseLayout);
		} else if ("businessCardScanning".equals(componentKey)) {
			addCommonComponent(layout, content, baseLayout);
		} else if ("attendance".equals(componentKey)) {
			addCommonComponent(layout, content, baseLayout);
		} else if ("todoEvent".equals(componentKey)) {
			addCommonComponent(layout, content, baseLayout);
		} else if ("workingNotiece".equals(componentKey)) {
			addCommonComponent(layout, content, baseLayout);
		} else if ("individualization".equals(componentKey)) {
			addIndividualizationComponent(layout, content, baseLayout);
		}
	}

	/**
	 * Builds the custom menu grid. The saved order is read from the key
	 * userId+"homePagerMenu"+panelId, split on "$$$", and each name is matched to the user's nav
	 * menus by menu name, skipping separator entries. The saved order is kept, and a name that
	 * matches several nav menus adds each of them.
	 */
	private void addIndividualizationComponent(Layout layout, Content content,
			LinearLayout baseLayout) {
		View componentView = LayoutInflater.from(mainActivity).inflate(
				R.layout.home_page_individualization_layout, null);

		titleLayout = (LinearLayout) componentView
				.findViewById(R.id.home_page_individualization_title_layout);
		GoogleIconTextView individualIcon = (GoogleIconTextView) componentView
				.findViewById(R.id.home_page_individualization_layout_icon);
		TextView individualName = (TextView) componentView
				.findViewById(R.id.home_page_individualization_layout_name_tv);
		gridView = (NoScrollGridView) componentView
				.findViewById(R.id.home_page_individualization_layout_gridview);

		// The hidden header spans the screen width minus 2 px, which matches its 1 px side
		// margins.
		int layoutWidth = DeviceUtils.getScreenWidth(mainActivity) - 2;
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
				layoutWidth, 160);
		headParams.setMargins(1, 0, 1, 0);
		titleLayout.setLayoutParams(headParams);
		titleLayout.setVisibility(View.GONE);

		String icon = content.getIcon();
		String name = content.getName();
		if (!(icon == null || "".equals(icon))) {
			individualIcon.setIconValue(icon);
		}
		individualName.setText(name);

		menuList = new ArrayList<MobileNavMenu>();
		List<MobileNavMenu> userMenuList = WiseApplication.getNavMenus();
		String menuString = preferences.getString(WiseApplication.getUserId()
				+ "homePagerMenu" + selectedPanel.getId(), null);
		if (menuString != null && menuString.length() > 0) {
			String menus[] = menuString.split("\\$\\$\\$");
			for (int i = 0; i < menus.length; i++) {
				for (int j = 0; j < userMenuList.size(); j++) {
					if (!"---分隔线---".equals(userMenuList.get(j).getMenuLabel())) {
						if (menus[i].equals(userMenuList.get(j).getMenuName())) {
							menuList.add(userMenuList.get(j));
						}
					}
				}
			}
		}

		// With nothing saved, or no saved name still present, three default entries are shown.
		if (menuList.size() == 0) {
			menuList.add(new MobileNavMenu("Account", LanguageManager
					.translate("account"), "", "E421", false));
			menuList.add(new MobileNavMenu("Activity", LanguageManager
					.translate("activity"), "", "E878", false));
			menuList.add(new MobileNavMenu("", LanguageManager
					.translate("individualization"), "", "E145", false));
		} else {
			// The trailing individualization entry is added and then blank entries pad the list to
			// a multiple of three. Example: 4 saved menus plus this entry make 5; 5%3 is 2, so one
			// blank is added to make 6. With a remainder of 1 the same blank object is added
			// twice.
			menuList.add(new MobileNavMenu("", LanguageManager
					.translate("individualization"), "", "E145", false));
			MobileNavMenu navMenu = new MobileNavMenu("", "", "", "", false);
			if (menuList.size() % 3 == 1) {
				menuList.add(navMenu);
				menuList.add(navMenu);
			} else if (menuList.size() % 3 == 2) {
				menuList.add(navMenu);
			}
		}

		// The adapter gets the preferences and the selected panel together with this fragment.
		menuAdapter = new GridViewAdapter(mainActivity, menuList, preferences,
				this, selectedPanel);
		gridView.setAdapter(menuAdapter);
		baseLayout.addView(componentView);
	}

	/**
	 * NUMBER, MODULE and QUICK components all use the generic tile. They differ only in styling
	 * and click handling inside addCommonComponent and onComponentClick.
	 */
	private void addNumberComponent(Layout layout, Content content,
			LinearLayout baseLayout) {
		addCommonComponent(layout, content, baseLayout);
	}

	private void addModuleComponent(Layout layout, Content content,
			LinearLayout baseLayout) {
		addCommonComponent(layout, content, baseLayout);
	}

	private void addQuickComponent(Layout layout, Content content,
			LinearLayout baseLayout) {
		addCommonComponent(layout, content, baseLayout);
	}

	/**
	 * Requests chart data for the component and builds the view when the reply arrives. The chart
	 * is therefore appended to its row's baseLayout after the row may already be on screen. With
	 * several charts in one row, their order follows the order in which the replies arrive.
	 */
	private void addChartComponent(final Layout layout, final Content content,
			final LinearLayout baseLayout) {
		RequestParams params = new RequestParams();
		params.put("ids", content.getComponentId());
		HttpUtils.request("mobileHome/getChartCompData", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getChartCompData", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						try {
							JSONObject reportJsonData = new JSONObject(jsonData);
							if (reportJsonData.has("success")) {
								JSONArray successArray = reportJsonData
										.getJSONArray("success");

								// TABLE charts parse the success array as table beans, and other
								// charts as chart beans. Only the first element is used, and an
								// empty array produces the no-data view.
								String specificType = content.getSpecificType();
								if (specificType != null
										&& "TABLE".equals(specificType)) {
									List<ChartTableBean> analyseTableList = JsonUtils
											.fromJson(successArray.toString(),
													new TypeToken<List<ChartTableBean>>() {
													});
									buildChartView(layout, content, baseLayout,
											null, analyseTableList.isEmpty() ? null
													: analyseTableList.get(0));
								} else {
									List<ChartSuccessBean> successBeanList = JsonUtils
											.fromJson(successArray.toString(),
													new TypeToken<List<ChartSuccessBean>>() {
													});
									if (successBeanList.isEmpty()) {
										buildChartView(layout, content, baseLayout,
												null, null);
										return;
									}
									successBeanList.get(0).getId();
									buildChartView(layout, content, baseLayout,
											successBeanList.get(0), null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Loads notices by the selected panel's id rather than by the component id. Only the presence
	 * of a success key is checked before parsing.
	 */
	private void addNoticeComponent(final Layout layout,
			final Content content, final LinearLayout baseLayout) {
		RequestParams params = new RequestParams();
		params.put("id", selectedPanel.getId());
		HttpUtils.request("mobileHome/getNoticeCompData", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessageOrDefault(jsonData, ""),
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (JsonUtils.hasKey(jsonData, "success")) {
							List<NoticeSuccessBean> noticeBeanList = JsonUtils
									.fromJson(JsonUtils.getValue(jsonData, "success"),
											new TypeToken<List<NoticeSuccessBean>>() {
											});
							buildNoticeView(layout, content, baseLayout,
									noticeBeanList);
						}
					}
				});
	}

	/**
	 * Builds the notice carousel with one page and one indicator dot per notice. The pager adapter
	 * and page listener read noticeViews and noticePointLayout from fields, so these always hold
	 * the most recently built notice component.
	 */
	private void buildNoticeView(Layout layout, Content content,
			LinearLayout baseLayout, List<NoticeSuccessBean> noticeBeanList) {
		View noticeView = LayoutInflater.from(mainActivity).inflate(
				R.layout.new_home_page_notice_component_layout, null);
		RelativeLayout dataChart = (RelativeLayout) noticeView
				.findViewById(R.id.new_home_page_notice_component_view);
		LinearLayout showPointLayout = (LinearLayout) noticeView
				.findViewById(R.id.new_home_page_notice_component_show_point_layout);
		LinearLayout noDataLayout = (LinearLayout) noticeView
				.findViewById(R.id.new_home_page_notice_component_no_data_layout);
		TextView noChartText = (TextView) noticeView
				.findViewById(R.id.new_home_page_notice_component_no_data);
		noticePointLayout = (LinearLayout) noticeView
				.findViewById(R.id.new_home_page_notice_component_show_point);

		TextView noticeTitle = (TextView) noticeView
				.findViewById(R.id.new_home_page_notice_component_title);
		TextView moreNotice = (TextView) noticeView
				.findViewById(R.id.new_home_page_notice_component_more_notice);

		noticeTitle.setText(content.getName());
		moreNotice.setText(LanguageManager.translate("menu.more")
				+ content.getName());

		if (noticeBeanList != null && noticeBeanList.size() > 0) {
			showPointLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			showPointLayout.setVisibility(View.GONE);
			noChartText.setText(LanguageManager.translate("withoutNotice"));
			// With no notices the list is replaced by an empty one, so no pages or dots are
			// created and only the no-data text shows.
			noticeBeanList = new ArrayList<NoticeSuccessBean>();
		}

		noticeViews = new ArrayList<View>();
		int index = 0;
		for (NoticeSuccessBean noticeJsonBean : noticeBeanList) {
			View itemView = buildNoticeItemView(noticeJsonBean);
			noticeViews.add(itemView);

			// Each dot is a 12x12 px view with a 12 px left margin. The selector drawable shows
			// the enabled state for the current page, and only the first dot starts enabled.
			View pointView = new View(mainActivity);
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
					12, 12);
			pointParams.leftMargin = 12;
			pointView.setLayoutParams(pointParams);
			pointView.setEnabled(index == 0 ? true : false); // marked for
																// current
																// pictures
			pointView.setBackgroundResource(R.drawable.pointer_selector);
			noticePointLayout.addView(pointView);
			index++;
		}
		ViewPager viewPager = (ViewPager) noticeView
				.findViewById(R.id.new_home_page_notice_component_view_pager);
		viewPager.setAdapter(new NoticePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);

		// Opens the feed list in MainWorkActivity filtered by a fixed freshType condition and
		// titled with the translated notice label.
		moreNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mainActivity,
						MainWorkActivity.class);
				intent.putExtra("fragment", "FeedList");
				intent.putExtra("homeFilterSql", " freshType='3' ");
				intent.putExtra("homeFilterName",
						LanguageManager.translate("freshTypeNotice"));
				startActivity(intent);
			}
		});

		baseLayout.addView(noticeView);
	}

	/**
	 * Inflates and fills one notice page. Tapping it opens FreshDetailActivity with the notice's
	 * activity id and system code.
	 */
	private View buildNoticeItemView(final NoticeSuccessBean noticeJsonBean) {
		View noticeItemView = LayoutInflater.from(mainActivity).inflate(
				R.layout.item_notice_data_view, null);

		LinearLayout dataItem = (LinearLayout) noticeItemView
				.findViewById(R.id.item_notice_data_view_item_click);
		RoundedImageView myHeadImg = (RoundedImageView) noticeItemView
				.findViewById(R.id.item_notice_data_view_head_img);
		TextView owningUser = (TextView) noticeItemView
				.findViewById(R.id.item_notice_data_view_OwningUser);
		TextView createTime = (TextView) noticeItemView
				.findViewById(R.id.item_notice_data_view_tvCreatedOn);
		TextView systemTypeCode = (TextView) noticeItemView
				.findViewById(R.id.item_notice_data_view_systemTypeCode);
		AtAndFaceTextView content = (AtAndFaceTextView) noticeItemView
				.findViewById(R.id.item_notice_data_view_tvContent);
		TextView endTime = (TextView) noticeItemView
				.findViewById(R.id.item_notice_data_view_end_time);

		dataItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mainActivity, FreshDetailActivity.class);
				intent.putExtra("activityId", noticeJsonBean.getActivityId());
				intent.putExtra("systemType", noticeJsonBean.getSystemCode());
				intent.putExtra("eventMsgParam", "eventMsgParam");
				startActivity(intent);
			}
		});

		String avatar = noticeJsonBean.getMyAvatar();
		loadAvatar(mainActivity, avatar, myHeadImg);

		owningUser.setText(noticeJsonBean.getOwningUser());
		createTime.setText(noticeJsonBean.getModifiedOn());
		systemTypeCode.setText(noticeJsonBean.getSystemLabel());
		content.setText(noticeJsonBean.getContent());

		// The translated byTheEndOf text is used as a format template, so it needs one placeholder
		// for the deadline.
		endTime.setText(String.format(LanguageManager
				.translate("byTheEndOf"), noticeJsonBean.getNoticeDeadline()));

		return noticeItemView;
	}

	/**
	 * A null or empty avatar skips loading and leaves the layout's own image. Otherwise
	 * ImageLoader shows the default avatar both while loading and on error.
	 */
	private static void loadAvatar(Context mContext, String avatar,
			ImageView avatarImg) {
		if (!(avatar == null || "".equals(avatar))) {
			ImageLoader.displayImageWithError(mContext, avatarImg, avatar,
					R.drawable.default_avatar, R.drawable.default_avatar);
		}
	}

	/**
	 * Builds the week calendar tile and starts loading the current week's events for the current
	 * user. The 780 px height matches the row height renderLayout chose for a calendar row.
	 */
	private void addCalendarComponent(Layout layout, Content content,
			LinearLayout baseLayout) {
		View weekView = LayoutInflater.from(mainActivity).inflate(
				R.layout.calendar_event_week_view_layout, null);
		weekView.setBackgroundResource(R.drawable.common_content_layout_bg);

		weekListView = (ListView) weekView
				.findViewById(R.id.calendar_event_week_view_listview);
		dateText = (TextView) weekView
				.findViewById(R.id.calendar_event_week_view_date_text);
		weekText = (TextView) weekView
				.findViewById(R.id.calendar_event_week_view_week_text);
		todayText = (TextView) weekView
				.findViewById(R.id.calendar_event_week_view_tv_today);
		leftArrow = (ImageView) weekView
				.findViewById(R.id.calendar_event_week_view_iv_left);
		rightArrow = (ImageView) weekView
				.findViewById(R.id.calendar_event_week_view_iv_right);
		weekDateView = (WeekDateView) weekView
				.findViewById(R.id.calendar_event_week_view_weekDateView); // custom
																			// calendar
																			// View
		LinearLayout moreLayout = (LinearLayout) weekView
				.findViewById(R.id.calendar_event_week_view_more_layout);
		TextView moreText = (TextView) weekView
				.findViewById(R.id.calendar_event_week_view_more_btn);
		moreText.setText(LanguageManager.translate("viewMore"));
		moreLayout.setVisibility(View.VISIBLE);

		int metrics = DeviceUtils.getScreenWidth(mainActivity);
		// Width is columns times one twelfth of the screen less 12 px, using integer division.
		// Example: a 1080 px screen gives (1080-12)/12=89 per column, so width 6 is 534 px.
		int layoutWidth = (metrics - 12) / 12 * layout.getWidth();

		LinearLayout.LayoutParams weekParams = new LinearLayout.LayoutParams(
				layoutWidth, 780);
		weekParams.setMargins(4, 0, 4, 0);
		weekView.setLayoutParams(weekParams);
		weekView.setBackgroundResource(R.drawable.home_item_selector);

		weekDateView.setTextView(dateText, weekText);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity,
						CalendarEventActivity.class);
				mainActivity.startActivity(intent);
			}
		});

		bindWeekListeners();
		// Set before loadCalendarEvents because that request, and every later day or week request,
		// reads calendarFilter.
		calendarFilter = String
				.format("(systemTypeCode {not in (3,5,6)}) and (owningUser='%s') ",
						WiseApplication.getUserId());
		loadCalendarEvents(null, null, true);
		baseLayout.addView(weekView);
	}

	/**
	 * Generic tile for counts, modules, quick actions and simple special keys. Its width and left
	 * gap come from the 12-column grid and leftOffset, and its height is fixed at 90 dp.
	 */
	private void addCommonComponent(final Layout layout,
			final Content content, LinearLayout baseLayout) {
		String contentType = content.getType();
		String componentKey = content.getKey();

		View countComponent = LayoutInflater.from(mainActivity).inflate(
				R.layout.home_page_component_layout, null);
		final LinearLayout custom = (LinearLayout) countComponent
				.findViewById(R.id.home_page_component_layout);
		GoogleIconTextView apIcon = (GoogleIconTextView) countComponent
				.findViewById(R.id.home_page_component_layout_icon);
		TextView apName = (TextView) countComponent
				.findViewById(R.id.home_page_component_layout_name_tv);
		TextView numberCount = (TextView) countComponent
				.findViewById(R.id.home_page_component_layout_number_count);
		ImageView imgScan = (ImageView) countComponent
				.findViewById(R.id.home_page_component_layout_scan_iv);

		// set component size according to grid
		int metrics = DeviceUtils.getScreenWidth(mainActivity);
		int layoutTop = (metrics - 12) / 12 * layout.getTop();
		int layoutLeft = layout.getLeft();
		int layoutHeight = DensityUtil.dip2px(mainActivity, 90);
		int layoutWidth = (metrics - 12) / 12 * layout.getWidth();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				layoutWidth, layoutHeight);
		// The left margin fills the columns between the previous component's end and this one's
		// start. Example: leftOffset 4 and left 6 on a 1080 px screen give 89*2+1=179 px. A
		// component at or before the offset gets 1 px.
		if (layoutLeft > leftOffset) {
			layoutParams.setMargins((metrics - 12) / 12
					* (layoutLeft - leftOffset) + 1, 0, 1, 0);
		} else {
			layoutParams.setMargins(1, 0, 1, 0);
		}
		custom.setLayoutParams(layoutParams);

		if ("NUMBER".equals(contentType)
				|| "MODULE".equals(contentType)
				|| ("SPECIAL".equals(contentType) && ("todoEvent"
						.equals(componentKey) || "workingNotiece"
						.equals(componentKey)))) {
			custom.setBackgroundResource(R.drawable.home_item_selector);
			apName.setTextColor(mainActivity.getResources().getColor(
					R.color.dark_gray));
			apIcon.setTextColor(mainActivity.getResources().getColor(
					R.color.genjin));
		}

		String icon = content.getIcon();
		// Count tiles hide the icon and register their count view under the component id, so later
		// responses can update it. The first text comes from numberValues, then
		// notificationCounts, and is "0" when neither map has the id yet.
		if ("NUMBER".equals(contentType)
				|| ("SPECIAL".equals(contentType) && ("todoEvent"
						.equals(componentKey) || "workingNotiece"
						.equals(componentKey)))) {
			apIcon.setVisibility(View.GONE);
			numberCount.setVisibility(View.VISIBLE);
			countViews.put(content.getComponentId(), numberCount);

			if (numberValues != null && numberValues.size() > 0
					&& numberValues.containsKey(content.getComponentId())) {
				numberCount.setText(numberValues.get(content.getComponentId()));
			} else if (notificationCounts != null
					&& notificationCounts.size() > 0
					&& notificationCounts.containsKey(content.getComponentId())) {
				numberCount.setText(notificationCounts.get(content
						.getComponentId()));
			} else {
				numberCount.setText("0");
			}
		} else {
			String componentName = content.getKey();
			// The two scanning keys show fixed images in place of the icon font.
			if ("scanningCode".equals(componentName)) {
				apIcon.setVisibility(View.GONE);
				imgScan.setVisibility(View.VISIBLE);
				imgScan.setBackgroundResource(R.drawable.home_page_scan4);
			} else if ("businessCardScanning".equals(componentName)) {
				apIcon.setVisibility(View.GONE);
				imgScan.setVisibility(View.VISIBLE);
				imgScan.setBackgroundResource(R.drawable.home_page_scan3);
			} else {
				if (!(icon == null || "".equals(icon))) {
					apIcon.setIconValue(icon);
				}
			}
		}

		apName.setText(content.getName());
		countComponent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onComponentClick(view, content);
			}
		});
		baseLayout.addView(countComponent);
	}

	/**
	 * SPECIAL tiles run their key's action. NUMBER opens the entity list with its filter, MODULE
	 * opens it without one, and QUICK runs a create action only when the content grants the
	 * privilege. CHART takes no action here.
	 */
	private void onComponentClick(View view, Content content) {
		String type = content.getType();
		if ("SPECIAL".equals(type)) {
			handleQuickAction(view, content, true);
		} else if ("NUMBER".equals(type)) {
			openEntity(content, true);
		} else if ("MODULE".equals(type)) {
			openEntity(content, false);
		} else if ("QUICK".equals(type)) {
			if (content.getPrivilege()) {
				handleQuickAction(view, content, false);
			} else {
				ToastUtils.showToast(mainActivity,
						LanguageManager.translate("noPrivilegeOperation"));
			}
		} else if ("CHART".equals(type)) {

		}
	}

	/**
	 * Picks the chart view by type. TABLE is rendered as HTML in a WebView. Bar, ordered and line
	 * types go to ChartBuilder.buildChart, PIE and FUNNEL go to their own builders with the
	 * category names attached, and other types show a not-supported message. When both beans are
	 * null the no-data view is added.
	 */
	private void buildChartView(Layout layout, Content content,
			LinearLayout baseLayout, ChartSuccessBean successBean,
			ChartTableBean analyseTableBean) {
		// Charting Form Graphics Controller
		View chartView = LayoutInflater.from(mainActivity).inflate(
				R.layout.new_home_page_chart_component_layout, null);

		FrameLayout dataChart = (FrameLayout) chartView
				.findViewById(R.id.new_home_page_chart_layout_data_chart);
		LinearLayout noDataLayout = (LinearLayout) chartView
				.findViewById(R.id.new_home_page_chart_layout_no_data_layout);
		TextView noChartText = (TextView) chartView
				.findViewById(R.id.new_home_page_chart_layout_no_chart_view);

		if (successBean == null && analyseTableBean == null) {
			noDataLayout.setVisibility(View.VISIBLE);
			dataChart.setVisibility(View.GONE);
			noChartText.setText(LanguageManager
					.translate("noDataForThisAnalysis"));
			baseLayout.addView(chartView);
			return;
		}

		String typeName = null;
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		String analyseType = "";
		String fieldType = "";
		String tableString = "";
		boolean canBuildView = false;

		String specificType = content.getSpecificType();
		if (specificType != null && "TABLE".equals(specificType)
				&& analyseTableBean != null) {
			typeName = analyseTableBean.getValue().getType();
			tableString = (String) analyseTableBean.getValue().getResult().get("table");

			// An empty table string, or one containing the server's fixed no-data text, blocks the
			// table view. Such a TABLE then falls to the final else and shows the
			// not-supported-or-no-data message.
			if (StringUtils2.isEmpty(tableString)
					|| tableString.contains("此分析暂无数据")) {
				canBuildView = false;
			} else {
				canBuildView = true;
			}
			analyseType = analyseTableBean.getValue().getPortalName();
		} else {
			if (successBean != null) {
				typeName = successBean.getValue().getType();
				datas = successBean.getValue().getResult();
				analyseType = successBean.getValue().getSName();
				fieldType = successBean.getValue().getFieldType();
			}
		}

		// A null type name adds nothing to the row at all.
		if (typeName != null) {
			noDataLayout.setVisibility(View.GONE);
			dataChart.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams facetParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1200);

			LinearLayout chartTitleLayout = new LinearLayout(mainActivity);
			LinearLayout.LayoutParams chartTitleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			chartTitleLayout.setLayoutParams(chartTitleParams);
			chartTitleLayout.setPadding(0, 0, 0, 0);

			if ("TABLE".equals(typeName) && specificType != null
					&& "TABLE".equals(specificType) && canBuildView) {
				View tableView = LayoutInflater.from(mainActivity).inflate(
						R.layout.new_home_page_chart_table_component_layout,
						null);

				TextView titleTv = (TextView) tableView
						.findViewById(R.id.home_page_chart_table_title_tv);
				WebView tableWebView = (WebView) tableView
						.findViewById(R.id.home_page_chart_table_webview);
				titleTv.setText(analyseType);

				// Height is 50 dp per count of closing row tags, capped at 1000 px. Example: 3
				// rows give a count of 4, so at density 3 that is 4*150=600 px; 10 rows give
				// 11*150=1650, which is capped to 1000.
				int len = countOccurrences(tableString, "</tr>");
				int height = DensityUtil.dip2px(mainActivity, 50);
				len = len * height;
				int maxHeight = 1000;
				if (len < maxHeight) {
					height = len;
				} else {
					height = 1000;
				}
				LinearLayout.LayoutParams tableParams = (LinearLayout.LayoutParams) tableWebView
						.getLayoutParams();
				tableParams.height = height;
				tableWebView.setLayoutParams(tableParams);

				// The table HTML is inserted into the template with String.format, so the template
				// needs exactly one %s and any literal percent signs must be escaped.
				String temp = StatisticAnalysisActivity
						.readAnalysisTableHtml(mainActivity);

				String tableHtml = String.format(temp, tableString);
				tableWebView.getSettings().setDefaultTextEncodingName("UTF -8");
				tableWebView.getSettings().setJavaScriptEnabled(true);// Setting the javascript method of the WebView component
				// JavaScript is enabled and the page gets a decoObject bridge built with the table
				// id and its title.
				tableWebView.addJavascriptInterface(new DecoObject(mainActivity, analyseTableBean.getId(), analyseType),
						"decoObject"); // Add object that supports the JavaScript method for the WebView
				tableWebView.loadData(tableHtml, "text/html; charset=UTF-8",
						null);
				// While a finger is down on the table, the WebView keeps its parents from
				// intercepting and the pull header and footer are off, so the table can scroll
				// inside the page. Both are restored on up or cancel. Returning false lets the
				// WebView still handle the touch.
				tableWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							((WebView) v).requestDisallowInterceptTouchEvent(false);
							scrollView.setHeaderEnabled(true);
							scrollView.setFooterEnabled(true);
						} else {
							((WebView) v).requestDisallowInterceptTouchEvent(true);
							scrollView.setHeaderEnabled(false);
							scrollView.setFooterEnabled(false);
						}
						return false;
					}
				});
				tableWebView.reload();
				baseLayout.addView(tableView);
			} else if ("BAR".equals(typeName)
					|| "GROUPED_BAR".equals(typeName)
					|| "BAR2".equals(typeName)
					|| "GROUPED_BAR2".equals(typeName)
					|| "STACKED_BAR".equals(typeName)
					|| "STACKED_BAR2".equals(typeName)
					|| "ORDER".equals(typeName)) {
				// Bar Chart
				AAChartView aaChartView = new AAChartView(mainActivity);
				// The component id travels with move-over messages, so
				// chartViewMoveOverEventMessage knows which component to drill into.
				aaChartView.setComponentId(content.getComponentId());
				AAChartModel model = ChartBuilder.buildChart(typeName, datas,
						content, analyseType, fieldType);
				aaChartView.aa_drawChartWithChartModel(model);
				aaChartView.setLayoutParams(facetParams);
				aaChartView.setOnTouchListener(touchListener);
				aaChartView.setAAChartViewCallBack(this);
				chartTitleLayout.addView(aaChartView);
			} else if ("PIE".equals(typeName)) {
				// Pie Chart
				AAChartView aaChartView = new AAChartView(mainActivity);
				AAChartModel model = ChartBuilder.buildPieChart(content,
						analyseType, datas);
				// Category names are read from each result row's name entry for the pie chart
				// view.
				List<String> resultName = new ArrayList<String>();
				for (int i = 0; i < datas.size(); i++) {
					String xName = (String) datas.get(i).get("name");
					resultName.add(xName);
				}
				aaChartView.setResultName(resultName);
				aaChartView.setComponentId(content.getComponentId());
				aaChartView.setLayoutParams(facetParams);
				aaChartView.aa_drawChartWithChartModel(model);
				aaChartView.setOnTouchListener(touchListener);
				aaChartView.setAAChartViewCallBack(this);
				chartTitleLayout.addView(aaChartView);
			} else if ("FUNNEL".equals(typeName)) {
				// Funnel chart
				AAChartView aaChartView = new AAChartView(mainActivity);
				AAChartModel model = ChartBuilder.buildFunnelChart(content,
						analyseType, datas);
				List<String> resultName = new ArrayList<String>();
				for (int i = 0; i < datas.size(); i++) {
					String xName = (String) datas.get(i).get("name");
					resultName.add(xName);
				}
				aaChartView.setResultName(resultName);
				aaChartView.setComponentId(content.getComponentId());
				aaChartView.setLayoutParams(facetParams);
				aaChartView.aa_drawChartWithChartModel(model);
				aaChartView.setOnTouchListener(touchListener);
				aaChartView.setAAChartViewCallBack(this);
				chartTitleLayout.addView(aaChartView);
			} else if ("STACKED_LINE".equals(typeName)
					|| "LINE".equals(typeName)) {
				// Line Chart
				AAChartView aaChartView = new AAChartView(mainActivity);
				AAChartModel model = ChartBuilder.buildChart(typeName, datas,
						content, analyseType, fieldType);
				aaChartView.setComponentId(content.getComponentId());
				aaChartView.setLayoutParams(facetParams);
				aaChartView.aa_drawChartWithChartModel(model);
				aaChartView.setOnTouchListener(touchListener);
				aaChartView.setAAChartViewCallBack(this);
				chartTitleLayout.addView(aaChartView);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
				dataChart.setVisibility(View.GONE);
				noChartText
						.setText(LanguageManager
								.translate("notSupportThisAnalysisTypeOrNoData"));
				baseLayout.addView(chartView);
				return;
			}
			// The frame keeps only the newly built chart container.
			dataChart.removeAllViews();
			dataChart.addView(chartTitleLayout);
			baseLayout.addView(chartView);
		}
	}

	/**
	 * Counts matches of sub by sliding a window over s. The count starts at 1, so the result is
	 * one more than the number of matches: two closing row tags return 3.
	 */
	public int countOccurrences(String s, String sub) {
		int count = 1;
		for (int index = 0; index <= s.length() - sub.length(); index++)
			if (s.substring(index, sub.length() + index).equals(sub))
				count++;
		return count;
	}

	/**
	 * With a null list it asks for the one component's count and writes that value straight into
	 * numberCount. With a list it sends every NUMBER id joined with commas, trailing comma
	 * included, and stores the reply in numberValues when content or the view is null.
	 * refreshCounts calls it with a null list.
	 */
	private void loadNumberData(List<Data> layout, final Content content,
			final TextView numberCount) {
		RequestParams params = new RequestParams();
		StringBuffer ids = new StringBuffer();
		if (layout == null || layout.size() < 0) {
			params.put("ids", content.getComponentId());
		} else {
			for (Data data : layout) {
				String contentType = data.getContent().getType();
				if (("NUMBER").equals(contentType)) {
					String componentId = data.getContent().getComponentId();
					ids.append(componentId);
					ids.append(",");
				}
			}
			params.put("ids", ids.toString());
		}

		HttpUtils.request("mobileHome/getNumberCompData", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getNumberCompData", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						try {
							JSONObject reportJsonData = new JSONObject(jsonData);
							if (reportJsonData.has("success")) {
								JSONObject successJson = reportJsonData
										.getJSONObject("success");

								if (content != null && numberCount != null) {
									Map<String, String> cacheMap = JsonUtils
											.fromJson(successJson.toString(),
													new TypeToken<Map<String, String>>() {
													});
									numberCount.setText(cacheMap.get(content
											.getComponentId()));
								} else {
									numberValues = JsonUtils
											.fromJson(successJson.toString(),
													new TypeToken<Map<String, String>>() {
													});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Maps the entity name to a screen. With isMasterView the filter SQL and name are passed as
	 * homeFilterSql and homeFilterName. Account and Contact in the master view open the filtered
	 * list; otherwise they go through a privilege check. Unknown names open CustomizeActivity with
	 * the entity name.
	 */
	private void openEntity(Content content, boolean isMasterView) {
		String entityName = content.getEntityName();
		Intent intent;
		if ("Account".equals(entityName) || "Contact".equals(entityName)) {
			if (isMasterView) {
				intent = new Intent(mainActivity, AccountOrContactListActivity.class);
				intent.putExtra("homeFilterSql", content.getFilterSql());
				intent.putExtra("homeFilterName", content.getName());
				intent.putExtra("entityName", entityName);
				startActivity(intent);
				return;
			}

			openAccountOrContact(entityName);
			return;
		}

		if ("Document".equals(entityName)) {
			intent = new Intent(mainActivity, FileActivity.class);
		} else if ("Fresh".equals(entityName)) {
			intent = new Intent(mainActivity, MainWorkActivity.class);
			intent.putExtra("fragment", "FeedList");
		} else if ("Activity".equals(entityName)) {
			intent = new Intent(mainActivity, MainWorkActivity.class);
			intent.putExtra("fragment", "EventListInformation");
		} else if ("Task".equals(entityName) || "Approval".equals(entityName)) {
			intent = new Intent(mainActivity, MainWorkActivity.class);
			intent.putExtra("fragment", entityName);
		} else if ("AccountPool".equals(entityName)) {
			intent = new Intent(mainActivity, CRMActivity.class);
			intent.putExtra("entityName", "AccountPool");
		} else if ("Attendance".equals(entityName)) {
			intent = new Intent(mainActivity, FragmentsStorageActivity.class);
			intent.putExtra("flag", "2");
		} else if ("User".equals(entityName)) {
			intent = new Intent(mainActivity, FragmentsStorageActivity.class);
			intent.putExtra("flag", "3");
		} else if ("Notification".equals(entityName)) {
			intent = new Intent(mainActivity, MyMessageActivity.class);
		} else if ("EventCalendar".equals(entityName)) {
			intent = new Intent(mainActivity, CalendarEventActivity.class);
		} else {
			intent = new Intent(mainActivity, CustomizeActivity.class);
			intent.putExtra("entityName", entityName);
		}

		if (isMasterView) {
			intent.putExtra("homeFilterSql", content.getFilterSql());
			intent.putExtra("homeFilterName", content.getName());
		}

		mainActivity.startActivity(intent);
	}

	/**
	 * With isSpecial false it starts creation flows. Task opens the event editor directly with
	 * system type 4. Approval, Activity and Fresh first show the content's menu, and the tapped
	 * view's tag is matched against the menu labels, so every item with that label opens. Account,
	 * Contact and other entities open their new-record pages. With isSpecial true the component
	 * key selects the action.
	 */
	private void handleQuickAction(final View view, Content content,
			boolean isSpecial) {
		final String entityName = content.getEntityName();
		if (!isSpecial) {
			if ("Task".equals(entityName)) {
				openCreateEvent(entityName, 4,
						LanguageManager.translate("activityTypeTask"));
			} else if ("Approval".equals(entityName)
					|| "Activity".equals(entityName)
					|| "Fresh".equals(entityName)) {
				final List<CreateEventItemInfo> menu = content.getMenu();
				QuickActionPopup2.showMenuPopup(view.getContext(), view, menu,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								for (CreateEventItemInfo item : menu) {
									if (view.getTag().equals(
											item.getMenuLabel())) {
										openCreateEvent(entityName,
												item.getMenuURL(),
												item.getMenuLabel());
									}
								}
							}
						});
			} else if ("Account".equals(entityName)) {
				Intent accountIntent = new Intent(mainActivity,
						AccountContactCompositeCreateActivity.class);
				accountIntent.putExtra("pageStatus", "NEWPAGE");
				startActivity(accountIntent);
			} else if ("Contact".equals(entityName)) {
				Intent contactIntent = new Intent(mainActivity,
						ContactDetailActivity.class);
				contactIntent.putExtra("pageStatus", "NEWPAGE");
				startActivity(contactIntent);
			} else {
				Intent genericIntent = new Intent(mainActivity,
						GenericActivity.class);
				genericIntent.putExtra("entityName", entityName);
				genericIntent.putExtra("pageStatus", "NEWPAGE");
				mainActivity.startActivity(genericIntent);
			}
		} else {
			String componentKey = content.getKey();
			if ("scanningCode".equals(componentKey)) {
				Intent intentScanLogin = new Intent();
				intentScanLogin.setClass(mainActivity,
						ZxingQRcodeScanActivity.class);
				intentScanLogin.putExtra("scanFromAction", LanguageManager
						.translate("scanQRCodeLogin"));
				// The scanner result comes back to onActivityResult under request code 8001.
				startActivityForResult(intentScanLogin, 8001);
			} else if ("nearAccount".equals(componentKey)) {
				Intent intent = new Intent();
				intent.putExtra("city", "");
				intent.putExtra("address", "");
				intent.putExtra("accountName", "");
				intent.putExtra("isFromHomePage", true);

				ActivityTransitions.startWithAnimation(intent, mainActivity,
						NewNearbyLocationActivity.class);
			} else if ("businessCardScanning".equals(componentKey)) {
				Intent intent = new Intent(mainActivity,
						CamcardScanningByBaiduActivity.class);
				startActivity(intent);
				ActivityTransitions.applyEnterAnimation(mainActivity);
			} else if ("attendance".equals(componentKey)) {
				Intent intent = new Intent(mainActivity,
						FragmentsStorageActivity.class);
				intent.putExtra("flag", "2");
				mainActivity.startActivity(intent);
			} else if ("todoEvent".equals(componentKey)) {
				Intent commissionIntent = new Intent(mainActivity,
						CommissionEventMsgActivity.class);
				mainActivity.startActivity(commissionIntent);
			} else if ("workingNotiece".equals(componentKey)) {
				Intent notifyIntent = new Intent(mainActivity,
						MessageNotifyActivity.class);
				mainActivity.startActivity(notifyIntent);
			}
		}
	}

	/**
	 * Asks for the read-contact privilege and reads the entry keyed 602 from the reply. An Account
	 * always opens with the flag passed along, while a Contact opens only when it is granted and
	 * otherwise shows a no-privilege toast.
	 */
	private void openAccountOrContact(final String entityName) {
		// check privilege
		List<Integer> privileges = new ArrayList<Integer>();
		privileges.add(Privileges.READ_CONTACT.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(privileges));
		HttpUtils.request("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessageOrDefault(jsonData, ""),
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						Map<Integer, Boolean> privilegeMap = JsonUtils
								.fromJson(jsonData,
										new TypeToken<Map<Integer, Boolean>>() {
										});

						boolean hasReadContactPrivilege = false;
						if (privilegeMap != null) {
							hasReadContactPrivilege = privilegeMap.get(602);
						}

						if ("Account".equals(entityName)) {
							Intent intent = new Intent(mainActivity,
									CRMActivity.class);
							intent.putExtra("flag", "client");
							intent.putExtra("isReadContact",
									hasReadContactPrivilege);
							mainActivity.startActivity(intent);
						} else if ("Contact".equals(entityName)) {
							if (!hasReadContactPrivilege) {
								Toast.makeText(
										mainActivity,
										LanguageManager
												.translate("noPrivilegeOperation"),
										Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(mainActivity,
										CRMActivity.class);
								intent.putExtra("flag", "contacter");
								intent.putExtra("isReadContact",
										hasReadContactPrivilege);
								mainActivity.startActivity(intent);
							}
						}
					}
				});
	}

	/**
	 * Opens the creation screen for the entity: Fresh uses request 5004, Activity and Task 1105,
	 * Approval 1106. onActivityResult here acts only on 10001 and 8001.
	 */
	private void openCreateEvent(String entityName, int systemType,
			String eventType) {
		Intent createEvent = null;
		if ("Fresh".equals(entityName)) {
			createEvent = new Intent(mainActivity, NewFreshActivity.class);
			createEvent.putExtra("dynamic_type", systemType);
			startActivityForResult(createEvent, 5004);
		} else if ("Activity".equals(entityName) || "Task".equals(entityName)) {
			createEvent = new Intent(mainActivity, EventActivity.class);
			createEvent.putExtra("systemTypeCode", systemType);
			createEvent.putExtra("menuLabel", eventType);
			createEvent.putExtra("pageTransParam", "addEventParam");
			startActivityForResult(createEvent, 1105);
			ActivityTransitions.applyEnterAnimation(mainActivity);
		} else if ("Approval".equals(entityName)) {
			createEvent = new Intent(mainActivity, NewApprovalActivity.class);
			createEvent.putExtra("approvalType", systemType);
			createEvent.putExtra("pageTransParam", "addApprovalParam");
			startActivityForResult(createEvent, 1106);
		}
	}

	/**
	 * Code 10001 returns a reordered menu list to save and redisplay. Code 8001 returns a scanned
	 * string, which is routed as a login code, a web address or an authorization value.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			ArrayList<MobileNavMenu> userMenuList = (ArrayList<MobileNavMenu>) data
					.getSerializableExtra("backFieldsList"); // Drag menu return
																// list
			titleLayout.setVisibility(View.GONE);
			// Names are joined with "$$$" and the trailing separator is removed. Example: A and B
			// give "A$$$B$$$", which is cut to "A$$$B" and matches the split in
			// addIndividualizationComponent. An empty list saves an empty string, which later
			// shows the defaults.
			StringBuffer menuStringBuffer = new StringBuffer();
			for (MobileNavMenu menu : userMenuList) {
				menuStringBuffer.append(menu.getMenuName() + "$$$");
			}

			if (menuStringBuffer.length() > 3) {
				menuStringBuffer.delete(menuStringBuffer.length() - 3,
						menuStringBuffer.length());
			}

			// Record the drag administration to local data.
			preferencesEditor.putString(
					WiseApplication.getUserId() + "homePagerMenu"
							+ selectedPanel.getId(),
					menuStringBuffer.toString());
			preferencesEditor.commit();

			// The same trailing entry and multiple-of-three padding as in
			// addIndividualizationComponent keep the grid consistent after editing.
			userMenuList.add(new MobileNavMenu("", LanguageManager
					.translate("individualization"), "", "E145", false));
			if (userMenuList.size() % 3 == 1) {
				userMenuList.add(new MobileNavMenu("", "", "", "", false));
				userMenuList.add(new MobileNavMenu("", "", "", "", false));
			} else if (userMenuList.size() % 3 == 2) {
				MobileNavMenu navMenu = new MobileNavMenu("", "", "", "", false);
				userMenuList.add(navMenu);
			}

			menuAdapter.setData(userMenuList);
			menuAdapter.notifyDataSetChanged();
		} else if (requestCode == 8001 && resultCode == Activity.RESULT_OK) {
			Bundle scanBundle = data.getExtras();
			String scanResult = scanBundle.getString("result");
			// Codes with the login prefix are confirmed with the server. Strings matching the
			// pattern of an optional scheme, a domain with a listed suffix or a dotted IPv4
			// address, an optional port and an optional path open in a web view. Anything else
			// goes to AuthorizedLoginActivity with isAuthorizedLogin false.
			if (scanResult.startsWith("wisecrm://login/")) {
				handleScanLoginResult(scanResult);
			} else if (scanResult
					.toString()
					.matches(
							"((http|ftp|https|ftps):\\/\\/)?(([a-zA-Z0-9\\._-]+\\.(com|cn|net|co|cc|org|name|info|tv|so|asia|software|lawyer|me|biz|mobi|link|wang|site|online|website|live|tech|video|trade|science|wiki|vip|store|xin|game|mom|work|pub|club|ren|shop|ltd|news|im))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,5})*(\\/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?")) {
				Intent intent = new Intent(mainActivity,
						MyMessageWebViewActivity.class);
				intent.putExtra("loadUrl", scanResult);
				intent.putExtra("titleValue", "WiseCRM365");
				startActivity(intent);
			} else {
				Intent intentScanLogin = new Intent(mainActivity,
						AuthorizedLoginActivity.class);
				intentScanLogin.putExtra("qrCodeValue", scanResult);
				intentScanLogin.putExtra("isAuthorizedLogin", false);
				startActivity(intentScanLogin);
			}
		}
	}

	/**
	 * Posts the scanned code. A reply with a success key opens the authorization screen with
	 * isAuthorizedLogin true; a reply without it, or a network failure, shows the scan-failure
	 * toast.
	 */
	private void handleScanLoginResult(final String scanResult) {
		RequestParams param = new RequestParams();
		param.put("qrCodeStr", scanResult);
		HttpUtils.request("mobileApp/scanLoginScanSuccess", param,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						if (JsonUtils.isError(jsonData)) {
							ToastUtils.showToast(mainActivity, JsonUtils.getErrorMessage(jsonData));
							return;
						}

						if (JsonUtils.hasKey(jsonData, "success")) {
							Intent intentScanLogin = new Intent(mainActivity,
									AuthorizedLoginActivity.class);
							intentScanLogin.putExtra("qrCodeValue", scanResult);
							intentScanLogin.putExtra("isAuthorizedLogin", true);
							startActivity(intentScanLogin);
						} else {
							ToastUtils.showToast(mainActivity,
									LanguageManager.translate("scaningCodeFailure"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtils.showToast(mainActivity,
								LanguageManager.translate("scaningCodeFailure"));
					}
				});
	}

	/**
	 * Rechecks privileges, reloads the drilling state from WiseApplication, unlocks chart taps and
	 * refreshes counts. On the first resume layoutData is still null, so the two count refreshes
	 * return before sending anything.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadPrivileges();
		penetrateEnabled = WiseApplication.isPenetrateEnabled();
		chartClickEnabled = true;
		refreshNumbers();
		loadNotificationCounts();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends every NUMBER component id joined with commas, trailing comma included. With no NUMBER
	 * components an empty id string is still sent. The reply replaces numberValues and is written
	 * to the registered tiles by refreshCounts(false).
	 */
	private void refreshNumbers() {
		RequestParams params = new RequestParams();
		StringBuffer ids = new StringBuffer();
		if (layoutData == null || layoutData.size() < 0) {
			return;
		}

		for (Data data : layoutData) {
			String contentType = data.getContent().getType();
			if (("NUMBER").equals(contentType)) {
				String componentId = data.getContent().getComponentId();
				ids.append(componentId);
				ids.append(",");
			}
		}
		params.put("ids", ids.toString());

		HttpUtils.request("mobileHome/getNumberCompData", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getNumberCompData", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						try {
							JSONObject reportJsonData = new JSONObject(jsonData);
							if (reportJsonData.has("success")) {
								JSONObject successJson = reportJsonData
										.getJSONObject("success");
								numberValues = JsonUtils
										.fromJson(successJson.toString(),
												new TypeToken<Map<String, String>>() {
												});
								refreshCounts(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void refreshCounts(boolean isNotification) {
		if (isNotification) {
			if (notificationCounts == null || countViews == null) {
				return;
			}

			Set<String> keys = countViews.keySet();
			for (String key : keys) {
				TextView countView = countViews.get(key);
				if (notificationCounts.containsKey(key)) {
					countView.setText(notificationCounts.get(key));
					continue;
				} else {
					for (Data data : layoutData) {
						String contentType = data.getContent().getType();
						String componentKey = data.getContent().getKey();
						if ("SPECIAL".equals(contentType)
								&& ("todoEvent".equals(componentKey) || "workingNotiece"
										.equals(componentKey))) {
							String componentId = data.getContent()
									.getComponentId();
							if (key.equals(componentId)) {
								loadNotificationCount(data.getContent(),
										countView);
							}
						}
					}
				}
			}
		} else {
			if (numberValues == null || countViews == null) {
				return;
			}

			Set<String> keys = countViews.keySet();
			for (String key : keys) {
				TextView countView = countViews.get(key);
				if (numberValues.containsKey(key)) {
					countView.setText(numberValues.get(key));
					continue;
				} else {
					for (Data data : layoutData) {
						String contentType = data.getContent().getType();

						if ("NUMBER".equals(contentType)) {
							String componentId = data.getContent()
									.getComponentId();
							if (key.equals(componentId)) {
								loadNumberData(null, data.getContent(),
										countView);
							}
						}
					}
				}
			}
		}
	}

	private void loadNotificationCounts() {
		RequestParams params = new RequestParams();
		StringBuffer ids = new StringBuffer();
		if (layoutData == null || layoutData.size() < 0) {
			return;
		}

		for (Data data : layoutData) {
			String contentType = data.getContent().getType();
			String componentKey = data.getContent().getKey();
			if (("SPECIAL").equals(contentType)
					&& ("todoEvent".equals(componentKey) || "workingNotiece"
							.equals(componentKey))) {
				String componentId = data.getContent().getComponentId();
				ids.append(componentId);
				ids.append(",");
			}
		}
		params.put("ids", ids.toString());

		HttpUtils.request("mobileHome/getAllNotificationNumById", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getNumberCompData", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						try {
							JSONObject reportJsonData = new JSONObject(jsonData);
							if (reportJsonData.has("success")) {
								JSONObject successJson = reportJsonData
										.getJSONObject("success");
								notificationCounts = JsonUtils.fromJson(
										successJson.toString(),
										new TypeToken<Map<String, String>>() {
										});
								refreshCounts(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Requests one notification count and writes it straight into the given view. When content or
	 * the view is null, the reply replaces notificationCounts instead.
	 */
	private void loadNotificationCount(final Content content,
			final TextView countView) {
		RequestParams params = new RequestParams();
		params.put("ids", content.getComponentId());
		HttpUtils.request("mobileHome/getAllNotificationNumById", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getNumberCompData", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						try {
							JSONObject reportJsonData = new JSONObject(jsonData);
							if (reportJsonData.has("success")) {
								JSONObject successJson = reportJsonData
										.getJSONObject("success");
								if (content != null && countView != null) {
									Map<String, String> cacheMap = JsonUtils
											.fromJson(successJson.toString(),
													new TypeToken<Map<String, String>>() {
													});
									countView.setText(cacheMap.get(content
											.getComponentId()));
								} else {
									notificationCounts = JsonUtils
											.fromJson(successJson.toString(),
													new TypeToken<Map<String, String>>() {
													});
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// Quick entry, creating event data loading
	private void loadEventMenu() {
		// The reply body is parsed directly as a list of create-event menu items into
		// eventMenuItems.
		HttpUtils.request("mobileApp/getEventNavMenu", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getEventNavMenu", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(
									mainActivity,
									JsonUtils.getErrorMessageOrDefault(jsonData, LanguageManager
											.translate("requestDataFailed")),
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						Gson gson = new Gson();
						Type listType = new TypeToken<List<CreateEventItemInfo>>() {
						}.getType();
						eventMenuItems = gson.fromJson(jsonData, listType);
					}
				});
	}

	/**
	 * Tapping a day or Today loads that day's list. The arrows move the week and reload its event
	 * markers, and that reload also refreshes the selected day's list.
	 */
	private void bindWeekListeners() {

		weekDateView.setWeekDateClick(new WeekDateView.WeekDateClick() {
			@Override
			public void onClickOnWeekDate() {
				loadSelectedDayEvents();
			}
		});

		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekDateView.onLeftClick();
				loadWeekEvents();
			}
		});

		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekDateView.onRightClick();
				loadWeekEvents();
			}
		});

		todayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekDateView.setTodayToView();
				loadSelectedDayEvents();
			}
		});
	}

	/**
	 * Adds one to the view's month and zero-pads month and day. Example: month value 2 and day 5
	 * give "-03-05" after the year.
	 */
	private void loadSelectedDayEvents() {
		int selYear = weekDateView.getmSelYear();
		int selMonth = weekDateView.getmSelMonth() + 1;
		int selDay = weekDateView.getmSelDay();

		String month = selMonth < 10 ? "0" + selMonth : selMonth + "";
		String day = selDay < 10 ? "0" + selDay : selDay + "";

		String selectedDate = selYear + "-" + month + "-" + day;
		loadDayListEvents(selectedDate, "weekListView");
	}

	/**
	 * Builds the date from the view's month and day as they are, without the +1 and padding used
	 * in loadSelectedDayEvents, and uses the first and second entries of DateRangeUtil's range as
	 * start and end.
	 */
	private void loadWeekEvents() {
		int selYear = weekDateView.getmSelYear();
		int selMonth = weekDateView.getmSelMonth();
		int selDay = weekDateView.getmSelDay();
		String tempDate = selYear + "-" + selMonth + "-" + selDay;
		List<String> dates = DateRangeUtil.getWeekRange(tempDate);
		loadCalendarEvents(dates.get(0), dates.get(1), false);
	}

	/**
	 * Null start or end means the current week. The end is extended to 23:59:59 so the last day is
	 * included. The reply marks each event's first ten start characters as a day with events, then
	 * loads the selected day's list in a second request.
	 */
	private void loadCalendarEvents(String start, String end,
			final boolean isInit) {
		RequestParams params = new RequestParams();
		if (start == null || end == null) {
			List<String> dates = DateRangeUtil.getWeekRange(null);
			start = dates.get(0);
			end = dates.get(1);
		}

		params.put("start", start);
		params.put("end", end + " 23:59:59");
		params.put("filter", calendarFilter);
		HttpUtils.request("event/calendar", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String jsonData) {
				LogUtils.info("getLikeAtMe", jsonData);
				if (JsonUtils.isError(jsonData)) {
					Toast.makeText(mainActivity,
							JsonUtils.getErrorMessageOrDefault(jsonData, ""), Toast.LENGTH_SHORT)
							.show();
				} else {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<CalendarEventModel>>() {
					}.getType();
					List<CalendarEventModel> events = gson.fromJson(jsonData,
							listType);

					sortCalendarEvents(events);

					daysWithEvents = new ArrayList<String>();
					for (CalendarEventModel event : events) {
						String dayWithEvent = event.getStart().substring(0, 10);
						daysWithEvents.add(dayWithEvent);
					}

					weekDateView.setDaysHasThingList(daysWithEvents);
					int selYear = weekDateView.getmSelYear();
					int selMonth = weekDateView.getmSelMonth() + 1;
					int selDay = weekDateView.getmSelDay();

					String month = selMonth < 10 ? "0" + selMonth : selMonth
							+ "";
					String day = selDay < 10 ? "0" + selDay : selDay + "";

					String selectedDate = selYear + "-" + month + "-" + day;
					loadDayListEvents(selectedDate, "weekListView");
				}
			}
		});
	}

	/**
	 * Loads one day's events, sorts them by start and shows at most the first three. For example,
	 * five events show the earliest three.
	 */
	private void loadDayListEvents(String date, final String listName) {
		RequestParams params = new RequestParams();
		params.put("start", date);
		params.put("end", date + " 23:59:59");
		params.put("filter", calendarFilter);
		HttpUtils.request("event/calendar", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String jsonData) {
				LogUtils.info("getLikeAtMe", jsonData);
				if (JsonUtils.isError(jsonData)) {
					Toast.makeText(mainActivity,
							JsonUtils.getErrorMessageOrDefault(jsonData, ""), Toast.LENGTH_SHORT)
							.show();
				} else {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<CalendarEventModel>>() {
					}.getType();
					List<CalendarEventModel> events = gson.fromJson(jsonData,
							listType);
					if (events == null || events.size() < 0) {
						return;
					}

					sortCalendarEvents(events);

					if (events.size() > 3) {
						int i = 0;
						List<CalendarEventModel> eventsInDisplay = new ArrayList<CalendarEventModel>();
						for (CalendarEventModel event : events) {
							if (i < 3) {
								eventsInDisplay.add(event);
							}
							i++;
						}

						showDayList(listName, eventsInDisplay);
					} else {
						showDayList(listName, events);
					}
				}
			}
		});
	}

	/**
	 * Orders events by start time parsed with DateUtils2.secondFormat. If either start fails to
	 * parse, that comparison returns -1.
	 */
	private void sortCalendarEvents(List<CalendarEventModel> events) {
		Collections.sort(events, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return this.compareStart((CalendarEventModel) lhs,
						(CalendarEventModel) rhs);
			}

			public int compareStart(CalendarEventModel lhs,
					CalendarEventModel rhs) {
				int compare = -1;
				try {
					Date lKey = DateUtils2.secondFormat.parse(lhs.getStart());
					Date rKey = DateUtils2.secondFormat.parse(rhs.getStart());
					if (lKey.getTime() > rKey.getTime()) {
						compare = 1;
					} else if (lKey.getTime() == rKey.getTime()) {
						compare = 0;
					} else {
						compare = -1;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return compare;
			}
		});
	}

	/**
	 * Only the weekListView list name is handled. A new adapter is created each time with this
	 * fragment as its row callback, so render binds every row.
	 */
	private void showDayList(String listName, List<CalendarEventModel> events) {
		if (listName != "" && "weekListView".equals(listName)) {
			calendarAdapter = new CalendarEventAdapter(mainActivity, events);
			calendarAdapter.setOnGetViewListener(this);
			weekListView.setAdapter(calendarAdapter);
			calendarAdapter.notifyDataChanged(events);
		}

	}

	/**
	 * Called by the adapter for each row. The checkbox opens a time dialog whose title depends on
	 * whether the event is finished, and the content and type texts open the event detail.
	 */
	@Override
	public void render(int position, View convertView, ViewGroup parent,
			final CalendarEventModel event) {
		TextView contentInfo = (TextView) convertView
				.findViewById(R.id.calendar_event_day_view_info_list_content);
		TextView typeInfo = (TextView) convertView
				.findViewById(R.id.calendar_event_day_view_info_list_type);

		final ImageView upcomingImg = (ImageView) convertView
				.findViewById(R.id.calendar_event_day_view_info_list_upcoming);
		upcomingImg
				.setOnClickListener(new AdapterView.OnClickListener() {
					@Override
					public void onClick(View v) {
						String dialogName = event.getFinished().equals("1") ? LanguageManager
								.translate("toDoTime") : LanguageManager
								.translate("completeTime");
						DialogUtils.showTimeSetDialog(
								mainActivity, dialogName, DateUtils.getCurrentTime(),
								new CalendarCheckListener(event, upcomingImg)).show();
					}
				});

		contentInfo.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEventDetail(event);
			}
		});

		typeInfo.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEventDetail(event);
			}
		});
	}

	/**
	 * systemTypeCode is parsed as an int, so a non-numeric code throws here.
	 */
	private void openEventDetail(CalendarEventModel event) {
		Intent calendarIntent = new Intent(mainActivity,
				EventViewGraphActivity.class);
		calendarIntent.putExtra("activityId", event.getId());
		calendarIntent.putExtra("systemType",
				Integer.parseInt(event.getSystemTypeCode()));
		calendarIntent.putExtra("eventMsgParam", "eventCheckParam");
		startActivity(calendarIntent);
	}

	@Override
	public void chartViewDidFinishLoad(AAChartView aaChartView) {
	}

	/**
	 * Logs the tapped point. Then, when drilling is on and the chart has a component id, it starts
	 * a filter request unless one is already pending.
	 */
	@Override
	public void chartViewMoveOverEventMessage(AAChartView aaChartView,
			AAMoveOverEventMessageModel messageModel) {
		String componentId = messageModel.componentId;
		String category = messageModel.category;
		String name = messageModel.name;
		LinkedTreeMap offset = messageModel.offset;
		Double index = messageModel.index;
		Double x = messageModel.x;
		Double y = messageModel.y;

		LogUtils.info("AAMoveOverEventMessageModel",
				"category ：" + category + " name ：" + name + " index ："
						+ index + " x ：" + x + " y ：" + y + " offset ："
						+ offset.toString());

		if (!penetrateEnabled || componentId == null) {
			return;
		}

		if (chartClickEnabled) {
			chartClickEnabled = false;
			loadChartFilter(componentId, category, name);
		}
	}

	// Generate filter
	private void loadChartFilter(String id, String sname, String name) {
		// The category goes in as name and the series name as sName. The opened list is titled
		// seriesName-category. On success the tap lock stays set until onResume clears it; on
		// error or failure it is released at once.
		RequestParams params = new RequestParams();
		params.add("id", id);
		params.add("name", sname);
		params.add("sName", name);

		HttpUtils.request("mobileHome/getChartFilter", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.info("getChartFilter", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							chartClickEnabled = true;
							return;
						}

						if (JsonUtils.isSuccess(jsonData)
								&& JsonUtils.hasKey(jsonData, "success")) {
							Map<String, Map<String, String>> filterBean = JsonUtils
									.fromJson(jsonData,
											new TypeToken<Map<String, Map<String, String>>>() {
											});
							Map<String, String> result = filterBean
									.get("success");

							Content content = new Content();
							content.setEntityName(result.get("entity"));
							content.setFilterSql(result.get("filter"));
							content.setName(name + "-" + sname);
							openEntity(content, true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						chartClickEnabled = true;
					}
				});
	}

	// load panel list
	private void loadPanelList() {
		// Any successful refresh shows the is-newest toast. The list replaces panelMenus and the
		// copy in WiseApplication, and the panel with the displayed name is reselected and
		// reloaded. With no name match, or a null list, the previously selected panel is reloaded.
		HttpUtils.request("mobileHome/getPanelList", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String jsonData) {
						LogUtils.debug("getPanelList", jsonData);
						if (JsonUtils.isError(jsonData)) {
							Toast.makeText(mainActivity,
									JsonUtils.getErrorMessage(jsonData), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if (!JsonUtils.isSuccess(jsonData)) {
							return;
						}

						ToastUtils.showLongToast(mainActivity,
								LanguageManager.translate("isNewest"));

						try {
							JSONObject reportJsonData = new JSONObject(jsonData);
							if (reportJsonData.has("success")) {
								JSONArray successArray = reportJsonData
										.getJSONArray("success");

								panelMenus = JsonUtils.fromJson(
										successArray.toString(),
										new TypeToken<List<MobilePanelMenu>>() {
										});

								if (panelMenus != null) {
									WiseApplication.setPanelMenus(panelMenus);
									String currentName = checkContentText
											.getText().toString();
									boolean matchedSelected = false;
									for (MobilePanelMenu menu : panelMenus) {
										if (currentName.equals(menu.getName())) {
											checkContentText.setText(menu
													.getName());
											selectedPanel = menu;
											loadLayoutInfo(selectedPanel
													.getId());
											matchedSelected = true;
											break;
										}
									}

									if (!matchedSelected
											&& selectedPanel != null) {
										loadLayoutInfo(selectedPanel.getId());
									}

									return;
								}

								if (selectedPanel != null) {
									loadLayoutInfo(selectedPanel.getId());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Toggles an event's finished state from the time dialog. The current state is captured at
	 * construction, and the target is its opposite. Example: finished "1" targets "0" and sends
	 * the chosen time as beginTime, while unfinished sends it as endTime.
	 */
	class CalendarCheckListener implements DialogUtils.TimeSelectListener {
		private CalendarEventModel event;
		private String eventId;
		private String targetFinished;
		private String systemTypeCode;
		private ImageView checkIcon;
		private boolean finished;

		public CalendarCheckListener(CalendarEventModel event,
				ImageView checkIcon) {
			this.event = event;
			this.eventId = event.getId();
			targetFinished = event.getFinished().equals("1") ? "0" : "1";
			this.systemTypeCode = event.getSystemTypeCode();
			this.checkIcon = checkIcon;
			this.finished = event.getFinished().equals("1");
		}

		@Override
		public void onTimeSelected(String selectedTime) {
			RequestParams params = new RequestParams();
			params.put("entityName", "Activity");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("activityId", eventId);
			if (targetFinished.equals("0")) {
				// mark as unfinished
				eventData.put("beginTime",
						DateUtils2.toTimestamp(selectedTime));
			} else if (targetFinished.equals("1")) {
				// mark as finished
				eventData.put("endTime", DateUtils2.toTimestamp(selectedTime));
			}

			eventData.put("finished", targetFinished);
			eventData.put("systemTypeCode", String.valueOf(systemTypeCode));
			params.add("entityData", JsonUtils.toJson(eventData));
			HttpUtils.request("mobileApp/update", params, new WiseResponseHandler() {
				@Override
				public void onSuccess(String jsonData) {
					if (JsonUtils.isError(jsonData)) {
						ToastUtils.showToast(mainActivity, JsonUtils.getErrorMessage(jsonData));
						return;
					}

					// Only a successful update flips the icon and the model's finished value. The
					// icon and the model therefore stay unchanged after an error.
					if (JsonUtils.isSuccess(jsonData)) {
						if (finished) {
							checkIcon
									.setImageResource(R.drawable.checkbox_unselect);
							finished = false;
							event.setFinished("0");
						} else {
							checkIcon
									.setImageResource(R.drawable.checkbox_selected);
							finished = true;
							event.setFinished("1");
						}
					}
				}
			});
		}
	}

	/**
	 * Keeps exactly one indicator dot enabled: the one for the selected notice page.
	 */
	private class PageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			noticePointLayout.getChildAt(noticePageIndex).setEnabled(false);
			noticePointLayout.getChildAt(index).setEnabled(true);
			noticePageIndex = index;
		}
	}

	/**
	 * Serves prebuilt notice views from noticeViews. Pages are added on instantiate, removed on
	 * destroy, and matched by identity.
	 */
	private class NoticePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return noticeViews == null ? 0 : noticeViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(noticeViews.get(position));
			return noticeViews.get(position);
		}
	}

	// Touch events to solve sliding conflicts
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Shared by all chart views. On each move it compares horizontal and vertical travel. If
		// horizontal*2.8 exceeds vertical, the scroll view is told not to intercept, so the chart
		// keeps the drag. Example: dx 10, dy 20 gives 28>20, so the chart keeps it; dx 5, dy 20
		// gives 14<20, so the page may scroll. Returning false leaves the chart's own handling
		// intact.
		float ratio = 2.8f;
		float lastX = 0, lastY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float X = Math.abs(event.getX() - lastX);
				float Y = Math.abs(event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				if (X * ratio > Y) {
					scrollView.requestDisallowInterceptTouchEvent(true);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(false);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
}
