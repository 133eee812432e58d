/*
 * Loads one existing feed post by the id passed in the intent, lets the user edit it, and posts
 * the changes back to the server. onCreate looks up the views and binds listeners, then calls
 * loadFreshData. That call fetches the single record, keeps it in freshData, sets currentFreshType
 * and fills the content boxes, attachments, tags, location and the section for that type
 * (question, vote, notice or report). Clicks, pickers and onActivityResult then write the
 * selection fields, and submitFresh validates them per type and posts an update, finishing with
 * result 5007. Back runs confirmExit, which compares the screen with freshData and asks before
 * dropping changes.
 */
package com.velnorel.android.activity.crm.dynamic;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.velnorel.android.activity.common.GoldRewardActivity;
import com.velnorel.android.activity.crm.NewManageQuickWordActivity;
import com.velnorel.android.activity.crm.WorkBaseActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.crm.approval.SelectApproverActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.fresh.FreshReportContent;
import com.velnorel.android.model.crm.fresh.FreshVoteOptionEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ListDialogs;
import com.velnorel.android.utils.LocationListener2;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.WorkToolbar;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import com.chat.emoji.EmojiManager;
import com.popup.dialog.listener.ConfirmCallback;
import com.popup.menu.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * setOnClickListener(this) compiles because the base class makes this a View.OnClickListener, so
 * every registered view ends up in onClick. The focus listener keeps currentEdit on whichever
 * content box last gained focus, and that box is where the bottom toolbar and quick phrases write.
 */
public class FreshEditActivity extends WorkBaseActivity implements View.OnFocusChangeListener {

	private TextView titleText;// 页面标题
	private ImageView backButton;// 返回按钮
	private Button saveButton;// 保存按钮
	private EditText firstContentEdit;
	private EditText secondContentEdit;
	private EditText currentEdit;
	private View contentDivider;
	/**
	 * -1 marks an unknown value. The reward row opens the gold reward screen only when both this
	 * and accountBalance differ from -1, and passes them along with uncapped and poolIsAvailable
	 * as extras.
	 */
	private int goldPool = -1;// 金币池
	private int accountBalance = -1;// 金币总额
	private boolean uncapped = false;
	private boolean poolIsAvailable = false;// 金币池是否可用
	private LocationClient locationClient;
	/**
	 * These position views and the two location strings are static so the static updateLocation
	 * can reach them without an instance. They outlive a single editor, which is why onCreate
	 * clears the strings.
	 */
	private static RelativeLayout positionLayout;
	private static TextView positionText;
	private static GoogleIconTextView positionCloseIcon;
	private static GoogleIconTextView signInIcon;
	private static RelativeLayout quickWordLayout;
	/**
	 * onLocationClick shows the position row and starts locating only while this is true, and the
	 * position close icon sets it back to true.
	 */
	private boolean locationEnabled = true;
	private static String sLocationData;
	private static String sAddress;
	/**
	 * The same listener object is registered on each new LocationClient and unregistered in
	 * stopLocation, so both calls must use this one instance.
	 */
	LocationListener2 locationListener = new LocationListener2("freshEditActivity");

	private View tagSplitView;// 标签视图
	private TextView tagContentText;// 标签组件
	private LinearLayout tagsLayout;// 标签布局

	private GoogleIconTextView tagsCloseIcon;// 标签删除
	private RelativeLayout centerLayout;// 中间布局
	private RelativeLayout questionReportLayout;// 问答动态部分
	private RelativeLayout answerUserLayout;
	private GoogleIconTextView answerUserNoValueIcon;
	private GoogleIconTextView answerUserCloseIcon;
	private String selectedDisplayName;
	/**
	 * Comma-joined target ids shared by all types: answer users for a question, the vote range,
	 * the notice range or the report approver. It is filled from the loaded record's "-value"
	 * fields or from the pickers (requests 1018 and 5010). submitFresh and confirmExit read it
	 * under the key that matches currentFreshType.
	 */
	private String selectedUserAndUnit = null;
	private RelativeLayout rewardLayout;
	private TextView rewardText;
	private TextView answerUserText;
	/**
	 * Reward as loaded from the record. submitFresh sends it both inside entityData and as
	 * goldValue, and confirmExit compares it with the saved askRewardValue.
	 */
	private String askRewardValue;
	private RelativeLayout reportTimeLayout;
	private TextView reportTimeText;
	/**
	 * Holds the report period value for the three report types and the vote deadline text for
	 * votes, because the vote end time picker also writes here. submitFresh sends it raw as
	 * reportTime for reports, and for a vote it parses it with DateUtils.parseDateTimeMinute into
	 * voteDeadline.
	 */
	private String reportTime;
	/**
	 * Periods from the server, each map with a "label" shown in the dialog and a "value" sent to
	 * the server. reportDateLabels is built from this list in the same order, so a dialog position
	 * picks the matching value.
	 */
	private List<Map<String, String>> reportDateList;
	private String[] reportDateLabels;
	private RelativeLayout noticeLayout;
	private RelativeLayout noticeRangeLayout;
	private TextView noticeRangeText;
	private GoogleIconTextView noticeReturnIcon;
	/**
	 * Receipt flag as "0" or "1". The receipt icon treats any value other than "0", null included,
	 * as on and switches it to "0".
	 */
	private String isReceipt;
	private RelativeLayout noticeReturnRangeLayout;
	private TextView noticeReturnRangeText;
	private RelativeLayout noticeDateLayout;
	private TextView noticeDateText;
	/**
	 * Position in the deadline dialog: 0 to 3 are the presets of 1, 3, 7 and 21 days, and 4 is a
	 * custom date-time. -1 means nothing has been chosen, and submitFresh refuses to send in that
	 * case.
	 */
	private int noticeDeadlineIndex = -1;
	private String receiptUserAndUnit;
	/**
	 * A day count such as "7" for a preset, or the picked date-time text for a custom deadline. It
	 * is sent as noticeDeadlineSel, and submitFresh turns it into an absolute time.
	 */
	private String deadlineSelection;
	/**
	 * The "shareAllUser" extra from the range picker. When non-empty it leads the range text and
	 * makes submitFresh add askForAll, voteForAll or noticeForAll. receiptAllUser plays the same
	 * part for noticeReceiptForAll.
	 */
	private String rangeAllUser;
	private String receiptAllUser;
	private RelativeLayout voteLayout;
	private LinearLayout voteOptionsLayout;
	private RelativeLayout addVoteOptionLayout;
	private RelativeLayout voteTypeLayout;
	private TextView voteTypeText;
	/**
	 * Position picked in the vote type dialog: 0 single, 1 multiple limited by multiSelectLimit, 2
	 * no limit.
	 */
	private int voteTypeIndex;
	private RelativeLayout votePrivacyLayout;
	/**
	 * Dialog position, 0 for open and 1 for hidden names, sent unchanged as votePrivate.
	 */
	private int votePrivacy;
	private TextView votePrivacyText;
	private RelativeLayout voteEndTimeLayout;
	private TextView voteEndTimeText;
	private RelativeLayout voteRangeLayout;
	private TextView voteRangeText;
	private int multiSelectLimit;// 多选时最多可选的个数
	/**
	 * Rebuilt by collectVoteOptions just before sending. Each entry is the entity kept as its
	 * row's tag, so loaded options keep their ids.
	 */
	private List<FreshVoteOptionEntity> voteOptionList;

	private ProgressBar progressBar;

	private PhotoDragGridView photoContainer;

	private PhotoDragGridView voiceContainer;// 语音附件
	private PhotoDragGridView attachContainer;// 文档附件
	private WorkToolbar toolbar;

	private int currentFreshType;// 动态类型 0 分享 1 提问 2 投票 3 通知 4 周报 5 月报 6 日报
	private String activityId;// 传入的动态ID,用于获取动态信息
	/**
	 * Highest option id seen so far. Loaded options raise it and each new option takes the next
	 * number, so new ids never repeat a loaded one.
	 */
	private int maxOptionId;
	private Resources resources;
	/**
	 * Stays null until the load succeeds; while it is null, confirmExit closes the screen without
	 * asking.
	 */
	private Map<String, String> freshData;// 查看已有页面获取数据存放
	private ArrayList<String> quickWordList;// 快捷短语列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_activity_layout);
		resources = getResources();
		shareType = "FreshEditActivity";

		// The static location strings are cleared here so neither the previous editor's location
		// nor a stale fix is sent; the loaded record or a new fix fills them again.
		activityId = getIntent().getStringExtra("activityId");
		sLocationData = null;
		sAddress = null;

		// initViews must run before bindListeners, which uses the looked-up views. loadFreshData
		// comes last because its callback writes into those views and into the share lists created
		// in initViews.
		initViews();
		bindListeners();

