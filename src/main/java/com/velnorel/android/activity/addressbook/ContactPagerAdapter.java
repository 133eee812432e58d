package com.velnorel.android.activity.addressbook;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The two pages of the address book: colleagues by name and colleagues by unit.
 */
class ContactPagerAdapter extends PagerAdapter {

	private final AddressBookActivity activity;
	private final List<View> pageViews;

	ContactPagerAdapter(AddressBookActivity activity, List<View> pageViews) {
		this.activity = activity;
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}
}
