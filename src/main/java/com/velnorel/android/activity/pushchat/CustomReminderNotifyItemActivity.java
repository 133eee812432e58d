package com.velnorel.android.activity.pushchat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.adapter.CustomizedReminderListViewAdapter;
import com.velnorel.android.activity.pushchat.store.NotifyCache;
import com.velnorel.android.model.pushchat.Notification;
import com.velnorel.android.utils.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomReminderNotifyItemActivity extends BaseActivity {
	
	private WiseApplication app;
	
	/**
	 * Application-wide cache that supplies reminder ids and unread counts; it is package-private
	 * like the other tab and list fields.
	 */
	NotifyCache notifyCache;
	
	/**
	 * Per-type id snapshots taken from getReminderIds in onCreate, one list for each of the four
	 * tabs.
	 */
	List<String> customizedIds;
	List<String> todoIds;
	List<String> assignIds;
	List<String> shareIds;
	
	private  ImageView backImage; // back img
	private Button actionButton; // action button
	private TextView titleText; // title text view
	
	TextView customizedTab;      //自定义 tab
	private GradientDrawable customizedTabBackground;
	
	TextView assignTab;        //Assign tab
	private GradientDrawable shareTabBackground;
	TextView shareTab;       //共享 Tab
	private GradientDrawable assignTabBackground;
	private TextView shareBadge;
	
	private TextView todoBadge;
	TextView todoTab;       //待办 tab
	private GradientDrawable todoTabBackground;
	
	ViewPager viewPager;
	/**
	 * Filled in setupPager, whose order decides which index belongs to which reminder type.
	 */
	private List<View> pageViews = new ArrayList<View>(); // The ViewPager Data
	int selectedPage = 0;  //当前选中的页
	
	private View customizedPage;
	ListView customizedListView;
	CustomizedReminderListViewAdapter customizedAdapter;
	List<Notification> customizedNotifications;
	
	private View assignPage;
	ListView assignListView;
	CustomizedReminderListViewAdapter assignAdapter;
	List<Notification> assignNotifications;
	
	private View sharePage;
	ListView shareListView;
	CustomizedReminderListViewAdapter shareAdapter;
	List<Notification> shareNotifications;
	
	ListView todoListView;
	CustomizedReminderListViewAdapter todoAdapter;
	List<Notification> todoNotifications;
	private View todoPage;

	/**
	 * Compared only with 1 in this class: it picks the share tab in onCreate and page 2 in
	 * setupPager.
	 */
	private int fromPush = 0; // 1:从推送过来
	
	/**
	 * Set up the views, the tabs and the badges, then load the first page
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_generic_list);
		
		app = WiseApplication.getInstance();
		notifyCache = app.getNotifyCache();
		
		backImage = (ImageView) findViewById(R.id.backImage);
		actionButton = (Button) findViewById(R.id.actionButton);
		titleText = (TextView) findViewById(R.id.titleTxt);
		
		customizedTab = (TextView) findViewById(R.id.pushChatNotificationCommentTabTxt);
		assignTab = (TextView) findViewById(R.id.pushChatNotificationReplyTabTxt);
		
		shareTab = (TextView) findViewById(R.id.reminderFourTabTxtLayout);
		shareBadge = (TextView) findViewById(R.id.reminderShareBadge);
		
		todoTab = (TextView) findViewById(R.id.reminderThreeTabTxtLayout);
		todoBadge = (TextView) findViewById(R.id.reminderTodoBadge);
		
		// convert dp to px and set tab's width
		customizedTab.getLayoutParams().width=dpToPx(this, 80);
		todoTab.getLayoutParams().width=dpToPx(this, 80);
		assignTab.getLayoutParams().width=dpToPx(this, 80);
		shareTab.getLayoutParams().width=dpToPx(this, 80);
		
		// The title and all four tab labels are literals, not string resources.
		titleText.setText("提醒"); // Set title
		customizedTab.setText("自定义"); // Set the customized tab
		assignTab.setText("分配"); // Set the assign tab
			
		//共享和待办的title设置
		shareTab.setVisibility(View.VISIBLE);
		shareBadge.setVisibility(View.VISIBLE);
		shareTab.setText("共享"); // Set the share tab
		
		todoTab.setVisibility(View.VISIBLE);
		todoBadge.setVisibility(View.VISIBLE);
		todoTab.setText("待办"); // Set the todo tab
	
		viewPager = (ViewPager) findViewById(R.id.nav_page);
		
		backImage.setOnClickListener(new ReminderBackClickListener(this));
		
		actionButton.setOnClickListener(new ReminderActionClickListener(this));

		// Initiate the tab background
		customizedTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.group_radius_bg_left);
		shareTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.todo_group_radius_style).mutate();
		assignTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.group_radius_bg_right);
		todoTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.todo_group_radius_style).mutate();
		
     	Bundle bundle=getIntent().getExtras();   //得到传过来的fromPush字段值
		if(bundle!=null){
			// Bundle.getInt returns 0 when the key is missing, which leaves the share branch
			// untaken.
			fromPush = bundle.getInt("fromPushMsg"); // 推送过来的
			if(fromPush==1){
				// Page 2 in setupPager is the share page, so the highlighted tab and the opened
				// page agree.
				selectShareTab();
			}
		}else{
			// Without extras the customized tab is highlighted, matching page 0.
			selectCustomizedTab();
		}
		// One listener for all four tabs
		ReminderTabClickListener listener = new ReminderTabClickListener(this);
		
		customizedTab.setOnClickListener(listener);
		assignTab.setOnClickListener(listener);
		shareTab.setOnClickListener(listener);
		todoTab.setOnClickListener(listener);
		
		//Reset the badges number
		Map<String, Integer> badgesNum = app.getBadgeCounts();
		// Four badge counters are zeroed in the app's map, which is then stored back; the
		// NotifyCache unread counts used for the dots are left untouched.
		badgesNum.put("customized_reminder", 0);
		badgesNum.put("assign_reminder", 0);
		badgesNum.put("share_reminder", 0);
		badgesNum.put("todo_event_reminder", 0);
		app.setBadgeCounts(badgesNum);
		
		// All four snapshots are taken before any request is sent.
		customizedIds = notifyCache.getReminderIds("customized_reminder");
		assignIds = notifyCache.getReminderIds("assign_reminder");
		shareIds = notifyCache.getReminderIds("share_reminder");
		todoIds = notifyCache.getReminderIds("todo_event_reminder");
		
		// The four requests go out back to back, and their responses may arrive in any order. Each
		// one goes to its own handler.
		initCustomizedPage(); // Get the Customized reminders
		initTodoPage();
		initSharePage();
		initAssignPage();
		
	}
	
	public static int dpToPx(Context context, float dp) {
	    // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
	    // truncating. For example, 10dp at density 1.75 gives 17.5 + 0.5 = 18.0, so 18; 80dp at
	    // density 1.5 gives 120.5, so 120.
	    return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	//自定义提醒
	private void initCustomizedPage() {
		// Inflated without a parent so the page can be handed to the pager later.
		customizedPage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		customizedPage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		customizedListView = (ListView) customizedPage.findViewById(R.id.dynamicListView);
		
		// Request the Customized list
		RequestParams customizedParams = new RequestParams();
		// All four pages use this endpoint; only the messageType value changes.
		customizedParams.put("messageType", "customized_reminder");
		ApiClient.request("mobileApp/getCustomizedReminderRecords", customizedParams, new CustomizedReminderResponseHandler(this));
	}
	
	//处理待办事项
	final void initTodoPage() {
		todoPage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		todoPage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		todoListView = (ListView) todoPage.findViewById(R.id.dynamicListView);
		
		// Request the todo list
		RequestParams todoParams = new RequestParams();
		todoParams.put("messageType", "todo_event_reminder");
		ApiClient.request("mobileApp/getCustomizedReminderRecords", todoParams, new TodoReminderResponseHandler(this));
	}
	
	/**
	 * Query the related record according to the prefix of its id
	 * (002- account, 003- contact, 004- activity)
	 */
	private void openRelatedItem(final String relatedId,@SuppressWarnings("unused") View listView) {
		
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 1);
		
		// Account
		if(relatedId.startsWith("002-")) {
			params.put("entityName", "Account");
			params.put("fieldNames", "accountName");
			params.put("criteria",String.format(" (accountId='%s') order by createdOn desc ",relatedId));
			
		// Contact	
		} else if(relatedId.startsWith("003-")) {
			params.put("entityName", "Contact");
			params.put("fieldNames", "contactName@@@accountId");
			params.put("criteria", String.format(" (contactId='%s') order by createdOn desc ",relatedId));
		
		// Activity	
		} else if(relatedId.startsWith("004-")) {
			params.put("entityName", "Activity");
			params.put("fieldNames", "systemTypeCode");
			params.put("criteria", String.format(" (activityId='%s') order by createdOn desc ",relatedId));
		}
		
		ApiClient.request("mobileApp/queryListView", params,
				new RelatedItemResponseHandler(this, relatedId));
	}

	//处理分配
	final void initAssignPage() {
		assignPage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		assignPage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		assignListView = (ListView) assignPage.findViewById(R.id.dynamicListView);
		
		// Request the Assign list
		RequestParams assignParams = new RequestParams();
		// Same endpoint, with the assign type.
		assignParams.put("messageType", "assign_reminder");
		
		ApiClient.request("mobileApp/getCustomizedReminderRecords", assignParams, new AssignReminderResponseHandler(this));
	}
	
	
	final void initSharePage() {
		sharePage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		sharePage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		shareListView = (ListView) sharePage.findViewById(R.id.dynamicListView);
		
		// Request the Share list
		RequestParams shareParams = new RequestParams();
		// Same endpoint, with the share type.
		shareParams.put("messageType", "share_reminder");
		
		ApiClient.request("mobileApp/getCustomizedReminderRecords", shareParams, new ShareReminderResponseHandler(this));
	}
	
	
	@Override
	public void onResume() {
        super.onResume();
        // Refresh the notification count for the reminder tabs.
        refreshBadges();
	}
	
	//自定义，分配，共享，待办 对应的红点
	private void refreshBadges() {
	
		// The four counts are read under the same keys that onCreate zeroed in the badge map.
		int customizedCount = notifyCache.getUnreadCount("customized_reminder");
		int assignCount =  notifyCache.getUnreadCount("assign_reminder");
		int shareCount = notifyCache.getUnreadCount("share_reminder");
		int todoCount = notifyCache.getUnreadCount("todo_event_reminder");

		
        // A single dot drawable is built and placed on every tab that has unread items.
        IconDrawable fadDrawable = new IconDrawable(this, IconFonts.IconGlyph.fa_circle);
        fadDrawable.setColorRes(R.color.white_main_bg).setSize(DensityUtils.dpToPx(this, 10)).setAlpha(222);
        
        // Each tab is handled the same way: a count above zero shows the dot with 1px padding, and
        // zero clears all of that tab's compound drawables.
        if (customizedCount > 0) {
        	customizedTab.setCompoundDrawables(fadDrawable, null, null, null);
        	customizedTab.setCompoundDrawablePadding(1);
        } else {
        	customizedTab.setCompoundDrawables(null, null, null, null);
        }
        
       
        if (todoCount > 0) {
        	todoTab.setCompoundDrawables(fadDrawable, null, null, null);
        	todoTab.setCompoundDrawablePadding(1);
        } else {
        	todoTab.setCompoundDrawables(null, null, null, null);
        }
        
         
        if (assignCount > 0) {
        	assignTab.setCompoundDrawables(fadDrawable, null, null, null);
        	assignTab.setCompoundDrawablePadding(1);
        } else {
        	assignTab.setCompoundDrawables(null, null, null, null);
        }
        
        if (shareCount > 0) {
        	shareTab.setCompoundDrawables(fadDrawable, null, null, null);
        	shareTab.setCompoundDrawablePadding(1);
        } else {
        	shareTab.setCompoundDrawables(null, null, null, null);
        } 
        
	}
	

	final void setupPager() {
		pageViews.add(customizedPage);
		pageViews.add(todoPage);
		pageViews.add(sharePage);
		pageViews.add(assignPage);

		viewPager.setAdapter(new ReminderPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new ReminderPageChangeListener(this));
		// Index 2 is the share page, matching selectShareTab in onCreate.
		if(fromPush==1){
			viewPager.setCurrentItem(2);
		}else{
			viewPager.setCurrentItem(0);
		}
			
	}
	
	/**
	 * Highlight the customized tab
	 */
	final void selectCustomizedTab() {
		// Each select method colours its own tab blue with white text and resets the other three
		// to white with gray text; adding a tab means updating all four methods.
		customizedTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		customizedTab.setTextColor(Color.WHITE);
		customizedTab.setBackgroundDrawable(customizedTabBackground);
		
		todoTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		todoTabBackground.setColor(Color.WHITE);
		todoTab.setBackgroundDrawable(todoTabBackground);
		
		shareTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		shareTabBackground.setColor(Color.WHITE);
		shareTab.setBackgroundDrawable(shareTabBackground);
		
		assignTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		assignTabBackground.setColor(Color.WHITE);
		assignTab.setBackgroundDrawable(assignTabBackground);
		
	}
	
	/**
	 * Highlight the todo tab
	 */
	final void selectTodoTab() {
		todoTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		todoTab.setTextColor(Color.WHITE);
		todoTab.setBackgroundDrawable(todoTabBackground);
		
		customizedTab.setTextColor(getResources().getColor(R.color.commonGrayColor));   
		customizedTabBackground.setColor(Color.WHITE);
		customizedTab.setBackgroundDrawable(customizedTabBackground);
		
		shareTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		shareTabBackground.setColor(Color.WHITE);
		shareTab.setBackgroundDrawable(shareTabBackground);
		
		assignTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		assignTabBackground.setColor(Color.WHITE);
		assignTab.setBackgroundDrawable(assignTabBackground);
		
	}
	
	final void selectAssignTab() {
		// Highlights assign and resets the other three.
		assignTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		assignTab.setTextColor(Color.WHITE);
		assignTab.setBackgroundDrawable(assignTabBackground);
		
		todoTab.setTextColor(getResources().getColor(R.color.commonGrayColor));   
		todoTabBackground.setColor(Color.WHITE);
		todoTab.setBackgroundDrawable(todoTabBackground);
		
		customizedTabBackground.setColor(Color.WHITE);
		customizedTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		customizedTab.setBackgroundDrawable(customizedTabBackground);
		
		shareTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		shareTabBackground.setColor(Color.WHITE);
		shareTab.setBackgroundDrawable(shareTabBackground);
		
	}
	
	final void selectShareTab() {
		// Highlights share; onCreate also calls it before any data arrives when fromPushMsg is 1.
		shareTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		shareTab.setTextColor(Color.WHITE);
		shareTab.setBackgroundDrawable(shareTabBackground);
		
		todoTab.setTextColor(getResources().getColor(R.color.commonGrayColor));   
		todoTabBackground.setColor(Color.WHITE);
		todoTab.setBackgroundDrawable(todoTabBackground);
		
		customizedTabBackground.setColor(Color.WHITE);
		customizedTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		customizedTab.setBackgroundDrawable(customizedTabBackground);
		
		assignTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		assignTabBackground.setColor(Color.WHITE);
		assignTab.setBackgroundDrawable(assignTabBackground);
		
	}

}
