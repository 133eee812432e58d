/*
 * Lets a user appeal one attendance record by showing a summary of it, collecting new start and
 * end times, a status, an approver and a reason, and posting them to the server. The record comes
 * from the launching intent, either as a ready map or as an id that queryAttendance resolves
 * through a list-view request. Status options are fetched at creation into statusLabels and
 * statusValues, and showStatusPicker loads them on demand if they are still missing. The approver
 * is picked in SelectApproverActivity and comes back through onActivityResult, and the save button
 * validates the form before submitAppeal sends it.
 */
package com.velnorel.android.activity.crm.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.approval.SelectApproverActivity;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.crm.account.ContactBean;

import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.DatePickerUtil;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;

import com.velnorel.android.utils.http.WiseResponseHandler;

import com.velnorel.android.utils.OnViewClickListener;

import com.velnorel.android.utils.i18n.LanguageManager;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤申诉表单
 *
 */
public class AttendanceAppealActivity extends BaseActivity {

	public ImageView backButton;

	public TextView saveButton;
	
	public TextView summaryView;
	
	public TextView startTimeView;
	
	public TextView endTimeView;
	
	public TextView statusView;
	
	public TextView approverView;
	
	public TextView reasonView;

	/**
	 * Sent with the appeal; taken from the intent extra, then replaced by the record map's own
	 * attendanceId whenever a map is available.
	 */
	public String attendanceId;

	/**
	 * Record row keyed by field name; only startWorkTime, endWorkTime, status and attendanceId are
	 * read from it.
	 */
	public Map<String, String> attendanceData;

	public String appealStartTime;
	
	public String appealEndTime;

	public String reason;

	/**
	 * Starts non-empty, so the status check on save passes even if the picker is never opened; a
	 * pick overwrites it with the value mapped from the chosen label.
	 */
	public String appealStatus = "0";

	/**
	 * Stays null until an approver result arrives, which makes save stop with the no-approver
	 * message.
	 */
	public String approverId = null;

	public String approverName;
	
	/**
	 * Labels in server order; positions in the status popup index this list.
	 */
	public ArrayList<String> statusLabels;
	
	/**
	 * Maps each label back to its value as text; if two entries share a label, the later value
	 * wins while the label shows twice in the popup.
	 */
	public HashMap<String,String> statusValues;


