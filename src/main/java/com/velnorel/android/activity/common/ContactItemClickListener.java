package com.velnorel.android.activity.common;

import android.view.View;
import android.widget.AdapterView;

import com.velnorel.android.activity.workteam.SelectContactsToInviteAdapter;
import com.velnorel.android.model.crm.account.ContactBean;

/** A contact row of the picker: ticks or unticks it, keeping the picked names and numbers in step. */
class ContactItemClickListener implements AdapterView.OnItemClickListener {

	private final SelectMobileContactsToInviteRegister activity;

	ContactItemClickListener(SelectMobileContactsToInviteRegister activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactBean contact = (ContactBean) activity.contactAdapter.getItem(position);
		Boolean selected = SelectContactsToInviteAdapter.isSelected.get(position);
		boolean nowSelected = selected == null || !selected;
		SelectContactsToInviteAdapter.isSelected.put(position, nowSelected);
		contact.setSelected(nowSelected ? 1 : 0);
		if (nowSelected) {
			activity.selectedNames.add(contact.getDisplayName());
			activity.selectedPhones.add(contact.getPhoneNum());
		} else {
			int index = activity.selectedPhones.indexOf(contact.getPhoneNum());
			if (index >= 0) {
				activity.selectedNames.remove(index);
				activity.selectedPhones.remove(index);
			}
		}
		activity.contactAdapter.notifyDataSetChanged();
	}
}
