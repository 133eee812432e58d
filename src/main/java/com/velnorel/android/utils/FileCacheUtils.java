/*
 * Resolves an app folder on external storage and builds every cache path beneath it; when no card
 * is mounted it falls back to the app's internal files directory. Each path helper calls getAppDir
 * afresh, so the root can differ between calls if the card state changes. An attachment is named
 * by the last segment of its URL after backslashes are turned into slashes. getExistingFilePath
 * and getCachedFile look attachments up, while the save methods create missing directories and
 * return the path written, or null when writing fails.
 */
package com.velnorel.android.utils;

import android.os.Environment;
import android.util.Log;

import com.velnorel.android.activity.WiseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCacheUtils {

	private static String appFolderName = "VelnoRel";

	public static String getAppDir() {
		String sdcardPath = "";
		boolean isSDCardMounted = (Environment.getExternalStorageState())
				.equals(Environment.MEDIA_MOUNTED);
		// Both branches create the folder when it is missing, so callers can build paths under the
		// returned string without checking it first.
		if (isSDCardMounted) {
			sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + appFolderName;
			File rootDir = new File(sdcardPath);
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
		} else {
			// 如果没有SD卡，就放在内存中
			sdcardPath = WiseApplication.getInstance()
					.getApplicationContext().getFilesDir().getAbsolutePath()
					+ File.separator + appFolderName;
			File rootDir = new File(sdcardPath);
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
		}
		return sdcardPath;
	}

	/**
	 * Unlike getAppDir, the fallback here is the internal files directory itself, with neither the
	 * app folder nor a data subfolder, and nothing is created there.
	 */
	public static String getDataDir() {
		String sdcardPath = "";
		boolean isSDCardMounted = (Environment.getExternalStorageState())
				.equals(Environment.MEDIA_MOUNTED);
		if (isSDCardMounted) {
			sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ appFolderName
					+ File.separator + "data";
			File rootDir = new File(sdcardPath);
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
		} else {
			// 如果没有SD卡，就放在内存中
			sdcardPath = WiseApplication.getInstance()
					.getApplicationContext().getFilesDir().getAbsolutePath();
		}
		return sdcardPath;
	}

	/**
	 * @param dirName
	 *            已经存储在本地文件夹名称
	 * @param fileName
	 *            已经存储在本地文件夹的具体附件名称
	 */
	public static Boolean isFileExists(String dirName, String fileName) {
		String filePath = getAppDir() + File.separator + dirName;
		File file = new File(filePath, fileName);

		return file.exists();
	}

	/**
	 * 若存在，返回在本地附件的路径；若不存在，返回null。
	 * 
	 * @param dirName
	 *            已经存贮在本地文件夹名称
	 * @param attUrl
	 *            attUrl获取FileName
	 */
	public static String getExistingFilePath(String dirName, String attUrl) {
		// 所有的attUrl地址不是"/"就是"\"开头，所以利用下列语句获得附件名称。
		String normalizedUrl = attUrl.replaceAll("\\\\", "/");
		// For "\files\a\report.pdf" the name becomes "report.pdf". A URL with no slash is used
		// whole, because lastIndexOf gives -1 and substring then starts at 0.
		String fileName = normalizedUrl.substring(
				normalizedUrl.lastIndexOf("/") + 1);

		if (isFileExists(dirName, fileName)) {
			return getAppDir()
					+ File.separator + dirName
					+ File.separator + fileName;
		}

		return null;
	}

	/**
	 * 在TempAttachment文件夹中你选择附件路徑（根据attUrl获取FileName）
	 * 
	 * @param attUrl
	 *            选择附件的URL地址
	 * @return
	 */
	public static String getTempAttachmentPath(String attUrl) {
		// 所有的attUrl地址不是"/"就是"\"开头，所以利用下列语句获得附件名称。
		String normalizedUrl = attUrl.replaceAll("\\\\", "/");
		String fileName = normalizedUrl.substring(
				normalizedUrl.lastIndexOf("/") + 1);

		// This only builds the path: neither the tempAttachment folder nor the file is created or
		// checked.
		return getAppDir() + File.separator
				+ "tempAttachment" + File.separator + fileName;
	}

	/**
	 * SD卡中APP根目录是否已经存在，根据参数自动添加
	 * 
	 * @param dirName
	 *            文件夹名称
	 * @param isCreate
	 *            是否自动添加
	 * @return
	 */
	public static Boolean ensureDirExists(String dirName, boolean isCreate) {
		Boolean isExist = true;

		String filePath = getAppDir() + File.separator + dirName;

		File dirPath = new File(filePath);

		if (!dirPath.exists()) {
			isExist = false;
			if (isCreate) {
				dirPath.mkdirs();
			}
		}

		// The result tells whether the folder existed before the call, so the first call with
		// isCreate true returns false even though the folder exists afterwards.
		return isExist;
	}

	/**
	 * 根据路径和文件名称读取文件内容
	 * 
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public static String loadTextFile(String filePath, String fileName) {
		File file = new File(getAppDir() + File.separator
				+ filePath, fileName);
		String filecontent = null;

		InputStream inFile;
		try {
			inFile = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			while ((len = inFile.read(buffer)) != -1) {
				sb.write(buffer, 0, len);
			}
			inFile.close();
			// The bytes are decoded with the platform default charset. A missing file or a read
			// error leaves filecontent null.
			filecontent = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("SDCardHelper::loadTextFileFromSDCard",
					e.getMessage());
		}
		return filecontent;
	}

	/**
	 * 根据路径和文件名称将内容保存到文件中
	 * 
	 * @param filePath
	 * @param fileName
	 * @param fileContent
	 * @return
	 */
	public static String saveTextFile(String filePath, String fileName,
			String fileContent) {
		File dirPath = new File(getAppDir() + File.separator
				+ filePath);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}

		File file = new File(dirPath, fileName);
		String absolutePath = null;

		try {
			OutputStream outFile = new FileOutputStream(file);
			// getBytes uses the same default charset that loadTextFile decodes with. An existing
			// file is overwritten, not appended to.
			outFile.write(fileContent.getBytes());
			outFile.close();
			absolutePath = dirPath + File.separator + fileName;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("SDCardHelper::saveTextFileToSDCard",
					e.getMessage());
		}

		return absolutePath;
	}

	public static String saveBinaryFile(String subPath, String fileName,
			byte[] data) {
		// subPath is resolved below getAppDir, so saveBinaryFile("img", "a.png", data) writes
		// appDir/img/a.png and returns that path.
		return saveBinaryFileToPath(getAppDir() + File.separator + subPath,
				fileName, data);
	}

	/**
	 * save the binary data to SDCard
	 * 
	 * @param fileNameWithFullPath
	 *            target directory, eg:mnt/sdcard
	 */
	public static String saveBinaryFileToPath(String fileNameWithFullPath,
			String fileName, byte[] data) {

		File dirPath = new File(fileNameWithFullPath);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}

		File file = new File(fileNameWithFullPath, fileName);
		String absolutePath = null;

		try {
			OutputStream outFile = new FileOutputStream(file);
			outFile.write(data);
			outFile.close();
			absolutePath = fileNameWithFullPath + File.separator + fileName;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("SDCardHelper::saveBinaryFileToSDCard",
					e.getMessage());
		}

		return absolutePath;
	}


	/** The cached copy of a downloaded file of the group, or null when there is none. */
	public static byte[] getCachedFile(String group, String remotePath) {
		String path = getExistingFilePath(group, remotePath);
		// getExistingFilePath gives null when the file is absent. A present file is read whole
		// into memory, and a read error is also reported as null.
		if (path == null || "".equals(path)) {
			return null;
		}
		try {
			return java.nio.file.Files.readAllBytes(new File(path).toPath());
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
