/*
 * Pager adapter that shows a list of events, one page per entry, each entry a string map read for
 * its systemTypeCode, createdOn and content keys. instantiateItem reuses the view cached for a
 * position or inflates a new one, fills in the type label, relative creation time and scrollable
 * content, and adds the view to the container. destroyItem detaches a page but keeps it cached.
 * The prior and next buttons on each page move the ViewPager passed in, with a translated toast at
 * either end.
 */
package com.velnorel.android.activity.crm.phone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventPagerAdapter extends PagerAdapter {

	private Context context = null;
	private List<Map<String, String>> data = null;
	private View currentView = null;
	private ViewPager viewPager = null;

	/**
	 * Page views by position. Entries are added on instantiate and never removed, so a position
	 * shown again gets its old view back and rebinds it.
	 */
	private Map<Integer, View> viewCache = new HashMap<Integer, View>();

	public EventPagerAdapter(Context context, List<Map<String, String>> data, ViewPager viewPager) {
		this.context = context;
		this.data = data;
		this.viewPager = viewPager;
	}

	/**
	 * 返回页面总数
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * 在instantiateItem(ViewGroup, int)创建了这种视图对象，则返回true。
	 * 在给定位置创建的视图可以被作为真正的View添加。
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return (view == object);
	}

	/**
	 * 移除指定位置上的一个view
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the cached view for this position is detached. It stays in viewCache for reuse.
		View view = viewCache.get(position);
		if (view != null && view.getParent() != null)
			container.removeView(view);
	}

	/**
	 * 在ViewPager中实例化给定位置的视图
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reuse this position's cached view, or inflate a new one with no parent so it can be
		// added below.
		currentView = viewCache.get(position);
		if (currentView == null) {
			currentView = LayoutInflater.from(context).inflate(R.layout.fcw_events_viewpager_adapter_layout, null);
		}
		// 获取当前位置的对象
		Map<String, String> item = data.get(position);

		// 获取当前控件实例
		TextView systemTypeTV = (TextView) this.currentView.findViewById(R.id.fcw_ela_systemTypeCode_tv);
		TextView createdOnTV = (TextView) currentView.findViewById(R.id.fcw_ela_createdOn_tv);
		TextView createdOnHintTV = (TextView) currentView.findViewById(R.id.fcw_ela_createdOnHint_tv);
		TextView contentTV = (TextView) currentView.findViewById(R.id.fcw_ela_content_tv);

		String typeText = this.getActivityTypeText(item.get("systemTypeCode"));

		// With no type text, the creation-time hint is hidden and the type label keeps whatever
		// text the view already had.
		if (typeText == null || "".equals(typeText.trim())) {
			createdOnHintTV.setVisibility(View.INVISIBLE);
		} else {
			systemTypeTV.setText(typeText);
		}

		String createdOn = item.get("createdOn");

		if (createdOn == null || createdOn.trim().equals("")) {
			createdOnTV.setText("");
		} else {
			// The separator passed to formatRelativeDate follows the stored value: a value
			// containing "T" uses "T", anything else uses a space.
			if (createdOn.indexOf("T") > -1) {
				createdOnTV.setText(DateUtils.formatRelativeDate(context, createdOn, "T"));
			} else {
				createdOnTV.setText(DateUtils.formatRelativeDate(context, createdOn, " "));
			}
		}

		contentTV.setText(item.get("content") == null ? "" : item.get("content"));
		contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());

		View showPriorEventBtn = currentView.findViewById(R.id.fcw_ela_showPriorEvent_btn);
		View showNextEventBtn = currentView.findViewById(R.id.fcw_ela_showNextEvent_btn);

		// Both navigation buttons appear only with two or more events. A single event hides them.
		if (data.size() > 1) {
			showPriorEventBtn.setVisibility(View.VISIBLE);
			showNextEventBtn.setVisibility(View.VISIBLE);

			// 上一条事件按钮点击事件
			showPriorEventBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPriorEvent(v);
				}
			});

			// 下一条事件按钮点击事件
			showNextEventBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNextEvent(v);
				}
			});
		} else {
			showPriorEventBtn.setVisibility(View.INVISIBLE);
			showNextEventBtn.setVisibility(View.INVISIBLE);
		}

		// A cached view may still be attached to a parent, and addView throws if the child already
		// has one, so it is detached first.
		ViewParent currViewParent = currentView.getParent();
		if (currViewParent != null) {
			((ViewGroup) currentView.getParent()).removeView(currentView);
		}

		container.addView(currentView);

		viewCache.put(position, currentView);

		return currentView;
	}

	private void showPriorEvent(View v) {
		// On the first page a toast is shown instead of moving. Otherwise the pager scrolls one
		// page back with animation.
		if (viewPager.getCurrentItem() == 0) {
			ToastUtils.showToast(context, LanguageManager.translate("noMore"));
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
		}
	}

	private void showNextEvent(View v) {
		// The last index is getCount() - 1; with five events that is 4.
		if (viewPager.getCurrentItem() == this.getCount() - 1) {
			ToastUtils.showToast(context, LanguageManager.translate("noMore"));
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	}

	// 得到活动的类型
	private String getActivityTypeText(String systemTypeCodeValue) {
		// Null or blank codes give an empty string, which makes instantiateItem hide the hint.
		if (systemTypeCodeValue == null || "".equals(systemTypeCodeValue.trim())) {
			return "";
		}

		String result;

		try {
			// The untrimmed string is parsed. "3" gives the SMS text, while " 3" or "x" throws and
			// falls back to the generic activity text, as do 7 and any unlisted number.
			switch (Integer.valueOf(systemTypeCodeValue)) {
			case 7:
				result = LanguageManager.translate("activity");
				break;
			case 1:
				result = LanguageManager.translate("activityTypePhone");
				break;
			case 3:
				result = LanguageManager.translate("SMS");
				break;
			case 2:
				result = LanguageManager.translate("activityTypeVisit");
				break;
			case 8:
				result = LanguageManager.translate("activityTypeOnlineCommunication");
				break;
			case 9:
				result = LanguageManager.translate("activityTypeEmail");
				break;
			default:
				result = LanguageManager.translate("activity");
				break;
			}
		} catch (NumberFormatException e) {
			result = LanguageManager.translate("activity");
		}

		return result;
	}
}
