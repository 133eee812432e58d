/*
 * Lets the user pick an account name by searching business information on the server, or keep the
 * typed text as it is. Typing schedules a search that runs 400 ms after the last non-empty change;
 * searchAccounts posts the term and, on a response containing labels, replaces accountList and the
 * adapter. Picking a row returns its label, and Save returns the raw text, both with result code
 * 2019 and the entityName received on launch. An accountName passed in the Intent is searched
 * immediately when the screen opens.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectAccountFromBusinessInfoActivity extends BaseActivity {

	/**
	 * Rows parsed from the last matching response; each map is read only for its "label" key.
	 */
	private ArrayList<HashMap<String, String>> accountList;
	private ImageView backImage;
	private TextView saveView;
	private EditText searchEdit;
	private ListView resultList;
	private AccountAdapter adapter;
	private Handler handler;
	/**
	 * The pending delayed search, kept so the next keystroke can cancel it.
	 */
	private Runnable searchRunnable;
	private String entityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.debug("oncreate", "oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_account_from_business_info_activity_layout);
		accountList = new ArrayList<HashMap<String, String>>();
		handler = new Handler();
		backImage = (ImageView) findViewById(R.id.select_account_from_business_info_activity_back_img);
		saveView = (TextView) findViewById(R.id.select_account_from_business_info_activity_save_tv);
		searchEdit = (EditText) findViewById(R.id.select_account_from_business_info_activity_edittext);
		resultList = (ListView) findViewById(R.id.select_tag_activity_all_tag_listview);
		searchEdit.setHint(LanguageManager
				.translate("pleaseInputAccountName"));
		saveView.setText(LanguageManager.translate("save"));

		Intent intent = getIntent();
		String accountName = intent.getStringExtra("accountName");
		entityName = intent.getStringExtra("entityName");
		// Text is set before bindListeners attaches the watcher, so the prefill triggers only this
		// direct search and not a second delayed one.
		if (!TextUtils.isEmpty(accountName)) {
			searchEdit.setText(accountName);
			searchAccounts(accountName);
		}
		bindListeners();
	}

	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Clearing the field schedules nothing, and a search already pending from earlier
				// text is not cancelled, so it still runs.
				if (!TextUtils.isEmpty(s)) {
					if (searchRunnable != null) {
						if (handler != null) {
							handler.removeCallbacks(searchRunnable);
						}
					}
					// Example: typing 'a', 'b', 'c' 100 ms apart cancels the first two runs and
					// searches only "abc", 400 ms after the last key.
					handler.postDelayed(
							(searchRunnable = new Runnable() {
								@Override
								public void run() {
									searchAccounts(s.toString());
								}
							}), 400);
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
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// accountList can be replaced by a newer response that parses to null or an empty
				// list while the adapter still shows older rows, so the position is checked before
				// use.
				if (accountList == null || pos >= accountList.size())
					return;
				HashMap<String, String> item = accountList.get(pos);
				Intent intent = new Intent();
				intent.putExtra("AccountName", item.get("label"));
				intent.putExtra("entityName", entityName);
				setResult(2019, intent);
				finish();
			}
		});
		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Save returns whatever is in the field, even if it matches no search result.
				intent.putExtra("AccountName", searchEdit.getText().toString());
				intent.putExtra("entityName", entityName);
				setResult(2019, intent);
				finish();
			}
		});
	}

	private void searchAccounts(String term) {
		RequestParams params = new RequestParams();
		params.put("term", term);
		HttpUtils.post("MobileBusinessCircle/queryBusinessInfoList", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// Server-reported errors take priority and show their message; a response
						// is treated as results only if it is non-empty and contains "label".
						if (JsonUtils.hasErrorField(response)) {
							ToastUtils
									.showToast(
											SelectAccountFromBusinessInfoActivity.this,
											JsonUtils.getErrorOrFallback(
													response, ""));
						} else if (!StringUtils2.isEmpty(response)
								&& response.contains("label")) {

							accountList = JsonUtils
									.parseJson(
											response,
											new TypeToken<ArrayList<HashMap<String, String>>>() {
											});
							// Only a non-empty list replaces the adapter; an empty one leaves the
							// previous rows on screen.
							if (accountList != null && accountList.size() > 0) {
								adapter = new AccountAdapter(
										SelectAccountFromBusinessInfoActivity.this,
										accountList);
								resultList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} else {
							ToastUtils.showToast(
									SelectAccountFromBusinessInfoActivity.this,
									LanguageManager.translate("notMatchedToBusinessInformation"));
						}
					}

				});
	}

	/**
	 * Binds each row map to a list row showing its label; positions match indexes in the list
	 * passed to the constructor.
	 */
	class AccountAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		private Context context;

		public AccountAdapter(Context context,
				ArrayList<HashMap<String, String>> accountList) {
			this.context = context;
			this.items = accountList;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows are identified by position only.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final HashMap<String, String> item;
			ViewHolder viewHolder;
			// Rows are inflated once and reused; the holder caches the child views so findViewById
			// runs only on inflation.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.select_tag_activity_all_tags_listview_item,
						null);

				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.select_tag_activity_all_tags_listview_item_tag_name);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.select_tag_activity_all_tags_listview_item_img);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			item = items.get(position);

			viewHolder.nameView.setText(item.get("label"));
			return convertView;
		}

		class ViewHolder {

			TextView nameView;

			ImageView iconView;
		}
	}
}
