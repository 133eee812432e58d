/*
 * Builds each row of a list of account records as a card. The first readable field becomes a title
 * with a claim status, later readable fields become label and value rows, and below them sit a
 * claim or release button and a transfer button, split by a thin vertical line. Which fields show,
 * and in what order, comes from the rows and cells of the section held by the entity, while the
 * values come from that entity's data list. Picture fields show a grid that opens a full-size
 * viewer, and attachment fields download and then open the file. The card and buttons report the
 * record's accountId to the optional listener.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.layout.components.customizable.Row;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.NoScrollGridView;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.ui.IdGenerator;
import com.velnorel.android.widget.multimedia.AttachView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Description: 记录适配器
 */
public class HighSeasAdapter extends BaseAdapter {

	private Context context;

    // 字段布局JSON实体类
    private CustomizableListViewJsonEntity clvjEntity;

	/**
	 * Pixel sizes for 5, 10 and 2 dp, converted once in the constructor so getView reuses them for
	 * every padding and margin.
	 */
	private int fiveDP,tenDP,twoDP;
	//0.5 density
    private int zeroPointFiveDP;

    /**
     * May be null; every click handler checks it first, so an adapter built with the two-argument
     * constructor draws buttons whose clicks do nothing.
     */
    private HighSeasAdapterListener highSeasListener;

    /**
     * Each callback gets the accountId entry of the clicked record's map, which is null when the
     * map lacks that key.
     */
    public interface HighSeasAdapterListener{

        void onClaimClick(String accountId);

        void onTransferClick(String accountId);

        void onReleaseClick(String accountId);
        void onCardClick(String accountId);
    }

	public HighSeasAdapter(Context context, CustomizableListViewJsonEntity clvjEntity) {

		this.context = context;

		this.clvjEntity = clvjEntity;

		fiveDP = DensityUtils.dpToPx(context, 5f);

		tenDP = DensityUtils.dpToPx(context, 10f);

		zeroPointFiveDP = DensityUtils.dpToPx(context, 0.5f);

		twoDP = DensityUtils.dpToPx(context, 2f);
	}
    public HighSeasAdapter(Context context, CustomizableListViewJsonEntity clvjEntity,HighSeasAdapterListener listener){
        this(context,clvjEntity);
        this.highSeasListener = listener;
    }

