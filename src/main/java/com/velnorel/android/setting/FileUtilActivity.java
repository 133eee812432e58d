package com.velnorel.android.setting;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtilActivity {
	public static File apkDirectory=null, apkFile=null;
	public static String downloadFolderName = "VelnoRelDownload/";
	public static void prepareApkFile(String apkName){
		String sdstatus = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdstatus)) {
			apkDirectory = new File(Environment.getExternalStorageDirectory()
					+ "/" + downloadFolderName);
			apkFile = new File(apkDirectory + "/" + apkName+".apk");
			if (!apkDirectory.exists()) {
				apkDirectory.mkdirs();
			}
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
