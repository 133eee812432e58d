/*
 * Lists the phone's address-book entries, lets the user select several of them, and uploads the
 * selection as new CRM contacts. onCreate starts an AsyncQueryHandler query over phone numbers.
 * Its completion hands the cursor to a ContactLoader AsyncTask, which adds the first email and
 * postal address to each row and posts the list back through a Handler. Message 7 shows a loading
 * dialog, and message 17 replaces contacts and rebuilds the adapter. Selection is kept both as
 * per-position flags in the adapter and as the selectedContacts list, which showContacts uses to
 * restore the flags whenever the list is rebuilt, for example after a search. The done icon posts
 * the selected contacts to mobileApp/createContacts and shows the result counts in a dialog.
 */
package com.velnorel.android.activity.crm.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.crm.account.SelectContactsToSendAdapter;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 选择通讯录中的联系人<br>
 * 联系人数据来自手机的通讯录的联系人
 * </p>

 */
public class SelectContactsToSendActivity extends BaseActivity {

	private ImageView returnButton;
	private ImageView doneIcon;
	private QuickAlphabeticBar alphabeticBar; // 拼音导航栏
	private ListView listView;
	private XListView contactListView;
	private Button selectAllButton;
	private Button deselectAllButton;

	private AsyncQueryHandler queryHandler;
	private Dialog progressDialog; 

