/*
 * Shows one attendance appeal, identified by the "relatedId" intent extra, and lets an approver
 * submit a handling result for it. onCreate binds the views and then sends two requests: one fills
 * the detail fields and picks, by whether a handle time exists, between the pending state (save
 * button and red auditor line) and the handled state (result block); the other stores the
 * handleResult options in pickListEntries. The save button opens a dialog whose content area lists
 * those options by label. On confirm, the chosen label is mapped back to its integer value and
 * posted to the handle endpoint, and the screen closes on success. pickListEntries is the state
 * shared by the option request, the popup and that label-to-value lookup.
 */
package com.velnorel.android.activity.pushchat.jpush;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts;
import com.loopj.android.http.RequestParams;
import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.ResultFieldBean;
import com.velnorel.android.model.ResultRecordBean;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttendanceAppealAuditActivity extends BaseActivity{

	private ImageView returnButton;
	private Button saveButton;
	
	private TextView attendanceValueView;
	private TextView timeValueView;
	private TextView attendanceDetailView;
	private TextView complaintReasonView;
	private TextView complaintAuditorView;
	private LinearLayout handleResultLayout;
	private TextView handleResultView;
	private TextView handleApproverView;
	private TextView handleDescView;
	private TextView handleTimeView;
	/**
	 * Labels of pickListEntries, rebuilt each time the dialog's result area is tapped; popup item
	 * positions index into this list.
	 */
	private ArrayList<String> auditorNames;
	private ResultRecordBean resultRecord;
	/**
	 * Null until the pick-list response arrives; both the result popup and the confirm handler
	 * check it before use.
	 */
	private List<PickListEntry> pickListEntries;
	private Intent intent;
	/**
	 * Sent as "id" by both the detail request and the handle request.
	 */
	private String relatedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_appeal_audit_infomation_activity);
		
		intent = getIntent();
		
		relatedId = intent.getStringExtra("relatedId");
		
		// This binds the view fields; it must run before the requests below,
		// whose callbacks write to those views.
		initViews();
		
		loadAppealDetail();
		
		// Until this response fills pickListEntries, tapping the result area shows
		// temporarilyNoData and confirming shows pleaseSelectProgressResult.
		loadPickListEntries();
		
		// Registers this activity for the return and save buttons; onClick below dispatches on the
		// view id.
		bindListeners();
	}

	private void initViews() {
		returnButton = (ImageView)findViewById(R.id.attendance_appeal_audit_infomation_activity_return);
		saveButton = (Button)findViewById(R.id.attendance_appeal_audit_infomation_activity_save);
		attendanceValueView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_attendance_value_tv);
		timeValueView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_time_value_tv);
		attendanceDetailView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_attendance_detail_value_tv);
		complaintReasonView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_complaint_reason_value_tv);
		complaintAuditorView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_complaint_auditor_tv);

		handleResultLayout = (LinearLayout) findViewById(R.id.attendance_appeal_audit_infomation_activity_handle_result_layout);
		handleResultView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_handle_result_value_tv);
		handleApproverView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_handle_approver_value_tv);
		handleDescView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_handle_desc_value_tv);
		handleTimeView = (TextView)findViewById(R.id.attendance_appeal_audit_infomation_activity_handle_time_value_tv);
	}
	
	/**
	 * Requests the appeal record by id and, when the response has no error, parses it into
	 * resultRecord and fills the views from its fields map, reading labels for reference fields
	 * and raw values for the others.
	 */
	private void loadAppealDetail() {
		RequestParams params = new RequestParams();
		params.put("id", relatedId);
		HttpUtils.sendRequest("mobileAttendance/attendanceAppealView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String json) {
						LogUtils.error("AsyncHttpClient", json);
						if (JsonUtils.hasError(json)) {
							ToastUtils.showToast(AttendanceAppealAuditActivity.this,
									JsonUtils.getErrorMessage(json, ""));
						} else {
							resultRecord = JsonUtils.fromJson(
									json, new TypeToken<ResultRecordBean>() {
									});
							
							if (resultRecord != null) {
								Map<String, ResultFieldBean> map = resultRecord.getFieldsMap();
								attendanceValueView.setText(map.get("owningUser").getLabel());
								String time = map.get("attendanceId").getLabel();
								// A label longer than 10 characters keeps characters 0 to 9, so a
								// 19-character label is cut to its first 10. A label of 10 or
								// fewer characters leaves the view unchanged.
								if (time != null && time.length() > 10) {
									timeValueView.setText(time.substring(0, 10));
								}
								
								// Present values are cast to String, so each is expected to be a
								// string.
								Object startTime = map.get("attendanceId.startWorkTime").getValue();
								Object endTime = map.get("attendanceId.endWorkTime").getValue();
								String status = map.get("attendanceId.status").getLabel();
								if (startTime != null && endTime != null) {
									String startTm = ((String) startTime);
									String endTm = ((String) endTime);
									// Both values must be longer than 16 characters; substring(11,
									// 16) takes characters 11 to 15 of each. The result reads
									// "start ~ end  (status)", and if either value is too short
									// the detail view is left unchanged.
									if (startTm.length() > 16 && endTm.length() > 16) {
										startTm = startTm.substring(11, 16);
										endTm = endTm.substring(11, 16);
										String attendanceDetail = startTm + " ~ " + endTm + "  (" + status + ")";
										attendanceDetailView.setText(attendanceDetail);
									}
								} else if (startTime != null && endTime == null) {
									String startTm = ((String) startTime);
									if (startTm.length() > 16) {
										startTm = startTm.substring(11, 16);
										String attendanceDetail = startTm + " ~ " + LanguageManager.translate("attendance.missing") + "  (" + status + ")";
										attendanceDetailView.setText(attendanceDetail);
									}
								} else if (startTime == null && endTime != null) {
									String endTm = ((String) endTime);
									if (endTm.length() > 16) {
										endTm = endTm.substring(11, 16);
										String attendanceDetail =  LanguageManager.translate("attendance.missing") + " ~ " + endTm + "  (" + status + ")";
										attendanceDetailView.setText(attendanceDetail);
									}
								}
								String reason = (String) map.get("reason").getValue();
								complaintReasonView.setText(reason);
								
								String auditorValue = map.get("approver").getLabel();
								
								String handleResult = map.get("handleResult").getLabel();
								String handleTime = (String) map.get("handleTime").getValue();
								String handleDesc = (String) map.get("handleDesc").getValue();
								// A null or empty handleTime means the appeal is still open, so
								// the editable state is shown; otherwise the read-only result
								// block replaces the save button and the auditor line.
								if (handleTime == null || "".equals(handleTime)) {
									handleResultLayout.setVisibility(View.GONE);
									saveButton.setVisibility(View.VISIBLE);
									complaintAuditorView.setVisibility(View.VISIBLE);
									
									StringBuffer auditorBuffer = new StringBuffer();
									// The auditor label is wrapped in bold red font tags between
									// the translated auditBy and pendingDisposal texts, then
									// rendered through Html.fromHtml.
									auditorBuffer.append(LanguageManager.translate("auditBy")).append(" ")
					                             .append("<strong><font color='#FF0000'>").append(auditorValue).append("</font></strong>").append(" ").append(LanguageManager.translate("pendingDisposal"));
									complaintAuditorView.setText(Html.fromHtml(auditorBuffer.toString()));
								} else {
									complaintAuditorView.setVisibility(View.GONE);
									saveButton.setVisibility(View.GONE);
									handleResultLayout.setVisibility(View.VISIBLE);
									
									handleResultView.setText(handleResult);
									handleApproverView.setText(auditorValue);
									handleDescView.setText(handleDesc);
									handleTimeView.setText(handleTime);
								}
								
							} else {
								ToastUtils.showToast(AttendanceAppealAuditActivity.this,
										LanguageManager.translate("temporarilyNoData"));
							}
							
						}
					}

				});
	}
	
	private void bindListeners() {
		returnButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.attendance_appeal_audit_infomation_activity_return:
			finish();
			break;
		case R.id.attendance_appeal_audit_infomation_activity_save:
		    // Each click inflates a new dialog, so text entered in an earlier dialog is not
		    // carried over.
		    Dialog dialog = showHandleDialog(this, LanguageManager.translate("appealProcessing"), LanguageManager.translate("processingInstructions"), new AttendanceAppealAuditActivity.HandleCallback(){

				@Override
				public void onClick(View view, TextView handleResult,EditText desc) {
				     String handleResultStr = handleResult.getText().toString();
				     String handleDesc = desc.getText().toString();
					 // -1 means no option matched the shown text. The loop does not stop at a
					 // match, so when several entries share a label, the last one's value is used.
					 int handleIndex = -1;
					 if (pickListEntries != null && pickListEntries.size() > 0) {
						for (PickListEntry pickListEntry : pickListEntries) {
							if (handleResultStr.equals(pickListEntry.getLabel())) {
								handleIndex = pickListEntry.getValue();
							}
						}
					 }
					// A pick-list value of -1 would also be treated as no selection.
					if (handleIndex != -1) {
						submitHandleResult(handleIndex, handleDesc);
					} else {
						ToastUtils.showToast(AttendanceAppealAuditActivity.this,
								LanguageManager.translate("pleaseSelectProgressResult"));
					}
				}
		    	
		    });
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the appeal id, the integer option value and the free-text description to the handle
	 * endpoint.
	 */
	private void submitHandleResult(int handleIndex, String handleDesc) {
		RequestParams params = new RequestParams();
		params.put("id", relatedId);
		params.put("handleResult", handleIndex);
		params.put("handleDesc", handleDesc);
		
		HttpUtils.sendRequest("mobileAttendance/handle", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String json) {
						LogUtils.error("AsyncHttpClient", json);
						// There are three outcomes: a non-JSON reply shows requestDataFailed, an
						// error reply shows its "error" string, and a true "success" shows a toast
						// and closes the screen. A reply with neither an error nor success shows
						// nothing and leaves the screen open.
						if (!JsonUtils.isJson(json)) {
							ToastUtils.showToast(AttendanceAppealAuditActivity.this,
									LanguageManager.translate("requestDataFailed"));
						} else if (JsonUtils
								.hasError(json)) {
							ToastUtils.showToast(AttendanceAppealAuditActivity.this,
									JsonUtils.getString(json, "error"));
						} else {
							if (JsonUtils.getBooleanValue(json,"success")) {
								ToastUtils.showToast(AttendanceAppealAuditActivity.this,
										LanguageManager.translateWithFallback("appealProcessing", "success"));
									AttendanceAppealAuditActivity.this.finish();
							}
						}
					}
					
				});
		
	}

	/**
	 * Requests the handleResult options of the AttendanceAppeal entity. The response is parsed as
	 * a map from field name to entry list, and only the "handleResult" list is kept.
	 */
	private void loadPickListEntries() {
		RequestParams params = new RequestParams();
		params.put("fields", "handleResult");
		params.put("entity", "AttendanceAppeal");
		HttpUtils.sendRequest("mobileApp/getPickListEntry", params,
				new WiseResponseHandler() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String json) {
						LogUtils.error("AsyncHttpClient", json);
						if (JsonUtils.hasError(json)) {
							ToastUtils.showToast(AttendanceAppealAuditActivity.this,
									JsonUtils.getErrorMessage(json, ""));
						} else {
							Map<String, List<PickListEntry>> map = JsonUtils.fromJson(
									json,
									new TypeToken<Map<String, List<PickListEntry>>>() {
									});
							// If the key is absent this stores null. On an error response the
							// field keeps its previous value.
							pickListEntries = map.get("handleResult");
						}
					}
					
				});
	}
	
    /**
     * Inflates the dialog layout, sets the title and the description hint, and wires the cancel,
     * confirm and result-picker areas. It returns the dialog without showing it, so the caller
     * must call show().
     */
    public Dialog showHandleDialog(Context context,String title,String inputHint, final AttendanceAppealAuditActivity.HandleCallback callback) {
		// 得到LayoutInflater用于把@layout的xml文件实例化为View以提供使用
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.attendance_complaint_handle_dialog, null);

		// 得到加载view的布局
		final TextView msgTv = (TextView) layout
				.findViewById(R.id.attendance_complaint_handle_dialog_title_tv);
		final ImageView arrowImg = (ImageView) layout.findViewById(R.id.attendance_complaint_handle_dialog_arrow);
		final TextView handleResultTv = (TextView) layout.findViewById(R.id.attendance_complaint_handle_dialog_handle_result);
		final EditText handleDescEt = (EditText) layout.findViewById(R.id.attendance_complaint_handle_dialog_handle_desc_tv);
		RelativeLayout contentLay = (RelativeLayout) layout.findViewById(R.id.attendance_complaint_handle_dialog_content_lay);
		final LinearLayout linearLayout = (LinearLayout) layout
				.findViewById(R.id.attendance_complaint_handle_dialog_lay);
		final TextView cancleTv = (TextView) layout
				.findViewById(R.id.attendance_complaint_handle_dialog_cancle);
		final TextView sureTv = (TextView) layout
				.findViewById(R.id.attendance_complaint_handle_dialog_sure);
		msgTv.setText(title);
		handleDescEt.setHint(inputHint);
		
		// The arrow next to the result field is drawn as a font-icon glyph rather than an image
		// resource.
		applyArrowIcon(arrowImg, IconFonts.IconGlyph.fa_angle_down);
		
		// These match-parent parameters size the inflated root layout when it is added as the
		// dialog's content below.
		LinearLayout.LayoutParams paramsc = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		final Dialog loadingDialog = new Dialog(context, R.style.exit_dialog_style); // 创建自定义样式dialog
		loadingDialog.setCanceledOnTouchOutside(true);

		// 取消按钮事件
		cancleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();

			}
		});

		sureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the callback runs, so a failed selection check leaves
				// the user to reopen a fresh dialog. The callback then reads the result TextView
				// and the description EditText directly.
				loadingDialog.dismiss();

				if (callback != null) {
					// 设置返回数据
					v.setTag(handleDescEt.getText().toString());
				}
                callback.onClick(v, handleResultTv,handleDescEt);
			}
		});

		
		contentLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup offers the option labels. Picking one turns the result text black and
				// writes that label into it, which is the text the confirm handler later matches
				// against pickListEntries.
				if (pickListEntries != null && pickListEntries.size() > 0) {
					auditorNames = new ArrayList<String>();
					for (PickListEntry pickListEntry : pickListEntries) {
						auditorNames.add(pickListEntry.getLabel());
					}
					QuickActionPopup2.showList(v.getContext(), v, auditorNames, LanguageManager.translate("progressResult"), new ItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							// Positions line up with pickListEntries because auditorNames is built
							// from it in the same order; the inner loop stops at the first entry
							// with that label.
							String pickStr = auditorNames.get(position);
							for (PickListEntry pickListEntry : pickListEntries) {
								if (pickStr.equals(pickListEntry.getLabel())) {
									handleResultTv.setTextColor(context.getResources().getColor(R.color.black));
									handleResultTv.setText(pickListEntry.getLabel());
									break;
								}
							}
						}
					});
				} else {
					ToastUtils.showToast(context,
							LanguageManager.translate("temporarilyNoData"));
				}
			}
		});
		
		// 定义Dialog布局和参数
		loadingDialog.addContentView(linearLayout, paramsc);
		loadingDialog.setCanceledOnTouchOutside(true);
		// setDialogWidth casts the context to Activity, so this method needs an Activity context;
		// the save handler passes this activity.
		setDialogWidth(loadingDialog,context);
		return loadingDialog;
	}
    
    /**
     * Builds the glyph as a drawable tinted second_dark_gray, sized to 26 dp converted to pixels
     * and given alpha 200, then sets it as the view's background.
     */
    private void applyArrowIcon(ImageView iconView, IconFonts.IconGlyph code) {
    	// The IconDrawable
    	IconDrawable icon = new IconDrawable(this, code);
    	// Optional: Set image color and size
    	icon.setColorRes(R.color.second_dark_gray).setSize(DensityUtils.dpToPx(this, 26)).setAlpha(200);
    	// Set the image in your ImageView
    	iconView.setBackgroundDrawable(icon);
    }
	 
	// 设置dialog 宽度
	private static void setDialogWidth(Dialog dialog, Context context) {
		Window w = dialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();  
	    Display d = m.getDefaultDisplay();  
	    WindowManager.LayoutParams p = w.getAttributes();  

	    // The width is 80% of the display width truncated to int; for example, 1080 px gives 864.
	    p.width = (int) (d.getWidth() * 0.8);  
	    w.setAttributes(p); 
	}

	/**
	 * Called on confirm with the clicked confirm view, the result TextView and the description
	 * EditText, whose current text the implementer reads.
	 */
	public interface HandleCallback {
		public void onClick(View view, TextView handleResult, EditText et);
	}
}
