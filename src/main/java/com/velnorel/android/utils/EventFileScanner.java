/*
 * Lists the device's images through the MediaStore, groups their paths for a picker, and decodes
 * image files at reduced size for thumbnails. getRecentImageFolders builds on getLocalImagePaths
 * and getParentFolderName to produce one entry of recent images followed by one entry per folder.
 * decodeSampledBitmap reads an image twice through the content resolver, once for its size and
 * once to decode it. LoadBitmapTask calls decodeSampledBitmap on a background thread and passes a
 * non-null result to an ImageLoadCallback on the main thread. The Context given to the constructor
 * serves every query and stream.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.velnorel.android.model.EventFileTraversal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Make it easy to scan local image file or folder.
 * 
 */
public class EventFileScanner {
	/**
	 * Supplies the content resolver for the MediaStore query and for the image streams.
	 */
	private Context context;
	private String rootPath = "storage/emulated/0";

	/**
	 * Init EventFileScanner.
	 * 
	 * @param context
	 */
	public EventFileScanner(Context context) {
		this.context = context;
	}
	

	/**
	 * Get all local images, newest first.
	 * 
	 * @return local image paths
	 */
	public ArrayList<String> getLocalImagePaths() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri2 = intent.getData();
		ArrayList<String> al_pathlist = new ArrayList<String>();
		String[] projection = { MediaStore.Images.Media.DATA };
		String[] projectn=new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.DATE_MODIFIED };
		
		// Rows are sorted by _ID descending, so they come in reverse insertion order, and each
		// row's DATA path is collected after File.getAbsolutePath.
		Cursor imagecursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projectn, 
				  null,
				null, MediaStore.Images.Media._ID+" DESC");

		while (imagecursor.moveToNext()) {

			long id = imagecursor
					.getLong(imagecursor
							.getColumnIndex(MediaStore.Images.Media._ID));
			String image_path = imagecursor
					.getString(imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
			Long date_stamp = imagecursor.getLong(imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
			Long date_modify = imagecursor.getLong(imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
			File f = new File(image_path);
			al_pathlist.add(f.getAbsolutePath());

		}
		// The cursor is closed once every row is read; the returned list is empty when the store
		// holds no images.
		imagecursor.close();
		return al_pathlist;
	}

	/**
	 * Group local images by their parent folder, preceded by one folder
	 * holding the 100 most recent images.
	 * 
	 * @return recent EventFileTraversal list.
	 * 
	 */
	public List<EventFileTraversal> getRecentImageFolders() {
		List<EventFileTraversal> photofolder = new ArrayList<EventFileTraversal>();
		List<String> imgUrllist = getLocalImagePaths();
		List<String> foldernamelist = new ArrayList<String>();
		if (imgUrllist != null) {
			// A TreeSet drops duplicate folder names and sorts them, so the per-folder entries
			// come out in natural String order rather than by recency.
			Set<String> hasname = new TreeSet<String>();
			for (int i = 0; i < imgUrllist.size(); i++) {
				foldernamelist.add(getParentFolderName(imgUrllist.get(i)));
			}
			List<String> recentImgUrllist = new ArrayList<String>();
			// The counter is raised before the check, so the first 100 paths are copied (the
			// newest, given the query order) and the loop stops at the 101st. With fewer images,
			// all of them are copied.
			int imgnumber = 0;
			for(String info:imgUrllist){
				imgnumber++;
				if(imgnumber>100){
					break;
				}
				recentImgUrllist.add(info);
			}
			for (int i = 0; i < foldernamelist.size(); i++) {
				hasname.add(foldernamelist.get(i));
			}
			String[] filename = hasname.toArray(new String[0]);
			{
				// Recent images
				EventFileTraversal eventfile = new EventFileTraversal();
				eventfile.filename = "\u6700\u8fd1\u7167\u7247";
				for(String info:recentImgUrllist){
					eventfile.filecontent.add(info);
				}
				photofolder.add(eventfile);
			}
			{
				// Folder entries start empty; the matching pass that follows fills them.
				for (int i = 0; i < filename.length; i++) {
					EventFileTraversal eventfile = new EventFileTraversal();
					eventfile.filename = filename[i];
					photofolder.add(eventfile);
				}
			}
			// Every path is compared with every entry, including the recent one at index 0, so a
			// folder whose name equals that entry's label would also add its images there. The
			// cost grows with entries times images. Within a folder, paths keep the query order.
			for (int j = 0; j < photofolder.size(); j++) {
				for (int i = 0; i < imgUrllist.size(); i++) {
					if (photofolder.get(j).filename
							.equals(getParentFolderName(imgUrllist.get(i)))) {
						photofolder.get(j).filecontent.add(imgUrllist.get(i));
					}
				}
			}
		
		}
		return photofolder;
	}
	
	
	
	
	/**
	 * Decode Sample Bitmap.
	 *
	 * @param uri
	 *            - image uri
	 * @param reqWidth
	 *            - screen width
	 * @param reqHeight
	 *            - screen height
	 * @return the bitmap scaled accordingly
	 * @throws FileNotFoundException
	 */
	public Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight)
			throws FileNotFoundException {

		// In the first pass, inJustDecodeBounds makes decodeStream fill only outWidth and
		// outHeight, with no pixels allocated. That stream is then spent, so the second pass opens
		// a new one.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream boundsStream = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(boundsStream, null, options);
		} finally {
			closeStream(boundsStream);
		}

		// Ratios round up. A 1000 by 800 image asked to fit 200 by 200 gives widthRatio 5 and
		// heightRatio 4, and the larger value, 5, becomes inSampleSize.
		int widthRatio = (int) Math.ceil(options.outWidth / (float) reqWidth);
		int heightRatio = (int) Math
				.ceil(options.outHeight / (float) reqHeight);

		// Subsampling happens only when both sides exceed the request: a 150 by 4000 image gives
		// ratios 1 and 20 and is decoded at full size. The outer if has no braces, so the else
		// belongs to the inner comparison.
		if (widthRatio > 1 && heightRatio > 1)
			if (widthRatio > heightRatio) {
				options.inSampleSize = widthRatio;
			} else {
				options.inSampleSize = heightRatio;
			}

		options.inJustDecodeBounds = false;

		InputStream decodeStream = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(decodeStream, null, options);
		} finally {
			closeStream(decodeStream);
		}
	}

	/**
	 * Tolerates null. An IOException on close is printed and not rethrown, so a close in a finally
	 * block never replaces the decode result or an earlier exception.
	 */
	private static void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get Parent Folder name
	 * 
	 * @param path
	 *            - image path
	 * @return String foldername
	 */
	public String getParentFolderName(String path) {
		// Takes the second-to-last '/'-separated segment, so
		// "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera". The path needs at least one '/',
		// and "/a.jpg" gives an empty name.
		String[] filepath = path.split("/");
		String foldername = null;
		if (filepath != null) {
			foldername = filepath[filepath.length - 2];
		}

		return foldername;
	}

	/**
	 * Load image async
	 * 
	 * @param iv
	 *            , callback ,bitmapUrls
	 * @return void
	 */
	public void loadImageAsync(ImageView iv, ImageLoadCallback callback,
			String... bitmapUrls) {
		// execute runs decodeFiles on a background thread and then showBitmap on the main thread
		// through onPostExecute. A task instance runs only once, so each call builds a new one.
		new LoadBitmapTask(iv, callback).execute(bitmapUrls);
	}

	/**
	 * Decodes the given files in the background and hands the result to the callback.
	 */
	public class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The view travels with the callback so that the receiver knows which view the bitmap was
		 * loaded for.
		 */
		ImageView imageView;
		ImageLoadCallback callback;

		LoadBitmapTask(ImageView imageview, ImageLoadCallback callback) {
			this.imageView = imageview;
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeFiles(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			this.showBitmap(result);
		}

		protected Bitmap decodeFiles(String... params) {
			Bitmap selectedImage = null;
			if (params != null) {
				try {
					// Each non-empty file is decoded at up to 200 by 200 in turn and overwrites
					// the previous result, so only the last such file is returned. A
					// FileNotFoundException ends the loop, and whatever was decoded before it is
					// returned.
					for (int i = 0; i < params.length; i++) {
						if (params[i] != null) {
							File f = new File(params[i]);
							// length() is 0 for a missing file as well as for an empty one, so
							// both are skipped.
							if (f.length() > 0) {

								selectedImage = decodeSampledBitmap(Uri.fromFile(f),
										200, 200);
							}
						}
					}
					if (selectedImage != null && !selectedImage.isRecycled()) {
						selectedImage.isRecycled();
						System.gc();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return selectedImage;
		}

		protected void showBitmap(Bitmap result) {
			// A null result, which comes when no file decoded, is dropped without calling back;
			// for any other result the callback must be non-null.
			super.onPostExecute(result);
			if (result != null) {
				callback.onImageLoaded(imageView, result);
			}
		}

	}

}
