/*
 * Shows nearby accounts as an expandable list. Each group is an account map, and its one child row
 * joins the account's contacts, found in childMap under the group's "accountId", into one line of
 * " | "-separated names. Each name in that line opens ContactDetailActivity read-only. Group rows
 * take a whole-row listener and listeners for named subviews; getViewResId turns each subview's
 * R.id field name into an id by reflection. setData swaps both collections without calling
 * notifyDataSetChanged.
 */
package com.velnorel.android.adapter.crm.map;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.ContactDetailActivity;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.utils.StringUtils2;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 客户附近的各类功能
 */
public class ExpandableNearByAdapter extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * Account maps read by "accountId", "accountName", "distance", "address" and "isActive".
	 */
	private List<Map<String, String>> groupList;
	/**
	 * Keyed by account id; each list holds contact maps with "contactName" and "contactId".
	 */
	private Map<String, List<Map<String, String>>> childMap;
	/**
	 * Keys are R.id field names such as a subview's id name, not numeric ids; null until the
	 * setter is called.
	 */
	private Map<String, ItemClickListener> onItemControlClickListenerMap;
	private ItemClickListener onItemClickListener;
	
	/**
	 * @param context
	 * @param groupList
	 * @param list
	 */
	public ExpandableNearByAdapter(Context context,
			List<Map<String, String>> groupList, Map<String, List<Map<String, String>>> list) {
		this.context = context;
		this.groupList = groupList;
		this.childMap = list;
		// Both listeners stay null until set; getGroupView checks each before use.
		this.onItemClickListener = null;
		this.onItemControlClickListenerMap = null;
	}

	/**
	 * @param groupList
	 * @param list
	 */
	public void setData(List<Map<String, String>> groupList, Map<String, List<Map<String, String>>> list) {
		// Rows already shown keep their old content until the list asks for views again.
		this.groupList = groupList;
		this.childMap = list;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnItemControlClickListenerMap(
			Map<String, ItemClickListener> listenerMap) {
		this.onItemControlClickListenerMap = listenerMap;
	}

	/**
	 * Returns the whole contact list of the group's account, or null, whatever childPosition is,
	 * matching the single child per group.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Map<String, String> group = groupList.get(groupPosition);
		return childMap.get(group.get("accountId"));
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.account_nearby_listview_item_child_view, null);
		}
		// 连接人列表主题
		List<Map<String, String>> childList = childMap.get(groupList.get(groupPosition).get("accountId"));
		// Null or empty gives blank text, which also clears a reused view that showed another
		// account's contacts.
		if (childList != null && !(childList.size() == 0)) {
			List<Map<String, String>> list = childMap.get(groupList
					.get(groupPosition).get("accountId"));
			StringBuilder contactList = new StringBuilder();
			// One name gets no separator; more names are each followed by " | " and the last 3
			// characters are then cut, e.g. "ab", "cde" gives "ab | cde | " and then "ab | cde".
			if (list.size() == 1) {
				contactList.append(list.get(0).get("contactName"));
			} else {
				for (Map<String, String> contact : list) {
					contactList.append(contact.get("contactName")).append(" | ");
				}
				contactList.delete(contactList.length() - 3,
						contactList.length());
			}

			TextView contactListTV = (TextView) convertView
					.findViewById(R.id.account_listview_item_child_contact);
			SpannableString ssb = new SpannableString(contactList.toString());
			int start = 0;
			int end = 0;
			// 设置连接人列表的点击事件
			for (int i = 0; i < list.size(); i++) {
				final String contactName = list.get(i).get("contactName");
				final String contactId = list.get(i).get("contactId");
				// Span bounds follow the joined text: each name covers its own length and end += 3
				// skips the separator, e.g. "ab | cde" gives spans 0..2 and 5..8.
				start = end;
				end = start + contactName.length();
				if (i == 0) {
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(widget.getContext(),
									ContactDetailActivity.class);
							intent.putExtra("contactId", contactId);
							// The detail screen gets the contact's id and the "READONLYPAGE" page
							// status.
							intent.putExtra("pageStatus", "READONLYPAGE");
							widget.getContext().startActivity(intent);
						}
					}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(widget.getContext(),
									ContactDetailActivity.class);
							intent.putExtra("contactId", contactId);
							intent.putExtra("pageStatus", "READONLYPAGE");
							widget.getContext().startActivity(intent);
						}
					}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				end += 3;
			}
			contactListTV.setText(ssb);
			// Without LinkMovementMethod the TextView does not deliver clicks to the
			// ClickableSpans.
			contactListTV.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			((TextView) convertView.findViewById(R.id.account_listview_item_child_contact)).setText("");
		}
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the joined contact line built in getChildView.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.account_nearby_listview_item_view, null);
		}
		final Map<String, String> item = (Map<String, String>) getGroup(groupPosition);

		TextView accountNameTV = (TextView) convertView.findViewById(R.id.account_nearby_listview_accountname);
		TextView distanceTV = (TextView) convertView.findViewById(R.id.account_nearby_listview_distance);
		TextView addressTV = (TextView) convertView.findViewById(R.id.account_nearby_listview_address);
		TextView contactNumberTV = (TextView) convertView.findViewById(R.id.account_nearby_listview_contact_number);
		ImageView contactsImage = (ImageView) convertView.findViewById(R.id.account_nearby_listview_contacts);
	    TextView telephone = (TextView) convertView.findViewById(R.id.account_nearby_listview_call);
	    
	    // The fa_user icon is rebuilt on each bind with the dark gray color, size 20 and alpha
	    // 222.
	    IconDrawable id = new IconDrawable(this.context, IconGlyph.fa_user);
	    id.setColorRes(R.color.dark_gray_noalpha).setSize(20).setAlpha(222);
	    contactsImage.setImageDrawable(id);
	    
		accountNameTV.setText(item.get("accountName"));
		// Only the exact string "true" gives the blue name; a missing, empty or other value gives
		// black, and setting both colors resets reused views.
		if (item.containsKey("isActive") && !StringUtils2.isEmpty(item.get("isActive"))
				&& "true".equals(item.get("isActive"))) {
			accountNameTV.setTextColor(this.context.getResources().getColor(R.color.active_blue));
		} else {
			accountNameTV.setTextColor(this.context.getResources().getColor(R.color.black));
		}
		distanceTV.setText(item.get("distance"));
		
		String addressItem = item.get("address");
		addressTV.setText(addressItem);
		// Only the text before the first "$$" is shown, e.g. "abc$$xyz" shows "abc".
		if (addressItem != null && !"".equals(addressItem) && addressItem.contains("$$")) {
			addressItem = addressItem.split("\\$\\$")[0];
			addressTV.setText(addressItem);
			
		}
		// A missing childMap entry counts as zero contacts here, as in getChildView and
		// isChildSelectable.
		if (childMap.get(item.get("accountId")) == null) {
			contactNumberTV.setText("0");
		} else {
			contactNumberTV.setText("" + childMap.get(item.get("accountId")).size());
		}

		if (onItemControlClickListenerMap != null) {
			for (String resName : onItemControlClickListenerMap.keySet()) {
				// An unknown name gives -1, findViewById then returns null, and that entry is
				// skipped.
				View view = convertView.findViewById(getViewResId(resName));
				final ItemClickListener listener = onItemControlClickListenerMap
						.get(resName);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// The listener gets the clicked subview and the map of the group bound
							// at this time.
							listener.onClick(view, item);
						}
					});
				}
			}
		}
		if (onItemClickListener != null) {
			// Set again on each bind so a reused row reports its current account.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClickListener.onClick(v, item);
				}
			});
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		Map<String, String> group = groupList.get(groupPosition);
		String key = group.get("accountId");
		// A child is selectable only when the account has at least one contact.
		return childMap.get(key) != null && childMap.get(key).size() > 0;
	}
	
	// Resolves an R.id field by name; returns -1 when it cannot be found
	private int getViewResId(String resName){
		try {
		   // getField finds the public static field on R.id; get(null) reads it without an
		   // instance and its text is parsed back to an int.
		   Field field = R.id.class.getField(resName);
		   return Integer.valueOf(field.get(null).toString());
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		} catch (NumberFormatException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return -1;
	}
}
