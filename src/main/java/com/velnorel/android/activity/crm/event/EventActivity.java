package com.velnorel.android.activity.crm.event;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.activity.crm.NewManageQuickWordActivity;
import com.velnorel.android.activity.crm.WorkBaseActivity;
import com.velnorel.android.activity.crm.account.SelectContactOrAccountActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.pushchat.ReminderService;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.adapter.DynamicListViewFiller;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.account.RelateRecordEntity;
import com.velnorel.android.utils.AccountPreferences;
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
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.WorkToolbar;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields it does not declare, such as uploadReady, tags, shareType, the upload lists and URL
 * maps and the sharing id lists, which it inherits from WorkBaseActivity; it gives the base class
 * its views through the getter overrides near the end.
 */
public class EventActivity extends WorkBaseActivity {

	private String typeLabel;// 事件类型对应的中文名;如:日常，电话，拜访等
	private String accountId;// 关联的accountId
	private String contactId;// 关联的contactId
	private String accountName;// 关联的account名称
	private String contactName;// 关联的contact名称
	private String phoneNumber;// 手机号
	private String address;// 地址
	private String nowTime;// 当前时间
	/**
	 * The time the record is saved with. It starts as nowTime, is changed by a valid date-picker
	 * choice or by a selectionDate extra, and is reset to nowTime by setCompletedState; saveEvent
	 * copies it into beginTimeValue for to-do items and into endTimeValue for completed ones.
	 */
	private String selectedTime;// 选择的时间
	/**
	 * Set only by saveEvent. These fields keep their values across save attempts, so a value set
	 * during an earlier failed attempt is still sent.
	 */
	private String beginTimeValue;// 开始时间
	private String endTimeValue;// 结束时间
	private String pageParam;// 页面参数
	private String extraParam;
	/**
	 * Defaults to 0 when the extra is missing. The shown code treats 1 as phone, 2 and anything
	 * above 9 as types that start location, 4 as a task with a principal and 6 as a feed; the
	 * value is also part of the draft key.
	 */
	private int systemTypeCode;// 事件类型，如日常，电话，拜访等
	/**
	 * "1" means completed and "0" means to-do. It is read from the intent and then overwritten by
	 * applyPageParam, toggleStatus or a selectionDate; the date picker, saveEvent and
	 * submitActivity all branch on it.
	 */
	private String finishedFlag;// 事件状态
	private String relateRecordId;// 关联的关联id，线索，客户，商机等id
	private String relateRecordContent;// 关联记录内容
	private String principalId;// 负责人Id
	private String rongChannel;// 渠道
	private String messageText;// 提交的内容
	private String selectionDate;// 选择的日期
	/**
	 * Popup labels cut to 16 characters. They are index-aligned with a local list of full texts in
	 * loadQuickWords, so a position chosen in the popup maps to the full content.
	 */
	private ArrayList<String> quickWordLabels;// 常用语选项
	String recordMenuShowFields;// 相关记录中文名称

	private RelativeLayout handleLayout;// 底部控制栏
	private RelativeLayout mainEditLayout;// 主编辑页面
	private FrameLayout maskLayout;// 阴影层
	private RelativeLayout relateRecordLayout; // 相关布局
	private ImageView backButton;// 取消按钮
	private Button currentTimeButton;// 当前时间
	private TextView typeTitleText;// 添加占位
	private EditText contentEditText;// 内容
	private Button saveButton;// 保存
	private LinearLayout tagsLayout;
	private RelativeLayout customRelativeLayout;// 关联客户/联系人布局
	/**
	 * Static so that the static updateLocation can reach it. It is assigned in bindViews, so a
	 * location callback must not arrive before that.
	 */
	private static RelativeLayout positionLayout;// 显示位置信息的布局
	private TextView tagContentText; // 标签内容
	private TextView relateRecordText;// 相关内容文本
	private static TextView positionText;// 位置文本
	private ProgressBar progressBar;// 进度条
	private View tagSplitView;// 分割线
	private TextView customText;// 相关文本
	private TextView quickWordButton;// 常用语
	private static GoogleIconTextView positionCloseIcon; // 关闭位置信息图标
	private GoogleIconTextView customCloseIcon;// 关闭定制布局
	private GoogleIconTextView customNoValueIcon;// 没有定制信息
	private GoogleIconTextView tagsCloseIcon;// 关闭标签布局图标
	private GoogleIconTextView relateRecordCloseIcon;// 相关标签关闭图标
	private GoogleIconTextView relateRecordNoValueIcon;// 没有相关内容布局
	private PhotoDragGridView attachGrid;// 附件展示区
	private PhotoDragGridView voiceGrid;// 语音展示区
	private PhotoDragGridView photoGrid;// 照片展示区
	private WorkToolbar bottomToolbar;// 底部工具栏
	private RelativeLayout principalLayout;
	private GoogleIconTextView principalCloseIcon;
	private GoogleIconTextView principalNoValueIcon;
	private TextView principalText;

	private LinearLayout scheduleLayout;// 跟进进度布局
	private View scheduleSplitView;// 跟进进度分割线
	private TextView statusText;// 任务状态
	private GoogleIconTextView statusIcon;// 任务图标
	private GoogleIconTextView timeIcon; // 闹钟图标
	private TextView timeContentText;// 提醒内容文本
	private RelativeLayout accomplishTimeLayout;// 完成／待完成时间布局
	private TextView scheduleContentText;// 跟进情况文本

	// 关联活动记录视图
	private DynamicListViewJsonEntity relatedRecordData;// 相关记录
	private RelativeLayout relativeRecordLayout;// 相关记录布局
	private ImageView relativeHeadImage;// 相关记录头像
	private ArrayList<String> reminderLabels;// 提醒选项
	private AccountPreferences pickerHelper;
	/**
	 * Field names joined by @@@, asking for the columns that loadRelatedActivity binds into the
	 * related-record layout.
	 */
	private String listFieldNames = "content@@@createdBy@@@createdOn";
	/**
	 * submitActivity picks one of the three paths from pageParam: viewGraphParam uses the
	 * related-activity path, viewGraphEditParam uses the update path, and the other handled values
	 * use this create path.
	 */
	private String createActivityPath = "mobileApp/createActivityAndShare";
	private String createRelatedActivityPath = "mobileApp/createRelatedActivity";
	private String updateActivityPath = "mobileApp/update";
	private String activityId;// 活动id
	private TextView relativeCreatedOnText;// 相关记录内容时间创建文本
	/**
	 * Null means no reminder. Otherwise it holds the number of minutes before selectedTime as a
	 * string, such as "30"; setReminderMinutes sets it only after checking that the alarm falls
	 * after nowTime.
	 */
	private String reminderMinutes = null;// 提醒时间
	private boolean softInputShown = false;
	/**
	 * Sets the direction of the next toggleStatus: true means the next tap switches to to-do and
	 * false means it switches to completed. applyPageParam sets it to false for tasks because
	 * tasks start as to-do.
	 */
	private boolean todoEnabled = true;// 待办事项，用于设置完成／待完成事项

	/**
	 * Integer.MIN_VALUE means no layout pass has been measured yet; the first pass replaces it
	 * with the mask layout's visible bottom, and later passes compare against it.
	 */
	private int baselineBottom = Integer.MIN_VALUE;// 初始布局底部位置
	/**
	 * While true, the next layout pass is treated as a keyboard opening no matter what it
	 * measures, and the flag is then cleared.
	 */
	private boolean layoutShiftPending = false;// 布局待调整标记
	// 百度位置监听器
	LocationListener2 eventLogger = new LocationListener2("eventActivity");

