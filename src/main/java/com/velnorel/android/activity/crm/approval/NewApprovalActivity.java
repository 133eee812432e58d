/*
 * Builds the form for a new approval request and submits it, showing only the fields that fit the
 * integer type passed in the launching intent. onCreate binds the views and reads intent extras
 * (default approver, customer, related record). It then calls switchApprovalType to set the layout
 * and systemType, and wires click handlers that open picker screens whose results return through
 * onActivityResult. The save handler checks the required fields for each type by comparing the
 * translated type label, then submitApprovalData builds the file URL strings and entity JSON and
 * posts them. submitApproval then creates expense items and a history record, and
 * createApprovalHistory closes the screen. The description is saved as a draft per type, location
 * lives in static fields, and uploadReady blocks a second submission while one is in flight.
 */
package com.velnorel.android.activity.crm.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.NewManageQuickWordActivity;
import com.velnorel.android.activity.crm.WorkBaseActivity;
import com.velnorel.android.activity.crm.account.SelectContactOrAccountActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.crm.event.RelateRecordSearchActivity;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.account.RelateRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LocationListener2;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.FlowLayout;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.WorkToolbar;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import com.popup.menu.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on WorkBaseActivity for the inherited photo, attachment and voice buffers and maps, the
 * share target lists, uploadReady, shareType and UPDATE_TAG_CONTANINER used below. It overrides
 * that class's getters and toolbar callbacks so the base class can reach this screen's views.
 */
public class NewApprovalActivity extends WorkBaseActivity {

	private ImageView backButton;// 返回按钮
	private LinearLayout amountDetailLayout;// 金额明细
	private RelativeLayout approverLayout;
	private LinearLayout approverContentLayout;
	private TextView approverContentText;
	private GoogleIconTextView approverCloseIcon;
	private GoogleIconTextView approverNoValueIcon;
	private EditText describeEdit;// 应用描述
	private EditText integrateEdit;// 综合项
	private GoogleIconTextView integrateIcon;// 综合项图标
	private TextView integrateLabel;// 综合项label
	private TextView integrateUnit;// 综合项金额单位
	private EditText amountEdit;// 金额
	private TextView amountUnit;// 金额单位
	private GoogleIconTextView amountDetailIcon;// 金额明细按钮
	private Button saveButton;// 保存按钮
	private PhotoDragGridView photoGrid;
	private PhotoDragGridView attachGrid;
	private PhotoDragGridView voiceGrid;
	private ArrayList<String> quickWordLabels;
	private ChatSettings contentCache;
	/**
	 * Read from the intent extra "approvalType", defaulting to 1. It chooses the layout in
	 * switchApprovalType and is appended to the draft key, so each type keeps a separate draft.
	 * Values 2, 3 and 4 also stop a chosen related record from filling in the customer.
	 */
	private int approvalType;// 作为点击+之后传递过来的参数
	private FlowLayout amountDetailContainer;// 报销明细容器
	/**
	 * Recomputed from zero by updateAmountTotal as a sum of whole numbers. Rows of "120", "30" and
	 * "abc" give 150, because "abc" fails to parse and adds nothing.
	 */
	private int totalAmount = 0;// 报销明细项的总金额

	private RelativeLayout relateRecordLayout;
	private TextView relateRecordContentText;
	private GoogleIconTextView relateRecordCloseIcon;
	private GoogleIconTextView relateRecordNoValueIcon;

	/**
	 * A null value means no approver has been chosen, and the save handler refuses to submit while
	 * it is null. It is set from the intent, from the approver picker result, and cleared by the
	 * approver close icon.
	 */
	private String approverId = null;

	// 定位
	private LocationClient locationClient;
	/**
	 * Registered with every new LocationClient that startLocating creates.
	 */
	LocationListener2 locationListener = new LocationListener2(
			"newApprovalActivity");
	private ProgressBar progressBar;// 进度条
	/**
	 * Checked after a successful save to choose the result sent back: "addApprovalParam" returns
	 * code 1106 and "homePage" returns code 4010.
	 */
	private String pageParam;// 页面传入参数
	/**
	 * When this equals "rongMessage", the approver comes from the intent and is locked. The row
	 * shows no close icon, the picker does not open, and the success result carries the entity id,
	 * systemType and description.
	 */
	private String rongChannel;// 融云标记
	private String approverName;
	
	private RelativeLayout quickWordLayout;// 快捷短语
	
	private RelativeLayout startTimeLayout;// 开始时间
	private RelativeLayout endTimeLayout;// 结束时间
	private RelativeLayout integrateLayout;
	private RelativeLayout amountLayout;
	private RelativeLayout customerLayout;
	private LinearLayout amountDetailContentLayout;
	/**
	 * Set to the same number as approvalType for 1 to 7 and left at 0 for any other value. It is
	 * sent as systemTypeCode and forms part of the tracker event name.
	 */
	private int systemType;// 传递到后台的审批类型
	private TextView startTimeText;// 开始时间
	private TextView endTimeText;// 结束时间
	/**
	 * Both millis fields are used only to reject an end time earlier than the start. The
	 * submission reads the text views again, not these values. If no start time was picked,
	 * startTimeMillis stays 0 and any end time passes.
	 */
	private long startTimeMillis;
	private long endTimeMillis;
	private String contactId;
	private String accountId;
	private LinearLayout startEndDateLayout;
	private View tagSplitView;
	
	
	/**
	 * Shared by both date picker callbacks and holds whichever value was picked last.
	 */
	private String selectedDate;
	private AccountPreferences tracker;
	private WorkToolbar bottomToolbar;

	private TextView customerContactText;

	/**
	 * The tag string from the tag picker or setTags, sent unchanged as the "tags" entity field. It
	 * becomes null when the tag close icon is tapped.
	 */
	private String tags;

	private LinearLayout tagsLayout;

	private TextView tagContentText;

	private GoogleIconTextView tagsCloseIcon;

	/**
	 * Static so that the static setLocationText can reach these views without an instance. They
	 * refer to the views of the most recently created screen.
	 */
	private static LinearLayout positionLayout;

	private static TextView positionText;

	/**
	 * Holds "latitude,longitude" built in setLocationText. It is filled only while empty and is
	 * cleared by the position close icon and in onDestroy.
	 */
	private static String locationLatLng;

	/**
	 * Holds the address text, filled only while empty, under the same rule as locationLatLng. The
	 * request sends this value as "location", replacing the text of the position view.
	 */
	private static String locationName;

	private GoogleIconTextView customerNoValueIcon;

	private GoogleIconTextView customerCloseIcon;

	private GoogleIconTextView positionCloseIcon;

	/**
	 * Holds the id of the related record. onCreate's local relateId hides this field, so an id
	 * from the intent reaches it only when loadRelateRecord succeeds.
	 */
	private String relateId;

