/*
 * Holds the shared settings of a list screen: a context, a key or request parameters, a URL and
 * action, and optionally a footer view, list view, data list and title view. Each overloaded
 * constructor fills its own subset of these, and subclasses read them back through the getters.
 * Subclasses must supply the row view through createView and may override the empty onResponse and
 * removeRecord hooks. setEnabled and isEnabled only store and return a flag.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.crm.listview.XListView;

import java.util.List;
import java.util.Map;

public abstract class BaseListAdapter  implements XListView.XListViewListener{
	private Context context;
	private String key;
	private RequestParams requestParams;
	private String action;
	private String url;
	private View footerView;
	private XListView listView;
	private List<Map<String, String>> dataList;
	private TextView titleView;
	/**
	 * Starts true, and only setEnabled changes it.
	 */
	private boolean enabled = true;
	
	/**
	 * Leaves every reference field null; afterwards only key and titleView can be filled in,
	 * through their setters.
	 */
	public BaseListAdapter() {
	}
	

	public BaseListAdapter(Context context, String key, String url) {
		this.context = context;
		this.key = key;
		this.url = url;
	}

	public BaseListAdapter(Context context,RequestParams requestParams,String url,String action){
		this.context = context;
		this.requestParams = requestParams;
		this.url = url;
		this.action = action;
	}
	
	public BaseListAdapter(Context context,String key, String url,List<Map<String, String>> dataList){
		this.context = context;
		this.key = key;
		this.url = url;
		this.dataList = dataList;
	}
	
	public BaseListAdapter(Context context,RequestParams requestParams,String url,String action,View footerView){
		this(context, requestParams,url,action);
		this.footerView = footerView;
	}
	
	/**
	 * Takes url before key, the reverse of the three-argument overload it delegates to, so callers
	 * must pass them in this order.
	 */
	public BaseListAdapter(Context context,String url,String key,String action,XListView listView){
		this(context, key, url);
		this.action = action;
		this.listView = listView;
	}
	
	protected Context getContext() {
		return context;
	}
	
	protected String getKey() {
		return key;
	}

	protected void setKey(String key) {
		this.key = key;
	}

	protected RequestParams getRequestParams() {
		return requestParams;
	}
	
	protected String getAction() {
		return action;
	}
	
	protected View getFooterView(){
		return footerView;
	}
	
	public List<Map<String, String>> getDataList() {
		return dataList;
	}
	
	public String getUrl() {
		return url;
	}
	
	public XListView getListView(){
		return listView;
	}
	
	public abstract View createView();
	
	public void onResponse(ViewClickListener view){
		
	}
	
	/**
	 * Does nothing unless a subclass overrides it, the same as onResponse.
	 */
	public void removeRecord(String id){
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public void setEnabled(boolean enabled) {
		this.enabled  = enabled;
		
	}
	
	public boolean isEnabled() {
		return enabled;
	}

}
