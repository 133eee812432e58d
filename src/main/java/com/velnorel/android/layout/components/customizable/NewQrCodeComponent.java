/*
 * Shows a QR or barcode image for a layout field. On a READONLYPAGE, setValue stores the value and
 * loads it as an image URL. Values containing "barcode" get a margined, stretched display. On
 * other pages only a hint text is shown, and the value is just kept for getValue. Tapping the
 * image opens a dialog with the same URL. Focus, hint and required/read-only changes have no
 * effect.
 */
package com.velnorel.android.layout.components.customizable;

import a4.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.CustomizableLayoutField;

import com.velnorel.android.utils.StringUtil;
import com.velnorel.android.utils.QrCodeDialog;

import x4.LocaleStrings;

public class NewQrCodeComponent extends NewBaseLayoutComponent {

    /**
     * Set only by the second constructor or the setter; the shown code stores and returns it
     * without using it.
     */
    private Integer _editLayoutId;// 布局编号

    private ImageView qrCodeIV;
    private TextView qrCodeTV;
    private Bitmap qrCodeBitmap;
    /**
     * The last non-empty value passed to setValue; null until then.
     */
    private String qrCodeValue;

    public NewQrCodeComponent(Context context, CustomizableLayoutField layoutField, Cell cell, String pageStatus, String beforeEditValue,
                              boolean isDistinguish) {
        super(context, layoutField, cell, pageStatus, beforeEditValue, isDistinguish);
        initChildrenView(context);
    }

    /**
     * 构造函数。
     *
     * @param context
     * @param layoutField
     * @param pageStatus
     * @param beforeEditValue
     */
    public NewQrCodeComponent(Context context,
                              CustomizableLayoutField layoutField, Cell cell, String pageStatus, String beforeEditValue,
                              boolean isDistinguish, Integer editLayoutId) {
        super(context, layoutField, cell, pageStatus, beforeEditValue, isDistinguish);

        this._editLayoutId = editLayoutId;
        /**
         * 初始化控件。
         */
        initChildrenView(context);

    }

    private void initChildrenView(final Context context) {

        initFieldLabel(R.id.newLayoutQrCodeFL, 2131300846);

        qrCodeIV = (ImageView)_componentView.findViewById(R.id.qrCodeIV);
        qrCodeTV = (TextView)_componentView.findViewById(R.id.qrCode_tv);
        // Only the READONLYPAGE status shows the image; every other status shows the text view
        // with the auto-create hint.
        if("READONLYPAGE".equals(_pageStatus)){
            //只读隐藏二维码的字，显示二维码图片
            qrCodeTV.setVisibility(View.GONE);
            qrCodeIV.setVisibility(View.VISIBLE);
        }else{
            //显示二维码的字
            qrCodeTV.setVisibility(View.VISIBLE);
            qrCodeIV.setVisibility(View.GONE);
            qrCodeTV.setHint(LocaleStrings.get("autoCreateAfterSave"));
        }
    }


    /**
     * 添加图片到容器中
     *
     * @param fileUri
     *            文件uri
     */
    public void addPhotoToContainer(final String fileUri,final boolean flag) {

        // Both branches use a 200 by 200 pixel view; a barcode view gets 20 pixel margins and
        // FIT_XY stretching, and other views get no margin and keep their scale type.
        if (flag) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, 200);//创建一个LinearLayout.LayoutParams对象，该对象保存组件的布局参数。
            layoutParams.setMargins(20,20,20,20);//设置layout_margin。
            qrCodeIV.setLayoutParams(layoutParams);
            qrCodeIV.setScaleType(ImageView.ScaleType.FIT_XY);//设置Scale样式
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, 200);//创建一个LinearLayout.LayoutParams对象，该对象保存组件的布局参数。
            layoutParams.setMargins(0,0,0,0);//设置layout_margin。
            qrCodeIV.setLayoutParams(layoutParams);
        }

        // For barcode values the literal "w=150" in the URL becomes "w=200", so "...?w=150&h=150"
        // becomes "...?w=200&h=150"; other URLs pass through unchanged.
        String url = flag?fileUri.replace("w=150","w=200"):fileUri;

        // The default QR drawable shows while loading and stays if the load fails.
        ImageLoader.with(_context)
                .load(url)
                .placeholder(R.drawable.default_qr_code)
                .error(R.drawable.default_qr_code)
                .into(qrCodeIV);

        qrCodeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the original fileUri, not the rewritten URL, along with the
                // barcode flag.
                QrCodeDialog.create(_context, 600, 600, fileUri, flag).show();
            }
        });

        // Editable pages get the background resource on the inner layout in distinguish mode, or
        // on _mainLayout otherwise; read-only pages other than READONLYPAGE grey the text instead.
        if(!_readonlyStatus){
            //设置背景颜色
            if (_isDistinguish) {
                LinearLayout newLayoutQrCodeLay = (LinearLayout)_componentView.findViewById(R.id.newLayoutQrCodeLay);
                newLayoutQrCodeLay.setBackgroundResource(2131100136);
            } else {
                _mainLayout.setBackgroundResource(2131100136);
            }
        }else{
            if(!"READONLYPAGE".equals(_pageStatus)){
                qrCodeTV.setTextColor(_context.getResources().getColor(R.color.fill_color_999999));
            }
        }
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
     * @param _editLayoutId
     *            the _editLayoutId to set
     */
    public void setEditLayoutId(Integer _editLayoutId) {
        this._editLayoutId = _editLayoutId;
    }

    @Override
    public String getValue() {
        return qrCodeValue;
    }

    @Override
    public void setValue(String value) {
        // Empty values are ignored, so an earlier stored value stays.
        if(!StringUtil.isEmpty(value)){
            this.qrCodeValue = value;
            if("READONLYPAGE".equals(_pageStatus)){
                // The image is loaded only on READONLYPAGE; a "barcode" substring chooses the
                // barcode display.
                addPhotoToContainer(value,value.contains("barcode"));
            }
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
    }

}
