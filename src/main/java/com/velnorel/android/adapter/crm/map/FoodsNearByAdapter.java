/*
 * Lists nearby food places with the nearby-account row layout, showing each map's name, distance
 * and address with the contacts section hidden. A whole-row listener and listeners keyed by R.id
 * field names are attached on each bind; getViewResId resolves those names by reflection.
 * setNewData and remove change the data without calling notifyDataSetChanged.
 */
package com.velnorel.android.adapter.crm.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.adapter.ItemClickListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class FoodsNearByAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Maps read by "accountName", "distance" and "address".
	 */
	private List<Map<String, String>> listData;

	private Map<String, ItemClickListener> onItemControlClickListenerMap;

	private ItemClickListener onItemClickListener;

	/**
	 * @param context
	 * @param list
	 */
	public FoodsNearByAdapter(Context context,
			List<Map<String, String>> list) {

		this.context = context;
		this.listData = list;
		this.onItemClickListener = null;
		this.onItemControlClickListenerMap = null;
	}

	/**
	 * @param list
	 */
	public void setNewData(List<Map<String, String>> list) {
		// The caller must notify the adapter for the new list to show.
		this.listData = list;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnItemControlClickListenerMap(
			Map<String, ItemClickListener> listenerMap) {
		this.onItemControlClickListenerMap = listenerMap;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		// Removes from the list object handed in, so the caller's list changes too and later
		// positions move down by one.
		this.listData.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.account_nearby_listview_item_view, null);
		}
		// getItem returns the raw map from listData.
		final Map<String, String> item = (Map<String, String>) getItem(position);

		TextView foodsNameTV = (TextView) convertView
				.findViewById(R.id.account_nearby_listview_accountname);
		TextView distanceTV = (TextView) convertView
				.findViewById(R.id.account_nearby_listview_distance);
		TextView addressTV = (TextView) convertView
				.findViewById(R.id.account_nearby_listview_address);
		TextView contactNumberTV = (TextView) convertView
				.findViewById(R.id.account_nearby_listview_contact_number);
		RelativeLayout contactsListLayout = (RelativeLayout) convertView
				.findViewById(R.id.account_nearby_listview_contacts_list);
		TextView telephone = (TextView) convertView
				.findViewById(R.id.account_nearby_listview_call);
		
		// Hidden on each bind because the shared row layout also carries the account contacts
		// section.
		contactsListLayout.setVisibility(View.GONE);
		
		foodsNameTV.setText(item.get("accountName"));
		distanceTV.setText(item.get("distance"));
		addressTV.setText(item.get("address"));

		if (onItemControlClickListenerMap != null) {
			for (String resName : onItemControlClickListenerMap.keySet()) {
				// An unknown name gives -1, no view is found, and that entry is skipped.
				View view = convertView.findViewById(getViewResId(resName));
				final ItemClickListener listener = onItemControlClickListenerMap
						.get(resName);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							listener.onClick(view, item);
						}
					});
				}
			}
		}
		if (onItemClickListener != null) {
			// Set again on each bind so a reused row reports its current item.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onItemClickListener.onClick(v, item);
				}
			});
		}

		return convertView;
	}

	// Resolves an R.id field by name; returns -1 when it cannot be found
	private int getViewResId(String resName) {
		try {
			Field field = R.id.class.getField(resName);
			// The static field is read with a null receiver and its text parsed to an int.
			return Integer.valueOf(field.get(null).toString());
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		} catch (NumberFormatException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return -1;
	}

	/**
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

}
