/*
 * Adapts the generic event list fragment to feeds. It sets the entity name before the parent
 * setup, hides the finished-status filter and the footer, and limits both the list and search
 * criteria to systemTypeCode=6. In parallel it asks the server which of five feed privileges the
 * user holds and stores them in boolean flags. The add button then uses canCreateFeed to choose
 * between a feed-type menu and a no-privilege toast. mainActivity is captured in onAttach and used
 * as the toast context.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.dynamic.NewFreshActivity;
import com.velnorel.android.activity.crm.event.EventSearchActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.morewindow.MoreWindowItem;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedListFragment extends EventListInformationFragment {

	/**
	 * Assigned in onAttach by a cast, so attaching to an activity that is not a MainWorkActivity
	 * throws ClassCastException.
	 */
	private MainWorkActivity mainActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The name is set before super.onActivityCreated so that it is already in place when the
		// parent's setup runs.
		setEntityName("Feed");
		super.onActivityCreated(savedInstanceState);

		initFilterPopup();
	}

	/**
	 * Sends the five privilege codes as a JSON list. The reply is expected to be a JSON map from
	 * code to boolean.
	 */
	private void initFilterPopup() {
		List<Integer> codeList = new ArrayList<Integer>();
		codeList.add(Privileges.CREATE_FEED.getCode());
		codeList.add(Privileges.READ_FEED.getCode());
		codeList.add(Privileges.WRITE_FEED.getCode());
		codeList.add(Privileges.DELETE_FEED.getCode());
		codeList.add(Privileges.SHARE_FEED.getCode());

		final RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(codeList));
		HttpUtils.post("mobileApp/checkPrivileges", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseContent) {
						LogUtils.debug("AsyncHttpClient", responseContent);
						if (JsonUtils.isErrorResponse(responseContent)) {
							// On an error reply the flags keep their default false, so the add
							// button shows the no-privilege toast.
							ToastUtils.showToast(mainActivity,
									JsonUtils.getErrorMessageOrDefault(responseContent, ""));
						} else {

							Map<Integer, Boolean> m = JsonUtils.fromJson(
									responseContent,
									new TypeToken<Map<Integer, Boolean>>() {
									});

							// The reply is read by the literal keys 401 to 405, in the same order
							// as the codes sent. A missing key returns null, and unboxing null
							// into a boolean field throws NullPointerException.
							canCreateFeed = m.get(401);
							canReadFeed = m.get(402);
							canWriteFeed = m.get(403);
							canDeleteFeed = m.get(404);

							canShareFeed = m.get(405);

						}
					}

				});
	}

	@Override
	protected void onExtraViewCreated(View rootViewParam,
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hides the finished-status filter, the footer and its split line, and sets the list's
		// bottom margin to 0 so the list takes the space the footer left.
		final LinearLayout endSaleLayout = (LinearLayout) rootViewParam
				.findViewById(R.id.event_list_information_finished_status_layout);
		endSaleLayout.setVisibility(View.GONE);

		LinearLayout footer = (LinearLayout) rootViewParam
				.findViewById(R.id.event_list_information_footer);
		View footerSplitView = rootViewParam
				.findViewById(R.id.event_list_information_footer_split);
		footer.setVisibility(View.GONE);
		footerSplitView.setVisibility(View.GONE);
		XListView listview = (XListView) rootViewParam
				.findViewById(R.id.event_list_information_lv);
		MarginLayoutParams mlp = (MarginLayoutParams) listview
				.getLayoutParams();
		mlp.bottomMargin = 0;
		listview.setLayoutParams(mlp);
		showTitle(LanguageManager
				.translateWithFallback("all", "activityTypeTrends"));
		// INVISIBLE keeps checkLayout's space in the layout while hiding it.
		checkLayout.setVisibility(View.INVISIBLE);
		// This criteria string is the same one the search button passes as defaultCriteria, so a
		// search stays within feeds.
		setCriteria(" (systemTypeCode=6) ");
	}

	@Override
	protected void onListReady() {
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// canCreateFeed stays false until the privilege reply arrives, so an early tap shows
				// the no-privilege toast.
				if (canCreateFeed) {
					ArrayList<MoreWindowItem> items = new ArrayList<MoreWindowItem>();
					// The second argument ("0" to "6") becomes the view tag that is passed as
					// the int "dynamic_type" to NewFreshActivity.
					items.add(new MoreWindowItem(false, "0", LanguageManager
							.translate("freshTypeShare"), "E0AF"));
					items.add(new MoreWindowItem(false, "1", LanguageManager
							.translate("freshTypeAsk"), "E3B0"));
					items.add(new MoreWindowItem(false, "2", LanguageManager
							.translate("freshTypeVote"), "E01D"));
					items.add(new MoreWindowItem(false, "3", LanguageManager
							.translate("freshTypeNotice"), "E8D7"));
					items.add(new MoreWindowItem(false, "4", LanguageManager
							.translate("freshTypeWeekReport"), "E8D7"));
					items.add(new MoreWindowItem(false, "5", LanguageManager
							.translate("freshTypeMonthReport"), "E8D7"));
					items.add(new MoreWindowItem(false, "6", LanguageManager
							.translate("freshTypeDayReport"), "E8D7"));

					QuickActionPopup2.show(getActivity(), v, items,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// For example, tapping the notice item (tag "3") starts
									// NewFreshActivity with dynamic_type 3. A tag that is not
									// numeric would throw NumberFormatException.
									Intent intent = new Intent(getActivity(),
											NewFreshActivity.class);
									intent.putExtra("dynamic_type",
											Integer.parseInt((String) v.getTag()));
									startActivity(intent);

								}
							});
				} else {
					ToastUtils.showToast(mainActivity,
							LanguageManager.translate("noPrivilegeOperation"));
				}
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes a translated title, the feed criteria and the type "feed" to the search
				// screen, then plays the slide-left transition.
				Intent intent = new Intent();
				intent.putExtra("searchTitleTV",
						LanguageManager.translate("activityTypeTrends"));
				intent.putExtra("defaultCriteria", " (systemTypeCode=6) ");
				intent.putExtra("type", "feed");
				intent.setClass(getActivity(), EventSearchActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * All five flags start false and are written only by the privilege callback.
	 */
	private boolean canCreateFeed;
	private boolean canReadFeed;
	private boolean canWriteFeed;
	private boolean canDeleteFeed;
	private boolean canShareFeed;

	@Override
	public void onAttach(Activity activity) {
		// Stores the host and registers it with the application instance before the base attach
		// runs.
		mainActivity = (MainWorkActivity) activity;
		WiseApplication.getInstance().addActivity(mainActivity);
		super.onAttach(activity);
	}

}
