/*
 * Shows a non-editable text field that, unless read-only, opens a multi-choice dialog of the given
 * option labels when tapped. Each time the dialog opens, its label and checked arrays are rebuilt
 * with every row unchecked, so earlier picks are not pre-checked. On confirm, the labels of the
 * checked rows are joined with commas and passed to setValue, and the text colour is switched
 * between the value and hint colours.
 */
package com.velnorel.android.layout.components.customizable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class MultiOptionComponent extends TextComponent{

	private ListView multiOptionLV;
	
	private String[] optionArray;
	
	private boolean[] checkedArray;
		
	public MultiOptionComponent(Context context, String name, String label, String hint, Boolean readOnly, Boolean required, String attr) {
		super(context, name, label, hint, readOnly, required,attr);
	}

	public MultiOptionComponent(final Context context, String name, String caption, String value, final List<Option> optionItems, Boolean readOnly, Boolean required, String attr) {
		this(context, name, caption, value, readOnly, required,attr);
		_fieldInput.setFocusable(false);
		if(!readOnly){
		_fieldInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOptionItemsDialog(context, optionItems);
			}
		});
		}

	}
		

	private void showOptionItemsDialog(final Context context, final List<Option> optionItems) {
		// An empty option list still shows one unchecked row holding the translated noOptions
		// text, so the dialog is never blank.
		if (optionItems.size() <= 0) {
			optionArray = new String[]{LanguageManager.translate("noOptions")};
			checkedArray = new boolean[]{false};
		} else {
			List<String> optionList = new ArrayList<String>();
			checkedArray = new boolean[optionItems.size()];
			int i = 0;
			for (Option optionItem : optionItems) {
				optionList.add(optionItem.getLabel());
				checkedArray[i] = false;
				i++;
			}
			optionArray = optionList.toArray(new String[0]);
		}

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(LanguageManager.translate("pleaseSelect"))
				.setMultiChoiceItems(optionArray, checkedArray,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

							}
						})
				.setPositiveButton(LanguageManager.translate("btnConfirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String strChoice = "";
								// Labels are read back from the dialog's adapter in the same order
								// as optionArray; e.g. rows A, B, C with A and C checked build
								// "A,C," before the trailing comma is cut.
								for (int i = 0; i < optionArray.length; i++) {
									if (multiOptionLV.getCheckedItemPositions()
											.get(i)) {
										strChoice += multiOptionLV.getAdapter()
												.getItem(i) + ",";
									}
								}
								// ListView also keeps rows that were checked and then unchecked as
								// false entries, so this size can be above zero while strChoice is
								// empty, and then an empty string is set.
								if (multiOptionLV.getCheckedItemPositions()
										.size() > 0){
									if(strChoice.length()>0){
									strChoice = strChoice.substring(0, strChoice.length()-1);
									}
									
									if(!LanguageManager.translate("noOptions").equals(strChoice))
										_fieldInput.setTextColor(context.getResources().getColor(R.color.customizable_layout_value_color));
									else
										_fieldInput.setTextColor(context.getResources().getColor(R.color.customizable_layout_hint_color));
									
									setValue(strChoice);
								}
								else if(multiOptionLV.getCheckedItemPositions().size()<=0){
									ToastUtils.showToast(context, LanguageManager.translate("noOptionsSelected"));
								}
							}
						})
				.setNegativeButton(LanguageManager.translate("btnCancel"), null).create();

		// The list view is fetched after create() so the confirm handler, which can only run after
		// show(), can read its checked positions.
		multiOptionLV = dialog.getListView();
		dialog.show();
	}

}
