/*
 * Builds a record list for one home-page tab: a full-size XListView with a hidden, centered "no
 * data" label stacked above it. The entityName argument picks the list controller, and the userId
 * argument limits the records to that owner, newest modification first. Result codes forwarded
 * from MyHomePageActivity remove the matching record from the list. Scroll events pass
 * FileSizeUtils.isAtTop for the list to the drag layout.
 */
package com.velnorel.android.activity.common.mycenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.utils.FileSizeUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.DragTopLayout;

/**
 * @Description : 用于每个联系人的个人主页的列表显示fragment
 *
 */
public class MyHomePageFragment extends Fragment implements AbsListView.OnScrollListener{

	/**
	 * Chosen once in setupList; every later removal goes through it.
	 */
	BaseListAdapter listController;

	private String entityName;

	private TextView emptyView;

	private DragTopLayout dragLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout relLayout = new RelativeLayout(getActivity());

		// Read before setupList, which branches on it, and kept for getEntityName, which the
		// activity uses to find this tab.
		entityName = (String) getArguments().get("entityName");

		// Both children share these match-parent params. The label is added after the list, so it
		// draws over it when visible.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		XListView listView = new XListView(getActivity());
		listView.setLayoutParams(params);
		relLayout.addView(listView);

		emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(params);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(LanguageManager
				.translate("temporarilyNoData"));
		emptyView.setTextSize(22);
		emptyView.setTextColor(Color.parseColor("#C4C4C4"));
		relLayout.addView(emptyView);

		// Starts hidden and is handed to the controller through setTitleView.
		emptyView.setVisibility(View.GONE);

		setupList((String) getArguments().get("userId"), listView);
		return relLayout;
	}

	private void setupList(String userId, XListView listView) {
		listView.setOnScrollListener(this);
		// Every branch except Notification appends the owner filter and sort. For Task with userId
		// u1 the criteria is " ( systemTypeCode = 4 and owningUser = 'u1' ) order by modifiedOn
		// desc ".
		if ("Activity".equals(entityName)) {
			listController = new EventListView(getActivity(), "Activity",
					" ( systemTypeCode {not in (3,4,5,6)} and owningUser = '"
							+ userId + "' ) order by modifiedOn desc ",
					listView);
		} else if ("Fresh".equals(entityName)) {
			listController = new FreshListController(getActivity(), "Fresh",
					" ( finished = 1 and owningUser = '" + userId
							+ "' ) order by modifiedOn desc ", listView);
		}else if ("Task".equals(entityName)) {
			listController = new EventListView(getActivity(), "Task",
					" ( systemTypeCode = 4 and owningUser = '" + userId
							+ "' ) order by modifiedOn desc ", listView);
		}else if ("Approval".equals(entityName)) {
			listController = new ApprovalListView(getActivity(), "Approval",
					" ( owningUser = '" + userId
							+ "' )  order by modifiedOn desc ", listView);
		}else if ("AccountPool".equals(entityName)) {
			listController = new HighSeasListFragment(getActivity(), "AccountPool", 
					" ( owningUser = '" + userId + "' ) order by modifiedOn desc ", listView);
		}else if("Notification".equals(entityName)){
			listController = new MessageNotifyListFragment(getActivity(), "Notification", listView);
		} else {
			// Any name not matched above, such as SalesOrder, is shown through
			// CustomizableListFragment2.
			listController = new CustomizableListFragment2(getActivity(),
					entityName, " ( owningUser = '" + userId
							+ "' ) order by modifiedOn desc ", listView); 
		}
		// createView runs before setTitleView, so the controller has its view when it receives the
		// label.
		listController.createView();
		listController.setTitleView(emptyView);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A 1102 result removes by activityId when that extra is present, otherwise by approvalId.
		// 5008 removes by activityId. Both 3106 branches remove by entityId.
		if(resultCode == 1102 && data.hasExtra("activityId")) {
			listController.removeRecord(data.getStringExtra("activityId"));
		} else if (resultCode == 1102) {
			listController.removeRecord(data.getStringExtra("approvalId"));
		} else if (resultCode == 5008) {
			listController.removeRecord(data.getStringExtra("activityId"));
		} else if (requestCode== 6020 && resultCode == 3106) {
			listController.removeRecord(data.getStringExtra("entityId"));
		} else if (resultCode == 3106) {
			listController.removeRecord(data.getStringExtra("entityId"));
		} 
	}
	
	public String getEntityName() {
		return this.entityName;
	}

	public void setDragLayout(DragTopLayout dragLayout) {
		this.dragLayout = dragLayout;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//ignore
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Without a drag layout, scrolling only moves the list.
		if(dragLayout!=null){
			dragLayout.setIntercept(FileSizeUtils.isAtTop(view));
		}
	}

}
