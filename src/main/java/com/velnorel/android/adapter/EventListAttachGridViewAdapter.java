/*
 * Shows one AttachView per attachment in a grid, taking names and sizes from two parallel arrays
 * indexed by position; the row count comes from fileNames alone.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnorel.android.widget.multimedia.AttachView;

public class EventListAttachGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] fileNames;
	private String[] fileSizes;
	
	public EventListAttachGridViewAdapter(Context packageContext, String[] fileNames,String[] fileSizes) {
		this.context = packageContext;
		this.fileNames = fileNames;
		this.fileSizes = fileSizes;
	}
	
	
	@Override
	public int getCount() {
		return fileNames.length;
	}

	@Override
	public Object getItem(int position) {
		return fileNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttachView attachView;
		if (convertView == null) {
			attachView = new AttachView(context);
		} else {
			attachView = (AttachView) convertView;
		}
		String fileName = fileNames[position];
		// Only non-empty names are bound; the matching fileSizes entry must then exist and parse
		// as a long, e.g. "2048", or parseLong throws NumberFormatException.
		if((fileName!=null)&&(!fileName.equals(""))){
			attachView.setAttachUrl(fileNames[position]);
			attachView.setFileSize(Long.parseLong(fileSizes[position]));
		}
		
		return attachView;
	}
}
