package com.velnorel.android.activity.workteam;

import android.view.View;

import com.velnorel.android.model.crm.account.ContactBean;

/**
 * Cancel text of the picker's bottom bar: unticks every contact.
 */
class CancelSelectListener implements View.OnClickListener {

	private final SelectContactsToInviteActivity activity;

	CancelSelectListener(SelectContactsToInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectedNames.clear();
		activity.selectedPhones.clear();
		activity.selectedIds.clear();
		activity.selectionMap.clear();
		for (int i = 0; i < activity.contacts.size(); i++) {
			ContactBean contact = activity.contacts.get(i);
			contact.setSelected(0);
			SelectContactsToInviteAdapter.isSelected.put(i, false);
		}
		activity.countText.setText("0");
		activity.contactAdapter.notifyDataSetChanged();
	}
}
