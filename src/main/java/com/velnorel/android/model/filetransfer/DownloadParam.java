/*
 * Holds two plain strings, dUrl and dKey, set and read through getters and setters with no checks
 * or defaults.
 */
package com.velnorel.android.model.filetransfer;

public class DownloadParam {
	// 下载文件的路径
	private String dUrl;
	// 下载文件的钥匙
	private String dKey;

	public String getDUrl() {
		return dUrl;
	}

	public void setDUrl(String dUrl) {
		this.dUrl = dUrl;
	}

	public String getDKey() {
		return dKey;
	}

	public void setDKey(String dKey) {
		this.dKey = dKey;
	}

}