		loadFreshData();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.dynamic_activity_type_title_tv);
		backButton = (ImageView) findViewById(R.id.dynamic_activity_back_btn);
		saveButton = (Button) findViewById(R.id.dynamic_activity_save_btn);
		firstContentEdit = (EditText) this.findViewById(R.id.dynamic_activity_first_content_et);
		secondContentEdit = (EditText) this.findViewById(R.id.dynamic_activity_second_content_et);
		contentDivider = findViewById(R.id.dynamic_activity_content_et_line_between);
		// The first box is the input target until onFocusChange reports another one.
		currentEdit = firstContentEdit;
		quickWordLayout = (RelativeLayout) this.findViewById(R.id.dynamic_activity_quick_word_lay);
		signInIcon = (GoogleIconTextView) this.findViewById(R.id.dynamic_activity_sign_in_img);
		positionLayout = (RelativeLayout) this.findViewById(R.id.dynamic_activity_position_lay);
		positionText = (TextView) this.findViewById(R.id.dynamic_activity_select_position);
		positionCloseIcon = (GoogleIconTextView) this.findViewById(R.id.dynamic_activity_position_close);
		tagSplitView = findViewById(R.id.dynamic_activty_tag_split);
		tagContentText = (TextView) this.findViewById(R.id.dynamic_activity_tag_content);
		tagsLayout = (LinearLayout) this.findViewById(R.id.dynamic_activity_tags_lay);

		tagsCloseIcon = (GoogleIconTextView) this.findViewById(R.id.dynamic_activity_tags_close);
		centerLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_center_lay);
		questionReportLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_question_and_answer_and_report_layout);

		answerUserLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_answer_user_layout);
		answerUserCloseIcon = (GoogleIconTextView) findViewById(R.id.dynamic_activity_answer_user_content_close);
		answerUserNoValueIcon = (GoogleIconTextView) findViewById(R.id.dynamic_activity_answer_user_content_no_value);
		rewardLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_question_and_answer_reward_layout);
		rewardText = (TextView) findViewById(R.id.dynamic_activity_question_and_answer_reward_integrate);
		answerUserText = (TextView) findViewById(R.id.dynamic_activity_answer_user_content_tv);
		reportTimeLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_report_time_laytout);
		reportTimeText = (TextView) findViewById(R.id.dynamic_activity_report_time_tv);
		noticeLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_notice_layout);
		noticeRangeLayout = (RelativeLayout) findViewById(R.id.notice_range_layout);
		noticeRangeText = (TextView) findViewById(R.id.notice_range_tv);
		noticeReturnIcon = (GoogleIconTextView) findViewById(R.id.notice_return_img);
		noticeReturnRangeLayout = (RelativeLayout) findViewById(R.id.notice_return_range_layout);
		noticeReturnRangeText = (TextView) findViewById(R.id.notice_return_range_tv);
		noticeDateLayout = (RelativeLayout) findViewById(R.id.notice_date_layout);
		noticeDateText = (TextView) findViewById(R.id.notice_date_tv);
		voteLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_vote_layout);
		voteOptionsLayout = (LinearLayout) findViewById(R.id.vote_options_layout);
		addVoteOptionLayout = (RelativeLayout) findViewById(R.id.vote_option_add_item_layout);
		GoogleIconTextView addVoteOptionIcon = (GoogleIconTextView) addVoteOptionLayout
				.findViewById(R.id.vote_option_item_delete_icon);
		// The add row reuses the option row layout, so its delete icon is given a different glyph
		// and the blue color and serves as the add button.
		addVoteOptionIcon.setText("\ue147");
		addVoteOptionIcon.setTextColor(getResources().getColor(R.color.home_blue));
		voteTypeLayout = (RelativeLayout) findViewById(R.id.vote_type_layout);
		voteTypeText = (TextView) findViewById(R.id.vote_type_result_tv);
		votePrivacyLayout = (RelativeLayout) findViewById(R.id.vote_privacy_layout);
		votePrivacyText = (TextView) findViewById(R.id.vote_privacy_result_tv);
		voteEndTimeLayout = (RelativeLayout) findViewById(R.id.vote_end_time_layout);
		voteEndTimeText = (TextView) findViewById(R.id.vote_end_time_tv);
		voteRangeLayout = (RelativeLayout) findViewById(R.id.vote_range_layout);
		voteRangeText = (TextView) findViewById(R.id.vote_range_tv);

		voiceContainer = (PhotoDragGridView) findViewById(R.id.dynamic_activity_voice_container_layout);
		attachContainer = (PhotoDragGridView) findViewById(R.id.dynamic_activity_attach_container_layout);
		photoContainer = (PhotoDragGridView) findViewById(R.id.dynamic_activity_photo_container_layout);

		progressBar = (ProgressBar) findViewById(R.id.dynamic_progressbar);

		toolbar = (WorkToolbar) findViewById(R.id.dynamic_activity_bottom_tool_bar);
		toolbar.setInputEditText(currentEdit);
		toolbar.setOnWorkToolBarListeners(this);

		// The inherited share lists start empty. loadFreshData appends the record's current share
		// targets to them, and submitFresh sends them as userIds, sharedBizUnitIds and roleIds.
		userIds = new ArrayList<String>();
		displayNames = new ArrayList<String>();
		bizUnitIds = new ArrayList<String>();
		bizUnitNames = new ArrayList<String>();
		roleIds = new ArrayList<String>();
		roleNames = new ArrayList<String>();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);

		firstContentEdit.setOnFocusChangeListener(this);
		secondContentEdit.setOnFocusChangeListener(this);
		tagsCloseIcon.setOnClickListener(this);
		addVoteOptionLayout.setOnClickListener(this);
		voteTypeLayout.setOnClickListener(this);
		votePrivacyLayout.setOnClickListener(this);
		reportTimeLayout.setOnClickListener(this);
		noticeReturnIcon.setOnClickListener(this);
		noticeDateLayout.setOnClickListener(this);

		positionCloseIcon.setOnClickListener(this);
		answerUserLayout.setOnClickListener(this);
		rewardLayout.setOnClickListener(this);
		noticeRangeLayout.setOnClickListener(this);
		noticeReturnRangeLayout.setOnClickListener(this);
		voteEndTimeLayout.setOnClickListener(this);
		voteRangeLayout.setOnClickListener(this);
		quickWordLayout.setOnClickListener(this);

		// Save is throttled against repeated taps. It reads currentFreshType at tap time, and that
		// field stays 0 until loadFreshData has set it.
		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				submitFresh(currentFreshType);
			}
		});
	}

	/****** 报表相关界面和功能设置 *****/

	// 报表日期模式内容展示
	private void showReportMode() {
		// Used by the three report types. It shows the plan box and its divider, shows the period
		// row, and hides the reward row; the answer user row is reused to pick the approver.
		secondContentEdit.setVisibility(View.VISIBLE);
		contentDivider.setVisibility(View.VISIBLE);
		reportTimeLayout.setVisibility(View.VISIBLE);
		rewardLayout.setVisibility(View.GONE);

		// 审核人
		answerUserText.setHint(LanguageManager.translate("reportApprover"));
	}

	/*********************************************************************************************/
	/************************************* 投票相关 *********************************************/
	/** 删除某个投票选项view */
	private View.OnClickListener deleteOptionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete icon sits directly inside its option row, so its parent is the row to
			// remove. Example: multiple choice with a limit of 3 and options A, B, C (four
			// children with the add row). Deleting one leaves three children, and since 3 >= 3 the
			// limit drops to 2, the number of options left.
			int position = voteOptionsLayout.indexOfChild((View) v.getParent());
			voteOptionsLayout.removeViewAt(position);
			// 当投票类型为多选,且最大可选个数不小于剩余选项数时,需修改最大个数,避免超出可投票的数量
			if (voteTypeIndex == 1 && multiSelectLimit >= voteOptionsLayout.getChildCount()) {
				multiSelectLimit = voteOptionsLayout.getChildCount() - 1;
				voteTypeText.setText(String.format(
						LanguageManager.translate("voteTypeMultipleSelection") + ",%1$d", multiSelectLimit));
			}
		}
	};

	/** 添加一个既有的或者新的投票项 */
	private void addVoteOption(boolean existItem, FreshVoteOptionEntity item) {
		// allCount includes the trailing add row, so inserting at allCount - 1 places the new row
		// just above it. The layout must already contain that add row.
		final int allCount = voteOptionsLayout.getChildCount();

		View view = LayoutInflater.from(this).inflate(R.layout.vote_option_item_layout, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtils.dipToPx(this, 41.0f));
		view.setLayoutParams(param);

		EditText optionContent = (EditText) view.findViewById(R.id.vote_option_item_content_et);
		optionContent.setHint(LanguageManager.translate("pleaseEnterTheOptionContent"));
		GoogleIconTextView icon = (GoogleIconTextView) view
				.findViewById(R.id.vote_option_item_delete_icon);
		icon.setVisibility(View.VISIBLE);
		icon.setOnClickListener(deleteOptionListener);

		if (existItem) {
			view.setTag(item);
			// Loaded ids must parse as integers. Example: loaded ids 1, 2 and 5 leave maxOptionId
			// at 5, so the next new option gets id "6" and empty or zero for its other constructor
			// values.
			int itemId = Integer.parseInt(item.getId());
			maxOptionId = itemId > maxOptionId ? itemId : maxOptionId;
			optionContent.setText(item.getContent());
		} else {
			FreshVoteOptionEntity itemNew = new FreshVoteOptionEntity(String.valueOf(++maxOptionId), "", 0, "");
			view.setTag(itemNew);
		}
		// 插在"添加选项"一行之前
		voteOptionsLayout.addView(view, allCount - 1);
	}

	@Override
	public void onClick(View v) {
		// Dispatch for every view registered in bindListeners. Several branches only open a
		// picker; their results return through onActivityResult or through dialog callbacks that
		// write the fields submitFresh reads later.
		switch (v.getId()) {
			case R.id.dynamic_activity_back_btn:
				confirmExit(currentFreshType);
				break;
			case R.id.dynamic_activity_quick_word_lay:
				showQuickWords(v);
				break;
			case R.id.dynamic_activity_position_close:
				// Clearing drops both the coordinates and the address, so submitFresh sends null
				// for them and confirmExit compares them as empty. Locating is enabled again.
				positionCloseIcon.setVisibility(View.GONE);
				positionText.setText(LanguageManager.translate("insertAddress"));
				sLocationData = null;
				sAddress = null;
				locationEnabled = true;
				break;
			case R.id.dynamic_activity_tags_close:
				// With tags set to null, submitFresh sends no tags and confirmExit compares the
				// saved tags with an empty string.
				tagSplitView.setVisibility(View.GONE);
				tagsLayout.setVisibility(View.GONE);
				tagContentText.setText("");
				tags = null;
				break;
			case R.id.dynamic_activity_answer_user_layout:
				// For a question this row picks answer users through the shared range picker
				// (request 5010). For every other type it opens the approver picker (request
				// 1018), whose result keeps only the last chosen contact.
				if (currentFreshType == 1) {
					openRangeSelector(LanguageManager.translate("selectAnswerUser"));
				} else {
					Intent approverIntent = new Intent(this, SelectApproverActivity.class);
					approverIntent.putExtra("selectfromActivity", "FreshActivity");
					approverIntent.putExtra("selectParam", "FreshSelect");
					startActivityForResult(approverIntent, 1018);
				}
				break;
			case R.id.dynamic_activity_question_and_answer_reward_layout:
				// The reward screen gets the pool, balance and limits as extras; its result is
				// requested under 5001.
				if (goldPool != -1 && accountBalance != -1) {
					Intent rewardIntent = new Intent(this, GoldRewardActivity.class);
					rewardIntent.putExtra("fromPager", "FreshActivity");
					rewardIntent.putExtra("uncapped", uncapped);
					rewardIntent.putExtra("goldPool", goldPool);
					rewardIntent.putExtra("accountBalance", accountBalance);
					rewardIntent.putExtra("poolIsAvailable", poolIsAvailable);
					startActivityForResult(rewardIntent, 5001);
				} else {
					ToastUtils.showToast(FreshEditActivity.this,
							LanguageManager.translate("currentUserHasInsufficientGoldCoins"));
				}
				break;
			case R.id.dynamic_activity_report_time_laytout:
				// A day report takes a free date-time. Week and month reports pick from
				// reportDateLabels, and reportTime receives the matching "value" of
				// reportDateList, not the shown label.
				if (currentFreshType == 6) {
					// 日报直接选择日期
					PickerUtils.showDateTimeDialog(this, false, new PickerUtils.ValueCallback2() {
						@Override
						public void onValueSelected(String dateTime) {
							reportTimeText.setText(dateTime);
							reportTime = dateTime;
						}
					});
				} else {
					ListDialogs.showItemDialog(this, LanguageManager.translate("reportTime"), reportDateLabels,
							new ListDialogs.ItemSelectListener() {
								@Override
								public void onItemSelected(DialogInterface dialog, int which, CharSequence text) {
									reportTimeText.setText(text);
									reportTime = reportDateList.get(which).get("value");
								}
							});
				}
				break;
			case R.id.notice_date_layout: {
				// The positions of these five entries are what noticeDeadlineIndex stores and what
				// loadFreshData maps back from noticeDeadlineSel, so their order must match the
				// day counts below.
				ArrayList<String> deadlineItems = new ArrayList<String>();
				deadlineItems.add(LanguageManager.translate("1d"));
				deadlineItems.add(LanguageManager.translate("3d"));
				deadlineItems.add(LanguageManager.translate("1w"));
				deadlineItems.add(LanguageManager.translate("3w"));
				deadlineItems.add(LanguageManager.translate("custom"));
				ListDialogs.showListDialog(this, LanguageManager.translateWithFallback("freshTypeNotice", "date"),
						deadlineItems, new ListDialogs.ItemSelectListener() {
							@Override
							public void onItemSelected(DialogInterface dialog, int which, CharSequence text) {
								noticeDeadlineIndex = which;
								// Position 4 opens a date-time picker. noticeDeadlineIndex is
								// already 4 at this point, but deadlineSelection and the label
								// change only once a time is actually picked.
								if (which == 4) {
									// 自定义截止时间
									PickerUtils.showDateTimeDialog(FreshEditActivity.this, true,
											new PickerUtils.ValueCallback2() {
												@Override
												public void onValueSelected(String dateTime) {
													deadlineSelection = dateTime;
													noticeDateText.setText(dateTime);
												}
											});
								} else {
									// 预设的截止天数
									switch (which) {
										// Presets store the day count as text: 1, 3, 7 or 21 for
										// one day, three days, one week and three weeks.
										case 0:
											deadlineSelection = "1";
											break;
										case 1:
											deadlineSelection = "3";
											break;
										case 2:
											deadlineSelection = "7";
											break;
										case 3:
											deadlineSelection = "21";
											break;
										default:
											break;
									}
									noticeDateText.setText(text);
								}
							}
						});
				break;
			}
			case R.id.notice_range_layout:
				openRangeSelector(LanguageManager.translate("selectNoticeRange"));
				break;
			case R.id.notice_return_img:
				// Turning receipts on shows the receipt range row and turning them off hides it;
				// receiptUserAndUnit keeps its value either way.
				if ("0".equals(isReceipt)) {
					noticeReturnIcon.setText("\ue834");
					isReceipt = "1";
					noticeReturnRangeLayout.setVisibility(View.VISIBLE);
				} else {
					noticeReturnIcon.setText("\ue835");
					isReceipt = "0";
					noticeReturnRangeLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.notice_return_range_layout:
				openReturnRangeSelector();
				break;
			case R.id.vote_option_add_item_layout:
				// Before a row is added, a multiple-choice limit is raised to the current child
				// count while at most one option exists. With one option plus the add row that
				// gives 2, which equals the option count once the new row is in.
				if (voteTypeIndex == 1 && voteOptionsLayout.getChildCount() <= 2) {
					multiSelectLimit = voteOptionsLayout.getChildCount();
					voteTypeText.setText(String.format(
							LanguageManager.translate("voteTypeMultipleSelection") + ",%1$d", multiSelectLimit));
				} else if (voteTypeIndex == 3) {
					multiSelectLimit = voteOptionsLayout.getChildCount();
				}
				addVoteOption(false, null);
				break;
			case R.id.vote_type_layout: {
				// List order fixes voteTypeIndex: 0 single, 1 multiple, 2 no limit. Only
				// "multiple" asks for a number before it takes effect.
				ArrayList<String> typeItems = new ArrayList<String>();
				typeItems.add(LanguageManager.translate("voteTypeSingleSelection"));
				typeItems.add(LanguageManager.translate("voteTypeMultipleSelection"));
				typeItems.add(LanguageManager.translate("noLimit"));
				ListDialogs.showListDialog(this, LanguageManager.translate("voteType"), typeItems,
						new ListDialogs.ItemSelectListener() {
							@Override
							public void onItemSelected(DialogInterface dialog, final int which, CharSequence text) {
								if (which == 1) {
									// 多选时需输入最多可选个数
									DialogUtils.showInputDialog(FreshEditActivity.this,
											LanguageManager.translate("freshTypeVote"),
											LanguageManager.translate("enterTheMultiSelectionLimit"), null,
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													// The input dialog hands the typed text back through
													// the view's tag, and Integer.parseInt needs it to
													// be digits. A limit under 2 is refused and the vote
													// type stays unchanged. A larger limit is capped at
													// the option count, so entering 5 with three options
													// stores 3.
													int limit = Integer.parseInt((String) view.getTag());
													if (limit < 2) {
														ToastUtils.showToast(FreshEditActivity.this,
																LanguageManager.translate(
																		"numberOfMultipleSelectionCanNnotBeLessThan2"));
													} else {
														voteTypeIndex = which;
														if (limit > voteOptionsLayout.getChildCount() - 1) {
															limit = voteOptionsLayout.getChildCount() - 1;
														}
														multiSelectLimit = limit;
														voteTypeText.setText(String.format(
																LanguageManager.translate("voteTypeMultipleSelection")
																		+ ",%1$d", limit));
													}
												}
											}).show();
								} else {
									// Single and no-limit choices take the dialog text as their
									// label and leave multiSelectLimit as it was.
									voteTypeIndex = which;
									voteTypeText.setText(text);
								}
							}
						});
				break;
			}
			case R.id.vote_privacy_layout: {
				ArrayList<String> privacyItems = new ArrayList<String>();
				privacyItems.add(LanguageManager.translate("overt"));
				privacyItems.add(LanguageManager.translate("hideName"));
				ListDialogs.showListDialog(this, LanguageManager.translate("votePrivacy"), privacyItems,
						new ListDialogs.ItemSelectListener() {
							@Override
							public void onItemSelected(DialogInterface dialog, int which, CharSequence text) {
								votePrivacy = which;
								votePrivacyText.setText(text);
							}
						});
				break;
			}
			case R.id.vote_end_time_layout:
				// The vote deadline goes into reportTime, the same field submitFresh parses into
				// voteDeadline.
				PickerUtils.showDateTimeDialog(this, true, new PickerUtils.ValueCallback2() {
					@Override
					public void onValueSelected(String dateTime) {
						voteEndTimeText.setText(dateTime);
						reportTime = dateTime;
					}
				});
				break;
			case R.id.vote_range_layout:
				openRangeSelector(LanguageManager.translate("pleaseSelectAVotingRange"));
				break;
			default:
				break;
		}
	}

	/** 选择范围(回答人、通知范围、投票范围) */
	private void openRangeSelector(String title) {
		// The answer user, notice range and vote range rows all use request 5010. onActivityResult
		// therefore writes the result to all three labels, and only the row belonging to the
		// current type is shown.
		Intent intent = new Intent(this, EventShareActivity.class);
		intent.putExtra("shareType", "select_range");
		intent.putExtra("fromPageTitle", title);
		startActivityForResult(intent, 5010);
		ActivityTransitions.applyTransition(this);
	}

	/** 选择回执范围 */
	private void openReturnRangeSelector() {
		// The receipt range uses its own request 5020, so its result fills only receiptAllUser,
		// receiptUserAndUnit and the receipt label.
		Intent intent = new Intent(this, EventShareActivity.class);
		intent.putExtra("shareType", "select_return_range");
		intent.putExtra("fromPageTitle", LanguageManager.translate("selectReceiptRange"));
		startActivityForResult(intent, 5020);
		ActivityTransitions.applyTransition(this);
	}

	/** 收集投票选项,选项不足两个或有空选项时返回false */
	private boolean collectVoteOptions() {
		// Reads every row except the trailing add row, in screen order. Two options are the
		// minimum, which means three children counting the add row. The first empty option stops
		// with a toast, leaving voteOptionList partly filled, and submitFresh then returns without
		// sending.
		boolean result = false;
		if (voteOptionList == null) {
			voteOptionList = new ArrayList<FreshVoteOptionEntity>();
		} else {
			voteOptionList.clear();
		}
		// 最后一行是"添加选项",不计入
		if (voteOptionsLayout.getChildCount() >= 3) {
			for (int i = 0; i < voteOptionsLayout.getChildCount() - 1; i++) {
				View child = voteOptionsLayout.getChildAt(i);
				String optionText = ((EditText) child.findViewById(R.id.vote_option_item_content_et))
						.getText().toString();
				if (TextUtils.isEmpty(optionText)) {
					ToastUtils.showToast(FreshEditActivity.this,
							LanguageManager.translate("pleaseEnterTheOptionContent"));
					return result;
				}
				// The entity is the row tag set in addVoteOption, so only its content is replaced
				// and its id is kept.
				FreshVoteOptionEntity option = (FreshVoteOptionEntity) child.getTag();
				option.setContent(optionText);
				voteOptionList.add(option);
			}
			return true;
		}
		ToastUtils.showToast(FreshEditActivity.this, LanguageManager.translate("atLeastTwoVotingOptions"));
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Approver picker result. The contact list arrives as JSON under "list" and is read with
		// Gson.
		if (requestCode == 1018 && resultCode == RESULT_OK) {
			String listJson = data.getStringExtra("list");
			List<ContactBean> contacts = new Gson().fromJson(listJson, new TypeToken<List<ContactBean>>() {
			}.getType());
			// The loop overwrites on each contact, so only the last contact's id and name remain.
			// An empty list shows an empty name and leaves selectedUserAndUnit as it was.
			selectedDisplayName = new String();
			for (ContactBean bean : contacts) {
				selectedUserAndUnit = bean.getUserId();
				selectedDisplayName = bean.getDisplayName();
			}
			answerUserText.setText(selectedDisplayName);
			answerUserCloseIcon.setVisibility(View.VISIBLE);
			answerUserNoValueIcon.setVisibility(View.GONE);
		} else if (requestCode == 5010 && resultCode == 1100) {
			// These locals shadow the inherited share lists of the same names, so a range result
			// never changes the share targets sent as userIds, sharedBizUnitIds and roleIds.
			ArrayList<String> userIds = data.getStringArrayListExtra("userIdsList");
			ArrayList<String> displayNames = data.getStringArrayListExtra("displayNameList");
			ArrayList<String> bizUnitIds = data.getStringArrayListExtra("bizUnitIdsList");
			ArrayList<String> bizUnitNames = data.getStringArrayListExtra("bizUnitNameList");
			ArrayList<String> roleIds = data.getStringArrayListExtra("roleIdsList");
			ArrayList<String> roleNames = data.getStringArrayListExtra("roleNameList");
			rangeAllUser = data.getStringExtra("shareAllUser");
			// Example: shareAllUser "All", names ["Ann"], units ["Sales"], no roles gives
			// "All,Ann,Sales" as the label. The ids are joined the same way, without the all-user
			// part.
			String rangeNames = joinRangeNames(rangeAllUser, displayNames, bizUnitNames, roleNames);
			noticeRangeText.setText(rangeNames);
			answerUserText.setText(rangeNames);
			voteRangeText.setText(rangeNames);
			selectedUserAndUnit = joinWithComma(userIds, bizUnitIds, roleIds);
		} else if (requestCode == 5020 && resultCode == 1100) {
			ArrayList<String> userIds = data.getStringArrayListExtra("userIdsList");
			ArrayList<String> displayNames = data.getStringArrayListExtra("displayNameList");
			ArrayList<String> bizUnitIds = data.getStringArrayListExtra("bizUnitIdsList");
			ArrayList<String> bizUnitNames = data.getStringArrayListExtra("bizUnitNameList");
			ArrayList<String> roleIds = data.getStringArrayListExtra("roleIdsList");
			ArrayList<String> roleNames = data.getStringArrayListExtra("roleNameList");
			receiptAllUser = data.getStringExtra("shareAllUser");
			noticeReturnRangeText.setText(joinRangeNames(receiptAllUser, displayNames, bizUnitNames, roleNames));
			receiptUserAndUnit = joinWithComma(userIds, bizUnitIds, roleIds);
		}
	}

	private String joinRangeNames(String allUser, ArrayList<String> userNames, ArrayList<String> bizUnitNames,
			ArrayList<String> roleNames) {
		// An empty allUser is replaced by the joined names, and a non-empty one gets them appended
		// after a comma. With an empty allUser and no names the result is an empty string.
		String joined = joinWithComma(userNames, bizUnitNames, roleNames);
		if (TextUtils.isEmpty(allUser)) {
			allUser = joined;
		} else if (!TextUtils.isEmpty(joined)) {
			allUser = allUser + "," + joined;
		}
		return allUser;
	}

	private String joinWithComma(ArrayList<String> first, ArrayList<String> second, ArrayList<String> third) {
		// Appends each item followed by a comma and then cuts the last comma. Null lists are
		// skipped. Example: ["1","2"], null, ["r"] gives "1,2,r"; all null or empty gives "".
		StringBuffer buffer = new StringBuffer();
		if (first != null) {
			for (String s : first) {
				buffer.append(s).append(",");
			}
		}
		if (second != null) {
			for (String s : second) {
				buffer.append(s).append(",");
			}
		}
		if (third != null) {
			for (String s : third) {
				buffer.append(s).append(",");
			}
		}
		return buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : buffer.toString();
	}

	/** 获取周报/月报可选的报告时间 */
	private void loadReportDates(String url) {
		// Posts with no parameters and expects a JSON list of maps. On success the first entry
		// becomes the selection, so reportTime is replaced by the first period even when the
		// record had another one saved. An empty or missing list leaves reportDateLabels null and
		// reportTime unchanged.
		HttpUtils.post(url, null, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(FreshEditActivity.this, JsonUtils.getErrorMessage(response));
				} else {
					reportDateList = JsonUtils.fromJson(response, new TypeToken<List<Map<String, String>>>() {
					});
					if (reportDateList != null && reportDateList.size() > 0) {
						reportDateLabels = new String[reportDateList.size()];
						for (int i = 0; i < reportDateList.size(); i++) {
							reportDateLabels[i] = reportDateList.get(i).get("label");
						}
						reportTime = reportDateList.get(0).get("value");
						reportTimeText.setText(reportDateLabels[0]);
					}
				}
			}
		});
	}

	@Override
	protected EditText getInputEditText() {
		return currentEdit;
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
	protected PhotoDragGridView getPhotoGridView() {
		return photoContainer;
	}

	@Override
	protected WorkToolbar getToolbar() {
		return toolbar;
	}

	@Override
	protected void onTagClick() {
		super.onTagClick();
		Intent tagIntent = new Intent(this, SelectTagActivity.class);
		tagIntent.putExtra("entityName", "Feed");
		tagIntent.putExtra("tags", tagContentText.getText().toString());
		startActivityForResult(tagIntent, UPDATE_TAG_CONTANINER);
		ActivityTransitions.applyTransition(this);
	}

	@Override
	protected void setTags(String strTags) {
		// A null or empty value hides the tag row and its divider but leaves the old text in
		// tagContentText.
		super.setTags(strTags);
		if (strTags == null || "".equals(strTags)) {
			tagSplitView.setVisibility(View.GONE);
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagContentText.setText(strTags);
			tagsLayout.setVisibility(View.VISIBLE);
			tagSplitView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When a box loses focus currentEdit stays as it was, and the toolbar is reset either way
		// to the box that gained focus last.
		if (hasFocus) {
			EditText edit = (EditText) v;
			currentEdit = edit;
		}
		toolbar.setInputEditText(currentEdit);
	}

	// 重写父类方法
	@Override
	protected void onLocationClick() {
		// The position row is shown at once, before any address arrives, and is filled later by
		// updateLocation.
		super.onLocationClick();
		if (locationEnabled) {
			positionLayout.setVisibility(View.VISIBLE);
			positionText.setVisibility(View.VISIBLE);
			signInIcon.setVisibility(View.VISIBLE);
			positionCloseIcon.setVisibility(View.VISIBLE);
			startLocation();
		}
	}

	/** 更新地址 **/
	public static void updateLocation(String address, String currentLatitude, String currentLongitude) {
		// Writes to the static views of the latest editor. Every non-empty address is displayed,
		// but sAddress and sLocationData are stored only while empty, so the first fix is kept
		// until the close icon clears them. Coordinates 31.2 and 121.5 are stored as "31.2,121.5".
		if (address != null && !address.equals("")) {
			positionText.setText(address);
			positionText.setVisibility(View.VISIBLE);
			signInIcon.setVisibility(View.VISIBLE);
			positionLayout.setVisibility(View.VISIBLE);
			positionCloseIcon.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(sAddress)) {
			sAddress = address;
		}

		if (TextUtils.isEmpty(sLocationData)) {
			sLocationData = currentLatitude + "," + currentLongitude;
		}

	}

	/** 获取当前地址 **/
	public void startLocation() {
		// Stopping any earlier client first keeps a single client running and avoids registering
		// the listener twice. The 500 ms scan span asks for repeated fixes, which continue until
		// stopLocation runs again.
		stopLocation();
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);

		// 定位参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 返回百度经纬度
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setScanSpan(500);// 设置发起定位请求的间隔时间为500ms
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
	}

	private void stopLocation() {
		// The listener is unregistered before the client stops, and the field is nulled so a
		// second call does nothing.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
	}

	/*********************************************************************************************/
	/************************************ 保存修改后的动态 ****************************************/
	/*********************************************************************************************/
	/** 提交修改后的动态 */
	private void submitFresh(int freshType) {
		// 将上传的音频路径变成标准的服务器路径，进行拼接
		voiceBuffer = new StringBuffer();
		for (HashMap<String, String> o : voiceItems)// 从集合中取已选的音频文件路径
		{
			if (!voiceUrlMap.containsKey(o.get("voicePath")))// 若map不含此路径，说明此路径的文件没有上传成功
			{
				ToastUtils.showToast(FreshEditActivity.this,
						LanguageManager.translate("hasUnsuccessfulVoiceFilesUploaded"));
				return;
			}
			voiceBuffer.append(voiceUrlMap.get(o.get("voicePath")) + FileTransfer.tripleBarSeparator);
		}

		// Attachments follow the same rule as voices: every selected path must map to a server
		// URL. Voices and attachments loaded from the record were mapped to themselves in
		// loadFreshData, so they pass without being uploaded again.
		attachBuffer = new StringBuffer();
		for (HashMap<String, String> v : attachItems) {
			if (!attachUrlMap.containsKey(v.get("attachPath"))) {
				ToastUtils.showToast(FreshEditActivity.this,
						LanguageManager.translate("hasUnsuccessfulAccessoryUploaded"));
				return;
			}
			attachBuffer.append(attachUrlMap.get(v.get("attachPath"))
					+ FileTransfer.tripleBarSeparator);
		}

		// uploadReady comes from the base class. While it is false nothing is sent and a wait
		// message is shown. photoBuffer is not rebuilt here and is sent as it stands.
		if (uploadReady) {
			RequestParams rp = new RequestParams();

			// entityData collects the record fields and the switch below adds keys per type. The
			// forAll flags, goldValue and reportTime go straight into the request params instead.
			Map<String, String> contentQA = new HashMap<String, String>();
			contentQA.put("activityId", activityId);
			contentQA.put("systemTypeCode", "6");
			contentQA.put("finished", "1");
			contentQA.put("content", firstContentEdit.getText().toString());
			contentQA.put("freshType", String.valueOf(freshType));
			contentQA.put("tags", tags);
			contentQA.put("voiceFileUrl", voiceBuffer.toString());
			contentQA.put("attachmentFileUrl", attachBuffer.toString());
			contentQA.put("photoFileUrl", photoBuffer.toString());
			contentQA.put("isPrivate", String.valueOf(toolbar.getVisibilityMode()));

			contentQA.put("locationData", sLocationData);
			contentQA.put("location", sAddress);

			// Reports send summary and plan as one JSON object. It is built for every type, but
			// only cases 4 to 6 use it, and they overwrite content with it.
			FreshReportContent content = new FreshReportContent();
			content.setSumUp(firstContentEdit.getText().toString());
			content.setPlan(secondContentEdit.getText().toString());
			final String contentJson = JsonUtils.toJson(content);

			// A character XML cannot hold (a third-party emoji) in the first or second field stops the save.
			if (StringUtils2.containsValidChar(firstContentEdit.getText().toString())
					|| StringUtils2.containsValidChar(secondContentEdit.getText().toString())) {
				ToastUtils.showToast(FreshEditActivity.this,
						LanguageManager.translate("thirdPartyEmojisNotSupported"));
				return;
			}

			// 分享,提问和通知，投票不用分享小结和计划，只要内容
			boolean flag = TextUtils.isEmpty(firstContentEdit.getText().toString());

			// flag starts out as "first box empty", which blocks types 0 to 3. Reports block only
			// when both boxes are empty, so an empty summary with a filled plan is accepted. Type
			// checks that fail return before this content check runs.
			switch (freshType) {
				case 0:
					break;
				case 1:
					// askRewardValue goes through String.valueOf, so a null reward is sent inside
					// entityData as the text "null".
					contentQA.put("askUserAndUnit", selectedUserAndUnit);
					contentQA.put("askRewardValue", String.valueOf(askRewardValue));
					rp.put("goldValue", askRewardValue);
					if (!TextUtils.isEmpty(rangeAllUser)) {
						rp.put("askForAll", "true");
					}
					break;
				case 2:
					// collectVoteOptions shows its own toast on failure. Example: four options
					// with no limit send voteType 1 and voteMultLimit 4, while single choice sends
					// voteType 0 with multiSelectLimit. The deadline must parse at minute
					// precision, and either specific targets or all users must be chosen.
					boolean optionsValid = collectVoteOptions();// 获取投票选项
					if (optionsValid == true) {
						contentQA.put("voteOptions", JsonUtils.toJson(voteOptionList));
						contentQA.put("voteType", String.valueOf(voteTypeIndex > 0 ? 1 : 0));
						contentQA.put("voteMultLimit", String.valueOf(voteTypeIndex == 2 ?
								(voteOptionsLayout.getChildCount() - 1)// 无限制时,选择数量就为选项个数
								: multiSelectLimit));
						contentQA.put("votePrivate", String.valueOf(votePrivacy));
						contentQA.put("voteUserAndUnit", selectedUserAndUnit);
						if (TextUtils.isEmpty(reportTime)) {
							ToastUtils.showToast(FreshEditActivity.this,
									LanguageManager.translate("pleaseSelectTheVotingDeadline"));
							return;
						}
						contentQA.put("voteDeadline",
								String.valueOf(DateUtils.parseDateTimeMinute(reportTime).getTime()));
						if (!TextUtils.isEmpty(rangeAllUser)) {
							rp.put("voteForAll", "true");
						}
						if (TextUtils.isEmpty(selectedUserAndUnit) && TextUtils.isEmpty(rangeAllUser)) {
							ToastUtils.showToast(FreshEditActivity.this,
									LanguageManager.translate("pleaseSelectAVotingRange"));
							return;
						}
					} else {
						return;
					}
					break;
				case 3:
					// The receipt range ids are sent even when receipts are off.
					contentQA.put("noticeUserAndUnit", selectedUserAndUnit);
					contentQA.put("noticeIsReceipt", isReceipt);
					contentQA.put("noticeReceiptUserAndUnit", receiptUserAndUnit);
					if (!TextUtils.isEmpty(rangeAllUser)) {
						rp.put("noticeForAll", "true");
					}
					if (!TextUtils.isEmpty(receiptAllUser)) {
						rp.put("noticeReceiptForAll", "true");
					}
					if (noticeDeadlineIndex == -1) {
						ToastUtils.showToast(FreshEditActivity.this,
								LanguageManager.translate("selectDeadline"));
						return;
					}
					// A custom deadline is parsed to epoch milliseconds, and a preset adds its
					// days to the current time. Example: "7" adds 7 * 86,400,000 = 604,800,000 ms.
					// The int product for 21 days, 1,814,400,000, still fits before it is added to
					// the long time.
					if (noticeDeadlineIndex == 4) {
						contentQA.put("noticeDeadline",
								String.valueOf(DateUtils.parseDateTimeMinute(deadlineSelection).getTime()));
					} else {
						contentQA.put("noticeDeadline",
								String.valueOf(System.currentTimeMillis()
										+ Integer.parseInt(deadlineSelection) * 24 * 60 * 60 * 1000));
					}
					contentQA.put("noticeDeadlineSel", deadlineSelection);
					break;
				case 4:
				case 5:
				case 6:
					// 日志，周报，月报
					flag = flag && TextUtils.isEmpty(secondContentEdit.getText().toString());

					// Both the approver and the period must be set; content is replaced by the
					// summary and plan JSON.
					contentQA.put("reportApprover", selectedUserAndUnit);
					contentQA.put("content", contentJson);
					rp.put("reportTime", reportTime);
					if (TextUtils.isEmpty(selectedUserAndUnit)) {
						ToastUtils.showToast(FreshEditActivity.this,
								LanguageManager.translate("pleaseSelectReportApprover"));
						return;
					}
					if (TextUtils.isEmpty(reportTime)) {
						ToastUtils.showToast(FreshEditActivity.this,
								LanguageManager.translate("selectReportTime"));
						return;
					}
					break;

				default:
					break;
			}
			if (flag) {
				ToastUtils.showToast(FreshEditActivity.this,
						LanguageManager.translate("contentCannotEmpty"));
				return;
			}

			// Share targets are sent as JSON arrays built from the inherited lists filled on load,
			// and shareAll comes from the inherited shareAllUser. On success result 5007 is set
			// before finishing so the caller can tell the post changed.
			rp.add("entityData", JsonUtils.toJson(contentQA));
			rp.add("sharedWorkTeamIds", "[]");
			rp.add("userIds", userIds == null ? "" : JsonUtils.toJson(userIds));
			rp.add("sharedBizUnitIds",
					bizUnitIds == null ? "" : JsonUtils.toJson(bizUnitIds));
			rp.add("roleIds", roleIds == null ? "" : JsonUtils.toJson(roleIds));
			rp.add("shareAll", shareAllUser);

			HttpUtils.post("mobileFresh/update", rp, new WiseResponseHandler() {
				@Override
				public void onSuccess(String response) {
					if (JsonUtils.isError(response)) {
						ToastUtils.showToast(FreshEditActivity.this,
								JsonUtils.getErrorMessage(response));
					} else {
						setResult(5007);
						FreshEditActivity.this.finish();
					}
				}
			});
		} else {
			ToastUtils.showToast(FreshEditActivity.this,
					LanguageManager.translate("processingPleaseWait"));
		}
	}

	/***************************************************************************************/
	/****************************** 查看已有动态时显示已有数据 *********************************/
	/***************************************************************************************/
	// 获取动态数据
	private void loadFreshData() {
		// Asks mobileApp/queryListView for at most one Fresh record with this id, requesting the
		// listed field names joined with "@@@". The id is escaped before it goes into the criteria
		// text.
		DialogUtils.showLoading(this).show();
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 1);
		params.put("entityName", "Fresh");
		params.put(
				"fieldNames",
				"location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@isPrivate@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@owningUser@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
		params.put("entityId", activityId);
		String criteria = " (activityId='%s') order by createdOn desc ";
		criteria = String.format(criteria, quoteCriteriaLiteral(activityId));
		params.put("criteria", criteria);
		HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// 获取的时候就失败了
				if (JsonUtils.isError(response)) {
					// On error the loading dialog is dismissed before the message is shown.
					DialogUtils.dismissLoading();
					Toast.makeText(FreshEditActivity.this, JsonUtils.getErrorMessageOrDefault(response, ""),
							Toast.LENGTH_SHORT).show();
				} else {
					DialogUtils.dismissLoading();
					LogUtils.debug("response", response);

					DynamicListViewJsonEntity entity = JsonUtils.parseListViewEntity(response);
					// An empty result means there is nothing to edit, so the screen closes after
					// the toast.
					if (entity.getData().size() < 1) {
						ToastUtils.showToast(FreshEditActivity.this,
								LanguageManager.translate("noPrivilegeOperation"));
						FreshEditActivity.this.finish();
					} else {
						// freshData keeps the same map for confirmExit. Keys ending in "-value"
						// hold ids for selectedUserAndUnit and receiptUserAndUnit, while the plain
						// keys hold the text shown in the range and approver rows.
						final Map<String, String> data = entity.getData().get(0);
						freshData = entity.getData().get(0);
						String voiceFileUrl = data.get("voiceFileUrl");
						String photoFileUrl = data.get("photoFileUrl");
						String attachmentFileUrl = data.get("attachmentFileUrl");
						String tags = data.get("tags");
						String content = data.get("content");
						String locationData = data.get("locationData");
						String location = data.get("location");
						String attachmentFileSizes = data.get("attachmentFileSizes");
						String voiceDurations = data.get("voiceDurations");
						String sharingAtId = data.get("sharingAtId");
						String isPrivate = data.get("isPrivate");

						String askRewardValue = data.get("askRewardValue");

						String voteDeadline = data.get("voteDeadline");

						String reportApprover = data.get("reportApprover");
						String reportApprover_value = data.get("reportApprover-value");
						String reportTimeSel = data.get("reportTimeSel");

						String voteOptions = data.get("voteOptions");
						String voteType = data.get("voteType");
						String voteMultLimit = data.get("voteMultLimit");
						String votePrivate = data.get("votePrivate");

						String voteUserAndUnit = data.get("voteUserAndUnit");
						String voteUserAndUnit_value = data.get("voteUserAndUnit-value");
						String noticeUserAndUnit = data.get("noticeUserAndUnit");
						String noticeUserAndUnit_value = data.get("noticeUserAndUnit-value");
						String noticeReceiptUserAndUnit = data.get("noticeReceiptUserAndUnit");
						String noticeReceiptUserAndUnit_value = data
								.get("noticeReceiptUserAndUnit-value");
						String noticeIsReceipt = data.get("noticeIsReceipt");
						String noticeDeadlineSel = data.get("noticeDeadlineSel");
						String askUserAndUnit = data.get("askUserAndUnit");
						String askUserAndUnit_value = data.get("askUserAndUnit-value");

						String freshType = data.get("freshType");
						// freshType must parse as an integer. It selects the section shown below
						// and every later per-type switch.
						currentFreshType = Integer.parseInt(freshType);// 0分享,1 提问,2 投票,3 通知,4 周报,5月报 ,6日报

						// 分享成员ID以及名称
						Map<String, String> shareMap = JsonUtils.parseMap(sharingAtId);
						// Keys are sorted by prefix into three id lists with parallel name lists;
						// keys with any other prefix are ignored. A null map adds nothing.
						if (shareMap != null) {
							Set<String> keys = shareMap.keySet();
							for (String key : keys) {
								if (key.startsWith("027-")) {
									userIds.add(key);// 用户ID
									displayNames.add(shareMap.get(key));// 名称
								}
								if (key.startsWith("030-")) {
									bizUnitIds.add(key);// 组织ID
									bizUnitNames.add(shareMap.get(key));// 名称
								}
								if (key.startsWith("023-")) {
									roleIds.add(key);// 角色ID
									roleNames.add(shareMap.get(key));// 名称
								}
							}
						}

						// 设置图片
						if (null != photoFileUrl && !"".equals(photoFileUrl)) {
							// Each loaded photo URL is added to photoPaths and shown as a file
							// URI.
							photoContainer.setVisibility(View.VISIBLE);
							String[] urls = photoFileUrl.split(FileTransfer.tripleBarPattern);
							for (String s : urls) {
								photoPaths.add(s);
								addPhoto(photoContainer, s, "fileUri");
							}
						}

						// 设置附件
						if (null != attachmentFileUrl && !"".equals(attachmentFileUrl)
								&& null != attachmentFileSizes && !"".equals(attachmentFileSizes)) {
							// Runs only when both URLs and sizes are present. The lists are split
							// in parallel, so the i-th size belongs to the i-th URL. Each URL maps
							// to itself in attachUrlMap so submitFresh accepts it without a new
							// upload.
							attachContainer.setVisibility(View.VISIBLE);
							String[] urls = attachmentFileUrl.split(FileTransfer.tripleBarPattern);
							String[] sizes = attachmentFileSizes
									.split(FileTransfer.tripleBarPattern);
							for (int i = 0; i < urls.length; i++) {
								attachUrlMap.put(urls[i], urls[i]);
								addAttach(attachContainer, urls[i], sizes[i], "attachPathUrl");
							}
						}

						// 设置语音
						if (null != voiceFileUrl && !"".equals(voiceFileUrl)
								&& null != voiceDurations && !"".equals(voiceDurations)) {
							// Voices use the same parallel split with durations and the same
							// self-mapping in voiceUrlMap.
							voiceContainer.setVisibility(View.VISIBLE);
							String[] urls = voiceFileUrl.split(FileTransfer.tripleBarPattern);
							String[] durations = voiceDurations.split(FileTransfer.tripleBarPattern);
							for (int i = 0; i < urls.length; i++) {
								voiceUrlMap.put(urls[i], urls[i]);
								addVoice(voiceContainer, urls[i], durations[i], "voicePathUrl");
							}
						}
						// 设置标签
						if (!"".equals(tags) && tags != null) {
							// The local tags shadows the inherited field, so the class-qualified
							// name is needed to store the loaded tags.
							FreshEditActivity.this.tags = tags;
							tagContentText.setText(tags);
							tagsLayout.setVisibility(View.VISIBLE);
							tagSplitView.setVisibility(View.VISIBLE);
						} else {
							tagsLayout.setVisibility(View.GONE);
							tagSplitView.setVisibility(View.GONE);
						}

						// 设置地理信息
						if (!"".equals(location) && location != null) {
							// Loaded location values fill the static fields, so updateLocation
							// keeps them and ignores later fixes until they are cleared.
							sAddress = location;
							positionLayout.setVisibility(View.VISIBLE);
							positionText.setText(location);
							positionCloseIcon.setVisibility(View.VISIBLE);
						}

						// 获取经纬度
						if (!"".equals(locationData) && locationData != null) {
							sLocationData = locationData;
						}
						// 获取文字内容
						if (currentFreshType == 6 || currentFreshType == 4 || currentFreshType == 5) {
							// 日志与周报与月需要把数据取出来
							FreshReportContent reportContent =
									JsonUtils.fromJson(content, new TypeToken<FreshReportContent>() {
									});
							// Report content is the JSON written by submitFresh, so summary and
							// plan are split back into the two boxes and emoji spans rebuilt for
							// display.
							firstContentEdit.setText(EmojiManager.getInstance().toEmojiSpannable(FreshEditActivity.this,
									reportContent.getSumUp()));
							secondContentEdit.setText(EmojiManager.getInstance().toEmojiSpannable(FreshEditActivity.this,
									reportContent.getPlan()));
						} else {
							firstContentEdit.setText(EmojiManager.getInstance().toEmojiSpannable(FreshEditActivity.this,
									content));
						}

						// 判定查看已有动态页面中动态类型，某些类型时显示或隐藏相应布局
						String pageTitleText = "";
						// Each type shows only its own section and title. A share hides the whole
						// middle block, and vote and notice hide the question and report block.
						switch (currentFreshType) {
							case 0:
								centerLayout.setVisibility(View.GONE);
								pageTitleText = LanguageManager.translateWithFallback("edit",
										"freshTypeShare");
								break;
							case 1:
								rewardLayout.setVisibility(View.VISIBLE);
								reportTimeLayout.setVisibility(View.GONE);
								// 问题
								pageTitleText = LanguageManager.translateWithFallback("edit", "freshTypeAsk");
								FreshEditActivity.this.askRewardValue = askRewardValue;
								rewardText.setText(askRewardValue);
								answerUserText.setText(askUserAndUnit);
								selectedUserAndUnit = askUserAndUnit_value;
								break;
							case 2:
								voteLayout.setVisibility(View.VISIBLE);
								questionReportLayout.setVisibility(View.GONE);
								// 投票
								pageTitleText = LanguageManager.translateWithFallback("edit", "freshTypeVote");
								voteRangeText.setText(voteUserAndUnit);
								selectedUserAndUnit = voteUserAndUnit_value;
								voteEndTimeText.setText(voteDeadline);
								reportTime = voteDeadline;
								// voteType holds only 0 or 1, because submitFresh sends 1 for both
								// multiple and no-limit. A saved no-limit vote therefore reloads
								// as multiple choice with its stored limit, which equaled the
								// option count.
								voteTypeIndex = Integer.parseInt(voteType);
								if (voteTypeIndex == 1) {
									multiSelectLimit = Integer.parseInt(voteMultLimit);
									voteTypeText.setText(
											LanguageManager.translate("multipleSelection") + "," + multiSelectLimit);
								} else {
									multiSelectLimit = 1;
									voteTypeText.setText(LanguageManager.translate("voteTypeSingleSelection"));
								}
								votePrivacy = Integer.parseInt(votePrivate);
								if (votePrivacy == 0) {
									votePrivacyText.setText(LanguageManager.translate("overt"));
								} else {
									votePrivacyText.setText(LanguageManager.translate("hideName"));
								}

								List<FreshVoteOptionEntity> options =
										JsonUtils.fromJson(voteOptions,
												new TypeToken<List<FreshVoteOptionEntity>>() {
												});
								// 移除布局中默认的两个空选项
								voteOptionsLayout.removeViewAt(0);
								voteOptionsLayout.removeViewAt(0);
								// addVoteOption inserts each loaded option above the remaining add
								// row, keeping server order and raising maxOptionId.
								for (int i = 0; i < options.size(); i++) {
									addVoteOption(true, options.get(i));
								}

								break;
							case 3:
								questionReportLayout.setVisibility(View.GONE);
								// 通知
								noticeLayout.setVisibility(View.VISIBLE);
								pageTitleText = LanguageManager.translateWithFallback("edit",
										"freshTypeNotice");
								noticeRangeText.setText(noticeUserAndUnit);
								selectedUserAndUnit = noticeUserAndUnit_value;
								isReceipt = noticeIsReceipt;
								if ("1".equals(isReceipt)) {
									noticeReturnRangeText.setText(noticeReceiptUserAndUnit);
									receiptUserAndUnit = noticeReceiptUserAndUnit_value;
									noticeReturnIcon.setText("\ue834");
									noticeReturnRangeLayout.setVisibility(View.VISIBLE);
								} else {
									noticeReturnIcon.setText("\ue835");
									noticeReturnRangeLayout.setVisibility(View.GONE);
								}

								// The stored day count maps back to its dialog position. Anything
								// other than 1, 3, 7 or 21 is treated as a custom date-time and
								// shown as is.
								deadlineSelection = noticeDeadlineSel;
								if ("1".equals(noticeDeadlineSel)) {
									noticeDeadlineIndex = 0;
									noticeDateText.setText(LanguageManager.translate("1d"));
								} else if ("3".equals(noticeDeadlineSel)) {
									noticeDeadlineIndex = 1;
									noticeDateText.setText(LanguageManager.translate("3d"));
								} else if ("7".equals(noticeDeadlineSel)) {
									noticeDeadlineIndex = 2;
									noticeDateText.setText(LanguageManager.translate("1w"));
								} else if ("21".equals(noticeDeadlineSel)) {
									noticeDeadlineIndex = 3;
									noticeDateText.setText(LanguageManager.translate("3w"));
								} else {
									noticeDeadlineIndex = 4;
									noticeDateText.setText(noticeDeadlineSel);
								}
								break;
							case 4:
								firstContentEdit.setHint(LanguageManager.translate("pleaseFillSummaryThisWeek"));
								secondContentEdit.setHint(LanguageManager.translate("pleaseFillPlanOfNextWeek"));
								pageTitleText = LanguageManager.translateWithFallback("edit",
										"freshTypeWeekReport");
								showReportMode();
								// The period list loads asynchronously, and its first entry
								// replaces reportTime when it arrives.
								loadReportDates("mobileFresh/getWeekReportDateList");
								answerUserText.setText(reportApprover);
								selectedUserAndUnit = reportApprover_value;
								break;
							case 5:
								firstContentEdit.setHint(LanguageManager.translate("pleaseFillSummaryThisMonth"));
								secondContentEdit.setHint(LanguageManager.translate("pleaseFillPlanOfNextMonth"));
								pageTitleText = LanguageManager.translateWithFallback("edit",
										"freshTypeMonthReport");
								showReportMode();
								loadReportDates("mobileFresh/getMonthReportDateList");
								answerUserText.setText(reportApprover);
								selectedUserAndUnit = reportApprover_value;
								break;
							case 6:
								firstContentEdit.setHint(LanguageManager.translate("pleaseFillSummaryToday"));
								secondContentEdit.setHint(LanguageManager.translate("pleaseFillPlanOfTomorrow"));
								pageTitleText = LanguageManager.translateWithFallback("edit",
										"freshTypeDayReport");
								showReportMode();
								answerUserText.setText(reportApprover);
								selectedUserAndUnit = reportApprover_value;
								// A day report keeps the saved reportTimeSel as its period, since
								// no list is loaded for it.
								reportTime = reportTimeSel;
								reportTimeText.setText(reportTimeSel);
								break;
							default:
								pageTitleText = LanguageManager.translateWithFallback("edit",
										"activityTypeTrends");
								break;
						}
						titleText.setText(pageTitleText);

					}
				}
			}
		});
	}

	/*********************************************************************************************/
	/************************* 点击已有动态返回按钮时判断是否进行相关修改 *****************************/
	/*********************************************************************************************/
	private void confirmExit(int freshType) {
		// off stays true only while every compared value equals freshData, and any mismatch means
		// there are changes. Each compared key is read with get and then dereferenced, so the
		// loaded record must contain it.
		boolean isModify = false;
		if (freshData == null) {
			finish();
		} else {
			String tags = freshData.get("tags");
			String voiceFileUrl = freshData.get("voiceFileUrl");
			String photoFileUrl = freshData.get("photoFileUrl");
			String attachmentFileUrl = freshData.get("attachmentFileUrl");
			String isPrivate = freshData.get("isPrivate");
			String currentLocationData = freshData.get("locationData");
			String currentLocation = freshData.get("location");

			// Both sides drop one trailing "|||", so a list that ends with the separator compares
			// equal to one that does not.
			if (voiceFileUrl.endsWith("|||")) {
				voiceFileUrl = voiceFileUrl.substring(0, voiceFileUrl.length() - 3);
			}
			if (photoFileUrl.endsWith("|||")) {
				photoFileUrl = photoFileUrl.substring(0, photoFileUrl.length() - 3);
			}
			if (attachmentFileUrl.endsWith("|||")) {
				attachmentFileUrl = attachmentFileUrl.substring(0, attachmentFileUrl.length() - 3);
			}
			String os = voiceBuffer != null ? voiceBuffer.toString() : "";
			String ps = photoBuffer != null ? photoBuffer.toString() : "";
			String as = attachBuffer != null ? attachBuffer.toString() : "";

			// 去掉结尾的三竖线
			if (os.endsWith("|||")) {
				os = os.substring(0, os.length() - 3);
			}
			if (ps.endsWith("|||")) {
				ps = ps.substring(0, ps.length() - 3);
			}
			if (as.endsWith("|||")) {
				as = as.substring(0, as.length() - 3);
			}

			// Null local values compare as empty strings, so a cleared location matches a record
			// saved with empty location fields.
			boolean off = tags.equals(this.tags == null ? "" : this.tags)
					&& voiceFileUrl.equals(os)
					&& photoFileUrl.equals(ps)
					&& attachmentFileUrl.equals(as)
					&& isPrivate.equals(String.valueOf(toolbar.getVisibilityMode()))
					&& currentLocationData.equals(sLocationData == null ? "" : sLocationData)
					&& currentLocation.equals(sAddress == null ? "" : sAddress);
			// 根据动态类型判断是否有变化
			String content = freshData.get("content");// 既有的内容，用json表示
			String nowContent = firstContentEdit.getText().toString();
			String nowPlan = secondContentEdit.getText().toString();
			// Votes, and any type not listed, always count as changed.
			switch (freshType) {
				case 0:// 分享,是否有变化，只要看文本内容
					off = off && content.equals(nowContent);
					break;
				case 1:// 提问
					String oldAk = freshData.get("askUserAndUnit-value");// 既有value
					String oldgold = freshData.get("askRewardValue");
					// A question also compares answer users and reward; the reward is compared as
					// text.
					off = off && content.equals(nowContent)
							&& oldAk.equals(selectedUserAndUnit == null ? "" : selectedUserAndUnit)
							&& oldgold.equals(askRewardValue == null ? "" : askRewardValue + "");
					break;
				case 2:// 投票,一律视为有修改
					off = false;
					break;
				case 3:// 通知
					String oldNoticeUsers = freshData.get("noticeUserAndUnit-value");
					String oldReceiptUsers = freshData.get("noticeReceiptUserAndUnit-value");
					String oldIsRec = freshData.get("noticeIsReceipt");
					String oldTime = freshData.get("noticeDeadlineSel");
					// A notice also compares range, receipt range, receipt flag and deadline
					// selection.
					off = off && content.equals(nowContent)
							&& oldNoticeUsers.equals(selectedUserAndUnit == null ? "" : selectedUserAndUnit)
							&& oldReceiptUsers.equals(receiptUserAndUnit == null ? "" : receiptUserAndUnit)
							&& oldIsRec.equals(isReceipt == null ? "" : isReceipt)
							&& oldTime.equals(deadlineSelection == null ? "" : deadlineSelection);
					break;
				case 6:// 日报


				case 5:// 月报
				case 4:// 周报
				{
					//日报周月报，是否有修改只要看小结，计划，审核人
					String oldApprover = freshData.get("reportApprover-value");
					// The old content is parsed from the stored JSON so summary and plan are
					// compared separately. For week and month, reportTime is the first loaded
					// period, so it differs whenever the saved period was another one.
					String oldReportTime = freshData.get("reportTimeSel");


					FreshReportContent reportContent =
							JsonUtils.fromJson(content, new TypeToken<FreshReportContent>() {
							});
					off = off && reportContent.getSumUp().equals(nowContent)
							&& reportContent.getPlan().equals(nowPlan)
							&& oldApprover.equals(selectedUserAndUnit == null ? "" : selectedUserAndUnit)
							&& oldReportTime.equals(reportTime == null ? "" : reportTime);
				}
				break;
				default:
					off = false;
					break;
			}

			isModify = !off;
			// Save runs submitFresh, which finishes only after a successful post. Exit closes
			// without saving.
			if (isModify) {// 如有变化则发出提醒
				ConfirmDialog.showQuickAction(this, LanguageManager.translate("ExitEditorWillNotSave"),
						20, LanguageManager.translate("save"),
						LanguageManager.translate("exit"), new ConfirmCallback() {
							@Override public void onButtonClick() {
								submitFresh(currentFreshType);
							}
						}, new ConfirmCallback() {
							@Override public void onButtonClick() {
								finish();
							}
						}).show();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same change check as the back button instead of closing at once.
		confirmExit(currentFreshType);
	}

	@Override
	protected void onDestroy() {
		// Stopping the client here keeps no listener registered after the screen is gone.
		stopLocation();
		super.onDestroy();
	}

	/** 转义查询条件中字符串字面量内的反斜杠与单引号 */
	private static String quoteCriteriaLiteral(String value) {
		// Backslashes are doubled first, then single quotes, so a'b becomes a''b and one backslash
		// becomes two. A null id returns null, which String.format writes as "null".
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private void showQuickWords(View v) {
		// Asks for up to 100 Fresh phrases that either apply to everyone or were created by the
		// current user.
		String criteria = " entityName = '" + "Fresh"
				+ "' and (applyToAll = 1 or createdBy='%s') order by createdOn desc ";
		criteria = String.format(criteria, WiseApplication.getUserId());
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 100);
		params.put("entityName", "QuickWord");
		params.put("fieldNames", "content");
		params.put("criteria", criteria);

		HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(FreshEditActivity.this,
							JsonUtils.getErrorMessageOrDefault(response, ""));
				} else {
					List<Map<String, String>> data = JsonUtils.parseListViewEntity(response).getData();

					quickWordList = new ArrayList<String>();
					// 与quickWordList一一对应,保存完整的短语内容
					final List<String> keyList = new ArrayList<String>();

					// A saved order may sit in the FreshQuickWordSort preferences under
					// "quickword", as ids separated by "$$$". Phrases listed there come first in
					// that order and the rest follow in server order; without a saved order,
					// server order is used.
					if (data.size() > 0) {
						SharedPreferences shared =
								getSharedPreferences("FreshQuickWordSort", MODE_PRIVATE);
						String sort = shared.getString("quickword", "");
						if (sort != null && sort.length() > 0) {
							String[] quickwordIds = sort.split("\\$\\$\\$");
							for (int i = 0; i < quickwordIds.length; i++) {
								for (Map<String, String> m : data) {
									String quickWordId = m.get("quickWordId");
									if (quickwordIds[i].equals(quickWordId)) {
										// Labels are cut to 16 characters, while keyList holds the
										// full text at the same index. A 20-character phrase shows
										// its first 16 characters but inserts all 20.
										if (m.get("content").length() > 16) {
											quickWordList.add(m.get("content").substring(0, 16));
										} else {
											quickWordList.add(m.get("content"));
										}
										keyList.add(m.get("content"));
									}
								}
							}
							for (Map<String, String> m : data) {
								String quickWordId = m.get("quickWordId");
								if (!Arrays.asList(quickwordIds).contains(quickWordId)) {
									if (m.get("content").length() > 16) {
										quickWordList.add(m.get("content").substring(0, 16));
									} else {
										quickWordList.add(m.get("content"));
									}
									keyList.add(m.get("content"));
								}
							}
						} else {
							for (Map<String, String> m : data) {
								if (m.get("content").length() > 16) {
									quickWordList.add(m.get("content").substring(0, 16));
								} else {
									quickWordList.add(m.get("content"));
								}
								keyList.add(m.get("content"));
							}
						}


						// The last entry, present even when there are no phrases, is the settings
						// label that opens the phrase manager.
						quickWordList.add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
						keyList.add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
					} else {
						quickWordList.add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
						keyList.add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
					}
					QuickActionPopup2.show(v.getContext(), v, quickWordList,
							LanguageManager.translateWithFallback("pleaseSelect", "quickPhrase"),
							new ItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> a, View view, int position,
										long id) {
									// The full phrase from keyList is appended to whichever box
									// has focus, and the cursor moves to the end. An entry whose
									// text equals the settings label opens the manager instead.
									String quickWord = quickWordList.get(position);
									String c = firstContentEdit.getText().toString();
									String d = secondContentEdit.getText().toString();
									String contentToEdit = c;
									if (secondContentEdit.isFocused()) {
										contentToEdit = d;
									}
									if (!quickWord.equals(
											LanguageManager.translateWithFallback("setting",
													"quickPhrase"))) {
										String s = keyList.get(position);
										String sendMsg = contentToEdit + s;
										if (secondContentEdit.isFocused()) {
											secondContentEdit.setText(sendMsg);
											secondContentEdit.setSelection(sendMsg.length());
										} else {
											firstContentEdit.setText(sendMsg);
											firstContentEdit.setSelection(sendMsg.length());
										}
									} else {
										Intent in = new Intent(FreshEditActivity.this,
												NewManageQuickWordActivity.class);
										in.putExtra("entityName", "Fresh");
										FreshEditActivity.this.startActivity(in);
										ActivityTransitions.applyTransition(FreshEditActivity.this);
									}
								}
							});
				}
			}
		});
	}


}
