/*
 * Shows a form field's attachments as a draggable grid, uploads newly picked local files, and
 * builds the field value from the attachments in their current order. Attachments come in three
 * ways: setIdValue with an object id fetches saved rows from the server, setIdValue with a
 * separator-joined list adds them directly, and addAttachToContainer with a local path starts an
 * upload. Each attachment becomes a row in dataAttachSourceList, which backs the grid adapter.
 * attachBufferMap maps each row's attachPath to the value that is stored: the same URL for saved
 * files, or the remote name once an upload succeeds. getValue, getIdValue and
 * getInitAttachmentBuffter walk the rows in grid order and join the mapped values, so a drag
 * reorder changes the result.
 */
package com.velnorel.android.layout.components.customizable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.crm.fresh.DragPhotoAdapter;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.DetailEditAttachInfoEntity;
import com.velnorel.android.widget.FlowLayout;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;

import compat.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import utils.ApiClient;
import utils.FileOpener;
import utils.JsonUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

import net.HttpResponseCallback;

import common.DownloadFailureCallback;
import common.DownloadProgressCallback;
import common.DownloadSuccessCallback;
import common.ImageUrlBuilder;
import common.LocaleStrings;
import common.UploadSuccessCallback;

/**
 * 功能描述：附件组件
 */
public class NewAttachmentComponent extends NewBaseLayoutComponent {
    private LinearLayout _attachmentShowLay;
    private TextView _attachmentUrlField;
    public PhotoDragGridView _attachmentContainer;
    private ImageView _attachmentAddImg;
    private ProgressBar _progressBar;
    /**
     * Separator-terminated text of attachment names and URLs, appended in arrival order; drag
     * reorders do not change it.
     */
    private StringBuffer attachmentBuffter = new StringBuffer();
    /**
     * Attachment paths in the order they were added, kept beside dataAttachSourceList; when it
     * becomes empty after a delete, the grid is hidden.
     */
    private ArrayList<String> attachmentList = new ArrayList<>();
    /**
     * One map per grid cell, holding filePathFlag, attachPath and fileSize, in display order; the
     * adapter reads it and drag events reorder it in place.
     */
    private ArrayList<HashMap<String, String>> dataAttachSourceList = new ArrayList<>();
    /**
     * Keyed by attachPath; the value is what getValue emits for that row, so a row whose upload
     * has not yet succeeded has no entry and is skipped.
     */
    public HashMap<String, String> attachBufferMap = new HashMap<>();

    public NewAttachmentComponent(Context context, CustomizableLayoutField customizableLayoutField, Cell layoutField, String dateFormat, String dateTimeFormat, boolean displayStatus) {
        super(context, customizableLayoutField, layoutField, dateFormat, dateTimeFormat, displayStatus);
        initChildrenView(context);
    }

