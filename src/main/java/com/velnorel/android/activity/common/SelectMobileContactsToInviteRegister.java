/*
 * Lets the user pick phone contacts to invite. onCreate builds an AsyncQueryHandler over the
 * content resolver and starts one query over every phone number, sorted by the localized sort key.
 * The query result is handed to showContacts, which fills the list, attaches the alphabetic index
 * bar and wires the row clicks. The picked names and phones are gathered in the two selection
 * lists, and the back and done icons are handled by their own listeners.
 */
package com.velnorel.android.activity.common;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.workteam.QuickAlphabeticBar;
import com.velnorel.android.activity.workteam.SelectContactsToInviteAdapter;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class SelectMobileContactsToInviteRegister extends BaseActivity{
	
	private ListView contactListView;
	List<ContactBean> contacts;
	SelectContactsToInviteAdapter contactAdapter;
	private QuickAlphabeticBar alphabeticBar;
	private AsyncQueryHandler contactQueryHandler;
	Dialog progressDialog;
	/**
	 * Both selections start empty; each picked contact adds its phone here and its name to the
	 * list below.
	 */
	ArrayList<String> selectedPhones= new ArrayList<String>();
	ArrayList<String> selectedNames=new ArrayList<String>();
	private ImageView backIcon, doneIcon;
	TextView titleView;
	String inviteType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_select_mobile_contacts_to_invite);
	    titleView=(TextView) findViewById(R.id.tvTitle);
	    contactListView = (ListView) findViewById(R.id.select_contacts_to_invite_list);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_to_invite_FAlphabeticBar);
		doneIcon=(ImageView) findViewById(R.id.title_completed);
		backIcon=(ImageView) findViewById(R.id.select_contacts_back);
		
		Drawable doneDrawable = MaterialIcon.getDrawable(this,
				"ic_done",
				Color.parseColor("#ffffff"), 64);
		doneIcon.setImageDrawable(doneDrawable);
		
		contacts = new ArrayList<ContactBean>();
		// Must be created before queryPhoneContacts, which starts the query through this handler.
		contactQueryHandler = new ContactQueryHandler(this,
				getContentResolver());
		queryPhoneContacts();
		// Read after the query has been started; the query runs off the main thread, so its result
		// arrives later.
		inviteType = getIntent().getStringExtra("inviteType");
		backIcon.setOnClickListener(new BackClickListener(this));
	    doneIcon.setOnClickListener(new DoneClickListener(this));
	}
	
	// 获取手机本地的所有联系人
		private void queryPhoneContacts() {
			// The phone table holds one row per number, so a contact with two numbers gives two
			// rows in the list.
			Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // 联系人的Uri
			String[] PHONES_PROJECTION = new String[] {	
					Phone._ID,
					Phone.DISPLAY_NAME,
					Phone.NUMBER,
					Phone.SORT_KEY_PRIMARY,
					Phone.CONTACT_ID,
					Phone.PHOTO_ID,
					Phone.LOOKUP_KEY }; // 查询的列
			// Token 0, a null cookie and no selection fetch every row; sorting by sort_key keeps
			// the rows in the order the alphabetic bar expects.
			contactQueryHandler.startQuery(0, null, CONTENT_URI,
					PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc"); // 按照sort_key升序查詢
		}
	
	 /** 顯示全部電話聯繫人 */
		final void showContacts(List<ContactBean> Contacts) {
			// 數據顯示
			contactAdapter = new SelectContactsToInviteAdapter(this, Contacts, alphabeticBar);
			// A new adapter is made for each result, and the alphabetic bar is given to it.
			contactListView.setAdapter(contactAdapter);

			// 右邊的字母索引
			alphabeticBar.init(this);
			// 為listview安裝索引
			alphabeticBar.setListView(contactListView);
			// 設置高度
			alphabeticBar.setBarHeight(alphabeticBar.getHeight());
			alphabeticBar.setVisibility(View.VISIBLE);
			
			// The item click listener is attached only after data arrives, so rows cannot be
			// picked before then.
			contactListView.setOnItemClickListener(new ContactItemClickListener(this));
				
		}
	
}
