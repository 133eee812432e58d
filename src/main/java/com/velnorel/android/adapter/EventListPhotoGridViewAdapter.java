/*
 * Shows photos in a grid of square ImageViews, one per stored image path. getView reuses the
 * convertView or creates a SquareImageView. showCacheImg then turns the path into a "w180" URL
 * built from the application's image bucket domain and organization id. It hands that URL to
 * ImageLoader, with choice_imgbg passed for both drawable arguments.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;

public class EventListPhotoGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] photoUrls;
	
	public EventListPhotoGridViewAdapter(Context packageContext, String [] photoUrls) {
		
		this.context=packageContext;
		this.photoUrls = photoUrls;
	}

	@Override
	public int getCount() {
		return photoUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return photoUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new SquareImageView(context);
			convertView = imageView;
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		String photoUrl = photoUrls[position];
		
		showCacheImg(photoUrl,imageView);
		return convertView;
	}
	
	private void showCacheImg(String prevImgUrl,ImageView imgView) {
		// Null or empty paths load nothing.
		if (prevImgUrl != null && !"".equals(prevImgUrl)) {
			String photoUrl = null;
			String imgBucketDomain = WiseApplication.getImgBucketDomain();
			String organizationId = WiseApplication.getOrganizationId();
			photoUrl = FileTransfer.buildImageUrl(imgBucketDomain, organizationId,
					prevImgUrl, "w180");
			// The tag holds the URL last requested for this view.
			imgView.setTag(photoUrl);
			ImageLoader.displayImageWithError(context, imgView, photoUrl,
					R.drawable.choice_imgbg, R.drawable.choice_imgbg);
			getPhotoName(prevImgUrl);
		}
	}
	
	public class SquareImageView extends ImageView {  
		  
	    public SquareImageView(Context context) {  
	        super(context);  
	    }  
	  
	  
	    @Override  
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	        // Height is forced to the measured width, e.g. a 240px column gives a 240x240 view.
	        int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);  
	        int height = width;  
	          
	        setMeasuredDimension(width, height);  
	    }  
	  
	    /**
	     * Passes the width as the new height as well, matching onMeasure.
	     */
	    @Override  
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
	        //根据宽度,给定imageView的高度,让其相等,形成正方形  
	        super.onSizeChanged(w, w, oldw, oldh);  
	    }  
	  
	}

	private static String getPhotoName(String url) {
		// Returns the part after the last "/" up to "?_upt=" or "!w" if present, else to the end,
		// so "a/b/photo.jpg?_upt=7" gives "photo.jpg"; a path with no "/" is returned unchanged,
		// and null or empty gives null.
		if (url != null && !"".equals(url)) {
			if (url.indexOf("/") != -1) {
				if (url.indexOf("?_upt=") != -1) {
					url = url.substring(url.lastIndexOf("/") + 1,
							url.indexOf("?_upt="));
				} else if (url.indexOf("!w") != -1) {
					url = url.substring(url.lastIndexOf("/") + 1,
							url.indexOf("!w"));
				} else {
					url = url.substring(url.lastIndexOf("/") + 1, url.length());
				}
			}
		} else {
			url = null;
		}
		return url;
	}
	
}
