/*
 * Lets the user edit a saved approval: it reads the record id and type code from the launching
 * Intent, fetches the record and its expense rows, shows and fills the fields that fit the type,
 * and sends the edited entity back. Pickers for approver, customer or contact, tags and related
 * record report back through onActivityResult by request code, and each result updates both the
 * shown text and the id fields that buildApprovalEntity sends. Saving runs submitApproval's
 * checks, then the update request, then a history record when the approver changed, and only after
 * that replaces the expense rows and finishes with result 1011.
 */
package com.velnorel.android.activity.crm.approval;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.chat.emoji.EmojiManager;
import com.popup.dialog.listener.ConfirmCallback;
import com.popup.menu.listener.ItemClickListener;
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
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.adapter.DynamicListViewFiller;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.account.RelateRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Edit an existing approval. Extending WorkBaseActivity & implementing biz
 * abstract methods.
 * 
 */
public class ApprovalEditActivity extends WorkBaseActivity {
	/************************* Top Tool Bar ********************************/
	private ImageView backButton; // top:返回按钮
	/**
	 * Holds the translated type label set by applyApprovalType; submitApproval,
	 * buildApprovalEntity and loadExpenseItems decide the type by comparing this text with
	 * translated labels, so the label also acts as the form's type switch.
	 */
	private TextView approvalTypeText; // top:审批类型

	/************************* Bottom Tool Bar ********************************/
	private Button saveButton; // bottom:保存按钮 更新
	/**
	 * Description text; submitApproval rejects it when blank after trimming, and handleBackPressed
	 * compares its plain text with the stored content.
	 */
	private EditText describeInput; // bottom:审批描述
	private PhotoDragGridView photoContainer; // bottom:附照片 更新
	private PhotoDragGridView attachContainer; // bottom:附件 更新
	private PhotoDragGridView voiceContainer; // bottom:附语音 更新
	private RelativeLayout approverLayout; // 审批人
	private LinearLayout approverContentLayout; // bottom:审批人布局
	private TextView approverContentText; // bottom:审批人显示值
	private GoogleIconTextView approverCloseIcon; // bottom:审批人删除图标
	private GoogleIconTextView approverNoValueIcon; // bottom:审批人无值为选择图标

	private RelativeLayout integrateLayout; // bottom:综合布局
	/**
	 * One input whose meaning depends on type: travel city for type 4, hours for types 2 and 3,
	 * amount for types 6 and 7; buildApprovalEntity sends it as travelCity, approvalHours or
	 * approvalAmount to match.
	 */
	private EditText integrateInput; // bottom:综合输入框
	private RelativeLayout customerLayout; // 客户联系人
	private LinearLayout customerContentLayout; // bottom:客户显示布局
	private GoogleIconTextView customerCloseIcon; // bottom:客户删除图标
	private GoogleIconTextView customerNoValueIcon; // bottom:客户无值时为选择图标
	private TextView customerContactText; // bottom:客户联系人显示值
	private RelativeLayout amountLayout; // 金额布局
	/**
	 * Amount for cost and travel approvals; updateAmountTotal overwrites it with the sum of the
	 * expense rows whenever at least one row exists.
	 */
	private EditText amountInput; // bottom:金额输入框
	private LinearLayout amountDetailLayout; // bottom:费用明细布局
	private LinearLayout amountDetailContentLayout; // bottom:费用明细内容布局
	/**
	 * One child view per expense row, each with project, amount and description inputs, plus a
	 * hidden id text view on rows loaded from the server.
	 */
	private FlowLayout amountDetailContainer; // bottom:费用明细列表容器
	private LinearLayout startEndDateLayout; // 开始结束时间
	private TextView startTimeText; // bottom:开始时间
	private TextView endTimeText; // bottom:结束时间
	private RelativeLayout quickWordLayout; // bottom:快捷短语布局
	/**
	 * Static so that the static setLocationText can reach it; each onCreate reassigns it, so the
	 * setter works on the views of the most recently created instance.
	 */
	private static LinearLayout positionLayout; // bottom:签到
	private static TextView positionText; // bottom:签到地址
	private GoogleIconTextView positionCloseIcon; // bottom:签到地址删除图标
	private RelativeLayout relateRecordLayout; // bottom:选择关联记录
	private TextView relateRecordText; // bottom:关联记录文本
	private GoogleIconTextView relateRecordCloseIcon; // bottom:关联记录删除图标
	private GoogleIconTextView relateRecordNoValueIcon; // bottom:关联记录无值为选择图标

	private LinearLayout fieldsLayout; // 动态字段布局

	private View tagsSplitLine; // bottom:tag
	private LinearLayout tagsLayout;
	private ProgressBar progressBar; // bottom:进度条 更新
	private TextView integrateUnitText; // 综合输入单位
	private TextView amountUnitText; // 金额单位
	private GoogleIconTextView integrateIcon; // 综合图标：请假，加班，出差
	private TextView integrateLabel; // 综合：请假，加班，出差，金额
	private TextView tagContentText; // tag的显示值
	private GoogleIconTextView tagsCloseIcon;

	// 公共属性
	private String startTime, endTime;
	/**
	 * Millisecond values of the picked start and end; both stay 0 until the matching picker is
	 * used, because loading a record only sets the text fields.
	 */
	private long startMillis; // 开始时间
	private long endMillis; // 结束时间
	private WorkToolbar bottomToolbar;
	private RequestParams listParams;
	/**
	 * Record id from the Intent; it keys the detail query, the expense-row query, the update and
	 * every expense-row create.
	 */
	private String approvalId; // 当前审批ID
	private String contactId; // 联系人id(公共属性,任何类型审批)
	private String approverId; // 审批人id(公共属性,任何类型审批)
	/**
	 * Approver id as loaded; updateApproval compares it with approverId to decide whether an
	 * approval history record is created.
	 */
	private String originalApproverId; // 原审批人ID
	private String tags; // 标注(公共属性,任何类型审批)
	private String recordAccountId; // 记录客户ID(公共属性，任何类型审批)
	private String recordContactId; // 记录联系ID(公共属性,任何类型审批)
	private String accountId; // 客户id
	/**
	 * Sent unchanged as the finished field; readIntentExtras replaces this default with the Intent
	 * extra, which is null when the extra is absent.
	 */
	private String finished = "0"; // 是否已完成
	private ArrayList<String> quickWords;

	private String relateRecordContent; // 关联信息内容
	private String relateId; // 关联Id
	private String approverName;
	private int approvalType;
	private boolean initialized = false;
	private String dateText;

	// 签到
	private static String locationData; // 定位信息
	/**
	 * Static together with locationData so setLocationText can set them; buildApprovalEntity sends
	 * both, and replaceExpenseItems clears both after a successful save so they do not carry over
	 * to the next instance.
	 */
	private static String location; // 签到地址
	private LocationClient locationClient;

	/**
	 * Registered on the location client in startLocation and unregistered before the client is
	 * replaced or the screen is destroyed.
	 */
	LocationListener2 locationListener = new LocationListener2(
			"approvalEditActivity");

	/**
	 * Integer sum of the expense-row amounts, recomputed from zero by updateAmountTotal.
	 */
	private int amountTotal = 0; // 费用明细的总金额

	/**
	 * First row of the record as loaded, keyed by field name; null until loadApprovalDetail
	 * succeeds, and while null handleBackPressed closes without asking.
	 */
	private Map<String, String> originalData; // 原始实体的数据
	/**
	 * Server ids of the expense rows present at load; a successful save deletes all of them and
	 * creates the rows now on screen anew, so ids are not removed from this list when a row is
	 * removed from the screen.
	 */
	private ArrayList<String> deletedItemIds = new ArrayList<String>();

	/**
	 * Field names requested by loadApprovalDetail, joined by @@@, the same separator
	 * loadExpenseItems uses for its own field list.
	 */
	private String approvalFieldNames = "approvalId@@@accountId@@@contactId@@@approverId@@@content"
			+ "@@@location@@@locationData@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl"
			+ "@@@attachmentFileSizes@@@voiceDurations@@@sharingAtId"
			+ "@@@beginTime@@@endTime@@@travelCity"
			+ "@@@approvalHours@@@approvalAmount"
			+ "@@@commentCount@@@finished@@@sharingCount@@@historyCount@@@tags"
			+ "@@@createdOn@@@createdBy@@@owningUser@@@isPrivate@@@systemTypeCode@@@relateId@@@relateRecordContent";

