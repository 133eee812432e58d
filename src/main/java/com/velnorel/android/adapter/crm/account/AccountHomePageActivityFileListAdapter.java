/*
 * Shows account attachments in a list, one row per index across parallel lists the caller passes
 * in, and lets the user download or open each file. getView binds a recycled row through a
 * FileItemViewHolder and formats its size, source label and icon. It also wires three click
 * listeners that read the row's values back from its own text views. The download button starts
 * FileFragmentDownloadActivity with the row's values as extras. Tapping the detail area or the
 * icon calls detailOperation, which opens a cached copy or downloads the file first, then hands it
 * to a viewer app through openFile using a MIME type from getMIMEType.
 */
package com.velnorel.android.adapter.crm.account;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.FileFragmentDownloadActivity;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;

public class AccountHomePageActivityFileListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Parallel lists: entry i of each list describes row i. getCount takes the row count from
	 * folderName alone, so every other list must be at least as long or getView throws
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<String> folderName;
	/**
	 * Its value is what the rows pass on as the download URL extra, as the object id for cache
	 * lookup and download, and as the id for thumbnail URLs.
	 */
	private ArrayList<String> parentFolderId;
	private ArrayList<String> folderId;
	private ArrayList<String> createdBy;
	/**
	 * Size in bytes per row; -1 hides the size text. See the thresholds in getView.
	 */
	private ArrayList<Integer> folderSize;
	private ArrayList<String> createdOn;
	/**
	 * Row type text. detailOperation compares it with "photo" and "voice", and any other value is
	 * handled as an attachment.
	 */
	private ArrayList<String> flag;
	/**
	 * Each value must be at least three characters long, because getView reads its first three
	 * characters as a source prefix.
	 */
	private ArrayList<String> objectId;

	
	/**
	 * Icons are decoded once in the constructor and shared by every row, so binding rows while
	 * scrolling never decodes resources again.
	 */
	private Bitmap folder;
	private Bitmap file;
	private Bitmap back;
	private Bitmap world;
	private Bitmap txt;
	private Bitmap ppt;
	private Bitmap excel;
	private Bitmap pdf;
	private Bitmap mp3;
	private Bitmap wma;
	private Bitmap aac;
	private Bitmap wav;
	private Bitmap gp;
	private Bitmap mp4;
	private Bitmap rmvb;
	private Bitmap rm;
	private Bitmap avi;
	private Bitmap png;
	private Bitmap jpg;
	private Bitmap gif;
	private Bitmap jpeg;
	private Bitmap bmp;

	/**
	 * Keeps the caller's lists by reference, so the caller can change them and then call
	 * notifyDataSetChanged. Every icon is decoded here, on the calling thread. The argument order
	 * differs from the field order: createdOn comes before folderSize.
	 */
	@SuppressLint("UseSparseArrays")
	public AccountHomePageActivityFileListAdapter(Context _context,
			ArrayList<String> _folderName, ArrayList<String> _parentFolderId,
			ArrayList<String> _folderId, ArrayList<String> _createBy,ArrayList<String> _createdOn,
			ArrayList<Integer> _folderSize,ArrayList<String> _flag,ArrayList<String> _objectId) {
		context = _context;
		folderName = _folderName;
		parentFolderId = _parentFolderId;
		folderId = _folderId;
		createdBy = _createBy;
		folderSize = _folderSize;
		createdOn = _createdOn;
		flag = _flag;
		objectId = _objectId;

		folder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.folder);
		file = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_image);
		back = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileback);
		
		world = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_doc);
		txt = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_txt);
		ppt = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_ppt);
		excel = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_xls);
		pdf = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_pdf);
		mp3 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_mp3);
		wma = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_wma);
		aac = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_aac);
		wav = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_wav);
		gp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_3gp);
		mp4 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_mp4);
		rmvb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_rmvb);
		rm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_rm);
		avi = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_avi);
		png = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_png);
		jpg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_jpg);
		gif = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_gif);
		jpeg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_jpeg);
		bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.small_ico_bmp);
	}

	@Override
	public int getCount() {
		// Only folderName decides how many rows the list shows.
		return folderName.size();
	}

	@Override
	public Object getItem(int position) {
		return folderName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Icons are picked by a substring match on the name, and the first match wins, so ".rmvb" must
	 * be tested before ".rm". Names containing an image extension load a thumbnail through
	 * showCacheImg, keyed by the row's parentFolderId text, instead of a fixed icon.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FileItemViewHolder holder;

		// A row is inflated only when the ListView has none to recycle. The holder stored as the
		// tag spares recycled rows the findViewById lookups.
		if (convertView == null) {
			// Because the parent is null, the layout_* attributes of the item's root in XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.file_fragment_folderlist_item, null);
			holder = new FileItemViewHolder();

			holder.folderNameView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_foldername);
			holder.folderIconView = (ImageView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_foldericon);
			holder.folderIdView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_folderid);
			holder.createdByView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_createdby);
			holder.parentFolderIdView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_parentfolderid);
			holder.operationImageView = (ImageView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_operationimg);
			holder.flagView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_flag);
			holder.createdOnView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_createdon);
			holder.folderSizeView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_foldersize);
			holder.detailLayout = (LinearLayout) convertView
					.findViewById(R.id.file_fragment_folderlist_item_detail);
			holder.comeView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_come);
			holder.sourceView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_source);
			holder.objectIdView = (TextView) convertView
					.findViewById(R.id.file_fragment_folderlist_item_objectid);

			convertView.setTag(holder);
		} else {
			holder = (FileItemViewHolder) convertView.getTag();
		}

		// Every bind rewrites these texts, including the id views, which serve as per-row storage
		// that the click listeners read back.
		holder.folderNameView.setText(folderName.get(position));
		holder.folderIdView.setText(folderId.get(position));
		holder.objectIdView.setText(objectId.get(position));
		holder.parentFolderIdView.setText(parentFolderId.get(position));
		
		holder.flagView.setText(flag.get(position));

		/* Process the folder size */

		if (folderSize.get(position) == -1)
			holder.folderSizeView.setVisibility(View.GONE);
		else if (folderSize.get(position) < 100) {
			// Sizes from 0 to 99 bytes show as "<1KB | ".
			holder.folderSizeView.setText("<1KB | ");
		} else if (folderSize.get(position) < 100000) {
			// From 100 to 99999 bytes the size is shown in KB with at most one decimal. For
			// example, 51200 / 1024 = 50 gives "50KB | ".
			DecimalFormat df = new DecimalFormat("###.#");
			holder.folderSizeView.setText(df.format(Double.parseDouble(folderSize
									.get(position).toString()) / 1024)
							+ "KB | ");
		} else {
			// From 100000 bytes up, the size is shown in M. For example, 1572864 / 1024 / 1024 =
			// 1.5 gives "1.5M | ".
			DecimalFormat df = new DecimalFormat("###.#");
			holder.folderSizeView.setText(df.format(Double.parseDouble(folderSize
									.get(position).toString()) / 1024 / 1024)
							+ "M | ");
		}

		/* Set the source label according to the objectId prefix */

		holder.comeView.setVisibility(View.VISIBLE);
		// Visibility is set again on every bind because the row may be a recycled view.
		holder.sourceView.setVisibility(View.VISIBLE);
		holder.createdByView.setVisibility(View.VISIBLE);

		// The first three characters of objectId choose the source label. substring throws
		// StringIndexOutOfBoundsException for values shorter than three characters, and any prefix
		// other than the four listed sets no text here.
		if (objectId.get(position).substring(0, 3).equals("004")) {
			holder.sourceView.setText(LanguageManager.translate("freshLog"));
		} else if (objectId.get(position).substring(0, 3).equals("002")){
			holder.sourceView.setText(LanguageManager.translate("customerEnclosure"));
		}else if (objectId.get(position).substring(0, 3).equals("006")){
			holder.sourceView.setText(LanguageManager.translate("commentEnclosure"));
		}else if (objectId.get(position).substring(0, 3).equals("011")){
			holder.sourceView.setText(LanguageManager.translate("approvalEnclosure"));
		}
		
		/*Set the string format*/
		String createdByStr = " | by " + createdBy.get(position);
		// For example, a createdBy of "admin" is shown as " | by admin".
		holder.createdByView.setText(createdByStr);
		
		holder.createdOnView.setText(createdOn.get(position));
		
		
		/*Handle the file icon*/
		
		if (folderName.get(position).contains(".txt"))
			holder.folderIconView.setImageBitmap(txt);
		else if (folderName.get(position).contains(".doc")
				|| folderName.get(position).contains(".docx"))
			holder.folderIconView.setImageBitmap(world);
		else if (folderName.get(position).contains(".ppt")
				|| folderName.get(position).contains(".pptx"))
			holder.folderIconView.setImageBitmap(ppt);
		else if (folderName.get(position).contains(".xls")
				|| folderName.get(position).contains(".xlsx"))
			holder.folderIconView.setImageBitmap(excel);
		else if (folderName.get(position).contains(".pdf"))
			holder.folderIconView.setImageBitmap(pdf);
		else if (folderName.get(position).contains(".mp3"))
			holder.folderIconView.setImageBitmap(mp3);
		else if (folderName.get(position).contains(".wma"))
			holder.folderIconView.setImageBitmap(wma);
		else if (folderName.get(position).contains(".aac"))
			holder.folderIconView.setImageBitmap(aac);
		else if (folderName.get(position).contains(".wav"))
			holder.folderIconView.setImageBitmap(wav);
		else if (folderName.get(position).contains(".3gp"))
			holder.folderIconView.setImageBitmap(gp);
		else if (folderName.get(position).contains(".mp4"))
			holder.folderIconView.setImageBitmap(mp4);
		else if (folderName.get(position).contains(".rmvb"))
			holder.folderIconView.setImageBitmap(rmvb);
		else if (folderName.get(position).contains(".rm"))
			holder.folderIconView.setImageBitmap(rm);
		else if (folderName.get(position).contains(".avi"))
			holder.folderIconView.setImageBitmap(avi);
		else if (folderName.get(position).contains(".png")
				|| folderName.get(position).contains(".jpg")
				|| folderName.get(position).contains(".gif")
				|| folderName.get(position).contains(".jpeg")
				|| folderName.get(position).contains(".bmp"))
			showCacheImg(holder.parentFolderIdView.getText().toString(),holder.folderIconView);
		else
			holder.folderIconView.setImageBitmap(file);
		
		
		// The operation icon and the position tag on sourceView are set again for the row now
		// bound.
		holder.operationImageView.setImageResource(R.drawable.download_image);
		holder.sourceView.setTag(Integer.valueOf(position));

		// Listeners are replaced on every bind and read from views that were just filled for this
		// position, so a recycled row acts on its current item.
		holder.operationImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent showDownloadFile = new Intent();
				showDownloadFile.setClass(v.getContext(),
						FileFragmentDownloadActivity.class);

				// The parentFolderId text goes out as the "downloadFileUrl" extra. The name and
				// flag texts travel with it.
				String downloadFileUrl = holder.parentFolderIdView
						.getText().toString();
				String downloadFileName = holder.folderNameView.getText()
						.toString();
				String type = holder.flagView.getText().toString();

				showDownloadFile.putExtra("downloadFileUrl",
						downloadFileUrl);
				showDownloadFile.putExtra("downloadFileName",
						downloadFileName);
				showDownloadFile.putExtra("type", type);

				v.getContext().startActivity(showDownloadFile);
			}
		});

		// Tapping the detail area and tapping the icon both run detailOperation with the same
		// values.
		holder.detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String objectId = holder.parentFolderIdView.getText()
						.toString();
				String fileName = holder.folderNameView.getText()
						.toString();
				String type = holder.flagView.getText().toString();
				String folderId = holder.folderIdView.getText()
						.toString();
				detailOperation(objectId, fileName, type, folderId,
						position, v);
			}
		});

		holder.folderIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String objectId = holder.parentFolderIdView.getText()
						.toString();
				String fileName = holder.folderNameView.getText()
						.toString();
				String type = holder.flagView.getText().toString();
				String folderId = holder.folderIdView.getText()
						.toString();

				detailOperation(objectId, fileName, type, folderId,
						position, v);

			}
		});

		return convertView;
	}

	/**
	 * Holds a row's child views, stored as the row's tag, so recycled rows reuse the lookups. Its
	 * id text views also carry the values that the click listeners read.
	 */
	public class FileItemViewHolder {

		public TextView folderNameView;
		public ImageView folderIconView;
		public TextView folderIdView;// save folderId
		public TextView createdByView;
		public TextView parentFolderIdView;
		public ImageView operationImageView;
		public TextView flagView;
		public TextView createdOnView;
		public TextView folderSizeView;
		public LinearLayout detailLayout;
		public TextView comeView;
		public TextView sourceView;
		public TextView objectIdView;
	}

	/**
	 * Maps the row type to a cache folder name: "photo" goes to tempPhoto with caching on, "voice"
	 * goes to tempVoice, and any other value, empty included, goes to tempAttachment.
	 */
	public void detailOperation(final String objectId, String fileName,
			String type, String folderId, final int position, final View v) {

		if (type.equals("photo")) {
			checkAndDownload("tempPhoto", objectId, true, v);

		} else if (type.equals("voice")) {
			checkAndDownload("tempVoice", objectId, false, v);
		} else {
			checkAndDownload("tempAttachment", objectId, false, v);
		}
	}
	
	/**
	 * Opens the file at once if FileCacheUtils already returns a path for this folder and id.
	 * Otherwise it shows a loading dialog, downloads the file and opens it from the returned path.
	 * Both the success and the failure callback dismiss the dialog before doing anything else.
	 * isCache is passed to FileTransfer unchanged.
	 */
	private void checkAndDownload(final String type,final String objectId,Boolean isCache,final View v) {
		final String path = FileCacheUtils.getExistingFilePath(type, objectId);
		if (path==null) {
			DialogUtils.showLoading(v.getContext()).show();
			FileTransfer.downloadFile(v.getContext(), objectId, type, null,
					new BytesCallback() {
						@Override
						public void onSuccess(byte[] response,String filePath) {
							DialogUtils.dismissLoading();
							File fileCourse = new File(filePath);
							openFile(fileCourse,v);
						}
					}, new TransferFailureListener() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							DialogUtils.dismissLoading();
							Toast.makeText(v.getContext(),
									LanguageManager.translate("fileLoadFailed"), Toast.LENGTH_SHORT)
									.show();
						}
					}, new TransferProgressListener() {
						@Override
						public void onProgress(int bytesWritten, int totalSize) {
													
						}
					}, isCache, null);
		} else {
			File file = new File(path);
			openFile(file,v);
		}
	}

	/**
	 * Asks the system to view the file with an app that handles its MIME type.
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity, and a missing
	 * handler shows a toast instead of letting ActivityNotFoundException escape.
	 */
	public void openFile(File file,View v){
		
		Intent intent = new Intent();
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标记
		intent.addCategory(Intent.CATEGORY_DEFAULT);//设置类别
		intent.setAction(Intent.ACTION_VIEW);//设置动作
		
		//设置intent的data和Type属性
		FileOpener.setFileDataAndType(intent, file, getMIMEType(file));
		try {
			v.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(v.getContext(),
					LanguageManager.translate("thisFileCannotBeOpened"), Toast.LENGTH_SHORT)
					.show();
		}
	
	}
	
	@SuppressLint("DefaultLocale")
	private String getMIMEType(File file){
		
		String fName = file.getName();
		
		//获得文件的后缀名
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		
			// "amr" is handled as audio here, though getView has no icon for it.
			if(end.equals("wma")||end.equals("mp3")||end.equals("wav")||end.equals("aac")||end.equals("amr"))
	            return "audio/*";
			else if(end.equals("mp4")||end.equals("3gp")||end.equals("rmvb")||end.equals("rm")||end.equals("avi"))
				return "video/*";
			else if(end.equals("jpg")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")||end.equals("gif"))
				return "image/*";
			else if(end.equals("ppt")||end.equals("pptx"))
				return "application/vnd.ms-powerpoint";
			else if(end.equals("xls")||end.equals("xlsx"))
				return "application/vnd.ms-excel";
			else if(end.equals("pdf"))
				return "application/pdf";
			else if(end.equals("doc")||end.equals("docx"))
				return "application/msword";
			else if(end.equals("txt")||end.equals("html"))
				return "text/plain";
			else
	            return "*/*";
	}
	
	/**
	 * Shows the cached thumbnail of an image file.
	 */
	private void showCacheImg(String objectId, ImageView view) {
		// Empty or null ids load nothing.
		if (!"".equals(objectId) && objectId != null) {
			String photoName = objectId;
			// The URL is built from the application's image bucket domain, organization id and the
			// row id. default_avatar is passed for both drawable arguments.
			String imageUrl = FileTransfer.buildImageUrl(WiseApplication.getImgBucketDomain(),
					WiseApplication.getOrganizationId(), photoName, "w50h50");
			ImageLoader.displayImageWithError(context, view, imageUrl, R.drawable.default_avatar,
					R.drawable.default_avatar);
		}
	}
}