    /**
     * Replaces the list inside the entity, so any other holder of the same entity also sees the
     * new rows, then redraws the list.
     */
    public void setNewData(List<Map<String, String>> dataList){
        this.clvjEntity.setDataList(dataList);
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {

		return clvjEntity.getDataList().size();
	}

	@Override
	public Object getItem(int position) {

		return clvjEntity.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Builds a fresh view tree on every call and never reuses convertView, so each call creates
	 * new views and takes new ids; the tree is vesselLayout holding mainLayout, which holds
	 * dataLayout, the bottom line, the split line and the two buttons.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Wrapping mainLayout in a RelativeLayout lets its RelativeLayout margins take effect
		// inside the list row.
		RelativeLayout vesselLayout = new RelativeLayout(context);

		RelativeLayout mainLayout = new RelativeLayout(context);

        // Views placed by RelativeLayout rules need ids, so each one here takes a new id from
        // IdGenerator before any rule points at it.
        mainLayout.setId(IdGenerator.nextId());

		mainLayout.setPadding(tenDP, fiveDP, tenDP, fiveDP);

		RelativeLayout.LayoutParams mainLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mainLp.leftMargin = tenDP;

		mainLp.rightMargin = tenDP;

		mainLayout.setLayoutParams(mainLp);

		mainLayout.setBackgroundResource(R.drawable.high_sears_fragmnt_list_item_bg);

		/*** 	数据部分	***/

		CustomizableLayoutSection section = clvjEntity.getSection();

		// The cast holds because getItem returns an element of the entity's list of string maps.
		Map<String, String> data = (Map<String, String>) this.getItem(position);
        final String accountId = data.get("accountId");
		RelativeLayout dataLayout = new RelativeLayout(context);
        dataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(highSeasListener != null){
                    highSeasListener.onCardClick(accountId);
                }
            }
        });
        dataLayout.setId(IdGenerator.nextId());
		dataLayout.setPadding(tenDP, fiveDP, tenDP, fiveDP);

		// Id of the last view added to dataLayout; each new field row is placed BELOW it, so rows
		// stack in the order of the section's cells.
		int prev = -1;

		// An empty or missing applyStatus counts as not yet claimed; this one flag picks both the
		// status text in the title and whether the left button claims or releases.
		boolean notClaimed = TextUtils.isEmpty(data.get("applyStatus")) ;
		boolean isFirstCell = true;
		for (Row row : section.getRows()) {
			for (Cell cell : row.getCells()) {
				// The first cell in a row that is not readable ends that row: break leaves the
				// inner loop, and the outer loop goes on with the next row.
				if(cell.isReadable()){
					String value = buildShowValue(data, cell);

					// The first readable cell of the whole section becomes the title; its label is
					// not shown, and the continue skips the label and value row built for other
					// cells.
					if(isFirstCell) {
						// 标题
						RelativeLayout titleLayout = new RelativeLayout(context);
						titleLayout.setId(IdGenerator.nextId());
						isFirstCell = false;
						TextView tv = new TextView(context);
						tv.setId(IdGenerator.nextId());
						tv.setText(value);
						tv.setGravity(Gravity.LEFT);
						tv.setSingleLine();
						tv.setTextColor(context.getResources().getColor(R.color.black));
						tv.setTextSize((float) 16);
						tv.setEllipsize(TextUtils.TruncateAt.END);

						TextView claimStatusView = new TextView(context);
						claimStatusView.setId(IdGenerator.nextId());
						claimStatusView.setTextSize(12f);
						if(notClaimed){
							claimStatusView.setText(LanguageManager.translate("notClaimed"));
						}
						else{
							claimStatusView.setText(LanguageManager.translate("haveClaimed"));
						}
						claimStatusView.setGravity(Gravity.CENTER);
						claimStatusView.setTextColor(context.getResources().getColor(R.color.second_dark_gray));

						RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						tv_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// Keeping the title LEFT_OF the status view cuts a long title with an
						// ellipsis before the status text instead of running under it; the status
						// view already has its id here, so the rule can point at it.
						tv_params.addRule(RelativeLayout.LEFT_OF, claimStatusView.getId());
						tv.setLayoutParams(tv_params);

						RelativeLayout.LayoutParams claimStatusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						claimStatusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						claimStatusParams.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
						claimStatusParams.addRule(RelativeLayout.ALIGN_TOP, tv.getId());
						claimStatusParams.addRule(RelativeLayout.ALIGN_BASELINE, tv.getId());
						claimStatusView.setLayoutParams(claimStatusParams);

						titleLayout.addView(tv);
						titleLayout.addView(claimStatusView);

						dataLayout.addView(titleLayout);

						prev = titleLayout.getId();

						continue;
					}
					LinearLayout llrow = new LinearLayout(context);

					llrow.setOrientation(LinearLayout.HORIZONTAL);

					int id = IdGenerator.nextId();
					llrow.setId(id);

					RelativeLayout.LayoutParams rowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// With prev still -1 the row goes at the top of dataLayout with no margin;
					// once a title has been added, prev is always set.
					if (prev != -1) {
						rowLp.addRule(RelativeLayout.BELOW, prev);
						rowLp.topMargin = fiveDP;
					}

					llrow.setLayoutParams(rowLp);

					/*字段label*/

					LinearLayout.LayoutParams llLabelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ,2);

					TextView tvLabel = new TextView(context);;

					tvLabel.setTextColor(context.getResources().getColor(R.color.second_dark_gray));

					tvLabel.setTextSize((float) 15);

					tvLabel.setText(cell.getLabel());

					tvLabel.setLayoutParams(llLabelLp);

					/*字段value*/

					LinearLayout.LayoutParams llValueLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					llValueLp.weight = 1;

					llValueLp.leftMargin = fiveDP;

					llrow.addView(tvLabel);

					// The cell type picks the value view: picture gives an image grid, attachment
					// a vertical list of files, and any other type a right-aligned text from
					// buildShowValue.
					if ("picture".equalsIgnoreCase(cell.getType())) {
						View imgGV = buildPictureFieldValueTV(data, cell);

						// Replaces the params set inside the builder with the row's weighted value
						// params.
						imgGV.setLayoutParams(llValueLp);

						llrow.addView(imgGV);
					}
					else if ("attachment".equalsIgnoreCase(cell.getType())) {
						View va = buildAttachmentFieldValueTV(data, cell);

						va.setLayoutParams(llValueLp);

						llrow.addView(va);
					}
					else {
						TextView tvValue = new TextView(context);

						tvValue.setTextSize((float) 15);

						//右对齐
						tvValue.setGravity(Gravity.RIGHT);

						//设置对应字段内容
						tvValue.setText(value);

						tvValue.setLayoutParams(llValueLp);
						llrow.addView(tvValue);
					}

					dataLayout.addView(llrow);

					prev = id;
				}else{
					break;
				}
			}
		}
		//END 字段布局中添加字段

		mainLayout.addView(dataLayout);

		// 添加底线
		View btnLine = new View(context);

		btnLine.setId(IdGenerator.nextId());

		RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, zeroPointFiveDP);

		btnLine.setBackgroundColor(Color.parseColor("#CED0CF"));

		lineLp.leftMargin = tenDP;
		lineLp.rightMargin = tenDP;
		lineLp.topMargin = fiveDP;

		btnLine.setLayoutParams(lineLp);

		// Adding the rule after setLayoutParams still takes effect because lineLp is the same
		// object the view now holds and no layout pass has run yet.
		lineLp.addRule(RelativeLayout.BELOW, dataLayout.getId());

		mainLayout.addView(btnLine);

		/*** 	Button部分	***/

		View btnSplit = new View(context);

		// The split line is added before its params exist because those params anchor to btnTrans,
		// while btnTrans itself needs the split line's id for its RIGHT_OF rule.
		btnSplit.setId(IdGenerator.nextId());

		btnSplit.setBackgroundColor(Color.parseColor("#CED0CF"));

        mainLayout.addView(btnSplit);

		/*转移按钮*/

		TextView btnTrans = new TextView(context);

		RelativeLayout.LayoutParams btnTransLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		btnTransLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		btnTransLP.addRule(RelativeLayout.CENTER_VERTICAL);

		btnTransLP.addRule(RelativeLayout.BELOW, btnLine.getId());

		// Placed right of the centered split line and against the parent's right edge, the
		// transfer button fills the right half of the button bar under the bottom line.
		btnTransLP.addRule(RelativeLayout.RIGHT_OF, btnSplit.getId());
		
		btnTrans.setId(IdGenerator.nextId());

		btnTransLP.topMargin = twoDP;

		btnTransLP.bottomMargin = twoDP;

        btnTransLP.rightMargin = tenDP;

		btnTrans.setPadding(0, fiveDP, 0, fiveDP);

		btnTrans.setTextSize((float) 14);
		btnTrans.setText(LanguageManager.translate("assignShareType_transAccount"));

		btnTrans.setTextColor(context.getResources().getColor(R.color.home_blue));

		btnTrans.setGravity(Gravity.CENTER);

		btnTrans.setLayoutParams(btnTransLP);

        mainLayout.addView(btnTrans);
		btnTrans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(highSeasListener != null){
                    highSeasListener.onTransferClick(accountId);
                }
			}
		});

        /*竖线分割线*/

        RelativeLayout.LayoutParams btnSplitLP = new RelativeLayout.LayoutParams(zeroPointFiveDP, LayoutParams.WRAP_CONTENT);

        // Half a dp wide and centered, the split line takes its height from the transfer button
        // through ALIGN_TOP and ALIGN_BOTTOM, so it spans the button bar.
        btnSplitLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        btnSplitLP.topMargin = twoDP;

        btnSplitLP.bottomMargin = twoDP;

        btnSplitLP.addRule(RelativeLayout.ALIGN_TOP, btnTrans.getId());

        btnSplitLP.addRule(RelativeLayout.ALIGN_BOTTOM, btnTrans.getId());

        btnSplit.setLayoutParams(btnSplitLP);

		/*认领按钮*/
		
		TextView btnClaim = new TextView(context);

		btnClaim.setPadding(0, fiveDP, 0, fiveDP);

		btnClaim.setGravity(Gravity.CENTER);

		btnClaim.setTextSize((float) 14);

		btnClaim.setTextColor(context.getResources().getColor(R.color.home_blue));

		// Not claimed: the left button claims the record; claimed: the same button shows the
		// release text and reports onReleaseClick.
		if(notClaimed) {
			btnClaim.setText(LanguageManager.translate("claim"));
			btnClaim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (highSeasListener != null) {
						highSeasListener.onClaimClick(accountId);
					}
				}
			});
		} else {
			btnClaim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (highSeasListener != null) {
						highSeasListener.onReleaseClick(accountId);
					}
				}
			});
			btnClaim.setText(LanguageManager.translate("freed"));
		}

        mainLayout.addView(btnClaim);

		RelativeLayout.LayoutParams btnClaimLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		btnClaimLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		btnClaimLP.addRule(RelativeLayout.ALIGN_TOP, btnTrans.getId());

		btnClaimLP.addRule(RelativeLayout.ALIGN_BOTTOM, btnTrans.getId());

		// Mirrors the transfer button: it spans from the left edge to the split line and is
		// aligned to the transfer button's top and bottom, so both buttons share one height.
		btnClaimLP.addRule(RelativeLayout.LEFT_OF, btnSplit.getId());

		btnClaimLP.leftMargin = tenDP;

		btnClaim.setLayoutParams(btnClaimLP);

		vesselLayout.addView(mainLayout);

		return vesselLayout;
	}

	/*** 功能：构建字段显示内容
	 * 说明：优先取“字段名称-dValue”的值
	 *       字段类型为“日期/日期时间” 时 时间戳转为格式化日期
	 *       字段类型为“定位字段”      时 取第一段内容
	 */
	private String buildShowValue(Map<String, String> data, Cell cell) {

		//---以“字段名称-dValue”的形式获取字段对应的记录内容
		String value = data.get(cell.getName() + "-dValue");

		//---如果未获取到值，则以字段名称直接获取字段对应的记录内容
		if (value == null || "".equals(value.trim())) {
			// The raw value is read only when the -dValue entry is missing or blank, and only that
			// raw value goes through the date and location handling below; a non-blank -dValue is
			// returned unchanged.
			value = data.get(cell.getName());

			// 处理日期和时间
			if ("date".equalsIgnoreCase(cell.getType())) {
				if (value != null && !"".equals(value.trim())) {
					// A value with no hyphen is taken as epoch milliseconds, so "1000" becomes a
					// Date one second after the epoch and is formatted as year-month-day; a value
					// with a hyphen is kept as already formatted, and a non-numeric value without
					// one makes Long.valueOf throw NumberFormatException.
					if (value.indexOf("-") == -1) {
						Date origin = new Date(Long.valueOf(value));
						value = DATE_FORMAT.format(origin);
					}
				}
			} else if ("datetime".equalsIgnoreCase(cell.getType())) {
				if (value != null && !"".equals(value.trim())) {
					// Same rule as the date case, but the result also shows hours and minutes.
					if (value.indexOf("-") == -1) {
						Date origin = new Date(Long.valueOf(value));
						value = DATE_TIME_FORMAT.format(origin);
					}
				}
			} else if ("location".equalsIgnoreCase(cell.getType())) {
				if (value != null && !"".equals(value.trim())) {
					// Keeps only the text before the first dollarPattern match; a value with no
					// match comes back whole.
					value = value.split(FileTransfer.dollarPattern)[0];
				}
			}
		}
		// Returns null when neither key is present, and TextView.setText then shows nothing.
		return value;
	}

	//-----附件显示TextView
	private View buildAttachmentFieldValueTV(Map<String, String> data,
			Cell cell) {

		LinearLayout imgLayout = new LinearLayout(context);

		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		lp.leftMargin = 10;

		lp.rightMargin = 10;

		lp.topMargin =  DensityUtils.dpToPx(context, 5f);

		imgLayout.setLayoutParams(lp);

		imgLayout.setOrientation(LinearLayout.VERTICAL);

		// Holds one or more file paths joined by tripleBarPattern; the name-size entry holds their
		// sizes in the same order with the same separator.
		String value = data.get(cell.getName());//返回的带有路径的数据

		if (value != null && !"".equals(value.trim())) {

			//原路径
			String[] urls = value.split(FileTransfer.tripleBarPattern);

			//文件大小
			String fileSize = data.get(cell.getName() + "-size");

			// The size at index i is paired with the path at index i in showMultipleAttach, so
			// both lists need the same length and every size must parse as a long.
			String[] fileSizes = fileSize.split(FileTransfer.tripleBarPattern);

			showMultipleAttach(urls, fileSizes, imgLayout);
		}

		return imgLayout;
	}

	//显示多个附件
	private void showMultipleAttach(String[] attachUrls, String[] fileSize,
			LinearLayout layout) {

		if (layout != null) {
			// Clears earlier children so the layout shows only the files passed in this call.
			layout.removeAllViews();
		}

		for (int i = 0; i < attachUrls.length; ++i) {
			AttachView attach = new AttachView(context);

			attach.setAttachUrl(attachUrls[i]);

			attach.setFileSize(Long.parseLong(fileSize[i]));

			// Reads the url back from the clicked AttachView rather than from the loop index.
			attach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDownLoadAccessory(((AttachView)v).getAttachUrl());
				}
			});

			layout.addView(attach);
		}
	}


	private void setDownLoadAccessory(String url) {


		// Saves the download under the name tempAttachment and, on success, opens the saved path
		// with FileOpener marked as coming from a download; only the success callback takes any
		// action.
		FileTransfer.downloadFile(context, url, "tempAttachment",
				null, new BytesCallback() {

					@Override
					public void onSuccess(byte[] fileContent, String filePath) {

						selectFileOpenMode(filePath, true);
					}
				}

				, new TransferFailureListener() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				}

				, new TransferProgressListener() {
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
					}

				}, false, null);
	}


	private void selectFileOpenMode(String sdcardFilePath, boolean fromDownload) {


		FileOpener opener = new FileOpener(context);
		opener.openFile(context, sdcardFilePath, fromDownload);
	}

	//图片---gridview
	private View buildPictureFieldValueTV(Map<String, String> data, Cell cell) {

		LayoutParams gvLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		gvLp.leftMargin = 10;

		gvLp.rightMargin = 10;

		gvLp.topMargin =  DensityUtils.dpToPx(context, 10f);

		NoScrollGridView imgGV = new NoScrollGridView(context);

		// Three columns with five-dp gaps in both directions.
		imgGV.setNumColumns(3);

		imgGV.setHorizontalSpacing(DensityUtils.dpToPx(context, 5f));

		imgGV.setVerticalSpacing(DensityUtils.dpToPx(context, 5f));

		imgGV.setLayoutParams(gvLp);

		String value = data.get(cell.getName());

		if (value != null && !"".equals(value.trim())) {

			// Picture paths are split with barPattern, while attachment paths use
			// tripleBarPattern.
			String[] photoUrls = value.split(FileTransfer.barPattern);

			showMultiplePhoto(photoUrls, imgGV);
		}

		return imgGV;
	}

	//显示数据为图片类型的内容
	private void showMultiplePhoto(final String[] photoUrls, GridView imgGV) {

		EventListPhotoGridViewAdapter adapter = new EventListPhotoGridViewAdapter(context, photoUrls);

		imgGV.setAdapter(adapter);

		imgGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// Starts the image viewer with the tapped index as the position extra and every
				// url of this field as the photoUrls extra.
				Intent intent = new Intent(context, EventBigImgsActivity.class);

				intent.putExtra("position", pos);

				intent.putExtra("photoUrls", photoUrls);

				context.startActivity(intent);

			}
		});
	}
	
	/**
	 * Shared by every adapter instance; it gives year-month-day, and the datetime format adds
	 * 24-hour hours and minutes.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd");//设置日期格式

	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

}