	/**
	 * From the picker this holds "label:::value"; from the intent it holds the raw
	 * recordMenuShowFields string. It is sent as relateRecordContent.
	 */
	private String relateRecordContent;
	/**
	 * Its displayed, translated text is the type key that the save checks and submitApprovalData
	 * compare against. Any change to the labels in the type setters must match those comparisons.
	 */
	private TextView approvalTypeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_approval_activity);

		// shareType is inherited and names this module when the record is shared.
		shareType = "NewApprovalShare";// 设置模块名称（用于在共享时确定模块名称）

		// 控件初始化
		backButton = (ImageView) findViewById(R.id.new_approval_activity_back_btn);

		approvalTypeText = (TextView) findViewById(R.id.new_approval_activity_approval_type_tv);

		saveButton = (Button) findViewById(R.id.new_approval_activity_save_btn);
		describeEdit = (EditText) findViewById(R.id.new_approval_activity_approval_describe);
		quickWordLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_quick_word_lay);

		//实现的国际化的标签
		saveButton.setText(LanguageManager.translate("btnSave"));

		
		photoGrid = (PhotoDragGridView) findViewById(R.id.new_approval_activity_photo_container_layout);
		attachGrid = (PhotoDragGridView) findViewById(R.id.new_approval_activity_attach_container_layout);
		voiceGrid = (PhotoDragGridView) findViewById(R.id.new_approval_activity_voice_container_layout);

		approverLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approver_layout);
		approverContentLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approver_content_layout);
		approverContentText = (TextView) findViewById(R.id.new_approval_activity_approver_content_tv);
		approverCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_approver_content_close);
		approverNoValueIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_approver_content_no_value);

		integrateEdit = (EditText) findViewById(R.id.new_approval_activity_approval_integrate);
		integrateIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_approval_integrate_icon);
		integrateLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_integrate_layout);
		integrateUnit = (TextView) findViewById(R.id.new_approval_activity_approval_integrate_unit);
		integrateLabel = (TextView) findViewById(R.id.new_approval_activity_approval_integrate_label);
		
		amountUnit = (TextView) findViewById(R.id.new_approval_activity_approval_amount_unit);
		
		customerLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_customer_layout);
		customerCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_customer_content_close);
		customerNoValueIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_customer_content_no_value);
		customerContactText = (TextView) findViewById(R.id.new_approval_activity_customer_content_contact);
		
		//有关金额的所有内容
		amountLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_amount_layout);
		amountEdit = (EditText) findViewById(R.id.new_approval_activity_approval_amount);
		amountDetailLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approval_amount_detail_layout);
		amountDetailIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_approval_amount_detail_img);
		amountDetailContentLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approval_amount_detail_content_layout);
		amountDetailContainer = (FlowLayout) findViewById(R.id.new_approval_activity_amount_detail_container);
		
		startEndDateLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approval_startenddate_layout);
		startTimeText = (TextView) findViewById(R.id.new_approval_activity_approval_start_tv);
		startTimeLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_start_laytou);
		
		endTimeText = (TextView) findViewById(R.id.new_approval_activity_approval_end_tv);
		endTimeLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_end_laytou);
		
		positionLayout = (LinearLayout) findViewById(R.id.new_approval_activity_position_layout);
		positionText = (TextView) findViewById(R.id.new_approval_activity_position_tv);
		positionCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_position_close);

		relateRecordLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_relate_record_layout);
		relateRecordContentText = (TextView) findViewById(R.id.new_approval_activity_relate_record_content);
		relateRecordCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_relate_record_close);
		relateRecordNoValueIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_relate_record_no_value);

		progressBar = (ProgressBar) findViewById(R.id.new_approval_activity_progressbar);
		
		tagSplitView = findViewById(R.id.new_approval_activty_tag_split);

		tagsLayout = (LinearLayout) findViewById(R.id.new_approval_activity_tags_layout);

		tagContentText = (TextView) findViewById(R.id.new_approval_activity_tag_content);

		tagsCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_tags_close);

		bottomToolbar = (WorkToolbar) findViewById(R.id.new_approval_activity_bottom_tool_bar);
		// The toolbar is given the description field to type into and calls back into this
		// activity through the overridden hooks such as onTagClick and onLocationClick.
		bottomToolbar.setInputEditText(describeEdit);
		bottomToolbar.setOnWorkToolBarListeners(this);
		
		Intent intent = getIntent();
		approvalType = intent.getIntExtra("approvalType", 1);

		pageParam = intent.getStringExtra("pageTransParam");
		rongChannel = intent.getStringExtra("rongChannel");

		approverId = intent.getStringExtra("approverId");// 默认审批人
		approverName = intent.getStringExtra("approverName");
		
		
		
		contactId = intent.getStringExtra("contactId");
		String contactName = intent.getStringExtra("contactName");
		accountId = intent.getStringExtra("accountId");
		String accountName = intent.getStringExtra("accountName");

		// This local variable hides the relateId field on purpose or not; the field is assigned
		// only inside loadRelateRecord's success handler.
		String relateId = intent.getStringExtra("relateId");
		String relateRecordShowFields = intent.getStringExtra("recordMenuShowFields");//需要显示的内容
				
		// With all four values null or empty, showCustomerInfo changes nothing, so the customer
		// row keeps its layout defaults.
		showCustomerInfo(contactId,contactName,accountId,accountName);

		// In the "rongMessage" case the approver passed in is shown and both the close and
		// no-value icons are hidden, so the user cannot clear it.
		if (rongChannel != null && rongChannel.equals("rongMessage")) {
			approverContentLayout.setVisibility(View.VISIBLE);
			approverContentText.setText(approverName);
			approverCloseIcon.setVisibility(View.GONE);
			approverNoValueIcon.setVisibility(View.GONE);
		}
		
		// Until the network load finishes, the related record row shows the raw show-fields
		// string. loadRelateRecord then fills in the customer and sets the relateId field.
		if(relateId!=null&&!"".equals(relateId)){
			loadRelateRecord(relateId);
			this.relateRecordContent = relateRecordShowFields;
			//显示标题部分
			relateRecordCloseIcon.setVisibility(View.VISIBLE);
			relateRecordNoValueIcon.setVisibility(View.GONE);
			relateRecordContentText.setText(relateRecordShowFields);
		}

		
		// This runs before the tracker is set up because the event name uses systemType, which
		// switchApprovalType assigns. For example, type 5 produces the event "approval5".
		switchApprovalType(approvalType);

		tracker = new AccountPreferences(this);// 初始化统计对象
		tracker.setParam("event", "approval" + String.valueOf(systemType));

		// 监听返回按钮
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Instead of closing at once, shows the confirm dialog, whose confirm button also
				// clears the draft.
				showExitDialog();
			}
		});

		// 点击关联记录
		relateRecordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetches the candidate list first and opens the search screen only when it has
				// entries.
				openRelateRecordSearch();
			}
		});
		
		approverLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The approver picker opens only when the approver is not locked by "rongMessage".
				// Request code 1018 is matched in onActivityResult.
				if (rongChannel == null
						|| !"rongMessage".equals(rongChannel)) {
					Intent intent = new Intent(NewApprovalActivity.this,
							SelectApproverActivity.class);
					intent.putExtra("selectfromActivity", "ApprovalActivity");
					intent.putExtra("selectParam", "ApprovalSelect");
					startActivityForResult(intent, 1018);

				}
			}
		});
		
		approverCloseIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the id makes the save handler show the no-approver toast until another
				// approver is picked.
				NewApprovalActivity.this.approverId = null;
				approverContentText.setText("");
				
				v.setVisibility(View.GONE);
				approverNoValueIcon.setVisibility(View.VISIBLE);
			}
		});
		
		customerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1001 is accepted in onActivityResult with either RESULT_OK or
				// result code 200.
				Intent intent = new Intent(NewApprovalActivity.this,SelectContactOrAccountActivity.class);
				intent.putExtra("pagerIndex", 1);
				intent.putExtra("selectfromActivity", "TestActivity");
				startActivityForResult(intent, 1001);
				ActivityTransitions.openTransition(NewApprovalActivity.this);
			}
		});
		
		customerCloseIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customerContactText.setText("");
				
				v.setVisibility(View.GONE);
				customerNoValueIcon.setVisibility(View.VISIBLE);
				
				// With both ids null, the entity JSON sends null for accountId and contactId.
				accountId = null;
				contactId = null;
				
			}
		});
		
		//监听删除标签
		tagsCloseIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting tags to null makes the submission send a null tags field.
				tagsLayout.setVisibility(View.INVISIBLE);
				tagContentText.setText("");
				tags = null;
				tagSplitView.setVisibility(View.GONE);
			}
		});
		
		relateRecordCloseIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relateRecordContentText.setText("");
				v.setVisibility(View.GONE);
				relateRecordNoValueIcon.setVisibility(View.VISIBLE);
				
				// Both related record fields are cleared together, so the submission sends
				// neither.
				relateRecordContent = null;
				NewApprovalActivity.this.relateId = null;
			}
		});
		
		//删除位置信息
		positionCloseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static fields are cleared because setLocationText fills them only while they
				// are empty. Without this step a later location fix could not replace the old one.
				positionLayout.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				positionText.setText(LanguageManager.translate("insertAddress"));// 设置默认位置
				NewApprovalActivity.locationLatLng = null;
				NewApprovalActivity.locationName = null;
			}
		});
		
		startTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker returns a formatted date-time string. It is kept as display text and
				// also parsed to millis for the end-time comparison.
				PickerUtils.showDateTimeDialog(NewApprovalActivity.this, true,
						new PickerUtils.ValueCallback2() {

							@Override
							public void onValueSelected(String value) {
								selectedDate = value;
								startTimeMillis = DateUtils.parseDateTimeMinute(selectedDate).getTime();
								startTimeText.setText(selectedDate);
							}
						});
			}
		});

		endTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.showDateTimeDialog(NewApprovalActivity.this, true,
						new PickerUtils.ValueCallback2() {

							@Override
							public void onValueSelected(String value) {
								selectedDate = value;
								// If the end time is earlier than the start, the toast is shown
								// and the end text is cleared. The save checks then reject the
								// form for every type that requires both times.
								endTimeMillis = DateUtils
										.parseDateMinute(selectedDate)
										.getTime();
								if (endTimeMillis < startTimeMillis) {
									Toast.makeText(
											NewApprovalActivity.this,
											LanguageManager.translate("endDateCannotLessStartDate"),
											Toast.LENGTH_SHORT).show();
									endTimeText.setText("");
								} else {
									endTimeText.setText(selectedDate);
								}

							}
						});
			}
		});
		
		// 点击报销金额布局，显示明细项
		amountDetailIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap opens the detail section and adds one empty row if there is none.
				// Later taps check the last row, and validateAmountItem adds a new row only when
				// that row passes.
				if (amountDetailContentLayout.getVisibility() == View.GONE) {
					amountDetailContentLayout.setVisibility(View.VISIBLE);

					if (amountDetailContainer.getChildCount() == 0) {
						addAmountDetailItem(amountDetailContainer);
					}
				} else {
					View amountItemView = amountDetailContainer
							.getChildAt(amountDetailContainer.getChildCount() - 1);
					validateAmountItem(amountItemView, true);
				}
			}
		});
		
		// 快捷输入
		quickWordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view is passed on so the popup can be anchored to it.
				showQuickWords(v);

			}
		});

		
		// 点击保存按钮
		saveButton.setOnClickListener(new ThrottledClickListener() {

			@Override
			protected void onSingleClick(View v) {

				// uploadReady is false while a submission is running. Taps in that state show only
				// the please-wait toast.
				if (uploadReady) {

					// The cost type is recognised by its translated label. Each row is checked
					// without adding a row, and the first invalid row shows its own toast and
					// stops the save.
					if(approvalTypeText.getText().toString().equals(LanguageManager.translate("costApproval"))){
						//提交前校验所有费用项目
						if(amountDetailContainer.getChildCount()>0){
							for(int i=0;i<amountDetailContainer.getChildCount();i++){
								if(!validateAmountItem(amountDetailContainer.getChildAt(i), false)){
									return;
								}
							}
						}
					}

					// trim() means a description of only spaces counts as empty.
					String describe = describeEdit.getText().toString().trim();// 描述内容

					// When detail rows exist, this replaces the amount field with their sum before
					// the amount checks run, so a typed amount is overwritten.
					updateAmountTotal();// 更新金额
					// The checks stop at the first failure and show one toast each, in this order:
					// empty description, a true result from StringUtils2.containsValidChar,
					// missing approver, then the rules for the current type. If every check
					// passes, the form is submitted.
					if ("".equals(describe)) {// 判断描述是否为空
						Toast.makeText(
								NewApprovalActivity.this,
								LanguageManager.translate("applicationDescriptionCannotEmpty"),
								Toast.LENGTH_SHORT).show();
					} else if(StringUtils2.containsValidChar(describe)){
						ToastUtils.showToast(
								NewApprovalActivity.this,
								LanguageManager.translate("thirdPartyEmojisNotSupported"));
					}else if (approverId == null) {// 判断是否有审批人
						Toast.makeText(NewApprovalActivity.this,
								LanguageManager.translate("noApprover"),
								Toast.LENGTH_SHORT).show();
					} else if (approvalTypeText.getText().toString()
							.equals(LanguageManager.translate("businessTravelApproval"))
							&& ("".equals(integrateEdit.getText().toString())
									|| "".equals(amountEdit.getText()
											.toString()) || "".equals(startTimeText.getText().toString()) || "".equals(endTimeText.getText().toString()))) {// 判断出差申请为空
						// Business travel needs the travel location (integrateEdit), amount, start
						// time and end time; any empty field brings this toast.
						String hint = String.format(LanguageManager.translate("requiredContent"),
								LanguageManager.translate("travelApprovalRequiredFields"));
						Toast.makeText(NewApprovalActivity.this, hint,
								Toast.LENGTH_SHORT).show();
					} else if (approvalTypeText.getText().toString()
							.equals(LanguageManager.translate("costApproval"))
							&& (amountEdit.getText().toString() == null || ""
									.equals(amountEdit.getText().toString()))) {// 判断报销申请为空
						String hint = String.format(LanguageManager.translate("requiredContent"),
								 LanguageManager.translate("estimatedAmount"));
						Toast.makeText(NewApprovalActivity.this, hint,
								Toast.LENGTH_SHORT).show();
					} else if (approvalTypeText.getText().toString()
							.equals(LanguageManager.translate("leaveApproval"))
							&& (startTimeText.getText().toString() == null || ""
									.equals(startTimeText.getText().toString()) || endTimeText.getText().toString() == null || ""
									.equals(endTimeText.getText().toString()))) {// 判断请假申请为空
						String hint = String.format(LanguageManager.translate("requiredContent"),
								 LanguageManager.translate("startingAndEndingTime"));
						Toast.makeText(NewApprovalActivity.this, hint,
								Toast.LENGTH_SHORT).show();
					} else if (approvalTypeText.getText().toString()
							.equals(LanguageManager.translate("overtimeApproval"))
							&& (startTimeText.getText().toString() == null || ""
									.equals(startTimeText.getText().toString()) || endTimeText.getText().toString() == null || ""
									.equals(endTimeText.getText().toString()))) {// 判断加班申请为空
						String hint = String.format(LanguageManager.translate("requiredContent"),
								 LanguageManager.translate("startingAndEndingTime"));
						Toast.makeText(NewApprovalActivity.this, hint,
								Toast.LENGTH_SHORT).show();
					} else if (approvalTypeText.getText().toString()
							.equals(LanguageManager.translate("quoteApproval"))
							&& (integrateEdit.getText().toString() == null || ""
									.equals(integrateEdit.getText().toString()))) {// 判断订单申请是否为空
						String hint = String.format(LanguageManager.translate("requiredContent"),
								LanguageManager.translate("estimatedAmount"));
						Toast.makeText(NewApprovalActivity.this, hint,
								Toast.LENGTH_SHORT).show();
					} else if (approvalTypeText.getText().toString()
							.equals(LanguageManager.translate("contractApproval"))
							&& (integrateEdit.getText().toString() == null || ""
									.equals(integrateEdit.getText().toString()))) {// 判断合同申请是否为空
						String hint = String.format(LanguageManager.translate("requiredContent"),
								 LanguageManager.translate("estimatedAmount"));
						Toast.makeText(NewApprovalActivity.this, hint,
								Toast.LENGTH_SHORT).show();
					} else {

						// Only the first non-empty buffer has its separator trimmed, checked in
						// the order photo, attachment, voice.
						if (photoBuffer.length() > 0) {
							removeTrailingSeparator(photoBuffer);
						} else if (attachBuffer.length() > 0) {
							removeTrailingSeparator(attachBuffer);
						} else if (voiceBuffer.length() > 0) {
							removeTrailingSeparator(voiceBuffer);
						}
						// Cleared before submitting. It is set back to true by the early returns
						// for missing uploads, by any createAndShare response, and by a network
						// failure.
						uploadReady = false;

						//提交申请
						submitApprovalData();
					}

				} else {
					ToastUtils.showToast(NewApprovalActivity.this,
							LanguageManager.translate("processingPleaseWait"));
				}
			}

		});

		
		// The draft store is named "NewEventContent" and the key is "newApprovalContent" plus
		// approvalType. For type 2 the key is "newApprovalContent2".
		contentCache = new ChatSettings(this, "NewEventContent");
		describeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit writes the full text as the draft, so the saved draft always matches
				// the field.
				String content = s.toString();
				if (content != null) {
					saveDraft(content);
				}
			}
		});

		// 恢复草稿
		if (contentCache != null) {
			// The watcher is already attached, so setText on restore also saves the same content
			// again.
			String content = contentCache.getString("newApprovalContent" + approvalType);
			if (content != null && !"".equals(content)) {
				describeEdit.setText(content);
			}
		}
	}

	/**
	 * Writes the content under the key for the current type. Passing "" clears the draft after a
	 * successful submit or after confirming exit.
	 */
	private void saveDraft(String content) {
		if (contentCache != null) {
			contentCache = new ChatSettings(this, "NewEventContent");
		}
		contentCache.putString("newApprovalContent" + approvalType, content);
	}

	/**
	 * The project name is checked first, after trimming, then the amount; the first problem shows
	 * a toast and the method returns false. It returns true only for an amount made of digits,
	 * after the total is refreshed and, when showAnotherItem is set, a new row is appended.
	 */
	private boolean validateAmountItem(View amountItemView, boolean showAnotherItem) {
		EditText amountEdit = (EditText) amountItemView.findViewById(R.id.approval_amount_detail_content_item_amount_count);
		EditText projectEdit = (EditText) amountItemView.findViewById(R.id.approval_amount_detail_content_item_amount_project);
		String amount = amountEdit.getText().toString();
		
		// A project name of only spaces counts as empty.
		if (TextUtils.isEmpty(projectEdit.getText().toString().trim())) {								
			Toast.makeText(NewApprovalActivity.this,
					LanguageManager.translate("costItemCannotBeEmpty"),
					Toast.LENGTH_SHORT).show();
			
		}else if (amount == null
				|| "".equals(amount)) {
			Toast.makeText(NewApprovalActivity.this,
					LanguageManager.translate("costAmountCannotBeEmpty"),
					Toast.LENGTH_SHORT).show();
			
		} else if(isNumeric(amount)){
			//统计报销项目的金额
			updateAmountTotal();
			// The detail icon passes true so that a valid row opens a new row. The save loop
			// passes false so it only checks.
			if(showAnotherItem){
				addAmountDetailItem(amountDetailContainer);
			}
			
			return true;
		} else {
			Toast.makeText(NewApprovalActivity.this,
					LanguageManager.translate("costCanOnlyEnterNumbers"),
					Toast.LENGTH_SHORT).show();
			
		}
		
		return false;
	}

	/**
	 * Posts the related id with module "Approval". From the response it fills the contact and
	 * account, shows them, and keeps the id in the relateId field.
	 */
	private void loadRelateRecord(final String relateId) {
		RequestParams params = new RequestParams();
		params.put("relateId", relateId);
		params.put("module", "Approval");
		HttpUtils.post("mobileApp/getRelateRecordContentById", params,
				new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {

				if (!JsonUtils.isError(response)) {

					JSONObject json = null;
					try {
						json = new JSONObject(response);
						// The field is set before any key is read, so it is kept even when the
						// contact or account keys are missing.
						NewApprovalActivity.this.relateId = relateId;
						contactId = json.getString("contactId");
						String contactName = json.getString("contactName");
						String accountName = null;
						// If the account keys are missing, JSONException leaves accountId at its
						// previous value and accountName null. The finally block then shows the
						// contact only.
						try {
							accountId = json.getString("accountId");
							accountName = json.getString("accountName");
							
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("NewApprovalActivity","无关联客户");
						} finally {
							showCustomerInfo(contactId,contactName,accountId,accountName);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("NewApprovalActivity","无关联联系人");
						// This path is reached when contactId or contactName is missing. It tries
						// the account keys again and shows the account without a contact name.
						String accountName = null;
						try {
							accountId = json.getString("accountId");
							accountName = json.getString("accountName");
							
						} catch (JSONException ee) {
							ee.printStackTrace();
							Log.e("NewApprovalActivity","无关联客户");
						} finally {
							showCustomerInfo(contactId, null, accountId, accountName);
						}
						
					}

				} else {
					ToastUtils.showToast(
							NewApprovalActivity.this,
							LanguageManager.translate("associatedRecordContentsIsEmpty"));
				}

			}
		});
		
		
	}

	/**
	 * Asks the server for the records that can be related to an Approval. The search screen gets
	 * the raw response and the current accountId, and a pick returns result code 4002 on request
	 * 4001.
	 */
	private void openRelateRecordSearch() {

		RequestParams params = new RequestParams();
		params.put("entityName", "Approval");
		HttpUtils.post("mobileApp/getRelateRecordList", params,
				new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					Toast.makeText(
							NewApprovalActivity.this,
							JsonUtils.getErrorMessage(response, ""),
							Toast.LENGTH_SHORT).show();
				} else {

					List<RelateRecordEntity> data = JsonUtils.fromJson(response,
							new TypeToken<List<RelateRecordEntity>>() {
							});
					// An empty list shows a toast and does not open the search screen.
					if (data.size() < 1) {
						Toast.makeText(
								NewApprovalActivity.this,
								LanguageManager.translate("noAssociatedDataContentWasObtained"),
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(NewApprovalActivity.this,
								RelateRecordSearchActivity.class);
						intent.putExtra("relatedId", accountId);
						intent.putExtra("relateRecordList", response);
						startActivityForResult(intent, 4001);
						ActivityTransitions.openTransition(NewApprovalActivity.this);
					}

				}
			}
		});
	}

	// 正则判断字符串是否为数字
	public static boolean isNumeric(String str) {
		// matches() requires the whole string to be digits: "120" passes, while "12.5", "-3" and
		// "1,000" fail. An empty string would match, but every caller rejects an empty amount
		// first.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	private void updateAmountTotal() {
		// 统计明细项目的总金额
		totalAmount = 0;
		// Adds up the amount field of every detail row. Empty rows are skipped, so rows "100", ""
		// and "2.5" give 100.
		for (int i = 0; i < amountDetailContainer.getChildCount(); i++) {
			View itemView = amountDetailContainer.getChildAt(i);
			EditText amountEdit = (EditText) itemView
					.findViewById(R.id.approval_amount_detail_content_item_amount_count);
			String itemAmount = amountEdit.getText().toString();
			if (itemAmount != null && !"".equals(itemAmount)) {
				// Integer arithmetic: amounts are whole units only. Amounts that do not parse as
				// an int add 0.
				try {
					totalAmount += Integer.parseInt(itemAmount);
				} catch (NumberFormatException e) {
					LogUtils.debug("total", "invalid amount " + itemAmount);
				}
			}
			LogUtils.debug("total", "" + totalAmount);

		}
		// 有明细项时显示总金额
		if (amountDetailContainer.getChildCount() > 0) {
			// When there are no rows, the amount field keeps whatever the user typed. Only a
			// non-empty detail list controls the amount.
			amountEdit.setText("" + totalAmount);
		}
	}

	private void removeTrailingSeparator(StringBuffer fileUrlsBuffer) {
		// Drops the trailing three-character separator when the buffer ends with one. For
		// example, "a|||b|||" becomes "a|||b".
		if (fileUrlsBuffer.toString().endsWith(FileTransfer.tripleBarSeparator)) {
			// Deletes exactly three characters, which matches the separator only because
			// tripleBarSeparator is three characters long.
			fileUrlsBuffer.delete(fileUrlsBuffer.length() - 3, fileUrlsBuffer
					.length());
		}
	}

	// 定位开始
	public void startLocating() {
		// Any earlier client is stopped before it is replaced, so only the new client keeps
		// reporting.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Sets the GPS, coordinate type, address type and scan span options as given, then start()
		// and requestLocation() ask for a fix.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(500);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * Static, so it works on the views and fields of the latest instance. A non-empty address
	 * updates the position text and shows the row.
	 */
	public static void setLocationText(String addrStr, String latitude,
			String lontitude) {
		if (addrStr != null && !addrStr.equals("")) {
			positionText.setText(addrStr);
			positionLayout.setVisibility(View.VISIBLE);
		}

		// A name or coordinates are stored only while empty, so the first fix stays until it is
		// cleared. An empty address stores "", which still counts as empty, so a later fix can
		// fill it.
		if (TextUtils.isEmpty(NewApprovalActivity.locationName)) {
			NewApprovalActivity.locationName = addrStr;
		}

		if (TextUtils.isEmpty(NewApprovalActivity.locationLatLng)) {
			// For example, latitude "31.2" and longitude "121.4" give "31.2,121.4".
			NewApprovalActivity.locationLatLng = latitude + ',' + lontitude;
		}
	}

	private void submitApprovalData() {
		// 处理语音文件列表
		voiceBuffer = new StringBuffer();
		// Builds the voice URL string by looking up each local voicePath in voiceUrlMap and adding
		// the separator after each URL. If any file has no URL yet, a toast is shown, save is
		// enabled again and the method returns before the loading dialog appears.
		for (HashMap<String, String> voiceItem : voiceItems) {
			if (voiceUrlMap.containsKey(voiceItem.get("voicePath"))) {
				voiceBuffer.append(voiceUrlMap.get(voiceItem
						.get("voicePath"))
						+ FileTransfer.tripleBarSeparator);
			} else {
				// 语音文件未成功上传的提示
				ToastUtils.showToast(NewApprovalActivity.this,
						LanguageManager.translate("hasUnsuccessfulVoiceFilesUploaded"));
				uploadReady = true;
				// 返回，不执行提交
				return;
			}
		}

		// 处理附件列表
		attachBuffer = new StringBuffer();
		// The attachment list is processed in the same way, keyed by attachPath and attachUrlMap.
		for (HashMap<String, String> attachItem : attachItems) {

			if (attachUrlMap.containsKey(attachItem.get("attachPath"))) {
				attachBuffer.append(attachUrlMap.get(attachItem
						.get("attachPath"))
						+ FileTransfer.tripleBarSeparator);
			} else {
				// 附件文件未成功上传的提示
				ToastUtils.showToast(NewApprovalActivity.this,
						LanguageManager.translate("hasUnsuccessfulAccessoryUploaded"));
				uploadReady = true;
				// 返回，不执行提交
				return;
			}
		}

		// Shown only after both file checks pass. It is dismissed on a createAndShare error or
		// failure, or later in createApprovalHistory.
		DialogUtils.showLoading(this).show();
		// 收集actvity中的信息，提交创建申请请求
		RequestParams params = new RequestParams();
		// The request carries the entity name, the entity fields as a JSON object in entityData,
		// and the share target lists.
		params.add("entityName", "Approval");
		Map<String, String> tmpMap = new HashMap<String, String>();

		tmpMap.put("accountId",accountId);
		tmpMap.put("contactId",contactId);
		tmpMap.put("approverId", approverId);
		tmpMap.put("content", this.describeEdit.getText().toString());
		tmpMap.put("location", this.positionText.getText().toString());
		// The location and locationData values set here are replaced further down by the static
		// locationName and locationLatLng.
		tmpMap.put("locationData","null");
		tmpMap.put("voiceFileUrl", voiceBuffer.toString());
		tmpMap.put("photoFileUrl", photoBuffer.toString());
		tmpMap.put("attachmentFileUrl", attachBuffer.toString());
		// The times are sent from the text views through DateUtils2.toTimestamp, not from the
		// millis fields. Types without a date row send the untouched text of those views.
		tmpMap.put("beginTime",
				com.velnorel.android.utils.DateUtils2.toTimestamp(startTimeText.getText().toString()));
		tmpMap.put("endTime",
				com.velnorel.android.utils.DateUtils2.toTimestamp(endTimeText.getText().toString()));

		// The fields added depend on the type label. Travel sends travelCity; leave and overtime
		// send approvalHours; quote and contract send approvalAmount from integrateEdit; cost and
		// travel send approvalAmount from amountEdit. Only one type label matches, so
		// approvalAmount is written at most once.
		if (this.approvalTypeText.getText().toString().equals(LanguageManager.translate("businessTravelApproval"))) {
			tmpMap.put("travelCity", this.integrateEdit.getText().toString());
		}

		if (this.approvalTypeText.getText().toString().equals(LanguageManager.translate("leaveApproval"))
				|| this.approvalTypeText.getText().toString().equals(LanguageManager.translate("overtimeApproval"))) {
			tmpMap.put("approvalHours", this.integrateEdit.getText().toString());
		}

		if (this.approvalTypeText.getText().toString().equals(LanguageManager.translate("quoteApproval"))
				|| this.approvalTypeText.getText().toString().equals(LanguageManager.translate("contractApproval"))) {
			tmpMap.put("approvalAmount", this.integrateEdit.getText().toString());
		}

		if (this.approvalTypeText.getText().toString().equals(LanguageManager.translate("costApproval"))
				|| this.approvalTypeText.getText().toString().equals(LanguageManager.translate("businessTravelApproval"))) {
			tmpMap.put("approvalAmount", this.amountEdit.getText().toString());
		}

		// "finished" is always sent as "0".
		tmpMap.put("finished", "0");
		tmpMap.put("tags", this.tags);
		tmpMap.put("relateId", relateId);
		tmpMap.put("relateRecordContent", this.relateRecordContent);
		tmpMap.put("locationData",NewApprovalActivity.locationLatLng);
		tmpMap.put("location",NewApprovalActivity.locationName);
		// Sends the toolbar's visibility mode, turned into a string, as isPrivate.
		tmpMap.put("isPrivate", String.valueOf(bottomToolbar.getVisibilityMode()));
		tmpMap.put("systemTypeCode", String.valueOf(systemType));

		params.add("entityData", JsonUtils.toJson(tmpMap));
		// No work team is ever shared. The other share lists are sent as JSON, or as "" when their
		// inherited value is null.
		params.add("sharedWorkTeamIds", "[]");
		params.add("sharedUserIds", userIds == null ? "" : JsonUtils
				.toJson(userIds));
		params.add("sharedBizUnitIds", bizUnitIds == null ? ""
				: JsonUtils.toJson(bizUnitIds));
		params.add("sharedRoleIds", roleIds == null ? "" : JsonUtils
				.toJson(roleIds));
		params.add("shareAll", shareAllUser == null ? "" : shareAllUser);
		submitApproval(params);

	}

	// 提交审批创建请求
	private void submitApproval(RequestParams params) {

		// Posts the new approval to createAndShare. Any response sets uploadReady back to true so
		// the user can save again.
		HttpUtils.post("mobileApp/createAndShare", params,
				new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// 不论成功与否，都能再次点击
				uploadReady = true;
				// On an error response the loading dialog is dismissed and the server's message is
				// shown.
				if (JsonUtils.isError(response)) {
					DialogUtils.dismissLoading();
					ToastUtils
					.showToast(
							NewApprovalActivity.this,
							JsonUtils
							.getErrorMessage(response, ""));

				} else {
					// Runs only after the server accepts the approval, so a failed save keeps the
					// draft.
					saveDraft("");//因为已经提交，清空草稿
					
					LogUtils.debug("create", response);

					Map<String, String> result = JsonUtils
							.toMap(response);
					// entityId from the response ties the history record and every expense row to
					// the new approval.
					String approvalId = result.get("entityId");
					
					//新建一条审批历史,审批提交
					createApprovalHistory(LanguageManager.translate("submit"), approverId,"0", approvalId);
					//循环添加报销明细
					for(int j =0;j<amountDetailContainer.getChildCount();j++){
						// Posts one ExpenseItem for each detail row (project, amount, description)
						// without waiting for the others. These posts run alongside the history
						// request, which closes the screen when it succeeds.
						View itemView = amountDetailContainer.getChildAt(j);
						EditText projectEdit = (EditText) itemView.findViewById(R.id.approval_amount_detail_content_item_amount_project);
						EditText amountEdit = (EditText) itemView.findViewById(R.id.approval_amount_detail_content_item_amount_count);
						EditText describeEdit = (EditText) itemView.findViewById(R.id.approval_amount_detail_content_item_amount_describe);
						String itemName = projectEdit.getText().toString();
						String itemAmount = amountEdit.getText().toString();
						String description = describeEdit.getText().toString();
						//添加到指定的报销ID下
						RequestParams params = new RequestParams();
						Map<String, String> tmpMap = new HashMap<String, String>();

						params.add("entityName", "ExpenseItem");
						tmpMap.put("approvalId", approvalId);
						tmpMap.put("itemName", itemName);
						tmpMap.put("itemAmount", itemAmount);
						tmpMap.put("description", description);

						params.add("entityData", JsonUtils.toJson(tmpMap));
						
						// The reply to each expense item post is ignored, whether it succeeds or
						// fails.
						HttpUtils.post("mobileApp/create", params, new WiseResponseHandler(){
							@Override
							public void onSuccess(String response){
								if(JsonUtils.isError(response)){
									//不管报错不报错，都不处理
								}
							}
						});
						
					
					}
					
					
				
				}
			}
			
			// A network failure dismisses the dialog, enables save again and shows the
			// request-failed toast.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
						DialogUtils.dismissLoading();
						uploadReady = true;
						ToastUtils
						.showToast(
								NewApprovalActivity.this,
								LanguageManager.translate("requestFailed"));
			}
		});
	}
	
	/**
	 * 创建审批历史 approvalOperate 操作：此处默认为提交操作 nextApprover 下一个审核人的id createBy
	 * “”
	 * 
	 * @param approvalOperate
	 * @param nextApprover
	 * @param approvalType
	 * @param approvalId
	 */
	private void createApprovalHistory(String approvalOperate,
			String nextApprover, String approvalType, final String approvalId) {
		// Builds an ApprovalHistory entity with the approval id, the operation text, the next
		// approver, the approval type and createdBy set to the current user id.
		RequestParams params = new RequestParams();

		params.add("entityName", "ApprovalHistory");
		Map<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put(
				"approvalId",
				approvalId);
		tmpMap.put("content", approvalOperate);
		tmpMap.put("nextApproverId",
				nextApprover);
		tmpMap.put("approvalType", approvalType);
		tmpMap.put("createdBy", WiseApplication.getUserId());

		params.add("entityData", JsonUtils.toJson(tmpMap));
		HttpUtils.post("mobileApp/create", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// On success it shows the created toast and returns a result chosen by pageParam,
				// then goes back. Any other pageParam value leaves the screen open with the dialog
				// dismissed.
				if (!JsonUtils.isError(response)) {
					// The loading dialog is dismissed here, on a history error or failure, and in
					// the createAndShare error and failure handlers.
					DialogUtils.dismissLoading();
					Toast.makeText(
							NewApprovalActivity.this,
							String.format(LanguageManager.translate("newRecordSuccess"),
									LanguageManager.translate("approval")),
									Toast.LENGTH_SHORT).show();
					
					// "addApprovalParam" returns result code 1106 in both branches.
					if (pageParam.equals("addApprovalParam")) {
						if (rongChannel != null && rongChannel.equals("rongMessage")) {
							Intent intent = new Intent();
							intent.putExtra("entityId", approvalId);
							intent.putExtra("systemType", systemType);
							intent.putExtra("message", describeEdit.getText().toString());
							setResult(1106, intent);
						} else {
							// Outside "rongMessage", the result carries a criteria template whose
							// "%s" is left unfilled.
							Intent intent = new Intent();
							//设置固定的查询条件
							intent.putExtra("criteria", "createdBy = '%s' order by createdOn desc");
							setResult(1106, intent);
						}
						onBackPressed();
						ActivityTransitions.closeTransition(NewApprovalActivity.this);// 跳转完毕，带上跳转动画
					} else if (pageParam.equals("homePage")) {// 判断从首页进入该页面，则只返回一个成功保存的状态给首页
						Intent intent = new Intent();
						setResult(4010, intent);
						onBackPressed();
						ActivityTransitions.closeTransition(NewApprovalActivity.this);
					}
				} else {
					DialogUtils.dismissLoading();
					ToastUtils.showToast(NewApprovalActivity.this,
							JsonUtils.getErrorMessage(response, ""));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
				DialogUtils.dismissLoading();
				ToastUtils.showToast(NewApprovalActivity.this,
						LanguageManager.translate("requestFailed"));
			}
		});
	}
	
	
	/**
	 * 动态添加费用的明细
	 * 
	 */
	protected void addAmountDetailItem(FlowLayout amountDetailLayout) {

		// 根据模板生成新的明细项
		View amountItem = this.getLayoutInflater().inflate(
				R.layout.approval_amount_detail_content_item, null);
		// Each new row comes from the detail item layout and is appended at the end of the
		// container. Its delete icon is looked up before the row is added.
		GoogleIconTextView deviceRemoveView = (GoogleIconTextView) amountItem
				.findViewById(R.id.approval_amount_detail_content_item_amount_delete);
		
		amountDetailLayout.addView(amountItem, amountDetailLayout
				.getChildCount());

		deviceRemoveView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Expects the delete icon to be a direct child of the row view. That row is
				// removed and the total recomputed.
				View itemView = (View) v.getParent();
				int index = amountDetailContainer.indexOfChild(itemView);
				amountDetailContainer.removeViewAt(index);
				
				//统计金额
				updateAmountTotal();

				// updateAmountTotal writes nothing when no rows remain, so removing the last row
				// hides the section and sets the amount field to "0" here.
				if (amountDetailContainer.getChildCount() == 0) {
					amountDetailContentLayout.setVisibility(View.GONE);
					totalAmount = 0;
					amountEdit.setText("" + totalAmount);
				}
			}
		});

	}

	/**
	 * Maps type numbers 1 to 7 to their layout setters and sets systemType to the same number. Any
	 * other value keeps the layout defaults, leaves the type label unset and leaves systemType at
	 * 0.
	 */
	private void switchApprovalType(int approvalType) {
		switch (approvalType) {
		// Type 4 (business travel) is the only type that also turns on the location button in the
		// toolbar.
		case 1:
			setGeneralApprovalType();
			systemType = 1;
			break;
		case 2:
			setLeaveType();
			systemType = 2;
			break;
		case 3:
			setOvertimeType();
			systemType = 3;
			break;
		case 4:
			setBusinessTravelType();
			systemType = 4;
			bottomToolbar.setShowLocation(true);
			break;
		case 5:
			setCostType();
			systemType = 5;
			break;
		case 6:
			setQuoteType();
			systemType = 6;
			break;
		case 7:
			setContractType();
			systemType = 7;
			break;
		default:
			break;
		}
	}

	/**
	 * 设置一般审批类型
	 */
	private void setGeneralApprovalType() {
		// The general type shows only the type label and the customer row.
		this.approvalTypeText.setText(LanguageManager.translate("generalApproval"));
		customerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置出差审批
	 */
	private void setBusinessTravelType() {
		// 设置出差申请的布局
		this.integrateIcon.setText("\ue905");
		// For travel, the shared integrate field becomes free text for the travel location. The
		// amount row and date range are also shown, all of which the save checks require.
		approvalTypeText.setText(LanguageManager.translate("businessTravelApproval"));
		
		integrateEdit.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		
		integrateEdit.setHint(LanguageManager.translate("travelLocation"));
		integrateEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		integrateLabel.setText(LanguageManager.translate("travelLocation"));
					
		amountEdit.setVisibility(View.VISIBLE);
		amountUnit.setVisibility(View.VISIBLE);
		amountLayout.setVisibility(View.VISIBLE);
		startEndDateLayout.setVisibility(View.VISIBLE);
		
	}

	/**
	 * 设置报销审批
	 */
	private void setCostType() {
		// 设置报销申请的布局
		approvalTypeText.setText(LanguageManager.translate("costApproval"));
		// The cost type shows the amount row and the detail section. Once rows exist, the amount
		// field is replaced by their sum.
		amountEdit.setVisibility(View.VISIBLE);
		amountLayout.setVisibility(View.VISIBLE);
		amountUnit.setVisibility(View.VISIBLE);
		
		amountDetailLayout.setVisibility(View.VISIBLE);
		customerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置请假审批
	 */
	private void setLeaveType() {
		// 设置请假申请的布局
		integrateIcon.setText("\ue88b");
		// For leave, the integrate field accepts decimal numbers for hours and is sent as
		// approvalHours. The date range is shown because the save checks require both times.
		approvalTypeText.setText(LanguageManager.translate("leaveApproval"));
		
		integrateEdit.setVisibility(View.VISIBLE);
		
		integrateLayout.setVisibility(View.VISIBLE);
		
		integrateUnit.setVisibility(View.VISIBLE);
		integrateLabel.setText(LanguageManager.translate("approvalTotalWorkingHours"));
		// Number input with the decimal flag lets values such as "7.5" hours be entered.
		integrateEdit.setInputType(InputType.TYPE_CLASS_NUMBER  
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		integrateEdit.setHint(LanguageManager.translate("workHours"));
		integrateUnit.setText(LanguageManager.translate("hourUnit"));
		startEndDateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置加班审批
	 */
	private void setOvertimeType() {
		// 设置加班申请的布局
		integrateIcon.setText("\ue88b");
		// Overtime uses the same layout as leave; only the type label differs.
		approvalTypeText.setText(LanguageManager.translate("overtimeApproval"));
		integrateEdit.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateUnit.setVisibility(View.VISIBLE);
		integrateLabel.setText(LanguageManager.translate("approvalTotalWorkingHours"));
		integrateEdit.setInputType(InputType.TYPE_CLASS_NUMBER  
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		integrateEdit.setHint(LanguageManager.translate("workHours"));
		integrateUnit.setText(LanguageManager.translate("hourUnit"));
		startEndDateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置合同审批
	 */
	private void setContractType() {
		// 设置合同申请的布局
		integrateIcon.setText("\ue227");
		// For contracts, the integrate field holds a decimal amount with the yuan unit label. It
		// is sent as approvalAmount and the save checks require it.
		approvalTypeText.setText(LanguageManager.translate("contractApproval"));
		integrateEdit.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateUnit.setVisibility(View.VISIBLE);
		integrateLabel.setText(LanguageManager.translate("estimatedAmount"));
		integrateEdit.setInputType(InputType.TYPE_CLASS_NUMBER  
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		integrateEdit.setHint(LanguageManager.translate("contractAmount"));
		integrateUnit.setText(LanguageManager.translate("yuan"));
		customerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置报价审批
	 */
	private void setQuoteType() {
		// 设置订单申请的布局
		integrateIcon.setText("\ue227");
		// Quotes use the same layout as contracts except for the type label and hint text.
		approvalTypeText.setText(LanguageManager.translate("quoteApproval"));
		integrateEdit.setVisibility(View.VISIBLE);
		integrateEdit.setInputType(InputType.TYPE_CLASS_NUMBER  
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateUnit.setVisibility(View.VISIBLE);
		integrateLabel.setText(LanguageManager.translate("estimatedAmount"));
		integrateEdit.setHint(LanguageManager.translate("quotationAmount"));
		integrateUnit.setText(LanguageManager.translate("yuan"));
		customerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示返回确认对话框
	 */
	private void showExitDialog() {
		// Builds the exit dialog from app_exit_dialog and uses its inner layout as the content.
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialog_Exit = factory.inflate(R.layout.app_exit_dialog, null);// 获取布局
		final TextView dialogWarn = (TextView) dialog_Exit
				.findViewById(R.id.app_eixt_warn_tv);// 提示文字
		final LinearLayout dialogLayout = (LinearLayout) dialog_Exit
				.findViewById(R.id.app_exit_lay);// 确定dialog的布局
		final TextView dialogCancle = (TextView) dialog_Exit
				.findViewById(R.id.app_exit_cancle);// 取消按钮
		final TextView dialogSure = (TextView) dialog_Exit
				.findViewById(R.id.app_exit_sure);// 确定按钮
		
		dialogWarn.setText(LanguageManager.translate("writedDataWillBeLost"));
		
		// Touching outside the dialog closes it without discarding the draft.
		final Dialog dialog = new Dialog(this, R.style.exit_dialog_style);// 创建Dialog并设置样式主题
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		// Confirming clears the draft and then finishes the activity.
		dialogSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				saveDraft("");// 放弃编辑，清空草稿
				finish();
			}
		});
		dialogCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// setDialogWidth runs after the content is added and before show().
		dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setDialogWidth(dialog, this);

		dialog.show();
	}

	/**
	 * context must be an Activity because of the cast. The width is 80% of the display width, so a
	 * 1080-pixel display gives 864.
	 */
	private static void setDialogWidth(Dialog dialog, Context context) {
		Window window = dialog.getWindow();
		Display d = ((Activity) context).getWindowManager()
		.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(p);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit dialog instead of leaving.
		if (keyCode == event.KEYCODE_BACK) {
			showExitDialog();
		}
		// Returns false for every key, including back, without calling super.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		//显示选择审批人
		if (requestCode == 1018 && resultCode == Activity.RESULT_OK) {
			// The approver picker returns a JSON list of ContactBean. The loop keeps the last
			// entry, so with several picks the last one becomes the approver.
			String selectStr = intent.getStringExtra("list");
			Gson gson = new Gson();
			List<ContactBean> selectedContactBean = gson.fromJson(selectStr,
			new TypeToken<List<ContactBean>>() {
			}.getType());
			// If the list is empty, the name becomes "" while approverId keeps its previous value.
			approverName = new String();
			for (ContactBean bean : selectedContactBean) {
				approverId = bean.getUserId();
				approverName = bean.getDisplayName();
			}
			approverContentLayout.setVisibility(View.VISIBLE);
			approverContentText.setText(approverName);
			approverCloseIcon.setVisibility(View.VISIBLE);
			approverNoValueIcon.setVisibility(View.GONE);
		}
		
		//客户
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			// Both RESULT_OK and 200 lead to the same handling.
			handleCustomerResult(intent);
		} else if (requestCode == 1001 && resultCode == 200) {
			handleCustomerResult(intent);
		}
		
		// The tag picker returns result code 2005. An empty or missing tag string hides the tag
		// row and its divider.
		if (requestCode == UPDATE_TAG_CONTANINER && resultCode == 2005) {
			tags = intent.getStringExtra("tags");

			if (tags != null && !"".equals(tags)) {
				tagContentText.setText(tags);
				tagsLayout.setVisibility(View.VISIBLE);
				
				tagSplitView.setVisibility(View.VISIBLE);
			} else {
				tagsLayout.setVisibility(View.GONE);
				
				tagSplitView.setVisibility(View.GONE);
			}

		}
		
		// The related record is stored as "label:::value" but shown as "label - value". For
		// example, label "Order" and value "A-1" store "Order:::A-1" and show "Order - A-1".
		if (requestCode == 4001 && resultCode == 4002) {
			String relateRecordDisplayValue = intent
					.getStringExtra("relateRecordContent");
			String relateRecordEntityName = intent
					.getStringExtra("relateRecordEntityLabel");

			this.relateRecordContent = relateRecordEntityName + ":::"
					+ relateRecordDisplayValue;
			this.relateId = intent.getStringExtra("relateRecordId");

			if (relateRecordContent != null && !"".equals(relateRecordContent)) {
				relateRecordCloseIcon.setVisibility(View.VISIBLE);
				relateRecordNoValueIcon.setVisibility(View.GONE);
				relateRecordContentText.setText(relateRecordEntityName + " - "
						+ relateRecordDisplayValue);

				// Leave, overtime and business travel (types 2, 3 and 4) keep the chosen record
				// without loading its contact or account.
				if (approvalType == 2 || approvalType == 3|| approvalType == 4) {
					// 请假，加班，出差不执行带入操作
				} else {
					loadRelateRecord(relateId);

				}
			} else {
				relateRecordCloseIcon.setVisibility(View.GONE);
				relateRecordNoValueIcon.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Uses the returned ids and names. pageStatus must be present, because equals is called on it
	 * directly.
	 */
	private void handleCustomerResult(Intent intent) {
		String pageStatus = intent.getStringExtra("pageStatus");
		contactId = intent.getStringExtra("contactId");
		String contactName = intent.getStringExtra("contactName");
		accountId = intent.getStringExtra("accountId");
		String accountName = intent.getStringExtra("accountName");

		// "onlyAccount" shows the account name alone. Any other status uses the account and
		// contact display rules in showCustomerInfo.
		if (pageStatus.equals("onlyAccount")) {
			customerCloseIcon.setVisibility(View.VISIBLE);
			customerNoValueIcon.setVisibility(View.GONE);
			customerContactText.setText(accountName);
		} else {
			showCustomerInfo(contactId,contactName,accountId,accountName);
		}
		
		// Picking a customer with an account clears the related record, both on screen and in the
		// relateId and relateRecordContent fields.
		if (accountId != null && !"".equals(accountId)) {
			// 选择了客户，清空关联记录
			relateRecordContentText.setText("");
			relateRecordCloseIcon.setVisibility(View.GONE);
			relateRecordNoValueIcon.setVisibility(View.VISIBLE);
			this.relateRecordContent = null;
			this.relateId = null;
		}
	}

	/**
	 * Chooses the text to show: "account - contact" when both names are present, otherwise
	 * whichever name is present. For example, "Account1" and "Contact1" show "Account1 -
	 * Contact1". If both are empty, the row is left unchanged.
	 */
	private void showCustomerInfo(String contactId, String contactName,String accountId, String accountName) {
		
		if (accountName != null && !"".equals(accountName) && contactName != null && !"".equals(contactName) ) {
			customerContactText.setText(accountName + " - " + contactName);
			
			customerCloseIcon.setVisibility(View.VISIBLE);
			customerNoValueIcon.setVisibility(View.GONE);
			
			
		}else if(accountName != null && !"".equals(accountName) ){
			customerContactText.setText(accountName);
			
			customerCloseIcon.setVisibility(View.VISIBLE);
			customerNoValueIcon.setVisibility(View.GONE);
			
			
		}else if(contactName != null && !"".equals(contactName)){
			customerCloseIcon.setVisibility(View.VISIBLE);
			customerNoValueIcon.setVisibility(View.GONE);
			customerContactText.setText(contactName);
		}
		
	}

	/**
	 * Clears the static location so the next screen starts without one, then stops the location
	 * client.
	 */
	protected void onDestroy() {
		NewApprovalActivity.locationLatLng = null;
		NewApprovalActivity.locationName = null;
		
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * These overrides hand this screen's views to the base class.
	 */
	@Override
	protected EditText getInputEditText() {
		return describeEdit;
	}

	@Override
	protected ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	protected PhotoDragGridView getAttachGridView() {
		return attachGrid;
	}

	@Override
	protected PhotoDragGridView getVoiceGridView() {
		return voiceGrid;
	}

	@Override
	protected WorkToolbar getToolbar() {
		return bottomToolbar;
	}

	@Override
	protected PhotoDragGridView getPhotoGridView() {
		return photoGrid;
	}

	/**
	 * Opens the tag picker with the current tag text. The result code 2005 is handled in
	 * onActivityResult.
	 */
	@Override
	protected void onTagClick() {
		super.onTagClick();
		Intent intent = new Intent(NewApprovalActivity.this,
				SelectTagActivity.class);
		intent.putExtra("entityName", "Approval");
		intent.putExtra("tags", tagContentText.getText()
				.toString());
		startActivityForResult(intent, UPDATE_TAG_CONTANINER);

		ActivityTransitions.openTransition(this);
	}

	/**
	 * Uses the same show and hide rules as the tag picker result: the row and divider are shown
	 * only for a non-empty tag string.
	 */
	@Override
	protected void setTags(String tags) {

		super.setTags(tags);
		if (tags != null && !"".equals(tags)) {
			tagContentText.setText(tags);
			tagsLayout.setVisibility(View.VISIBLE);
			
			tagSplitView.setVisibility(View.VISIBLE);
		} else {
			tagsLayout.setVisibility(View.GONE);
			
			tagSplitView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the position row and its close icon before a location is found. setLocationText fills
	 * in the text later.
	 */
	@Override
	protected void onLocationClick() {
		super.onLocationClick();
		positionCloseIcon.setVisibility(View.VISIBLE);
		positionLayout.setVisibility(View.VISIBLE);
		
		this.startLocating();
	}
	
	/**
	 * 显示快捷输入框
	 * 
	 * @param view
	 */
	private void showQuickWords(final View view) {

		// The criteria select Approval quick phrases that apply to all users or were created by
		// the current user, newest first. The user id is inserted with String.format.
		String criteria = " entityName = '"
				+ "Approval"
				+ "' and (applyToAll = 1 or createdBy='%s') order by createdOn desc ";
		criteria = String.format(criteria, WiseApplication
				.getUserId());

		RequestParams params = new RequestParams();
		// At most 100 quick phrases are fetched, starting from the first result, with only their
		// content field.
		params.put("firstResult", 0);
		params.put("maxResults", 100);
		params.put("entityName", "QuickWord");
		params.put("fieldNames", "content");
		params.put("criteria", criteria);

		HttpUtils.post("mobileApp/queryListView",
				params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {

				if (JsonUtils.isError(response)) {

					ToastUtils.showToast(
							NewApprovalActivity.this,
							JsonUtils.getErrorMessage(response,
									""));
				} else {

					// Builds two parallel lists, short labels for the popup and full contents for
					// insertion, so a position in one matches the same position in the other.
					List<Map<String, String>> quickWordList = JsonUtils
							.toListViewData(response).getData();

					// 生成label列表
					quickWordLabels = new ArrayList<String>();
					final List<String> quickWordContents = new ArrayList<String>();

					if (quickWordList.size() > 0) {
						// The stored order is a list of quick phrase ids joined by "$$$". For ids
						// 7 and 3 stored with server ids 3, 5 and 7, the result is 7, 3, then 5.
						String sortStr = getSharedPreferences("ApprovalQuickWordSort",Context.MODE_PRIVATE)
						.getString("quickword", "");// 读取已先前存储的排序信息
						if (sortStr != null && sortStr.length() > 0) {// 先读取排序信息
							String[] sortStrHeader = sortStr.split("\\$\\$\\$");// 读取排序过的ID数组

							// 先添加排序的
							for (int h = 0; h < sortStrHeader.length; h++) {
								// Phrases with ids in the stored order come first, following that
								// order. Ids that no longer exist are skipped.
								for (Map<String, String> map : quickWordList) {
									String quickWordId = map
											.get("quickWordId");
									if (sortStrHeader[h].equals(quickWordId)) {
										// Labels longer than 16 characters are cut to the first
										// 16, while the full text goes to the contents list.
										if (map.get("content").length() > 16) {
											quickWordLabels.add(map.get("content")
													.substring(0, 16));
										} else {
											quickWordLabels.add(map
													.get("content"));
										}
										quickWordContents.add(map.get("content"));
									}
								}
							}
							// 再添加未排序的
							for (Map<String, String> map : quickWordList) {
								String quickWordId = map.get("quickWordId");
								String content = map.get("content");
								// Phrases not in the stored order follow in the server's order,
								// newest first.
								if (!Arrays.asList(sortStrHeader).contains(
										quickWordId)) {
									if (content.length() > 16) {
										quickWordLabels.add(content.substring(0, 16));
									} else {
										quickWordLabels.add(content);
									}
									quickWordContents.add(content);
								}
							}
						} else {// 无则添加原始的数据
							for (Map<String, String> quickWord : quickWordList) {
								if (quickWord.get("content").length() > 16) {
									quickWordLabels.add(quickWord.get("content")
											.substring(0, 16));
								} else {
									quickWordLabels.add(quickWord.get("content"));
								}
								quickWordContents.add(quickWord.get("content"));
							}
						}
						// The settings entry is added in both branches, so the popup is never
						// empty and the settings entry is always last.
						quickWordLabels.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
						quickWordContents.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
					} else {
						quickWordLabels.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
						quickWordContents.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
					}

					// Shows the labels in a popup anchored to the tapped quick-word row.
					QuickActionPopup2.show(
							view.getContext(),
							view,
							quickWordLabels,
							LanguageManager.translateWithFallback("pleaseSelect","quickPhrase"),
							new ItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									String labelName = quickWordLabels.get(position);
									String describe = describeEdit.getText().toString();
									// Choosing the settings entry opens the quick phrase manager
									// for Approval instead of inserting text.
									if (labelName.equals(LanguageManager.translateWithFallback("setting","quickPhrase"))) {// 设置快捷短语
										// 被点击
										Intent intent = new Intent(
												NewApprovalActivity.this,
												NewManageQuickWordActivity.class);
										intent.putExtra("entityName",
												"Approval");
										startActivity(intent);
										ActivityTransitions
										.openTransition(NewApprovalActivity.this);
									} else {
										// Appends the full content at the same position to the end
										// of the description and moves the cursor to the end.
										for (String word : quickWordContents) {
											if (quickWordContents.get(position).equals(word)) {
												String describeLast = describe + word;
												describeEdit.setText(describeLast);
												describeEdit.setSelection(describeLast.length());
												break;
											}
										}
									}
								}

							});
				}
			}
		});

	}

}