	/**
	 * Fields requested by queryAttendance, joined by "@@@" as the queryListView call takes them.
	 */
	public String queryFieldNames = "createdOn@@@owningBusinessUnit@@@createdBy@@@startWorkTime@@@workOnPosition@@@workOnLngLat@@@endWorkTime@@@workOffPosition@@@workOffLngLat@@@workTime@@@status";
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_appeal);

		backButton = (ImageView) findViewById(R.id.appeal_back);
		saveButton = (TextView) findViewById(R.id.appeal_save_button);
		
		summaryView = (TextView) findViewById(R.id.appeal_summary);
		startTimeView = (TextView) findViewById(R.id.appeal_start_time);
		endTimeView = (TextView) findViewById(R.id.appeal_end_time);
		statusView = (TextView) findViewById(R.id.appeal_status);
		approverView = (TextView) findViewById(R.id.appeal_approver);
		reasonView = (TextView) findViewById(R.id.appeal_reason);
		
		TextView appealDetails = (TextView) findViewById(R.id.appeal_details);
		TextView appealStartTime = (TextView)findViewById(R.id.appeal_start_time_label);
		TextView appealEndTime = (TextView)findViewById(R.id.appeal_end_time_label);
		TextView appealStatus = (TextView)findViewById(R.id.appeal_status_label);
		TextView appealApprover = (TextView)findViewById(R.id.appeal_approver_label);
		TextView appealReason = (TextView)findViewById(R.id.appeal_reason_label);
		
		appealDetails.setText(LanguageManager.get("attendanceDetails"));
		appealStartTime.setText(LanguageManager.get("field.AttendanceAppeal.appealStartWorkTime"));
		appealEndTime.setText(LanguageManager.get("field.AttendanceAppeal.appealEndWorkTime"));
		appealStatus.setText(LanguageManager.get("field.AttendanceAppeal.appealStatus"));
		appealApprover.setText(LanguageManager.get("field.Approval.approverId"));
		appealReason.setText(LanguageManager.get("field.AttendanceAppeal.reason"));
		saveButton.setText(LanguageManager.get("save"));
	

		
		// Runs after the views are bound because it writes the summary into summaryView.
		loadIntentData();

		// Loads status options without opening the popup, so the first tap on status can find them
		// already loaded.
		loadStatusOptions(false,null);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		startTimeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    DatePickerUtil.showDateTimePicker(AttendanceAppealActivity.this,true,false,startTimeView);
			}
		});
		
		endTimeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    DatePickerUtil.showDateTimePicker(AttendanceAppealActivity.this,true,false,endTimeView);
			}
		});
		
		statusView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showStatusPicker(v);
			}
		});

		approverView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AttendanceAppealActivity.this,
											SelectApproverActivity.class);
				intent.putExtra("selectfromActivity", "ApprovalActivity");
				intent.putExtra("selectParam", "ApprovalSelect");
				// Request code 1018 is the one onActivityResult checks before calling
				// handleApproverResult.
				startActivityForResult(intent, 1018);
			}
		});

		saveButton.setOnClickListener(new OnViewClickListener() {

			@Override
			public void onViewClick(View v) {

				// The picker text gets ":00" appended to add seconds only when a time was picked,
				// so the empty checks below catch a missing time.
				AttendanceAppealActivity.this.appealStartTime = StringUtils2.isEmpty(startTimeView.getText().toString()) ? "" : startTimeView.getText().toString()+":00";
				AttendanceAppealActivity.this.appealEndTime = StringUtils2.isEmpty(endTimeView.getText().toString()) ? "" : endTimeView.getText().toString()+":00";

				reason = reasonView.getText().toString();

				// Checks run in form order and stop at the first missing field, so one tap shows
				// at most one toast.
				if (StringUtils2.isEmpty(AttendanceAppealActivity.this.appealStartTime)) {

					ToastUtils.show(AttendanceAppealActivity.this,LanguageManager.format("pleaseInput", "field.AttendanceAppeal.appealStartWorkTime"));
					
					return;
				}

				if (StringUtils2.isEmpty(AttendanceAppealActivity.this.appealEndTime)) {

					ToastUtils.show(AttendanceAppealActivity.this,LanguageManager.format("pleaseInput", "field.AttendanceAppeal.appealEndWorkTime"));
					
					return;
				}

				if (StringUtils2.isEmpty(AttendanceAppealActivity.this.appealStatus)) {

					ToastUtils.show(AttendanceAppealActivity.this,LanguageManager.format("pleaseInput", "field.AttendanceAppeal.appealStatus"));
					
					return;
				}
				
				if (StringUtils2.isEmpty(approverId)) {

					ToastUtils.show(AttendanceAppealActivity.this,LanguageManager.get("noApprover"));

					return;
				}

				if (StringUtils2.isEmpty(reason)) {

					ToastUtils.show(AttendanceAppealActivity.this,LanguageManager.get("noReason"));

					return;
				}
				

				// All checks passed; the fields set above are what submitAppeal sends.
				submitAppeal();

			}
		});

	}

	
	/**
	 * 加载传递参数
	 */
	@SuppressWarnings("unchecked")
	public final void loadIntentData(){
		
		Intent data = getIntent();
		
		if (data != null) {

            //获取数据行对象
            attendanceData = (Map<String, String>) data.getSerializableExtra("attendanceDataMap");
			
			// Only a fallback: when a record map is present, its attendanceId overwrites this
			// value.
			attendanceId = data.getStringExtra("attendanceId");
			
			if (attendanceData != null) {

				String startTime = attendanceData.get("startWorkTime");
				String endTime = attendanceData.get("endWorkTime");
				String status = attendanceData.get("status");
				attendanceId = attendanceData.get("attendanceId");
				
				String content = formatSummary(startTime,endTime,status);
				
				summaryView.setText(content);
				
			} else {
				
				// With no map, a non-empty id starts a server lookup that fills the summary later;
				// with neither, the summary stays blank.
				if (!StringUtils2.isEmpty(attendanceId)) {
					queryAttendance();
				}
			}
		}
	}

	/**
	 * 加载状态数据
	 */
	public final void loadStatusOptions(final boolean isDropdown,final View v) {

        RequestParams params = new RequestParams();
        params.put("entity", "Attendance");
        params.put("fields", "status");

        // Each successful response rebuilds the label list and value map from scratch, so a reload
        // replaces earlier options rather than adding to them.
        ApiClient.request("mobileApp/getPickListEntry", params, new WiseResponseHandler() {

            @Override
            public void onSuccess(String content) {

                LogUtils.debug("saveAttendanceAppeal", content);

                if (JsonUtils.isValidJson(content)) {

                    if (JsonUtils.hasError(content)) {

                        String msg = JsonUtils.getString(content, "error");

                        ToastUtils.show(AttendanceAppealActivity.this, msg);

                    } else {

                        Map<String, List<PickListEntry>> results = JsonUtils.fromJson(content, new TypeToken<Map<String, List<PickListEntry>>>() {});

                        List<PickListEntry> statusList = results.get("status");

                        statusLabels = new ArrayList<String>();
                        
                        statusValues = new HashMap<String,String>();

                        for(PickListEntry item : statusList){

                            statusLabels.add(item.getLabel());
                            // Appending an empty string stores the value in its string form
                            // whatever its type.
                            statusValues.put(item.getLabel(), item.getValue()+"");
                        }
                        
                        // Only a load started from the picker reopens it, and only when options
                        // exist; the load from onCreate just fills the fields.
                        if (isDropdown && statusLabels.size() > 0) {
							
							showStatusPicker(v);
						}
                    }

                } else {
                    ToastUtils.show(AttendanceAppealActivity.this, LanguageManager.get("requestDataFailed"));
                }

            }

        });

    }
	
	/**
	 * 查询考勤
	 */
	public final void queryAttendance(){
		
		RequestParams params = new RequestParams();
		
		// Single quotes are doubled before the id goes inside the quoted criteria, so an id a'b
		// becomes a''b and stays within the literal.
		String criteria = String.format("attendanceId = '%s' ",quoteLiteral(attendanceId)); 

		// firstResult 0 with maxResults 1 asks for just the first matching row.
		params.put("firstResult", 0);
		params.put("maxResults", 1);

		params.put("entityName", "Attendance");
		params.put("fieldNames", queryFieldNames);
		params.put("criteria", criteria);

		ApiClient.request("mobileApp/queryListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String content) {

				LogUtils.debug("initAttendanceAppeal", content);

				// Responses with an error are dropped without a message here, unlike the other
				// requests, which show the error text.
				if (!JsonUtils.hasError(content)) {

					List<Map<String, String>> actDataList = JsonUtils.parseListView(content).getData();

					if (actDataList == null || actDataList.size() == 0) {

						ToastUtils.show(AttendanceAppealActivity.this, LanguageManager.get("temporarilyNoData"));

						return;
					}
					
					// Only the first row is used; its attendanceId replaces the one from the
					// intent.
					attendanceData = actDataList.get(0);
					
					if (attendanceData != null) {

						String startTime = attendanceData.get("startWorkTime");
						String endTime = attendanceData.get("endWorkTime");
						String status = attendanceData.get("status");
						attendanceId = attendanceData.get("attendanceId");
						
						summaryView.setText(formatSummary(startTime,endTime,status));
					}
					
					return;
				}
			}
		});
	}
	
	/**
	 * Null stays null; queryAttendance only calls this after checking that the id is non-empty.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 展示状态属性列表
	 */
	public final void showStatusPicker(View v) {
		
		// With options loaded the popup opens directly; otherwise a load starts with isDropdown
		// true and this method runs again from its callback. If the server returns no options the
		// popup never opens and each tap requests again.
		if (statusLabels != null && statusLabels.size() > 0) {
			
			String current = statusView.getText().toString();

			QuickActionPopup2.show(v.getContext(), v,
					statusLabels, LanguageManager.get("attendanceStatus"),
					current, new ItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent, View view,
								int position, long id) {

							statusView.setText(statusLabels.get(position));
							// The chosen label is mapped back through statusValues to get the
							// value sent on save.
							appealStatus = statusValues.get(statusLabels.get(position));
						}
					});
			
		}else{
			
			loadStatusOptions(true,v);
		}
	}
	
	/**
	 * 格式化内容
	 */
	public final String formatSummary(String startTime,String endTime,String status){
		
		// Clocks default to a single space so a missing time still yields the "day start ~ end"
		// layout.
		String startClock = " ";
		String endClock = " ";
		String day = "";
		
		if(!StringUtils2.isEmpty(startTime)){
			
			// Expects a date, one separator and a clock: characters 0 to 9 give the day and 11 to
			// 15 give hours and minutes, so any non-empty string shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			day = startTime.substring(0,10);
			startClock = startTime.substring(11,16);
		}
		
		if(!StringUtils2.isEmpty(endTime)){
			
			// When both times exist the day comes from the end time, because this assignment runs
			// last.
			day = endTime.substring(0,10);
			endClock = endTime.substring(11,16);
		}
		
		// A null status is concatenated as the text null inside the full-width brackets.
		return day + " " + startClock + " ~ " + endClock+ "（"+status+"）";
	}

	public final void submitAppeal() {

		final RequestParams params = new RequestParams();

		params.put("attendanceId", attendanceId);
		params.put("reason", reason);
		params.put("approver", approverId);
		params.put("appealStartWorkTime", appealStartTime);
		params.put("appealEndWorkTime", appealEndTime);
		params.put("appealStatus", appealStatus);
		
		ApiClient.request("attendanceAppeal/saveAttendanceAppeal", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String content) {

				LogUtils.debug("saveAttendanceAppeal", content);

				if (JsonUtils.isValidJson(content)) {

					if (JsonUtils.hasError(content)) {

						String msg = JsonUtils.getString(content, "error");

						ToastUtils.show(AttendanceAppealActivity.this, msg);

					} else {

						boolean isSuccess = JsonUtils.getBoolean(
								content, "success");

						// Success shows the submitted-for-approval message and closes the form.
						if (isSuccess) {

							ToastUtils.show(AttendanceAppealActivity.this,LanguageManager.get("submitApproval"));

							finish();

						} else {

							// When success is false the same repeatAppeal key is read as a boolean
							// to decide and as a string for the toast text; if it is not set,
							// nothing is shown and the form stays open.
							isSuccess = JsonUtils.getBoolean(content,
									"repeatAppeal");
							if (isSuccess) {

								String msg = JsonUtils.getString(content,
										"repeatAppeal");

								ToastUtils.show(AttendanceAppealActivity.this, msg);
							}
						}
					}

				} else {

					// A body that is not valid JSON gets the generic request-failed message.
					ToastUtils.show(AttendanceAppealActivity.this, LanguageManager.get("requestDataFailed"));
				}
			}

		});
	}


	@SuppressWarnings("unchecked")
	public final void handleApproverResult(Intent data) {

		// The "list" extra holds a JSON array of selected contacts.
		String json = data.getStringExtra("list");

		List<ContactBean> contactsList = new Gson().fromJson(
				json, new TypeToken<List<ContactBean>>() {
				}.getType());

		// Each pass overwrites id and name, so only the last contact is kept; an empty list leaves
		// the earlier selection in the fields.
		for (ContactBean bean : contactsList) {

			approverId = bean.getUserId();

			approverName = bean.getDisplayName();
		}

		approverView.setText(approverName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks and other request codes are ignored, leaving any earlier approver in
		// place.
		if (requestCode == 1018 && resultCode == RESULT_OK) {
			handleApproverResult(data);
		}

	}
}