    /**
     * Runs after an upload succeeds. An empty or null remote name leaves the view and the buffer
     * untouched, and setValue gets only this one name plus a separator, not the whole buffer.
     */
    private void FileTransferSuccessShow(final LinearLayout attachLinearLayout, final String temAttachSaveImgName, StringBuffer bufferData) {
        if (temAttachSaveImgName != null && !temAttachSaveImgName.equals("")) {
            attachLinearLayout.setVisibility(View.VISIBLE);
            _progressBar.setVisibility(View.GONE);
            bufferData.append(temAttachSaveImgName + ImageUrlBuilder.SEPARATOR);
            setValue(temAttachSaveImgName + ImageUrlBuilder.SEPARATOR);
        }
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted literal in the criteria
     * string, e.g. O'Neil becomes O''Neil; null passes through as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Asynchronous: the rows appear only when onSuccess runs, so callers must not read getValue
     * right after this returns and expect the saved files to be there.
     */
    private void initAttachmentToContainer(String objectId) {
        RequestParams params = new RequestParams();
        params.put("firstResult", 0);
        params.put("maxResults", 50);
        params.put("entityName", "Attachment");
        // Asks for this object's attachments on this field, at most 50 (firstResult 0, maxResults
        // 50), ordered by displayOrder so the grid starts in the saved order.
        params.put("criteria", String.format("(1=1) and objectId = '%s' and fieldName = '%s' order by displayOrder asc", quoteLiteral(objectId), quoteLiteral(getFieldName())));
        params.put("fieldNames", "attachmentFileName@@@attachmentFileUrl@@@attachmentFileSize@@@displayOrder");
        ApiClient.sendRequest("mobileApp/queryListView", params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                LogUtil.log("NATTCqlv:", responseString);
                if (JsonUtil.isValidResponse(responseString)) {
                    DetailEditAttachInfoEntity detailAttachInfoEntity = new Gson().fromJson(responseString, new TypeToken<DetailEditAttachInfoEntity>() {
                    }.getType());
                    List<Map<String, String>> taskDetailsDataList = detailAttachInfoEntity.getData();
                    // Each saved file maps its URL to itself and is added with the flag
                    // attachPathUrl, so nothing is uploaded again; its stored size goes through
                    // the integer parse in addAttachToContainer.
                    for (Map<String, String> tempDetailsData : taskDetailsDataList) {
                        attachmentBuffter.append(tempDetailsData.get("attachmentFileUrl")).append(ImageUrlBuilder.SEPARATOR);
                        attachBufferMap.put(tempDetailsData.get("attachmentFileUrl"), tempDetailsData.get("attachmentFileUrl"));
                        addAttachToContainer(tempDetailsData.get("attachmentFileUrl"), tempDetailsData.get("attachmentFileSize"), "attachPathUrl");
                    }
                } else {
                    ToastUtil.showToast(_context, LocaleStrings.getString("requestDataFailed"));
                }
            }
        });
    }


    private void initChildrenView(final Context context) {
        // Also runs the base-class label setup for this component's label view.
        initFieldLabel(R.id.attachmentItemTextLabel, 2131300816);
        _attachmentShowLay = (LinearLayout) _componentView.findViewById(R.id.attachmentItemValue);
        _attachmentUrlField = (TextView) _componentView.findViewById(R.id.attachmentItemText);
        _attachmentContainer = (PhotoDragGridView) _componentView.findViewById(R.id.attachmentItemContainer);
        _attachmentAddImg = (ImageView) _componentView.findViewById(R.id.attachmentItemImg);
        _progressBar = (ProgressBar) _componentView.findViewById(R.id.attatchProgress);
        _attachmentShowLay.setVisibility(View.VISIBLE);
        // 只读状态下隐藏添加按钮并禁止拖动排序
        if (_readonlyStatus) {
            _attachmentAddImg.setVisibility(View.GONE);
            _attachmentContainer.setIsAllowDrag(false);
        } else {
            _attachmentAddImg.setVisibility(View.VISIBLE);
            _attachmentContainer.setIsAllowDrag(true);
        }
        // Clears the list and the text buffer so a fresh component starts with no attachments.
        attachmentList.clear();
        attachmentBuffter.delete(0, attachmentBuffter.length());
    }

    /**
     * 删除附件
     *
     * @param index
     * @param storeBufferData
     */
    private void removeBufferData(int index, StringBuffer storeBufferData) {
        // Rebuilds the buffer with the entry at index removed, e.g. a SEP b SEP c SEP with index 1
        // becomes a SEP c SEP; an index past the last entry leaves every entry in place.
        String[] bufferData = storeBufferData.toString().split(ImageUrlBuilder.SEPARATOR_REGEX);
        storeBufferData.delete(0, storeBufferData.length());
        for (int j = 0; j < bufferData.length; j++) {
            if (j != index) {
                storeBufferData.append(bufferData[j] + ImageUrlBuilder.SEPARATOR);
            }
        }
    }

    /**
     * Click handler for a delete button two levels below an item view in a FlowLayout; the item's
     * child index is used for the view, the list and the buffer alike, so all three must hold the
     * same order.
     */
    public class FlowContainerItemDeleteOnClickListener implements View.OnClickListener {
        private FlowLayout containerLayout;
        private ArrayList<String> containerList;
        private StringBuffer bufferData;

        public FlowContainerItemDeleteOnClickListener(FlowLayout containerLayout,
                                                      ArrayList<String> containerList, StringBuffer bufferData, LinearLayout attachmentLayout, ImageView attachImg) {
            this.containerLayout = containerLayout;
            this.containerList = containerList;
            this.bufferData = bufferData;
        }

        @Override
        public void onClick(View v) {
            // The clicked view's grandparent is the item that was added to containerLayout.
            View itemView = (View) v.getParent().getParent();
            int indexOfknowledgeDataSourceList = containerLayout.indexOfChild(itemView);
            containerLayout.removeViewAt(indexOfknowledgeDataSourceList);
            containerList.remove(indexOfknowledgeDataSourceList);
            removeBufferData(indexOfknowledgeDataSourceList, bufferData);
        }

    }

    /**
     * 选择文件打开方式
     *
     * @param data_path 文件路径
     * @param isWput
     */
    private void selectFileOpenMode(String data_path, boolean isWput) {
        // Passes true as isWput to FileOpener, which picks how the downloaded file is opened.
        FileOpener fileOpener = new FileOpener(_context);
        fileOpener.openFile(_context, data_path, isWput);
    }

    /**
     * Downloads the file into a temporary attachment location and opens it on success; failure and
     * progress callbacks do nothing, so a failed download gives the user no message.
     */
    private void setDownLoadAccessory(String fileUrl) {
        DownloadSuccessCallback successCallback = new DownloadSuccessCallback() {
            @Override
            public void onSuccess(byte[] binaryData, String path) {
                // 文件打开方式处理
                selectFileOpenMode(path, true);
            }
        };
        DownloadFailureCallback failureCallback = new DownloadFailureCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        };
        DownloadProgressCallback progressCallback = new DownloadProgressCallback() {
            @Override
            public void onProgress(int progress, int total) {
            }
        };

        ImageUrlBuilder.downloadFile(_context, fileUrl, "tempAttachment", null, successCallback, failureCallback, progressCallback, Boolean.FALSE, null);
    }

    /**
     * 附件数据文件传输通用情况
     *
     * @param imgUrl
     */
    private void setFileTransfer(final String imgUrl, final String fileTag, boolean isSecretMode, int aPhotoActualWidth, int aPhotoActualHeight) {

        UploadSuccessCallback anUploadSuccessCallback = new UploadSuccessCallback() {
            @Override
            public void onSuccess(String localFilePathUrl, String remoteFileNameUrl) {

                // Only file tags record the remote name; the success toast is shown for any tag.
                if (fileTag.equals("file")) {
                    // Keyed by the local path, which is the attachPath of the row that
                    // addAttachToContainer created, so getValue swaps the local path for the
                    // remote name.
                    attachBufferMap.put(imgUrl, remoteFileNameUrl);
                    FileTransferSuccessShow(_attachmentShowLay, remoteFileNameUrl, attachmentBuffter);
                }
                ToastUtil.showToast(_context, LocaleStrings.getString("uploadSuccess"));
            }
        };

        DownloadFailureCallback anDownloadFailureCallback = new DownloadFailureCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error) {
                _progressBar.setVisibility(View.GONE);
                ToastUtil.showToast(_context, LocaleStrings.getString("uploadFail"));
            }
        };

        DownloadProgressCallback anDownloadProgressCallback = new DownloadProgressCallback() {
            @Override
            public void onProgress(int progress, int total) {

                // Turns bytes into a percent, e.g. 250 of 1000 gives 25; the integer multiply
                // comes before the divide so fractions are not lost to zero.
                int intervalDist = (progress * 100) / total;
                updateTransferProgress(intervalDist, total);
            }
        };

        ImageUrlBuilder.uploadFile(_context, imgUrl, anUploadSuccessCallback, anDownloadFailureCallback, anDownloadProgressCallback, isSecretMode, aPhotoActualWidth, aPhotoActualHeight);
    }

    /**
     * 更新传输进度
     *
     * @param progress
     * @param total
     */
    public void updateTransferProgress(int progress, int total) {
        // progressBar
        if (progress < total) {
            // 修改进度条
            _progressBar.setMax(100);
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.setProgress(progress);
        }
    }

    @Override
    public void setRequiredOrReadOnlyOrEditable(boolean isUnlockRequired, boolean requiredToEditableToDisbaleMode, boolean disableToEditableMode, boolean originalRequiredMode) {
        // Changes the add button only when a mode switch is requested: a field that was required
        // and goes from disabled to editable, or one that was not required and goes from required
        // through editable to disabled, hides the button; any other switch shows it.
        if (disableToEditableMode || requiredToEditableToDisbaleMode) {
            if ((disableToEditableMode && originalRequiredMode) || (requiredToEditableToDisbaleMode && !originalRequiredMode)) {
                // 隐藏添加按钮
                _attachmentAddImg.setVisibility(View.GONE);
            } else {
                _attachmentAddImg.setVisibility(View.VISIBLE);
            }
        }
        // Unlocking flips the required flag against the original mode and always shows the add
        // button, whatever the step above chose.
        if (isUnlockRequired) {
            // 是否必填
            setRequired(!originalRequiredMode);
            _attachmentAddImg.setVisibility(View.VISIBLE);
            // 变为必填时标签显示红色
            if (!originalRequiredMode) {
                _labelTV.setTextColor(Color.RED);
                // 否则恢复灰色
            } else {
                _labelTV.setTextColor(ColorUtils.getColor(_context, R.color.text_font_gray));
            }
        }
    }

    /**
     * 动态设置附件组件URL值
     *
     * @param value
     */
    @Override
    public void setValue(String value) {
        // Only the hidden URL text view is updated here; the grid and the stored rows are not
        // touched.
        _attachmentUrlField.setText(value);
        // A null value counts as unchanged, as does one equal to the initial value.
        if (value != null && !value.equals(_initialValue)) {
            this.setIsChangeValue(true);
        } else {
            this.setIsChangeValue(false);
        }
        // 字段在规则字段列表中时，值变化后触发规则
        if (_ruleFieldNames != null) {
            if (_ruleFieldNames.contains(_fieldName)) {
                setLayoutRuleInputAfterDataChanged();
            }
        }
    }

    /**
     * 附件组件不显示提示信息
     *
     * @param hint
     */
    @Override
    public void setHint(String hint) {

    }

    /**
     * Builds the saved value from the grid order, e.g. rows a, b, c mapped to A, B, C give A SEP B
     * SEP C with no trailing separator.
     */
    @Override
    public String getValue() {
        StringBuffer attachmentBuffter = new StringBuffer();
        for (int i = 0; i < dataAttachSourceList.size(); i++) {
            if (attachBufferMap.containsKey(dataAttachSourceList.get(i).get("attachPath"))) {
                String newBuffterData = attachBufferMap.get(dataAttachSourceList.get(i).get("attachPath"));
                // 除最后一项外，每项后追加分隔符
                if ((i + 1) != dataAttachSourceList.size()) {
                    attachmentBuffter.append(newBuffterData + ImageUrlBuilder.SEPARATOR);
                } else {
                    attachmentBuffter.append(newBuffterData);
                }
            }
        }
        return attachmentBuffter.toString();
    }

    @Override
    public void requestFocus() {

    }

    /**
     * 返回附件的id值
     * @return
     */
    public String getIdValue() {
        StringBuffer attachmentBuffter = new StringBuffer();
        for (int i = 0; i < dataAttachSourceList.size(); i++) {
            if (attachBufferMap.containsKey(dataAttachSourceList.get(i).get("attachPath"))) {
                String newBuffterData = attachBufferMap.get(dataAttachSourceList.get(i).get("attachPath"));
                // 除最后一项外，每项后追加分隔符
                if ((i + 1) != dataAttachSourceList.size()) {
                    attachmentBuffter.append(newBuffterData + ImageUrlBuilder.SEPARATOR);
                } else {
                    attachmentBuffter.append(newBuffterData);
                }
            }
        }
        return attachmentBuffter.toString();
    }

    /**
     * With isIncoming false the value is an object id and the rows are loaded from the server;
     * otherwise it is a separator-joined list, each part mapped to itself, and an empty string
     * still yields one empty part.
     */
    public void setIdValue(String value, boolean isIncoming) {
        if (!isIncoming) {
            initAttachmentToContainer(value);
        } else {
            String[] attachment = value.split(ImageUrlBuilder.SEPARATOR_REGEX);
            for (int j = 0; j < attachment.length; j++) {
                attachmentBuffter.append(attachment[j]).append(ImageUrlBuilder.SEPARATOR);
                attachBufferMap.put(attachment[j], attachment[j]);
                addAttachToContainer(attachment[j], "", "attachPathUrl");
            }
        }
    }

    /**
     * A local path flag starts an upload right away. A non-empty fileSize must be an integer
     * string or parseInt throws NumberFormatException; it is passed to the upload as the width,
     * with -1 as the height.
     */
    public void addAttachToContainer(String value, String fileSize, String filePathFlag) {
        attachmentList.add(value);
        _attachmentContainer.setVisibility(View.VISIBLE);
        int aPhotoActualWidth = 0;
        if (!StringUtil.isEmpty(fileSize)) {
            aPhotoActualWidth = Integer.parseInt(fileSize);
        }
        if (filePathFlag.equals("localFilePath")) {
            setFileTransfer(value, "file", false, aPhotoActualWidth, -1);
        }
        HashMap<String, String> appliance = new HashMap<String, String>();
        appliance.put("filePathFlag", filePathFlag);
        appliance.put("attachPath", value);
        appliance.put("fileSize", fileSize);
        dataAttachSourceList.add(appliance);
        // Each call builds a new adapter over the whole list and registers its listeners again, so
        // the grid always shows every row.
        final DragPhotoAdapter mSimpleAdapter = new DragPhotoAdapter(_context, dataAttachSourceList, "Attach", _readonlyStatus);
        _attachmentContainer.setAdapter(mSimpleAdapter);
        _attachmentContainer.setOnChangeListener(new PhotoDragGridView.OnChangeListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves the dragged row by adjacent swaps, e.g. from 0 to 2 turns [a,b,c] into
                // [b,c,a]; temp is written at index to again to finish the move.
                HashMap<String, String> temp = dataAttachSourceList.get(from);

                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(dataAttachSourceList, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(dataAttachSourceList, i, i - 1);
                    }
                }
                dataAttachSourceList.set(to, temp);
                mSimpleAdapter.notifyDataSetChanged();
            }
        });
        mSimpleAdapter.setOnAttachDeleteClickListener(new DragPhotoAdapter.OnAttachDeleteClickListener() {
            @Override
            public void onClick(View item, int position, Map<String, String> value) {


                // The map entry stays, but getValue no longer emits it because it walks only the
                // remaining rows.
                dataAttachSourceList.remove(position);
                attachmentList.remove(position);
                if (attachmentList.size() == 0) {
                    _attachmentContainer.setVisibility(View.GONE);
                }
                mSimpleAdapter.refresh(dataAttachSourceList);
                // 字段在规则字段列表中时，值变化后触发规则
                if (_ruleFieldNames != null) {
                    if (_ruleFieldNames.contains(_fieldName)) {
                        setLayoutRuleInputAfterDataChanged();
                    }
                }
            }
        });
        mSimpleAdapter.setOnItemClickListener(new DragPhotoAdapter.OnItemClickListener() {
            @Override
            public void onClick(View item, int position, Map<String, String> value) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Without storage permission it asks for it with request code 901 and stops; the
                // user has to tap again after granting.
                if (!BaseActivity.checkPermissions((Activity) _context, permissions,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 901, "实现该附件预览功能需授权存储权限")) {
                    return;
                }

                // Any row's attachPath is downloaded by URL here, whether it is a server URL or a
                // local path.
                String attachPath = value.get("attachPath");
                setDownLoadAccessory(attachPath);
            }
        });
        // 数据变化后触发布局规则
        setLayoutRuleInputAfterDataChanged();

    }

    /**
     * 获得附件上传模块
     */
    public PhotoDragGridView getDragAttachLayout() {
        // Exposes the grid so callers can reach its adapter and drag state.
        return _attachmentContainer;
    }

    public ImageView getAttachmentAddImg() {
        return _attachmentAddImg;
    }

    public LinearLayout getAttachmentShowLay() {
        return _attachmentShowLay;
    }

    public TextView getAttachmentUrlField() {
        return _attachmentUrlField;
    }

    /**
     * Retrieve a list based on the path(information) of the original attach
     *
     * @return
     */

    public ArrayList<String> getInitAttachmentList() {
        // Returns the live list, not a copy, so changes made by the caller also change what the
        // delete handler indexes into.
        return attachmentList;
    }

    public StringBuffer getInitAttachmentBuffter() {
        // A local buffer shadows the field, so this returns the ordered join built as in getValue,
        // not the arrival-order text buffer.
        StringBuffer attachmentBuffter = new StringBuffer();
        for (int i = 0; i < dataAttachSourceList.size(); i++) {
            if (attachBufferMap.containsKey(dataAttachSourceList.get(i).get("attachPath"))) {
                String newBuffterData = attachBufferMap.get(dataAttachSourceList.get(i).get("attachPath"));
                // 除最后一项外，每项后追加分隔符
                if ((i + 1) != dataAttachSourceList.size()) {
                    attachmentBuffter.append(newBuffterData + ImageUrlBuilder.SEPARATOR);
                } else {
                    attachmentBuffter.append(newBuffterData);
                }
            }
        }
        return attachmentBuffter;
    }

    public String getLookupEntity() {
        // Returns the base component's entity name.
        return _entityName;
    }

    public ProgressBar getProgressBar() {
        return _progressBar;
    }
}
