/*
 * Builds the file a downloaded APK is saved to, under a folder on external storage, and creates
 * the folder and an empty file when they are missing; both static fields stay null until a mounted
 * card has been seen.
 */
package com.velnorel.android.setting;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ApkFileHelper {
	
	public static File downloadDir = null;
	public static File apkFile = null;
	
	public static String downloadDirName = "VelnoRelDownload/";
	
	/**
	 * Prepare target APK file, if neccessary.
	 * @param newVersion
	 */
	public static void prepareApkFile(String newVersion) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + downloadDirName);
			
			// The version string is the file name as given, so newVersion "2.1" gives the file
			// 2.1.apk in the download folder.
			apkFile = new File(downloadDir + "/" + newVersion + ".apk");

			if (!downloadDir.exists())
				downloadDir.mkdirs();
			if (!apkFile.exists()) {
				try {
					apkFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
}
