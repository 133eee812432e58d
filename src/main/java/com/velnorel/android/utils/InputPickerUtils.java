package com.velnorel.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * The address picker of the city fields: a dialog to enter the address, which on OK is written
 * into the field and told to the listener.
 */
public class InputPickerUtils {

	public interface OnAddressPickedListener {
		void onAddressPicked(String address);
	}

	public static AlertDialog showAddressPicker(Context context, final EditText target,
			final OnAddressPickedListener listener) {
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		input.setText(target.getText());
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(LanguageManager.translate("pleaseInput"))
				.setView(input)
				.setPositiveButton(LanguageManager.translate("confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String address = input.getText().toString().trim();
						target.setText(address);
						if (listener != null) {
							listener.onAddressPicked(address);
						}
					}
				})
				.setNegativeButton(LanguageManager.translate("cancel"), null)
				.create();
		dialog.show();
		return dialog;
	}
}
