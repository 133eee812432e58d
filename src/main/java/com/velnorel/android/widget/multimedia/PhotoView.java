package com.velnorel.android.widget.multimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;

/**
 * One photo thumbnail in a list of attachments: the picture (a bitmap or loaded from a URL) and an
 * optional delete button in its corner.
 */
public class PhotoView extends FrameLayout {

	private ImageView imageView;
	private TextView deleteButton;
	private String imageUrl;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.photo_view_placeholder);
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		addView(imageView, new LayoutParams(size, size));

		deleteButton = new TextView(context);
		deleteButton.setText(R.string.multimedia_delete);
		deleteButton.setVisibility(View.GONE);
		// The delete handlers take the button's grandparent as the item, so it sits in a holder.
		FrameLayout deleteHolder = new FrameLayout(context);
		deleteHolder.addView(deleteButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(deleteHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END));
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
		if (url != null && url.length() > 0) {
			Picasso.with(getContext()).load(url).placeholder(R.drawable.photo_view_placeholder).into(imageView);
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** Shows the delete button and runs the listener when it is tapped. */
	public void setOnDeleteClickListener(OnClickListener listener) {
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(listener);
	}
}
