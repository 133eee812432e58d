package com.velnorel.android.utils.i18n;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files of the CRM server: the separators of multi-value fields, image URLs in the file bucket, uploads
 * (server path mobileApp/uploadFile, answer {"fileId", "url"}) and downloads into the app's cache folder.
 */
public class FileTransfer {

	public static final String barSeparator = "|";
	public static final String barPattern = "\\|";
	public static final String tripleBarSeparator = "|||";
	public static final String tripleBarPattern = "\\|\\|\\|";
	public static final String tripleBarField = tripleBarPattern;
	public static final String tripleBarRegularExpression = tripleBarPattern;
	public static final String URL_SEPARATOR = tripleBarPattern;
	public static final String dollarSeparator = "$$$";
	public static final String dollarPattern = "\\$\\$\\$";

	public static final String UPLOAD_PATH = "mobileApp/uploadFile";
	private static final String UPLOAD_PREFIX = "upload/";

	/** The URL of the file last opened from a download, for the file viewer. */
	public static String currentDownloadUrl;

	/** URL of a file of the bucket: the domain, the organization's folder, the file key and the size style. */
	public static String buildImageUrl(String domain, String organizationId, String fileKey, String size) {
		if (fileKey == null) {
			return null;
		}
		if (fileKey.startsWith("http://") || fileKey.startsWith("https://")) {
			return fileKey;
		}
		String base = domain == null || "".equals(domain) ? WiseApplication.getServerUrl() + "/files" : domain;
		if (!base.startsWith("http")) {
			base = "http://" + base;
		}
		String url = HttpUtils.getFullUrlOf(base, fileKey);
		return size == null || "".equals(size) ? url : url + "?size=" + size;
	}

	/** The thumbnail of a file of the bucket of the current user. */
	public static String getThumbnailUrl(String fileKey) {
		return buildImageUrl(WiseApplication.getImgBucketDomain(), WiseApplication.getOrganizationId(), fileKey, "w180");
	}

	/** A file URL with its file name encoded, as the server and the image loader take it. */
	public static String encodeFileUrl(String url) {
		if (url == null) {
			return null;
		}
		int slash = url.lastIndexOf('/');
		try {
			return url.substring(0, slash + 1) + URLEncoder.encode(url.substring(slash + 1), "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			return url;
		}
	}

	/** The file keys of an upload answer without the upload folder prefix. */
	public static String stripUploadPrefix(String fileKeys) {
		return fileKeys == null ? null : fileKeys.replace(UPLOAD_PREFIX, "");
	}

	/** A content URI of a local file (for the camera), the file's own URI here. */
	public static Uri getFileUri(Context context, File file) {
		return Uri.fromFile(file);
	}

	/** Fetches an image of the bucket into the image cache. */
	public static void load(String fileKey) {
		if (WiseApplication.getInstance() != null) {
			Picasso.with(WiseApplication.getInstance()).load(getThumbnailUrl(fileKey)).fetch();
		}
	}

	// ---- upload ----

	public static void uploadFile(Context context, String filePath, TransferSuccessListener successListener) {
		uploadFile(context, filePath, successListener, successListener, successListener);
	}

	public static void uploadFile(Context context, String filePath, TransferSuccessListener successListener,
			TransferFailureListener failureListener, TransferProgressListener progressListener) {
		uploadFile(context, filePath, successListener, failureListener, progressListener, true, -1, -1);
	}

	public static void uploadFile(Context context, String filePath, final TransferSuccessListener successListener,
			final TransferFailureListener failureListener, final TransferProgressListener progressListener,
			boolean isOriginal, int fileSize, int duration) {
		RequestParams params = new RequestParams();
		final File file = new File(filePath);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			if (failureListener != null) {
				failureListener.onFailure(0, null, null, e);
			}
			return;
		}
		params.put("isOriginal", String.valueOf(isOriginal));
		params.put("fileSize", String.valueOf(fileSize));
		params.put("duration", String.valueOf(duration));
		HttpUtils.getClient().post(context, HttpUtils.getFullUrl(UPLOAD_PATH), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject answer = new JSONObject(new String(responseBody == null ? new byte[0] : responseBody, "UTF-8"));
					if (answer.has("error")) {
						if (failureListener != null) {
							failureListener.onFailure(statusCode, headers, responseBody, new IOException(answer.getString("error")));
						}
					} else if (successListener != null) {
						successListener.onSuccess(answer.optString("fileId"), answer.optString("url"));
					}
				} catch (JSONException | IOException e) {
					if (failureListener != null) {
						failureListener.onFailure(statusCode, headers, responseBody, e);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (failureListener != null) {
					failureListener.onFailure(statusCode, headers, responseBody, error);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (progressListener != null) {
					progressListener.onProgress((int) bytesWritten, (int) totalSize);
				}
			}
		});
	}

	// ---- download ----

	public static void download(Context context, String url, String folderName, String fileName,
			BytesCallback callback) {
		downloadFile(context, url, folderName, fileName, callback);
	}

	public static void download(Context context, String url, String folderName, String fileName,
			BytesCallback callback, TransferFailureListener failureListener,
			TransferProgressListener progressListener, boolean overwrite, String extension) {
		fetch(context, url, folderName, fileName, callback, failureListener, progressListener);
	}

	public static void downloadFile(Context context, String url, String folderName, String fileName,
			BytesCallback callback, TransferFailureListener failureListener,
			TransferProgressListener progressListener, boolean overwrite, String extension) {
		fetch(context, url, folderName, fileName, callback, failureListener, progressListener);
	}

	/**
	 * Downloads a file of the server (a full URL or a file key of the bucket) into the cache folder
	 * folderName under fileName (else the URL's last part) and hands the bytes and the local path on.
	 */
	public static void downloadFile(Context context, String url, String folderName, String fileName,
			BytesCallback callback) {
		fetch(context, url, folderName, fileName, callback, null, null);
	}

	private static void fetch(Context context, String url, String folderName, String fileName,
			final BytesCallback callback, final TransferFailureListener failureListener,
			final TransferProgressListener progressListener) {
		String fullUrl = url.startsWith("http") ? url
				: buildImageUrl(WiseApplication.getImgBucketDomain(), WiseApplication.getOrganizationId(), url, null);
		File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
				folderName == null ? "download" : folderName);
		dir.mkdirs();
		String name = fileName;
		if (name == null || "".equals(name)) {
			String path = Uri.parse(fullUrl).getLastPathSegment();
			name = path == null || "".equals(path) ? String.valueOf(fullUrl.hashCode()) : path;
		}
		final File target = new File(dir, name);
		currentDownloadUrl = fullUrl;
		HttpUtils.getClient().get(context, fullUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					FileOutputStream out = new FileOutputStream(target);
					try {
						out.write(responseBody);
					} finally {
						out.close();
					}
					if (callback != null) {
						callback.onSuccess(responseBody, target.getAbsolutePath());
					}
				} catch (IOException e) {
					if (callback != null) {
						callback.onFailure(statusCode, headers, responseBody, e);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (callback != null) {
					callback.onFailure(statusCode, headers, responseBody, error);
				}
				if (failureListener != null) {
					failureListener.onFailure(statusCode, headers, responseBody, error);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (callback != null) {
					callback.onProgress((int) bytesWritten, (int) totalSize);
				}
				if (progressListener != null) {
					progressListener.onProgress((int) bytesWritten, (int) totalSize);
				}
			}
		});
	}
}
