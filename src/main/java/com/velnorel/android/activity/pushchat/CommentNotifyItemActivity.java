/*
 * Shows comment notifications on a two-page swipeable screen. Page 0 lists replies made to the
 * user's comments and page 1 lists the user's own comments, each built from a server list
 * response. onCreate wires the header, tab colours and badge reset, then sends both list requests
 * one after the other. Each response handler fills its own ListView, but only the my-comment
 * handler builds the ViewPager, so tab clicks do nothing until that answer arrives. Tapping a row
 * marks it read in the shared NotifyCache and asks the server for the related activity's
 * systemTypeCode before it is opened. The comment tab's unread dot is redrawn every time the
 * screen resumes.
 */
package com.velnorel.android.activity.pushchat;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.store.NotifyCache;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentNotifyItemActivity extends BaseActivity {
	
	private WiseApplication app;
	
	/**
	 * Application-wide cache that supplies unread counts and message ids and records read state;
	 * it is package-private so the static nested listeners and handlers can reach it.
	 */
	NotifyCache notifyCache;
	
	/**
	 * Snapshot of the cached comment message ids taken in onCreate; the action button clears this
	 * list at the same time it marks everything read.
	 */
	List<String> commentNotifyIds;
	
	private  ImageView backImage; // back img
	private Button actionButton; // action button
	private TextView titleText; // title text view
	
	TextView pageTitleText;
	
	TextView commentTab;
	/**
	 * The two tab backgrounds are recoloured in place and never replaced, so each select method
	 * has to set the colours of both tabs.
	 */
	private GradientDrawable commentTabBackground;
	
	TextView replyTab;
	private GradientDrawable replyTabBackground;
	
	ViewPager viewPager;
	/**
	 * setupPager appends the reply page first and the my-comment page second; that order is why
	 * index 0 pairs with commentTab in both the tab and the page listeners.
	 */
	private List<View> pageViews = new ArrayList<View>(); // The ViewPager Data
	/**
	 * Written on every page selection; nothing in this class reads it back.
	 */
	int currentPage = 0;
	View replyPage;
	View myCommentPage;
	
	ListView replyListView;
	/**
	 * Parsed response for page 0; replyItems is its data list and replyListAdapter is the adapter
	 * built on it, all assigned by ReplyToMeResponseHandler.
	 */
	DynamicListViewJsonEntity replyListEntity;
	DynamicListViewAdapter replyListAdapter;
	List<Map<String,String>> replyItems;
	
	ListView myCommentListView;
	/**
	 * Same trio for page 1, assigned by MyCommentResponseHandler.
	 */
	DynamicListViewJsonEntity myCommentEntity;
	DynamicListViewAdapter myCommentAdapter;
	List<Map<String,String>> myCommentItems;
	
	private String createActivityUrl = "mobileApp/createRelatedActivity"; // url for creating a related activity
	private String deleteActivityUrl = "mobileApp/deleteRelatedActivity"; // url for deleting a related activity
	private String myLikeEntityName = "MyLike"; // the entity name of myLike
	
	/**
	 * Set up the views, the tabs and the badges, then load the first page
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_generic_list);
		
		app = WiseApplication.getInstance();
		// Fetched once here; every later count, id lookup and markRead call goes through this same
		// instance.
		notifyCache = app.getNotifyCache();
		
		backImage = (ImageView) findViewById(R.id.backImage);
		actionButton = (Button) findViewById(R.id.actionButton);
		titleText = (TextView) findViewById(R.id.titleTxt);
		
		commentTab = (TextView) findViewById(R.id.pushChatNotificationCommentTabTxt);
		replyTab = (TextView) findViewById(R.id.pushChatNotificationReplyTabTxt);
		
		// convert dp to px and set tab's width
		ViewGroup.LayoutParams commentTabParams = commentTab.getLayoutParams();
		// Only the comment tab gets an explicit 120dp width; the reply tab keeps the width from
		// the layout.
		commentTabParams.width=DensityUtils.dpToPx(this, 120);
		commentTab.setLayoutParams(commentTabParams);
		
		// The title is a literal, while both tab labels come from string resources.
		titleText.setText("评论"); // Set title
		commentTab.setText(R.string.comment_notification_menu_comment); // Set the comment tab
		replyTab.setText(R.string.comment_notification_menu_reply); // Set the reply tab
		viewPager = (ViewPager) findViewById(R.id.nav_page);
		
		backImage.setOnClickListener(new CommentBackClickListener(this));
		
		actionButton.setOnClickListener(new CommentActionClickListener(this));

		// Initiate the tab background
		commentTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.group_radius_bg_left);
		replyTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.group_radius_bg_right);
		// Must run after both backgrounds are loaded above, because it recolours them; page 0's
		// tab is highlighted before any data arrives.
		selectCommentTab();
		
		// One listener for both tabs
		CommentTabClickListener listener = new CommentTabClickListener(this);
		
		commentTab.setOnClickListener(listener);
		replyTab.setOnClickListener(listener);
		
		//Reset the badges number
		Map<String, Integer> badgesNum = app.getBadgeCounts();
		// The "comment" entry of the app's badge map is set to 0 and the map is stored back. The
		// unread dot drawn from NotifyCache is a separate state and is handled by
		// refreshCommentBadge.
		badgesNum.put("comment", 0);
		app.setBadgeCounts(badgesNum);
		
		// Captured before any request is sent.
		commentNotifyIds = notifyCache.getMessageIds("comment");
		
		// Starts both list requests; the pager is not set up here.
		initReplyPage(); // Load the replies to me
	}
	
	/**
	 * Runs on every return to the screen and is also called directly by the action button, so the
	 * dot follows the cache after markAllRead.
	 */
	@Override
	public void onResume() {
        super.onResume();
        // Refresh the notification count for comment tab.
        refreshCommentBadge();
	}
	
	private void refreshCommentBadge() {
		// Any count above zero shows the dot. Zero clears all four compound drawables of the tab,
		// not only the left one.
		int unreadCount = notifyCache.getUnreadCount("comment");
        IconDrawable fadDrawable = new IconDrawable(this, IconFonts.IconGlyph.fa_circle);
        // A 10dp circle in white_main_bg at alpha 222 of 255, built fresh on every refresh.
        fadDrawable.setColorRes(R.color.white_main_bg).setSize(DensityUtils.dpToPx(this, 10)).setAlpha(222);
        if (unreadCount > 0) {
        	commentTab.setCompoundDrawables(fadDrawable, null, null, null);
        	commentTab.setCompoundDrawablePadding(1);
        } else {
        	commentTab.setCompoundDrawables(null,null,null,null);
        }
	}
	
	/**
	 * Replies of other users to me
	 * 
	 */
	private void initReplyPage() {
		// Inflated without a parent so the page can be handed to the pager later; the ListView
		// inside it is usable at once.
		replyPage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		replyPage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		replyListView = (ListView) replyPage.findViewById(R.id.dynamicListView);
		
		// Request the Reply list
		RequestParams myLikeParams = new RequestParams();
		// fieldNames is a single string of field names joined by "@@@"; commentId is included
		// because a row click marks the item read by that key.
		myLikeParams.put("fieldNames", "commentId@@@parentCommentId@@@objectId@@@content@@@createdBy@@@createdOn");
		ApiClient.request("mobileApp/getReplyToMeComment", myLikeParams, new ReplyToMeResponseHandler(this));
		// Called right after the reply request is sent, not from its handler, so both requests are
		// in flight together and either may answer first.
		initMyCommentPage(); // Load my own comments
	}
	
	/**
	 * My own comments
	 * 
	 */
	final void initMyCommentPage() {
		myCommentPage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		myCommentPage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		myCommentListView = (ListView) myCommentPage.findViewById(R.id.dynamicListView);
		
		// Request the My comment list
		RequestParams myCommentParms = new RequestParams();
		// Asks for at most 20 rows starting at row 0.
		myCommentParms.put("firstResult", "0");
		myCommentParms.put("maxResults", "20");
		myCommentParms.put("entityName", "Comment");
		myCommentParms.put("fieldNames", "parentCommentId@@@objectId@@@content@@@createdBy@@@createdOn");
		// Limits the rows to those created by the current user, newest first.
		myCommentParms.put("criteria", String.format(" (createdBy='%s') order by createdOn desc ",WiseApplication.getCurrentUserId()));
		// This request's handler is the one that builds the pager.
		ApiClient.request("mobileApp/queryListView", myCommentParms, new MyCommentResponseHandler(this));
	}
	
	/**
	 * Query the system type code of the activity with the given id
	 * 
	 * @param objectId
	 */
	final void queryActivityType(final String objectId){
		
		LogUtils.info("objectId",objectId);
		
		RequestParams postParam = new RequestParams();
		postParam.put("firstResult", "0");
		postParam.put("maxResults", "20");
		postParam.put("entityName", "Activity");
		postParam.put("fieldNames", "systemTypeCode");
		// Matches a single activityId. The handler keeps objectId so it knows which activity the
		// answer belongs to.
		postParam.put("criteria", String.format(" activityId='%s'", objectId));
		ApiClient.request("mobileApp/queryListView", postParam,
				new CommentActivityTypeResponseHandler(this, objectId));
	}
	
	/**
	 * Initial the viewPager, and fill the list view for each page
	 * 
	 */
	final void setupPager() {
		// Appends to pageViews, so running this twice would add the pages again. In this class it
		// is reached only from MyCommentResponseHandler.onSuccess.
		pageViews.add(replyPage);
		pageViews.add(myCommentPage);

		viewPager.setAdapter(new ReminderPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new CommentPageChangeListener(this));
		// Opens on the reply page, which matches the comment tab highlighted in onCreate.
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Highlight the comment tab
	 */
	final void selectCommentTab() {
		// setColor changes the drawable the tab may already show, so the new colour appears on the
		// same object.
		commentTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		commentTab.setTextColor(Color.WHITE);
		commentTab.setBackgroundDrawable(commentTabBackground);
		
		replyTab.setTextColor(getResources().getColor(R.color.commonGrayColor));   
		replyTabBackground.setColor(Color.WHITE);
        replyTab.setBackgroundDrawable(replyTabBackground);
	}
	
	/**
	 * Highlight the reply tab
	 */
	final void selectReplyTab() {
		replyTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		replyTab.setTextColor(Color.WHITE);
        replyTab.setBackgroundDrawable(replyTabBackground);
		
		commentTabBackground.setColor(Color.WHITE);
		commentTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		commentTab.setBackgroundDrawable(commentTabBackground);
	}
	
	/**
	 * To load the avatar of user from server
	 * 
	 * @param avatarImgUrl
	 * @param userImgIcon
	 */
	final void loadAvatar(String avatarImgUrl,ImageView userImgIcon) {
		
		LogUtils.debug("avatarImgUrl.......",""+avatarImgUrl);
		
		// A null or empty URL leaves the view as it was; nothing is tagged or loaded.
		if(avatarImgUrl!=null && !"".equals(avatarImgUrl)) {
			// The view is tagged with the URL before loading starts; common_avatar is passed for
			// both drawable arguments.
			userImgIcon.setTag(avatarImgUrl);
			ImageLoader.loadImage(this,
					userImgIcon, avatarImgUrl,
					R.drawable.common_avatar, R.drawable.common_avatar);
		}
	 }

	/** Both tabs: each shows its page. */
	static class CommentTabClickListener implements View.OnClickListener {
		private final CommentNotifyItemActivity activity;

		CommentTabClickListener(CommentNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Before setupPager runs the pager has no adapter, so a click here does nothing.
			if (activity.viewPager.getAdapter() != null) {
				// The tab is picked by identity: commentTab goes to page 0 and any other view,
				// meaning the reply tab, goes to page 1.
				activity.viewPager.setCurrentItem(v == activity.commentTab ? 0 : 1);
			}
		}
	}

	/** The back button closes the screen. */
	static class CommentBackClickListener implements View.OnClickListener {
		private final CommentNotifyItemActivity activity;

		CommentBackClickListener(CommentNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The action button marks the screen's notifications read, so the tab's dot goes. */
	static class CommentActionClickListener implements View.OnClickListener {
		private final CommentNotifyItemActivity activity;

		CommentActionClickListener(CommentNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Marks every comment notification read, clears the id snapshot, then calls onResume
			// directly so refreshCommentBadge redraws the tab without its dot.
			activity.notifyCache.markAllRead("comment");
			activity.commentNotifyIds.clear();
			activity.onResume();
		}
	}

	/** The shown page highlights its tab. */
	static class CommentPageChangeListener implements ViewPager.OnPageChangeListener {
		private final CommentNotifyItemActivity activity;

		CommentPageChangeListener(CommentNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentPage = position;
			// There are only two pages: position 0 highlights commentTab and any other position
			// highlights the reply tab.
			if (position == 0) {
				activity.selectCommentTab();
			} else {
				activity.selectReplyTab();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** A row opens the activity it is about, once that activity's type is known; a new one is read then. */
	static class CommentItemClickListener implements ItemClickListener {
		private final CommentNotifyItemActivity activity;

		CommentItemClickListener(CommentNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view, Map<String, String> item) {
			// The row is marked read first, keyed by its commentId, and only then is the activity
			// type requested for its objectId.
			activity.notifyCache.markRead("comment", item.get("commentId"));
			activity.queryActivityType(item.get("objectId"));
		}
	}

	/** The first page's rows; the second page is requested alongside it, whatever this answer is. */
	static class ReplyToMeResponseHandler extends WiseResponseHandler implements NotifyItemRows.AvatarLoader {
		private final CommentNotifyItemActivity activity;

		ReplyToMeResponseHandler(CommentNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			// The parsed entity and its data list are kept on the activity, so the adapter and any
			// later reader share the same rows.
			activity.replyListEntity = NotifyItemRows.parse(activity, response);
			activity.replyItems = activity.replyListEntity.getData();
			// This handler is also the AvatarLoader, so the rows load their avatars through
			// activity.loadAvatar.
			activity.replyListAdapter = NotifyItemRows.adapter(activity, activity.replyListEntity, this, new CommentItemClickListener(activity));
			// This works even before the pager exists, because replyListView lives in replyPage,
			// which was already inflated.
			activity.replyListView.setAdapter(activity.replyListAdapter);
		}

		@Override
		public void loadAvatar(String avatarUrl, ImageView avatarView) {
			activity.loadAvatar(avatarUrl, avatarView);
		}
	}

	/** The second page's rows; then the pager shows both pages. */
	static class MyCommentResponseHandler extends WiseResponseHandler implements NotifyItemRows.AvatarLoader {
		private final CommentNotifyItemActivity activity;

		MyCommentResponseHandler(CommentNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			activity.myCommentEntity = NotifyItemRows.parse(activity, response);
			activity.myCommentItems = activity.myCommentEntity.getData();
			activity.myCommentAdapter = NotifyItemRows.adapter(activity, activity.myCommentEntity, this, new CommentItemClickListener(activity));
			activity.myCommentListView.setAdapter(activity.myCommentAdapter);
			// The pager is built only after this second list has its adapter.
			activity.setupPager();
		}

		@Override
		public void loadAvatar(String avatarUrl, ImageView avatarView) {
			activity.loadAvatar(avatarUrl, avatarView);
		}
	}

	/** The type of the activity a row is about: the activity opens. */
	static class CommentActivityTypeResponseHandler extends WiseResponseHandler {
		private final CommentNotifyItemActivity activity;
		private final String objectId;

		CommentActivityTypeResponseHandler(CommentNotifyItemActivity activity, String objectId) {
			this.activity = activity;
			this.objectId = objectId;
		}

		@Override
		public void onSuccess(String response) {
			// Hands over the raw response together with the remembered id;
			// NotifyItemRows.openActivity decides what to open.
			NotifyItemRows.openActivity(activity, objectId, response);
		}
	}
}
