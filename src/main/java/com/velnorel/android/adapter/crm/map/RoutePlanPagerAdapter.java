/*
 * Pages through route plan summaries. The constructor inflates one view per plan into pageViews.
 * instantiateItem fills that view's title, time and distance, adds it to the pager and returns it,
 * and destroyItem removes the same view. Because the page object is the view itself,
 * isViewFromObject compares by identity.
 */
package com.velnorel.android.adapter.crm.map;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 路逕详情用于展示各个方案的概要信息
 */
public class RoutePlanPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * One view per plan, indexed by page position; built only in the constructor.
	 */
	private List<View> pageViews;
	private List<Map<String, String>> routePlans;

	/**
	 * @param context
	 * @param routePlans
	 */
	public RoutePlanPagerAdapter(Context context, 
			List<Map<String, String>> routePlans) {
		this.context = context;
		this.routePlans = routePlans;
		this.pageViews = new ArrayList<View>();
		
		fillPageViews(context);
	}
	
	private void fillPageViews(Context context) {
		pageViews.clear();
		// Null plans give no views, and getCount then returns 0.
		if (routePlans != null) {
			for (int i = 0; i < routePlans.size(); i++) {				
				View displayView = LayoutInflater.from(context).inflate(R.layout.go_here_route_plan_activity_viewpager_item
						, null);
				pageViews.add(displayView);
			}
		}
	}
	
	@Override
	public int getCount() {
		return (routePlans == null) ? 0 : routePlans.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity matches a page to its view.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		
		TextView title = (TextView) view.findViewById(R.id.routeplan_item_title);
		TextView time = (TextView) view.findViewById(R.id.routeplan_time);
		TextView distance = (TextView) view.findViewById(R.id.routeplan_distance);
		
		time.setText(routePlans.get(position).get("transitTime"));
		distance.setText(routePlans.get(position).get("transitDistance"));
		// Pages are numbered from 1, e.g. position 0 shows the translated "program" text followed
		// by 1.
		title.setText(LanguageManager.translate("program") + (position + 1));
		
		((ViewPager) container).addView(view);

		return view;
	}
}
