/*
 * Fetches User records from the mobileApp/queryListView service at creation and shows them in the
 * list view. queryListView builds the request, and QueryListViewCallback either toasts the
 * server's error message or parses the answer and installs a DynamicListViewAdapter with the
 * address-book item layout. The list stays empty until that answer arrives.
 */
package com.velnorel.android.activity.test;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.ApiClient;

public class TestDynamicListViewActivity extends BaseActivity {
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_dynamic_list_view);


		listView = (ListView) findViewById(R.id.listView);

		queryListView();

	}

	/**
	 * Asks for at most one row, starting at the first, holding six User fields joined by the @@@
	 * separator; the criteria (1=1) matches every record.
	 */
	private void queryListView() {
		RequestParams params = new RequestParams();
		
		params.put("firstResult", "0");
		params.put("maxResults", "1");
		params.put("entityName", "User");
		params.put("fieldNames", "userName@@@mobilePhone@@@QQ@@@jobTitle@@@birthday@@@description");
		params.put("criteria", "(1=1)");
		
		ApiClient.post("mobileApp/queryListView",
				params, new QueryListViewCallback(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Lists the users of the answer in the address book's rows.
	 */
	static class QueryListViewCallback extends WiseResponseHandler {
		private final TestDynamicListViewActivity activity;

		QueryListViewCallback(TestDynamicListViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String response) {
			// On an error answer only a toast is shown, with an empty string as the fallback
			// message, and the list keeps whatever adapter it had.
			if (JsonUtils.isErrorResponse(response)) {
				ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response, ""));
				return;
			}
			DynamicListViewJsonEntity entity = JsonUtils.parseDynamicListView(response);
			activity.listView.setAdapter(new DynamicListViewAdapter(activity, entity, "AddressBook$",
					R.layout.address_book_list_item_view, "userName", "AddressBookUserName"));
		}
	}
}
