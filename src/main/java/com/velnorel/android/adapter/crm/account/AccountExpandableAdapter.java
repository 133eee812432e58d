/*
 * Shows accounts in an expandable list. Each group is one account map from the entity's data list,
 * and each group has one child row. That child row joins all of the account's contact names with "
 * | " and makes each name a clickable span. Group rows are filled by looking up R.id fields by
 * name through reflection, so the ids come from the field list and fieldPrefix. When groupKey is
 * set, a header view appears only on the first account of each section letter. The listeners and
 * the contact pick factory are optional; set them before rows are bound. setNewData writes new
 * lists into the shared entity and rebinds.
 */
package com.velnorel.android.adapter.crm.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.InitialLetterFormatter;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.adapter.SortFormatter;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.model.crm.account.DynamicAccountExpandableListViewJsonEntity;
import com.velnorel.android.utils.ThirdPartyInit;

import java.util.List;
import java.util.Map;

public class AccountExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * Binds the section header text; it is always the InitialLetterFormatter made in the
	 * constructor.
	 */
	private SortFormatter groupViewHelper;

	private DynamicAccountExpandableListViewJsonEntity accountEntity;
	// account data list
	private List<Map<String, String>> accountList;
	// contactsByAccount map
	private Map<String, List<Map<String, String>>> contactsByAccount;
	/**
	 * Prefix of the R.id field names looked up for each list field, e.g. prefix "acc_" and field
	 * "name" give "acc_tvLabelName" for the label and "acc_tvName" for the value.
	 */
	private String fieldPrefix;
	private int layoutResId;
	/**
	 * groupKey is the map key whose value decides each row's section letter; hideViewId is the
	 * R.id field name of the section header view, which stays hidden when groupKey is empty.
	 */
	private String groupKey, hideViewId;
	private ItemClickListener groupClickListener;
	/**
	 * Keyed by R.id field name; each listener is attached to the view of that id in every group
	 * row and gets the row's map on click.
	 */
	private Map<String, ItemClickListener> childClickListeners;
	private OnGetViewListener2 viewBinder;
	/**
	 * When non-null, contact spans come from its createContactPickSpan instead of opening the
	 * contact page.
	 */
	private AccountGroupClickListener contactClickFactory = null;

	public AccountExpandableAdapter(Context context,
			DynamicAccountExpandableListViewJsonEntity entity,
			String fieldPrefix, int layoutResId, String groupKey,
			String hideViewId) {
		super();
		this.context = context;
		this.accountEntity = entity;

		// get account data list
		accountList = accountEntity.getData();
		// get contactsByAccount map
		contactsByAccount = accountEntity.getContacts();
		this.fieldPrefix = fieldPrefix;
		this.layoutResId = layoutResId;
		this.groupKey = groupKey;
		this.hideViewId = hideViewId;
		this.groupViewHelper = new InitialLetterFormatter();
		this.groupClickListener = null;
		this.childClickListeners = null;
		this.viewBinder = null;
	}

	public void setOnGetViewListener(OnGetViewListener2 viewBinder) {
		this.viewBinder = viewBinder;
	}

	public void setOnItemClickListener(ItemClickListener clickListener) {
		this.groupClickListener = clickListener;
	}

	public void setChildClickListeners(
			Map<String, ItemClickListener> clickListeners) {
		this.childClickListeners = clickListeners;
	}

	public void setContactClickFactory(AccountGroupClickListener clickListener) {
		this.contactClickFactory = clickListener;
	}

	/**
	 * The new lists go into the entity that every count and bind method reads, so
	 * notifyDataSetChanged makes the list view rebind against them.
	 */
	public void setNewData(List<Map<String, String>> accounts,
			Map<String, List<Map<String, String>>> contacts) {
		this.accountEntity.setData(accounts);
		this.accountEntity.setContacts(contacts);
		this.notifyDataSetChanged();
	}

	/**
	 * get Child item
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole contact list of the group's account, found by its "accountId" value,
		// whatever childPosition is, since each group has one child.
		return accountEntity.getContacts().get(
				accountEntity.getData().get(groupPosition).get("accountId"));

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The ids and names are read when the span is built, and a click opens ContactHomePageActivity
	 * in read-only page status with those values.
	 */
	private LinkClickableSpan createContactSpan(final Map<String, String> c,
			final Map<String, String> a) {
		final String contactId = c.get("contactId"), contactName = c
				.get("contactName"), accountId = a.get("accountId"), accountName = a
				.get("accountName");
		LinkClickableSpan ret = new LinkClickableSpan() {
			@Override
			public void onClick(View widget) {

				Intent intent = new Intent(widget.getContext(),
						ContactHomePageActivity.class);
				intent.putExtra("contactId", contactId);
				intent.putExtra("contactName", contactName);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				intent.putExtra("pageStatus", "READONLYPAGE");
				// Started from the clicked widget's context rather than the adapter's.
				widget.getContext().startActivity(intent);
			}

		};
		return ret;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater
					.from(context)
					.inflate(
							R.layout.account_contact_list_activity_account_list_item_child_view,
							null);
		}

		// Every account's accountId must map to a list in the contacts map, empty when it has no
		// contacts.
		if (this.accountEntity.getContacts().get(
				this.accountEntity.getData().get(groupPosition).get("accountId")).size() != 0) {
			List<Map<String, String>> contactList = this.accountEntity.getContacts()
					.get(this.accountEntity.getData().get(groupPosition)
							.get("accountId"));
			// get contact number

			int contactListCount = contactList.size();
			StringBuilder stringBuilder = new StringBuilder();
			// compose the contact names, separated by " | "
			if (contactListCount == 1) {
				stringBuilder.append(contactList.get(0).get("contactName"));
			} else {
				for (Map<String, String> contactMap : contactList) {
					stringBuilder.append(contactMap.get("contactName"))
							.append(" | ");
				}
				// remove the trailing separator
				stringBuilder.delete(stringBuilder.length() - 3,
						stringBuilder.length());
			}
			TextView childTextView = (TextView) convertView
					.findViewById(R.id.account_contact_list_activity_account_list_item_child_contact);
			SpannableString spannableString = new SpannableString(
					stringBuilder.toString());
			// Start offset of the current name in the joined text; for "Ann | Bo", Ann covers 0 to
			// 3 and Bo starts at 3 + 3 = 6.
			int beforeLength = 0;
			for (int i = 0; i < contactList.size(); i++) {
				String contactName = contactList.get(i).get("contactName");
				// Both branches advance the offset the same way; only the kind of span differs.
				if (this.contactClickFactory == null) {
					spannableString.setSpan(
							this.createContactSpan(contactList.get(i),
									this.accountEntity.getData().get(groupPosition)),
							beforeLength, beforeLength + contactName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					beforeLength = beforeLength + contactName.length() + 3; // skip " | "
				} else {
					spannableString.setSpan(
							this.contactClickFactory.createContactPickSpan(
									contactList.get(i),
									this.accountEntity.getData().get(groupPosition)),
							beforeLength, beforeLength + contactName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					beforeLength = beforeLength + contactName.length() + 3; // skip " | "
				}
			}
			childTextView.setText(spannableString);
			// LinkMovementMethod routes touches on the text to its clickable spans; without it the
			// spans would not react.
			childTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			TextView childTextView = (TextView) convertView
					.findViewById(R.id.account_contact_list_activity_account_list_item_child_contact);
			// Clears text left on a recycled view from another account.
			childTextView.setText("");
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row, even with no contacts; isChildSelectable decides
		// whether that row can be selected.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.accountEntity.getData().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.accountEntity.getData().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(this.layoutResId, null);
		}
		
		// To get the data of current position row
		final Map<String, String> item = (Map<String, String>) getGroup(groupPosition);

		// With a groupKey, the header shows the section letter only on the first row of its
		// section. Without a groupKey but with hideViewId, the header is always hidden.
		if(this.groupKey != null && !"".equals(this.groupKey)){

			TextView groupKeyViewHolder = (TextView) convertView.findViewById(getResourceId(hideViewId));
			// position is shown group and group position equals first position for the current section
			
				if (groupPosition == getPositionForSection(getSectionChar(groupPosition))) {
					if(groupKeyViewHolder != null){
						this.groupViewHelper.bindText(groupKeyViewHolder, item.get(this.groupKey));
						groupKeyViewHolder.setVisibility(View.VISIBLE);
					}
				} else {
					if(groupKeyViewHolder != null)
						groupKeyViewHolder.setVisibility(View.GONE);
				}
			}else if(this.hideViewId != null && !"".equals(this.hideViewId)){
				TextView groupKeyViewHolder = (TextView) convertView.findViewById(getResourceId(hideViewId));
				if(groupKeyViewHolder != null)
				groupKeyViewHolder.setVisibility(View.GONE);
			}
		
		// Each field binds two optional views. An unknown id makes getResourceId return -1,
		// findViewById then gives null, and that view is skipped.
		for (ListViewField field : this.accountEntity.getFieldList()) {
			TextView label = (TextView) convertView.findViewById(getResourceId(this.fieldPrefix
					+ "tvLabel" + capitalize(field.getFieldName())));
			if(label != null){
				label.setText(field.getDisplayLabel());
			}
			TextView value = (TextView) convertView.findViewById(getResourceId(this.fieldPrefix + "tv"
					+ capitalize(field.getFieldName())));
			if(value != null){
				value.setText(item.get(field.getFieldName()));
			}
		}
		if (this.childClickListeners != null) {
			// These listeners capture this row's item, so they are set again on each bind and
			// replace the ones a recycled row carried.
			for (final String id : this.childClickListeners.keySet()) {
				View v = convertView.findViewById(getResourceId(id));
				final ItemClickListener listener = this.childClickListeners.get(id);
				if (v != null) {
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onClick(v, item);
						}
					});
				}
			}
		}
		if (this.groupClickListener != null) {
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					groupClickListener.onClick(v, item);
				}
			});
		}
		// Runs after all binding above, so it sees and can change the fully bound row.
		if (this.viewBinder != null) {
			this.viewBinder.onGetView(groupPosition, convertView, parent, item);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The child row is selectable only when the account has at least one contact.
		if (this.accountEntity.getContacts().get(
				accountEntity.getData().get(groupPosition).get("accountId")).size() != 0) {
			return true;
		}
		return false;
	}

	// *********************************************************************
	public int getSectionChar(int groupPosition) {
		// Returns the row's section letter, "A" to "Z" or "#", as a char code.
		String formatKey = getSectionLetter(accountEntity
				.getData().get(groupPosition));
		return formatKey.charAt(0);
	}

	/**
	 * Scans from the top for the first row whose section letter equals section, returning -1 if
	 * none does; it costs one pass over the groups per call.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getGroupCount(); i++) {
			String formatKey = getSectionLetter(accountEntity
					.getData().get(i));
			char firstLetter = formatKey.toUpperCase().charAt(0);
			if (firstLetter == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes the first character of the sort key and turns anything outside A to Z into "#", e.g. a
	 * key starting with "9" falls in the "#" section.
	 */
	private String getSectionLetter(Map<String, String> item) {
		String target = this.toSortKey(item.get(this.groupKey))
				.substring(0, 1);
		if (!target.matches("[A-Z]"))
			target = "#";
		return target;
	}

	/**
	 * A null or blank word maps straight to "#"; any other word goes through ThirdPartyInit's
	 * convert and is uppercased.
	 */
	private String toSortKey(String word) {
		if (word == null || "".equals(word.trim())) {
			return "#";
		}
		return ThirdPartyInit.getInstance().convert(word).toUpperCase();
	}
	
	/**
	 * Reads the static field of R.id with the given name through reflection and returns its value,
	 * or -1 on any lookup failure.
	 */
	private int getResourceId(String id) {
		try {
			Class<R.id> clazz = R.id.class;
			java.lang.reflect.Field field = clazz.getField(id);
			return Integer.valueOf(field.get(null).toString());
		} catch (SecurityException | NoSuchFieldException | NumberFormatException e) {
		} catch (IllegalArgumentException | IllegalAccessException e) {
		}
		return -1;
	}
	
	/**
	 * Uppercases a first character from 'a' to 'z' by subtracting 32, e.g. "name" becomes "Name";
	 * any other first character is left as is. The string must not be empty.
	 */
	private static String capitalize(String string){
		char[] chars = string.toCharArray();
		if( (chars[0] >= 'a') && (chars[0] <= 'z')) {      
			chars[0] -= 32;
		}   
		return String.valueOf(chars);
	}
}
