/*
 * Builds a photo grid for a customizable layout field and keeps three records of the added images:
 * a list of maps that feeds the drag adapter, a list of URIs, and a separator-joined URI buffer.
 * Each addPhotoToContainer call appends to all three. It then builds a new DragPhotoAdapter over
 * the shared map list and wires drag-reorder and delete listeners, which change the map list and
 * rebuild the buffer from it. getValue and getIdValue join the map list's photoPath entries, so
 * their result follows the order left by drags and deletions. initChildrenView runs in the
 * constructor and creates the views that the other methods use.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.adapter.crm.fresh.DragPhotoAdapter;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;

import com.velnorel.android.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import x4.ImageUrlBuilder;

public class NewPictureComponent extends NewBaseLayoutComponent {

    /**
     * Grid that displays the entries of dataSourceList through whichever adapter the latest
     * addPhotoToContainer call set.
     */
    public PhotoDragGridView _photoContainer;// 可拖動GridView
    private LinearLayout _photoShowLay;// 图片容器layout
    private ImageView _photoAddImg;// 添加stub
    private ProgressBar _progressBar;// 进度条
    /**
     * Kept hidden; setValue writes its value text here and does not touch the grid.
     */
    private TextView _pictureUrlField;// 图片url存放地
    /**
     * Each added URI is followed by ITEM_SEPARATOR, including the last one; drag and delete
     * replace this object with a rebuilt one.
     */
    private StringBuffer photoBuffer = new StringBuffer();// 图片url
    /**
     * Holds URIs in insertion order; delete removes by position, but drag does not reorder it.
     */
    private ArrayList<String> photoList = new ArrayList<String>();// 图片url集合
    /**
     * Each map holds the keys filePathFlag, photoPath and isVideo; getValue and getIdValue read
     * photoPath from here.
     */
    private ArrayList<HashMap<String, String>> dataSourceList = new ArrayList<HashMap<String, String>>();// 图片url+文件路径集合


    public NewPictureComponent(Context context, CustomizableLayoutField layoutField, Cell cell, String pageStatus, String beforeEditValue,
                               boolean isDistinguish) {
        super(context, layoutField, cell, pageStatus, beforeEditValue, isDistinguish);
        initChildrenView();
    }

    private void initChildrenView() {
        initFieldLabel(R.id.newLayoutPhotoShowFL, 2131300841);

        _pictureUrlField=(TextView)_componentView.findViewById(R.id.fieldPictureUrlTV);
        // Read-only pages inflate the detail layout; both layouts must contain the grid, stub and
        // progress ids looked up below.
        if (_readonlyStatus) {
            _photoShowLay = (LinearLayout) LayoutInflater.from(_context)
                    .inflate(R.layout.activity_layout_photo_container_detail, null);
        } else {
            _photoShowLay = (LinearLayout) LayoutInflater.from(_context)
                    .inflate(R.layout.activity_layout_photo_container, null);
        }
        _photoContainer = (PhotoDragGridView) _photoShowLay.findViewById(R.id.activity_dragPhothContainer);
        _photoAddImg = (ImageView) _photoShowLay.findViewById(R.id.activity_photoShowStub);
        _progressBar = (ProgressBar) _photoShowLay.findViewById(R.id.progress);

        // Drag reordering is allowed only when the page is editable.
        _photoContainer.setIsAllowDrag(!_readonlyStatus);

        // Distinguish mode fits five photos per row; otherwise three.
        if (_isDistinguish) {
            _photoContainer.setNumColumns(5);
        } else {
            _photoContainer.setNumColumns(3);
        }

        _photoShowLay.setBackgroundColor(Color.WHITE);

        // 只读状态隐藏添加图片按钮
        if (_readonlyStatus) {
            _photoAddImg.setVisibility(View.GONE);
        }

        _pictureUrlField.setVisibility(View.GONE);


        // The inflated container goes into the base component's _layout.
        _layout.addView(_photoShowLay);

        // Resets the URI list and buffer; dataSourceList is not cleared here.
        photoList.clear();
        photoBuffer.delete(0, photoBuffer.length());
    }


    /**
     * 添加图片到容器中
     *
     * @param photoContainer
     *            图片容器
     * @param fileUri
     *            文件uri
     */
    public void addPhotoToContainer(PhotoDragGridView photoContainer, String fileUri, String type) {
        // Delegates with isVideo false, so the stored map's isVideo entry is the string "false".
        addPhotoToContainer(photoContainer, fileUri, type, false);
    }

    /**
     * 添加图片到容器中
     *
     * @param photoContainer
     *            图片容器
     * @param fileUri
     *            文件uri
     * @param isVideo
     *            是否是视频
     */
    public void addPhotoToContainer(PhotoDragGridView photoContainer, final String fileUri, final String type,
                                    boolean isVideo) {
        // filePathFlag stores the caller's type, for example "fileUri" from setIdValue, and
        // photoPath stores the URI itself.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("filePathFlag", type);
        map.put("photoPath", fileUri);
        map.put("isVideo", String.valueOf(isVideo));
        dataSourceList.add(map);
        // Every call builds a fresh adapter over the same shared list and replaces the grid's
        // adapter; the listeners below capture this adapter.
        final DragPhotoAdapter dragPhotoAdapter = new DragPhotoAdapter(_context, dataSourceList, "Photo", _readonlyStatus);
        //设置初始值
        photoBuffer.append(fileUri + ImageUrlBuilder.ITEM_SEPARATOR);
        photoList.add(fileUri);
        // Makes the grid visible again after a delete hid it for an empty list.
        photoContainer.setVisibility(View.VISIBLE);
        photoContainer.setAdapter(dragPhotoAdapter);
        photoContainer.setOnChangeListener(new PhotoDragGridView.OnChangeListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onChange(int from, int to) {

                // Negative positions mean there is no valid drag target, so nothing changes.
                if (from >= 0 && to >= 0) {
                    // The dragged map is saved before the swaps move it.
                    HashMap<String, String> temp = dataSourceList.get(from);

                    // Adjacent swaps move the item from "from" to "to" and shift the items between
                    // by one place; for example, from 0 to 2 on [A,B,C] gives [B,C,A].
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(dataSourceList, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(dataSourceList, i, i - 1);
                        }
                    }

                    // The swaps have already put the dragged map at "to"; this writes the same map
                    // there.
                    dataSourceList.set(to, temp);

                    // The buffer is rebuilt from the map list so it follows the new order;
                    // photoList keeps its old order.
                    photoBuffer = new StringBuffer();
                    for (HashMap<String, String> map : dataSourceList) {
                        photoBuffer.append(map.get("photoPath") + ImageUrlBuilder.ITEM_SEPARATOR);
                    }
                    dragPhotoAdapter.notifyDataSetChanged();
                }
            }
        });

        // 删除图片功能
        dragPhotoAdapter.setOnDeleteClickListener(new DragPhotoAdapter.OnDeleteClickListener() {

            @Override
            public void onClick(View view, int position, Map<String, String> photoMap) {
                // The position is checked against photoList, and the map list is bounds-checked on
                // its own before removal.
                if (photoList != null && photoList.size() > position) {
                    if (dataSourceList != null && dataSourceList.size() > position) {
                        dataSourceList.remove(position);
                    }
                    photoList.remove(position);
                    // Removing the last photo hides the grid until the next add.
                    if (photoList.size() == 0) {
                        photoContainer.setVisibility(View.GONE);
                    }
                    dragPhotoAdapter.refresh(dataSourceList);
                    photoBuffer = new StringBuffer();
                    for (HashMap<String, String> map : dataSourceList) {
                        photoBuffer.append(map.get("photoPath") + ImageUrlBuilder.ITEM_SEPARATOR);
                    }
                    // Layout rules re-run after a delete only if this field is one of the rule
                    // fields.
                    if (_ruleFieldNames != null && _ruleFieldNames.contains(_fieldName)) {
                        setLayoutRuleInputAfterDataChanged();//設置组件值改变后布局规则的处理
                    }
                }
            }
        });
        // Every add re-runs the layout rules without the rule-field check that delete and setValue
        // use.
        setLayoutRuleInputAfterDataChanged();//設置组件值改变后布局规则的处理
    }

    public PhotoDragGridView getDragPhotoLayout() {
        return _photoContainer;
    }

    /**
     * Joins photoPath values in the map list's current order, with VALUE_SEPARATOR between items
     * and none after the last; for example, [a,b,c] gives "a", SEP, "b", SEP, "c", and an empty
     * list gives "".
     */
    public String getIdValue(){
        StringBuffer urlValueBuff = new StringBuffer();
        if (this.dataSourceList == null || this.dataSourceList.size() <= 0) {
            return urlValueBuff.toString();
        }
        for (int i = 0; i < this.dataSourceList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map = this.dataSourceList.get(i);
            if (i+1!=this.dataSourceList.size()) {
                urlValueBuff.append(map.get("photoPath"));
                urlValueBuff.append(ImageUrlBuilder.VALUE_SEPARATOR);
            }else {
                urlValueBuff.append(map.get("photoPath"));
            }
        }
        return urlValueBuff.toString();
    }

    @Override
    public String getValue() {
        StringBuffer nameValueBuff = new StringBuffer();
        if (this.dataSourceList == null || this.dataSourceList.size() <= 0) {
            return nameValueBuff.toString();
        }
        for (int i = 0; i < this.dataSourceList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map = this.dataSourceList.get(i);
            if (i+1!=this.dataSourceList.size()) {
                nameValueBuff.append(map.get("photoPath"));
                nameValueBuff.append(ImageUrlBuilder.VALUE_SEPARATOR);
            }else {
                nameValueBuff.append(map.get("photoPath"));
            }
        }
        return nameValueBuff.toString();
    }

    /**
     * Only when the page status is NEWPAGE does this swap in a new empty list; getValue then
     * returns "", and the next add builds an adapter over the new list.
     */
    public void setClearDataSourceList(){
        if ("NEWPAGE".equals(_pageStatus)) {
            this.dataSourceList = new ArrayList<HashMap<String, String>>();
        }
    }


    /**
     * Treats the whole value as a single network URI and adds one entry; it does not split a
     * joined value.
     */
    public void setIdValue(String value) {
        addPhotoToContainer(_photoContainer, value, "fileUri");
    }

    @Override
    public void setValue(String value) {
        _pictureUrlField.setText(value);
        if (value != null && !value.equals(_initialValue)) {
            setIsChangeValue(true);
        }else {
            setIsChangeValue(false);
        }
        if (_ruleFieldNames != null && _ruleFieldNames.contains(_fieldName)) {
            setLayoutRuleInputAfterDataChanged();//設置组件值改变后布局规则的处理
        }
    }

    @Override
    public void requestFocus() {//不需要实现
    }

    @Override
    public void setHint(String hintStr) {//不需要实现
    }

    @Override
    public void setRequiredOrReadOnlyOrEditable(boolean change, boolean isReadOnly, boolean isEnable, boolean is) {
        if(isEnable || isReadOnly){
            if ((isEnable && is)  || (isReadOnly && !is)) {
                this._photoAddImg.setVisibility(View.GONE);
            }else {
                this._photoAddImg.setVisibility(View.VISIBLE);
            }
        }
        if(change){
            setRequired(!is);
            this._photoAddImg.setVisibility(View.VISIBLE);
            if (!is) {
                _labelTV.setTextColor(Color.RED);
            }else {
                _labelTV.setTextColor(ColorUtils.getColor(_context, R.color.txt_color_333333));
            }
        }
    }

    public String getLookupEntity() {
        return _entityName;
    }

    public ImageView getPhotoAddImg(){
        return _photoAddImg;
    }

    public LinearLayout getPhotoShowLay() {
        return _photoShowLay;
    }

    /**
     * Returns the current buffer object; drag and delete replace it, so a reference taken earlier
     * stops tracking later changes.
     */
    public StringBuffer getInitPhotoBuffer() {
        return photoBuffer;
    }

    public ArrayList<String> getInitPhotoList() {
        return photoList;
    }

    public TextView getPictureUrlField() {
        return _pictureUrlField;
    }

    public ProgressBar getProgressBar() {
        return _progressBar;
    }
}
