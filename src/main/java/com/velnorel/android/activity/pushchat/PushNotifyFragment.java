/*
 * Shows the push-notification screen: a list of six fixed message categories whose counts come
 * from the server and from the application's shared count map. onAttach stores the hosting
 * SlidingMainActivity. onCreateView then builds the views and sends a server fetch of
 * notifications, and onActivityCreated attaches click handlers to the views that exist by then.
 * Each onResume starts a fresh NotifyManager with this fragment as listener, sets the offline
 * banner, refreshes the list and clears the status-bar notification; onPause detaches and stops
 * that manager. Both server requests send the same twelve message-type keys, each with its value
 * from the notification cache.
 */
package com.velnorel.android.activity.pushchat;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.SlidingMainActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.notify.manager.NetworkUtils;
import com.velnorel.android.activity.pushchat.notify.manager.NotifyListener;
import com.velnorel.android.activity.pushchat.notify.manager.NotifyManager;
import com.velnorel.android.activity.pushchat.adapter.NotifyListAdapter;
import com.velnorel.android.activity.pushchat.store.NotifyCache;
import com.velnorel.android.activity.pushchat.baidupush.client.MyPushMessageReceiver;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.JsonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 推送通知列表界面
 */
public class PushNotifyFragment extends Fragment implements NotifyListener {
	// 通知列表视图
	ListView notifyListView;
	// 通知列表适配器
	NotifyListAdapter notifyAdapter;
	// 消息提醒
	Map<String, Integer> notifyCountMap;
	// 消息体类型集合
	LinkedList<String> notifyTypes;
	// 是否首次加载
	boolean initialLoad = true;

	WiseApplication app;
	SlidingMainActivity parentActivity;
	private ImageView menuButton;
	// 刷新页面
	private ImageView refreshButton;
	private View networkErrorView;
	private TextView titleView;
	private TextView emptyView;
	// 通知数据缓存组件
	private NotifyCache notifyCache;
	// 通知管理器
	private NotifyManager notifyManager;