	private SelectContactsToSendAdapter adapter;
	/**
	 * Holds the complete loaded list; it is replaced when the loader's message 17 arrives, and
	 * search filters against it.
	 */
	private List<ContactBean> contacts;
	/**
	 * Outlives every adapter rebuild and is the source both for restoring the selection flags and
	 * for the upload.
	 */
	private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	private TextView emptyText;
	private ClearEditText searchEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts_to_send_activity);
		// 控件初始化及事件绑定
		emptyText = (TextView) findViewById(R.id.emptyText);
		listView = (ListView) findViewById(R.id.select_contacts_tosend_activity_no_xlistview);
		contactListView = (XListView) findViewById(R.id.select_contacts_tosend_activity_listview);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);
		doneIcon = (ImageView) findViewById(R.id.btn_done);
		returnButton = (ImageView) findViewById(R.id.select_contacts_btn_return);
		doneIcon.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done", Color.parseColor("#ffffff"), 64));
		selectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_select_all);
		deselectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_deselect_all);
		// 国际化
		((TextView) findViewById(R.id.topbar_title)).setText(LanguageManager.translate("addressBook"));
		selectAllButton.setText(LanguageManager.translate("checkAll"));
		deselectAllButton.setText(LanguageManager.translate("cancel") + " "
				+ LanguageManager.translate("checkAll"));

		contactListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		contacts = new ArrayList<ContactBean>();
		// Builds an empty adapter right away so that adapter is not null if select-all or
		// deselect-all is tapped before the query finishes.
		showContacts(contacts);
		// The handler must exist before queryContacts(), which starts the query through it.
		queryHandler = new ContactQueryHandler(getContentResolver());
		queryContacts();
		
		// 返回按钮点击事件
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// 全选
		selectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Loops only over the rows the current adapter holds, so after a search only the
				// matching contacts are selected. The flag check keeps a row that is already
				// selected from being added to selectedContacts a second time.
				int size = adapter.getCount();
				for (int i = 0; i < size; i++) {
					if (!adapter.isSelected.get(i)) {
						adapter.isSelected.put(i, true);
						ContactBean beanItem = (ContactBean) adapter.getItem(i);
						selectedContacts.add(beanItem);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// 取消全选
		deselectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				int size = adapter.getCount();
				for (int i = 0; i < size; i++) {
					if (adapter.isSelected.get(i)) {
						adapter.isSelected.put(i, false);
						ContactBean beanItem = (ContactBean) adapter.getItem(i);
						selectedContacts.remove(beanItem);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// 选择联系人完成按钮点击，回调
		if (getIntent().getStringExtra("selectString") != null) {
			doneIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// 选择联系人返回
					if ("AccountContactListActivity".equals(getIntent()
							.getStringExtra("selectString"))) {
						List<Map<String, String>> dataLists = new ArrayList<Map<String, String>>();
						for (ContactBean bean : selectedContacts) {
							Map<String, String> data = new HashMap<String, String>();
							JSONObject entityData = new JSONObject();
							try {
								String c_name = bean.getDisplayName();//联系人姓名
								// Selected contacts without a display name are skipped and are not
								// uploaded.
								if (null == c_name || c_name.equals("")) {
									continue;
								}
								String c_email = bean.getEmail();//电子邮件
								String c_address = bean.getAddress();//地址
								String c_jobTitle = bean.getDescription();//描述
								String c_postCode = bean.getPostalCode();//邮政编码
								
								entityData.put("email", c_email);
								entityData.put("address", c_address);
								entityData.put("description", c_jobTitle);
								entityData.put("postalCode",c_postCode);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							data.put("contactName", bean.getDisplayName());
							data.put("phoneNumber", bean.getPhoneNum());
							// The email, address, description and postal code are nested as a JSON
							// string inside each map, so each map sent holds three string values:
							// contactName, phoneNumber and entityData.
							data.put("entityData", entityData.toString());
							dataLists.add(data);
						}
						// 批量新增联系人
						sendContacts(JsonUtils.toJson(dataLists).toString());
					} 
				}
			});
		}
		searchEdit = (ClearEditText) findViewById(R.id.select_contacts_tosend_activity_filter_edit_bydepartment);
		searchEdit.setHint(LanguageManager.translate("enterSearchText"));
		// 实时检索
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				if (!"".equals(text)) {
					List<ContactBean> results = new ArrayList<ContactBean>();
					for (ContactBean b : contacts) {
						// Matches a contact when the typed text appears anywhere in its display
						// name or in its phone number. The matches are shown through showContacts,
						// which keeps the selection made before filtering.
						if (b.getDisplayName().contains(text)
								|| b.getPhoneNum().contains(text)) {
							results.add(b);
						}
					}
					// 显示结果
					showContacts(results);
				} else {
					showContacts(contacts);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * 批量新增联系人
	 */
	private void sendContacts(String s){
		RequestParams params = new RequestParams();
		params.put("entityDataList", s);
		HttpUtils.post("mobileApp/createContacts", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String res = new String(response);
						LogUtils.logDebug("response", res);
						// 判断返回结果是否有错误信息
						boolean errorResult = JsonUtils.isErrorResponse(res);
						if (errorResult) {
							// 如果有错误信息，就显示错误信息
							ToastUtils.showToast(SelectContactsToSendActivity.this,JsonUtils.getMessage(response, "")
											);
						} else {
							/**
							 * 批量新增联系人结果 alert
							 */
							Map<String, String> resMap = JsonUtils
									.parseMap(res);
							String count = resMap.get("successCreateCount");
							String list = resMap.get("errorList");
							// An errorList string shorter than 3 characters, such as "[]" with
							// length 2, counts as no failures, and only the success count is
							// formatted in. A longer string uses the failure message with both the
							// count and the list.
							String msg = list.length()<3?String.format(LanguageManager
									.translate("importContactSuccessResults"),count):String.format(
									LanguageManager.translate("hasContactsImportFailedResults"),
									count,list);
							new AlertDialog.Builder(SelectContactsToSendActivity.this)
									.setTitle(
											LanguageManager
													.translate("importContactResults"))
									.setMessage(
											msg)
									.setPositiveButton(
											LanguageManager
													.translate("btnConfirm"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();// 关闭页面
												}
											}).show();

						}
					}
				});
	}
	
	/**
	 * The row order of the projection sets the cursor column indices that loadContacts reads.
	 * Sorting by sort key with localized collation gives the list in the order of the device
	 * locale.
	 */
	private void queryContacts() {
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID,
				Phone.LOOKUP_KEY

		};
		queryHandler.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * Creates a new adapter for each list it shows and sets a flag for each position to whether
	 * that contact is in selectedContacts. It also rebinds the alphabetic bar and the item-click
	 * toggle to that new adapter.
	 */
	private void showContacts(List<ContactBean> contacts) {
		// A new adapter is built on every call, so its selection flags are restored from
		// selectedContacts.
		adapter = new SelectContactsToSendAdapter(this, contacts, alphabeticBar);
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.isSelected.put(i, selectedContacts.contains(adapter.getItem(i)));
		}
		listView.setAdapter(adapter);

		alphabeticBar.bindActivity(this);
		alphabeticBar.setListView(listView);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean beanItem = (ContactBean) adapter.getItem(position);

				// Toggles the flag at the tapped position and adds the contact to selectedContacts
				// or removes it, so the two selection records stay in step.
				if (adapter.isSelected.get(position)) {
					adapter.isSelected.put(position, false);
					selectedContacts.remove(beanItem);
				} else {
					adapter.isSelected.put(position, true);
					selectedContacts.add(beanItem);
				}
				// 刷新列表
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void back(View v) {
		this.finish();
	}

	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 7:
						progressDialog = DialogUtils.showLoadingAndShow(
								SelectContactsToSendActivity.this, true);
						break;
					// Message 17 carries the loaded list under "ContactList". An empty list leaves
					// the empty adapter in place and shows emptyText instead. In both cases the
					// loading dialog opened by message 7 is dismissed.
					case 17:
						@SuppressWarnings("rawtypes")
						ArrayList phContacts = (ArrayList) msg
								.getData().get("ContactList");
						contacts = (List<ContactBean>) phContacts;
						if (contacts.size() > 0) {
							showContacts(contacts);
						} else {
							emptyText.setVisibility(View.VISIBLE);
						}
						DialogUtils
								.dismissLoadingDialog(progressDialog);
						break;
					}
					super.handleMessage(msg);
				}
			};
			// The email and address lookups for each contact run in the background task and not in
			// this callback.
			new ContactLoader(handler).execute(cursor);
		}
	}

	class ContactLoader extends AsyncTask<Cursor, Integer, ArrayList<ContactBean>> {
		private Handler handler = null;

		protected ContactLoader(Handler handler) {
			this.handler = handler;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs before doInBackground, so message 7 is sent, and the loading
			// dialog set up, before any contacts are posted.
			postStatus(7);
		}
		
		@Override
		protected ArrayList<ContactBean> doInBackground(Cursor... cursors) {
			return loadContacts(cursors);
		}

		@Override
		protected void onPostExecute(ArrayList<ContactBean> result) {
			sendContactList(result);
		}

		protected void sendContactList(ArrayList<ContactBean> result) {
			postContacts(17, result);
		}

		private void postStatus(int status) {
			Message m = new Message();
			m.what = status;
			if (handler != null) {
				handler.sendMessage(m);
			}
		}

		private void postContacts(int status, ArrayList<ContactBean> phContacts) {
			Message m = new Message();
			m.what = status;
			Bundle bundle = new Bundle();
			// The ArrayList is put into a Bundle as a Serializable under the key that the handler
			// reads for message 17.
			bundle.putSerializable("ContactList", phContacts);
			m.setData(bundle);
			if (handler != null) {
				handler.sendMessage(m);
			}
		}

		/**
		 * Column indices 1 to 6 follow the projection order in queryContacts(); changing that
		 * projection requires changing these indices.
		 */
		protected ArrayList<ContactBean> loadContacts(Cursor... params) {
			Cursor cursor = params[0];
			ArrayList<ContactBean> results = new ArrayList<ContactBean>();

			String email;
			String postalcode;
			// A null or empty cursor gives an empty list, which makes the handler show the empty
			// text.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// For each phone row there are two more queries, one for emails and one for postal
				// addresses; 50 rows therefore mean 100 more queries, all on the background
				// thread.
				for (int i = 0; i < cursor.getCount(); i++) {
					ContactBean contact = new ContactBean();
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					ContentResolver resolver = getContentResolver();
					Cursor emails = resolver.query(
							Email.CONTENT_URI, null,
							Email.CONTACT_ID + " = ?",
							new String[] { String.valueOf(contactId) }, null);
					// Keeps only the first non-empty email; later emails of the same contact are
					// ignored.
					while (emails.moveToNext()) { // 可能有多个邮箱，这儿只取第一个
						email = emails.getString(emails
								.getColumnIndex(Email.DATA));
						if (!TextUtils.isEmpty(email)) {
							contact.setEmail(email);
							break;
						}
					}
					emails.close();
					// 查找该联系人的地址
					Cursor addresses = resolver.query(
							StructuredPostal.CONTENT_URI, null, 
							StructuredPostal.CONTACT_ID + " = " + contactId, 
							null, null);
					// Keeps only the first non-empty StructuredPostal.DATA value, and it is stored
					// as the contact's address; a contact with no postal rows has no address set.
					if(addresses.moveToFirst()){
						
						do {
						    postalcode = addresses.getString(
			                        addresses
			                                .getColumnIndex(StructuredPostal.DATA));
			                if (!TextUtils.isEmpty(postalcode)) {
			                	contact.setAddress(postalcode);
			                    break;
			                }
						} while (addresses.moveToNext());
					
					}
					addresses.close();
			
					contact.setDisplayName(name);
					contact.setPhoneNum(number);
					contact.setSortKey(sortKey);
					contact.setContactId(contactId);
					contact.setPhotoId(photoId);
					contact.setLookUpKey(lookUpKey);
					results.add(contact);
				}
			}
			return results;
		}
	}

}
