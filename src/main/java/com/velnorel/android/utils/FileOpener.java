/*
 * Opens a local file in a viewer chosen by its extension, by building either an ACTION_VIEW intent
 * or an intent for FileShowActivity. openFile and isOpenableFile match the path against extension
 * arrays from resources through endsWithAny. openFile then hands the file to one of the
 * create*Intent builders, each of which calls setFileDataAndType to attach a content or file URI
 * and a MIME type. Unsupported or missing files are reported as translated toasts. getFileBaseName
 * and extractIdFromUrl are separate string helpers for file URLs.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.FileShowActivity;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.io.File;

/**
 * A simple utility class which open a file nased on it's file type.
 */
public class FileOpener {

	private Context context;

	/**
	 * Init FileOpener.
	 * 
	 * @param context
	 */
	public FileOpener(Context context) {
		this.context = context;
	}

	/**
	 * A match needs the ending exactly as listed or fully upper-cased: with ".jpg" listed, "a.jpg"
	 * and "a.JPG" match but "a.Jpg" does not. An empty array gives false.
	 */
	private static boolean endsWithAny(String basename, String[] endingTexts) {
		boolean result = false;
		for (String endingText : endingTexts) {
			if (basename.endsWith(endingText)
					|| basename.endsWith(endingText.toUpperCase())) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void openFile(Context context, String filePath, boolean isattr) {
		if (!isattr) {
			if (filePath.contains(" ") || filePath.contains(" ")) {
				filePath = filePath.replace(" ", "%20")
						.replace(" ", "%20");
			}
			// A path that is not an attachment has its spaces encoded as %20 and is then mapped
			// through FileCacheUtils.getTempAttachmentPath; a path flagged with isattr is used as
			// given.
			filePath = FileCacheUtils.getTempAttachmentPath(filePath);
		}
		File file = new File(filePath);
		System.out.println(FileTransfer.currentDownloadUrl);
		Intent intent = null;
		
		// The branches are tested in order and the first matching array wins, so an ending listed
		// in two arrays opens as the earlier type.
		if (file != null && file.isFile()) {
			String path = file.toString();
			if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingImage))) {
				intent = createImageIntent(file);
			} else if (endsWithAny(path,
					context.getResources()
							.getStringArray(R.array.fileEndingWebText))) {
				intent = createHtmlIntent(file);
			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingPackage))) {
				intent = createPackageIntent(file);
			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingAudio))) {
				intent = createAudioIntent(file);
			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingVideo))) {
				intent = createVideoIntent(file);
			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingText))) {
				intent = createTextIntent(file);
			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingPdf))) {
				// PDF, Word, Excel and PowerPoint files are not passed by URI. FileShowActivity
				// receives the static FileTransfer.currentDownloadUrl as "crmParam" instead of the
				// local path, and only the PDF branch adds "isPdfFile".
				intent = new Intent();
				intent.setClass(context, FileShowActivity.class);
				intent.putExtra("crmParam", FileTransfer.currentDownloadUrl);
				intent.putExtra("isPdfFile", true);
			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingWord))) {
				intent = new Intent();
				intent.setClass(context, FileShowActivity.class);
				intent.putExtra("crmParam", FileTransfer.currentDownloadUrl);
			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingExcel))) {
				intent = new Intent();
				intent.setClass(context, FileShowActivity.class);
				intent.putExtra("crmParam", FileTransfer.currentDownloadUrl);

			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingPPT))) {
				intent = new Intent();
				intent.setClass(context, FileShowActivity.class);
				intent.putExtra("crmParam", FileTransfer.currentDownloadUrl);

			} else if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingChm))) {
				intent = createChmIntent(file);
			}

			// resolveActivity guards startActivity, which throws ActivityNotFoundException when no
			// installed activity handles the intent, so that case ends in a toast instead.
			if (intent == null) {
				// File is not supported
				Toast.makeText(context,
						LanguageManager.translate("thisFileIsNotSupported"),
						Toast.LENGTH_LONG).show();
			} else if (context.getPackageManager().resolveActivity(intent,
					PackageManager.MATCH_DEFAULT_ONLY) != null) {
				context.startActivity(intent);
			} else {
				// No activity on the device can open this file
				Toast.makeText(context,
						LanguageManager.translate("thisFileCannotBeOpened"),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Reached when the path does not exist or names a directory.
			Toast.makeText(context,
					LanguageManager.translate("isNotFileOrNotSupported"),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * get file base name
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileBaseName(String filePath) {

		// Null or empty input gives null. Input without a '/' is returned whole, extension
		// included.
		if (filePath == null || "".equals(filePath)) {
			return null;
		}
		if (filePath.indexOf("/") == -1) {
			return filePath;
		} else {
			// The start is just after the last '/'. "?_upt=" is checked first and takes precedence
			// over "!w" as the end, so "a/b/photo.jpg!w200" gives "photo.jpg" here.
			if (filePath.indexOf("?_upt=") == -1) {
				if (filePath.indexOf("!w") == -1) {
					filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
				} else {
					filePath = filePath.substring(
							filePath.lastIndexOf("/") + 1, filePath.indexOf("!w"));
				}
			} else {
				filePath = filePath.substring(filePath.lastIndexOf("/") + 1,
						filePath.indexOf("?_upt="));
			}
			// Keeps what comes before the first dot, so "report.final.pdf" becomes "report" and a
			// name that starts with a dot becomes empty.
			String[] temp = filePath.split("\\.");
			if(null!=temp&&temp.length>0){
				filePath = temp[0];
			}
		}
		return filePath;
	}

	/**
	 * get file id from file url
	 */
	public static String extractIdFromUrl(String filePath) {
		if (filePath == null || "".equals(filePath)) {
			return null;
		}

		// Without the organization id the input is returned as is. Otherwise the result starts 40
		// characters after its last occurrence and ends before "!w" or "?_upt=" when present.
		if (filePath.indexOf(WiseApplication.getOrganizationId()) != -1) {
			// Example: if the last occurrence of the id is at index 10, the result starts at index
			// 50. "?_upt=" takes precedence over "!w" when both appear, and the end is each
			// marker's first occurrence.
			if (filePath.indexOf("?_upt=") == -1) {
				if (filePath.indexOf("!w") == -1) {
					filePath = filePath.substring(filePath
							.lastIndexOf(WiseApplication.getOrganizationId()) + 40);
				} else {
					filePath = filePath.substring(
							filePath.lastIndexOf(WiseApplication.getOrganizationId()) + 40,
							filePath.indexOf("!w"));
				}

			} else {
				filePath = filePath.substring(
						filePath.lastIndexOf(WiseApplication.getOrganizationId()) + 40,
						filePath.indexOf("?_upt="));
			}
		}
		return filePath;
	}

	public static Intent createHtmlIntent(File file) {
		Uri uri = Uri.parse(file.toString()).buildUpon()
				.encodedAuthority("com.android.htmlfileprovider")
				.scheme("content").encodedPath(file.toString()).build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		setFileDataAndType(intent, file, "text/html");
		return intent;
	}

	public static Intent createImageIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		setFileDataAndType(intent, file, "image/*");
		return intent;
	}

	public static Intent createTextIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		setFileDataAndType(intent, file, "text/plain");
		return intent;
	}

	public static Intent createAudioIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		setFileDataAndType(intent, file, "audio/*");
		return intent;
	}

	public static Intent createVideoIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		setFileDataAndType(intent, file, "video/*");
		return intent;
	}

	public static Intent createChmIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		setFileDataAndType(intent, file, "application/x-chm");
		return intent;
	}

	public static Intent createPackageIntent(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		setFileDataAndType(intent, file,
				"application/vnd.android.package-archive");
		return intent;
	}

	public static void setFileDataAndType(Intent intent, File file,
			String mimeType) {
		// CATEGORY_DEFAULT lets the intent match activities that declare the default category,
		// which is what implicit resolution and the MATCH_DEFAULT_ONLY check in openFile look for.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// for android 7 above
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(WiseApplication.getInstance()
					.getApplicationContext(),
					"com.velnorel.android.FileProvider", file);
			intent.setDataAndType(uri, mimeType);
		} else {
			// Older versions take the file URI directly. FLAG_ACTIVITY_NEW_TASK lets the intent be
			// started from a context that is not an activity.
			intent.setDataAndType(Uri.fromFile(file), mimeType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

	}

	/**
	 * Display prompt message while the file cannot be opened, otherwise display
	 * nothing.
	 * 
	 * @param context
	 * @param file
	 * @return
	 */
	public static boolean isOpenableFile(Context context, File file) {
		// Uses the same extension arrays as openFile but does not look for a handling activity, so
		// true here does not guarantee that openFile will start one.
		boolean isOpenable = false;
		if (file != null && file.isFile()) {
			String path = file.toString();
			if (endsWithAny(path,
					context.getResources().getStringArray(R.array.fileEndingImage))
					|| endsWithAny(path,
							context.getResources().getStringArray(
									R.array.fileEndingWebText))
					|| endsWithAny(path,
							context.getResources().getStringArray(R.array.fileEndingPackage))
					|| endsWithAny(path,
							context.getResources().getStringArray(R.array.fileEndingAudio))
					|| endsWithAny(path,
							context.getResources().getStringArray(
									R.array.fileEndingVideo))
					|| endsWithAny(path,
							context.getResources().getStringArray(R.array.fileEndingText))
					|| endsWithAny(path,
							context.getResources().getStringArray(R.array.fileEndingPdf))
					|| endsWithAny(path,
							context.getResources().getStringArray(R.array.fileEndingWord))
					|| endsWithAny(path,
							context.getResources().getStringArray(
									R.array.fileEndingExcel))
					|| endsWithAny(path,
							context.getResources().getStringArray(R.array.fileEndingPPT))
					|| endsWithAny(path,
							context.getResources().getStringArray(R.array.fileEndingChm))) {
				isOpenable = true;

			}

			// A toast appears only on the false paths; a true result returns silently.
			if (isOpenable == false) {
				// File is not supported
				Toast.makeText(context,
						LanguageManager.translate("thisFileIsNotSupported"),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context,
					LanguageManager.translate("isNotFileOrNotSupported"),
					Toast.LENGTH_LONG).show();
		}
		return isOpenable;
	}

}