	/**
	 * Binds views and creates the empty share lists, then runs readIntentExtras before
	 * loadApprovalDetail and applyApprovalType because both depend on approvalId and approvalType;
	 * the listeners set afterwards act only on user input.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_approval_activity);
		shareType = "NewApprovalShare";
		backButton = (ImageView) findViewById(R.id.new_approval_activity_back_btn);
		approvalTypeText = (TextView) findViewById(R.id.new_approval_activity_approval_type_tv);
		saveButton = (Button) findViewById(R.id.new_approval_activity_save_btn);
		saveButton.setText(LanguageManager.translate("btnSave"));
		describeInput = (EditText) findViewById(R.id.new_approval_activity_approval_describe);
		photoContainer = (PhotoDragGridView) findViewById(R.id.new_approval_activity_photo_container_layout);
		attachContainer = (PhotoDragGridView) findViewById(R.id.new_approval_activity_attach_container_layout);
		voiceContainer = (PhotoDragGridView) findViewById(R.id.new_approval_activity_voice_container_layout);
		approverLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approver_layout);
		approverContentLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approver_content_layout);
		approverContentText = (TextView) findViewById(R.id.new_approval_activity_approver_content_tv);
		approverCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_approver_content_close);
		approverNoValueIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_approver_content_no_value);
		integrateInput = (EditText) findViewById(R.id.new_approval_activity_approval_integrate);
		customerLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_customer_layout);
		customerContentLayout = (LinearLayout) findViewById(R.id.new_approval_activity_customer_content_layout);
		customerCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_customer_content_close);
		customerNoValueIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_customer_content_no_value);
		customerContactText = (TextView) findViewById(R.id.new_approval_activity_customer_content_contact);
		amountLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_amount_layout);
		amountInput = (EditText) findViewById(R.id.new_approval_activity_approval_amount);
		amountDetailLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approval_amount_detail_layout);
		amountDetailContentLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approval_amount_detail_content_layout);
		amountDetailContainer = (FlowLayout) findViewById(R.id.new_approval_activity_amount_detail_container);
		startEndDateLayout = (LinearLayout) findViewById(R.id.new_approval_activity_approval_startenddate_layout);
		startTimeText = (TextView) findViewById(R.id.new_approval_activity_approval_start_tv);
		endTimeText = (TextView) findViewById(R.id.new_approval_activity_approval_end_tv);
		quickWordLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_quick_word_lay);
		positionLayout = (LinearLayout) findViewById(R.id.new_approval_activity_position_layout);
		positionText = (TextView) findViewById(R.id.new_approval_activity_position_tv);
		positionCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_position_close);
		relateRecordLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_relate_record_layout);
		relateRecordText = (TextView) findViewById(R.id.new_approval_activity_relate_record_content);
		relateRecordCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_relate_record_close);
		relateRecordNoValueIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_relate_record_no_value);
		integrateLayout = (RelativeLayout) findViewById(R.id.new_approval_activity_approval_integrate_layout);
		progressBar = (ProgressBar) findViewById(R.id.new_approval_activity_progressbar);
		integrateUnitText = (TextView) findViewById(R.id.new_approval_activity_approval_integrate_unit);
		amountUnitText = (TextView) findViewById(R.id.new_approval_activity_approval_amount_unit);
		integrateIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_approval_integrate_icon);
		integrateLabel = (TextView) findViewById(R.id.new_approval_activity_approval_integrate_label);
		tagsSplitLine = findViewById(R.id.new_approval_activty_tag_split);
		tagsLayout = (LinearLayout) findViewById(R.id.new_approval_activity_tags_layout);
		tagContentText = (TextView) findViewById(R.id.new_approval_activity_tag_content);
		tagsCloseIcon = (GoogleIconTextView) findViewById(R.id.new_approval_activity_tags_close);
		bottomToolbar = (WorkToolbar) findViewById(R.id.new_approval_activity_bottom_tool_bar);
		bottomToolbar.setInputEditText(describeInput);
		bottomToolbar.setOnWorkToolBarListeners(this);
		// The share lists start empty; loadApprovalDetail adds the ids and names of the saved
		// sharing entries, and buildApprovalEntity sends the id lists.
		userIds = new ArrayList<String>();
		displayNames = new ArrayList<String>();
		bizUnitIds = new ArrayList<String>();
		bizUnitNames = new ArrayList<String>();
		roleIds = new ArrayList<String>();
		roleNames = new ArrayList<String>();
		// 接收Extras数据
		readIntentExtras();
		loadApprovalDetail();
		// Sets approvalTypeText, which the later type checks compare against; an unknown code
		// leaves it unset so no type-specific rule applies.
		applyApprovalType(approvalType);

		/**
		 * 返回按钮事件，跳转上一个界面
		 */
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same path as the hardware back key, so unsaved changes prompt the same dialog.
				handleBackPressed();
			}

		});

		/**
		 * 点击选择关联信息
		 */
		relateRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				queryRelateRecords();
			}
		});

		/**
		 * 审核人删除关闭按钮
		 */
		approverCloseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no approver, submitApproval refuses to save until another one is picked.
				approverId = null;
				approverContentText.setText("");
				v.setVisibility(View.GONE);
				approverNoValueIcon.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * 选择审核人
		 */
		approverLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApprovalEditActivity.this,
						SelectApproverActivity.class);
				intent.putExtra("selectfromActivity", "ApprovalActivity");
				intent.putExtra("selectParam", "ApprovalSelect");
				// Request code 1018 is matched in onActivityResult, which passes the result to
				// handleApproverResult.
				startActivityForResult(intent, 1018);
			}
		});
		/**
		 * 点击关联客户联系人
		 */
		customerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent customerContactIntent = new Intent(
						ApprovalEditActivity.this,
						SelectContactOrAccountActivity.class);
				customerContactIntent.putExtra("pagerIndex", 1);
				customerContactIntent.putExtra("selectfromActivity",
						"TestActivity");
				// Request code 1001 routes the chosen account or contact to handleCustomerResult.
				startActivityForResult(customerContactIntent, 1001);
				ActivityTransitions.open(ApprovalEditActivity.this);
			}
		});

		/**
		 * 关联客户联系人删除关闭图标
		 */
		customerCloseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customerContactText.setText("");
				v.setVisibility(View.GONE);
				customerNoValueIcon.setVisibility(View.VISIBLE);
				// Both ids are cleared so buildApprovalEntity sends null for account and contact.
				accountId = null;
				contactId = null;
			}
		});
		/**
		 * 标签关闭图标
		 */
		tagsCloseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tagsLayout.setVisibility(View.GONE);
				tagContentText.setText("");
				// A null tags value is sent as is and compares equal to an empty saved value in
				// handleBackPressed.
				tags = null;
				tagsSplitLine.setVisibility(View.GONE);
			}
		});

		/***
		 * 关联信息删除关闭图标
		 */
		relateRecordCloseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relateRecordText.setText("");
				v.setVisibility(View.GONE);
				relateRecordNoValueIcon.setVisibility(View.VISIBLE);
				// Both related-record fields are cleared together; buildApprovalEntity sends them
				// as they are.
				relateRecordContent = null;
				relateId = null;
			}
		});

		/**
		 * 签到删除关闭图标
		 */
		positionCloseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				positionLayout.setVisibility(View.GONE);
				// The placeholder text comes back, but the static location and locationData are
				// what buildApprovalEntity sends, so clearing them is what removes the address
				// from the save.
				positionText.setText(LanguageManager.translate("insertAddress"));
				locationData = null;
				location = null;
			}
		});

		/***
		 * 开始时间
		 */
		startTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickerUtils.showDateTimeDialog(ApprovalEditActivity.this, true,
						new PickerUtils.ValueCallback2() {

							@Override
							public void onValueSelected(String value) {
								dateText = value;
								// startMillis feeds the check in the end-time picker;
								// parseDateTimeMinute reads the picked text at minute precision.
								startMillis = DateUtils.parseDateTimeMinute(dateText)
										.getTime();
								startTimeText.setText(dateText);
							}
						});
			}
		});

		/***
		 * 结束时间
		 */
		endTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PickerUtils.showDateTimeDialog(ApprovalEditActivity.this, true,
						new PickerUtils.ValueCallback2() {

							@Override
							public void onValueSelected(String value) {
								dateText = value;
								endMillis = DateUtils.parseDateTimeMinute(dateText)
										.getTime();
								// An end before the start is rejected and its text cleared, which
								// then fails the required-time checks in submitApproval for leave,
								// overtime and travel. While the start picker has not been used,
								// startMillis is 0 and any end passes.
								if (endMillis < startMillis) {
									Toast.makeText(
											ApprovalEditActivity.this,
											LanguageManager.translate("endDateCannotLessStartDate"),
											Toast.LENGTH_SHORT).show();
									endTimeText.setText("");
								} else {
									endTimeText.setText(dateText);
								}
							}
						});
			}
		});

		/**
		 * 点击花费明细整体布局
		 */
		amountDetailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		/**
		 * 点击花费明细标题布局
		 */
		amountDetailLayout.setOnClickListener(new OnClickListener() {
			// A view keeps a single click listener, so this one, set last, is the one that runs on
			// the detail header.
			@Override
			public void onClick(View v) {
				/***
				 * 内容布局隐藏或列表为空时展开并添加一项，否则校验最后一项后再添加
				 */
				if ((amountDetailContentLayout.getVisibility() == View.GONE)
						|| (amountDetailContainer.getChildCount() == 0)) {
					amountDetailContentLayout.setVisibility(View.VISIBLE);
					if (amountDetailContainer.getChildCount() == 0) {
						// Example: content hidden with two rows present only shows the rows;
						// content hidden with no rows also adds one blank row.
						addAmountItemView(amountDetailContainer);
					}
				} else if (amountDetailContentLayout.getVisibility() != View.GONE
						&& amountDetailContainer.getChildCount() != 0) {
					View itemLatestView = amountDetailContainer
							.getChildAt(amountDetailContainer.getChildCount() - 1);

					// Example: if the last row has a project name and amount 50, the total is
					// recomputed and a blank row is appended; if its amount is empty, only a
					// message appears and no row is added.
					validateAmountItem(itemLatestView, true);
				}

			}
		});

		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				// The throttled listener and the uploadReady flag both keep a second save from
				// starting while one is in flight.
				submitApproval();
			}
		});

		/***
		 * 快速短语
		 */
		quickWordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showQuickWordPicker(v);
			}
		});

	}

	/***
	 * 验证费用明细的Item项是否符合提交标准
	 * 
	 * @param itemLatest
	 * @param needIncrease
	 */
	private boolean validateAmountItem(View itemLatest, boolean needIncrease) {
		// Checks run in the order project name, amount present, digits only; the first failure
		// shows its message and returns false, so one call shows at most one message.
		EditText amountItemCount = (EditText) itemLatest
				.findViewById(R.id.approval_amount_detail_content_item_amount_count); // 金额
		EditText amountItemProject = (EditText) itemLatest
				.findViewById(R.id.approval_amount_detail_content_item_amount_project); // 项目名
		String itemAmountCount = amountItemCount.getText().toString();
		String itemAmountProject = amountItemProject.getText().toString();
		if (TextUtils.isEmpty(itemAmountProject.trim())) {
			Toast.makeText(ApprovalEditActivity.this,
					LanguageManager.translate("costItemCannotBeEmpty"),
					Toast.LENGTH_SHORT)
					.show();
		} else if (itemAmountCount == null || "".equals(itemAmountCount)) {
			Toast.makeText(ApprovalEditActivity.this,
					LanguageManager.translate("costAmountCannotBeEmpty"),
					Toast.LENGTH_SHORT)
					.show();
		} else {
			// 判断输入是否为数字
			if (isDigitsOnly(itemAmountCount)) {
				// Only a fully valid row triggers a recount; amounts such as 12.5 or -3 fail the
				// digit check.
				updateAmountTotal();
				if (needIncrease) {
					// needIncrease is true from the header click, which appends a blank row, and
					// false from submitApproval, which only validates.
					addAmountItemView(amountDetailContainer);
				}
				return true;
			} else {
				Toast.makeText(ApprovalEditActivity.this,
						LanguageManager.translate("costCanOnlyEnterNumbers"),
						Toast.LENGTH_SHORT)
						.show();
			}
		}
		return false;
	}

	/***
	 * 查询关联信息
	 */
	private void queryRelateRecords() {
		// Fetches the records that can be related to an approval; an empty list only shows a
		// message, otherwise the raw reply and accountId go to the search screen and the pick
		// returns under request code 4001.
		RequestParams params = new RequestParams();
		params.put("entityName", "Approval");
		HttpUtils.post("mobileApp/getRelateRecordList", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String responseBody) {
						if (JsonUtils.hasError(responseBody)) {
							Toast.makeText(
									ApprovalEditActivity.this,
									JsonUtils.getErrorMessage(responseBody,
											""),
									Toast.LENGTH_SHORT).show();
						} else {
							List<RelateRecordEntity> data = new ArrayList<RelateRecordEntity>();
							data = JsonUtils.fromJson(responseBody,
									new TypeToken<List<RelateRecordEntity>>() {
									});
							if (data.size() < 1) {
								Toast.makeText(
										ApprovalEditActivity.this, LanguageManager.translate("noAssociatedDataContentWasObtained"),
										Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(
										ApprovalEditActivity.this,
										RelateRecordSearchActivity.class);
								intent.putExtra("relatedId", accountId);
								intent.putExtra("relateRecordList",
										responseBody);
								// Matched in onActivityResult together with result code 4002.
								startActivityForResult(intent, 4001);
								ActivityTransitions
										.open(ApprovalEditActivity.this);
							}
						}

					}
				});
	}

	/***
	 * 验证是否都数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isDigitsOnly(String str) {
		// The * quantifier also matches an empty string, so an empty input passes;
		// validateAmountItem checks for emptiness before calling this. Signs, decimal points and
		// spaces are rejected.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/***
	 * 更新总金额
	 */
	private void updateAmountTotal() {
		// Recounts from zero over every row so edits and removals are reflected. Example: rows
		// with 120, 30 and an empty amount give 150. A value too large for int, such as ten nines,
		// throws NumberFormatException, is logged and is left out of the sum.
		amountTotal = 0;
		// 更新各费用明细Item总金额
		for (int i = 0; i < amountDetailContainer.getChildCount(); i++) {
			View itemLatest = amountDetailContainer.getChildAt(i);
			EditText amountItemCount = (EditText) itemLatest
					.findViewById(R.id.approval_amount_detail_content_item_amount_count); // 金额
			String itemAmountCount = amountItemCount.getText().toString();
			if (itemAmountCount != null && !"".equals(itemAmountCount)) {
				try {
					amountTotal += Integer.parseInt(itemAmountCount);
				} catch (NumberFormatException e) {
					LogUtils.info("total", itemAmountCount);
				}
			}
			LogUtils.info("total", amountTotal + "");
		}
		// 赋给综合金额
		if (amountDetailContainer.getChildCount() > 0) {
			// With no rows the amount field keeps what was typed or loaded, so a cost approval
			// without detail rows still carries a manual amount.
			amountInput.setText(amountTotal + "");
		}

	}

	/****
	 * 提交审批
	 */
	private void submitApproval() {
		// uploadReady belongs to the base class; buildApprovalEntity sets it false and the update
		// callbacks set it true again, so a tap during a running save only shows a wait message.
		if (!uploadReady) {
			ToastUtils.showToast(ApprovalEditActivity.this, LanguageManager.translate("processingPleaseWait"));
		} else {
			/***
			 * 验证类型是费用审批，明细未被删除时
			 */
			if ((approvalTypeText.getText().toString()
					.equals(LanguageManager.translate("costApproval")))
					&& amountDetailContainer.getChildCount() > 0) {
				// For cost approvals every expense row must pass validateAmountItem before
				// anything else is checked; the first bad row ends the attempt with its message.
				for (int i = 0; i < amountDetailContainer.getChildCount(); i++) {
					View itemLatest = amountDetailContainer.getChildAt(i);
					if (!validateAmountItem(itemLatest, false)) {
						return;
					}
				}
			}
			String content = describeInput.getText().toString().trim();

			// 更新总费用明细
			updateAmountTotal();

			// The checks below run in order and only the first failing one is reported: empty
			// description, emoji content as judged by StringUtils2.containsValidChar, missing
			// approver, then the required fields of the current type.
			if ("".equals(content)) {
				Toast.makeText(ApprovalEditActivity.this, LanguageManager.translate("applicationDescriptionCannotEmpty"),
						Toast.LENGTH_SHORT).show();
			} else if (StringUtils2.containsValidChar(content)) {
				ToastUtils.showToast(ApprovalEditActivity.this, LanguageManager.translate("thirdPartyEmojisNotSupported"));
			}

			else if (approverId == null) {
				Toast.makeText(ApprovalEditActivity.this, LanguageManager.translate("noApprover"), Toast.LENGTH_SHORT)
						.show();
			} else if (approvalTypeText.getText().toString()
					.equals(LanguageManager.translate("businessTravelApproval"))
					&& (""
							.equals(integrateInput.getText()
									.toString())
							|| ""
									.equals(amountInput.getText()
											.toString())
							|| ""
									.equals(startTimeText.getText()
											.toString()) || ""
							.equals(endTimeText.getText()
									.toString()))) { // travelCity
				// Travel approvals need city, amount, start and end all filled; any one empty
				// blocks the save with a single combined message.
				Toast.makeText(ApprovalEditActivity.this, String.format(LanguageManager.translate("requiredContent"), LanguageManager.translate("travelApprovalRequiredFields")), // 都必须有
						Toast.LENGTH_SHORT).show();
			} else if (approvalTypeText.getText().toString().equals(LanguageManager.translate("costApproval"))
					&& (amountInput.getText().toString() == null || "".equals(amountInput.getText().toString()))) {
				// Cost approvals need an amount, which may come from the detail rows through the
				// updateAmountTotal call above.
				Toast.makeText(ApprovalEditActivity.this, String.format(LanguageManager.translate("requiredContent"), LanguageManager.translate("estimatedAmount")), // 必须有
						Toast.LENGTH_SHORT).show();
			} else if (approvalTypeText.getText().toString().equals(LanguageManager.translate("leaveApproval"))
					&& ("".equals(startTimeText.getText().toString()) || "".equals(endTimeText.getText().toString()))) {
				// Leave and overtime approvals each need both a start and an end time.
				Toast.makeText(ApprovalEditActivity.this, String.format(LanguageManager.translate("requiredContent"), LanguageManager.translate("startingAndEndingTime")), // 必须有
						Toast.LENGTH_SHORT).show();
			} else if (approvalTypeText.getText().toString().equals(LanguageManager.translate("overtimeApproval"))
					&& ("".equals(startTimeText.getText().toString()) || "".equals(endTimeText.getText().toString()))) {
				Toast.makeText(ApprovalEditActivity.this, String.format(LanguageManager.translate("requiredContent"), LanguageManager.translate("startingAndEndingTime")), // 必须有
						Toast.LENGTH_SHORT).show();
			} else if (approvalTypeText.getText().toString().equals(LanguageManager.translate("quoteApproval"))
					&& (integrateInput.getText().toString() == null || "".equals(integrateInput.getText().toString()))) {
				// Quote approvals read their amount from the integrate input rather than
				// amountInput; contract approvals have no required amount check here.
				Toast.makeText(ApprovalEditActivity.this, String.format(LanguageManager.translate("requiredContent"), LanguageManager.translate("estimatedAmount")), // 必须有
						Toast.LENGTH_SHORT).show();
			}

			else { // 可以提交审批了
				// 去除末尾分隔符
				if (photoBuffer.length() > 0) {
					// The else-if chain trims at most one buffer, checking photo, then attachment,
					// then voice; buildApprovalEntity afterwards rebuilds the voice and attachment
					// buffers from their item lists.
					removeTrailingSeparator(photoBuffer);
				} else if (attachBuffer.length() > 0) {
					removeTrailingSeparator(attachBuffer);
				} else if (voiceBuffer.length() > 0) {
					removeTrailingSeparator(voiceBuffer);
				}

				// The deletion of old expense items and the re-creation of the current rows start
				// only after the save succeeds (replaceExpenseItems).
				buildApprovalEntity();
			}
		}
	}

	private EditText itemNameInput;
	private EditText itemCountInput;
	private EditText itemDescribeInput;

	/***
	 * 保存费用明细每一个item
	 */
	private void saveExpenseItems() {
		// Starts one create request per row on screen, each linked by approvalId, back to back
		// without waiting for replies; a failed create only shows the server's message.
		for (int i = 0; i < amountDetailContainer.getChildCount(); i++) {
			View itemView = amountDetailContainer.getChildAt(i);
			// The shared itemNameInput, itemCountInput and itemDescribeInput fields are reassigned
			// for each row, so after the loop they point at the last row.
			itemNameInput = (EditText) itemView
					.findViewById(R.id.approval_amount_detail_content_item_amount_project);
			itemCountInput = (EditText) itemView
					.findViewById(R.id.approval_amount_detail_content_item_amount_count);
			itemDescribeInput = (EditText) itemView
					.findViewById(R.id.approval_amount_detail_content_item_amount_describe);

			String itemNameString = itemNameInput.getText().toString();
			String itemCountString = itemCountInput.getText().toString();
			String itemDscribeString = itemDescribeInput.getText().toString();
			RequestParams params = new RequestParams();
			Map<String, Object> originalData = new HashMap<String, Object>();
			params.add("entityName", "ExpenseItem");
			originalData.put("approvalId", approvalId);
			originalData.put("itemName", itemNameString);
			// The amount is sent as typed text, which validateAmountItem has limited to digits.
			originalData.put("itemAmount", itemCountString);
			originalData.put("description", itemDscribeString);
			params.add("entityData", JsonUtils.toJson(originalData));

			HttpUtils.post("mobileApp/create", params,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String responseBody) {
							if (JsonUtils.hasError(responseBody)) {
								Toast.makeText(
										ApprovalEditActivity.this,
										JsonUtils.getErrorMessage(responseBody,
												""),
										Toast.LENGTH_SHORT).show();
							} else {

							}

						}
					});

		}

	}

	/**
	 * Turns the form into the Approval entity map and sends it through updateApproval. Every voice
	 * and attachment item must already have an uploaded URL in voiceUrlMap or attachUrlMap; the
	 * first one without stops the save with a message before the loading dialog appears. Files
	 * loaded with the record are mapped to themselves there by loadApprovalDetail, so they pass
	 * without a new upload.
	 */
	protected void buildApprovalEntity() {
		String accountIdParam = accountId;
		String contactIdParam = contactId;

		voiceBuffer = new StringBuffer();

		/*** 处理语音 ****/
		for (HashMap<String, String> map : voiceItems) {
			if (!voiceUrlMap.containsKey(map.get("voicePath"))) {
				ToastUtils.showToast(ApprovalEditActivity.this, LanguageManager.translate("hasUnsuccessfulVoiceFilesUploaded"));
				return;
			} else {
				// Each URL is followed by the separator, so two files give url1, separator, url2,
				// separator.
				voiceBuffer
						.append(
								voiceUrlMap.get(map.get("voicePath")))
						.append(FileTransfer.tripleBarSeparator);
			}
		}

		attachBuffer = new StringBuffer();

		/**** 附件 ****/
		for (HashMap<String, String> map : attachItems) {
			if (!attachUrlMap.containsKey(map.get("attachPath"))) {
				ToastUtils.showToast(ApprovalEditActivity.this, LanguageManager.translate("hasUnsuccessfulAccessoryUploaded"));
				return;
			} else {
				attachBuffer.append(
						attachUrlMap.get(map.get("attachPath")))
						.append(FileTransfer.tripleBarSeparator);
			}
		}

		/*** 处理Loading ****/
		DialogUtils.showLoading(ApprovalEditActivity.this).show();

		// 处理确认提交
		uploadReady = false;
		// uploadReady has just been set false; both updateApproval callbacks set it true again.
		RequestParams params = new RequestParams();
		params.add("entityName", "Approval");
		HashMap<String, String> originalData = new HashMap<String, String>();
		originalData.put("accountId", accountIdParam);
		originalData.put("contactId", contactIdParam);
		originalData.put("approverId", approverId);
		originalData.put("approvalId", approvalId);
		originalData.put("content", describeInput.getText().toString());
		originalData.put("location", positionText.getText().toString());
		// location and locationData are put again further down; a HashMap keeps the last value per
		// key, so the static location and locationData are what get sent, not the label text or
		// this literal.
		originalData.put("locationData", "null");
		originalData.put("voiceFileUrl", voiceBuffer
				.toString());
		originalData.put("photoFileUrl", photoBuffer
				.toString());
		originalData.put("attachmentFileUrl", attachBuffer
				.toString());
		// Times are converted from the shown text by DateUtils2.toTimestamp, so text set by
		// loading or by the pickers is what counts.
		originalData.put("beginTime", DateUtils2
				.toTimestamp(startTimeText.getText().toString()));
		originalData.put("endTime", DateUtils2
				.toTimestamp(endTimeText.getText().toString()));
		// 依类型添加
		if (approvalTypeText.getText().toString()
				.equals(LanguageManager.translate("businessTravelApproval"))) {
			originalData.put("travelCity", integrateInput
					.getText().toString());
		}
		if (approvalTypeText.getText().toString()
				.equals(LanguageManager.translate("leaveApproval"))
				|| approvalTypeText.getText().toString()
						.equals(LanguageManager.translate("overtimeApproval"))) {
			originalData.put("approvalHours", integrateInput
					.getText().toString());
		}
		// Where approvalAmount comes from: quote and contract read the integrate input, cost and
		// travel read amountInput, and general, leave and overtime send none.
		if (!approvalTypeText.getText().toString()
				.equals(LanguageManager.translate("quoteApproval"))
				&& !approvalTypeText.getText().toString()
						.equals(LanguageManager.translate("contractApproval"))) {
			if (approvalTypeText.getText().toString()
					.equals(LanguageManager.translate("costApproval"))
					|| approvalTypeText.getText().toString()
							.equals(LanguageManager
									.translate("businessTravelApproval"))) {
				originalData.put("approvalAmount", amountInput
						.getText().toString());
			}
		} else {
			originalData.put("approvalAmount", integrateInput
					.getText().toString());
		}
		originalData.put("finished", finished);
		originalData.put("tags", tags);
		originalData.put("relateId", relateId);
		originalData.put("relateRecordContent", relateRecordContent);
		originalData.put("locationData", locationData);
		originalData.put("location", location);
		// isPrivate and systemTypeCode are sent as decimal strings of the toolbar's visibility
		// mode and the type code from the Intent.
		originalData.put("isPrivate", String.valueOf(bottomToolbar.getVisibilityMode()));
		originalData.put("systemTypeCode", String.valueOf(approvalType));

		params.add("entityData", JsonUtils.toJson(originalData));
		params.add("sharedWorkTeamIds", "[]"); // 隐藏
		// A null share list is sent as an empty string instead of JSON.
		params.add("userIds", userIds == null ? ""
				: JsonUtils.toJson(userIds));
		params.add("bizUnitIds", bizUnitIds == null ? ""
				: JsonUtils.toJson(bizUnitIds));
		params.add("roleIds", roleIds == null ? ""
				: JsonUtils.toJson(roleIds));
		updateApproval(params);
	}

	/***
	 * 添加费用项
	 * 
	 * @param container
	 */
	protected void addAmountItemView(FlowLayout container) {
		// Inflates a blank expense row without a parent and appends it at the end; rows made here
		// have no server id, so a save creates them as new.
		View newAmountItemView = getLayoutInflater()
				.inflate(
						R.layout.approval_amount_detail_content_item,
						null);

		GoogleIconTextView deleteIcon = (GoogleIconTextView) newAmountItemView
				.findViewById(R.id.approval_amount_detail_content_item_amount_delete); // 删除图标

		// 将新的Itemview添加至container
		container.addView(newAmountItemView,
				container.getChildCount());

		deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 移除删除节点的父布局
				View parent = (View) v.getParent();
				// The row is located by identity among the container's current children, so
				// earlier removals do not shift which row this icon removes.
				int equalIndex = amountDetailContainer
						.indexOfChild(parent);
				// 移除Item
				amountDetailContainer.removeViewAt(equalIndex);
				// Recounting after the removal keeps amountInput equal to the sum of the rows
				// left.
				updateAmountTotal();
			}
		});
		// 容器为空时隐藏内容布局并将总金额归零
		if (amountDetailContainer.getChildCount() == 0) {
			amountDetailContentLayout.setVisibility(View.GONE);
			amountTotal = 0;
			amountInput.setText(amountTotal + "");
		}
	}

	/***
	 * 去除最后一个分隔符
	 * 
	 * @param fileUrls
	 */
	private void removeTrailingSeparator(StringBuffer fileUrls) {
		// Deletes the last three characters only when the buffer ends with the separator; a buffer
		// without one is left as it is.
		if (fileUrls.toString().endsWith(FileTransfer.tripleBarSeparator)) {
			fileUrls.delete((fileUrls.length() - 3), fileUrls.length());
		}
	}

	/**
	 * Posts the edited entity to the update-and-share endpoint. On success with an unchanged
	 * approver it replaces the expense rows and closes with result 1011 itself; with a new
	 * approver it hands over to createApprovalHistory, which does the same once the history record
	 * is created.
	 */
	private void updateApproval(RequestParams params) {
		HttpUtils.post("mobileApp/updateAndShare", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						// Re-enables submit on any server reply, including an error body.
						uploadReady = true;
						if (JsonUtils.hasError(responseBody)) {
							DialogUtils.dismissLoading();
							ToastUtils.showToast(ApprovalEditActivity.this,
									JsonUtils.getErrorMessage(responseBody, ""));
						} else {
							// approverId is not null here because submitApproval refuses to save
							// without one; originalApproverId is the id loaded with the record.
							if (approverId.equals(originalApproverId)) {
								replaceExpenseItems();
								// 消息提示更新成功
								DialogUtils.dismissLoading();
								Toast.makeText(
										ApprovalEditActivity.this,
										String.format(
												LanguageManager.translate("updateRecordSuccess"),
												LanguageManager.translate("approval")),
										Toast.LENGTH_SHORT).show();
								finishWithResult(1011);
							} else {
								createApprovalHistory(
										LanguageManager.translate("submit"), approverId, "0",
										approvalId);
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						DialogUtils.dismissLoading();
						// Turning the flag back on lets the user tap save again after a network
						// failure.
						uploadReady = true;
						ToastUtils.showToast(ApprovalEditActivity.this, String.format(LanguageManager
								.translate("updateRecordFailed"), LanguageManager.translate("approval")));
					}
				});
	}

	/***
	 * 添加审批历史
	 */
	private void createApprovalHistory(String content, String nextApproverId,
			String approvalType, final String approvalId) {
		// Creates a history entry with the given text, next approver and type code; updateApproval
		// calls it with the translated submit label, the new approver and "0". Only a successful
		// reply replaces the expense rows and closes the screen.
		RequestParams params = new RequestParams();
		params.add("entityName", "ApprovalHistory");
		HashMap<String, String> originalData = new HashMap<String, String>(); // 原实体数据
		originalData.put("approvalId", approvalId);
		originalData.put("content", content);
		originalData.put("nextApproverId", nextApproverId);
		originalData.put("approvalType", approvalType);
		// The entry is recorded as made by the signed-in user.
		originalData.put("createdBy", WiseApplication.getUserId());
		params.add("entityData", JsonUtils.toJson(originalData));
		HttpUtils.post("mobileApp/create", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						if (JsonUtils.hasError(responseBody)) {
							DialogUtils.dismissLoading();
							ToastUtils.showToast(ApprovalEditActivity.this,
									JsonUtils.getErrorMessage(responseBody, ""));
						} else {
							replaceExpenseItems();
							DialogUtils.dismissLoading();
							Toast.makeText(
									ApprovalEditActivity.this,
									String.format(
											LanguageManager.translate("updateRecordSuccess"),
											LanguageManager.translate("approval")),
									Toast.LENGTH_SHORT).show();
							finishWithResult(1011);
						}
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						DialogUtils.dismissLoading();
						ToastUtils.showToast(ApprovalEditActivity.this, String.format(LanguageManager
								.translate("updateRecordFailed"), LanguageManager.translate("approval")));
					}
				});
	}

	/**
	 * Runs once the save has gone through (update, and the history record when the approver
	 * changed), so a save that fails and is tapped again replaces the items only once.
	 */
	private void replaceExpenseItems() {
		// 删除原有费用明细
		LogUtils.info("deleteDetailItemIds", "" + deletedItemIds);
		// Deletes every id collected by loadExpenseItems, including rows still on screen, because
		// saveExpenseItems recreates all current rows right after; the deletes and creates are
		// separate requests.
		if (deletedItemIds.size() > 0) {
			for (int i = 0; i < deletedItemIds.size(); i++) {
				deleteExpenseItem(deletedItemIds.get(i));
			}
		}
		// 重新保存费用明细
		saveExpenseItems();
		// 清空签到地址
		location = null;
		locationData = null;
	}

	/**
	 * 结束当前页面，返回一个结果
	 * 
	 * @param result
	 *            结果类型
	 */
	private void finishWithResult(int result) {
		// The caller gets the type code and id back along with the result code; both success paths
		// pass 1011.
		Intent intent = new Intent();
		intent.putExtra("approvalType", approvalType);
		intent.putExtra("approvalId", approvalId);
		intent.putExtra("eventMsgParam", "eventMsgParam");
		setResult(result, intent);
		finish();
		ActivityTransitions.close(this);
	}

	/**
	 * 从Intent读取相关数据
	 */
	private void readIntentExtras() {
		// approvalType defaults to 0 when the extra is missing; applyApprovalType ignores 0 and
		// handleBackPressed then asks on every exit.
		Intent extras = getIntent();
		approvalId = extras.getStringExtra("approvalId"); // 当前审批ID
		approvalType = extras.getIntExtra("systemTypeCode", 0); // 审批类型
		finished = extras.getStringExtra("finished"); // 是否已完成
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		// Any earlier client is unregistered and stopped first, so repeated taps leave one client
		// reporting to locationListener.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		// 实例化定位服务
		locationClient = new LocationClient(getApplicationContext());
		// 注册定位监听器
		locationClient.registerLocationListener(locationListener);

		// 配置定位参数
		LocationClientOption option = new LocationClientOption();
		// Options for the Baidu location client: GPS on, coordinate type bd09ll, address type all,
		// and a scan span of 500 milliseconds.
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 获取位置
		option.setAddrType("all"); // 设置地址信息
		option.setScanSpan(500);
		locationClient.setLocOption(option);

		// 开始定位
		locationClient.start();
		locationClient.requestLocation();
	}

	@Override
	protected void onDestroy() {
		// The client is stopped before the activity goes away so it no longer calls the listener.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Set location TextView
	 * 
	 * @param data
	 */
	public static void setLocationText(String data, String addressLa,
			String addressLog) {
		// Static entry point for a location result: shows the address and stores addressLa and
		// addressLog joined by a comma, so "a" and "b" give "a,b".
		positionLayout.setVisibility(View.VISIBLE);
		positionText.setText(data);
		location = data;
		locationData = addressLa + "," + addressLog;
	}

	/***
	 * 根据类型适应界面
	 * 
	 * @param approvalType
	 */
	private void applyApprovalType(int approvalType) {
		// Code 1 general, 2 leave, 3 overtime, 4 travel, 5 cost, 6 quote, 7 contract; any other
		// code leaves the layout as inflated. Only travel also turns on the toolbar's location
		// option.
		switch (approvalType) {
		case 1:// 一般审批
			showGeneralType();
			break;
		case 2:// 请假审批
			showLeaveType();
			break;
		case 3:// 加班审批
			showOvertimeType();
			break;
		case 4:// 出差审批
			showBusinessTravelType();
			bottomToolbar.setShowLocation(true);
			break;
		case 5:// 费用审批
			showCostType();
			break;
		case 6:// 报价审批
			showQuoteType();
			break;
		case 7:// 合同审批
			showContractType();
			break;
		default:
			break;
		}
	}

	/***
	 * 一般审批
	 */
	private void showGeneralType() {
		// General approvals add only the customer picker to the common fields.
		approvalTypeText.setText(LanguageManager.translate("generalApproval"));
		customerLayout.setVisibility(View.VISIBLE);
	}

	/***
	 * 出差审批
	 */
	private void showBusinessTravelType() {
		// Travel uses the integrate input for the city and amountInput for the amount; the detail
		// header is INVISIBLE, keeping its space while hidden.
		integrateIcon.setText("\ue905"); // 出差图标
		approvalTypeText.setText(LanguageManager
				.translate("businessTravelApproval"));
		integrateInput.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateInput.setHint(LanguageManager
				.translate("travelLocation"));
		integrateLabel.setText(LanguageManager
				.translate("travelLocation"));
		amountInput.setVisibility(View.VISIBLE);
		amountUnitText.setVisibility(View.VISIBLE);
		amountLayout.setVisibility(View.VISIBLE);
		amountDetailLayout.setVisibility(View.INVISIBLE);
		startEndDateLayout.setVisibility(View.VISIBLE);

	}

	/***
	 * 费用审批
	 */
	private void showCostType() {
		// Cost shows amountInput here; the detail section is made visible by loadExpenseItems once
		// it sees the cost label.
		approvalTypeText.setText(LanguageManager.translate("costApproval"));
		amountInput.setVisibility(View.VISIBLE);
		amountLayout.setVisibility(View.VISIBLE);
		amountUnitText.setVisibility(View.VISIBLE);
		customerLayout.setVisibility(View.VISIBLE);
	}

	/***
	 * 请假审批
	 */
	private void showLeaveType() {
		// Leave and overtime set up the same hours input and unit and differ only in the type
		// label.
		integrateIcon.setText("\ue88b"); // 请假图标
		approvalTypeText.setText(LanguageManager.translate("leaveApproval"));
		integrateInput.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateUnitText.setVisibility(View.VISIBLE);
		integrateInput.setHint(LanguageManager.translate("workHours"));
		integrateLabel.setText(LanguageManager
				.translate("approvalTotalWorkingHours"));
		integrateUnitText.setText(LanguageManager.translate("hourUnit"));
		startEndDateLayout.setVisibility(View.VISIBLE);
	}

	/***
	 * 加班审批
	 */
	private void showOvertimeType() {
		integrateIcon.setText("\ue88b"); // 加班图标
		approvalTypeText.setText(LanguageManager.translate("overtimeApproval"));
		integrateInput.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateUnitText.setVisibility(View.VISIBLE);
		integrateLabel.setText(LanguageManager
				.translate("approvalTotalWorkingHours"));
		integrateInput.setHint(LanguageManager.translate("workHours"));
		integrateUnitText.setText(LanguageManager.translate("hourUnit"));
		startEndDateLayout.setVisibility(View.VISIBLE);
	}

	/***
	 * 合同审批
	 */
	private void showContractType() {
		// Contract and quote both use the integrate input for an amount with a unit; they differ
		// in type label and hint.
		integrateIcon.setText("\ue227"); // 合同图标
		approvalTypeText.setText(LanguageManager.translate("contractApproval"));
		integrateInput.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateUnitText.setVisibility(View.VISIBLE);
		integrateLabel.setText(LanguageManager.translate("estimatedAmount"));
		integrateInput.setHint(LanguageManager.translate("contractAmount"));
		integrateUnitText.setText(LanguageManager.translate("yuan"));
		customerLayout.setVisibility(View.VISIBLE);
	}

	/***
	 * 报价审批
	 */
	private void showQuoteType() {
		integrateIcon.setText("\ue227"); // 报价图标
		approvalTypeText.setText(LanguageManager.translate("quoteApproval"));
		integrateInput.setVisibility(View.VISIBLE);
		integrateLayout.setVisibility(View.VISIBLE);
		integrateUnitText.setVisibility(View.VISIBLE);
		integrateLabel.setText(LanguageManager.translate("estimatedAmount"));
		integrateInput.setHint(LanguageManager.translate("quotationAmount"));
		integrateUnitText.setText(LanguageManager.translate("yuan"));
		customerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载费用明细
	 */
	public void loadExpenseItems() {
		// 请求参数
		RequestParams params = new RequestParams();
		// Loads at most 20 expense rows of this approval; called from loadApprovalDetail's reply.
		// Each row is rebuilt with its server id in a hidden text view, and every id goes into
		// deletedItemIds so a later save can delete and recreate them.
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(20)); // get 20 itemIds
		params.put("entityName", "ExpenseItem");
		params.put("fieldNames",
				"expenseItemId@@@itemName@@@itemAmount@@@description");
		// escapeCriteriaValue doubles single quotes so the id stays inside the quoted criteria
		// string.
		params.put("criteria",
				String.format("(approvalId='%s')", escapeCriteriaValue(approvalId)));
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						if (JsonUtils.hasError(responseBody)) {
							Toast.makeText(
									ApprovalEditActivity.this,
									JsonUtils.getErrorMessage(responseBody,
											""),
									Toast.LENGTH_SHORT).show();
						} else {
							LogUtils.info("detail", responseBody);
							DynamicListViewJsonEntity jsonEntity = JsonUtils
									.toDynamicListView(responseBody);

							// Only for the cost label are the detail header and rows made visible;
							// the rows are still added to the container for other types.
							if (approvalTypeText.getText().toString()
									.equals(LanguageManager.translate("costApproval"))) {
								amountDetailLayout.setVisibility(View.VISIBLE); // 布局标签显示
								amountDetailContentLayout
										.setVisibility(View.VISIBLE); // 内容选项显示
								if (!"[]".equals(jsonEntity.getData().toString())) {
								}
							}
							for (int i = 0; i < jsonEntity.getData().size(); i++) {
								String itemIdString = jsonEntity.getData()
										.get(i).get("expenseItemId");
								String itemNameString = jsonEntity.getData()
										.get(i).get("itemName");
								String itemCountString = jsonEntity.getData()
										.get(i).get("itemAmount");
								String itemDescribeString = jsonEntity
										.getData().get(i).get("description");
								// 加载到界面
								View newAmountItemView = getLayoutInflater()
										.inflate(
												R.layout.approval_amount_detail_content_item,
												null);
								itemNameInput = (EditText) newAmountItemView
										.findViewById(R.id.approval_amount_detail_content_item_amount_project);
								itemCountInput = (EditText) newAmountItemView
										.findViewById(R.id.approval_amount_detail_content_item_amount_count);
								itemDescribeInput = (EditText) newAmountItemView
										.findViewById(R.id.approval_amount_detail_content_item_amount_describe);
								GoogleIconTextView deleteIcon = (GoogleIconTextView) newAmountItemView
										.findViewById(R.id.approval_amount_detail_content_item_amount_delete); // 删除图标
								TextView itemIdTextView = (TextView) newAmountItemView
										.findViewById(R.id.approval_amount_detail_content_item_id);
								// 内容填充
								itemNameInput.setText(itemNameString);
								itemCountInput.setText(itemCountString);
								itemDescribeInput.setText(itemDescribeString);
								itemIdTextView.setText(itemIdString);
								// 加载至容器
								amountDetailContainer.addView(
										newAmountItemView,
										amountDetailContainer.getChildCount()); // 加入容器
								// Rows removed here drop out of the recreate step, but their ids
								// stay in deletedItemIds, so the save still deletes them on the
								// server.
								deleteIcon
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// 移除删除节点的父布局
												View parent = (View) v
														.getParent();
												int equalIndex = amountDetailContainer
														.indexOfChild(parent);
												// 移除Item
												amountDetailContainer
														.removeViewAt(equalIndex);
											}

										});
								deletedItemIds.add(itemIdTextView.getText()
										.toString()); // 维持itemId
								LogUtils.info("deleteDetailItemIds", ""
										+ String.valueOf(deletedItemIds));
							}
						}
					}
				});

	}

	/**
	 * 转义查询条件中字符串值的单引号
	 */
	private static String escapeCriteriaValue(String value) {
		// Example: a'b becomes a''b; null stays null, which String.format then writes as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	// 删除费用明细项
	private void deleteExpenseItem(final String entityId) {
		// Deletes one server row by id; only an error reply is reported, success is silent.
		RequestParams params = new RequestParams();
		params.put("entityId", entityId);

		HttpUtils.post("mobileApp/delete", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						LogUtils.debug("AsyncHttpClient", responseBody);
						if (JsonUtils.hasError(responseBody)) {
							Toast.makeText(
									ApprovalEditActivity.this,
									JsonUtils.getErrorMessage(responseBody,
											""),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 根据approvalId加载详情
	 */
	private void loadApprovalDetail() {
		// 请求参数
		listParams = new RequestParams();
		// Fetches the newest row for approvalId and fills the form from it. Keys ending in -value
		// are used as ids and the plain keys as the text shown; loadExpenseItems starts first
		// thing in the reply, before the error check.
		listParams.put("firstResult", String.valueOf(0));
		listParams.put("maxResults", String.valueOf(1));
		listParams.put("entityName", "Approval");
		listParams.put("fieldNames", approvalFieldNames);
		listParams.put("criteria", String.format(
				"(approvalId='%s') order by createdOn desc ",
				escapeCriteriaValue(approvalId)));
		// Http request
		HttpUtils.post("mobileApp/queryListView", listParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						loadExpenseItems();
						LogUtils.info("attachment", responseBody);
						if (JsonUtils.hasError(responseBody)) {
							Toast.makeText(
									ApprovalEditActivity.this,
									JsonUtils.getErrorMessage(responseBody,
											""),
									Toast.LENGTH_SHORT).show();
						} else {
							LogUtils.info("approval", responseBody);
							DynamicListViewJsonEntity jsonEntity = JsonUtils
									.toDynamicListView(responseBody);
							/***
							 * 解析数据
							 */
							DynamicListViewFiller.bindFields(jsonEntity,
									"new_approval_activity_", fieldsLayout);
							// The whole row is kept for handleBackPressed's change check.
							originalData = jsonEntity.getData().get(0);

							String beginTime = jsonEntity.getData().get(0)
									.get("beginTime"); // 开始
							String endTime = jsonEntity.getData().get(0)
									.get("endTime"); // 结束
							String approvalHours = jsonEntity.getData().get(0)
									.get("approvalHours"); // 时长
							String travelCity = jsonEntity.getData().get(0)
									.get("travelCity"); // 出差地点
							// The same approvalAmount value is read into three variables, used by
							// the travel, quote or contract, and cost branches below.
							String approvalAmount = jsonEntity.getData()
									.get(0).get("approvalAmount").toString(); // 审批总金额
							String contractAmount = jsonEntity.getData().get(0)
									.get("approvalAmount").toString(); // 报价、合同金额
							String costAmount = jsonEntity
									.getData().get(0).get("approvalAmount")
									.toString(); // 费用金额
							String photoFileUrl = jsonEntity.getData().get(0)
									.get("photoFileUrl"); // 照片url
							accountId = jsonEntity.getData().get(0)
									.get("accountId-value"); // 跳转客户id
							contactId = jsonEntity.getData().get(0)
									.get("contactId-value"); // 跳转联系人id
							recordAccountId = jsonEntity.getData().get(0)
									.get("accountId"); // 记录客户的id
							recordContactId = jsonEntity.getData().get(0)
									.get("contactId"); // 记录联系人的id
							// approverId and originalApproverId start equal; only picking another
							// approver makes updateApproval create a history record.
							approverId = jsonEntity.getData().get(0)
									.get("approverId-value"); // 审批人id
							originalApproverId = jsonEntity.getData().get(0)
									.get("approverId-value"); // 审批人id
							// These locals hide the static location and locationData until the end
							// of this method, where non-empty values are copied into the statics.
							String location = jsonEntity.getData().get(0)
									.get("location"); // 地址
							String locationData = jsonEntity.getData().get(0)
									.get("locationData"); // 签到
							String tags = jsonEntity.getData().get(0).get(
									"tags");
							String relateId = jsonEntity.getData().get(0)
									.get("relateId-value"); // 关联记录id
							String relateRecordContent = jsonEntity.getData()
									.get(0).get("relateRecordContent"); // 关联记录信息
							String attachmentFileUrl = jsonEntity.getData()
									.get(0).get("attachmentFileUrl"); // 附件url
							String attachmentFileSizes = jsonEntity.getData()
									.get(0).get("attachmentFileSizes"); //  附件大小
							String voiceFileUrl = jsonEntity.getData().get(0)
									.get("voiceFileUrl"); // 语音url
							String voiceDurations = jsonEntity.getData().get(0)
									.get("voiceDurations"); // 语音时长

							// Saved content is converted to an emoji spannable for display;
							// handleBackPressed compares the field's plain text with the stored
							// content.
							describeInput.setText(EmojiManager
									.getInstance().toEmojiSpannable(
											ApprovalEditActivity.this,
											jsonEntity.getData().get(0)
													.get("content")));
							// 审批人赋值
							approverContentLayout.setVisibility(View.VISIBLE);
							approverContentText.setText(jsonEntity.getData()
									.get(0).get("approverId"));
							approverCloseIcon.setVisibility(View.VISIBLE);
							approverNoValueIcon.setVisibility(View.GONE);
							// 可见客户数据添加

							Map<String, String> map = JsonUtils
									.toMap(jsonEntity.getData().get(0)
											.get("sharingAtId"));
							if (map != null) {
								Set<String> keys = map.keySet();
								// 处理每个关键字
								for (String key : keys) {
									if (key.startsWith("027-")) { // 有人员
										userIds.add(key);
										displayNames.add(map.get(key));
									}
									if (key.startsWith("030-")) { // 有业务单位ID
										bizUnitIds.add(key);
										bizUnitNames.add(map.get(key));
									}
									if (key.startsWith("023-")) { // 有角色
										roleIds.add(key);
										roleNames.add(map.get(key));
									}
								}
							}
							// 开始结束时间赋值
							if ((approvalType == 2 || approvalType == 3 || approvalType == 4)
									&& (beginTime != null && !"".equals(beginTime)
											&& endTime != null && !""
												.equals(endTime))) {
								startEndDateLayout.setVisibility(View.VISIBLE);
								startTime = beginTime.split(" ")[0] + " "
										+ (beginTime.split(" ")[1].length() > 5 ? beginTime
												.split(" ")[1].substring(0, 5)
												: beginTime.split(" ")[1]);
								ApprovalEditActivity.this.endTime = endTime.split(" ")[0]
										+ " "
										+ (endTime.split(" ")[1].length() > 5 ? endTime
												.split(" ")[1].substring(0, 5)
												: endTime.split(" ")[1]);
								startTimeText.setText(startTime);
								endTimeText.setText(ApprovalEditActivity.this.endTime);
							}
							// 工作小时
							if (approvalHours != null
									&& !"".equals(approvalHours)) {
								LogUtils.info("working_hours", approvalHours
										+ approvalType);
								integrateIcon.setText("\ue88b"); // 请假图标
								integrateInput.setVisibility(View.VISIBLE);
								integrateLayout.setVisibility(View.VISIBLE);
								integrateUnitText.setVisibility(View.VISIBLE);
								if (approvalType == 2 || approvalType == 3) {
									integrateLabel
											.setText(LanguageManager
													.translate("approvalTotalWorkingHours"));
									integrateInput.setText(approvalHours);
									integrateUnitText
											.setText(LanguageManager
													.translate("hourUnit"));
								}
							}
							// 出差申请
							if (approvalType == 4) {
								integrateIcon.setText("\ue905"); // 出差图标
								integrateLabel
										.setText(LanguageManager
												.translate("travelLocation"));
								// The three branches cover city only, amount only, and both; with
								// neither, the fields stay as applyApprovalType set them.
								if (travelCity != null
										&& !"".equals(travelCity)
										&& (approvalAmount == null || ""
												.equals(approvalAmount))) {
									integrateInput
											.setVisibility(View.VISIBLE);
									integrateLayout
											.setVisibility(View.VISIBLE);
									integrateInput.setText(travelCity);
								} else if (approvalAmount != null
										&& !"".equals(approvalAmount)
										&& (travelCity == null || ""
												.equals(travelCity))) {
									amountInput.setVisibility(View.VISIBLE);
									amountLayout.setVisibility(View.VISIBLE);
									amountUnitText
											.setVisibility(View.VISIBLE);
									amountInput.setText(approvalAmount);
								} else if (travelCity != null
										&& !"".equals(travelCity)
										&& (approvalAmount != null && !""
												.equals(approvalAmount))) {
									integrateInput
											.setVisibility(View.VISIBLE);
									integrateLayout
											.setVisibility(View.VISIBLE);
									amountLayout.setVisibility(View.VISIBLE);
									amountUnitText
											.setVisibility(View.VISIBLE);
									amountInput.setVisibility(View.VISIBLE);
									integrateInput.setText(travelCity);
									amountInput.setText(approvalAmount);
								}
							}
							// 费用金额
							if (approvalType == 5) {
								if ((costAmount) != null
										&& !"".equals(costAmount)) {
									amountLayout.setVisibility(View.VISIBLE);
									amountInput.setVisibility(View.VISIBLE);
									amountUnitText.setVisibility(View.VISIBLE);
									amountInput.setText(costAmount);
									integrateIcon.setText("\ue227"); // 费用图标
									integrateLabel
											.setText(LanguageManager
													.translate("estimatedAmount"));
								}
							}
							// 附件赋值
							if (attachmentFileUrl != null
									&& !"".equals(attachmentFileUrl)
									&& attachmentFileSizes != null
									&& !"".equals(attachmentFileSizes)) {
								// URLs and sizes are split with the same pattern and paired by
								// index, so the size list needs at least as many entries as the
								// URL list. Each URL is also mapped to itself in attachUrlMap so
								// buildApprovalEntity treats it as already uploaded.
								attachContainer.setVisibility(View.VISIBLE);
								// 拆分得到每个附件和附件大小
								String[] attachmentFileUrlArray = attachmentFileUrl
										.split(FileTransfer.tripleBarPattern);
								String[] attachmentFileSizeArray = attachmentFileSizes
										.split(FileTransfer.tripleBarPattern);
								// 加载附件
								for (int i = 0; i < attachmentFileUrlArray.length; i++) {
									attachUrlMap
											.put(attachmentFileUrlArray[i],
													attachmentFileUrlArray[i]);
									addAttach(attachContainer,
											attachmentFileUrlArray[i],
											attachmentFileSizeArray[i],
											"attachPathUrl");
								}
							}
							// 关联的客户和联系人
							if ((recordAccountId != null && !"".equals(recordAccountId))
									|| (recordContactId != null && !"".equals(recordContactId))) {
								// 只有客户
								if (recordAccountId != null
										&& !"".equals(recordAccountId)
										&& (recordContactId == null || "".equals(recordContactId))) {
									customerContactText
											.setText(recordAccountId);
									customerNoValueIcon
											.setVisibility(View.GONE);
									customerCloseIcon
											.setVisibility(View.VISIBLE);
								} else if (recordContactId != null
										&& !"".equals(recordContactId)
										&& (recordAccountId == null || "".equals(recordAccountId))) {
									customerContactText
											.setText(recordContactId);
									customerNoValueIcon
											.setVisibility(View.GONE);
									customerCloseIcon
											.setVisibility(View.VISIBLE);
								} else if (recordContactId != null
										&& !"".equals(recordContactId)
										&& recordAccountId != null
										&& !"".equals(recordAccountId)) {
									customerContactText
											.setText(recordAccountId + " - "
													+ recordContactId);
									customerNoValueIcon
											.setVisibility(View.GONE);
									customerCloseIcon
											.setVisibility(View.VISIBLE);
								}
							} else {
								customerContactText.setText("");
								customerNoValueIcon.setVisibility(View.VISIBLE);
								customerCloseIcon.setVisibility(View.GONE);
							}
							// 标签选择
							if (tags != null && !"".equals(tags)) {
								tagsLayout.setVisibility(View.VISIBLE);
								tagsSplitLine.setVisibility(View.VISIBLE);
								tagContentText.setText(tags);
							} else {
								tagsLayout.setVisibility(View.GONE);
								tagsSplitLine.setVisibility(View.GONE);
							}
							// 关联记录
							if (!"".equals(relateId) && relateId != null) {

								ApprovalEditActivity.this.relateRecordContent = relateRecordContent;
								ApprovalEditActivity.this.relateId = relateId;
								relateRecordText.setText(relateRecordContent
										.replace(":::", " - "));
								relateRecordCloseIcon.setVisibility(View.VISIBLE);
								relateRecordNoValueIcon.setVisibility(View.GONE);

							} else {
								relateRecordCloseIcon.setVisibility(View.GONE);
								relateRecordNoValueIcon.setVisibility(View.VISIBLE);
								relateRecordLayout.setVisibility(View.GONE);
							}
							// 图片
							if ((photoFileUrl != null && !"".equals(photoFileUrl))) {
								photoContainer.setVisibility(View.VISIBLE);// 图片可见
								// 添加每个图片照片
								String[] photoUrls = photoFileUrl
										.split(FileTransfer.tripleBarPattern);
								for (String photoUrl : photoUrls) {
									photoPaths
											.add(photoUrl);
									addPhoto(photoContainer, photoUrl, "fileUri");
								}
							}
							// 处理合同和报价
							if (approvalType == 6
									|| approvalType == 7) {
								// Quote and contract always show the amount row; it is filled only
								// when an amount was saved.
								if ((contractAmount) != null
										&& !"".equals(contractAmount)) {
									integrateInput.setVisibility(View.VISIBLE); // 合同金额
									integrateInput.setText(contractAmount);
									integrateLayout.setVisibility(View.VISIBLE);
									integrateIcon.setText("\ue227"); // 费用图标
									integrateLabel
											.setText(LanguageManager
													.translate("estimatedAmount")); // 合同金额
								} else {
									integrateInput.setVisibility(View.VISIBLE); // 合同金额
									integrateIcon.setText("\ue227"); // 费用图标
									integrateLayout.setVisibility(View.VISIBLE);
									integrateLabel
											.setText(LanguageManager
													.translate("estimatedAmount")); // 合同金额
								}
							}
							// 语音文件
							if (voiceFileUrl != null
									&& !"".equals(voiceFileUrl)
									&& voiceDurations != null
									&& !"".equals(voiceDurations)) {
								// Voice URLs and durations are paired by index like attachments,
								// and each URL is mapped to itself in voiceUrlMap so a save keeps
								// it without a new upload.
								voiceContainer.setVisibility(View.VISIBLE);
								// 获取每个语音路径和时长
								String[] v = voiceFileUrl
										.split(FileTransfer.tripleBarPattern);
								String[] vv = voiceDurations
										.split(FileTransfer.tripleBarPattern);
								// 加载所有语音到语音框中
								for (int i = 0; i < v.length; i++) {
									voiceUrlMap.put(v[i], v[i]); // 暂存url以防更新
									addVoice(voiceContainer, v[i], vv[i],
											"voicePathUrl");
								}
							}
							// 地址赋值
							if (!"".equals(location) && location != null) {
								// Non-empty saved values replace the static fields; empty ones
								// leave the statics as they were.
								ApprovalEditActivity.location = location;
								positionLayout.setVisibility(View.VISIBLE);
								positionText.setText(location);
								positionCloseIcon.setVisibility(View.VISIBLE);
							}
							// 反地址
							if (!"".equals(locationData) && locationData != null) {
								ApprovalEditActivity.locationData = locationData;
							}
						}
					}
				});
	}

	/***
	 * 处理关联审批人
	 * 
	 * @param data
	 */
	private void handleApproverResult(Intent data) {
		// Reads the picker's JSON list of contacts; with several entries the last one becomes the
		// approver, and an empty list leaves approverId unchanged while showing an empty name.
		String jsonStr = data.getStringExtra("list");
		Gson gson = new Gson();
		List<ContactBean> list = gson.fromJson(jsonStr,
				new TypeToken<List<ContactBean>>() {
				}.getType());

		approverName = new String();
		for (ContactBean contactBean : list) {

			approverId = contactBean.getUserId();
			approverName = contactBean.getDisplayName();

		}
		// 审批人赋值
		approverContentLayout.setVisibility(View.VISIBLE);
		approverContentText.setText(approverName);
		approverCloseIcon.setVisibility(View.VISIBLE);
		approverNoValueIcon.setVisibility(View.GONE);
	}

	/***
	 * 处理客户联系人选择
	 * 
	 * @param data
	 */
	private void handleCustomerResult(Intent data) {
		// pageStatus onlyAccount shows only the account name; otherwise the text is account -
		// contact, or whichever name is non-empty. Both ids take the extras' values even when one
		// is absent, so an unchosen one becomes null.
		String pageStatus = data.getStringExtra("pageStatus");
		// 添加选择类型为联系人时
		contactId = data.getStringExtra("contactId");
		String contactName = data.getStringExtra("contactName");

		// 添加选择类型为客户时
		accountId = data.getStringExtra("accountId");
		String accountName = data.getStringExtra("accountName");

		if (pageStatus.equals("onlyAccount")) {
			customerCloseIcon.setVisibility(View.VISIBLE);
			customerNoValueIcon.setVisibility(View.GONE);
			customerContactText.setText(accountName);
		} else {
			if (accountName != null && !"".equals(accountName)
					&& contactName != null && !"".equals(contactName)) {
				customerContactText.setText(accountName + " - " + contactName);
				customerCloseIcon.setVisibility(View.VISIBLE);
				customerNoValueIcon.setVisibility(View.GONE);
			} else if (accountName != null && !"".equals(accountName)) {
				customerContactText.setText(accountName);
				customerCloseIcon.setVisibility(View.VISIBLE);
				customerNoValueIcon.setVisibility(View.GONE);
			} else if (contactName != null && !"".equals(contactName)) {
				customerCloseIcon.setVisibility(View.VISIBLE);
				customerNoValueIcon.setVisibility(View.GONE);
				customerContactText.setText(contactName);
			}
		}

		// Choosing an account clears the related record, so one picked earlier is not sent along
		// with the new account.
		if (accountId != null && !"".equals(accountId)) {
			relateRecordText.setText("");
			relateRecordCloseIcon.setVisibility(View.GONE);
			relateRecordNoValueIcon.setVisibility(View.VISIBLE);
			relateRecordContent = null;
			relateId = null;
		}
	}

	/***
	 * 键盘返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here, through the same check as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPressed();
		}

		return false;

	}

	/***
	 * 根据返回结果处理页面值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request and result code pairs: 1018 with RESULT_OK for the approver, 1001
		// with RESULT_OK for customer or contact, the tag code with 2005, and 4001 with 4002 for a
		// related record; any other pair is ignored.
		super.onActivityResult(requestCode, resultCode, data);

		// 处理审批人
		if (requestCode == 1018 && resultCode == RESULT_OK) {
			handleApproverResult(data);
		}

		// 处理联系人和客户
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			handleCustomerResult(data);
		}

		// 处理tag
		if (requestCode == UPDATE_TAG_CONTANINER && resultCode == 2005) {
			tags = data.getStringExtra("tags"); // 标签

			if (tags != null && !"".equals(tags)) {
				tagContentText.setText(tags);
				tagsLayout.setVisibility(View.VISIBLE);
				tagsSplitLine.setVisibility(View.VISIBLE);
			} else {
				tagsLayout.setVisibility(View.GONE);
				tagsSplitLine.setVisibility(View.GONE);
			}
		}

		// 处理关联信息
		if (requestCode == 4001 && resultCode == 4002) {
			String contentStr = data
					.getStringExtra("relateRecordContent"); // 关联记录content
			String labelStr = data.getStringExtra("relateRecordEntityLabel"); // 关联记录类型
			// Stored in the same label:::content form that loadApprovalDetail splits for display;
			// label L and content C give L:::C, shown as L - C.
			relateRecordContent = labelStr + ":::" + contentStr; // 关联信息内容
			relateId = data.getStringExtra("relateRecordId"); // 关联
																			// Id

			if (relateRecordContent != null
					&& !"".equals(relateRecordContent)) {
				relateRecordCloseIcon.setVisibility(View.VISIBLE);
				relateRecordNoValueIcon.setVisibility(View.GONE);
				relateRecordText.setText(labelStr + " - " + contentStr);
				// 如果是关联审批查询关联记录
				if (approvalType != 2 && approvalType != 3
						&& approvalType != 4) {
					loadRelateRecordContent(relateId);
				}
			} else {
				relateRecordCloseIcon.setVisibility(View.GONE);
				relateRecordNoValueIcon.setVisibility(View.VISIBLE);
			}

		}
	}

	/***
	 * 根据关联记录获取联系人和账户
	 * 
	 * @param relateId
	 */
	private void loadRelateRecordContent(final String relateId) {
		// Asks the server for the related record's contact and account. The contact part is read
		// first; the account part sits in a finally block so it is attempted even when the contact
		// keys are missing, and the shown text is chosen last from whichever names were found.
		RequestParams params = new RequestParams();
		params.put("relateId", relateId);
		params.put("module", "Approval");

		HttpUtils.post("mobileApp/getRelateRecordContentById",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						if (JsonUtils.hasError(responseBody)) {
							ToastUtils.showToast(ApprovalEditActivity.this, LanguageManager
									.translate("associatedRecordContentsIsEmpty"));
						} else {
							JSONObject jsonObj = null;
							String contactNameJson = null; // 初始化联系人和客户
							String accountNameJson = null;
							try {
								// 设置联系人
								try {
									jsonObj = new JSONObject(responseBody);
									// The record's ids overwrite relateId, contactId and
									// accountId, so the next save sends the related record's
									// customer.
									ApprovalEditActivity.this.relateId = relateId;
									contactId = jsonObj
											.getString("contactId");
									contactNameJson = jsonObj
											.getString("contactName");
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("NewApprovalActivity", "无关联联系人");
								}
							} finally {
								// 设置客户
								try {
									accountId = jsonObj
											.getString("accountId");
									accountNameJson = jsonObj
											.getString("accountName");
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("NewApprovalActivity", "无关联客户");
								} finally {
									// 最后都要赋值,包括覆盖前面的赋值
									// 客户和联系人都不为空
									if (accountNameJson != null
											&& !"".equals(accountNameJson)
											&& contactNameJson != null
											&& !"".equals(contactNameJson)) {
										customerContactText
												.setText(accountNameJson + " - "
														+ contactNameJson);
										customerCloseIcon
												.setVisibility(View.VISIBLE);
										customerNoValueIcon
												.setVisibility(View.GONE);
									} else if (accountNameJson != null
											&& !"".equals(accountNameJson)) {
										customerContactText
												.setText(accountNameJson);
										customerCloseIcon
												.setVisibility(View.VISIBLE);
										customerNoValueIcon
												.setVisibility(View.GONE);
									} else if (contactNameJson != null
											&& !"".equals(contactNameJson)) {
										customerCloseIcon
												.setVisibility(View.VISIBLE);
										customerNoValueIcon
												.setVisibility(View.GONE);
										customerContactText
												.setText(contactNameJson);
									}
								}
							}

						}
					}
				});
	}

	/**********************************************************
	 * 
	 * 
	 * handle WorkBaseActivity Abstracts
	 * 
	 * 
	 * 
	 **********************************************************/

	@Override
	protected EditText getInputEditText() {
		// These overrides hand this screen's views to the base class.
		return describeInput;
	}

	@Override
	protected ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	protected PhotoDragGridView getAttachGridView() {
		return attachContainer;
	}

	@Override
	protected PhotoDragGridView getVoiceGridView() {
		return voiceContainer;
	}

	@Override
	protected WorkToolbar getToolbar() {
		return bottomToolbar;
	}

	@Override
	protected PhotoDragGridView getPhotoGridView() {
		return photoContainer;
	}

	@Override
	protected void onTagClick() {
		// Passes the current tag text to the picker; the reply comes back under
		// UPDATE_TAG_CONTANINER with result code 2005.
		super.onTagClick();
		Intent intent = new Intent(ApprovalEditActivity.this,
				SelectTagActivity.class);
		intent.putExtra("entityName", "Approval");
		intent.putExtra("tags", tagContentText.getText().toString());
		startActivityForResult(intent, UPDATE_TAG_CONTANINER);
		ActivityTransitions.open(ApprovalEditActivity.this);
	}

	@Override
	protected void setTags(String tags) {
		// Non-empty tags show the tag row and its divider; empty or null hides both.
		super.setTags(tags);
		if (tags != null && !"".equals(tags)) {
			tagContentText.setText(tags);
			tagsLayout.setVisibility(View.VISIBLE);
			tagsSplitLine.setVisibility(View.VISIBLE);
		} else {
			tagsSplitLine.setVisibility(View.GONE);
			tagsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLocationClick() {
		// Shows the address row and its close icon, then starts a fresh location request.
		super.onLocationClick();
		positionCloseIcon
				.setVisibility(View.VISIBLE);
		positionLayout.setVisibility(View.VISIBLE);
		startLocation();
	}

	/**
	 * 判断是否需要保存
	 */
	private void handleBackPressed() {
		// Before the record has loaded the screen just closes. Otherwise the saved row is compared
		// with the current ids, tags, media URLs, location and minute-precision times, then with
		// the fields of the current type; any difference opens a dialog whose save button runs
		// submitApproval and whose exit button closes without saving.
		if (originalData == null) {
			finish();
		} else {
			// 判断是否有所改动
			String originalTags = originalData.get("tags");
			String originalVoiceFilesUrl = originalData.get("voiceFileUrl");
			String originalPhotoFilesUrl = originalData.get("photoFileUrl");
			String originalAttachFilesUrl = originalData.get("attachmentFileUrl");
			String originalLocationData = originalData.get("locationData");
			String originalLocation = originalData.get("location");

			// 去除分隔符
			if (originalVoiceFilesUrl.endsWith("|||")) {
				originalVoiceFilesUrl = originalVoiceFilesUrl.substring(0,
						originalVoiceFilesUrl.length() - 3);
			}
			if (originalPhotoFilesUrl.endsWith("|||")) {
				originalPhotoFilesUrl = originalPhotoFilesUrl.substring(0,
						originalPhotoFilesUrl.length() - 3);
			}
			if (originalAttachFilesUrl.endsWith("|||")) {
				originalAttachFilesUrl = originalAttachFilesUrl.substring(0,
						originalAttachFilesUrl.length() - 3);
			}

			String voiceFilesUrl = voiceBuffer != null ? voiceBuffer
					.toString() : "";
			String photoFilesUrl = photoBuffer != null ? photoBuffer
					.toString() : "";
			String attachFilesUrl = attachBuffer != null ? attachBuffer
					.toString() : "";

			// 去除分隔符
			if (voiceFilesUrl.endsWith("|||")) {
				voiceFilesUrl = voiceFilesUrl.substring(0,
						voiceFilesUrl.length() - 3);
			}
			if (photoFilesUrl.endsWith("|||")) {
				photoFilesUrl = photoFilesUrl.substring(0,
						photoFilesUrl.length() - 3);
			}
			if (attachFilesUrl.endsWith("|||")) {
				attachFilesUrl = attachFilesUrl.substring(0,
						attachFilesUrl.length() - 3);
			}

			String originalAccountId = originalData.get("accountId-value");
			String originalContactId = originalData.get("contactId-value");
			String originalApproverId = originalData.get("approverId-value");
			String originalRelateId = originalData.get("relateId-value");
			String originalBeginTime = originalData.get("beginTime");
			String originalEndTime = originalData.get("endTime");

			// 开始时间和结束时间只取前16位（yyyy-MM-dd HH:mm）
			if (originalBeginTime.length() > 16) {
				originalBeginTime = originalBeginTime.substring(0, 16);
			}
			if (originalEndTime.length() > 16) {
				originalEndTime = originalEndTime.substring(0, 16);
			}
			String beginTime = startTimeText.getText().toString();
			String endTime = endTimeText.getText().toString();

			// 若当前对象没有任何改动
			boolean unModified = originalAccountId
					.equals(accountId != null ? accountId : "")
					&& originalContactId.equals(contactId != null ? contactId
							: "")
					&& originalApproverId.equals(approverId != null ? approverId
							: "")
					&& originalRelateId.equals(relateId != null ? relateId
							: "")
					&& originalTags.equals(tags != null ? tags : "")
					&& originalVoiceFilesUrl.equals(voiceFilesUrl)
					&& originalPhotoFilesUrl.equals(photoFilesUrl)
					&& originalAttachFilesUrl.equals(attachFilesUrl)
					&& originalLocationData.equals(locationData != null ? locationData
							: "")
					&& originalLocation.equals(location != null ? location : "")
					&& originalBeginTime.equals(beginTime != null ? beginTime
							: "")
					&& originalEndTime.equals(endTime != null ? endTime : "");
			String originalContent = originalData.get("content");
			String contentWritten = describeInput.getText().toString();
			// needConfirm stays true for a type code outside 1 to 7, so such a record always asks
			// on exit.
			boolean needConfirm = true;
			switch (approvalType) {
			case 1:// 一般审批
				needConfirm = !unModified || !originalContent.equals(contentWritten);
				break;
			case 2:// 请假审批
			case 3:// 加班审批
				String originalHours = originalData.get("approvalHours");
				String hours = integrateInput.getText().toString();
				needConfirm = !unModified || !originalContent.equals(contentWritten)
						|| !originalHours.equals(hours != null ? hours : "");
				break;
			case 4:// 出差审批
				String originalCity = originalData.get("travelCity");
				String originalAmount = originalData.get("approvalAmount");
				String city = integrateInput.getText().toString();
				String amount = amountInput.getText().toString();
				needConfirm = !unModified || !originalContent.equals(contentWritten)
						|| !originalCity.equals(city != null ? city : "")
						|| !originalAmount.equals(amount != null ? amount : "");
				break;
			case 5:// 费用审批
				String originalAmount2 = originalData.get("approvalAmount");
				String amount2 = amountInput.getText().toString();
				needConfirm = !unModified || !originalContent.equals(contentWritten)
						|| !originalAmount2.equals(amount2 != null ? amount2
								: "");
				break;
			case 6:// 报价审批
			case 7:// 合同审批
				String originalAmount3 = originalData.get("approvalAmount");
				String amount3 = integrateInput.getText().toString();
				needConfirm = !unModified || !originalContent.equals(contentWritten)
						|| !originalAmount3.equals(amount3 != null ? amount3
								: "");
				break;
			}
			if (needConfirm) {
				ConfirmDialog
						.showQuickAction(
								ApprovalEditActivity.this,
								LanguageManager
										.translate("ExitEditorWillNotSave"),
								20,
								LanguageManager.translate("save"),
								LanguageManager.translate("exit"),
								new ConfirmCallback() {
									@Override
									public void onButtonClick() {
										// The dialog's save runs the same checks as the save
										// button, so a failing check keeps the screen open.
										submitApproval();
									}
								}, new ConfirmCallback() {
									@Override
									public void onButtonClick() {
										finish();
									}
								}).show();
			} else {
				finish();
			}
		}
	}

	/**
	 * 显示快捷短语选择列表
	 */
	private void showQuickWordPicker(final View v) {
		// Loads up to 100 quick words that apply to everyone or were made by the signed-in user,
		// orders them, shows each in a popup cut to 16 characters, and appends a settings entry
		// that opens the quick word manager.
		String criteria = " entityName = '"
				+ "Approval"
				+ "' and (applyToAll = 1 or createdBy='%s') order by createdOn desc ";
		criteria = String.format(criteria, WiseApplication.getUserId());

		// 准备查询的参数
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 100);
		params.put("entityName", "QuickWord");
		params.put("fieldNames", "content");
		params.put("criteria", criteria);
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						if (JsonUtils.hasError(responseBody)) {
							ToastUtils.showToast(ApprovalEditActivity.this,
									JsonUtils.getErrorMessage(responseBody, ""));
						} else {
							DynamicListViewJsonEntity entity = JsonUtils
									.toDynamicListView(responseBody);
							List<Map<String, String>> ents = entity.getData();
							quickWords = new ArrayList<String>();
							final List<String> contents = new ArrayList<String>();

							// -----------添加排序
							if (ents.size() > 0) {
								// A saved order of ids joined by $$$ puts those ids first in saved
								// order, and words not in it follow in server order. Example:
								// saved b$$$a with server words a, c, b gives b, a, c, then the
								// settings entry.
								SharedPreferences sp = getSharedPreferences(
										"ApprovalQuickWordSort", 0);
								// 根据顺序排序
								String savedSort = sp.getString("quickword", "");
								if (savedSort != null && savedSort.length() > 0) {
									String[] ids = savedSort.split("\\$\\$\\$");
									for (int i = 0; i < ids.length; i++) {
										for (Map<String, String> e : ents) {
											String quickwordId = e
													.get("quickWordId");
											if (ids[i].equals(quickwordId)) {
												String content = e
														.get("content");
												// quickWords holds the shown label cut to 16
												// characters and contents the full text at the same
												// index, so one popup position indexes both lists.
												if (content.length() > 16) {
													quickWords.add(content
															.substring(0, 16));
													contents.add(e
															.get("content"));
												} else {
													quickWords.add(e
															.get("content"));
													contents.add(e
															.get("content"));
												}
											}
										}

									}

									for (Map<String, String> m : ents) {
										String id = m.get("quickWordId");
										String content = m.get("content");
										if (!Arrays.asList(ids).contains(id)) {
											if (content.length() > 16) {
												quickWords.add(content
														.substring(0, 16));
												contents.add(m.get("content"));
											} else {
												quickWords.add(m.get("content"));
												contents.add(m.get("content"));
											}
										}
									}
								} else {
									for (Map<String, String> m : ents) {
										if (m.get("content").length() > 16) {
											quickWords.add(m.get("content")
													.substring(0, 16));
											contents.add(m.get("content"));
										} else {
											quickWords.add(m.get("content"));
											contents.add(m.get("content"));
										}
									}
								}

								// The settings entry is always last, even when no quick words
								// exist.
								quickWords
										.add(LanguageManager
												.translateWithFallback(
														"setting",
														"quickPhrase"));
								contents.add(LanguageManager
										.translateWithFallback("setting",
												"quickPhrase"));
							} else {
								quickWords
										.add(LanguageManager
												.translateWithFallback(
														"setting",
														"quickPhrase"));
								contents.add(LanguageManager
										.translateWithFallback("setting",
												"quickPhrase"));
							}// ---------

							QuickActionPopup2
									.show(v.getContext(),
											v,
											quickWords,
											LanguageManager
													.translateWithFallback(
															"pleaseSelect",
															"quickPhrase"),
											new ItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													String value = quickWords
															.get(position);
													String oldContent = describeInput
															.getText()
															.toString();
													// The settings entry is recognized by its label
													// text, not by its position.
													if (value
															.equals(LanguageManager
																	.translateWithFallback(
																			"setting",
																			"quickPhrase"))) {
														// 当选中最后一项快捷短语设置时，跳转到设置界面
														Intent intent = new Intent(
																ApprovalEditActivity.this,
																NewManageQuickWordActivity.class);
														intent.putExtra(
																"entityName",
																"Approval");
														startActivity(intent);
														ActivityTransitions
																.open(ApprovalEditActivity.this);
													} else {
														// The full text at the chosen position is looked
														// up among the full texts. A match is appended to the existing
														// description, and the cursor moves to the end.
														for (String c : contents) {
															if (contents.get(position).equals(c)) {
																String newContent = oldContent
																		+ c;
																describeInput
																		.setText(newContent);
																describeInput
																		.setSelection(newContent
																				.length());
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
