/*
 * Pages through a set of images in a swipeable pager, in one of three modes chosen by the state
 * extra. "local" shows device files with a pick hook per page and an original-size toggle that
 * shows the current file's size. "newTake" shows only the first file and its back button closes
 * without a result. Any other state turns each path into a remote image URL, hides the title and
 * bottom bars, draws dot indicators and opens a download screen on long press. In local mode the
 * selection lives in selectedFiles and selectedPositions, edited in place. It is returned with
 * isOriginal under result code 1114 by the back and complete buttons and, outside newTake, by the
 * back key.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.FileFragmentDownloadActivity;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class EventBigImgsActivity extends BaseActivity {
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView[] indicatorViews;
	/**
	 * The page shown in local mode, written by PhotoPageChangeListener and read by the size toggle
	 * and the hook listener; in the other modes it only holds the starting page.
	 */
	private int currentPosition;

	/**
	 * Raw paths from the intent; in local mode they are file paths read for sizes and returned as
	 * selections, and in remote mode they are the download paths used on long press.
	 */
	private String[] photoUrls;
	private List<String> photoList = new ArrayList<String>();
	private List<PhotoView> photoViews = new ArrayList<PhotoView>();

	/**
	 * Static, so it is shared by all instances and keeps the last URL built in the remote loop.
	 */
	private static String currentImageUrl;
	private String imgBucketDomain;
	private String organizationId;

	private RelativeLayout titleLayout;
	private RelativeLayout bottomBar;
	private FrameLayout rootLayout;
	private ImageView backButton;
	private ImageView selectImage;
	private TextView selectText;
	private TextView completeButton;
	private ImageView choiceImage;

	/**
	 * Whether the original-size option is on; it is returned to the caller, and while it is true
	 * the size label follows the selected page.
	 */
	private boolean isOriginal = false;
	private String state = "";
	/**
	 * Both lists come from the caller's intent and are edited in place, so what is returned is the
	 * caller's selection plus changes; a file and its position are added and removed together.
	 */
	private ArrayList<String> selectedFiles;
	private ArrayList<Integer> selectedPositions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar.setStatusBarTintColor(getResources().getColor(R.color.black));
		setContentView(R.layout.event_bigimgs_activity);

		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		indicatorLayout = (LinearLayout) findViewById(R.id.viewGroup);
		titleLayout = (RelativeLayout) findViewById(R.id.event_bigimgs_title);
		bottomBar = (RelativeLayout) findViewById(R.id.event_bigimgs_bottom);
		rootLayout = (FrameLayout) findViewById(R.id.event_bigimgs_all);
		backButton = (ImageView) findViewById(R.id.event_photo_show_back);
		selectImage = (ImageView) findViewById(R.id.img_select);
		selectText = (TextView) findViewById(R.id.txt_select);
		completeButton = (TextView) findViewById(R.id.compute);
		choiceImage = (ImageView) findViewById(R.id.img_choice);

		selectText.setText(LanguageManager.translate("originalImage"));
		completeButton.setText(LanguageManager.translate("btnComplete"));

		selectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling off restores the plain label; toggling on reads the current page's file
				// length and shows it in kb or M.
				if (isOriginal) {
					selectImage.setImageResource(R.drawable.icon_dot);
					isOriginal = false;
					selectText
							.setText(LanguageManager.translate("originalImage"));
					selectText.setTextColor(getResources().getColor(
							R.color.light_gray));
				} else {
					selectImage.setImageResource(R.drawable.icon_dot_selected);
					isOriginal = true;
					int fileSize = Long
							.valueOf(
									new File(photoUrls[currentPosition])
											.length()).intValue();
					// The size has three formats. Under 1024 bytes it is a fraction of a kb, e.g.
					// 512 bytes gives "0.50kb". Under 1000 kb it is a whole kb count, e.g. 204,800
					// bytes gives "200kb". Otherwise it is megabytes with two decimals, e.g.
					// 2,097,152 bytes gives 2048 kb and "2.00M".
					int kFileSize = fileSize / 1024;
					if (fileSize < 1024) {
						DecimalFormat df = new DecimalFormat("0.00");
						String fileSizeString = df.format((float) fileSize
								/ (float) 1024);
						selectText.setText(LanguageManager
								.translate("originalImage")
								+ "(" + fileSizeString + "kb)");
					} else {
						if (kFileSize < 1000) {
							selectText.setText(LanguageManager
									.translate("originalImage")
									+ "(" + kFileSize + "kb)");
						} else {
							DecimalFormat df = new DecimalFormat("0.00");
							String fileSizeString = df.format((float) kFileSize
									/ (float) 1024);
							selectText.setText(LanguageManager
									.translate("originalImage")
									+ "(" + fileSizeString + "M)");
						}
					}
					selectText.setTextColor(getResources().getColor(
							R.color.white));
				}
			}

		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the selection under result code 1114; the complete button below sends
				// the same result.
				Intent intent = new Intent();
				intent.putStringArrayListExtra("filelist", selectedFiles);
				intent.putIntegerArrayListExtra("positionList",
						selectedPositions);
				intent.putExtra("isOriginal", isOriginal);
				setResult(1114, intent);
				finish();
			}

		});

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("filelist", selectedFiles);
				intent.putIntegerArrayListExtra("positionList",
						selectedPositions);
				intent.putExtra("isOriginal", isOriginal);
				setResult(1114, intent);
				finish();
			}

		});

		// Selected positions arrive under the key selectedPositonList, while they are returned
		// under positionList.
		currentPosition = getIntent().getIntExtra("position", 0);
		photoUrls = getIntent().getStringArrayExtra("photoUrls");
		state = getIntent().getStringExtra("state");
		selectedFiles = getIntent().getStringArrayListExtra("filelist");
		selectedPositions = getIntent().getIntegerArrayListExtra(
				"selectedPositonList");

		imgBucketDomain = WiseApplication.getImgBucketDomain();
		organizationId = WiseApplication.getOrganizationId();

		if ("local".equals(state)) {
			titleBar.setStatusBarTintColor(getResources().getColor(R.color.img_gray));
			for (int i = 0; i < photoUrls.length; i++) {
				photoList.add(photoUrls[i]);
			}

			// Restores the pager lock state that onSaveInstanceState saved before recreation.
			if (savedInstanceState != null) {
				boolean isLocked = savedInstanceState.getBoolean(
						"isLocked", false);
				((HackyViewPager) viewPager).setLocked(isLocked);
			}

			PhotoPageChangeListener pageListener = new PhotoPageChangeListener();
			viewPager.setOnPageChangeListener(pageListener);
			// Keeps one page on each side alive, so a swipe shows a neighbour that is already
			// loaded.
			viewPager.setOffscreenPageLimit(1);
			viewPager.setAdapter(new LocalPhotoAdapter(photoList));
			pageListener.onPageSelected(currentPosition);
		} else if ("newTake".equals(state)) {
			choiceImage.setVisibility(View.GONE);
			// newTake replaces the result-returning back listener with a plain finish and shows
			// only the first path.
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EventBigImgsActivity.this.finish();
				}

			});
			titleBar.setStatusBarTintColor(getResources().getColor(R.color.img_gray));
			photoList.add(photoUrls[0]);
			viewPager.setAdapter(new LocalPhotoAdapter(photoList));
		} else {
			titleLayout.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			// Each raw path becomes a remote URL with the "w720" option; photoList holds these
			// display URLs while photoUrls keeps the raw paths for downloads.
			for (int i = 0; i < photoUrls.length; i++) {
				currentImageUrl = FileTransfer.buildImageUrl(imgBucketDomain, organizationId,
						photoUrls[i], "w720");
				photoList.add(currentImageUrl);
			}

			if (savedInstanceState != null) {
				boolean isLocked = savedInstanceState.getBoolean(
						"isLocked", false);
				((HackyViewPager) viewPager).setLocked(isLocked);
			}

			viewPager.setAdapter(new RemotePhotoAdapter(photoList, photoUrls));

			// The dots must exist before updateIndicators marks the starting page.
			initIndicators();
			updateIndicators(currentPosition);
			viewPager
					.setOnPageChangeListener(new EventBigImgsActivity.IndicatorPageListener());
		}

		// Runs after the adapter is set so that the item exists. If currentPosition is 0, no
		// page-change callback fires, so local mode calls its listener directly after setting the
		// adapter.
		viewPager.setCurrentItem(currentPosition, true);
	}

	/**
	 * One unfocused dot per photo, with 3 pixels of margin on either side, added in order so that
	 * dot i matches page i.
	 */
	private void initIndicators() {
		indicatorViews = new ImageView[photoUrls.length];
		for (int i = 0; i < photoUrls.length; i++) {
			ImageView imageView = new ImageView(this);
			indicatorViews[i] = imageView;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			params.rightMargin = 3;
			params.leftMargin = 3;
			imageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			indicatorLayout.addView(imageView, params);
		}
	}

	/**
	 * Only the dot at position gets the focused background; a position outside the array leaves
	 * every dot unfocused.
	 */
	private void updateIndicators(int position) {
		for (int i = 0; i < indicatorViews.length; i++) {
			if (i == position) {
				indicatorViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicatorViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * Lock state is saved only when the pager is the lockable HackyViewPager.
	 */
	private boolean isPagerLockable() {
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isPagerLockable()) {
			outState.putBoolean("isLocked",
					((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside newTake the back key returns the selection the way the back button does and
		// consumes the event; other keys, and back in newTake, go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && !"newTake".equals(state)) {
			Intent i = new Intent();
			i.putStringArrayListExtra("filelist", selectedFiles);
			i.putIntegerArrayListExtra("positionList", selectedPositions);
			i.putExtra("isOriginal", isOriginal);
			setResult(1114, i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The position is stored first, because the size label and the choice listener both read
		 * it back through getCurrentPosition().
		 */
		public void onPageSelected(int position) {
			setCurrentPosition(position);
			// While the original option is on, the size label is recomputed for the newly selected
			// file, using the same three formats as the toggle.
			if (isOriginal) {
				int fileSize = Long
						.valueOf(
								new File(photoUrls[getCurrentPosition()])
										.length()).intValue();
				int kFileSize = fileSize / 1024;
				if (fileSize < 1024) {
					DecimalFormat df = new DecimalFormat("0.00");
					String fileSizeString = df.format((float) fileSize
							/ (float) 1024);
					selectText.setText(LanguageManager
							.translate("originalImage")
							+ "(" + fileSizeString + "kb)");
				} else {
					if (kFileSize < 1000) {
						selectText.setText(LanguageManager
								.translate("originalImage")
								+ "(" + kFileSize + "kb)");
					} else {
						DecimalFormat df = new DecimalFormat("0.00");
						String fileSizeString = df.format((float) kFileSize
								/ (float) 1024);
						selectText.setText(LanguageManager
								.translate("originalImage")
								+ "(" + fileSizeString + "M)");
					}
				}
				selectText.setTextColor(getResources().getColor(R.color.white));
			}
			// The hook shows whether this page is selected. A fresh click listener replaces the
			// previous one and toggles the current page's position and path in both lists.
			if (selectedPositions.contains(position)) {
				choiceImage.setImageResource(R.drawable.ic_hook_selected);
			} else {
				choiceImage.setImageResource(R.drawable.ic_hook);
			}
			choiceImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedPositions.contains(getCurrentPosition())) {
						choiceImage.setImageResource(R.drawable.ic_hook);
						// Removes by Integer value; passing the plain int would call remove(int
						// index) and drop whatever element sits at that index.
						selectedPositions.remove(Integer
								.valueOf(getCurrentPosition()));
						selectedFiles.remove(photoUrls[getCurrentPosition()]);
					} else {
						choiceImage
								.setImageResource(R.drawable.ic_hook_selected);
						selectedPositions
								.add(Integer.valueOf(getCurrentPosition()));
						selectedFiles.add(photoUrls[getCurrentPosition()]);
					}
				}

			});
		}

	}

	/**
	 * Pages built from device files: each page is a new PhotoView that Picasso loads from the
	 * file, decoded as RGB_565 at two bytes per pixel, with a placeholder shown until it arrives.
	 */
	class LocalPhotoAdapter extends PagerAdapter {
		List<String> photoFiles;

		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		public LocalPhotoAdapter(List<String> photoFiles) {
			this.photoFiles = photoFiles;
		}

		public int getCount() {
			return photoFiles.size();
		}

		public View createPage(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			Picasso.with(container.getContext())
					.load(new File(photoFiles.get(position)))
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.choice_imgbg).into(photoView);
			container.addView(photoView);
			return photoView;
		}

		/**
		 * The page view itself serves as the key object, so destroyItem removes that view and
		 * isViewFromObject is an identity check.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Pages for remote images: displayPaths holds the built URLs to show, and photoUrls holds the
	 * raw path at the same index for downloading.
	 */
	class RemotePhotoAdapter extends PagerAdapter {
		List<String> displayPaths;
		String[] photoUrls;

		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		public RemotePhotoAdapter(List<String> displayPaths, String[] photoUrls) {
			this.displayPaths = displayPaths;
			this.photoUrls = photoUrls;
		}

		public int getCount() {
			return displayPaths.size();
		}

		public View createPage(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			ImageLoader.displayImage(container.getContext(), photoView,
					displayPaths.get(position), R.drawable.choice_imgbg);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Captured per page, so the long-press handler downloads this page's raw path.
			final String photoUrl = photoUrls[position];
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(EventBigImgsActivity.this,
							FileFragmentDownloadActivity.class);
					intent.putExtra("downloadFileUrl", photoUrl);
					intent.putExtra("downloadFileName",
							getFileName(photoUrl));
					intent.putExtra("type", "photo");
					startActivity(intent);
					return true;
				}
			});
			return photoView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Derives the file name for the download: the text after the last "/", cut before "?_upt="
		 * if that occurs, otherwise before "!w". For example "a/b/pic.jpg!w720" and
		 * "a/b/pic.jpg?_upt=1" both give "pic.jpg". A path without "/" is returned whole, and null
		 * or empty gives null.
		 */
		private String getFileName(String filePath) {
			String displayName = null;
			if (filePath != null && !"".equals(filePath)) {
				displayName = filePath;
				if (filePath.indexOf("/") != -1) {
					if (filePath.indexOf("?_upt=") != -1) {
						displayName = filePath.substring(
								filePath.lastIndexOf("/") + 1,
								filePath.indexOf("?_upt="));
					} else if (filePath.indexOf("!w") != -1) {
						displayName = filePath.substring(
								filePath.lastIndexOf("/") + 1,
								filePath.indexOf("!w"));
					} else {
						displayName = filePath.substring(filePath
								.lastIndexOf("/") + 1);
					}
				}
			}
			return displayName;
		}
	}

	/**
	 * Keeps the dot indicators in step with the selected page in remote mode.
	 */
	private class IndicatorPageListener implements ViewPager.OnPageChangeListener {
		private int currentPage = 0;

		public void onPageSelected(int position) {
			updateIndicators(position);
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
}
