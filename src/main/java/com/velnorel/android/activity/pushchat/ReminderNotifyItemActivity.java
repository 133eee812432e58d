/*
 * Shows the user's tasks on two ViewPager pages, with a tab for each: tasks assigned to the user
 * and tasks the user created. onCreate wires the header and tabs, sets the new-task entry in the
 * application's count map to zero and sends both list requests. Each response handler parses its
 * rows into an item list and a row adapter, and the created-by-me handler then gives the pager its
 * adapter. Tapping a row marks it read and opens it. Tapping its like count either sends a like or
 * deletes the user's earlier like; the matching LikeChangeHandler then edits that row's map and
 * redraws its list.
 */
package com.velnorel.android.activity.pushchat;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.store.NotifyCache;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务
 */
public class ReminderNotifyItemActivity extends BaseActivity {
	private WiseApplication app;
	NotifyCache notifyCache;
	
	TextView reminderTabView;
	
	LinearLayout leftTabLayout;
	LinearLayout rightTabLayout;
	
	
	ImageView leftIconView;
	ImageView rightIconView;
	
	TextView leftCountView;
	TextView rightCountView;
	
	
	LinearLayout leftPanelLayout;
	LinearLayout rightPanelLayout;
	
	ImageView leftArrowView;
	ImageView rightArrowView;
	
	
	
	
	private ImageView backButton;
	private Button actionButton;
	private TextView titleView;

	TextView assignTab;
	TextView sendTab;
	private GradientDrawable assignTabDrawable;
	private GradientDrawable sendTabDrawable;

	ViewPager pager;
	/**
	 * setupPager fills this with the assign page at index 0 and the created page at index 1; the
	 * tab and page listeners rely on that order.
	 */
	private List<View> pageViews = new ArrayList<View>();

	TextView ribbonTitleView;

	View assignToMeView;
	View createdByMeView;
	ListView assignToMeListView;
	ListView createdByMeListView;

	DynamicListViewAdapter assignToMeAdapter;
	DynamicListViewJsonEntity assignToMeEntity;
	/**
	 * The like handlers edit these row maps in place and then call refreshList to redraw.
	 */
	List<Map<String, String>> assignToMeItems;

	DynamicListViewAdapter createdByMeAdapter;
	DynamicListViewJsonEntity createdByMeEntity;
	List<Map<String, String>> createdByMeItems;

	/**
	 * Index of the page on screen, written by PageChangeListener; 0 is the assign page.
	 */
	int currentPage = 0;
	
	// 新任务
	List<String> newTaskIds;

