package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.ResultFieldBean;
import com.velnorel.android.model.ResultRecordBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Suggestions of the account box of the account-and-contact form: the accounts whose name holds the
 * typed text, asked of the server as the user types. Each row shows the account's name and keeps
 * the whole account (a ResultRecordBean as JSON) in a hidden view, from which the form copies the
 * account's id and fields.
 */
public class AutoCompleteTextAdapter extends BaseAdapter implements Filterable {

	private static final String FIELD_NAMES = "accountId@@@accountName@@@phone@@@fax@@@address@@@websiteURL";

	private final Context context;
	private List<ResultRecordBean> accounts = new ArrayList<ResultRecordBean>();

	public AutoCompleteTextAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_complete_textview_item, parent, false);
		}
		ResultRecordBean account = accounts.get(position);
		String name = "";
		for (ResultFieldBean field : account.getFields()) {
			if ("accountName".equals(field.getFieldName())) {
				name = String.valueOf(field.getValue());
			}
		}
		((TextView) convertView.findViewById(R.id.auto_complete_textview_label)).setText(name);
		((TextView) convertView.findViewById(R.id.auto_complete_textview_all_fields_data))
				.setText(JsonUtils.toJsonString(account));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<ResultRecordBean> found = constraint == null ? new ArrayList<ResultRecordBean>()
						: queryAccounts(constraint.toString());
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				accounts = (List<ResultRecordBean>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/** Runs on the filter's worker thread, so the request is made synchronously. */
	private List<ResultRecordBean> queryAccounts(String text) {
		final List<ResultRecordBean> found = new ArrayList<ResultRecordBean>();
		RequestParams params = new RequestParams();
		params.put("firstResult", "0");
		params.put("maxResults", "20");
		params.put("entityName", "Account");
		params.put("fieldNames", FIELD_NAMES);
		params.put("criteria", "(1=1) and accountName like '%" + text.replace("'", "''") + "%'");
		SyncHttpClient client = new SyncHttpClient();
		if (WiseApplication.getMobileToken() != null) {
			client.addHeader("mobileToken", WiseApplication.getMobileToken());
		}
		client.post(HttpUtils.getFullUrl("mobileApp/queryListView"), params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.hasErrorField(response)) {
					return;
				}
				for (Map<String, String> row : JsonUtils.parseDynamicListView(response).getData()) {
					ResultRecordBean account = new ResultRecordBean("Account");
					List<ResultFieldBean> fields = new ArrayList<ResultFieldBean>();
					for (String fieldName : FIELD_NAMES.split("@@@")) {
						ResultFieldBean field = new ResultFieldBean();
						field.setFieldName(fieldName);
						field.setValue(row.get(fieldName));
						fields.add(field);
					}
					account.setFields(fields);
					found.add(account);
				}
			}
		});
		return found;
	}
}
