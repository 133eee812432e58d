/*
 * Screen that shares one activity record with work teams the user picks. initViews reads the
 * activity id, requests the record's first row for display and creates an empty team-id list.
 * Picking a team runs ShowMyAllWorkTeamActivity; each new team id is added to selectedTeamIds and
 * a removable tag is added to the flow layout, and both stay in the same order. Confirm posts the
 * id list as JSON to the share endpoint, and a success answer closes the screen. The three nested
 * handlers hold the activity and update its fields directly.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.workteam.ShowMyAllWorkTeamActivity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分享到工作组界面
 *
 */
public class ShareToCircleActivity extends BaseActivity {
	String shareTarget;
	private String activityId;
	private TextView teamLabelView;
	TextView titleView, dateView;
	LinearLayout bottomLayout;
	DynamicListViewJsonEntity listEntity;
	ImageView avatarView;
	private ImageView logoImage;
	private Button statusButton;
	RelativeLayout headerLayout;
	private Button closeButton,confirmButton;
	/**
	 * Kept in the same order as the tag views at the front of selectedTeamsLayout;
	 * TeamTagRemoveListener relies on this to remove by index.
	 */
	ArrayList<String> selectedTeamIds;

	/**
	 * Set from the record's systemTypeCode, or 0 when that text is not a number.
	 */
	int statusCode;
	/**
	 * The requested columns joined by "@@@".
	 */
	private String fieldNames = "content@@@createdOn@@@createdBy@@@contactId"
			+ "@@@accountId@@@systemTypeCode";
	private ImageView backIcon,teamIcon;
	private String selectedTeamName,selectedTeamId;
	private com.teldarel.font.IconDrawable iconDrawable;
        
