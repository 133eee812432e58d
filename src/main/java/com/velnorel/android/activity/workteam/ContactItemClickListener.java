package com.velnorel.android.activity.workteam;

import android.view.View;
import android.widget.AdapterView;

import com.velnorel.android.model.crm.account.ContactBean;

/**
 * A contact row of the picker: ticks it or unticks it, keeps the picked names, numbers and ids in
 * step, and shows how many are picked.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {

	private final SelectContactsToInviteActivity activity;

	ContactItemClickListener(SelectContactsToInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactBean contact = (ContactBean) activity.contactAdapter.getItem(position);
		Boolean selected = SelectContactsToInviteAdapter.isSelected.get(position);
		boolean nowSelected = selected == null || !selected;
		SelectContactsToInviteAdapter.isSelected.put(position, nowSelected);
		activity.selectionMap.put(position, nowSelected);
		contact.setSelected(nowSelected ? 1 : 0);
		String contactId = String.valueOf(contact.getContactId());
		if (nowSelected) {
			activity.selectedNames.add(contact.getDisplayName());
			activity.selectedPhones.add(contact.getPhoneNum());
			activity.selectedIds.add(contactId);
		} else {
			int index = activity.selectedIds.indexOf(contactId);
			if (index >= 0) {
				activity.selectedNames.remove(index);
				activity.selectedPhones.remove(index);
				activity.selectedIds.remove(index);
			}
		}
		activity.countText.setText(String.valueOf(activity.selectedIds.size()));
		activity.contactAdapter.notifyDataSetChanged();
	}
}
