/*
 * Displays a labelled photo grid, draggable when editable, and exposes the photo paths as one
 * separated string. addPhotoToContainer is the single way photos are added: it appends to
 * dataSourceList (maps holding a path and a source flag), photoList and photoBuffer, installs a
 * new drag adapter over dataSourceList, and resizes the row to fit. The drag and delete callbacks
 * reorder or remove items in dataSourceList and rebuild photoBuffer from it. getValue and
 * getIdValue read only dataSourceList, while setValue only writes a hidden text field and the
 * changed flag.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.adapter.crm.fresh.DragPhotoAdapter;
import com.velnorel.android.model.PictureUrl;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureComponent extends MobileBaseLayoutComponent {

	protected PhotoDragGridView _photoContainer;
	private ImageView _photoAddImg;
	private ProgressBar _progressBar;
	private LinearLayout _photoShowLay;
	private String _lookupEntity;

	/**
	 * Hidden view that holds the string passed to setValue; it plays no part in the photo grid or
	 * in getValue.
	 */
	private TextView _pictureUrlField;

	//存储所有附件的Url，从而可以通过Intent，传递到下个页面showbig；
	private StringBuffer photoBuffer = new StringBuffer();
	//存储每天动态的图片的url
	private ArrayList<String> photoList = new ArrayList<String>();
	private ArrayList<HashMap<String, String>> dataSourceList = new ArrayList<HashMap<String,String>>();//数组：存放的是map对象

	private Context _context;
	private HorizontalScrollView _scrollView;
	
	public PictureComponent(Context context, String name, String label, String hint,
			List<PictureUrl> pictureUrlList, boolean isLookup, boolean isLocate,Boolean readOnly, Boolean required, ScrollView scrollView, String attr) {
		super(context, name, label, hint,readOnly, required, attr);
		initChildrenView(context, name, readOnly, pictureUrlList, isLookup, isLocate, scrollView);
		_layout.addView(_labelText);
		_layout.addView(_photoShowLay);
		if(readOnly)
			_photoAddImg.setVisibility(View.GONE);
		_pictureUrlField = new TextView(context);
		_pictureUrlField.setVisibility(View.GONE);
		_layout.addView(_pictureUrlField);
		photoList.clear();
		photoBuffer.delete(0, photoBuffer.length());
	}
	
	
	@Override
	protected void setInputStyle(Context context, LinearLayout layout) {
		// Editable grids fit three photos per row at 60 dp each, and read-only grids five per row
		// at 65 dp, with rows rounded up; a null list or fewer than two photos counts as one. E.g.
		// seven photos give 7/3+1 = 3 rows (180 dp) when editable and 7/5+1 = 2 rows (130 dp) when
		// read-only.
		int picrow=1;
		if(photoList!=null&&photoList.size()>=2)
		{
			picrow=photoList.size();
		}
		
		if(!getReadonly())
		{
       		int c=picrow%3==0?(picrow/3):(picrow/3+1);
       		int imgheight=DensityUtils.dpToPx(context, 60*c);  		 
       		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgheight, (float)2);   						
       		 _layout.setLayoutParams(lp);
       		 // The label gets the same height as the row so it lines up with the grid.
       		 _labelText.setHeight(imgheight);
		}
		else {
			int c=picrow%5==0?(picrow/5):(picrow/5+1);
			int	imgheight=DensityUtils.dpToPx(context, 65*c);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgheight, (float)2);   						
       		_layout.setLayoutParams(lp);
       		 _labelText.setHeight(imgheight);
		}
	}


	private void initChildrenView(Context context, String label, Boolean readOnly,
			List<PictureUrl> pictureUrlList, boolean isLookup, boolean isLocate,
			ScrollView scrollView) {
		
		buildFieldLabelTV(context);
		
		_lookupEntity = label;
		_context = context;
		// The read-only and editable layouts must both contain the container, add-image and
		// progress-bar ids looked up below.
		if(getReadonly()){
			_photoShowLay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.picture_input_field_readonly_layout, null);
		}else{
			_photoShowLay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.picture_input_field_layout, null);
		}
		_photoContainer =(PhotoDragGridView) _photoShowLay.findViewById(R.id.picture_input_field_layout_photo_container_layout);
		_photoAddImg = (ImageView) _photoShowLay.findViewById(R.id.picture_input_field_layout_photo_container_add);		
	    _progressBar=(ProgressBar) _photoShowLay.findViewById(R.id.picture_input_field_layout_progressbar);
		if(readOnly){
			LinearLayout.LayoutParams pLayoutPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, (float)1.5);
			_photoShowLay.setLayoutParams(pLayoutPara);
			//关闭可拖动
			_photoContainer.setIsAllowDrag(false);
		}else{
			LinearLayout.LayoutParams pLayoutPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, (float)2);
			_photoShowLay.setLayoutParams(pLayoutPara);
			//开启可拖动
			_photoContainer.setIsAllowDrag(true);
		}
		_photoShowLay.setBackgroundColor(Color.WHITE);
		
	}
	
	public PhotoDragGridView getDragPhotoLayout() {
		return _photoContainer;
	}

	public LinearLayout getPhotoShowLay() {
		return _photoShowLay;
	}

	public ImageView getPhotoAddImg() {
		return _photoAddImg;
	}
	
	public ProgressBar getProgressBar(){
		return _progressBar;
	}

	public TextView getPictureUrlField() {
		return _pictureUrlField;
	}
	

	public String getLookupEntity() {
		return _lookupEntity;
	}

	@Override
	public void requestFocus() {
		
	}

	@Override
	public String getValue() {
		StringBuffer buff=new StringBuffer();
		
		// Paths are joined with barSeparator and no trailing separator, e.g. p1 and p2 give p1,
		// the separator, then p2; an empty list gives an empty string.
		if(dataSourceList!=null&&dataSourceList.size()>0){
			for (int i = 0; i < dataSourceList.size(); i++) {
				HashMap<String, String> dataListMap = new HashMap<String, String>();
				dataListMap = dataSourceList.get(i);
				if((i+1)!= dataSourceList.size())
				buff.append(dataListMap.get("photoPath"))
				.append(FileTransfer.barSeparator);
				else {
					buff.append(dataListMap.get("photoPath"));
				}
			}
		}
		return buff.toString();
	}

	@Override
	public void setValue(String value) {
		_pictureUrlField.setText(value);
		// Only the hidden field changes here; the photo grid and dataSourceList are untouched, so
		// getValue does not reflect this value.
		if(value!=null&&!value.equals(getInitialValue())){
			setIsChangeValue(true);
		}
		else{
			setIsChangeValue(false);
		}
	}

	/**
	 * Returns the same joined photoPath string as getValue.
	 */
	public String getIdValue() {
		StringBuffer buff=new StringBuffer();
		
		if(dataSourceList!=null&&dataSourceList.size()>0){
			for (int i = 0; i < dataSourceList.size(); i++) {
				HashMap<String, String> dataListMap = new HashMap<String, String>();
				dataListMap = dataSourceList.get(i);
				if((i+1)!= dataSourceList.size())
				buff.append(dataListMap.get("photoPath"))
				.append(FileTransfer.barSeparator);
				else {
					buff.append(dataListMap.get("photoPath"));
				}
			}
		}
		return buff.toString();
	}

	public void setIdValue(String id) {
		// Adds the id as a photo path tagged with the fileUri flag, through the same steps as any
		// other added photo.
		addPhotoToContainer(this._photoContainer, id, "fileUri");
	}
	


	@Override
	public void setHint(String s) {
		
	}
	
	public StringBuffer getInitPhotoBuffer(){
	return photoBuffer;
	}
	
	public ArrayList<String> getInitPhotoList(){
		return photoList;
	}
	
	public void setClearDataSourceList(){
		// Swaps in a new empty list, so getValue returns an empty string until photos are added
		// again.
		dataSourceList = new ArrayList<HashMap<String, String>>();
	}
	
	public void addPhotoToContainer(final PhotoDragGridView photoContainer, String photo, String photoFlag) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("filePathFlag", photoFlag);
		map.put("photoPath", photo);
		dataSourceList.add(map);
		
		// Each add builds a new adapter over the shared dataSourceList, and the drag and delete
		// listeners registered below are bound to that adapter.
		final DragPhotoAdapter photoAdapter = new DragPhotoAdapter(_context, dataSourceList, "Photo", getReadonly());
		// photoBuffer ends every path with tripleBarSeparator, unlike getValue, which only places
		// separators between paths.
		photoBuffer.append(photo+FileTransfer.tripleBarSeparator);
		photoList.add(photo);
	
		photoContainer.setVisibility(ViewGroup.VISIBLE);//设置view可以显示；
		
		setInputStyle(_context, _layout);
		
		photoContainer.setAdapter(photoAdapter);
		photoContainer.setOnChangeListener(new PhotoDragGridView.OnChangeListener() {
            @Override
            public void onChange(int from, int to) {
                // Negative positions are ignored, leaving the order unchanged.
                if (from < 0 || to <0 ){
                    return ;
                }
                
                // Adjacent swaps carry the dragged item from index from to index to while shifting
                // the others by one; e.g. [A,B,C] with from 0 and to 2 becomes [B,A,C] then
                // [B,C,A], and set(to, temp) writes A at index 2.
                HashMap<String, String> temp = dataSourceList.get(from);
                //直接交互item
                if (from<to){
                    for(int i=from; i<to; i++){
                        Collections.swap(dataSourceList, i, i+1);
                    }
                }else if (from>to){
                    for(int i=from; i>to; i--){
                        Collections.swap(dataSourceList, i, i-1);
                    }
                }
                
                dataSourceList.set(to, temp);
                
                //重新排列后，调整图片的顺序
                photoBuffer = new StringBuffer();
				// photoBuffer is rebuilt from the new order so later reads see the paths in
				// display order.
				for (HashMap<String, String> solveFeedItemsMap : dataSourceList) {
					photoBuffer.append(solveFeedItemsMap.get("photoPath"))
							.append(FileTransfer.tripleBarSeparator);
				}
                
                photoAdapter.notifyDataSetChanged();
            }
        });

        photoAdapter.setOnDeleteClickListener(new DragPhotoAdapter.OnPhotoDeleteClickListener() {
            @Override
			public void onClick(View v, int position, Map<String, String> data) {
            	// The position must be valid in photoList; dataSourceList is removed from only
            	// when it is also long enough, and the grid is hidden once photoList is empty.
            	if(photoList!=null&&photoList.size()>position){
            		if(dataSourceList!=null&&dataSourceList.size()>position){
	            		dataSourceList.remove(position);
            		}
					photoList.remove(position);
					if(photoList.size()==0){
						photoContainer.setVisibility(View.GONE);
					}
					photoAdapter.refresh(dataSourceList);//删除后刷新界面
					photoBuffer = new StringBuffer();
					for (HashMap<String, String> piLiuFeedItemsMap : dataSourceList) {
						photoBuffer.append(piLiuFeedItemsMap.get("photoPath"))
								.append(FileTransfer.tripleBarSeparator);
					}
            	}
			}
        });
		
	}

	class FlowContainerItemSeeBigImgsOnClickListener implements View.OnClickListener{
		private String photoPath;
		
		FlowContainerItemSeeBigImgsOnClickListener(String photoPath){
			this.photoPath = photoPath;
		}
		
		@Override
		public void onClick(View v) {
			//随意查看大图
			String photoName = photoPath.substring(photoPath.lastIndexOf("/")+1);
			String[] piliuUrls = photoBuffer.toString().split(FileTransfer.barPattern);
			int nowIndex = 0;
			//photoName到底在photoBuffer的第几位：
			for(int photoIndex = 0 ; photoIndex < piliuUrls.length ; photoIndex ++){
				if(piliuUrls[photoIndex].endsWith(photoName))
					nowIndex = photoIndex;
				else
					continue;
			}
			// The viewer activity receives the start index as position and every split url as
			// photoUrls.
			Intent bigImgIntend = new Intent(_context, EventBigImgsActivity.class);
			bigImgIntend.putExtra("position", nowIndex);
			bigImgIntend.putExtra("photoUrls", piliuUrls);
			_context.startActivity(bigImgIntend);
		}
	}
}
