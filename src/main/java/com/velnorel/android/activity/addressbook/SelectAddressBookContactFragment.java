/*
 * Shows up to 80 users matching a criteria string from the host as a tickable list inside
 * EventShareActivity, and reports each tick straight to that activity. onAttach keeps the host,
 * and onCreateView reads the criteria, pre-ticked user ids and privilege flag from the arguments,
 * wires the all-users toggle and starts queryContacts. showContacts displays the response, minus
 * the signed-in user, and pre-flags alreadySelected ids. Row taps then go through
 * setContactChecked, which updates the adapter's static isSelected map, the local selectedContacts
 * and the host.
 */
package com.velnorel.android.activity.addressbook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teldarel.font.IconFonts.IconGlyph;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.adapter.crm.account.SelectContactsToSendAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人的Fragment
 */
public class SelectAddressBookContactFragment extends Fragment {

	private List<ContactBean> contacts;
	private ListView listView;
	private SelectContactsToSendAdapter contactsAdapter;
	/**
	 * Users ticked in this fragment; the whole list is sent to the host as JSON each time a user
	 * is ticked.
	 */
	private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	private EventShareActivity shareActivity;
	private QuickAlphabeticBar alphabeticBar;
	private List<Map<String, String>> dataList;
	/**
	 * User ids from the arguments to show ticked when the list first appears.
	 */
	private ArrayList<String> alreadySelected;
	/**
	 * When true the request carries a skipPrivilege parameter; when false the parameter is left
	 * out entirely.
	 */
	private boolean skipPrivilege;

	private RelativeLayout allUserInfoLayout;
	private ImageView allUserCheck;
	/**
	 * Tracks which icon the all-users box shows, flipped on each tap and passed to setShareAll.
	 */
	private boolean allUserChecked = false;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be EventShareActivity; any other activity throws
		// ClassCastException here.
		shareActivity = (EventShareActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_contacts_to_send_frg, null);
		listView = (ListView) v
				.findViewById(R.id.select_contacts_tosend_activity_listview);
		listView.setEmptyView(v.findViewById(R.id.emptyText));
		alphabeticBar = ((QuickAlphabeticBar) v
				.findViewById(R.id.select_contacts_tosend_activity_fast_scroller));

		Bundle bundle = this.getArguments();
		// The arguments must be present; alreadySelected may be absent and then stays null, and
		// isSkipPrivilege defaults to false.
		String criteria = bundle.getString("criteria");
		alreadySelected = bundle.getStringArrayList("alreadySelected");
		skipPrivilege = bundle.getBoolean("isSkipPrivilege", false);

		
		LinearLayout allUserLayout = (LinearLayout) v
				.findViewById(R.id.select_contacts_tosend_activity_all_user_lay);
		allUserInfoLayout = (RelativeLayout) v
				.findViewById(R.id.select_contacts_tosend_activity_all_user_info_lay);
		allUserLayout.setVisibility(View.VISIBLE);

		// 调整全用户打勾UI
		allUserCheck = (ImageView) v
				.findViewById(R.id.select_contacts_tosend_activity_all_user_check);

		// The all-users box starts as an empty square.
		com.teldarel.font.IconDrawable actionNo = new com.teldarel.font.IconDrawable(
				shareActivity, IconGlyph.fa_square_o);
		actionNo.setColorRes(R.color.dark_gray_noalpha)
				.setSize(26).setAlpha(222);
		allUserCheck.setImageDrawable(actionNo);

		allUserInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each tap swaps the icon between empty and ticked squares and tells the host
				// whether to share with all users; the per-user ticks are left as they are.
				if(allUserChecked){
					// 调整UI切换为未打勾状态
					com.teldarel.font.IconDrawable actionNo = new com.teldarel.font.IconDrawable(
							shareActivity, IconGlyph.fa_square_o);
					actionNo.setColorRes(R.color.dark_gray_noalpha)
							.setSize(26).setAlpha(222);
					allUserCheck.setImageDrawable(actionNo);
					
					allUserChecked = false; // 全用户打勾状态
					shareActivity.setShareAll(false);
				}else{
					// 调整UI切换为打勾状态
					com.teldarel.font.IconDrawable actionNo = new com.teldarel.font.IconDrawable(
							shareActivity, IconGlyph.fa_check_square_o);
					actionNo.setColorRes(R.color.dark_gray_noalpha)
							.setSize(26).setAlpha(222);
					allUserCheck.setImageDrawable(actionNo);
					
					allUserChecked = true; // 全用户打勾状态
					shareActivity.setShareAll(true);
				}
				
			}
		});
		
		
		// 获取联系人信息
		queryContacts(criteria);
		return v;
	}

	/**
	 * 按查询条件加载联系人
	 * 
	 * @param criteria
	 */
	private void queryContacts(String criteria) {
		RequestParams params = new RequestParams();
		// Only the first 80 matching users are requested, with no paging.
		params.put("firstResult", "0");
		params.put("maxResults", "80");
		params.put("entityName", "User");
		params.put("fieldNames", "userName@@@mobilePhone@@@userId@@@myAvatar");
		params.put("criteria", criteria);
		if (skipPrivilege) {
			params.put("skipPrivilege", skipPrivilege);
		}

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtils.d("AsyncHttpClient", content);
						// On an error response a toast is shown and no list is built.
						if (JsonUtils.isErrorResponse(content)) {
							ToastUtils.showToast(getActivity(),
									JsonUtils.getErrorMessage(content, ""));
						} else {
							DynamicListViewJsonEntity jsonObj = JsonUtils
									.toListViewEntity(content);
							dataList = jsonObj.getData();
							// contacts form server
							contacts = new ArrayList<ContactBean>();
							Long photoid;
							for (Map<String, String> map : dataList) {

								photoid = (long) 0;

								// The signed-in user is always skipped, so they cannot be ticked
								// here.
								if (!WiseApplication.getUserId().equals(map.get("userId"))) {
									ContactBean contact = new ContactBean();
									contact.setHeadImg(map.get("myAvatar"));
									contact.setDisplayName(map.get("userName"));
									contact.setPhoneNum(map.get("mobilePhone"));
									contact.setUserId(map.get("userId"));
									contact.setPhotoId(photoid);
									// The sort key is the pinyin of the name, without
									// upper-casing.
									contact.setSortKey(PinyinUtils.toPinyin(map.get("userName")));
									contacts.add(contact);
								}
							}
							// With no other users nothing is built and the empty view stays
							// visible.
							if (contacts.size() > 0) {
								LogUtils.log("list", "" + contacts.toString());
								showContacts(contacts);
							}
						}
					}
				});

	}

	/**
	 * checked is the row's current flag: true unticks it, removes p locally and calls
	 * removeUser(p); false ticks it, appends p and sends the full selectedContacts list to
	 * addUsersFromJson, so earlier ticks are sent again each time.
	 */
	private void setContactChecked(boolean checked, ContactBean p, int index) {

		if (checked) {
			SelectContactsToSendAdapter.isSelected.put(index, false);
			selectedContacts.remove(p);
			shareActivity.removeUser(p);
		} else {
			SelectContactsToSendAdapter.isSelected.put(index, true);
			selectedContacts.add(p);
			
			Gson gson = new Gson();
			String jsonUserListStr = gson.toJson(selectedContacts);
			shareActivity.addUsersFromJson(jsonUserListStr);
		}
	}

	private void showContacts(List<ContactBean> contacts) {

		// The response can arrive after the fragment has left its activity; then nothing is built.
		if (getActivity() == null) {
			return;
		}
		contactsAdapter = new SelectContactsToSendAdapter(getActivity(),
				contacts, alphabeticBar);
		listView.setAdapter(contactsAdapter);

		alphabeticBar.bindActivity(this.getActivity());
		alphabeticBar.setListView(listView);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		// Each id found in the adapter's allNameIndex has its position flagged in isSelected, and
		// unknown ids are skipped. These users are not added to selectedContacts, so the first tap
		// on one unticks it and calls removeUser.
		if (alreadySelected != null && alreadySelected.size() > 0) {
			for (String userId : alreadySelected) {
				if (SelectContactsToSendAdapter.allNameIndex
						.containsKey(userId)) {
					int pos = SelectContactsToSendAdapter.allNameIndex
							.get(userId);
					SelectContactsToSendAdapter.isSelected.put(pos, true);
				}
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// This plain ListView passes adapter indexes directly, so no position offset is
				// applied.
				ContactBean p = (ContactBean) contactsAdapter.getItem(position);
				boolean value = SelectContactsToSendAdapter.isSelected
						.get(position);
				setContactChecked(value, p, position);
				contactsAdapter.notifyDataSetChanged();
			}

		});

	}

}
