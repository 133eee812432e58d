/*
 * Shows a grid of local image files from a parcelled traversal and lets the user tick photos. Each
 * ticked photo appears as a thumbnail in a bottom strip, and a button shows the running count. The
 * selection lives in three structures that the checkbox listener, the thumbnail click listener and
 * onActivityResult must keep in step: selectedFiles holds paths, selectedPositions holds grid
 * indexes and selectedViews maps an index to its thumbnail. Tapping a grid item opens the
 * large-image screen with the current selection, and its result (request 1113, result 1114)
 * replaces the selection here. sendfiles returns the chosen paths with result code 1112.
 */
package com.velnorel.android.activity.crm.event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.adapter.EventImgsAdapter;
import com.velnorel.android.model.EventFileTraversal;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ImageLoadCallback;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.EventFileScanner;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class EventImgsActivity extends BaseActivity {

	private GridView gridView;
	private Bundle extras;
	private TextView allPhotoText, titleText;
	private Button saveButton;
	private EventImgsAdapter adapter;
	private ArrayList<String> photoLists;
	private String photoBuffer;
	private EventFileTraversal fileTraversal;
	/**
	 * selectedPositions holds grid indexes of ticked items in the order they were ticked;
	 * previousPositions is read only in onActivityResult to find photos unticked in the
	 * large-image screen.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	private ArrayList<Integer> previousPositions = new ArrayList<Integer>();
	private LinearLayout selectedLayout;
	private Button chosenButton;

	/**
	 * Keyed by grid position so that unticking a cell can remove exactly the thumbnail created for
	 * it.
	 */
	private HashMap<Integer, ImageView> selectedViews;

	private ArrayList<String> selectedFiles;
	/**
	 * Set only from the large-image screen's result and handed back unchanged by sendfiles.
	 */
	private boolean isOriginal = false;
	private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	private ImageView backButton;
	private RelativeLayout bottomLayout;
	private EventFileScanner imageLoader;
	private String[] bufferPaths;
	private String[] photoUrls;

	private ArrayList<String> tempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_photo_grally);
		saveButton = (Button) findViewById(R.id.event_activity_save_btn);

		titleText = (TextView) findViewById(R.id.event_photo_type_title_tv);

		allPhotoText = (TextView) findViewById(R.id.event_photo_all_photo_tv);
		gridView = (GridView) findViewById(R.id.gridView1);
		backButton = (ImageView) findViewById(R.id.event_photo_grally_back);

		tempList = new ArrayList<String>();

		extras = getIntent().getExtras();
		fileTraversal = extras.getParcelable("data");
		photoLists = extras.getStringArrayList("photoLists");
		photoBuffer = extras.getString("photoBuffer");

		titleText.setText(extras.getString("filename"));

		// The triple-bar split is tried first because a string containing "|||" also contains "|";
		// a buffer with neither leaves bufferPaths null, so nothing is pre-selected.
		if (null != photoBuffer && !photoBuffer.equals("")
				&& photoBuffer.indexOf("|||") > -1) {
			bufferPaths = photoBuffer.split(FileTransfer.tripleBarPattern);
		} else if (null != photoBuffer && !photoBuffer.equals("")
				&& photoBuffer.indexOf("|") > -1) {
			bufferPaths = photoBuffer.split(FileTransfer.barPattern);
		}

		// Sized to the file list but left empty until the first item click copies the paths in.
		if (null != fileTraversal && null != fileTraversal.filecontent) {
			photoUrls = new String[fileTraversal.filecontent.size()];
		} else {
			photoUrls = new String[0];
		}

		adapter = new EventImgsAdapter(this, fileTraversal.filecontent,
				checkBoxListener, itemClickListener);
		gridView.setAdapter(adapter);

		selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.event_photo_grally_bottom_lay);
		chosenButton = (Button) findViewById(R.id.button3);

		selectedViews = new HashMap<Integer, ImageView>();

		selectedFiles = new ArrayList<String>();
		imageLoader = new EventFileScanner(this);
		CheckBox box = new CheckBox(this);

		// Buffered paths become pre-selections in selectedFiles and the strip, but not in
		// selectedPositions. Their thumbnails share the detached CheckBox box, so tapping one
		// unticks no grid cell.
		if (null != bufferPaths && !bufferPaths.equals("")) {
			for (String path : bufferPaths) {
				selectedFiles.add(path);
				// Each thumbnail is a square sized from the bottom bar's height minus 10, with a 10 px
				// left margin; a 100 px bar gives 90x90 icons spaced 10 apart. The bar is not measured
				// yet in onCreate, so its height is read from its layout params.
				int barHeight = bottomLayout.getLayoutParams().height;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						barHeight - 10, barHeight - 10);
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				lp.setMargins(10, 0, 0, 0);
				imageView.setLayoutParams(lp);
				loadThumbnail(path, imageView);
				selectedLayout.addView(imageView);
				imageView.setOnClickListener(new SelectedPhotoClickListener(
						path, box));
				chosenButton.setText(LanguageManager.getText("chosen")
						+ "("
						+ selectedLayout.getChildCount()
						+ ")"
						+ LanguageManager.getText("zhang"));
			}
		}

		bindListeners();
	}

	/**
	 * Builds a w50h50 remote image URL from the bucket domain, organization id and path, tags the
	 * view with it, and shows default_avatar as both placeholder and error image; a null or empty
	 * path leaves the view blank.
	 */
	private void loadThumbnail(String path, ImageView v) {
		if (path == null || "".equals(path)) {
			return;
		}

		String fileurl = FileTransfer.buildImageUrl(
				WiseApplication.getImgBucketDomain(),
				WiseApplication.getOrganizationId(), path, "w50h50");

		FileTransfer.encodeFileUrl(fileurl);

		v.setTag(fileurl);

		ImageLoader.displayImageWithError(this, v, fileurl,
				R.drawable.default_avatar, R.drawable.default_avatar);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		allPhotoText.setOnClickListener(this);
	}

	/**
	 * Passed to EventFileScanner so that each asynchronously decoded bitmap is set on its target
	 * view.
	 */
	ImageLoadCallback bitmapSetter = new ImageLoadCallback() {

		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	EventImgsAdapter.OnPhotoClickListener itemClickListener = new EventImgsAdapter.OnPhotoClickListener() {

		@Override
		public void onPhotoClick(View v, int id) {
			// photoUrls is only filled here, on the first item click, by copying the file list;
			// onActivityResult reads from it by position.
			for (int i = 0; i < fileTraversal.filecontent.size(); i++) {
				photoUrls[i] = fileTraversal.filecontent.get(i);
			}
			// This shares the list rather than copying it; onActivityResult swaps in a fresh
			// selectedPositions list, so previousPositions keeps the selection as it stood when
			// the large-image screen opened.
			previousPositions = selectedPositions;
			Intent intent = new Intent(EventImgsActivity.this,
					EventBigImgsActivity.class);
			intent.putExtra("position", id);
			intent.putExtra("photoUrls", photoUrls);
			intent.putExtra("state", "local");
			intent.putStringArrayListExtra("filelist", selectedFiles);
			intent.putIntegerArrayListExtra("selectedPositonList",
					selectedPositions);
			// The request code 1113 is matched in onActivityResult together with result code 1114.
			startActivityForResult(intent, 1113);
		}
	};

	EventImgsAdapter.CheckBoxClickListener checkBoxListener = new EventImgsAdapter.CheckBoxClickListener() {

		@Override
		public void onItemCheckClick(View v, int id, CheckBox checkBox) {

			// The checkbox has already toggled, so its state decides the action: unchecked removes
			// the thumbnail, path and position, and checked builds a thumbnail before recording
			// the photo.
			String file = fileTraversal.filecontent.get(id);
			if (checkBox.isChecked() == false) {
				checkBox.setChecked(false);
				selectedLayout.removeView(selectedViews.get(id));
				selectedFiles.remove(file);
				for (int i = 0; i < selectedPositions.size(); i++) {
					if (id == selectedPositions.get(i)) {
						selectedPositions.remove(i);
					}
				}
				chosenButton.setText(LanguageManager.getText("chosen")
						+ "("
						+ selectedLayout.getChildCount()
						+ ")"
						+ LanguageManager.getText("zhang"));
			} else {
				try {
					checkBox.setChecked(true);
					ImageView selectedIcon = createSelectedView(file, id,
							checkBox);
					// The three selection structures are updated only when a thumbnail exists; a
					// FileNotFoundException leaves them unchanged even though the box stays
					// ticked.
					if (selectedIcon != null) {
						selectedViews.put(id, selectedIcon);
						selectedPositions.add(id);
						selectedFiles.add(file);
						selectedLayout.addView(selectedIcon);
						chosenButton.setText(LanguageManager.getText("chosen")
								+ "("
								+ selectedLayout.getChildCount()
								+ ")"
								+ LanguageManager.getText("zhang"));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.event_photo_grally_back:
			finish();
			ActivityTransitions.applyExitAnimation(this);
			break;
		case R.id.event_photo_all_photo_tv:
			finish();
			ActivityTransitions.applyExitAnimation(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the bottom bar's measured height because the layout has been measured by the time a
	 * user can tick a cell; a 90 px bar gives 80x80 icons. The image loads asynchronously from the
	 * local file, and the click listener unticks the given checkbox.
	 */
	@SuppressLint("NewApi")
	public ImageView createSelectedView(String file, int id, CheckBox checkBox)
			throws FileNotFoundException {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				bottomLayout.getMeasuredHeight() - 10,
				bottomLayout.getMeasuredHeight() - 10);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(lp);
		imageLoader.loadImageAsync(imageView, bitmapSetter, file);
		imageView.setOnClickListener(new SelectedPhotoClickListener(file,
				checkBox));
		return imageView;
	}

	/**
	 * Puts the selected paths and the isOriginal flag in the result, then finishes; onPause
	 * dismisses the loading dialog shown here.
	 */
	public void sendfiles(View v) {
		DialogUtils.showLoading(this).show();
		Intent intent = new Intent();
		intent.putStringArrayListExtra("files", selectedFiles);
		intent.putExtra("isOriginal", isOriginal);
		setResult(1112, intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the references to any of the adapter's cached bitmaps that are not yet recycled
		// and requests a garbage collection for each one.
		Bitmap[] bitmaps = adapter.bitmaps;
		for (int i = 0; i < bitmaps.length; i++) {
			if (null != bitmaps[i] && !bitmaps[i].isRecycled()) {
				bitmaps[i] = null;
				System.gc();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DialogUtils.dismissLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands each entry still held in the adapter's bitmap array to ImageUtils.recycleBitmap.
		for (Bitmap bitmap : adapter.bitmaps) {
			ImageUtils.recycleBitmap(bitmap);
		}
	}

	/**
	 * Handles a tap on a strip thumbnail: unticks the linked checkbox, removes the view, refreshes
	 * the count and drops the path and its matching positions.
	 */
	class SelectedPhotoClickListener implements View.OnClickListener {

		String photoUrl;
		CheckBox checkBox;

		public SelectedPhotoClickListener(String url, CheckBox cb) {
			photoUrl = url;
			checkBox = cb;
		}

		@Override
		public void onClick(View v) {
			checkBox.setChecked(false);
			selectedLayout.removeView(v);
			chosenButton.setText(LanguageManager.getText("chosen")
					+ "("
					+ selectedLayout.getChildCount()
					+ ")"
					+ LanguageManager.getText("zhang"));
			selectedFiles.remove(photoUrl);
			for (int i = 0; i < selectedPositions.size(); i++) {
				// Only the path is known here, so the position is found by comparing against
				// the traversal's file list.
				if (photoUrl.equals(fileTraversal.filecontent.get(selectedPositions.get(i)))) {
					// get(i) returns an Integer, so remove(Object) deletes that value rather than
					// the element at index i.
					selectedPositions.remove(selectedPositions.get(i));
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, if the selection was [2,5,7] when the large-image screen opened and it
		// returns [5,9], previousPositions becomes [2,7]. Those boxes are unticked and their
		// thumbnails removed. Position 5 is already ticked and is skipped, and 9 is ticked and
		// given a thumbnail built from photoUrls[9].
		if (requestCode == 1113 && resultCode == 1114) {
			selectedFiles = data.getStringArrayListExtra("filelist");
			selectedPositions = data.getIntegerArrayListExtra("positionList");
			isOriginal = data.getBooleanExtra("isOriginal", false);
			previousPositions.removeAll(selectedPositions);
			// The adapter keys the checkboxes of the grid cells it has built by position.
			HashMap<Integer, CheckBox> checkBoxMap = adapter.getCheckBoxMap();
			if (previousPositions.size() > 0) {
				for (int i = 0; i < previousPositions.size(); i++) {
					CheckBox cb = checkBoxMap.get(previousPositions.get(i));
					if (cb.isChecked()) {
						cb.setChecked(false);
						selectedLayout.removeView(selectedViews
								.get(previousPositions.get(i)));
					}
				}
			}
			for (int i = 0; i < selectedPositions.size(); i++) {

				CheckBox checkBox = null;
				checkBox = checkBoxMap.get(selectedPositions.get(i));
				// A photo picked in the large-image screen may have no grid cell yet; the adapter
				// builds it now and keeps it for when the grid shows that position.
				if (checkBox == null) {
					adapter.getView(selectedPositions.get(i), null, gridView);
					checkBox = checkBoxMap.get(selectedPositions.get(i));
				}

				try {
					// Only unticked boxes get a new thumbnail, so photos that stayed selected are
					// not added to the strip twice.
					if (!checkBox.isChecked()) {
						checkBox.setChecked(true);
						ImageView selectedIcon = createSelectedView(
								photoUrls[selectedPositions.get(i)],
								selectedPositions.get(i), checkBox);
						selectedLayout.addView(selectedIcon);
						selectedViews
								.put(selectedPositions.get(i), selectedIcon);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}

			// The count is recomputed once, after every removal and addition above.
			chosenButton.setText(LanguageManager.getText("chosen")
					+ "("
					+ selectedLayout.getChildCount()
					+ ")"
					+ LanguageManager.getText("zhang"));

		}
	}
}
