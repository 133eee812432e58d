/*
 * Lets the user capture a signature in a separate activity and shows the stored result. Tapping
 * the text view starts SignatureBoardActivity for a result, using request code 7001 when an edit
 * layout id is set and 8003 otherwise. addPhotoToContainer records the path or URL as the field
 * value and shows it, decoding a local file or loading a network URL. Tapping the image opens a
 * full-size viewer, and on editable pages deleting clears the value. getValue returns the stored
 * URL, or null before any add and after a delete.
 */
package com.velnorel.android.layout.components.customizable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.customizable.SignatureBoardActivity;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.widget.multimedia.PhotoView;

import com.velnorel.android.utils.ColorUtils;

import com.velnorel.android.utils.StringUtil;
import com.velnorel.android.utils.BitmapUtils;

public class NewSignatureComponent extends NewBaseLayoutComponent {

    /**
     * The field value; null before any add and after a delete.
     */
    private String _signaturePictureUrl;
    private PhotoView signaturePV;
    private Integer _editLayoutId;// 布局编号
    private TextView signatureTV;

    public NewSignatureComponent(Context context, CustomizableLayoutField layoutField, Cell cell, String pageStatus, String beforeEditValue,
                                 boolean isDistinguish) {
        super(context, layoutField, cell, pageStatus, beforeEditValue, isDistinguish);
        initChildrenView(context);
    }


    private void initChildrenView(final Context context) {

        initFieldLabel(2131300852, 2131300851);

        signaturePV = (PhotoView) _componentView.findViewById(R.id.signaturePV);
        signatureTV = (TextView) _componentView.findViewById(R.id.signatureTV);
        // Read-only pages hide the trigger text, so no signature board can be opened.
        if(_readonlyStatus){
            signatureTV.setVisibility(View.GONE);
        }
        // _editLayoutId is read when the user taps, so a later setEditLayoutId call still changes
        // the request code.
        signatureTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // _context must be an Activity, because the result request below casts it.
                Intent signatureIntent = new Intent(_context,
                        SignatureBoardActivity.class);
                signatureIntent.putExtra("fieldName", _fieldName);
                signatureIntent.putExtra("entityName", _entityName);
                // editLayoutId is sent as a String extra, and only with request code 7001.
                if (_editLayoutId != null) {
                    signatureIntent.putExtra("editLayoutId",
                            String.valueOf(_editLayoutId));
                    ((Activity) _context).startActivityForResult(signatureIntent,
                            7001);
                } else {
                    ((Activity) _context).startActivityForResult(signatureIntent,
                            8003);
                }
            }
        });
    }

    /**
     * 添加图片到容器中
     *
     * @param fileUri 文件uri
     * @param type    类型：localFilePath-本地路径,fileUri-网络路径
     */
    public void addPhotoToContainer(final String fileUri, String type) {

        // The value is stored and the view shown before the type check, so a type that matches
        // neither branch leaves the previous image in the visible view.
        this._signaturePictureUrl = fileUri;
        signaturePV.setVisibility(View.VISIBLE);
        // 本地路径解码为位图，网络路径直接加载
        if (type.equals("localFilePath")) {
            // Local files are decoded by BitmapUtils with a target size of 480 by 800.
            Bitmap bitMap = BitmapUtils
                    .decodeSampledBitmap(fileUri, 480, 800);
            this.signaturePV.setImageBitmap(bitMap);
        } else if (type.equals("fileUri")) {
            this.signaturePV.setImageUrl(fileUri);
        }
        signaturePV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The viewer receives a one-item array holding the URL current at tap time, and
                // opens at position 0.
                String[] strs = new String[1];
                strs[0] = _signaturePictureUrl;
                Intent intent = new Intent(_context, EventBigImgsActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("photoUrls", strs);
                _context.startActivity(intent);
            }
        });
        // Delete is wired only on editable pages; it clears the value and hides the image without
        // re-running layout rules.
        if(!_readonlyStatus){
            // 删除签名
            signaturePV.setOnDeleteClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    _signaturePictureUrl = null;//当前签名就是要删除成空
                    signaturePV.setVisibility(View.GONE);
                }
            });
            //设置背景颜色
            if (_isDistinguish) {
                LinearLayout signatureLay = (LinearLayout) _componentView
                        .findViewById(R.id.signatureLay);
                signatureLay.setBackgroundResource(2131100136);
            } else {
                _mainLayout.setBackgroundResource(2131100136);
            }
        }
    }

    /**
     * 构造函数。
     *
     * @param context
     * @param layoutField
     * @param pageStatus
     * @param beforeEditValue
     */
    public NewSignatureComponent(Context context,
                                 CustomizableLayoutField layoutField, Cell cell, String pageStatus, String beforeEditValue,
                                 boolean isDistinguish, Integer editLayoutId) {
        super(context, layoutField, cell, pageStatus, beforeEditValue, isDistinguish);
        // Assigned before initChildrenView, though the click handler reads it only when tapped.
        this._editLayoutId = editLayoutId;
        /**
         * 初始化控件。
         */
        initChildrenView(context);
    }

    /**
     * 获取编辑布局编号。
     *
     * @return the _editLayoutId
     */
    public Integer getEditLayoutId() {
        return _editLayoutId;
    }

    /**
     * 设置编辑布局编号。
     *
     * @param _editLayoutId the _editLayoutId to set
     */
    public void setEditLayoutId(Integer _editLayoutId) {
        this._editLayoutId = _editLayoutId;
    }

    @Override
    public String getValue() {
        return _signaturePictureUrl;
    }

    @Override
    public void setValue(String value) {
        if(!StringUtil.isEmpty(value)){
            addPhotoToContainer(value,"fileUri");
        }
        setLayoutRuleInputAfterDataChanged();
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
                this.signatureTV.setVisibility(View.GONE);
            }else {
                this.signatureTV.setVisibility(View.VISIBLE);
            }
        }
        if(change){
            setRequired(!is);
            this.signatureTV.setVisibility(View.VISIBLE);
            if (!is) {
                _labelTV.setTextColor(Color.RED);
            }else {
                _labelTV.setTextColor(ColorUtils.getColor(_context, R.color.txt_color_333333));
            }
        }
    }

}