	/**
	 * initData must run before initViews and the fetch, because it sets app and notifyCache, which
	 * loadPushNotifications reads; initViews uses parentActivity, which onAttach has already set
	 * because the fragment lifecycle calls it earlier.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the inflater ignores the layout parameters on the layout's root and
		// does not attach the view; the fragment manager adds the returned view itself.
		View rootView = inflater.inflate(2130903231,
				null);

		initData();
		initViews(rootView);
		// 检索通知
		loadPushNotifications();
		return rootView;
	}

	/**
	 * The cast requires the host to be a SlidingMainActivity; any other host makes it throw
	 * ClassCastException. initViews and onResume use this reference as their context.
	 */
	@Override
	public void onAttach(Activity activity) {
		// 获取父级Activity的引用
		parentActivity = (SlidingMainActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * A new NotifyManager is built on every resume, since onPause stops the previous one; the
	 * listener is set before start is called.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 创建NotifyManager实例
		notifyManager = new NotifyManager(parentActivity);
		// 设置监听器
		notifyManager.setListener(PushNotifyFragment.this);
		notifyManager.start();
		// 网络断开的话立即显示提示条
		if (!NetworkUtils.isNetworkAvailable(parentActivity)) {
			// Connectivity is checked once per resume, so the banner shows the state at the moment
			// the screen came back.
			networkErrorView.setVisibility(View.VISIBLE);
		} else {
			networkErrorView.setVisibility(View.GONE);
		}

		refreshNotifyList();

		// 清除通知栏的消息
		NotificationManager mNotificationManager = app.getNotificationManager();
		// Cancels the status-bar notification posted with id 0 and resets the receiver's static
		// notificationCount to 0, because the user is now looking at the notifications.
		mNotificationManager.cancel(0);

		MyPushMessageReceiver.notificationCount = 0;

		// 让标题获取焦点
		if (titleView != null) {
			titleView.requestFocusFromTouch();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is cleared before stop, so a paused fragment gets no more onNotifyRefresh
		// calls from this manager.
		notifyManager.setListener(null);
		notifyManager.stop();
	}

	/**
	 * Sets the fields that later steps read: app comes from the WiseApplication singleton and
	 * notifyCache from app, so this must precede any request.
	 */
	private void initData() {
		// 初始化数据
		app = WiseApplication.getInstance();

		notifyCache = app.getNotifyCache();

		// 系统列表
		notifyTypes = new LinkedList<String>();
		// These six labels are what NotifyListAdapter receives whenever refreshNotifyList rebuilds
		// the list.
		notifyTypes.add("@我的");
		notifyTypes.add("评论");
		notifyTypes.add("赞");
		notifyTypes.add("任务");
		notifyTypes.add("审批");
		notifyTypes.add("提醒");

	}

	/**
	 * On the initial load it only asks the server for counts. Otherwise, an absent or empty shared
	 * count map rebuilds the adapter from notifyTypes and binds it again, and a non-empty map is
	 * passed to the existing adapter through setNewData.
	 */
	private void refreshNotifyList() {
		// These three logs print only the flags that decide the branch below.
		LogUtils.log("===getInitNotifyNumMap===========", (app.getNotifyCountMap() != null) + "");
		LogUtils.log("===getInitNotify===========", initialLoad + "");
		LogUtils.log("===Map().size() > 0===========",
				(app.getNotifyCountMap() != null && app.getNotifyCountMap().size() > 0) + "");

		if (initialLoad) {
			loadNotificationCounts();
		} else {
			// 刷新通知计数
			if (app.getNotifyCountMap() == null || app.getNotifyCountMap().size() <= 0) {

				// The new adapter also receives the ListView itself, along with the host activity
				// and the category labels.
				notifyAdapter = new NotifyListAdapter(parentActivity,
						notifyTypes, notifyListView);

				// 绑定列表适配器
				notifyListView.setAdapter(notifyAdapter);

			} else {
				notifyAdapter.setNewData(app.getNotifyCountMap());
			}
		}

	}

	/**
	 * Puts the twelve message-type keys, each with the cache's getMessageTypeValue for it, into
	 * one JSON string sent under messageTypesMap to getNewNotificationsCount.
	 */
	private void loadNotificationCounts() {

		// The raw HashMap accepts whatever value type getMessageTypeValue returns.
		Map messageTypesMap = new HashMap<>();
		messageTypesMap.put("at_me_activity",
				notifyCache.getMessageTypeValue("at_me_activity"));
		messageTypesMap.put("at_me_approval",
				notifyCache.getMessageTypeValue("at_me_approval"));
		messageTypesMap.put("at_me_comment",
				notifyCache.getMessageTypeValue("at_me_comment"));
		messageTypesMap.put("like_me", notifyCache.getMessageTypeValue("like_me"));
		messageTypesMap.put("comment", notifyCache.getMessageTypeValue("comment"));
		messageTypesMap.put("new_task", notifyCache.getMessageTypeValue("new_task"));
		messageTypesMap.put("approval", notifyCache.getMessageTypeValue("approval"));

		messageTypesMap.put("approval_update",
				notifyCache.getMessageTypeValue("approval_update"));
		messageTypesMap.put("customized_reminder",
				notifyCache.getMessageTypeValue("customized_reminder"));
		messageTypesMap.put("assign_reminder",
				notifyCache.getMessageTypeValue("assign_reminder"));
		messageTypesMap.put("share_reminder",
				notifyCache.getMessageTypeValue("share_reminder"));
		messageTypesMap.put("todo_event_reminder",
				notifyCache.getMessageTypeValue("todo_event_reminder"));

		// Logs the same JSON that is then sent as the parameter.
		LogUtils.log("messageTypesMap", JsonUtils.toJson(messageTypesMap));
		RequestParams params = new RequestParams();
		params.put("messageTypesMap",
				JsonUtils.toJson(messageTypesMap).toString());

		// CountResponseHandler receives a reference to this fragment so that it can act on the
		// reply.
		ApiClient.request(
				"mobileApp/getNewNotificationsCount",
				params, new CountResponseHandler(this));

	}

	/**
	 * Runs after onCreateView, so the buttons and banner that initViews looked up are set here.
	 * The refresh button gets a listener even though initViews hides it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuButton.setOnClickListener(new MenuClickListener(PushNotifyFragment.this));
		refreshButton.setOnClickListener(new CacheClickListener(PushNotifyFragment.this));
		networkErrorView.setOnClickListener(new NetworkErrorClickListener(PushNotifyFragment.this));
	}

	private void initViews(View rootView) {
		networkErrorView = rootView.findViewById(R.id.networkDisableView);
		menuButton = (ImageView) rootView.findViewById(R.id.btnMenu);
		refreshButton = (ImageView) rootView.findViewById(R.id.btnRefresh);
		// Both icons are drawn in white from MaterialIcon glyph names, with parentActivity as the
		// context.
		refreshButton.setImageDrawable(MaterialIcon.getDrawable(parentActivity,
				"ic_cached", Color.parseColor("#ffffff")));
		menuButton.setImageDrawable(MaterialIcon.getDrawable(parentActivity,
				"ic_menu", Color.parseColor("#ffffff")));
		// The refresh button starts out hidden; nothing shown here makes it visible again.
		refreshButton.setVisibility(View.GONE);
		titleView = (TextView) rootView.findViewById(R.id.topbar_lblTitle);
		titleView.setText("消息");

		notifyListView = (ListView) rootView
				.findViewById(R.id.pushchat_lvNotify);
		emptyView = (TextView) rootView.findViewById(R.id.emptyView);
		// The ListView shows emptyView while it has no adapter or an empty one, including before
		// any server reply arrives.
		notifyListView.setEmptyView(emptyView);
		notifyListView.setOnItemClickListener(new NotifyItemClickListener(
				PushNotifyFragment.this));

	}

	/**
	 * Sends the same twelve keys and cache values as loadNotificationCounts, but to
	 * getMTPushNotifications, and hands the reply to NotifyResponseHandler.
	 */
	private void loadPushNotifications() {

		Map messageTypesMap = new HashMap<>();
		messageTypesMap.put("at_me_activity",
				notifyCache.getMessageTypeValue("at_me_activity"));
		messageTypesMap.put("at_me_approval",
				notifyCache.getMessageTypeValue("at_me_approval"));
		// @我的（评论）
		messageTypesMap.put("at_me_comment",
				notifyCache.getMessageTypeValue("at_me_comment"));
		messageTypesMap.put("comment", notifyCache.getMessageTypeValue("comment"));
		messageTypesMap.put("like_me", notifyCache.getMessageTypeValue("like_me"));
		messageTypesMap.put("new_task", notifyCache.getMessageTypeValue("new_task"));
		messageTypesMap.put("approval", notifyCache.getMessageTypeValue("approval"));
		// 审批更新
		messageTypesMap.put("approval_update",
				notifyCache.getMessageTypeValue("approval_update"));
		messageTypesMap.put("customized_reminder",
				notifyCache.getMessageTypeValue("customized_reminder"));
		// 指派我的
		messageTypesMap.put("assign_reminder",
				notifyCache.getMessageTypeValue("assign_reminder"));
		// 分享至动态
		messageTypesMap.put("share_reminder",
				notifyCache.getMessageTypeValue("share_reminder"));
		messageTypesMap.put("todo_event_reminder",
				notifyCache.getMessageTypeValue("todo_event_reminder"));

		RequestParams params = new RequestParams();
		params.put("messageTypesMap",
				JsonUtils.toJson(messageTypesMap).toString());

		ApiClient.request(
				"mobileApp/getMTPushNotifications",
				params, new NotifyResponseHandler(
						PushNotifyFragment.this));
	}

	/**
	 * A refresh event from NotifyManager is passed on to the application, which holds the shared
	 * notification state.
	 */
	@Override
	public void onNotifyRefresh() {
		app.refreshNotifications();
	}

	/**
	 * The clear event has no effect on this screen.
	 */
	@Override
	public void onNotifyClear() {

	}

}