	private String createRelatedActivityUrl = "mobileApp/createRelatedActivity";
	private String deleteRelatedActivityUrl = "mobileApp/deleteRelatedActivity";
	/**
	 * Both like requests send this entity name: create sends it with the liked task's id, delete
	 * with the like record's own id.
	 */
	private String likeEntityName = "MyLike";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903261);

		app = WiseApplication.getInstance();
		notifyCache = app.getNotifyCache();
		
		backButton = (ImageView) findViewById(R.id.btnBack);
		actionButton = (Button) findViewById(R.id.btnAction);
		titleView = (TextView) findViewById(2131429244);
		titleView.setText("任务");

		assignTab = (TextView) findViewById(R.id.assignToMeTab);
		sendTab = (TextView) findViewById(R.id.sentByMeTab);

		pager = (ViewPager) findViewById(R.id.reminder_content_layout);

		// 注册监听事件
		backButton.setOnClickListener(new BackClickListener(this));
		actionButton.setOnClickListener(new ActionClickListener(this));

		assignTabDrawable = (GradientDrawable) getResources().getDrawable(
				2130837514);
		sendTabDrawable = (GradientDrawable) getResources().getDrawable(
				2130837515);

		// Highlighting the assign tab before any page exists matches setupPager's later
		// setCurrentItem(0).
		highlightAssignTab();
		TabClickListener tabClickListener = new TabClickListener(
				ReminderNotifyItemActivity.this);
		assignTab.setOnClickListener(tabClickListener);
		sendTab.setOnClickListener(tabClickListener);
		
		
		// Setting new_task to zero in the shared map means PushNotifyFragment gets this map
		// through setNewData the next time it refreshes with a non-empty map.
		Map<String, Integer> countMap = app.getNotifyCountMap();
		countMap.put("new_task", 0);
		app.setNotifyCountMap(countMap);
		
		// A snapshot of the cache's new-task ids; the action button empties it.
		newTaskIds = notifyCache.getIds("new_task");
		
		// Both lists are requested here; setupPager is expected to follow from the created-by-me
		// response handler, since the pager has no adapter until then.
		loadAssignToMeList();
		loadCreatedByMeList();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The badge is redrawn on every resume, so a task marked read from a row tap is reflected
		// when the user comes back from it.
		refreshNewTaskBadge();
	}

	/**
	 * 更新新任务角标
	 */
	private void refreshNewTaskBadge() {
		// For a count of 2, for example, a circle 10dp wide, converted to pixels for the screen
		// density and drawn at alpha 222 of 255, appears left of the assign tab's text with 1px
		// padding. A count of 0 or below removes any drawable.
		int new_assign_task_count = notifyCache.getCount("new_task")
				;
		IconDrawable icon = new IconDrawable(this, IconFonts.IconGlyph.fa_circle);
		icon.setColorRes(2131165189).setSize(DensityUtils.dpToPx(this, 10))
				.setAlpha(222);
		if (new_assign_task_count > 0) {
			assignTab.setCompoundDrawables(icon, null, null, null);
			assignTab.setCompoundDrawablePadding(1);
		} else {
			assignTab.setCompoundDrawables(null, null, null, null);
		}
	}

	private void loadAssignToMeList() {
		// The page view is inflated before the request is sent, so setupPager has both views even
		// if this reply arrives after the created-by-me one.
		assignToMeView = LayoutInflater.from(this).inflate(
				2130903260, null);
		assignToMeView.setBackgroundResource(2130838320);
		assignToMeListView = (ListView) assignToMeView
				.findViewById(R.id.reminderItemListView);

		RequestParams params = new RequestParams();
		// Ten field names joined by "@@@" select what each row carries, including likeCount and
		// systemTypeCode, which the row handlers read.
		params.put("fieldNames",
				"content@@@reminderTime@@@createdBy@@@systemTypeCode@@@createdOn@@@modifiedOn@@@finished@@@likeCount@@@commentCount@@@principalId");

		ApiClient.request(
				"mobileApp/getAssignToMeTask", params,
				new AssignToMeResponseHandler(
						ReminderNotifyItemActivity.this));
	}

	/**
	 * 发送中标签页数据
	 */
	final void loadCreatedByMeList() {
		// Like the assign page, this view exists before its request goes out.
		createdByMeView = LayoutInflater.from(this).inflate(
				2130903260, null);
		createdByMeView.setBackgroundResource(2130838320);

		createdByMeListView = (ListView) createdByMeView
				.findViewById(R.id.reminderItemListView);

		RequestParams params = new RequestParams();
		// Asks for rows 0 to 19, that is at most 20 activities, created by the current user with
		// systemTypeCode 4, newest modification first; the user id is put between the quotes of
		// the criteria.
		params.put("firstResult", "0");
		params.put("maxResults", "20");
		params.put("entityName", "Activity");
		params.put("fieldNames",
				"content@@@reminderTime@@@createdBy@@@systemTypeCode@@@createdOn@@@modifiedOn@@@finished@@@likeCount@@@commentCount@@@principalId");
		params.put("criteria", String.format(
				" (createdBy='%s' and systemTypeCode=4) order by modifiedOn desc ",
				WiseApplication.getCurrentUserId()));

		ApiClient.request("mobileApp/queryListView",
				params, new CreatedByMeResponseHandler(
						ReminderNotifyItemActivity.this));
	}	
	
	
	/**
	 * 点赞操作
	 * 
	 * @param activityId
	 * @param likeCount
	 * @param activityType
	 */
	final void likeActivity(String activityId, String likeCount,
			String activityType) {

		// Creates a MyLike record whose objectId is the task and whose flag is "1". The handler
		// keeps the task id, the list type and the like count seen at tap time, and computes the
		// new count from that count.
		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);
		Map entityData = new HashMap<>();
		entityData.put("objectId", activityId);
		entityData.put("flag", String.valueOf(1));
		params.add("entityData",
				JsonUtils.toJson(entityData));

		ApiClient.request(
				createRelatedActivityUrl, params, new LikeResponseHandler(
						ReminderNotifyItemActivity.this, activityId,
						activityType, likeCount));
	}

	/**
	 * 删除某个相关动态操作
	 * 
	 * @param activityId
	 * @param likeCount
	 * @param likeActivityId
	 * @param activityType
	 */
	final void deleteRelatedActivity(String activityId, String likeCount,
			String likeActivityId, String activityType) {

		// Deletes the MyLike record whose id the row stored as myLikeId; the task id and list type
		// only help the handler find the row again.
		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);
		params.add("entityId", likeActivityId);
		ApiClient.request(
				deleteRelatedActivityUrl, params, new DeleteResponseHandler(
						ReminderNotifyItemActivity.this, activityId,
						activityType, likeCount));
	}

	/**
	 * 根据活动动态Id查找对应的这条动态
	 * 
	 * @param activityId
	 * @param activityType
	 *            .
	 *            sending：createdByMeList
	 *            其他：assignToMeList
	 * @return 匹配的条目，找不到时为 null
	 */
	private Map<String, String> findActivityItem(String activityId,
			String activityType) {
		// Returns the first map whose activityId equals the given one, by a linear scan. Only the
		// exact value "sending" selects createdByMeItems; "assign" and any other type search
		// assignToMeItems. activityId must not be null, because equals is called on it.
		Map<String, String> noteItem = null;

		if ("sending".equals(activityType)) {
			for (Map<String, String> item : createdByMeItems) {
				if (activityId.equals(item.get("activityId"))) {
					noteItem = item;
					break;
				}
			}
		} else {
			for (Map<String, String> item : assignToMeItems) {
				if (activityId.equals(item.get("activityId"))) {
					noteItem = item;
					break;
				}
			}
		}

		return noteItem;
	}

	/**
	 * 整理第一次进入的界面
	 */
	final void setupPager() {

		// CreatedByMeResponseHandler calls this once its list is bound; until then the pager has
		// no adapter and tab clicks do nothing.
		pageViews.add(assignToMeView);
		pageViews.add(createdByMeView);

		pager.setAdapter(new ReminderPagerAdapter(
				ReminderNotifyItemActivity.this, pageViews));
		pager.setOnPageChangeListener(new PageChangeListener(
				ReminderNotifyItemActivity.this));
		pager.setCurrentItem(0);

	}

	/**
	 * The selected tab's drawable takes the highlight color and its text turns white; the other
	 * tab gets a white drawable and colored text. highlightSendTab is the mirror image of this.
	 */
	final void highlightAssignTab() {
		assignTabDrawable.setColor(getResources().getColor(
				2131165203));
		assignTab.setTextColor(Color.WHITE);
		assignTab.setBackgroundDrawable(assignTabDrawable);

		sendTab.setTextColor(getResources().getColor(2131165201));
		sendTabDrawable.setColor(Color.WHITE);
		sendTab.setBackgroundDrawable(sendTabDrawable);
	}

	final void highlightSendTab() {
		sendTabDrawable.setColor(getResources().getColor(
				2131165203));
		sendTab.setTextColor(Color.WHITE);
		sendTab.setBackgroundDrawable(sendTabDrawable);

		assignTabDrawable.setColor(Color.WHITE);
		assignTab.setTextColor(getResources().getColor(2131165201));
		assignTab.setBackgroundDrawable(assignTabDrawable);
	}

	
	/**
	 * 加载用户头像
	 * 
	 * @param avatarImgUrl
	 * @param avatarImageView
	 */
	private void loadAvatar(String avatarImgUrl, final ImageView avatarImageView) {
		// A null or empty URL leaves the view as it is. Otherwise the view is tagged with the URL
		// and loaded, with one drawable id given for both of the loader's fallback arguments.
		LogUtils.d("avatarImgUrl.......", "" + avatarImgUrl);

		if (avatarImgUrl == null || "".equals(avatarImgUrl)) {
		} else {
			avatarImageView.setTag(avatarImgUrl);

			ImageLoader.loadImage(ReminderNotifyItemActivity.this,
					avatarImageView, avatarImgUrl, Integer.valueOf(2130837665), Integer.valueOf(2130837665));

		}
	}
	

	/** Both tabs: each shows its page. */
	static class TabClickListener implements View.OnClickListener {
		private final ReminderNotifyItemActivity activity;

		TabClickListener(ReminderNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Any view other than assignTab selects page 1. The highlight then changes through
			// PageChangeListener, not here.
			if (activity.pager.getAdapter() != null) {
				activity.pager.setCurrentItem(v == activity.assignTab ? 0 : 1);
			}
		}
	}

	/** The back button closes the screen. */
	static class BackClickListener implements View.OnClickListener {
		private final ReminderNotifyItemActivity activity;

		BackClickListener(ReminderNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The action button marks the new tasks read, so the tab's dot goes. */
	static class ActionClickListener implements View.OnClickListener {
		private final ReminderNotifyItemActivity activity;

		ActionClickListener(ReminderNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The cache is cleared first because refreshNewTaskBadge reads its count from there;
			// calling onResume directly is what redraws the badge.
			activity.notifyCache.markAllRead("new_task");
			activity.newTaskIds.clear();
			activity.onResume();
		}
	}

	/** The shown page highlights its tab. */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		private final ReminderNotifyItemActivity activity;

		PageChangeListener(ReminderNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 highlights the assign tab and any other position the send tab; the two
			// scroll callbacks do nothing.
			activity.currentPage = position;
			if (position == 0) {
				activity.highlightAssignTab();
			} else {
				activity.highlightSendTab();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * The rows of a task list: a row opens its task (a new one is read then); its like count likes the task, or
	 * takes the like back once liked here.
	 */
	final DynamicListViewAdapter taskAdapter(DynamicListViewJsonEntity entity, final String activityType) {
		// activityType ("assign" or "sending") is passed to the like requests, so their handlers
		// search and redraw the list the row came from.
		DynamicListViewAdapter adapter = NotifyItemRows.adapter(this, entity, new NotifyItemRows.AvatarLoader() {
			@Override
			public void loadAvatar(String avatarUrl, ImageView avatarView) {
				ReminderNotifyItemActivity.this.loadAvatar(avatarUrl, avatarView);
			}
		}, new ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> item) {
				// The task is marked read under new_task before it opens, so the badge is correct
				// when onResume runs on return.
				notifyCache.markRead("new_task", item.get("activityId"));
				NotifyItemRows.open(ReminderNotifyItemActivity.this, item.get("activityId"), item.get("systemTypeCode"));
			}
		});
		Map<String, ItemClickListener> controls = new HashMap<String, ItemClickListener>();
		// The control is keyed by the name of the like-count view, so only taps on that view reach
		// this listener.
		controls.put("notify_item_tvLikeCount", new ItemClickListener() {
			@Override
			public void onClick(View view, Map<String, String> item) {
				String likeActivityId = item.get("myLikeId");
				// A null or empty myLikeId means no like was recorded on this screen; once
				// LikeResponseHandler has stored the new like's id, the next tap deletes it
				// instead.
				if (likeActivityId == null || "".equals(likeActivityId)) {
					likeActivity(item.get("activityId"), item.get("likeCount"), activityType);
				} else {
					deleteRelatedActivity(item.get("activityId"), item.get("likeCount"), likeActivityId, activityType);
				}
			}
		});
		adapter.setOnItemControlClickListenerMap(controls);
		return adapter;
	}

	/** The tasks assigned to the user fill the first page; the second page is requested alongside it. */
	static class AssignToMeResponseHandler extends WiseResponseHandler {
		private final ReminderNotifyItemActivity activity;

		AssignToMeResponseHandler(ReminderNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			// The items are set before the adapter, so any like reply for a visible row finds its
			// list loaded.
			activity.assignToMeEntity = NotifyItemRows.parse(activity, response);
			activity.assignToMeItems = activity.assignToMeEntity.getData();
			activity.assignToMeAdapter = activity.taskAdapter(activity.assignToMeEntity, "assign");
			activity.assignToMeListView.setAdapter(activity.assignToMeAdapter);
		}
	}

	/** The tasks the user sent fill the second page; then the pager shows both. */
	static class CreatedByMeResponseHandler extends WiseResponseHandler {
		private final ReminderNotifyItemActivity activity;

		CreatedByMeResponseHandler(ReminderNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			activity.createdByMeEntity = NotifyItemRows.parse(activity, response);
			activity.createdByMeItems = activity.createdByMeEntity.getData();
			// "sending" is the value that findActivityItem and refreshList test to choose this
			// list.
			activity.createdByMeAdapter = activity.taskAdapter(activity.createdByMeEntity, "sending");
			activity.createdByMeListView.setAdapter(activity.createdByMeAdapter);
			activity.setupPager();
		}
	}

	/** A like made or taken back: once answered, the row's like is changed and its list shown again. */
	abstract static class LikeChangeHandler extends WiseResponseHandler {
		private final ReminderNotifyItemActivity activity;
		private final String activityId;
		private final String activityType;
		final String likeCount;

		LikeChangeHandler(ReminderNotifyItemActivity activity, String activityId, String activityType,
				String likeCount) {
			this.activity = activity;
			this.activityId = activityId;
			this.activityType = activityType;
			this.likeCount = likeCount;
		}

		@Override
		public void onSuccess(String response) {
			// An error reply shows its message as a toast and leaves the row unchanged.
			if (JsonUtils.isErrorResponse(response)) {
				ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
				return;
			}
			// If the row is no longer in its list, nothing is changed or redrawn.
			Map<String, String> item = activity.findActivityItem(activityId, activityType);
			if (item != null) {
				change(item, response);
				activity.refreshList(activityType);
			}
		}

		abstract void change(Map<String, String> item, String response);
	}

	/** A like made: its row counts one more and keeps the like's id, so a second tap takes it back. */
	static class LikeResponseHandler extends LikeChangeHandler {
		LikeResponseHandler(ReminderNotifyItemActivity activity, String activityId, String activityType,
				String likeCount) {
			super(activity, activityId, activityType, likeCount);
		}

		@Override
		void change(Map<String, String> item, String response) {
			// The new like's entityId from the reply is stored as myLikeId; a likeCount of "3"
			// seen at tap time becomes "4".
			item.put("myLikeId", JsonUtils.getValue(response, "entityId"));
			item.put("likeCount", String.valueOf(count(likeCount) + 1));
		}
	}

	/** A like taken back: its row counts one less. */
	static class DeleteResponseHandler extends LikeChangeHandler {
		DeleteResponseHandler(ReminderNotifyItemActivity activity, String activityId, String activityType,
				String likeCount) {
			super(activity, activityId, activityType, likeCount);
		}

		@Override
		void change(Map<String, String> item, String response) {
			item.remove("myLikeId");
			// "2" becomes "1", and "0" stays "0" because of the floor at zero.
			item.put("likeCount", String.valueOf(Math.max(0, count(likeCount) - 1)));
		}
	}

	/**
	 * Both null and non-numeric text give 0, because parseInt throws NumberFormatException for
	 * each.
	 */
	private static int count(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Picks the adapter by the same rule as findActivityItem: only "sending" means the
	 * created-by-me list.
	 */
	final void refreshList(String activityType) {
		("sending".equals(activityType) ? createdByMeAdapter : assignToMeAdapter).notifyDataSetChanged();
	}
}
