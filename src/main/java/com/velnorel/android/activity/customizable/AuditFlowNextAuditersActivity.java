/*
 * Shows a selectable list of enabled users so the caller can choose the next auditors, and returns
 * the picks as JSON. onCreate binds the views, starts loadContacts and reads the ids already
 * chosen from the AuditersIdList extra. When the server responds, each user whose id is in that
 * list is added to pickedContacts and marked selected. A tap flips the entry for that position in
 * the static selection map of RongContactsSendAdapter and adds the contact to pickedContacts or
 * removes it. The done button returns pickedContacts as JSON with RESULT_OK and refuses an empty
 * selection.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.activity.rongcloud.adapter.RongContactsSendAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuditFlowNextAuditersActivity extends BaseActivity {

	/**
	 * Bound to the list and shown only after contacts load successfully.
	 */
	private QuickAlphabeticBar indexBar; // quick portal of contacts
	private TextView alphaBetText; // quick portal of contacts
	private ListView contactListView;
	private ImageView returnBtn;
	private ImageView doneBtn;
	private TextView title_name;
	private TextView empty_text;
	private List<ContactBean> contacts; // contact list
	private RongContactsSendAdapter contactAdapter;
	private List<Map<String, String>> resultList;
	private ArrayList<String> auditersList;
	/**
	 * Created eagerly so that both preselection and taps can add to it.
	 */
	private List<ContactBean> pickedContacts = new ArrayList<ContactBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_contacts_to_send_activity);

		contactListView = (ListView) findViewById(R.id.select_contacts_tosend_activity_listview);
		title_name = (TextView) findViewById(R.id.topbar_title);
		empty_text = (TextView) findViewById(R.id.emptyText);
		alphaBetText = (TextView) findViewById(R.id.select_contacts_tosend_activity_fast_position);
		indexBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);
		doneBtn = (ImageView) findViewById(R.id.btn_done);
		returnBtn = (ImageView) findViewById(R.id.select_contacts_btn_return);
		empty_text = (TextView) findViewById(R.id.empty_text);
		empty_text.setVisibility(View.GONE);
		// The request is asynchronous; its callback reads auditersList, which is assigned a few
		// lines below.
		loadContacts();

		returnBtn.setOnClickListener(this);

		/**
		 * ids of the auditors already chosen
		 */
		auditersList = getIntent().getStringArrayListExtra("AuditersIdList");
		doneBtn.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done",
				Color.parseColor("#ffffff"),
				64));
		title_name.setText(LanguageManager.translate("selectNextAuditor"));

		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection shows a toast and keeps the screen open instead of returning.
				if (pickedContacts.size() > 0) {
					Gson gson = new Gson();
					String contactJson = gson.toJson(pickedContacts);
					Intent intent = new Intent();
					intent.putExtra("SelectedNextAuditers", contactJson);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(AuditFlowNextAuditersActivity.this,
							LanguageManager.translate("approverCannotEmpty"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * when clicking back
	 * 
	 * @param v
	 *            the view of activity
	 */
	@Override
	public void onClick(View v) {
		// Only the return button uses this listener; it finishes without setting a result, then
		// applies the exit transition.
		super.onClick(v);
		finish();
		ActivityTransitions.applyExitTransition(this);
	}

	// loads the enabled users as selectable contacts
	private void loadContacts() {
		DialogUtils.showLoading(this).show();
		RequestParams params = new RequestParams();
		params.put("firstResult", "0");
		// Fetches up to 5000 rows in one page starting at row 0.
		params.put("maxResults", "5000");
		params.put("entityName", "User");
		// The requested field names are joined with "@@@".
		params.put("fieldNames", "userName@@@userId@@@myAvatar");
		// The criteria exclude disabled users and sort by userName, so the list arrives ordered by
		// name.
		params.put("criteria", " (1=1) AND isDisabled<>1 order by userName ");

		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						 LogUtils.d("AsyncHttpClient", content);
						if (JsonUtils.isError(content)) {
							ToastUtils.showToast(
									AuditFlowNextAuditersActivity.this,
									JsonUtils.getErrorMessage(content, ""));
							DialogUtils.dismissLoading();
						} else {

							DynamicListViewJsonEntity jsonEntity = JsonUtils
									.toListViewEntity(content);
							resultList = jsonEntity.getData();
							contacts = new ArrayList<ContactBean>();
							// Every contact gets the same photo id of 0.
							Long photoId = 0L;
							for (Map<String, String> resultItem : resultList) {
								ContactBean tmpBean = new ContactBean();
								tmpBean.setHeadImg(resultItem.get("myAvatar"));
								tmpBean.setDisplayName(resultItem
										.get("userName"));
								tmpBean.setPhoneNum(resultItem.get("mobilePhone"));
								tmpBean.setUserId(resultItem.get("userId"));
								tmpBean.setPhotoId(photoId);
								// The sort key is the name's pinyin in upper case, which the
								// alphabetic index bar uses for lookup.
								tmpBean.setSortKey(PinyinUtils.toPinyin(
										resultItem.get("userName"))
										.toUpperCase());
								contacts.add(tmpBean);
								
								// Users chosen earlier start out in pickedContacts, so confirming
								// without any tap returns them again.
								if (auditersList.contains(resultItem.get("userId"))) {
									pickedContacts.add(tmpBean);
								}
							}
							
							if (contacts.size() > 0) {
								LogUtils.log("list",
										"" + contacts.toString());
								setupContactList(contacts);
							} else {
								// With no users, the list shows the empty view and the index bar
								// stays hidden.
								contactListView.setEmptyView(empty_text);
							}
							// The loading dialog is dismissed once the list has been set up.
							DialogUtils.dismissLoading();
						}
					}
				});
	}

	// set selected item
	private void toggleSelection(boolean isSelected, ContactBean tmpBean,
			int posititon) {
		// isSelected is the state before the tap, and the map key is the list position, so the new
		// state is its opposite.
		if (isSelected) {
			// isSelected is a static map on the adapter class, so its state is shared rather than
			// held by this activity.
			RongContactsSendAdapter.isSelected.put(posititon, false);
			pickedContacts.remove(tmpBean);
		} else {
			RongContactsSendAdapter.isSelected.put(posititon, true);
			pickedContacts.add(tmpBean);
		}
	}

	private void setupContactList(List<ContactBean> contacts) {
		// Flags are set on the beans before the adapter is built so that it can draw the
		// preselected rows.
		markPreselected();
		contactAdapter = new RongContactsSendAdapter(this, contacts, indexBar,
				false, auditersList, true);
		contactListView.setAdapter(contactAdapter); // set contactlist
		indexBar.bindActivity(this); // set fast contactlist
		indexBar.setListView(contactListView);
		// Passes the bar's current height to setHight.
		indexBar.setHight(indexBar.getHeight());
		indexBar.setVisibility(View.VISIBLE);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ContactBean tmpBean = (ContactBean) contactAdapter
						.getItem(position);
				// Reads the current state of this position from the shared map before toggling it.
				boolean isSelected = RongContactsSendAdapter.isSelected
						.get(position);

				toggleSelection(isSelected, tmpBean, position);
				contactAdapter.notifyDataSetChanged();
			}

		});
	}

	private void markPreselected() {
		// Sets the selected flag to 1 on each loaded contact whose id is in the passed list.
		for (ContactBean con : contacts) {
			if (auditersList.contains(con.getUserId())) {
				con.setSelected(1);
			}
		}
	}
}
