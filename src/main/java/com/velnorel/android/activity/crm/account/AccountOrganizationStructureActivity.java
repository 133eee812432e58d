/*
 * Fetches the account hierarchy for the "accountId" extra from "mobileApp/getAccountMap" and shows
 * it as a tree list; tapping a row opens that account's home page. The JSON reply is flattened
 * depth-first into one root node plus a flat list of all descendants, each carrying an id, its
 * parent's id and its depth. The adapter is built only after parsing ends, through a message to
 * refreshHandler. onItemClick reads nodes back from that adapter.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.TreeNode;
import com.velnorel.android.adapter.TreeViewAdapter;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account organization structure
 */
public class AccountOrganizationStructureActivity extends BaseActivity
		implements AdapterView.OnItemClickListener {
	
	private ListView treeListView;
	private TreeViewAdapter treeAdapter;
	private LayoutInflater inflater;
	private String accountId;

	/**
	 * rootNodes receives the single top node; treeNodes receives every descendant in depth-first
	 * order.
	 */
	private ArrayList<TreeNode> rootNodes = new ArrayList<TreeNode>();
	private ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();

	/**
	 * Running id counter shared by the recursion; each addChildNodes call raises it by one, so
	 * every node gets a distinct id.
	 */
	private int nodeCounter = 0;

	/**
	 * Created with the activity, so handleMessage runs on the main thread; it builds and attaches
	 * the adapter from the finished node lists.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			treeAdapter = new TreeViewAdapter(rootNodes, treeNodes, inflater,
					accountId);
			treeListView.setAdapter(treeAdapter);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_organization_structure_activity);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		treeListView = (ListView) findViewById(R.id.account_organization_structure_activity_listview);

		accountId = getIntent().getStringExtra("accountId");

		// 加载组织结构
		loadOrganization();

		this.treeListView.setOnItemClickListener(this);

	}

	/**
	 * 初始化
	 */
	private void loadOrganization() {
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		HttpUtils.sendRequest("mobileApp/getAccountMap", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						LogUtils.d("AsyncHttpClient", content);
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(
									AccountOrganizationStructureActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							try {

								JSONObject json = new JSONObject(content);
								// The root's id argument is read before addChildNodes runs, so the
								// root gets 0 and its children's parent id is 0. The recursion's
								// return value tells whether the root has children.
								rootNodes.add(new TreeNode(json.getString("id"),
										json.getString("name"), 0, nodeCounter,
										-1, addChildNodes(json
												.getJSONArray("children"),
												nodeCounter, 1), true));
								refreshHandler.sendEmptyMessage(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * For example, a root with children A (which has child A1) and B gives root 0, A 1 (parent 0),
	 * A1 2 (parent 1) and B 3 (parent 0). Ids follow depth-first order because each child's
	 * subtree is numbered before its next sibling.
	 */
	private boolean addChildNodes(JSONArray childnodes, int iparentnodeid,
			int idepth) throws JSONException {
		nodeCounter++;
		int length = childnodes.length();
		for (int i = 0; i < length; i++) {
			JSONObject json = childnodes.getJSONObject(i);
			treeNodes.add(new TreeNode(json.getString("id"), json
					.getString("name"), idepth, nodeCounter, iparentnodeid,
					addChildNodes(json.getJSONArray("children"), nodeCounter,
							idepth + 1), true));
		}

		// True when this level had at least one child; the caller stores it in the parent node.
		return length > 0;
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Opens the tapped node's account, using the node's account id and display text as the
		// account name.
		TreeNode node = (TreeNode) treeAdapter.getItem(position);

		Intent accountIntent = new Intent(AccountOrganizationStructureActivity.this,
				AccountHomePageActivity.class);
		accountIntent.putExtra("accountId", node.getAccountId());
		accountIntent.putExtra("accountName", node.getContentText());
		startActivity(accountIntent);

	}

}
