package com.velnorel.android.activity.workteam;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * BaseAdapter used for binding loaded contact data with UI display
 *
 */
public class SelectContactsToInviteAdapter extends BaseAdapter {

	/** The view required inflation */
	private LayoutInflater inflater;
	/** The context to be used to get the resources */
	private Context ctx;

	private List<ContactBean> contactList;

	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;

	/**
	 * Static, so each new adapter replaces the map that every other user of this field sees.
	 */
	public static Map<Integer, Boolean> isSelected;


	public SelectContactsToInviteAdapter(Context context, List<ContactBean> list,
			QuickAlphabeticBar quickAlphaBar) {
		ctx = context;
		/** Initiate header image */
		defaultHeaderImg = decodeSampledBitmapFromResource(context.getResources(), R.drawable.default_header_image, 60, 60);

		/** LayoutInflater setup */
		inflater = LayoutInflater.from(context);
		contactList = list;

		/** Use a hash map to match A-Z letters and corresponding index in the contact list */
		alphaIndexer = new HashMap<String, Integer>();
		// This array is replaced below once the distinct letters are known.
		sections = new String[list.size()];
		isSelected = new HashMap<Integer, Boolean>();

		/** Mark each contact as selected or not according to its selected flag */
		for (int i = 0; i < list.size(); i++) {
			// Every position gets an entry first, because getView unboxes isSelected.get(position)
			// and a missing key would throw.
			isSelected.put(i, false);
			if (list.get(i).getSelected()==1) {
				isSelected.put(i, true);
				LogUtils.debug("type",""+list.get(i).getClass());
			}
			
			/** Get the letter of the contact's sort key */
			String name = getAlpha(list.get(i).getSortKey());
			
			/** Remember the first index of each letter */
			if (!alphaIndexer.containsKey(name)) {
				// This relies on the list being sorted by sort key so the first index of each
				// letter is where that section starts.
				alphaIndexer.put(name, i);
			}
		}

		/** Convert the hash map keyset to a sorted list */
		Set<String> letters = alphaIndexer.keySet();
		ArrayList<String> keyList = new ArrayList<String>(letters);
		Collections.sort(keyList);
		sections = new String[keyList.size()];
		
		keyList.toArray(sections);
		
		/** Pass hash map with letter-index pair to quick bar setup */
		quickAlphaBar.setAlphaIndex(alphaIndexer);
	}
	public void notifyDataChanged(List<ContactBean> l) {

		contactList = l;

		// A null list is stored anyway, so getCount then throws; only non-null lists rebuild the
		// maps.
		if (l != null){
			
			alphaIndexer.clear();
			for (int i = 0; i < contactList.size(); i++) {
				// Old entries beyond the new size are left in place; alphaIndexer is rebuilt
				// from the new list.
				isSelected.put(i, false);
				if (contactList.get(i).getSelected()==1) {
					isSelected.put(i, true);
				}
				
				/** Get the letter of the contact's sort key */
				String name = getAlpha(contactList.get(i).getSortKey());
				
				/** Remember the first index of each letter */
				if (!alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Bitmap defaultHeaderImg = null;

	/** Remove a contact in the list */
	public void remove(int position) {

		// The list shrinks and the later isSelected flags move up one position to stay with
		// their rows.
		contactList.remove(position);
		for (int i = position; i < contactList.size(); i++) {
			isSelected.put(i, isSelected.get(i + 1));
		}
		isSelected.remove(contactList.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_contact_list, null);
			holder = new ContactViewHolder();
			holder.headerImage = (ImageView) convertView
					.findViewById(R.id.imageView_select_header_image);
			holder.sectionText = (TextView) convertView
					.findViewById(R.id.account_list_contact_alpha_vm);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textview_display_name);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.textView_mobilePhone);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.imageView_select_tobe_check_image);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		ContactBean c = contactList.get(position);

		final String name = c.getDisplayName();
		final String phone = c.getPhoneNum();

		holder.nameText.setText(name);
		holder.phoneText.setText(phone);

		// A photo id of 0 means there is no contact photo, so the shared default bitmap is used
		// and no stream is opened.
		if (0 == c.getPhotoId()) {
			holder.headerImage.setImageBitmap(defaultHeaderImg);
		} else {

			/** Acquire header picture */
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getContactId());
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),uri);

			Bitmap photo = BitmapFactory.decodeStream(input);
			holder.headerImage.setImageBitmap(photo);
		}

		String currentStr = getAlpha(c.getSortKey());
		// The first row compares against " ", which never matches a letter or "#", so it always
		// shows its header.
		String previewStr = (position - 1) >= 0 ? getAlpha(contactList.get(position - 1).getSortKey()) : " ";
		
		/** Selection icon setting */

		if (isSelected.get(position)){			
				holder.checkIcon.setImageResource(R.drawable.check_2);
			}
			else{
				holder.checkIcon.setImageResource(R.drawable.check);
			}

		
		// A header is shown only when the letter changes from the row above, e.g. rows "A","A","B"
		// show headers on rows 0 and 2.
		if (!previewStr.equals(currentStr)) {
			holder.sectionText.setVisibility(View.VISIBLE);
			holder.sectionText.setText(currentStr);
		} else {
			holder.sectionText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Get the upper case first letter of the sort key, or "#" if it is not a Latin letter
	 */
	private String getAlpha(String str) {
		String returnStr;
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		// Only the first character after trimming counts, so " bob" sorts under "B" and "张三" falls
		// under "#".
		char c = str.trim().substring(0, 1).charAt(0);

		/** Regex code */
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");

			if (pattern.matcher(c + "").matches()) {
				returnStr = (c + "").toUpperCase();
			} else {
				returnStr = "#";
			}
			return returnStr;
	}

	/**
	 * Decode a resource image scaled down to about the requested size
	 * 
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		/** First decode with inJustDecodeBounds=true to check dimensions */
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		/** Calculate inSampleSize */
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		/** Decode bitmap with inSampleSize set */
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);

	}

	/**
	 * Calculate the sample size for decoding an image to the requested size
	 * 
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		/** Raw height and width of image */
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The size is not reduced when both sides already fit; for example 200x120 with a request
		// of 60x60 gives round(120/60)=2.
		if (height > reqHeight || width > reqWidth) {

			/** 
			 * Use the rounded ratio of the smaller side to its requested size
			 */
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
}
