package com.velnorel.android.utils.i18n;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Shows images of the server in image views (Picasso underneath): a placeholder while loading, an error
 * image when the URL is empty or fails.
 */
public class ImageLoader {

	public static Picasso with(Context context) {
		return Picasso.with(context);
	}

	public static void displayImageWithError(Context context, ImageView view, String url, int placeholder, int error) {
		if (url == null || "".equals(url)) {
			view.setImageResource(error);
			return;
		}
		Picasso.with(context).load(url).placeholder(placeholder).error(error).into(view);
	}

	public static void displayImage(Context context, ImageView view, String url, int placeholder, int error) {
		displayImageWithError(context, view, url, placeholder, error);
	}

	public static void displayImage(Context context, ImageView view, String url, int placeholder) {
		displayImageWithError(context, view, url, placeholder, placeholder);
	}

	public static void loadImage(Context context, ImageView view, String url, int placeholder, int error) {
		displayImageWithError(context, view, url, placeholder, error);
	}

	public static void load(Context context, ImageView view, String url, int placeholder, int error) {
		displayImageWithError(context, view, url, placeholder, error);
	}

	/** Shows the image in an image switcher, the placeholder until it has loaded or when it fails. */
	public static void displaySwitcherImage(final Context context, final ImageSwitcher switcher, String url,
			final int placeholder) {
		switcher.setImageResource(placeholder);
		if (url == null || "".equals(url)) {
			return;
		}
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				switcher.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				switcher.setImageResource(placeholder);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		switcher.setTag(target);
		Picasso.with(context).load(url).into(target);
	}
}
