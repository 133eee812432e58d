/*
 * Address book screen with two ViewPager pages: a contact list with an alphabet bar and a list of
 * contacts ordered by business unit. Both pages load up to 5000 User records from the same
 * queryListView endpoint; separate response handlers receive the results, which they presumably
 * store in contacts and feed to the adapters. Each search box calls filterContacts with tag 1 for
 * the contact page or 2 for the unit page, which re-sorts the matches and pushes them to that
 * page's adapter. Header tabs and the pager are kept in step through click and page-change
 * listeners.
 */
package com.velnorel.android.activity.addressbook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.widget.ClearEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBookActivity extends BaseActivity {

	// 切换左右布局
	ViewPager viewPager;

	// 页面view的数据集合
	private List<View> pageViews;

	//  显示联系人
	TextView tabLeftView;

	//显示单位
	TextView tabRightView;

	// 当前页的索引
	int pageIndex;

	// 显示联系人的列表view
	ListView contactListView;

	// 联系人数据集合
	List<Map<String, String>> contacts;

	// 字母表的view
	AddBookQuickAlphabeticBar alphabeticBar;

	// 中部覆盖的字母表
	TextView letterOverlayView;

	// 菜单图标
	private ImageView menuIconView;

	// 刷新图标
	private ImageView refreshIconView;

	// 联系人搜索框
	private ClearEditText contactSearchView;

	// 显示单位的列表view
	ListView unitListView;

	// 页面和标签键的适配器
	private TabsAdapter tabsAdapter;

	// 单位搜索框
	private ClearEditText unitSearchView;

	// 联系人和单位的适配器
	DynamicListViewAdapter contactAdapter, unitAdapter;

	// 自定义实体内容
	DynamicListViewJsonEntity responseEntity;

	int currentTab = 0, lastTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abs__addressbook_main_view);

		// 初始化控件获取
		initHeader();

		// 加载ViewPager的init
		initPager();
	}

	/**
	 * 加载联系人数据 异步Ajax请求方式加载
	 */
	void loadContacts() {
		// Paging starts at record 0 with a ceiling of 5000; fields are joined with "@@@" and the
		// criteria orders the results by userName.
		RequestParams params = new RequestParams();
		// 0表示从第一条开始
		params.put("firstResult", "0");
		//设置最多加载5000全部联系人
		params.put("maxResults", "5000");
		// 设置加载的实体名字
		params.put("entityName", "User");
		// 设置加载的字段
		params.put("fieldNames", "userName@@@mobilePhone");
		// 设置过滤条件，按照userName首字母进行排序
		params.put("criteria", " (1=1) order by userName ");
		// 调用api接口开始添加
		ApiClient.request("mobileApp/queryListView", params, new ContactsResponseHandler(this));
	}

	/**
	 * 加载单位的数据
	 */
	void loadContactsByUnit() {
		// Same query as loadContacts plus businessUnitId, ordered by that field so that members of
		// a unit arrive together.
		RequestParams params = new RequestParams();
		//0表示从第一条开始
		params.put("firstResult", "0");
		// 设置最多加载5000全部联系人
		params.put("maxResults", "5000");
		// 设置加载的实体名字
		params.put("entityName", "User");
		// 设置加载的字段
		params.put("fieldNames",
				"userName@@@mobilePhone@@@businessUnitId");
		// 设置过滤条件，按照businessUnitId排序
		params.put("criteria",
				"(1=1) order by &businessUnitId ");
		// 调用api接口开始添加
		ApiClient.request("mobileApp/queryListView", params, new UnitContactsResponseHandler(this));
	}

	/**
	 * Gson deserialises the reply into a DynamicListViewJsonEntity, using the generic type
	 * captured by ResponseTypeToken.
	 */
	private DynamicListViewJsonEntity parseListView(String jsonStr) {
		Type JsonType = new ResponseTypeToken(this).getType();
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, JsonType);
	}

	/**
	 * 初始化内部父页面，适配pageView的内容
	 */
	private void initPager() {
		// 引入显示布局切换的控件（支持滑动切换和点击切换）
		viewPager = (ViewPager) findViewById(R.id.addbook_viewpager);

		// 设置viewpager数据集合适配器
		pageViews = new ArrayList<View>();

		// 获取布局填充器
		LayoutInflater mLi = getLayoutInflater();

		// The tab adapter gets its titles and a selection listener before any page is attached.
		tabsAdapter = new TabsAdapter(this);
		// 设置标签标题
		tabsAdapter.setTitles(new String[] { "待办事项", "我的日程", "号码不匹配", "号码匹配" , "未接通"});
		tabsAdapter.setOnTabSelectListener(new TabSelectListener(this));

		// 设置联系人View
		View contactView = mLi.inflate(R.layout.abs__addressbook_maillist, null);
		// 能够显示联系人数据的列表view
		contactListView = (ListView) contactView.findViewById(R.id.addmail_lv);
		// 字母表的view
		alphabeticBar = (AddBookQuickAlphabeticBar) contactView
				.findViewById(R.id.addmail_fast);
		//中部覆盖的字母表
		letterOverlayView = (TextView) contactView
				.findViewById(R.id.addmail_fast_letter);
		// 加载通讯录的信息（异步调用）
		loadContacts();
		// 匹配模糊搜索的edittext
		contactSearchView = (ClearEditText) contactView
				.findViewById(R.id.addmail_et_search);
		// 绑定监听器
		contactSearchView.addTextChangedListener(new ContactSearchWatcher(this));

		// 加载单位View
		View unitView = mLi.inflate(R.layout.abs__addressbook_orglist, null);
		// 单位列表
		unitListView = (ListView) unitView.findViewById(R.id.addunitlist_lv);
		// 按单位加载联系人（异步调用）
		loadContactsByUnit();
		// 匹配好单位检索栏
		unitSearchView = (ClearEditText) unitView.findViewById(R.id.addunitlist_et_search);
		// 绑定监听器
		unitSearchView.addTextChangedListener(new UnitSearchWatcher(this)); // 绑定监听器


		// Add to pageViews.
		pageViews.add(contactView);
		// Page order fixes the indices: contacts at 0 and units at 1, matching the indices given
		// to TabClickListener in initHeader.
		pageViews.add(unitView);

		// Set the base adapter.
		viewPager.setAdapter(new ContactPagerAdapter(this, pageViews));
		// 默认第一页对应索引0
		viewPager.setCurrentItem(0);
		// 监听页面切换事件
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * 过滤联系人
	 */
	final void filterContacts(String s, int tag) {
		// Until a response has filled contacts, the method does nothing.
		List<Map<String, String>> filteredContacts = new ArrayList<Map<String, String>>();
		if (contacts != null) {
			if (!TextUtils.isEmpty(s)) {
				filteredContacts.clear();
				for (Map<String, String> contact : contacts) {
					String userName = contact.get("userName");
					String mobilePhone = contact.get("mobilePhone");
					// A contact matches when its name contains the text or the name's pinyin
					// starts with it; otherwise the mobile number is checked, for example "138"
					// matches "13800000000".
					if ((userName.indexOf(s.toString()) != -1)
							|| (PinyinUtils.toPinyin(userName).startsWith(s.toString()))) {
						filteredContacts.add(contact);
					} else if ((mobilePhone.indexOf(s.toString()) != -1)
							|| (mobilePhone.startsWith(s.toString()))) {
						filteredContacts.add(contact);
					}
				}
			} else {
				// With empty text the full list itself is used, so the sort below reorders the
				// stored contacts in place.
				filteredContacts = contacts;
			}
			// 说明当前等于加载联系人信息
			if (tag == 1) {
				// 确定当前元素的位置顺序
				Collections.sort(filteredContacts,
						new FieldComparator("userName"));
				// Requires contactAdapter to be set before a tag 1 call; tag 2 needs unitAdapter
				// in the same way, and any other tag updates neither list.
				contactAdapter.setNewData(filteredContacts);
			}
			else if (tag == 2) {
				Collections.sort(filteredContacts,
						new FieldComparator("businessUnitId"));
				unitAdapter.setNewData(filteredContacts);
			}


		}
	}

	/**
	 * 初始化标题按钮
	 */
	private void initHeader() {
		// 显示联系人文本
		tabLeftView = (TextView) findViewById(R.id.abs__root_left);
		// 显示单位文本
		tabRightView = (TextView) findViewById(R.id.abs__root_right);
		// 菜单
		menuIconView = (ImageView) findViewById(R.id.abs__menu);
		// 设置点击监听器事件
		menuIconView.setOnClickListener(new MenuClickListener(this));
		// 刷新
		refreshIconView = (ImageView) findViewById(R.id.abs__reload);
		//设置点击事件
		refreshIconView.setOnClickListener(new ReloadClickListener(this));
		// 添加点击事件
		tabLeftView.setOnClickListener(new TabClickListener(this, 0));
		// 添加点击事件
		tabRightView.setOnClickListener(new TabClickListener(this, 1));
		// Both header icons are drawn from the material icon set, tinted white.
		menuIconView.setImageDrawable(MaterialIcon.getDrawable(this, "ic_menu",
				Color.parseColor("#ffffff")));
		refreshIconView.setImageDrawable(MaterialIcon.getDrawable(this,
				"ic_cached", Color.parseColor("#ffffff")));
	}

	/**
	 * 对图标上的监听事件进行绑定
	 */
	private void bindItemControls(DynamicListViewAdapter adapter) {

		// Maps control identifiers inside a row to handlers, so the adapter can dispatch taps on
		// the dial and chat icons to those listeners.
		Map<String, ItemClickListener> close = new HashMap<String, ItemClickListener>();
		// 拨号
		close.put("AddressBook$ivDial", new DialClickListener(this));
		// 聊天
		close.put("AddressBook$ivChat", new ChatClickListener(this));
		adapter.setOnItemControlClickListenerMap(close);
	}


}
