/*
 * Shows a pageable list of messages, newest first, in an XListView with pull-to-refresh and
 * load-more. loadMessages handles all three cases: it sets the page offset, posts a query for 20
 * Message rows, then replaces or appends the rows, updates the has-more state and stops the
 * refresh indicators. The first successful load creates the adapter and the item click handler
 * through showMessages, and later loads feed that same adapter. Tapping a row opens
 * KF53MessageInfoActivity with that row's messageId.
 */
package com.velnorel.android.activity.kf53;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 消息列表
 * 
 */
public class KF53MessageListActivity extends BaseActivity implements XListView.XListViewListener {

	private KF53MessageListAdapter adapter;
	/**
	 * The adapter holds this same list object, so rows appended on load-more land directly in the
	 * adapter's data.
	 */
	private List<Map<String, String>> messages;
	private XListView listView;
	private TextView emptyView;
	private ImageView backButton;
	private String fieldNames = "talk_id@@@company_id@@@id6d@@@msg@@@msg_time@@@type@@@createdBy@@@owningUser@@@owningBusinessUnit@@@createdOn";
	/**
	 * Index of the first row of the most recently requested page, changing in steps of 20.
	 */
	private int offset = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kefu53_message_list_activity);
		initViews();
		loadMessages(true, false);
		bindListeners();
	}

	/**
	 * 初始化控件及列表
	 * 
	 */
	private void initViews() {

		backButton = (ImageView) findViewById(R.id.kefu53_message_list_activity_backbtn);
		
		listView = (XListView) findViewById(R.id.kefu53_message_list_activity_listview);
		emptyView = (TextView) findViewById(R.id.emptyText);
		emptyView.setText(LanguageManager.translate("temporarilyNoData"));
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * 加载消息列表
	 * 
	 * @param isInitial
	 *            是否是初始化加载
	 * @param isGetMore
	 *            是否是加载更多
	 */
	private void loadMessages(final boolean isInitial, final boolean isGetMore) {
		RequestParams params = new RequestParams();
		// Load-more advances by one page and anything else starts over; two load-mores after a
		// refresh request rows from 40, and if the second fails the offset steps back to 20.
		if (isGetMore) {
			offset += 20;
		} else {
			offset = 0;
		}
		params.put("firstResult", offset);
		params.put("maxResults", 20);
		params.put("entityName", "Message");
		params.put("criteria", String.format("(1=1) order by createdOn desc "));
		params.put("fieldNames", fieldNames);
		HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (JsonUtils.hasErrorField(content)) {
					ToastUtils.showToast(KF53MessageListActivity.this, JsonUtils.getErrorOrFallback(content, ""));
					if (isGetMore) {
						// Undoes the advance so the next load-more requests the same page again.
						offset -= 20;
					}
					refreshListView();
				} else {
					DynamicListViewJsonEntity dynamicList = JsonUtils.parseDynamicListView(content);
					List<Map<String, String>> objects = dynamicList.getData();
					if (isGetMore) {
						// An empty page means the end was reached; a null page takes the else
						// branch.
						if (null != objects && objects.size() < 1) {
							ToastUtils.showToast(KF53MessageListActivity.this, LanguageManager.translate("noMore"));
							listView.showNoMoreData();
						} else {
							listView.showHasMoreData();
						}
						messages.addAll(dynamicList.getData());
						adapter.setNewData(messages);
						refreshListView();
					} else {
						// Only the first load, or a later one while no adapter exists, creates the
						// adapter and the click listener. Later loads reuse that adapter.
						if (isInitial || adapter == null) {
							messages = dynamicList.getData();
							showMessages(messages);
							if (!isInitial) {
								refreshListView();
							}
						} else {
							// A pull-to-refresh after the adapter exists tells the user the list
							// is current and swaps in the new rows.
							ToastUtils.showToast(KF53MessageListActivity.this, LanguageManager.translate("isNewest"));
							messages = dynamicList.getData();
							adapter.setNewData(messages);
							refreshListView();
						}
						// Only a full page of 20 rows keeps load-more offered; a page of 13 rows,
						// for example, marks the end.
						if (null != objects && objects.size() == 20) {
							listView.showHasMoreData();
						}
						else{
							listView.showNoMoreData();
						}
					}
					// The empty view is set only when a list came back and it has no rows.
					if (messages != null && messages.size() < 1) {
						listView.setEmptyView(emptyView);
					}
					DialogUtils.dismissLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (isGetMore) {
					offset -= 20;
				}
				refreshListView();
			}
		});
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.kefu53_message_list_activity_backbtn:
			finish();
			ActivityTransitions.finishWithTransition(this);
			break;
		default:
			break;
		}

	}

    /**
     * Builds the adapter and click handler; loadMessages calls this only on the first load, or on
     * a later one while no adapter exists.
     */
    protected void showMessages(List<Map<String, String>> messages) {
		adapter = new KF53MessageListAdapter(KF53MessageListActivity.this, messages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is one less than the list position, so position 1 maps to the
				// first message.
				Map<String, String> clickItem = adapter.getItem(position - 1);
				Intent intent = new Intent(KF53MessageListActivity.this, KF53MessageInfoActivity.class);
                intent.putExtra("messageId", clickItem.get("messageId")); // 传递当前点击的消息ID
                startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		loadMessages(false, false);
	}

	@Override
	public void onLoadMore() {
		// Before the first successful load there is no adapter, so load-more becomes a plain
		// reload from offset 0.
		loadMessages(false, adapter != null);
	}

	/**
	 * Stops both indicators, whichever one was running, and records the current time as the last
	 * refresh.
	 */
	private void refreshListView() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

}