	private String shareUrl = "mobileApp/share";
    FlowLayout selectedTeamsLayout;
	private String entityName = "Activity";
	/**
	 * Paging values for the feed query; only the first returned row is used.
	 */
	private String firstResult = "0";
	private String maxResults = "20";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_event_details_share_to);
		// initViews has to run first, because the listeners are attached to the views it finds.
		initViews();
		setClickListeners();
	}

	private void initViews() {
		closeButton=(Button) findViewById(R.id.btn_close_event_dialog);
		dateView=(TextView) findViewById(R.id.tv_feed_date);
		teamLabelView=(TextView) findViewById(R.id.tv_selected_team_hint);
		confirmButton=(Button) findViewById(R.id.btn_find_share_dialog);
		selectedTeamsLayout=(FlowLayout) findViewById(R.id.layout_selected_teams);
		teamIcon=(ImageView) findViewById(R.id.title_right);
		logoImage=(ImageView) findViewById(R.id.title_home_title_logo);
		avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
		statusButton = (Button) findViewById(R.id.tvContent);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		titleView=(TextView) findViewById(R.id.tv_event);
		backIcon=(ImageView) findViewById(R.id.title_back);
		headerLayout=(RelativeLayout) findViewById(R.id.top_layout);
		 
		setIcon(backIcon, com.teldarel.font.IconFonts.IconGlyph.fa_long_arrow_left, R.color.pure_white, 32, 222);
		activityId = getIntent().getStringExtra("activityId");
		// Selects the single activity by id, newest first; a missing extra gives the text "null"
		// as the id.
		String criteria = String.format(" (activityId='%s') order by createdOn desc ", activityId);
        queryFeed(criteria);
        // Created after queryFeed is called, which works because the request's response arrives
        // later.
        selectedTeamIds=new ArrayList<String>();
	}
	
	/**
	 * 构造图标
	 * @param iconView
	 * @param iconType
	 * @param color
	 * @param size
	 * @param transparency
	 */
	final void setIcon(ImageView iconView, com.teldarel.font.IconFonts.IconGlyph iconType, int color,
			int size, int transparency) {
		// The field is replaced on every call and keeps only the last icon made.
		iconDrawable = new com.teldarel.font.IconDrawable(this,iconType);
		iconDrawable.setColorRes(color).setSize(size).setAlpha(transparency);
		iconView.setImageDrawable(iconDrawable);
	}
	
	private void setClickListeners() {
		// The activity itself is the click listener, and onClick dispatches on the view id.
		backIcon.setOnClickListener(this);
		teamIcon.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_close_event_dialog:
			// The close button is shown as pressed and confirm as normal just before the screen
			// finishes.
			highlightButton(closeButton);
			unhighlightButton(confirmButton);
			finish();
			ActivityTransitions.finishTransition(this);
			break;
		case R.id.btn_find_share_dialog:
			// Confirm is highlighted even when nothing is selected and only the toast is shown.
			submitShare(shareUrl);
			highlightButton(confirmButton); 
			break;
		case R.id.title_back:
			finish();
			ActivityTransitions.finishTransition(this);
			break;
		case R.id.title_right:
			Intent teamIntent = new Intent(this,ShowMyAllWorkTeamActivity.class);
			// Request code 1012 is not checked later; onActivityResult reacts only to the result
			// code 1013.
			startActivityForResult(teamIntent, 1012);
			ActivityTransitions.startTransition(this);
			break;
		default:
			break;
		}

	}

	protected void onResume() {
		super.onResume();
		// Brings the close button back to its normal look whenever the screen becomes visible
		// again.
		unhighlightButton(closeButton);
	};
	
	private void highlightButton(Button button) {
		button.setBackgroundResource(R.drawable.button_round_pressed);
		button.setTextColor(getResources().getColor(R.color.azure));
	}

	private void unhighlightButton(Button button) {
		button.setBackgroundResource(R.drawable.button_round_normal);
		button.setTextColor(getResources().getColor(R.color.battleship_grey));
	}
	
	
		 /**
		  * 提交分享请求
		  * @param url
		  */
		 private void submitShare(String url) {
		         // With no team selected, no request is sent and the user is only told.
		         if (selectedTeamIds.size() > 0) {
		         	RequestParams params = new RequestParams();
			        params.add("entityId", activityId);
			        // The ids go as a single JSON array string, in pick order.
			        params.add("sharedWorkTeamIds", JsonUtils.toJson(selectedTeamIds));
			        ApiClient.post(url, params, new ShareResponseHandler(this));
		         }
		         else{
		        	ToastUtils.show(this, R.string.share_team_not_selected);
		         }
		 }
		 
		 /**
		  * 查询动态详情
		  * @param criteria
		  */
		 private void queryFeed(String criteria) {
		         RequestParams params = new RequestParams();
		         params.put("firstResult", firstResult);
		         params.put("maxResults", maxResults);
		         params.put("entityName", entityName);
		         params.put("fieldNames", fieldNames);
		         params.put("criteria", criteria);
		         ApiClient.post("mobileApp/queryListView", params,
		                         new FeedResponseHandler(this));
		 }
		
		/**
		 * 填充图标
		 * @param logoUrl
		 */
		final void loadLogo(String logoUrl) { 
		    // A null or empty URL leaves the current logo. Otherwise the URL is stored as the
		    // view's tag before loading starts.
		    if(logoUrl != null && !"".equals(logoUrl) ){
		    	String logoTag = logoUrl;
				logoImage.setTag(logoTag);
				ImageLoader.load(this, logoImage,
						logoUrl, R.drawable.ic_menu_sharemsg,R.drawable.ic_menu_sharemsg);
		    }
		}
		
		
		 /**
		  * 设置提醒状态文字
		  * @param status
		  */
		 private void setStatusLabel(int status) {
			 // Only the codes 1, 2, 4, 6 and 7 have labels; any other code, including 0 from a
			 // failed parse, leaves the button text as it was.
			 switch (status) {
			 case 1:
				 statusButton.setText(getString(R.string.activity_status_activities));
				 break;
			 case 2:
				 statusButton.setText(getString(R.string.activity_status_calls));
				 break;
			 case 4:
				 statusButton.setText(getString(R.string.activity_status_emails));
				 break;
			 case 6:
				 statusButton.setText(getString(R.string.activity_status_tasks));
				 break;
			 case 7:
				 statusButton.setText(getString(R.string.activity_status_meetings));
				 break;
			 }
		 }
		 
		/* 处理返回结果
		 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
		 */
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only result code 1013 is handled, and a team id already chosen is ignored, so each
			// team is added once.
			switch (resultCode) {
			case 1013:
				selectedTeamId = data.getStringExtra("selectedTeamId");
				selectedTeamName = data.getStringExtra("selectedTeamName");
				if(!selectedTeamIds.contains(selectedTeamId)){
					selectedTeamIds.add(selectedTeamId);
					// The hint shows only the most recently picked team name.
					teamLabelView.setText(getString(R.string.share_to_work_team_label_hint)+
							selectedTeamName +getString(R.string.plus_quote));
					addTeamTag(selectedTeamsLayout, selectedTeamName);
					}
				 break;
			}
		}
		 
		 /**
	     * 动态添加一个已选工作组的标签
	     * @param container
	     * @param teamName
	     */
	    private void addTeamTag(FlowLayout container, String teamName) {
	            final View v = getLayoutInflater().inflate(
	                            R.layout.view_share_to_team_tag, null);
	            TextView contentView = (TextView) v.findViewById(R.id.tv_new_teamName);
	            TextView removeView = (TextView) v.findViewById(R.id.tv_remove_team);
	            contentView.setText(teamName);
	            removeView.setOnClickListener(new TeamTagRemoveListener(this));
	            // Inserting at childCount - 1 keeps the layout's last child at the end. With two
	            // tags and one trailing child, the new tag goes to index 2 and the trailing child
	            // moves to 3.
	            container.addView(v, container.getChildCount() - 1);
	    }

		/**
		 * 设置动态时间
		 * @param textView
		 * @param time
		 */
		private void setTimeText(TextView textView, String time) {
			
			 // Expects a date, a space and a time, with the year in the first four characters; a
			 // value without a space makes split()[1] throw.
			 if (time != null && !"".equals(time)) {
		       textView.setVisibility(View.VISIBLE);
		       String currentDate = DateUtils.getCurrentDate();
		       
		       String date = time.split(" ")[0];
		       String hour_min = time.split(" ")[1];
		       // The same date as today shows the "today" label and the time, the same year shows
		       // characters 5 to 9 (the month-day part) and the time, and any other year shows the
		       // full date.
		       if (date.equals(currentDate)) {
		               textView.setText(getString(R.string.daytime_today)
		                               + " " + hour_min);
		       } else if (time.substring(0, 4).equals(
		       		currentDate.substring(0, 4))) {
		               textView.setText(time.substring(5, 10) + " " + hour_min);
		       } else {
		               textView.setText(date + " " + hour_min);
		       }
			 }else if ("".equals(time)||time == null) {
		 		// 如果时间不存在，清空并隐藏
		 		textView.setText("");
		 		textView.setVisibility(View.GONE);
			 }
		}
		

	/** The shared answer: told, and the screen closes; an error answer is told and the screen stays. */
	static class ShareResponseHandler extends WiseResponseHandler {
		private final ShareToCircleActivity activity;

		ShareResponseHandler(ShareToCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			if (JsonUtils.isErrorResponse(response)) {
				// An error answer is shown and the screen stays open, so the user can try again.
				ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
				return;
			}
			ToastUtils.showToast(activity, LanguageManager.translateWithFallback("share", "success"));
			activity.finish();
			ActivityTransitions.finishTransition(activity);
		}
	}

	/** The activity to share: its content, time, kind and creator's picture. */
	static class FeedResponseHandler extends WiseResponseHandler {
		private final ShareToCircleActivity activity;

		FeedResponseHandler(ShareToCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			if (JsonUtils.isErrorResponse(response)) {
				ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
				return;
			}
			// A missing or empty result leaves the screen as it was, without any message.
			activity.listEntity = JsonUtils.parseDynamicListView(response);
			if (activity.listEntity == null || activity.listEntity.getData() == null
					|| activity.listEntity.getData().isEmpty()) {
				return;
			}
			// Only the first row is used, which is the newest because of the criteria's ordering.
			Map<String, String> feed = activity.listEntity.getData().get(0);
			activity.titleView.setText(feed.get("content"));
			activity.setTimeText(activity.dateView, feed.get("createdOn"));
			try {
				// parseInt throws NumberFormatException on null as well as on non-numeric text, so
				// both cases fall back to 0.
				activity.statusCode = Integer.parseInt(feed.get("systemTypeCode"));
			} catch (NumberFormatException e) {
				activity.statusCode = 0;
			}
			activity.setStatusLabel(activity.statusCode);
			// The common avatar drawable is passed in both placeholder positions.
			ImageLoader.load(activity, activity.avatarView, feed.get("myAvatar"), R.drawable.common_avatar,
					R.drawable.common_avatar);
		}
	}

	/** The remove mark of a team's tag: the tag goes and the team is no longer shared with. */
	static class TeamTagRemoveListener implements View.OnClickListener {
		private final ShareToCircleActivity activity;

		TeamTagRemoveListener(ShareToCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The tag is taken to be the remove mark's direct parent view.
			View tag = (View) v.getParent();
			// the tags stand in the order their teams were picked
			int index = activity.selectedTeamsLayout.indexOfChild(tag);
			// Because tags sit at the front of the layout in pick order, a tag's child index is
			// also its team's index in selectedTeamIds. A view outside that range is left alone.
			if (index >= 0 && index < activity.selectedTeamIds.size()) {
				activity.selectedTeamIds.remove(index);
				activity.selectedTeamsLayout.removeView(tag);
			}
		}
	}
}
