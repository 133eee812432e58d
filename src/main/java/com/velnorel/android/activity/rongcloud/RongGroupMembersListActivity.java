/*
 * Lists the members of a discussion group. onCreate reads member ids from the intent extra
 * "groupMembersIdsList" and shows their count in the title. queryGroupMembers then sends the ids
 * to the server and turns each returned user into a ContactBean with a pinyin sort key.
 * showMembers binds those to the list and the alphabetic scroller. Tapping a member opens
 * MyHomePageActivity, and the return button finishes the activity with an exit transition.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.activity.rongcloud.adapter.RongGroupMembersListAdapter;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组群组成员列表显示
 *
 */
public class RongGroupMembersListActivity extends BaseActivity {

	private List<ContactBean> contacts;

	private RongGroupMembersListAdapter adapter;
	private QuickAlphabeticBar alphabeticBar;
	private ListView listView;
	private ImageView doneButton;
	private ImageView returnButton;
	private TextView emptyText;
	private TextView titleText;

	/**
	 * Ids as passed by the caller, without the prefix that queryGroupMembers adds.
	 */
	private ArrayList<String> groupMemberIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rong_contacts_to_send_activity);

		listView = (ListView) findViewById(R.id.select_contacts_tosend_activity_listview);
		titleText = (TextView) findViewById(R.id.topbar_title);
		emptyText = (TextView) findViewById(R.id.emptyText);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);
		doneButton = (ImageView) findViewById(R.id.btn_done);
		returnButton = (ImageView) findViewById(R.id.select_contacts_btn_return);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText(LanguageManager.translate("temporarilyNoData"));
		emptyText.setVisibility(View.GONE);
		returnButton.setOnClickListener(this);

		// Must be set before queryGroupMembers and the title, which both iterate or size this list.
		groupMemberIds = getIntent().getStringArrayListExtra("groupMembersIdsList");

		doneButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done",
				Color.parseColor("#ffffff"), 64));
		// The count comes from the ids passed in, not from the users shown, so it can be larger
		// when deleted users are filtered out later; a missing extra leaves groupMemberIds null
		// and size() throws here.
		titleText.setText(LanguageManager.translate("discussionGroupMembers")+"(" + groupMemberIds.size() + ")");
		// The done button is hidden, so its empty click handler below never runs in practice.
		doneButton.setVisibility(View.GONE);

		this.queryGroupMembers();

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 完成按钮已隐藏，无操作
			}
		});
	}

	/**
	 * 摧毁返回
	 */
	@Override
	public void onClick(View v) {
		// Every click routed to this listener finishes the activity; in the code shown, only the
		// return button is registered.
		super.onClick(v);
		RongGroupMembersListActivity.this.finish();
		// apply transition
		ActivityTransitions.applyExitTransition(this);
	}

	// 查询群组成员信息
	private void queryGroupMembers() {
		// The dialog stays up until the response callback dismisses it.
		DialogUtils.createLoadingDialog(RongGroupMembersListActivity.this).show();
		StringBuffer stringBuffer = new StringBuffer();
		for(String s:groupMemberIds) {
			// Each id gets the same fixed prefix and the original order is kept, e.g. ["a","b"]
			// becomes "027-a,027-b," before trimming.
			stringBuffer.append("027-"+s).append(",");
		}
		// Drops the trailing comma, so ids reads like "027-a,027-b". With an empty member list the
		// buffer is empty and ids is an empty string.
		String ids = stringBuffer.length() > 0 ? stringBuffer.deleteCharAt(stringBuffer.length()-1).toString() : "";

		RequestParams params = new RequestParams();
		params.put("ids", ids);

		HttpUtils.sendRequest("mobileApp/queryUsersInfo", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {

						LogUtils.info("updateRongUsersInfo",
								content);
						if (JsonUtils.isError(content)) {
							DialogUtils.dismissLoading();
							ToastUtils.showToast(
									RongGroupMembersListActivity.this, JsonUtils.getErrorMessage(content, ""));
						} else {

							try {
								// The response must be a top-level JSON array; an object or
								// malformed text goes to the catch below.
								JSONArray array = new JSONArray(content);
								List<JSONObject> list  = JsonUtils.toJsonObjectList(array);

								// The list is rebuilt on every response, so earlier results are
								// never merged in.
								contacts = new ArrayList<ContactBean>();
								// Every contact gets the same photoId of 0.
								Long photoId = 0L;
								for(JSONObject bean:list) {

									// getString throws JSONException if any entry lacks userName,
									// userId or userAvatar, and that drops the whole list, not
									// just the one entry.
									String userName = bean.getString("userName");
									// An entry is skipped when its name equals the translated text
									// for "thisUserHasBeenDeleted"; the comparison is exact and
									// depends on the current language.
									if (LanguageManager.translate("thisUserHasBeenDeleted").equals(userName)) {
										continue;
									}
									String userId = bean.getString("userId");
									String userAvatar = bean.getString("userAvatar");

									ContactBean contactBean = new ContactBean();
									contactBean.setHeadImg(userAvatar);
									contactBean.setDisplayName(userName);
									contactBean.setPhoneNum("");
									contactBean.setUserId(userId);
									contactBean.setPhotoId(photoId);

									// The upper-cased pinyin of the display name becomes the sort
									// key.
									String sortKey = PinyinUtils.getPinyin(userName).toUpperCase();
									contactBean.setSortKey(sortKey);
									contacts.add(contactBean);
								}

								if (contacts.size() > 0) {
									LogUtils.info("list",""+contacts.toString());
									showMembers(contacts);
								} else {
									// No adapter is set on this path, so the ListView treats
									// itself as empty and shows emptyText, which onCreate had
									// hidden.
									listView.setEmptyView(emptyText);
								}
								// The loading dialog is dismissed on a parsed success or an error
								// response. A JSONException leaves it showing.
								DialogUtils.dismissLoading();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 显示群组成员列表
	private void showMembers(List<ContactBean> list) {
		adapter = new RongGroupMembersListAdapter(this, list, alphabeticBar);
		listView.setAdapter(adapter);

		alphabeticBar.bindActivity(RongGroupMembersListActivity.this);
		alphabeticBar.setListView(listView);
		// The bar's own measured height is passed in; it is 0 if the bar has not been laid out
		// yet.
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long arg3) {
				// This uses the activity's adapter field, not the callback parameter of the same
				// name, to map the clicked position to its ContactBean.
				ContactBean entity = (ContactBean) RongGroupMembersListActivity.this.adapter.getItem(position);

				Intent intent = new Intent(RongGroupMembersListActivity.this, MyHomePageActivity.class);
				Bundle bundle = new Bundle();
				// The profile screen receives the member's userId and display name as bundle
				// extras.
				bundle.putString("userId",entity.getUserId());
				bundle.putString("userName", entity.getDisplayName());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

}
