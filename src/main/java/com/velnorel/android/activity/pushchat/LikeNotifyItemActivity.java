/*
 * Shows like notifications on a two-page swipeable screen. Page 0 lists likes others gave the user
 * and page 1 lists the user's own likes, each built from a server list response. onCreate sets up
 * the header, the tab colours and the like badge reset, then sends both list requests back to
 * back. The handler for the second list is the one that builds the ViewPager, so tab clicks are
 * ignored until it answers. Tapping a row marks that like read in the shared NotifyCache and then
 * requests the related activity's systemTypeCode so it can be opened. The like tab's unread dot is
 * redrawn on every resume.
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
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LikeNotifyItemActivity extends BaseActivity {
	
	private WiseApplication app;
	
	/**
	 * Application-wide cache used for like ids, unread counts and read marks; it is
	 * package-private so the nested classes can use it.
	 */
	NotifyCache notifyCache;
	
	/**
	 * Snapshot of the cached "like_me" message ids from onCreate; the action button clears it.
	 */
	List<String> likeIds;
	
	private  ImageView backImage; // back img
	private Button actionButton; // action button
	private TextView titleText; // title text view
	
	TextView likeAtMeTab;
	/**
	 * Recoloured in place by both select methods, which is why each method sets both tabs.
	 */
	private GradientDrawable likeAtMeTabBackground;
	
	TextView myLikeTab;
	private GradientDrawable myLikeTabBackground;
	
	ViewPager viewPager;
	/**
	 * setupPager adds the like-at-me page and then the my-like page, so index 0 pairs with
	 * likeAtMeTab.
	 */
	private List<View> pageViews = new ArrayList<View>(); // The ViewPager Data (list view)
	/**
	 * Updated on each page selection and not read anywhere in this class.
	 */
	int currentPage = 0;
	View likeAtMePage;
	View myLikePage;
	
	ListView likeAtMeListView;
	/**
	 * Page 0's parsed response, its data list and its adapter, all filled by
	 * LikeAtMeResponseHandler.
	 */
	DynamicListViewJsonEntity likeAtMeEntity;
	DynamicListViewAdapter likeAtMeAdapter;
	List<Map<String,String>> likeAtMeItems;
	
	ListView myLikeListView;
	/**
	 * Page 1's trio, filled by MyLikeResponseHandler.
	 */
	DynamicListViewJsonEntity myLikeEntity;
	DynamicListViewAdapter myLikeAdapter;
	List<Map<String,String>> myLikeItems;
	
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
		// The same cache instance serves every later count, lookup and markRead call.
		notifyCache = app.getNotifyCache();
		backImage = (ImageView) findViewById(R.id.backImage);
		actionButton = (Button) findViewById(R.id.actionButton);
		titleText = (TextView) findViewById(R.id.titleTxt);
		
		likeAtMeTab = (TextView) findViewById(R.id.pushChatNotificationCommentTabTxt);
		myLikeTab = (TextView) findViewById(R.id.pushChatNotificationReplyTabTxt);
		
		// The title is a literal; the tab labels come from string resources. Unlike the comment
		// screen, neither tab's width is changed here.
		titleText.setText("赞"); // Set title
		likeAtMeTab.setText(R.string.like_notification_menu_like_at_me); // Set the like at me tab
		myLikeTab.setText(R.string.like_notification_menu_my_like); // Set the my like tab
		viewPager = (ViewPager) findViewById(R.id.nav_page);
		
		backImage.setOnClickListener(new LikeBackClickListener(this));
		
		actionButton.setOnClickListener(new LikeActionClickListener(this));

		// Initiate the tab background
		likeAtMeTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.group_radius_bg_left);
		myLikeTabBackground = (GradientDrawable) getResources().getDrawable(R.drawable.group_radius_bg_right);
		// Must follow the background loading above, because it recolours both drawables.
		selectLikeAtMeTab();
		
		// One listener for both tabs
		LikeTabClickListener listener = new LikeTabClickListener(this);
		
		likeAtMeTab.setOnClickListener(listener);
		myLikeTab.setOnClickListener(listener);
		
		//Reset the badges number
		Map<String, Integer> badgesNum = app.getBadgeCounts();
		// Zeroes the "like_me" badge count in the app's map and writes the map back; the unread
		// dot from NotifyCache is handled separately.
		badgesNum.put("like_me", 0);
		app.setBadgeCounts(badgesNum);
		
		// Captured before either request is sent.
		likeIds = notifyCache.getMessageIds("like_me");
		
		// Sends both list requests; the pager is created later.
		initLikeAtMePage(); // Load the likes from other users
	}
	
	/**
	 * Also called directly by the action button, so the dot reflects the cache after markAllRead.
	 */
	@Override
	public void onResume() {
        super.onResume();
        // Refresh the notification count for like tab.
        refreshLikeBadge();
	}
	
	private void refreshLikeBadge() {
		// A count above zero shows the dot; zero removes every compound drawable from the tab.
		int unreadCount = notifyCache.getUnreadCount("like_me");
        IconDrawable fadDrawable = new IconDrawable(this, IconFonts.IconGlyph.fa_circle);
        // A 10dp white_main_bg circle at alpha 222 of 255, rebuilt on every refresh.
        fadDrawable.setColorRes(R.color.white_main_bg).setSize(DensityUtils.dpToPx(this, 10)).setAlpha(222);
        if (unreadCount > 0) {
        	likeAtMeTab.setCompoundDrawables(fadDrawable, null, null, null);
        	likeAtMeTab.setCompoundDrawablePadding(1);
        } else {
        	likeAtMeTab.setCompoundDrawables(null,null,null,null);
        }
	}
	
	/**
	 * Likes of other users at me
	 * 
	 */
	private void initLikeAtMePage() {
		// Inflated without a parent so it can be handed to the pager once both lists are ready.
		likeAtMePage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		likeAtMePage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		likeAtMeListView = (ListView) likeAtMePage.findViewById(R.id.dynamicListView);
		
		// Request the Like list
		RequestParams likeAtMeParams = new RequestParams();
		// Field names are joined with "@@@"; likeId is requested because a row click marks the
		// item read by it.
		likeAtMeParams.put("fieldNames", "likeId@@@objectId@@@createdBy@@@createdOn");
		ApiClient.request("mobileApp/getLikeAtMe", likeAtMeParams, new LikeAtMeResponseHandler(this));
		// Called right after the first request is sent, so both requests run together and may
		// answer in either order.
		initMyLikePage(); // Load my own likes
	}
	
	/**
	 * My own likes
	 * 
	 */
	final void initMyLikePage() {
		myLikePage = LayoutInflater.from(this).inflate(R.layout.activity_comment_list_view, null);
		myLikePage.setBackgroundResource(R.drawable.notification_dynamic_list_bg);
		
		myLikeListView = (ListView) myLikePage.findViewById(R.id.dynamicListView);
		
		// Request the My Like list
		RequestParams myCommentParms = new RequestParams();
		// At most 20 rows, starting from row 0.
		myCommentParms.put("firstResult", "0");
		myCommentParms.put("maxResults", "20");
		myCommentParms.put("entityName", "MyLike");
		myCommentParms.put("fieldNames", "objectId@@@createdBy@@@createdOn");
		// Restricts the rows to those created by the current user, newest first.
		myCommentParms.put("criteria", String.format(" (createdBy='%s') order by createdOn desc ",WiseApplication.getCurrentUserId()));
		// This request's handler builds the pager.
		ApiClient.request("mobileApp/queryListView", myCommentParms, new MyLikeResponseHandler(this));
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
		// Matches one activityId; the handler keeps objectId for when the answer arrives.
		postParam.put("criteria", String.format(" activityId='%s'", objectId));
		ApiClient.request("mobileApp/queryListView", postParam,
				new LikeActivityTypeResponseHandler(this, objectId));
	}
	
	/**
	 * Initial the viewPager, and fill the list view for each page
	 * 
	 */
	final void setupPager() {
		// Appends, so it must run once; in this class only MyLikeResponseHandler.onSuccess calls
		// it.
		pageViews.add(likeAtMePage);
		pageViews.add(myLikePage);

		viewPager.setAdapter(new ReminderPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new LikePageChangeListener(this));
		// Starts on the like-at-me page, matching the tab highlighted in onCreate.
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Highlight the like at me tab
	 */
	final void selectLikeAtMeTab() {
		// Recolours the existing drawables, so the tabs showing them pick up the change.
		likeAtMeTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		likeAtMeTab.setTextColor(Color.WHITE);
		likeAtMeTab.setBackgroundDrawable(likeAtMeTabBackground);
		
		myLikeTab.setTextColor(getResources().getColor(R.color.commonGrayColor));   
		myLikeTabBackground.setColor(Color.WHITE);
        myLikeTab.setBackgroundDrawable(myLikeTabBackground);
	}
	
	/**
	 * Highlight the my like tab
	 */
	final void selectMyLikeTab() {
		myLikeTabBackground.setColor(getResources().getColor(R.color.commonBlueColor));
		myLikeTab.setTextColor(Color.WHITE);
        myLikeTab.setBackgroundDrawable(myLikeTabBackground);
		
		likeAtMeTabBackground.setColor(Color.WHITE);
		likeAtMeTab.setTextColor(getResources().getColor(R.color.commonGrayColor));
		likeAtMeTab.setBackgroundDrawable(likeAtMeTabBackground);
	}
	
	/**
	 * To load the avatar of user from server
	 * 
	 * @param avatarImgUrl
	 * @param userImgIcon
	 */
	final void loadAvatar(String avatarImgUrl,ImageView userImgIcon) {
		
		LogUtils.debug("avatarImgUrl.......",""+avatarImgUrl);
		
		// Nothing is done for a null or empty URL; the view keeps whatever it showed.
		if(avatarImgUrl!=null && !"".equals(avatarImgUrl)) {
			// The URL is set as the view's tag before loading; common_avatar is given for both
			// drawable arguments.
			userImgIcon.setTag(avatarImgUrl);
			ImageLoader.loadImage(this,
					userImgIcon, avatarImgUrl,
					R.drawable.common_avatar, R.drawable.common_avatar);
		}
	 }

	/** Both tabs: each shows its page. */
	static class LikeTabClickListener implements View.OnClickListener {
		private final LikeNotifyItemActivity activity;

		LikeTabClickListener(LikeNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Clicks before setupPager are ignored, because the pager has no adapter yet.
			if (activity.viewPager.getAdapter() != null) {
				// likeAtMeTab goes to page 0 and any other view, meaning the my-like tab, goes to
				// page 1.
				activity.viewPager.setCurrentItem(v == activity.likeAtMeTab ? 0 : 1);
			}
		}
	}

	/** The back button closes the screen. */
	static class LikeBackClickListener implements View.OnClickListener {
		private final LikeNotifyItemActivity activity;

		LikeBackClickListener(LikeNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The action button marks the screen's notifications read, so the tab's dot goes. */
	static class LikeActionClickListener implements View.OnClickListener {
		private final LikeNotifyItemActivity activity;

		LikeActionClickListener(LikeNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Marks every like read and clears the snapshot, then calls onResume directly so the
			// dot is redrawn.
			activity.notifyCache.markAllRead("like_me");
			activity.likeIds.clear();
			activity.onResume();
		}
	}

	/** The shown page highlights its tab. */
	static class LikePageChangeListener implements ViewPager.OnPageChangeListener {
		private final LikeNotifyItemActivity activity;

		LikePageChangeListener(LikeNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentPage = position;
			// Position 0 highlights likeAtMeTab; every other position highlights myLikeTab.
			if (position == 0) {
				activity.selectLikeAtMeTab();
			} else {
				activity.selectMyLikeTab();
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
	static class LikeItemClickListener implements ItemClickListener {
		private final LikeNotifyItemActivity activity;

		LikeItemClickListener(LikeNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view, Map<String, String> item) {
			// The row is marked read by its likeId before its objectId is used for the activity
			// type request.
			activity.notifyCache.markRead("like_me", item.get("likeId"));
			activity.queryActivityType(item.get("objectId"));
		}
	}

	/** The first page's rows; the second page is requested alongside it, whatever this answer is. */
	static class LikeAtMeResponseHandler extends WiseResponseHandler implements NotifyItemRows.AvatarLoader {
		private final LikeNotifyItemActivity activity;

		LikeAtMeResponseHandler(LikeNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			activity.likeAtMeEntity = NotifyItemRows.parse(activity, response);
			activity.likeAtMeItems = activity.likeAtMeEntity.getData();
			// Serves as its own AvatarLoader, forwarding to activity.loadAvatar, and attaches a
			// fresh item click listener.
			activity.likeAtMeAdapter = NotifyItemRows.adapter(activity, activity.likeAtMeEntity, this, new LikeItemClickListener(activity));
			// Works before the pager exists, since likeAtMeListView sits in the already inflated
			// page.
			activity.likeAtMeListView.setAdapter(activity.likeAtMeAdapter);
		}

		@Override
		public void loadAvatar(String avatarUrl, ImageView avatarView) {
			activity.loadAvatar(avatarUrl, avatarView);
		}
	}

	/** The second page's rows; then the pager shows both pages. */
	static class MyLikeResponseHandler extends WiseResponseHandler implements NotifyItemRows.AvatarLoader {
		private final LikeNotifyItemActivity activity;

		MyLikeResponseHandler(LikeNotifyItemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			activity.myLikeEntity = NotifyItemRows.parse(activity, response);
			activity.myLikeItems = activity.myLikeEntity.getData();
			activity.myLikeAdapter = NotifyItemRows.adapter(activity, activity.myLikeEntity, this, new LikeItemClickListener(activity));
			activity.myLikeListView.setAdapter(activity.myLikeAdapter);
			// The pager is only built once this list's adapter is in place.
			activity.setupPager();
		}

		@Override
		public void loadAvatar(String avatarUrl, ImageView avatarView) {
			activity.loadAvatar(avatarUrl, avatarView);
		}
	}

	/** The type of the activity a row is about: the activity opens. */
	static class LikeActivityTypeResponseHandler extends WiseResponseHandler {
		private final LikeNotifyItemActivity activity;
		private final String objectId;

		LikeActivityTypeResponseHandler(LikeNotifyItemActivity activity, String objectId) {
			this.activity = activity;
			this.objectId = objectId;
		}

		@Override
		public void onSuccess(String response) {
			// Passes the raw response and the remembered id to NotifyItemRows.openActivity.
			NotifyItemRows.openActivity(activity, objectId, response);
		}
	}
}