	/**
	 * Lets onLocationClick start location only once. It is set to false whenever location starts
	 * and set back to true when the position close icon is tapped.
	 */
	private boolean autoLocate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);
		// ReminderService is bound with auto-create. The binder arrives asynchronously in
		// reminderConnection, so reminderService stays null until onServiceConnected runs;
		// postRequest relies on it being set by then.
		Intent intent = new Intent(this, ReminderService.class);
		intent.setAction("com.velnorel.android.activity.pushchat.REMINDER");
		bindService(intent, reminderConnection, BIND_AUTO_CREATE);
		// The draft store must exist before bindClickListeners attaches the TextWatcher, because
		// that watcher writes each edit through it.
		draftCache = new ChatSettings(this, "NewEventContent");
		bindViews();
		// Asynchronous. Until the response arrives, followupMust keeps its "false" default and
		// showFollowupPicker has no labels to show.
		loadFollowupProgress();// 加载跟进进度
		initFromIntent();
		bindClickListeners();
		// 监听键盘弹出或收起
		registerLayoutListener();
		// The draft is restored after initFromIntent because the key contains systemTypeCode,
		// which is read there. Setting the text fires the TextWatcher, which writes the same draft
		// back. An empty stored draft is ignored, and a successful save stores an empty one.
		ChatSettings cache = draftCache;
		if (cache != null) {
			String c = cache.get("newActivityContent"
					+ this.systemTypeCode);
			if (c != null && !"".equals(c)) {
				contentEditText.setText(c);
			}
		}
	}

	/**
	 * 根据布局底部位置变化判断键盘状态
	 */
	private void registerLayoutListener() {
		// Detects the soft keyboard by watching the mask layout's visible rectangle. For example,
		// if the first pass records a bottom of 1920 and a later pass measures 1100, the window
		// has shrunk and onKeyboardOpened runs; a bottom back at 1920 runs onKeyboardClosed.
		maskLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect viewRect = new Rect();
						maskLayout.getGlobalVisibleRect(viewRect);
						if (baselineBottom == Integer.MIN_VALUE) {// 基点
							baselineBottom = viewRect.bottom;
						} else {
							if (layoutShiftPending) {
								onKeyboardOpened();
								layoutShiftPending = false;
								return;
							} else {
								if (viewRect.bottom < baselineBottom) {
									onKeyboardOpened();
								} else {
									onKeyboardClosed();
								}
							}
						}
					}
				});
	}

	/**
	 * A no-op hook. It is called from the layout listener and from several close handlers in
	 * onClick.
	 */
	private void onKeyboardOpened() {
	}

	private void onKeyboardClosed() {
	}

	/**
	 * 初始化界面
	 */
	private void initFromIntent() {
		shareType = "NewEventShare";
		// nowTime is taken once, when the screen opens. setReminderMinutes compares against this
		// value, while the date picker and the selectionDate check compare against a fresh reading
		// of the clock.
		nowTime = DateUtils.getCurrentDateTime(); // 取系统当前时间
		currentTimeButton.setText(nowTime);
		selectedTime = nowTime;
		setDateText(nowTime, currentTimeButton);
		Intent intent = getIntent();
		accountId = intent.getStringExtra("accountId");// 客户id
		accountName = intent.getStringExtra("accountName");// 客户姓名
		contactId = intent.getStringExtra("contactId");// 联系人id
		contactName = intent.getStringExtra("contactName");// 联系人名字
		phoneNumber = intent.getStringExtra("phoneNumber");// 联系人电话
		address = intent.getStringExtra("address");// 位置
		activityId = intent.getStringExtra("activityId");// 活动id
		pageParam = intent.getStringExtra("pageTransParam");// 页面参数，标记是哪种类型的活动跳转过来，如查看综合剪影，任务类型添加活动
		finishedFlag = intent.getStringExtra("finished");// 完成状态
		systemTypeCode = intent.getIntExtra("systemTypeCode", 0); // 活动类型
		typeLabel = intent.getStringExtra("menuLabel");// 活动中文名称
		recordMenuShowFields = intent.getStringExtra("recordMenuShowFields");// 相关记录中文名称
		rongChannel = intent.getStringExtra("rongChannel");// 渠道
		principalId = intent.getStringExtra("principalId");
		String principalName = intent.getStringExtra("principalName");
		// For the chat channel the principal is fixed: it is shown without the close and no-value
		// icons, and onClick ignores taps on it.
		if (rongChannel != null && rongChannel.equals("rongMessage")) {
			principalLayout.setVisibility(View.VISIBLE);
			principalCloseIcon.setVisibility(View.GONE);
			principalNoValueIcon.setVisibility(View.GONE);
			principalText.setText(principalName);
		}
		// 设置事件类型
		pickerHelper.setParam("type", String.valueOf(systemTypeCode));
		// Chooses how the linked account and contact are shown. With both names the text is
		// "account - contact". With only an account name, loadAccountContacts fills in the contact
		// when that account has exactly one. With only a contact name the layout becomes visible
		// but keeps its default text.
		if (accountName != null && contactName != null && !"".equals(accountName)
				&& !"".equals(contactName) && null!=accountName && null!= contactName) {
			customRelativeLayout.setVisibility(View.VISIBLE);
			customText.setText(accountName + " - " + contactName);
			customCloseIcon.setVisibility(View.VISIBLE);
			customNoValueIcon.setVisibility(View.GONE);
		} else if (accountName != null && !accountName.equals("")) {
			customRelativeLayout.setVisibility(View.VISIBLE);
			customText.setText(accountName);
			customCloseIcon.setVisibility(View.VISIBLE);
			customNoValueIcon.setVisibility(View.GONE);
			loadAccountContacts();
		} else if (contactName != null && !contactName.equals("")) {
			customRelativeLayout.setVisibility(View.VISIBLE);
		} else if (!("".equals(accountName) && "".equals(contactName))
				&& (accountName != null || contactName != null)) {
		}
		// 处理关联关系内容
		String relateId = intent.getStringExtra("relateId");// 关联id，线索id，商机id等
		boolean isTask = intent.getBooleanExtra("isTask", false);
		// The related record's details load asynchronously; until they arrive, the caption passed
		// in recordMenuShowFields is shown. relateRecordContent is then overwritten by the same
		// caption.
		if (relateId != null && !"".equals(relateId)) {
			loadRelateRecordContent(relateId, isTask ? "Task" : "Activity");
			relateRecordContent = recordMenuShowFields;
			relateRecordText.setText(recordMenuShowFields);
			relateRecordCloseIcon.setVisibility(View.VISIBLE);
			relateRecordNoValueIcon.setVisibility(View.GONE);
		}
		// Called before the selectionDate handling below, so a selectionDate overrides the status
		// that applyPageParam sets here.
		applyPageParam();
		// 这里是多条活动关联到一条日常中
		if (activityId != null && !activityId.equals("")) {
			relativeRecordLayout.setVisibility(View.VISIBLE);
			loadRelatedActivity(String.format(
					" (activityId='%s') order by createdOn desc ",
					quoteLiteral(activityId)));
		}
		// Type 1 replaces the incoming label with the translated phone label before the title is
		// built. Type 2 starts location at once and clears autoLocate so that the toolbar's
		// location action does not restart it. Type 4 shows the principal row.
		switch (systemTypeCode) {
		case 1:
			// 设置电话类别
			typeLabel = LanguageManager.translate("activityTypePhone");
			break;
		case 2:
			positionLayout.setVisibility(View.VISIBLE);// 显示位置
			startLocation();// 开启定位
			autoLocate = false;
			break;
		case 4:
			principalLayout.setVisibility(View.VISIBLE);
			break;
		}
		// 标题设置
		typeTitleText.setText(LanguageManager.translate("newAdd") + typeLabel);
		// 去掉系统类型为6的常用语选项
		if (systemTypeCode == 6) {
			quickWordButton.setVisibility(View.GONE);
			scheduleLayout.setVisibility(View.GONE);
			scheduleSplitView.setVisibility(View.GONE);
		} else {
			quickWordButton.setVisibility(View.VISIBLE);
		}
		if (systemTypeCode > 9) {
			positionLayout.setVisibility(View.VISIBLE);// 显示位置
			startLocation();
			autoLocate = false;
		}
		// 传入了选择的日期时
		selectionDate = intent.getStringExtra("selectionDate");
		// The chosen date is compared with the live clock. If the date is, for example, an hour
		// ago, the record becomes completed with no reminder; if it is later than now, the record
		// becomes a to-do with the reminder row shown. Either way selectedTime takes the chosen
		// date.
		if (selectionDate != null && !"".equals(selectionDate)) {
			long currentDate = DateUtils.parseDateTime(
					DateUtils.getCurrentDateTime()).getTime();// 当前时间
			long selectedDate = DateUtils.parseDateTimeMinute(selectionDate)
					.getTime();// 选择的时间
			selectedTime = selectionDate;
			// 当当前时间大于所选择的时间时候，日常状态为完成
			if (currentDate > selectedDate) {
				statusIcon.setText("\ue834");
				finishedFlag = "1";
				currentTimeButton.setVisibility(View.GONE);
				currentTimeButton.setText("");
				reminderMinutes = null;
				timeContentText.setText(LanguageManager.translate("noReminder"));
				timeIcon.setVisibility(View.GONE);
				timeContentText.setVisibility(View.GONE);
				statusText.setText(LanguageManager.translate("complete"));
				setDateText(selectionDate, currentTimeButton);
			} else {
				statusIcon.setText("\ue835");
				finishedFlag = "0";
				timeContentText.setVisibility(View.VISIBLE);
				timeIcon.setVisibility(View.VISIBLE);
				statusText.setText(LanguageManager.translate("todo"));
				setDateText(selectionDate, currentTimeButton);
			}
		}
	}

	/**
	 * 加载关联记录详情
	 * 
	 * @param relateId
	 *            关联id，如线索id
	 * @param module
	 *            关联所属表
	 */
	private void loadRelateRecordContent(final String relateId,
			final String module) {
		// Asks the server for the account and contact linked to a related record, then shows them
		// with the same rules as initFromIntent. relateRecordId is adopted only once the response
		// parses as JSON.
		RequestParams params = new RequestParams();
		params.put("relateId", relateId);
		params.put("module", module);
		HttpUtils.post("mobileApp/getRelateRecordContentById", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {

						if (!JsonUtils.hasError(content)) {
							JSONObject mObject = null;
							String relatedContactName = null;
							String relatedAccountName = null;
							try {
								mObject = new JSONObject(content);
								relateRecordId = relateId;
								if (mObject.has("contactId")) {
									contactId = mObject.getString("contactId");
									relatedContactName = mObject
											.getString("contactName");
								}
								// If the accountId key is missing, getString throws here after
								// contactId has already been set; the finally block still tries to
								// read accountName.
								accountId = mObject.getString("accountId");
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("NewApprovalActivity", "无关联联系人");
							} finally {
								// Nested finally blocks make sure the display step runs whichever
								// lookups failed; a missing name stays null and drops that branch.
								try {
									relatedAccountName = mObject
											.getString("accountName");
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("NewApprovalActivity", "无关联客户");
								} finally {
									if (!"".equals(relatedAccountName)
											&& !"".equals(relatedContactName)
											&& relatedAccountName != null
											&& relatedContactName != null) {
										customRelativeLayout
												.setVisibility(View.VISIBLE);
										customText.setText(relatedAccountName + " - "
												+ relatedContactName);
										customCloseIcon
												.setVisibility(View.VISIBLE);
										customNoValueIcon
												.setVisibility(View.GONE);
									} else if (relatedAccountName != null
											&& !relatedAccountName.equals("")) {
										customRelativeLayout
												.setVisibility(View.VISIBLE);
										customText.setText(relatedAccountName);
										customCloseIcon
												.setVisibility(View.VISIBLE);
										customNoValueIcon
												.setVisibility(View.GONE);
										// An account without a contact name triggers the same
										// one-contact lookup that initFromIntent uses.
										loadAccountContacts();
									} else if (relatedContactName != null
											&& !relatedContactName.equals("")) {
										customRelativeLayout
												.setVisibility(View.VISIBLE);
									} else if (("".equals(relatedAccountName)
											&& "".equals(relatedContactName))
											|| (relatedAccountName != null || relatedContactName != null)) {
									}
								}
							}
						} else {
							ToastUtils.showToast(EventActivity.this,
									JsonUtils.getMessage(content, ""));
						}
					}
				});
	}

	/**
	 * 加载联系人，当客户已经动态填充的情况下
	 */
	private void loadAccountContacts() {
		// Queries up to 20 contacts of accountId, newest first. Only when exactly one comes back
		// does it adopt that contact and show "account - contact"; with zero or several contacts
		// the display is left as it was.
		RequestParams params = new RequestParams();

		String criteria = String
				.format("(1=1) and (accountId='%1$s') order by createdOn desc ",
						quoteLiteral(accountId));
		params.put("firstResult", 0);
		params.put("maxResults", 20);
		params.put("entityName", "Contact");
		params.put(
				"fieldNames",
				"contactName@@@accountId@@@jobTitle@@@mobilePhone@@@phone@@@email@@@birthday@@@address@@@QQ@@@weibo@@@city");
		params.put("criteria", criteria);

		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtils.logDebug("AsyncHttpClient", content);
						if (JsonUtils.hasError(content)) {
							Toast.makeText(EventActivity.this,
									JsonUtils.getMessage(content, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							DynamicListViewJsonEntity DLFJ = JsonUtils
									.parseEntity(content);
							if (DLFJ.getData().size() == 1) {
								Map<String, String> map = DLFJ.getData().get(0);
								contactId = map.get("contactId");
								contactName = map.get("contactName");
								// In list rows the accountId column holds the account's display
								// name, and accountId-value holds the id itself.
								accountId = map.get("accountId-value");
								accountName = map.get("accountId");
								customText.setText(accountName + " - "
										+ contactName);
							}
						}
					}
				});
	}

	/**
	 * 转义查询条件中字符串字面量的单引号
	 */
	private static String quoteLiteral(String value) {
		// Doubles each single quote so that the value can sit inside a quoted SQL-style literal:
		// a'b becomes a''b. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 加载活动记录列表
	 * 
	 * @param criteria
	 *            查询条件
	 */
	private void loadRelatedActivity(String criteria) {
		// Asks for at most one Activity row matching criteria. DynamicListViewFiller binds its
		// fields into views whose ids start with event_relative_record_, and the avatar and
		// creation time come from that first row.
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 1);
		params.put("entityName", "Activity");
		params.put("fieldNames", listFieldNames);
		params.put("criteria", criteria);
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							Toast.makeText(EventActivity.this,
									JsonUtils.getMessage(content, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							LogUtils.logDebug("response", content);
							relatedRecordData = JsonUtils.parseEntity(content);
							DynamicListViewFiller.bindFields(relatedRecordData,
									"event_relative_record_",
									relativeRecordLayout);
							String path = relatedRecordData.getData().get(0)
									.get("myAvatar");
							String dateTime = relatedRecordData.getData()
									.get(0).get("createdOn");
							// The creation time goes through setDateText only when it is present,
							// because setDateText reads a fixed character position from the
							// string.
							if (dateTime != null && !dateTime.equals("")) {
								setDateText(dateTime, relativeCreatedOnText);
							}
							loadAvatar(path, relativeHeadImage);
						}
					}
				});
	}

	/**
	 * Does nothing for a null or empty path, so the view keeps its current image. Otherwise the
	 * view is tagged with the encoded URL and the image is loaded with the default avatar as both
	 * placeholder and error image.
	 */
	private void loadAvatar(String path, ImageView headImage) {
		if (path != null && !"".equals(path)) {
			headImage.setTag(FileTransfer.encodeFileUrl(path));
			int avatarId = R.drawable.default_avatar;
			ImageLoader.displayImageWithError(EventActivity.this, headImage,
					path, avatarId, avatarId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and after every return from another screen, so it hides the account
		// and contact row for feeds even when initFromIntent or a selection result has made it
		// visible.
		hideForFeedType();// feed类型隐藏关联客户布局
	}

	/**
	 * feed类型隐藏关联客户布局
	 */
	private void hideForFeedType() {
		if (systemTypeCode == 6) {
			customRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 跳转页面不同，提醒，完成状态均需要设置
	 */
	private void applyPageParam() {
		// Sets the starting status from pageParam. addEventParam and homePage or phoneDroupPage
		// start completed, viewGraphParam starts as to-do, and viewGraphEditParam follows the
		// incoming finished flag. pageParam must be present, because equals is called on it.
		if (pageParam.equals("addEventParam")) {
			statusIcon.setText("\ue834");// 图标显示已完成
			setCompletedState();
			resetCurrentTime();
			if (systemTypeCode == 4) {
				todoEnabled = false;
				statusIcon.setText("\ue835");
				setTodoState();
				showCurrentTime();
			} else if (systemTypeCode == 6) {// feed事件
				currentTimeButton.setClickable(false);
				customRelativeLayout.setVisibility(View.GONE);
				accomplishTimeLayout.setVisibility(View.GONE);
				relateRecordLayout.setVisibility(View.GONE);
			}
		} else if (pageParam.equals("viewGraphParam")) {
			statusIcon.setText("\ue835");
			setTodoState();
			showCurrentTime();
		} else if (pageParam.equals("homePage")
				|| pageParam.equals("phoneDroupPage")) {
			statusIcon.setText("\ue834");// 图标显示已完成
			setCompletedState();
			resetCurrentTime();
		} else if (pageParam.equals("viewGraphEditParam")
				&& finishedFlag.equals("0")) {// 显示时间
			showCurrentTime();
			setTodoState();
		} else if (pageParam.equals("viewGraphEditParam")
				&& finishedFlag.equals("1")) {// 完成
			resetCurrentTime();
			setCompletedState();
		}
	}

	/**
	 * 完成状态
	 */
	private void setCompletedState() {
		// Also resets selectedTime to nowTime, so a time picked earlier is discarded when the
		// status switches to completed. Clearing reminderMinutes means a completed record is saved
		// without a reminder.
		finishedFlag = "1";// 任务状态（"1"代表完成，"0"代表未完成）
		selectedTime = nowTime;
		currentTimeButton.setVisibility(View.GONE);// 不设置完成时间
		currentTimeButton.setText("");// 不设置完成时间
		reminderMinutes = null;// 已完成任务，不设置提醒
		// 默认显示无提醒
		timeContentText.setText(LanguageManager.translate("noReminder"));
		timeIcon.setVisibility(View.GONE);
		timeContentText.setVisibility(View.GONE);
		statusText.setText(LanguageManager.translate("complete"));
	}

	/**
	 * 待办
	 */
	private void setTodoState() {
		// Unlike setCompletedState, this leaves selectedTime and the reminder as they are.
		timeContentText.setVisibility(View.VISIBLE);
		timeIcon.setVisibility(View.VISIBLE);
		finishedFlag = "0";// 任务状态（"1"代表完成，"0"代表未完成）
		statusText.setText(LanguageManager.translate("todo"));
	}

	/**
	 * 显示当前时间
	 */
	private void showCurrentTime() {
		// Calls the same method as resetCurrentTime; the two names are kept for the two status
		// paths.
		setDateText(nowTime, currentTimeButton);
	}

	/**
	 * 重置当前时间
	 */
	private void resetCurrentTime() {
		setDateText(nowTime, currentTimeButton);
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindClickListeners() {
		// The activity itself handles these views' clicks in onClick, which is overridden below.
		mainEditLayout.setOnClickListener(this);
		handleLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		customRelativeLayout.setOnClickListener(this);
		currentTimeButton.setOnClickListener(this);
		tagsCloseIcon.setOnClickListener(this);
		relateRecordCloseIcon.setOnClickListener(this);
		customCloseIcon.setOnClickListener(this);
		positionCloseIcon.setOnClickListener(this);
		principalText.setOnClickListener(this);
		quickWordButton.setOnClickListener(this);
		principalLayout.setOnClickListener(this);
		relateRecordLayout.setOnClickListener(this);
		principalCloseIcon.setOnClickListener(this);
		// 提醒图标
		timeIcon.setOnClickListener(this);
		// 跟进进度
		scheduleLayout.setOnClickListener(this);
		// 设置滑动
		contentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.event_activity_content_et:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					break;
				}
				return false;
			}
		});
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleStatus();
			}
		});
		statusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleStatus();
			}
		});
		saveButton.setOnClickListener(new ThrottledClickListener() {
			// 防止重复提交
			@Override
			protected void onSingleClick(View v) {
				saveEvent();
			}
		});
		// 内容输入监听，保存草稿
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String draftText = s.toString();
				if (draftText != null) {
					saveDraft(draftText);
				}
			}
		});
	}
	
	private ChatSettings draftCache;
	
	/**
	 * The key includes the type code, so each type keeps its own draft; for example, type 2 uses
	 * newActivityContent2. postRequest passes an empty string to clear the draft after a
	 * successful save.
	 */
	public void saveDraft(String draft) {
		if (draftCache != null) {
			draftCache = new ChatSettings(this, "NewEventContent");
		}
		draftCache.put("newActivityContent"
				+ this.systemTypeCode, draft);
	}

	/**
	 * 选择标签
	 */
	@Override
	protected void onTagClick() {
		// The tag picker is told which entity the tags belong to, from systemTypeCode: 4 is Task,
		// 6 is Feed and any other value is Activity. The current tag text is passed so that the
		// picker can preselect it.
		super.onTagClick();
		Intent intent = new Intent(this, SelectTagActivity.class);
		if (systemTypeCode == 4) {
			intent.putExtra("entityName", "Task");
		} else if (systemTypeCode == 6) {
			intent.putExtra("entityName", "Feed");
		} else {
			intent.putExtra("entityName", "Activity");
		}
		intent.putExtra("tags", tagContentText.getText().toString());
		startActivityForResult(intent, UPDATE_TAG_CONTANINER);
		ActivityTransitions.transitionIn(this);
	}

	/**
	 * 加载常用语弹出列表
	 * 
	 * @param anchorView
	 *            弹出位置
	 */
	private void loadQuickWords(final View anchorView) {
		// Fetches up to 100 quick words for this entity type, either shared with all users or
		// created by the current user. It builds the popup labels and a matching list of full
		// texts, and adds one last entry that opens the quick-word manager.
		String entityType = "Activity";// 事件类型
		if (systemTypeCode == 4) {
			entityType = "Task";// 任务类型
		} else if (systemTypeCode == 6) {
			entityType = "Feed";
		}
		String criteria = String.format(" entityName = '" + entityType
				+ "' and (applyToAll = 1 or createdBy='%s') "
				+ "order by createdOn desc ", WiseApplication.getUserId());
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 100);
		params.put("entityName", "QuickWord");
		params.put("fieldNames", "content");
		params.put("criteria", criteria);
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							Toast.makeText(EventActivity.this,
									JsonUtils.getMessage(content, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							LogUtils.logDebug("response", content);
							List<Map<String, String>> list = JsonUtils
									.parseEntity(content).getData();
							quickWordLabels = new ArrayList<String>();
							final List<String> values = new ArrayList<String>();
							if (list.size() > 0) {
								// A stored order of quick-word ids, separated by $$$, comes first.
								// For example, a stored "b$$$a" with server rows a, b and c gives
								// b, a, c: the first loop adds the listed ids in stored order and
								// the second loop adds the rest in server order.
								SharedPreferences preferences = getSharedPreferences(
										"QuickWordSort", 0);
								String listStr = preferences.getString(
										"quickword", "");
								if (listStr != null && listStr.length() > 0) {
									String[] listSort = listStr
											.split("\\$\\$\\$");
									for (int j = 0; j < listSort.length; j++) {
										for (Map<String, String> map : list) {
											String quickId = map
													.get("quickWordId");
											if (listSort[j].equals(quickId)) {
												// Labels longer than 16 characters are cut to their
												// first 16 characters; values keeps the full text so
												// that the choice inserts the whole phrase.
												if (map.get("content").length() > 16) {
													quickWordLabels
															.add(map.get(
																	"content")
																	.substring(
																			0,
																			16));
												} else {
													quickWordLabels.add(map
															.get("content"));
												}
												values.add(map.get("content"));
											}
										}
									}
									for (Map<String, String> map : list) {
										String quickId = map.get("quickWordId");
										String quickContent = map.get("content");
										if (!Arrays.asList(listSort).contains(
												quickId)) {
											if (quickContent.length() > 16) {
												quickWordLabels.add(quickContent
														.substring(0, 16));
											} else {
												quickWordLabels.add(quickContent);
											}
											values.add(quickContent);
										}
									}
								} else {
									for (Map<String, String> map : list) {
										if (map.get("content").length() > 16) {
											quickWordLabels.add(map.get(
													"content").substring(0, 16));
										} else {
											quickWordLabels.add(map
													.get("content"));
										}
										values.add(map.get("content"));
									}
								}
								// The management entry is always the last item, so its position
								// never collides with a quick word's position.
								quickWordLabels.add(LanguageManager
										.translateWithFallback("setting",
												"quickPhrase"));
								values.add(LanguageManager.translateWithFallback(
										"setting", "quickPhrase"));
							} else {
								quickWordLabels.add(LanguageManager
										.translateWithFallback("setting",
												"quickPhrase"));
								values.add(LanguageManager.translateWithFallback(
										"setting", "quickPhrase"));
							}
							QuickActionPopup2.show(anchorView.getContext(),
									anchorView, quickWordLabels,
									LanguageManager.translateWithFallback(
											"pleaseSelect", "quickPhrase"),
									new ItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> adapterView,
												View view, int position, long id) {
											String reminder = quickWordLabels
													.get(position);
											String quickWord = contentEditText
													.getText().toString();
											// The entry is recognised by comparing the label with
											// the translated management text. Any other choice
											// appends the full phrase to the existing content and
											// moves the cursor to the end.
											if (!reminder
													.equals(LanguageManager
															.translateWithFallback(
																	"setting",
																	"quickPhrase"))) {
												// 标签可能被截断，按位置取完整内容
												String content = values.get(position);
												String newContent = quickWord
														+ content;
												contentEditText
														.setText(newContent);
												contentEditText
														.setSelection(newContent
																.length());
												return;
											} else {
												// Opens the quick-word manager for the same entity
												// type, using the same type-to-entity mapping as
												// onTagClick.
												Intent intent = new Intent(EventActivity.this,
														NewManageQuickWordActivity.class);
												if (systemTypeCode == 4) {
													intent.putExtra(
															"entityName",
															"Task");
												} else if (systemTypeCode == 6) {
													intent.putExtra(
															"entityName",
															"Feed");
												} else {
													intent.putExtra(
															"entityName",
															"Activity");
												}
												startActivity(intent);
												ActivityTransitions
														.transitionIn(EventActivity.this);
												return;
											}
										}
									});
						}
					}
				});
	}

	/**
	 * 弹出关联记录列表
	 */
	private void pickRelateRecord() {
		// Feeds have no related record. For other types the list is fetched first only to check
		// that it is not empty; the raw JSON is then passed to the search screen, whose choice
		// returns with request code 4001 and result code 4002.
		if (systemTypeCode != 6) { // 不在feed事件的情况下
			RequestParams params = new RequestParams();
			params.put("entityName",
					systemTypeCode == 4 ? "Task" : "Activity");
			HttpUtils.post("mobileApp/getRelateRecordList", params,
					new WiseResponseHandler() {
						@Override
						public void onSuccess(String content) {
							if (JsonUtils.hasError(content)) {
								Toast.makeText(EventActivity.this,
										JsonUtils.getMessage(content, ""),
										Toast.LENGTH_SHORT).show();
							} else {
								List<RelateRecordEntity> list = JsonUtils
										.parseList(
												content,
												new TypeToken<List<RelateRecordEntity>>() {
												});
								if (list.size() < 1) {
									Toast.makeText(EventActivity.this,
											LanguageManager.translate("noData"),
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(EventActivity.this,
											RelateRecordSearchActivity.class);
									intent.putExtra("relatedId", accountId);
									intent.putExtra("relateRecordList", content);
									startActivityForResult(intent, 4001);
									ActivityTransitions.transitionIn(EventActivity.this);
								}
							}
						}
					});
		}
	}

	/**
	 * 显示提醒时间选择列表
	 * 
	 * @param anchorView
	 *            弹出位置
	 */
	private void showReminderPicker(final View anchorView) {
		// The labels are rebuilt on each call. A choice is mapped back by comparing its text with
		// each translated label, and the last option, 2880 minutes, is two days ahead.
		reminderLabels = new ArrayList<String>();
		reminderLabels.add(LanguageManager.translate("noReminder"));
		reminderLabels.add(LanguageManager.translate("ontime"));
		reminderLabels.add(LanguageManager.translate("5minutesInAdvance"));
		reminderLabels.add(LanguageManager.translate("10minutesInAdvance"));
		reminderLabels.add(LanguageManager.translate("30minutesInAdvance"));
		reminderLabels.add(LanguageManager.translate("60minutesInAdvance"));
		reminderLabels.add(LanguageManager.translate("120minutesInAdvance"));
		reminderLabels.add(LanguageManager.translate("360minutesInAdvance"));
		reminderLabels.add(LanguageManager.translate("1440minutesInAdvance"));
		reminderLabels.add(LanguageManager.translate("2880minutesInAdvance"));
		// Whatever the reminder text currently shows is passed as the popup's default selection.
		String defaultLabel = timeContentText.getText().toString();
		QuickActionPopup2.show(anchorView.getContext(), anchorView,
				reminderLabels,
				LanguageManager.translate("selectReminderTime"), defaultLabel,
				new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						String reminder = reminderLabels.get(position);
						if (reminder.equals(LanguageManager
								.translate("noReminder"))) {
							reminderMinutes = null;
							timeContentText.setText(LanguageManager
									.translate("noReminder"));
						} else if (reminder.equals(LanguageManager
								.translate("ontime"))) {
							setReminderMinutes(0,
									LanguageManager.translate("ontime"));
						} else if (reminder.equals(LanguageManager
								.translate("5minutesInAdvance"))) {
							setReminderMinutes(
									5,
									LanguageManager
											.translate("5minutesInAdvance"));
						} else if (reminder.equals(LanguageManager
								.translate("10minutesInAdvance"))) {
							setReminderMinutes(
									10,
									LanguageManager
											.translate("10minutesInAdvance"));
						} else if (reminder.equals(LanguageManager
								.translate("30minutesInAdvance"))) {
							setReminderMinutes(
									30,
									LanguageManager
											.translate("30minutesInAdvance"));
						} else if (reminder.equals(LanguageManager
								.translate("60minutesInAdvance"))) {
							setReminderMinutes(
									60,
									LanguageManager
											.translate("60minutesInAdvance"));
						} else if (reminder.equals(LanguageManager
								.translate("120minutesInAdvance"))) {
							setReminderMinutes(
									120,
									LanguageManager
											.translate("120minutesInAdvance"));
						} else if (reminder.equals(LanguageManager
								.translate("360minutesInAdvance"))) {
							setReminderMinutes(
									360,
									LanguageManager
											.translate("360minutesInAdvance"));
						} else if (reminder.equals(LanguageManager
								.translate("1440minutesInAdvance"))) {
							setReminderMinutes(
									1440,
									LanguageManager
											.translate("1440minutesInAdvance"));
						} else if (reminder.equals(LanguageManager
								.translate("2880minutesInAdvance"))) {
							setReminderMinutes(
									2880,
									LanguageManager
											.translate("2880minutesInAdvance"));
						}
					}
				});
	}

	/**
	 * 切换完成与待办状态
	 */
	private void toggleStatus() {
		// The icon and state always switch together: a switch to to-do shows the reminder row, and
		// a switch to completed clears the reminder and resets selectedTime.
		if (todoEnabled) {
			todoEnabled = false;
			setTodoState();
			showCurrentTime();
			statusIcon.setText("\ue835");
		} else {
			todoEnabled = true;
			statusIcon.setText("\ue834");
			setCompletedState();
			resetCurrentTime();
		}
	}

	@Override
	public void updateProgress(int progress, int max) {
		// The bar's scale is fixed at 100 whatever max is; max only decides whether the bar is
		// updated. When progress reaches max, this method leaves the bar as it is.
		if (progress < max) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Receives the ReminderService instance through its binder once the bind from onCreate
	 * completes.
	 */
	ServiceConnection reminderConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ReminderService.ReminderBinder binder = (ReminderService.ReminderBinder) service;
			reminderService = binder.getService();
		}
	};
	private ReminderService reminderService;

	/**
	 * 设置提醒时间
	 * 
	 * @param minutes
	 *            提前的分钟数
	 * @param message
	 *            显示文本
	 */
	private void setReminderMinutes(int minutes, String message) {
		// Both times are parsed at minute precision, and now means nowTime, the moment the screen
		// opened. For example, with selectedTime 10:00 and nowTime 09:40, 30 minutes gives an
		// alarm at 09:30, which is rejected, while 10 minutes gives 09:50, which is accepted as
		// "10".
		long selectedDate = DateUtils.parseDateTimeMinute(selectedTime).getTime();
		long currentDate = DateUtils.parseDateTimeMinute(nowTime).getTime();
		// 选择的时间必须大于当前时间
		if (selectedDate > currentDate) {
			// 提醒时间必须大于当前时间
			long selectedAlarmDate = selectedDate - minutes * 60 * 1000;
			if (selectedAlarmDate > currentDate) {
				reminderMinutes = String.valueOf(minutes);
				timeContentText.setVisibility(View.VISIBLE);
				timeContentText.setText(message);
			} else {
				reminderMinutes = null;
				timeContentText.setText(LanguageManager
						.translate("noReminder"));
				ToastUtils
						.showToast(this, LanguageManager
								.translate("reminderTimeMustNotExceedScheduledTime"));
			}
		} else {
			reminderMinutes = null;
			timeContentText.setText(LanguageManager.translate("noReminder"));
			ToastUtils.showToast(this,
					LanguageManager.translate("setTimeNotLessThanCurrentTime"));
		}
	}

	/**
	 * Must run before anything else touches the views. The translated default texts set here also
	 * act as "unset" markers: saveEvent and submitActivity compare the follow-up and principal
	 * labels with them.
	 */
	private void bindViews() {
		maskLayout = (FrameLayout) findViewById(R.id.event_activity_mask_lay);
		handleLayout = (RelativeLayout) findViewById(R.id.event_activity_handle_lay);
		mainEditLayout = (RelativeLayout) findViewById(R.id.event_main_edit);
		relativeRecordLayout = (RelativeLayout) findViewById(R.id.event_relative_record_lay);
		tagsLayout = (LinearLayout) findViewById(R.id.event_activity_tags_lay);
		relateRecordLayout = (RelativeLayout) findViewById(R.id.event_activity_relate_record_rl);
		customRelativeLayout = (RelativeLayout) findViewById(R.id.event_activity_people_content_parent_lay);
		positionLayout = (RelativeLayout) findViewById(R.id.event_activity_position_lay);
		principalLayout = (RelativeLayout) findViewById(R.id.event_activity_principal_lay);

		attachGrid = (PhotoDragGridView) findViewById(R.id.event_activity_attach_container_layout);
		voiceGrid = (PhotoDragGridView) findViewById(R.id.event_activity_voice_container_layout);
		photoGrid = (PhotoDragGridView) findViewById(R.id.event_activity_photo_container_layout);
		positionCloseIcon = (GoogleIconTextView) findViewById(R.id.event_activity_position_close);
		customCloseIcon = (GoogleIconTextView) findViewById(R.id.event_activity_custom_relative_close);
		customNoValueIcon = (GoogleIconTextView) findViewById(R.id.event_activity_custom_relative_no_value);
		tagsCloseIcon = (GoogleIconTextView) findViewById(R.id.event_activity_tags_close);
		relateRecordCloseIcon = (GoogleIconTextView) findViewById(R.id.event_activity_relate_record_close);
		relateRecordNoValueIcon = (GoogleIconTextView) findViewById(R.id.event_activity_relate_record_close_no_value);

		relativeHeadImage = (ImageView) findViewById(R.id.event_relative_record_head_img);
		statusIcon = (GoogleIconTextView) findViewById(R.id.event_activity_status_img);
		backButton = (ImageView) findViewById(R.id.event_activity_back_btn);
		typeTitleText = (TextView) findViewById(R.id.event_activity_type_title_tv);
		tagContentText = (TextView) findViewById(R.id.event_activity_tag_content);
		relateRecordText = (TextView) findViewById(R.id.event_activity_relate_record_content);
		principalText = (TextView) findViewById(R.id.event_activity_principal_content);
		statusText = (TextView) findViewById(R.id.event_activity_status);
		customText = (TextView) findViewById(R.id.event_activity_custom_content);
		currentTimeButton = (Button) findViewById(R.id.event_activity_current_time);
		positionText = (TextView) findViewById(R.id.event_activity_select_position);
		relativeCreatedOnText = (TextView) findViewById(R.id.event_relative_record_tvCreatedOn);
		saveButton = (Button) findViewById(R.id.event_activity_save_btn);
		contentEditText = (EditText) findViewById(R.id.event_activity_content_et);
		progressBar = (ProgressBar) findViewById(R.id.event_progressbar);
		tagSplitView = findViewById(R.id.event_activty_tag_split);
		quickWordButton = (TextView) findViewById(R.id.event_activity_quick_word_btn);
		principalCloseIcon = (GoogleIconTextView) findViewById(R.id.event_activity_principal_close);
		principalNoValueIcon = (GoogleIconTextView) findViewById(R.id.event_activity_principal_close_no_value);

		timeIcon = (GoogleIconTextView) findViewById(R.id.event_activity_time_img);
		timeContentText = (TextView) findViewById(R.id.event_activity_time_content);
		accomplishTimeLayout = (RelativeLayout) findViewById(R.id.event_activity_accomplish_time_rl);
		scheduleLayout = (LinearLayout) findViewById(R.id.event_activity_event_schedule_lay);
		scheduleSplitView = findViewById(R.id.event_activty_event_schedule_split);
		scheduleContentText = (TextView) findViewById(R.id.event_activity_event_schedule_content);
		saveButton.setText(LanguageManager.translate("save"));
		contentEditText.setHint(LanguageManager.translate("enterContent"));
		quickWordButton.setText(LanguageManager.translate("quickPhrase"));
		scheduleContentText.setText(LanguageManager
				.translate("followupProgress"));
		statusText.setText(LanguageManager.translate("todo"));
		timeContentText.setText(LanguageManager.translate("noReminder"));
		customText.setText(LanguageManager.translate("relateAccount"));
		relateRecordText.setText(LanguageManager.translate("relateBusiness"));
		principalText.setText(LanguageManager.translate("personInCharge"));

		// Created here because initFromIntent calls setParam on it.
		pickerHelper = new AccountPreferences(this);

		bottomToolbar = (WorkToolbar) findViewById(R.id.event_activity_bottom_tool_bar);
		// The toolbar works on the content field and reports its actions back to this activity.
		bottomToolbar.setInputEditText(contentEditText);
		bottomToolbar.setOnWorkToolBarListeners(this);
		// 显示软键盘
		showKeyboard();
	}

	/**
	 * 位置信息
	 */
	private static String locationTitle;
	private static String locationAddress;
	private static String locationCoordinates;
	private LocationClient locationClient;

	/**
	 * 更新位置信息
	 * 
	 * @param formattedAddress
	 *            地址
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 */
	public static void updateLocation(String formattedAddress, String lat,
			String lng) {
		// The visible address follows each non-empty result. The stored address and coordinates
		// are set only while they are empty, so the first fix is the one saved until the close
		// icon clears it; for example, lat "1.5" and lng "2.5" are stored as "1.5,2.5".
		if (formattedAddress != null && !formattedAddress.equals("")) {
			positionText.setText(formattedAddress);
			// 位置信息显示
			positionLayout.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(locationAddress)) {
			EventActivity.locationAddress = formattedAddress;
		}
		if (TextUtils.isEmpty(locationCoordinates)) {
			EventActivity.locationCoordinates = lat + "," + lng;
		}
	}

	/**
	 * 百度定位服务
	 */
	public void startLocation() {
		// Any running client is stopped first so that only one client feeds the listener. The
		// client is set up with GPS, address and location description, then started, and
		// requestLocation asks for an immediate fix.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(eventLogger);
		LocationClientOption locationClientOption = new LocationClientOption();
		/* 打开Gps */
		locationClientOption.setOpenGps(true);
		locationClientOption.setCoorType("bd09ll");
		locationClientOption.setAddrType("all");
		locationClientOption.setIsNeedAddress(true);
		locationClientOption.setIsNeedLocationDescribe(true);
		// The client asks for a fix every 500 ms and keeps going until stop() in onDestroy or a restart.
		locationClientOption.setScanSpan(500);
		locationClient.setLocOption(locationClientOption);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 显示软键盘
	 */
	public void showKeyboard() {
		// Focus must be requested before showSoftInput, because the input method shows only for
		// the focused view.
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) contentEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(contentEditText, 0);
	}

	/**
	 * 连接到联系人选择Activity
	 * 
	 * @param selectParam
	 *            选择的参数
	 * @param requestCode
	 *            请求码
	 */
	private void startSelectContact(String selectParam, int requestCode) {
		// 跳转到通讯录进行选择
		Intent intent = new Intent(this, SelectAddressBookContactActivity.class);
		// The caller's name and the selection mode tell the address-book screen how to behave; the
		// request code routes the result in onActivityResult, where 1015 is the principal.
		intent.putExtra("selectfromActivity", "EventActivity");
		intent.putExtra("selectParam", selectParam);
		startActivityForResult(intent, requestCode);
		ActivityTransitions.transitionIn(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the switch below handles only this screen's own
		// ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.event_activity_back_btn: {// 退出
			DialogUtils.showExitDialog(this,
					LanguageManager.translate("ExitEditorWillNotSave"),
					"createEvent", (String) null).show();
			break;
		}
		case R.id.event_main_edit:// 点击编辑区显示输入法
			showKeyboard();
			break;
		case R.id.event_activity_quick_word_btn:// 常用语
			loadQuickWords(v);
			break;
		case R.id.event_activity_position_close: // 关闭位置信息
			// Clearing the stored coordinates and address lets the next location result fill them
			// again, and resetting autoLocate lets the toolbar's location action start location
			// once more.
			onKeyboardOpened();
			positionCloseIcon.setVisibility(View.GONE);
			positionText.setText(LanguageManager.translate("insertAddress"));
			locationCoordinates = null;
			locationAddress = null;
			autoLocate = true;
			break;
		case R.id.event_activity_event_schedule_lay:// 跟进进度
			showFollowupPicker(v);
			break;
		case R.id.event_activity_tags_close: {
			onKeyboardOpened();
			tagSplitView.setVisibility(View.GONE);
			tagsLayout.setVisibility(View.GONE);
			tagContentText.setText("");
			// Clears the inherited tags value, which submitActivity sends, together with the shown
			// tag text.
			tags = null;
			break;
		}
		case R.id.event_activity_current_time: {
			// The picker's choice is checked against the live clock, not against nowTime.
			PickerUtils.showDateTimeDialog(EventActivity.this, true,
					new PickerUtils.ValueCallback2() {
						@Override
						public void onValueSelected(String date) {
							// selectedTime is updated only when the pick passes validation.
							long currentDate = DateUtils.parseDateTime(
									DateUtils.getCurrentDateTime()).getTime();
							long selectedDate = DateUtils.parseDateTimeMinute(date)
									.getTime();
							// A completed item must get a time before now, and a to-do item a time
							// after now. Otherwise the button and selectedTime keep their old values.
							if (finishedFlag.equals("1")) {
								// 完成状态的任务 选择完成日期必须小于当前时间
								if (selectedDate < currentDate) {
									selectedTime = date;
									setDateText(date, currentTimeButton);
								} else {
									ToastUtils
											.showToast(
													EventActivity.this,
													LanguageManager
															.translate("setTimeNotGreaterThanCurrentTime"));
								}
							} else {
								// 待办事项\提醒时间必须比当前时间大
								if (selectedDate > currentDate) {
									selectedTime = date;
									setDateText(date, currentTimeButton);
								} else {
									ToastUtils
											.showToast(
													EventActivity.this,
													LanguageManager
															.translate("setTimeNotLessThanCurrentTime"));
								}
							}
						}
					});
			break;
		}
		case R.id.event_activity_time_img:
			// The keyboard is hidden before the reminder popup opens so that it does not cover the
			// list.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view there is no keyboard to hide.
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			showReminderPicker(v);
			break;
		case R.id.event_activity_people_content_parent_lay: {
			// The account and contact picker reports back with request code 1001, and
			// onActivityResult accepts both RESULT_OK and 200 from it.
			Intent intent = new Intent(EventActivity.this, SelectContactOrAccountActivity.class);
			intent.putExtra("selectfromActivity", "TestActivity");
			intent.putExtra("pagerIndex", 1);
			startActivityForResult(intent, 1001);
			ActivityTransitions.transitionIn(EventActivity.this);
			break;
		}
		case R.id.event_activity_custom_relative_close: {
			onKeyboardOpened();
			customText.setVisibility(View.VISIBLE);
			customText.setText(LanguageManager.translate("relateAccount"));
			customCloseIcon.setVisibility(View.GONE);
			customNoValueIcon.setVisibility(View.VISIBLE);
			// Only the ids are cleared; the name fields keep their old values, which the display
			// does not use after this.
			accountId = null;
			contactId = null;
			break;
		}
		case R.id.event_activity_relate_record_rl:// 关联记录内容 选择
			pickRelateRecord();
			break;
		case R.id.event_activity_relate_record_close: {
			onKeyboardOpened();
			relateRecordCloseIcon.setVisibility(View.GONE);
			relateRecordNoValueIcon.setVisibility(View.VISIBLE);
			relateRecordContent = null;
			relateRecordId = null;
			relateRecordText.setText(LanguageManager.translate("relateBusiness"));
			break;
		}
		case R.id.event_activity_principal_lay:
			// In the chat channel the principal is fixed, so taps do nothing; otherwise a
			// single-selection contact picker opens with request code 1015.
			if (rongChannel != null && "rongMessage".equals(rongChannel)) {
				//点击无效
			} else {
				startSelectContact("SingleSelection", 1015);
			}
			break;
		case R.id.event_activity_principal_content:
			if (rongChannel != null && "rongMessage".equals(rongChannel)) {
				//点击无效
			} else {
				startSelectContact("SingleSelection", 1015);
			}
			break;
		case R.id.event_activity_principal_close:
			principalId = null;
			principalText.setText(LanguageManager.translate("personInCharge"));
			principalCloseIcon.setVisibility(View.GONE);
			principalNoValueIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 保存事件
	 */
	private void saveEvent() {
		// canSubmit guards against a second submission while a request is in flight. It is reset
		// in postRequest's success and failure callbacks, or when an upload is missing.
		if (uploadReady) {
			// The checks run in a fixed order: content present, the StringUtils2.containsValidChar
			// check, the follow-up progress when the server marks it required, and the principal
			// for tasks. Only when all pass is uploadReady cleared and the submission started.
			messageText = contentEditText.getText().toString();// 日常内容
			String chargePersonText = principalText.getText().toString().trim();// 负责人
			// 完成时间
			if (finishedFlag.equals("0")) {// 待办事物
				beginTimeValue = selectedTime;
			} else if (finishedFlag.equals("1")) {// 日常状态完成
				endTimeValue = selectedTime;
			}
			// feed类型开始与结束时间一致
			if (systemTypeCode == 6) {
				endTimeValue = selectedTime;
				beginTimeValue = selectedTime;
			}
			String scheduleFollowupLabel = scheduleContentText.getText().toString();
			// 判空
			if ("".equals(messageText) || messageText == null) {
				ToastUtils.showToast(this,
						LanguageManager.translate("contentCannotEmpty"));
			} 
			// 不支持第三方表情
			else if (StringUtils2.containsValidChar(messageText)) {
				ToastUtils.showToast(this,
						LanguageManager.translate("thirdPartyEmojisNotSupported"));
			} else if (systemTypeCode != 4 && "true".equals(followupMust) && LanguageManager.translate("followupProgress").equals(scheduleFollowupLabel)) {
				ToastUtils.showToast(this,
						LanguageManager.translate("followProgressNotBeEmpty"));
			} else {
				// For tasks, a principal label that still shows the default text blocks the save.
				if (systemTypeCode == 4
						&& (LanguageManager.translate("personInCharge").equals(chargePersonText) || chargePersonText == null && !TextUtils.isEmpty(principalId))) {
					ToastUtils.showToast(this,
							LanguageManager.translate("thePersonInChargeCanNotBeEmpty"));
				} else {
					uploadReady = false;
					submitActivity(nowTime, phoneNumber, messageText, accountId,
							contactId, todoEnabled, extraParam, locationAddress,
							locationTitle, locationCoordinates);
				}
			}
		} else {
			ToastUtils.showToast(this,
					LanguageManager.translate("processingPleaseWait"));
		}
	}

	/**
	 * 显示跟进进度
	 * 
	 * @param anchorView
	 *            弹出位置
	 */
	private void showFollowupPicker(final View anchorView) {
		// The labels are filled by loadFollowupProgress; before that response arrives, or when it
		// has no entries, only a toast is shown.
		if (followupProgressLabels == null || followupProgressLabels.length == 0) {
			ToastUtils.showToast(this,
					LanguageManager
							.translate("nofollowupProgressTypeWasObtained"));
			return;
		}
		String defaultLabel = scheduleContentText.getText().toString();
		ArrayList<String> scheduleArray = new ArrayList<String>(
				Arrays.asList(followupProgressLabels));
		QuickActionPopup2.show(anchorView.getContext(), anchorView,
				scheduleArray,
				LanguageManager.translate("selectFollowupProgress"),
				defaultLabel, new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The position indexes both the labels array and followupEntries, which
						// loadFollowupProgress builds in the same order.
						scheduleContentText.setText(followupProgressLabels[position]);
						// 传递参数
						PickListEntry entry = followupEntries.get(position);
						followupProgressValue = entry.getValue();
					}
				});
	}

	/**
	 * 设置日期显示文本
	 * 
	 * @param dateTime
	 *            此活动创建或者完成的时间
	 * @param textView
	 *            显示文本
	 */
	private void setDateText(String dateTime, TextView textView) {
		// Passes only the character at index 10. For a value shaped like yyyy-MM-dd HH:mm that
		// character is the separator between date and time; a string shorter than 11 characters
		// makes substring throw.
		String secondPart = dateTime.substring(10, 11);
		DateUtils.setFriendlyTime(textView, dateTime, secondPart);
	}

	/**
	 * 提交事件
	 * 
	 * @param currentTime
	 *            当前时间
	 * @param phoneNumber
	 *            手机号码
	 * @param content
	 *            内容
	 * @param accountId
	 *            关联的客户Id
	 * @param contactId
	 *            关联联系人id
	 * @param isCompleted
	 *            是否完成
	 * @param address
	 *            地址
	 * @param locationAddress
	 *            百度地址
	 * @param locationPointText
	 *            百度地址标题
	 * @param locationPointCoords
	 *            百度地址对应的经纬度
	 */
	private void submitActivity(String currentTime, String phoneNumber,
			String content, String accountId, String contactId,
			boolean isCompleted, String address, String locationAddress,
			String locationPointText, String locationPointCoords) {
		// 从voiceList池中取值
		voiceBuffer = new StringBuffer();
		// Every recorded voice file must have an uploaded URL. If one is missing, the save stops
		// and uploadReady is set again so that the user can retry. The URLs are joined with the
		// separator after each one, so two files give url1, separator, url2, separator.
		for (HashMap<String, String> voiceMap : voiceItems) {
			// 如果为空，证明有上传失败的录音文件
			if (!voiceUrlMap.containsKey(voiceMap.get("voicePath"))) {
				ToastUtils.showToast(this, LanguageManager
						.translate("hasUnsuccessfulVoiceFilesUploaded"));
				uploadReady = true;
				return;
			}
			voiceBuffer.append(voiceUrlMap.get(voiceMap.get("voicePath"))
					+ FileTransfer.tripleBarSeparator);
		}
		// 从attachList中取值
		attachBuffer = new StringBuffer();
		for (HashMap<String, String> attachMap : attachItems) {
			if (!attachUrlMap.containsKey(attachMap.get("attachPath"))) {
				ToastUtils.showToast(
						this,
						LanguageManager
								.translate("hasUnsuccessfulAccessoryUploaded"));
				uploadReady = true;
				return;
			}
			attachBuffer.append(attachUrlMap.get(attachMap.get("attachPath")) + FileTransfer.tripleBarSeparator);
		}
		// The loading dialog is dismissed in postRequest's success and failure callbacks.
		DialogUtils.createLoading(EventActivity.this).show();
		// 存储信息
		RequestParams params = new RequestParams();
		params.add("entityName", "Activity");
		// progressValue is sent only for types other than task and feed, and only after a
		// follow-up label has been chosen; it holds the chosen entry's value, or the first entry's
		// value by default.
		if (systemTypeCode != 4 && systemTypeCode != 6) {
			String schedule = scheduleContentText.getText().toString();
			if (!LanguageManager.translate("followupProgress").equals(schedule)) { 
				params.put("progressValue", followupProgressValue);
			}
		}
		Map<String, Object> data = new HashMap<>();
		data.put("accountId", accountId);
		data.put("contactId", contactId);
		data.put("principalId", principalId);
		data.put("tags", tags);
		// 关联记录
		data.put("relateId", relateRecordId);
		data.put("relateRecordContent", relateRecordContent);
		data.put("systemTypeCode", String.valueOf(systemTypeCode));
		data.put("content", content);
		data.put("finished", finishedFlag);
		data.put("beginTime", DateUtils2.toTimestamp(beginTimeValue));
		data.put("endTime", DateUtils2.toTimestamp(endTimeValue));
		data.put("reminderMinutes", reminderMinutes);
		data.put("voiceFileUrl", voiceBuffer.toString());
		data.put("attachmentFileUrl", attachBuffer.toString());
		// photoBuffer is not built in this method; it comes from the base class.
		data.put("photoFileUrl", photoBuffer.toString());
		// The toolbar's visibility mode is sent as the record's private flag.
		data.put("isPrivate", String.valueOf(bottomToolbar.getVisibilityMode()));
		data.put("phoneNumber", phoneNumber);
		// 位置信息
		data.put("locationData", locationPointCoords);
		data.put("location", locationAddress);
		// The endpoint and extra id depend on pageParam. viewGraphParam adds relatedActivityId,
		// the edit page and the home or phone pages add activityId, and addEventParam adds
		// neither. Each branch sends the same sharing fields, with an empty string for any list
		// that is null.
		if (pageParam.equals("viewGraphParam")) {
			data.put("relatedActivityId", activityId);
			params.add("entityData", JsonUtils.toJson(data));
			params.add("sharedWorkTeamIds", "[]");
			params.add("sharedUserIds",
					userIds == null ? "" : JsonUtils.toJson(userIds));
			params.add("sharedBizUnitIds",
					bizUnitIds == null ? "" : JsonUtils.toJson(bizUnitIds));
			params.add("sharedRoleIds",
					roleIds == null ? "" : JsonUtils.toJson(roleIds));
			params.add("shareAllUser", shareAllUser);
			postRequest(params, createRelatedActivityPath);
		} else if (pageParam.equals("addEventParam")) {
			params.add("entityData", JsonUtils.toJson(data));
			params.add("sharedWorkTeamIds", "[]");
			params.add("sharedUserIds",
					userIds == null ? "" : JsonUtils.toJson(userIds));
			params.add("sharedBizUnitIds",
					bizUnitIds == null ? "" : JsonUtils.toJson(bizUnitIds));
			params.add("sharedRoleIds",
					roleIds == null ? "" : JsonUtils.toJson(roleIds));
			params.add("shareAllUser", shareAllUser);
			postRequest(params, createActivityPath);
		} else if (pageParam.equals("viewGraphEditParam")) {
			data.put("activityId", activityId);
			params.add("entityData", JsonUtils.toJson(data));
			params.add("sharedWorkTeamIds", "[]");
			params.add("sharedUserIds",
					userIds == null ? "" : JsonUtils.toJson(userIds));
			params.add("sharedBizUnitIds",
					bizUnitIds == null ? "" : JsonUtils.toJson(bizUnitIds));
			params.add("sharedRoleIds",
					roleIds == null ? "" : JsonUtils.toJson(roleIds));
			params.add("shareAllUser", shareAllUser);
			postRequest(params, updateActivityPath);
		} else if (pageParam.equals("homePage")
				|| pageParam.equals("phoneDroupPage")) {
			data.put("activityId", activityId);
			params.add("entityData", JsonUtils.toJson(data));
			params.add("sharedWorkTeamIds", "[]");
			params.add("sharedUserIds",
					userIds == null ? "" : JsonUtils.toJson(userIds));
			params.add("sharedBizUnitIds",
					bizUnitIds == null ? "" : JsonUtils.toJson(bizUnitIds));
			params.add("sharedRoleIds",
					roleIds == null ? "" : JsonUtils.toJson(roleIds));
			params.add("shareAllUser", shareAllUser);
			postRequest(params, createActivityPath);
		}
	}

	/**
	 * 带结果返回并关闭页面
	 * 
	 * @param result
	 *            结果码
	 */
	private void finishWithResult(int result) {
		// Returns the type code and activityId to the caller together with an eventMsgParam
		// marker, then closes with the exit transition.
		Intent intent = new Intent();
		intent.putExtra("systemType", systemTypeCode);
		intent.putExtra("activityId", activityId);
		intent.putExtra("eventMsgParam", "eventMsgParam");
		setResult(result, intent);
		finish();
		ActivityTransitions.transitionOut(this);
	}

	/**
	 * 发送保存请求
	 * 
	 * @param params
	 *            参数
	 * @param requestPath
	 *            请求路径
	 */
	private void postRequest(RequestParams params, String requestPath) {
		// On success the dialog is dismissed and uploadReady is set again before the response is
		// checked, so a server error still lets the user retry. The result code depends on
		// pageParam: 1005 for viewGraphParam, 1010 for homePage, 1106 for addEventParam and none
		// for phoneDroupPage.
		HttpUtils.post(requestPath, params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String content) {
				DialogUtils.dismissLoading();
				uploadReady = true;
				// 提交后刷新提醒
				reminderService.refreshReminders();
				if (JsonUtils.hasError(content)) {
					Toast.makeText(EventActivity.this,
							JsonUtils.getMessage(content, ""),
							Toast.LENGTH_SHORT).show();
				} else {
					//清除草稿
					saveDraft("");
					if (pageParam.equals("viewGraphParam")) {
						finishWithResult(1005);
					} else if (pageParam.equals("phoneDroupPage")) {
						finish();
						ActivityTransitions.transitionOut(EventActivity.this);
					} else if (pageParam.equals("homePage")) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("systemTypeCode", systemTypeCode);
						setResult(1010, resultIntent);
						finish();
						ActivityTransitions.transitionOut(EventActivity.this);
					} else if (pageParam.equals("addEventParam")) {
						// The addEventParam result depends on how the screen was opened: a
						// calendar date returns the saved time, the chat channel returns the new
						// entity id, type and text, and any other case returns the finished flag.
						if (selectionDate != null
								&& !"".equals(selectionDate)) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("showTime", selectedTime);
							setResult(1106, resultIntent);
						} else if (rongChannel != null
								&& rongChannel.equals("rongMessage")) {
							JSONObject object;
							try {
								// If the entityId cannot be read, no result is set, but the screen
								// still finishes below.
								object = new JSONObject(content);
								Intent resultIntent = new Intent();
								resultIntent.putExtra("entityId", object.getString("entityId"));
								resultIntent.putExtra("systemType", systemTypeCode);
								resultIntent.putExtra("message", messageText);
								setResult(1106, resultIntent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("finishStatus", finishedFlag);
							setResult(1106, resultIntent);
						}
						finish();
						ActivityTransitions.transitionOut(EventActivity.this);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtils.showToast(EventActivity.this, LanguageManager.translate("requestDataFailed"));
				uploadReady = true;
				DialogUtils.dismissLoading();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three pickers: 1015 sets the principal, 1001 sets the account and contact, and
		// 4001 with result 4002 sets the related record.
		super.onActivityResult(requestCode, resultCode, data);
		//EventActivity主负责人选择回调
		if(requestCode == 1015 && resultCode == RESULT_OK){
			String dataStr = data.getStringExtra("list");
			final List<ContactBean> conList = new Gson().fromJson(dataStr,
					new TypeToken<List<ContactBean>>() {
					}.getType());
			if (conList.size() > 0) {
				principalLayout.setVisibility(View.VISIBLE);
				principalCloseIcon.setVisibility(View.VISIBLE);
				principalNoValueIcon.setVisibility(View.GONE);
				// With several contacts returned, the loop leaves the last one as principal; a
				// single selection returns one contact.
				for(ContactBean conEntity : conList){
					principalId = conEntity.getUserId();
					principalText.setText(conEntity.getDisplayName());
				}
			} else {
				principalNoValueIcon.setVisibility(View.VISIBLE);
				principalCloseIcon.setVisibility(View.GONE);
			}
		}
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			applyContactIntent(data);
		} else if (requestCode == 1001 && resultCode == 200) {
			applyContactIntent(data);
		}
		if (requestCode == 4001 && resultCode == 4002) {
			String day = data.getStringExtra("relateRecordContent");
			String entityLabel = data.getStringExtra("relateRecordEntityLabel");
			// The stored content joins label and text with ":::", while the display uses " - ".
			// The record's account and contact are then fetched again, except for feeds.
			relateRecordContent = entityLabel + ":::" + day;
			relateRecordId = data.getStringExtra("relateRecordId");
			if (relateRecordContent != null && !"".equals(relateRecordContent)) {
				relateRecordNoValueIcon.setVisibility(View.GONE);
				relateRecordCloseIcon.setVisibility(View.VISIBLE);
				relateRecordText.setText(entityLabel + " - " + day);
				if (systemTypeCode != 6) {
					loadRelateRecordContent(
							relateRecordId,
							systemTypeCode == 4 ? "Task" : "Activity");
				}
			} else {
				relateRecordCloseIcon.setVisibility(View.GONE);
				relateRecordNoValueIcon.setVisibility(View.VISIBLE);
				relateRecordText.setText(LanguageManager.translate("relateBusiness"));
			}
		}
	}

	/**
	 * 将属性应用到对应的联系人 1.直接选择的联系人 2.所属客户中只选择客户
	 * 
	 * @param data
	 *            选择结果
	 */
	private void applyContactIntent(Intent data) {
		// pageStatus must be present, because equals is called on it. "onlyAccount" shows the
		// account and triggers the one-contact lookup; otherwise the text shows both names or
		// whichever one is non-empty.
		String pageStatus = data.getStringExtra("pageStatus");
		contactId = data.getStringExtra("contactId");
		String selectedContactName = data.getStringExtra("contactName");
		accountId = data.getStringExtra("accountId");
		String selectedAccountName = data.getStringExtra("accountName");
		if (contactId != null && !"".equals(contactId)
				|| accountId != null && !"".equals(accountId)) {
			customNoValueIcon.setVisibility(View.GONE);
			customCloseIcon.setVisibility(View.VISIBLE);
		}
		if (pageStatus.equals("onlyAccount")) {
			customText.setText(selectedAccountName);
			customCloseIcon.setVisibility(View.VISIBLE);
			customNoValueIcon.setVisibility(View.GONE);
			loadAccountContacts();
		} else {
			if (selectedAccountName != null && !"".equals(selectedAccountName)
					&& selectedContactName != null && !"".equals(selectedContactName)) {
				customText.setText(selectedAccountName + " - " + selectedContactName);
				customCloseIcon.setVisibility(View.VISIBLE);
				customNoValueIcon.setVisibility(View.GONE);
			} else if (selectedAccountName != null && !"".equals(selectedAccountName)) {
				customText.setText(selectedAccountName);
				customCloseIcon.setVisibility(View.VISIBLE);
				customNoValueIcon.setVisibility(View.GONE);
			} else if (selectedContactName != null && !"".equals(selectedContactName)) {
				customText.setText(selectedContactName);
				customCloseIcon.setVisibility(View.VISIBLE);
				customNoValueIcon.setVisibility(View.GONE);
			}
		}
		// A related record is tied to an account, so choosing an account drops the one picked
		// earlier.
		if (accountId != null && !"".equals(accountId)) {
			// 清除之前相关内容缓存
			relateRecordCloseIcon.setVisibility(View.GONE);
			relateRecordNoValueIcon.setVisibility(View.VISIBLE);
			relateRecordContent = null;
			relateRecordId = null;
			relateRecordText.setText(LanguageManager.translate("relateBusiness"));
		}
	}

	@Override
	protected void onDestroy() {
		/* clear static location data */
		locationTitle = null;
		locationAddress = null;
		locationCoordinates = null;
		if (locationClient != null) {
			locationClient.stop();
		}
		unbindService(reminderConnection);
		super.onDestroy();
	}

	/**
	 * 拦截关闭页面按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// The back key is handled on release. An open floating menu is closed first, and the exit
		// confirmation appears only when no menu is showing; returning true keeps the default back
		// behaviour from finishing the screen.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& e.getAction() == KeyEvent.ACTION_UP) {
			if (MaskFloatMenuBuilder.menuIsShowing()) {
				MaskFloatMenuBuilder
						.hideMaskFloatMenu(((ViewGroup) findViewById(R.id.event_activity_mask_lay)));
				if (softInputShown) {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				DialogUtils.showExitDialog(this,
						LanguageManager.translate("writedDataWillBeLost"),
						"createEvent", (String) null).show();
			}
			return true;
		}
		return super.dispatchKeyEvent(e);
	}

	/**
	 * Filled by loadFollowupProgress and index-aligned with followupProgressLabels.
	 */
	private List<PickListEntry> followupEntries;// 跟进进度选项
	/**
	 * A string compared with "true"; it is replaced by the server's must value once the response
	 * arrives.
	 */
	private String followupMust = "false"; // 跟进进度是否必填 默认false
	private String[] followupProgressLabels;// 跟进进度标签
	/**
	 * Stays 0 until the server responds, then holds the first entry's value until the user chooses
	 * one in showFollowupPicker.
	 */
	private int followupProgressValue; // 跟进进度值

	/**
	 * 加载跟进进度
	 */
	private void loadFollowupProgress() {
		// Posts with no parameters. The response carries listEntries, which are parsed into
		// PickListEntry objects, and must, which is the required flag. The labels array is built
		// only when at least one entry comes back.
		HttpUtils.post("mobileApp/getEventScheduleAndIsMust", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							Toast.makeText(EventActivity.this,
									JsonUtils.getMessage(content, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							LogUtils.logDebug("response", content);
							String listJson = JsonUtils.getString(content,
									"listEntries");// 获得字段
							followupMust = JsonUtils.getString(content, "must");
							followupEntries = JsonUtils
									.parseList(
											listJson,
											new TypeToken<List<PickListEntry>>() {
											});
							if (followupEntries != null
									&& followupEntries.size() > 0) {
								ArrayList<String> listGroup = new ArrayList<String>();
								for (PickListEntry entry : followupEntries) {
									listGroup.add(entry.getLabel());
								}
								followupProgressLabels = listGroup.toArray(new String[listGroup.size()]);
								followupProgressValue = followupEntries.get(0)
										.getValue();
							}
						}
					}
				});
	}

	/**
	 * These getters give the base class the views assigned in bindViews; called before bindViews
	 * has run, they return null.
	 */
	@Override
	protected PhotoDragGridView getVoiceGridView() {
		return voiceGrid;
	}

	@Override
	protected PhotoDragGridView getAttachGridView() {
		return attachGrid;
	}

	@Override
	protected WorkToolbar getToolbar() {
		return bottomToolbar;
	}

	@Override
	protected EditText getInputEditText() {
		return contentEditText;
	}

	@Override
	protected ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	protected PhotoDragGridView getPhotoGridView() {
		return photoGrid;
	}

	/**
	 * 设置Tag标签，设置好后，事项保存时候，可将标签上传
	 */
	@Override
	protected void setTags(String selectTag) {
		// The base class handles the tag value first. Here the tag row and its divider are shown
		// for a non-empty selection and hidden otherwise.
		super.setTags(selectTag);
		if (selectTag != null && !"".equals(selectTag)) {
			tagContentText.setText(selectTag);
			tagsLayout.setVisibility(View.VISIBLE);
			tagSplitView.setVisibility(View.VISIBLE);
		} else {
			tagSplitView.setVisibility(View.GONE);
			tagsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 位置信息获取
	 */
	@Override
	protected void onLocationClick() {
		// The toolbar's location action starts location only while autoLocate is true, so repeated
		// taps do not restart the client; the position close icon sets it back to true.
		super.onLocationClick();
		if (autoLocate) {
			positionLayout.setVisibility(View.VISIBLE);
			startLocation();
			autoLocate = false;
		}
	}

}
