/*
 * Shows a titled AlertDialog with a plain list of items and passes the tapped position and its
 * text to an ItemSelectListener. showListDialog converts an ArrayList of strings to an array and
 * delegates to showItemDialog.
 */
package com.velnorel.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class ListDialogs {
	/** 各类选择对话框 */
	/** 选择回调接口 */
	public interface ItemSelectListener {
		public void onItemSelected(DialogInterface dialog, int which, CharSequence item);
	}
	
	public static void showListDialog(Context context, String title,
			ArrayList<String> items, final ItemSelectListener listener) {
		
		showItemDialog(context, title, items.toArray(new String[items.size()]), 
				listener);		
	}

	public static void showItemDialog(Context context, String title,
			final CharSequence[] items, final ItemSelectListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items, so items[which] is the tapped label. With a null
				// listener, the tap is simply not reported.
				if(listener!=null)
					listener.onItemSelected(dialog, which, items[which]);
			}
		}).show();
	}

}
