package com.velnorel.android.activity.workteam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.addressbook.AddBookQuickAlphabeticBar;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Activity used for user to select contacts from the phone's address book
 *  to send an invitation to.
 */
@SuppressLint({ "CutPasteId", "UseSparseArrays" })
public class SelectContactsToInviteActivity extends BaseActivity {

	/** The list view that shows the contacts */
	ListView contactListView;
	ListView selectedListView;
	TextView cancelText;	
	TextView confirmText;
	TextView countText;
	/** List to store the loaded contacts */
	List<ContactBean> contacts;
	/** Contacts selected to be invited to work team */
	private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	/** List to store selected contact's name */
	ArrayList<String> selectedNames = new ArrayList<String>();
	/** List to store selected contact's phone number */
	ArrayList<String> selectedPhones= new ArrayList<String>();
	/** List to store selected contact's id */
	ArrayList<String> selectedIds= new ArrayList<String>();
	/** Contacts list adapter */
	SelectContactsToInviteAdapter contactAdapter;
	/** Runs the asynchronous query on the phone's contacts */
	private AsyncQueryHandler queryHandler;
	private ImageView backButton;
	QuickAlphabeticBar alphaBar;
	// The two bars are found in the same layout and can be handled separately, each driven by its
	// own code.
	AddBookQuickAlphabeticBar addBookAlphaBar;
	private ImageView confirmButton;
	TextView titleText;
	Dialog progressDialog;
	List<Map<String, String>> phoneInfos;

	TextView overlayText;

	DynamicListViewJsonEntity jsonEntity;
	DynamicListViewAdapter listAdapter;

	// Keys are contact positions in the list and values are whether that row is ticked.
	Map<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>();

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contacts);

		titleText = (TextView) findViewById(R.id.textView_select_top_title);

		contactListView = (ListView) findViewById(R.id.listView_select_contacts);
		selectedListView = (ListView)findViewById(R.id.listView_selected);
		cancelText = (TextView) findViewById(R.id.textView_bottom_bar_cancel);
		confirmText = (TextView) findViewById(R.id.textView_bottom_bar_confrim);
		countText = (TextView) findViewById(R.id.textView_top_bar_selected_count);
		alphaBar = (QuickAlphabeticBar) findViewById(R.id.quickalphabeticbar_select_contact);
		addBookAlphaBar = (AddBookQuickAlphabeticBar) findViewById(R.id.AddBookquickalphabeticbar_select_contact);
		confirmButton = (ImageView) findViewById(R.id.imageView_check_selected);
		backButton = (ImageView)findViewById(R.id.imageView_select_cancel);
		overlayText = (TextView) findViewById(R.id.overlay_workteam);
		
		com.teldarel.font.IconDrawable faBack = new com.teldarel.font.IconDrawable(this, com.teldarel.font.IconFonts.IconGlyph.fa_long_arrow_left);
		faBack.setColorRes(R.color.bar_color).setSize(32).setAlpha(222);
		backButton.setImageDrawable(faBack);
		
		com.teldarel.font.IconDrawable faCheck = new com.teldarel.font.IconDrawable(this, com.teldarel.font.IconFonts.IconGlyph.fa_check);
		faCheck.setColorRes(R.color.bar_color).setSize(32).setAlpha(222);
		confirmButton.setImageDrawable(faCheck);

		/** Set up the list with an empty contact list */
		contacts = new ArrayList<ContactBean>();
		// An empty list is set first so the view has an adapter before the asynchronous contact
		// query returns.
		setupList(contacts);

		/** Create the query handler on the content resolver */
		queryHandler = new ContactQueryHandler(this,this.getContentResolver());

		/** Load phone contact list*/
		queryPhoneContacts();

		backButton.setOnClickListener(new SelectBackListener(this));
		
		confirmButton.setOnClickListener(new ConfirmSelectListener(this));
		cancelText.setOnClickListener(new CancelSelectListener(this));
		confirmText.setOnClickListener(new ConfirmInviteListener(this));
	}

	private void queryPhoneContacts() {

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
				/** The display name */
			    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				/** The phone number */
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				/** sort letter */
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		// Token 0 and a null cookie; results come back to ContactQueryHandler, sorted by sort key
		// with locale collation so letters group as the alphabet bar expects.
		queryHandler.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/** Contact list adapter setup*/
	final void setupList(List<ContactBean> contacts) {

		contactAdapter = new SelectContactsToInviteAdapter(this, contacts,
				alphaBar);
		contactListView.setAdapter(contactAdapter);

		/** setting of quickalphabar */
		alphaBar.init(SelectContactsToInviteActivity.this);
		alphaBar.setListView(contactListView);
		// getHeight is 0 until layout has run, so calling this from onCreate gives the bar a
		// height of 0 for the touch math.
		alphaBar.setBarHeight(alphaBar.getHeight());
		alphaBar.setVisibility(View.VISIBLE);

		/** Handle clicks on the contact list items */
		contactListView.setOnItemClickListener(new ContactItemClickListener(this));
	}

	/** Request the users from the server */
	final void requestContacts() {
		RequestParams params = new RequestParams();
		params.put("firstResult", "0");
		// One request of up to 5000 users, starting at 0, with no further paging.
		params.put("maxResults", "5000");
		params.put("entityName", "User");
		params.put("fieldNames", "userName@@@mobilePhone");
		// The criteria string is passed to the server as written; (1=1) keeps every user, ordered
		// by name.
		params.put("criteria", " (1=1) order by userName ");
		ApiClient.request("mobileApp/queryListView", params, new QueryContactsCallback(this));
	}
}
