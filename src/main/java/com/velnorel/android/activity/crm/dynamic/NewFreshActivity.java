/*
 * Builds and submits a new feed post whose kind comes from the "dynamic_type" extra: share, ask
 * with a gold reward, vote, notice, or a week, month or day report. onCreate starts the server
 * loads, looks up the views, binds listeners, and then applyDynamicType shows only the sections
 * that kind needs. Selection screens report back through onActivityResult into the share, receipt
 * and approver fields. Both text boxes are saved as drafts on every edit, under keys suffixed with
 * the type, and cleared on a confirmed exit or a successful create. submitDynamic checks uploads
 * and per-type inputs, packs everything into an entityData JSON map and posts it to
 * mobileFresh/create.
 */
package com.velnorel.android.activity.crm.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import com.popup.dialog.listener.ConfirmCallback;
import com.popup.menu.listener.ItemClickListener;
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
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.fresh.FreshReportContent;
import com.velnorel.android.model.crm.fresh.FreshVoteOptionEntity;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ListDialogs;
import com.velnorel.android.utils.LocationListener2;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新版的新建动态页面
 */
public class NewFreshActivity extends WorkBaseActivity implements
		View.OnFocusChangeListener {
	// 动态类型
	private int dynamicType;
	//来自页面activity
	private String fromPage = "";
	// 标题
	private TextView titleView;
	// 返回按钮
	private ImageView backButton;
	// 保存按钮
	private Button saveButton;
	// 输入框
	private EditText firstContentEditText;// 输入框
	/**
	 * Second text box, shown only for report types, where it holds the plan while the first box
	 * holds the summary.
	 */
	private EditText secondContentEditText;// 输入框
	// 编辑框下面的线
	private View contentDivider;

	/**
	 * Box the bottom toolbar inserts into. It starts on the first box, and onFocusChange moves it
	 * to whichever of the two boxes last gained focus.
	 */
	private EditText currentEditText;

	// 定位布局
	private static RelativeLayout positionLayout;
	// 地址文本
	private static TextView positionText;
	// 签到前面的小图标
	private static GoogleIconTextView signInIcon;
	// 定位删除功能
	private static GoogleIconTextView positionCloseIcon;
	// 快捷短语布局
	private static RelativeLayout quickWordLayout;

	// 字符串位置
	private static String locationData;
	// 字符串name
	private static String locationName;
	// 标签分隔线
	private View tagDivider;
	// 标签内容
	private TextView tagContentView;
	// 标签的全部布局
	private LinearLayout tagsLayout;
	// 标签关闭
	private GoogleIconTextView tagsCloseIcon;

	// 中间布局
	private RelativeLayout centerLayout;
	// 问答和报告布局
	private RelativeLayout questionAnswerLayout;

	// 提问:用户选择
	private RelativeLayout answerUserLayout;
	// 已选择时显示的关闭图标
	private GoogleIconTextView answerUserCloseIcon;
	// 回答还没有输入内容图标
	private GoogleIconTextView answerUserNoValueIcon;

	// 回答要回答的选择人或者部门或工作团队
	private TextView answerUserContentView;

	// 分享人
	private ArrayList<String> shareUserIds;
	// 分享给的人变成名字组
	private ArrayList<String> shareDisplayNames;
	// 被分享部门ID
	private ArrayList<String> shareBizUnitIds;
	// 被分享部门名称
	private ArrayList<String> shareBizUnitNames;
	// 被分享角色ID
	private ArrayList<String> shareRoleIds;
	// 分享的被绑定角色
	private ArrayList<String> shareRoleNames;

	/**
	 * "shareAllUser" extra returned by the receipt-range selector. When it is non-empty, a notice
	 * is sent with noticeReceiptForAll and this text leads the receipt range display.
	 */
	private String shareReturnAll;
	// 回执人员ID
	private ArrayList<String> returnUserIds;
	// 回执人员名称
	private ArrayList<String> returnDisplayNames;
	// 回执部门ID
	private ArrayList<String> returnBizUnitIds;
	// 回执部门名称
	private ArrayList<String> returnBizUnitNames;
	// 回执角色ID
	private ArrayList<String> returnRoleIds;
	// 回执角色名称
	private ArrayList<String> returnRoleNames;
	// 选择投票
	private RelativeLayout voteLayout;
	// 投票选项布局
	private LinearLayout voteOptionsLayout;
	// 增加选项的动态布局
	private RelativeLayout addVoteOptionLayout;
	/*
	 * vote
	 */
	// 投票选择框
	private RelativeLayout voteTypeLayout;
	// 投票类型显示页面:单选,多选
	private TextView voteTypeView;
	// 判断投票为单选投票还是多选投票用的
	private int voteType;
	// 隐私权限选择框
	private RelativeLayout votePrivacyLayout;
	// 投票隐私选项
	private int votePrivacy;
	// 隐私显示
	private TextView votePrivacyView;
	// 投票结束时间选择框
	private RelativeLayout voteEndTimeLayout;
	// 投票截止时间显示
	private TextView voteEndTimeView;

	// 选择投票范围
	private RelativeLayout voteRangeLayout;
	// 投票范围显示
	private TextView voteRangeView;
	// 悬赏金币显示
	private TextView rewardIntegrateView;

	// 多选个数限制
	private int voteMultiLimit;
	// 投票选项实体
	private List<FreshVoteOptionEntity> voteOptionEntities;
	// 金币池是否可用
	private boolean goldPoolAvailable;

	// 进度
	private ProgressBar progressBar;
	// 附件拖拽区域
	private PhotoDragGridView attachGrid;
	// 语音动态拖拽区域
	private PhotoDragGridView voiceGrid;
	// 图片
	private PhotoDragGridView photoGrid;
	// 底部工具条
	private WorkToolbar bottomToolBar;
	// 内容保存
	private ChatSettings contentStore;
	// 工具
	private AccountPreferences toolbarHelper;

	// 报告时间选项名称
	private String[] reportTimeLabels;
	// 报告时间（投票时为截止时间）
	private String reportTime;
	// 报告时间选项数据
	private List<Map<String, String>> reportTimeItems;
	// 报告时间布局
	private RelativeLayout reportTimeLayout;
	// 报告时间查看内容
	private TextView reportTimeView;
	// 资源文件
	private Resources resources;
	// 报告审批人ID
	private String reportApproverId = null;
	// 报告审批人名称
	private String reportApproverName;

	/**
	 * Reward row, made visible only for the ask type; tapping it opens the gold reward page once
	 * both gold loads have answered.
	 */
	private RelativeLayout rewardLayout;
	/**
	 * Reward amount returned by the reward page with result 5002. It is sent as askRewardValue and
	 * goldValue for asks and stays 0 until chosen.
	 */
	private int goldValue;
	/**
	 * Set to true by loadGoldPool only when the pool equals Integer.MAX_VALUE, and passed to the
	 * reward page as "uncapped".
	 */
	private boolean goldUncapped;
	/**
	 * Gold pool size. -1 means loadGoldPool has not succeeded yet, and 0 means the server returned
	 * no pool.
	 */
	private int goldPool = -1;
	/**
	 * Split of the reward between the pool and the user's balance, both returned by the reward
	 * page and sent unchanged with an ask.
	 */
	private int costPoolValue;
	private int costUserValue;
	/**
	 * User's gold balance from loadGoldValue. It stays -1 until that call succeeds, which,
	 * together with goldPool, keeps the reward row blocked.
	 */
	private int goldBalance = -1;

	// 公告已读未读标识
	private String noticeIsReceipt = "0";
	// 公告布局
	private RelativeLayout noticeLayout;
	// 公告人员范围布局
	private RelativeLayout noticeRangeLayout;
	// 公告人员范围值
	private TextView noticeRangeView;
	// 公告已读未读
	private GoogleIconTextView noticeReturnIcon;
	// 公告已读未读范围布局
	private RelativeLayout noticeReturnRangeLayout;
	// 公告已读未读范围值
	private TextView noticeReturnRangeView;
	// 公告截至时间布局
	private RelativeLayout noticeDateLayout;
	// 公告截至时间值
	private TextView noticeDateView;
	// 公告截至时间选择
	private String noticeDeadlineOption;
	// 公告截至时间
	private long noticeDeadline;
	// 范围是否全选
	private String shareAllUser;

	/**
	 * Labels for the quick-word popup, each cut to at most 16 characters. They stay parallel by
	 * index with the full-content list built in showQuickWords, with the settings entry always
	 * last.
	 */
	private ArrayList<String> quickWordLabels;
	// 报告统计数据布局
	private LinearLayout reportStatisticsLayout;
	// 上次报告信息
	private TextView reportLastView;

	// 定位客户端
	private LocationClient locationClient;
	// 定位结果回调
	LocationListener2 locationListener = new LocationListener2("newFreshActivity");
	/**
	 * Gate for onLocationClick: only while this is true does a click show the position row and
	 * start locating. Closing the position sets it to true again.
	 */
	private boolean locateOnStart = true;

	// 删除投票选项
	private View.OnClickListener deleteOptionListener = new View.OnClickListener() {
		// Removes the option row whose delete icon was clicked, then keeps the multi-select limit
		// below the number of options left.
		@Override
		public void onClick(View v) {
			// The icon sits directly in its option row, so its parent is the row, and indexOfChild
			// gives that row's position among the options and the trailing add button.
			int index = voteOptionsLayout.indexOfChild((View) v.getParent());
			voteOptionsLayout.removeViewAt(index);
			// 多选个数不能超过剩余选项个数
			if (voteType == 1 && voteMultiLimit >= voteOptionsLayout.getChildCount()) {
				// voteOptionsLayout always ends with the add button, so childCount - 1 is the
				// option count. Example: four options plus the button make 5 children with a limit
				// of 4; after one delete there are 4 children, 4 >= 4, and the limit drops to 3.
				voteMultiLimit = voteOptionsLayout.getChildCount() - 1;
				// Rebuilds the same "multiple, N" label the vote type dialog writes, so the
				// displayed limit keeps matching voteMultiLimit.
				voteTypeView.setText(String.format(LanguageManager.translate("voteTypeMultipleSelection") + ",%1$d",
						voteMultiLimit));
			}
		}
	};

	/**
	 * Order matters here. The draft store must exist before applyDynamicType, because report types
	 * read the second draft inside showReportFields. findViews must run before bindListeners and
	 * applyDynamicType, which both touch the views. loadReportStatistics returns at once for types
	 * other than 4, 5 and 6.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_activity_layout);
		resources = getResources();
		shareType = "NewFreshActivity";
		Intent intent = getIntent();
		// 0 share, 1 ask, 2 vote, 3 notice, 4 week report, 5 month report, 6 day report. A missing
		// extra gives 0, and any other value falls to the generic trend title.
		dynamicType = intent.getIntExtra("dynamic_type", 0);
		//来自页面的值
		fromPage = intent.getStringExtra("fromPageActivity");
		// 清空上次页面留下的定位
		locationData = null;
		// locationData and locationName are static, so they outlive earlier instances of this
		// screen. Clearing both here lets showPosition, which only fills empty values, accept the
		// first new fix.
		locationName = null;
		// 新建动态 文件保存
		contentStore = new ChatSettings(this, "NewEventContent");
		// 加载报告统计数据
		loadReportStatistics(dynamicType);
		// 加载金币数据
		loadGoldValue();
		// 加载金币池数据
		loadGoldPool();
		// 查找ID的初始化
		findViews();
		// 事件监听器
		bindListeners();

		// Runs after bindListeners, so the second-box draft restored inside showReportFields
		// passes through its text watcher and is written back under the same key.
		applyDynamicType(dynamicType);

		// 加载本地保存的草稿
		if (contentStore != null) {
			// The draft key is "newFirstFreshContent" plus the type, so each post kind keeps its
			// own draft; a vote draft, for example, lives under "newFirstFreshContent2".
			String localContent = contentStore.getString("newFirstFreshContent"
					+ dynamicType);
			if (localContent != null && !"".equals(localContent)) {
				// The text watcher is already bound, so this setText saves the same draft again.
				// An empty or missing draft leaves the box on its hint.
				firstContentEditText.setText(localContent);
			}
		}

	}

	/**
	 * Looks up every view once and prepares the fixed vote rows. The add row reuses the option
	 * item layout with its delete icon slot showing an add glyph in blue. The two built-in option
	 * rows get grey icons and "option1"/"option2" hints, and no delete listener is attached to
	 * them here.
	 */
	private void findViews() {
		// 动态布局显示TextView页面
		titleView = (TextView) findViewById(R.id.dynamic_activity_type_title_tv);
		// 返回按钮
		backButton = (ImageView) findViewById(R.id.dynamic_activity_back_btn);
		// 文本提交动态
		saveButton = (Button) findViewById(R.id.dynamic_activity_save_btn);
		// 编辑框输入一
		firstContentEditText = (EditText) findViewById(R.id.dynamic_activity_first_content_et);
		// 编辑框输入二
		secondContentEditText = (EditText) findViewById(R.id.dynamic_activity_second_content_et);
		contentDivider = findViewById(R.id.dynamic_activity_content_et_line_between);

		// Starting target for toolbar input until focus moves to another box.
		currentEditText = firstContentEditText;

		// 定位
		positionLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_position_lay);
		// 内容显示
		positionText = (TextView) findViewById(R.id.dynamic_activity_select_position);
		// 签到图标
		signInIcon = (GoogleIconTextView) findViewById(R.id.dynamic_activity_sign_in_img);
		// 定位关闭按钮
		positionCloseIcon = (GoogleIconTextView) findViewById(R.id.dynamic_activity_position_close);
		// 快捷短语布局
		quickWordLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_quick_word_lay);
		// 标签分隔线
		tagDivider = findViewById(R.id.dynamic_activty_tag_split);
		// 标签内容
		tagContentView = (TextView) findViewById(R.id.dynamic_activity_tag_content);

		// 标签布局
		tagsLayout = (LinearLayout) findViewById(R.id.dynamic_activity_tags_lay);
		tagsCloseIcon = (GoogleIconTextView) findViewById(R.id.dynamic_activity_tags_close);
		// 中间布局
		centerLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_center_lay);

		// 问答布局
		questionAnswerLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_question_and_answer_and_report_layout);
		// 提问布局
		answerUserLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_answer_user_layout);
		// 提问后面的图标
		answerUserCloseIcon = (GoogleIconTextView) findViewById(R.id.dynamic_activity_answer_user_content_close);
		// 回答图标
		answerUserNoValueIcon = (GoogleIconTextView) findViewById(R.id.dynamic_activity_answer_user_content_no_value);

		rewardLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_question_and_answer_reward_layout);
		// 悬赏金币
		rewardIntegrateView = (TextView) findViewById(R.id.dynamic_activity_question_and_answer_reward_integrate);
		answerUserContentView = (TextView) findViewById(R.id.dynamic_activity_answer_user_content_tv);

		// 报告时间布局
		reportTimeLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_report_time_laytout);
		// 报告查询的文本显示
		reportTimeView = (TextView) findViewById(R.id.dynamic_activity_report_time_tv);

		// 公告布局
		noticeLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_notice_layout);
		// 公告人员范围
		noticeRangeLayout = (RelativeLayout) findViewById(R.id.notice_range_layout);
		// 选择公告人员的返回值
		noticeRangeView = (TextView) findViewById(R.id.notice_range_tv);
		// 已读未读
		noticeReturnIcon = (GoogleIconTextView) findViewById(R.id.notice_return_img);
		// 选择已读未读范围
		noticeReturnRangeLayout = (RelativeLayout) findViewById(R.id.notice_return_range_layout);
		noticeReturnRangeView = (TextView) findViewById(R.id.notice_return_range_tv);
		// 公告时间选择
		noticeDateLayout = (RelativeLayout) findViewById(R.id.notice_date_layout);
		// 公告时间返回
		noticeDateView = (TextView) findViewById(R.id.notice_date_tv);

		// 选择投票布局
		voteLayout = (RelativeLayout) findViewById(R.id.dynamic_activity_vote_layout);
		// 投票选项
		voteOptionsLayout = (LinearLayout) findViewById(R.id.vote_options_layout);
		// 添加选项布局
		addVoteOptionLayout = (RelativeLayout) findViewById(R.id.vote_option_add_item_layout);
		// The add row is the same item layout as an option row, so its delete-icon view is found
		// by the same id and reused for the add glyph.
		GoogleIconTextView addOptionIcon = (GoogleIconTextView) addVoteOptionLayout
				.findViewById(R.id.vote_option_item_delete_icon);
		// 设置图标
		addOptionIcon.setText("\ue147");
		addOptionIcon.setTextColor(resources
				.getColor(R.color.home_blue));
		addOptionIcon.setVisibility(View.VISIBLE);

		// 第一条
		RelativeLayout firstVoteOptionItem = (RelativeLayout) findViewById(R.id.vote_option_first_item_layout);
		((GoogleIconTextView) firstVoteOptionItem
				.findViewById(R.id.vote_option_item_delete_icon))
				.setTextColor(Color.GRAY);
		((EditText) firstVoteOptionItem
				.findViewById(R.id.vote_option_item_content_et))
				.setHint(LanguageManager.translate("option1"));

		// 第二条
		RelativeLayout secondVoteOptionItem = (RelativeLayout) findViewById(R.id.vote_option_second_item_layout);
		((GoogleIconTextView) secondVoteOptionItem
				.findViewById(R.id.vote_option_item_delete_icon))
				.setTextColor(Color.GRAY);
		((EditText) secondVoteOptionItem
				.findViewById(R.id.vote_option_item_content_et))
				.setHint(LanguageManager.translate("option2"));

		// 投票类型布局
		voteTypeLayout = (RelativeLayout) findViewById(R.id.vote_type_layout);
		// 类型显示
		voteTypeView = (TextView) findViewById(R.id.vote_type_result_tv);
		// 投票隐私布局
		votePrivacyLayout = (RelativeLayout) findViewById(R.id.vote_privacy_layout);
		// 隐私显示
		votePrivacyView = (TextView) findViewById(R.id.vote_privacy_result_tv);
		// 投票结束结束时间布局
		voteEndTimeLayout = (RelativeLayout) findViewById(R.id.vote_end_time_layout);
		// 投票截至时间选择
		voteEndTimeView = (TextView) findViewById(R.id.vote_end_time_tv);
		// 投票范围
		voteRangeLayout = (RelativeLayout) findViewById(R.id.vote_range_layout);
		// 投票范围选择
		voteRangeView = (TextView) findViewById(R.id.vote_range_tv);

		// 语音拖拽区域
		voiceGrid = (PhotoDragGridView) findViewById(R.id.dynamic_activity_voice_container_layout);
		// 附件拖拽区域
		attachGrid = (PhotoDragGridView) findViewById(R.id.dynamic_activity_attach_container_layout);
		// 图片拖拽区域
		photoGrid = (PhotoDragGridView) findViewById(R.id.dynamic_activity_photo_container_layout);
		// 进度条的调用
		progressBar = (ProgressBar) findViewById(R.id.dynamic_progressbar);

		// 底部工具条
		bottomToolBar = (WorkToolbar) findViewById(R.id.dynamic_activity_bottom_tool_bar);
		// Hands the toolbar the first box; onFocusChange swaps this target later.
		bottomToolBar.setInputEditText(currentEditText);
		// The activity itself receives the toolbar's events.
		bottomToolBar.setOnWorkToolBarListeners(NewFreshActivity.this);

		// 工具类型和数据
		toolbarHelper = new AccountPreferences(this);

		// 统计报表内容
		reportStatisticsLayout = (LinearLayout) findViewById(R.id.dynamic_activity_report_statistics_items_layout);
		// 报表显示
		reportLastView = (TextView) findViewById(R.id.dynamic_activity_report_statistics_items_reportLastView);
	}

	// 监听器的设置
	private void bindListeners() {
		// All these views share this activity's onClick, which dispatches on the view id.
		backButton.setOnClickListener(this);
		firstContentEditText.setOnFocusChangeListener(this);
		secondContentEditText.setOnFocusChangeListener(this);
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
		// 回复返回人员区域选择
		noticeReturnRangeLayout.setOnClickListener(this);

		voteEndTimeLayout.setOnClickListener(this);

		voteRangeLayout.setOnClickListener(this);
		// 快捷动态按钮弹出列表
		quickWordLayout.setOnClickListener(this);

		// The save button uses its own listener instead of the shared onClick, and passes the
		// current type to submitDynamic.
		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				submitDynamic(dynamicType);
			}
		});
		// 编辑输入框变化事件监听器
		firstContentEditText.addTextChangedListener(new TextWatcher() {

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
				String temp = s.toString();
				// 保存草稿
				if (temp != null) {
					// Every edit rewrites the whole first-box draft, so the stored draft always
					// matches the box content.
					saveDraft("newFirstFreshContent" + dynamicType,temp);
				}

			}
		});

		// 编辑输入框变化事件监听器
		secondContentEditText.addTextChangedListener(new TextWatcher() {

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
				String temp = s.toString();
				// 保存草稿
				if (temp != null) {
					// The second-box draft is stored under "newSecondFreshContent" plus the type
					// and is restored only for report types in showReportFields.
					saveDraft("newSecondFreshContent" + dynamicType,temp);
				}

			}
		});

	}
	/**
	 * Writes one draft entry into the "NewEventContent" store. Callers pass an empty string to
	 * clear a draft after a confirmed exit or a successful post, and onCreate treats an empty
	 * draft as none.
	 */
	private void saveDraft(String key,String val){
		if(contentStore != null){
			contentStore = new ChatSettings(this, "NewEventContent");
		}
		contentStore.putString(key,val);
	}

	/**
	 * 动态显示
	 */
	private void applyDynamicType(int dynamicType) {
		//抬头显示内容
		String title;
		// Each case only toggles the sections that differ from the layout defaults and then picks
		// the title. Report cases 4 and 5 fetch their period choices from the server, while case 6
		// fills in today's date locally.
		switch (dynamicType) {
			case 0:
				// 动态分享 中间的布局
				centerLayout.setVisibility(View.GONE);
				title = LanguageManager.translateWithFallback("newAdd","freshTypeShare");
				break;
			case 1:
				// 显示悬赏布局
				rewardLayout.setVisibility(View.VISIBLE);
				// Hides the report time for asks. questionAnswerLayout is shared by asks (user and
				// reward rows) and reports (approver and time rows).
				reportTimeLayout.setVisibility(View.GONE);
				title = LanguageManager.translateWithFallback("newAdd","freshTypeAsk");
				break;
			case 2:// 投票
				voteLayout.setVisibility(View.VISIBLE);
				// Vote and notice hide that shared block entirely and show their own sections
				// instead.
				questionAnswerLayout.setVisibility(View.GONE);
				title = LanguageManager.translateWithFallback("newAdd","freshTypeVote");
				break;
			case 3:// 公告
				questionAnswerLayout.setVisibility(View.GONE);
				noticeLayout.setVisibility(View.VISIBLE);
				title = LanguageManager.translateWithFallback("newAdd","freshTypeNotice");
				break;
			case 4: // 周报
				firstContentEditText.setHint(LanguageManager.translate("pleaseFillSummaryThisWeek"));
				secondContentEditText.setHint(LanguageManager.translate("pleaseFillPlanOfNextWeek"));
				title = LanguageManager.translateWithFallback("newAdd","freshTypeWeekReport");
				// Report cases first show the shared report fields; the week case then loads its
				// period list from the server, and that list fills reportTimeItems and preselects
				// the first entry.
				showReportFields();
				// 加载周报时间选项
				loadReportApprovers("mobileFresh/getWeekReportDateList");
				break;
			case 5: // 月报
				firstContentEditText.setHint(LanguageManager.translate("pleaseFillSummaryThisMonth"));
				secondContentEditText.setHint(LanguageManager.translate("pleaseFillPlanOfNextMonth"));
				title = LanguageManager.translateWithFallback("newAdd","freshTypeMonthReport");
				showReportFields();
				// Same period loading as the week case, from the month list.
				loadReportApprovers("mobileFresh/getMonthReportDateList");
				break;
			case 6: // 日报
				firstContentEditText.setHint(LanguageManager.translate("pleaseFillSummaryToday"));
				secondContentEditText.setHint(LanguageManager.translate("pleaseFillPlanOfTomorrow"));
				title = LanguageManager.translateWithFallback("newAdd","freshTypeDayReport");
				showReportFields();
				// 当前日期
				String date = DateUtils.getCurrentDate();
				reportTimeView.setText(date);
				// For day reports, reportTime holds the date text itself, whereas week and month
				// store the "value" field of the selected option.
				reportTime = date;
				break;
			default://动态
				title = LanguageManager.translateWithFallback("newAdd","activityTypeTrends");
				break;
		}
		// title is always assigned, since every case and the default set it.
		titleView.setText(title);
	}

	/**
	 * 显示报告相关的输入项
	 */
	private void showReportFields() {
		// Shows the second box with its divider and the time row, hides the reward row, and
		// re-hints the user row as the approver.
		secondContentEditText.setVisibility(View.VISIBLE);
		contentDivider.setVisibility(View.VISIBLE);
		reportTimeLayout.setVisibility(View.VISIBLE);
		rewardLayout.setVisibility(View.GONE);
		answerUserContentView.setHint(LanguageManager.translate("reportApprover"));
		// When the screen is opened from "RongIMWorkReport", the approver comes from the intent
		// extras and no server lookup is made. Otherwise loadReportApprover fills it with the
		// current user's parent user.
		if(fromPage != null && "RongIMWorkReport".equals(fromPage)){
			reportApproverName = new String();
			reportApproverId = getIntent().getStringExtra("reportApproverId");
			reportApproverName = getIntent().getStringExtra("reportApproverName");
			answerUserContentView.setText(reportApproverName);
			answerUserCloseIcon.setVisibility(View.VISIBLE);
			answerUserNoValueIcon.setVisibility(View.GONE);
		}else{
			// 查询审批人上司
			loadReportApprover();
		}
		// 加载第二个输入框的草稿
		if (contentStore != null) {
			// The second draft is restored only here, so non-report types never refill the hidden
			// second box.
			String secondContent = contentStore
					.getString("newSecondFreshContent" + dynamicType);
			if (secondContent != null && !"".equals(secondContent)) {
				secondContentEditText.setText(secondContent);
			}
		}
	}

	/**
	 * 查询审批人上司
	 */
	private void loadReportApprover() {
		// Queries the User entity for the current user's own row, limited to one result, asking
		// for userName, userId and parentUserId joined by "@@@".
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 1);
		params.put("entityName", "User");
		params.put("fieldNames", "userName@@@userId@@@parentUserId");
		// The criteria wraps the current user id; for example, id "u1" gives " (userId='u1') ".
		params.put("criteria",
				String.format(" (userId='%s') ", WiseApplication.getUserId()));
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						// A response that JsonUtils does not count as successful is dropped
						// silently; an error response shows its message instead.
						if (!JsonUtils.isSuccessful(response)) {
							return;
						}

						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(NewFreshActivity.this,
									JsonUtils.getMessage(response, ""));
						} else {
							List<Map<String, String>> users = JsonUtils
									.parseListView(response).getData();

							// With no row, no approver is shown and reportApproverId keeps its
							// previous value, null at first, which submitDynamic rejects for
							// report types.
							if (users.size() > 0) {

								Map<String, String> reportApproverUser = users
										.get(0);

								// The "-value" key holds the parent user's id and the plain key
								// its display name. The id is what gets submitted, and the name is
								// only displayed.
								reportApproverId = reportApproverUser
										.get("parentUserId-value");
								reportApproverName = reportApproverUser
										.get("parentUserId");

								answerUserContentView
										.setText(reportApproverName);
								// Showing the close icon and hiding the empty-state icon marks the
								// row as filled.
								answerUserCloseIcon.setVisibility(View.VISIBLE);
								answerUserNoValueIcon.setVisibility(View.GONE);
							}

						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// One handler for every clickable view registered in bindListeners; anything unknown falls
		// to the default branch and is ignored.
		switch (v.getId()) {
		case R.id.dynamic_activity_back_btn:
			// Back asks for confirmation. Only on confirm are both drafts for this type cleared
			// and the screen finished, so cancelling keeps what was typed.
			ConfirmDialog.showQuickAction(this,
					LanguageManager.translate("writedDataWillBeLost"), 20,
					LanguageManager.translate("btnConfirm"),
					LanguageManager.translate("btnCancel"), new ConfirmCallback() {
						@Override
						public void onButtonClick() {
							saveDraft("newFirstFreshContent" + dynamicType,"");
							saveDraft("newSecondFreshContent" + dynamicType,"");
							NewFreshActivity.this.finish();
						}
					}, null).show();
			break;
		case R.id.dynamic_activity_quick_word_lay:
			showQuickWords(v);
			break;

		// 取消定位
		case R.id.dynamic_activity_position_close:
			// Clearing the position wipes the static location, so the next submit sends null
			// location fields and the next fix can fill them again.
			positionCloseIcon.setVisibility(View.GONE);
			positionText.setText(LanguageManager.translate("insertAddress"));
			locationData = null;
			locationName = null;
			locateOnStart = true;
			break;
		case R.id.dynamic_activity_tags_close:
			tagDivider.setVisibility(View.GONE);
			tagsLayout.setVisibility(View.GONE);
			tagContentView.setText("");
			// tags is the inherited field submitted as the entityData "tags" entry; setting it to
			// null removes tags from the post.
			tags = null;
			break;

		case R.id.dynamic_activity_answer_user_layout:
			// For asks, this row picks answer users through the shared range selector (request
			// 5010). Other types open the approver picker with request 1018.
			if (dynamicType == 1) {
				openRangeSelector(LanguageManager.translate("selectAnswerUser"));
			}else{
				// When the screen is opened from "RongIMWorkReport" the approver is fixed, so the
				// tap does nothing.
				if(fromPage != null && "RongIMWorkReport".equals(fromPage)){

				}else{
					Intent userSelected = new Intent(this,SelectApproverActivity.class);
					userSelected.putExtra("selectfromActivity", "FreshActivity");
					userSelected.putExtra("selectParam", "FreshSelect");
					startActivityForResult(userSelected, 1018);
				}
			}
			break;
		case R.id.dynamic_activity_question_and_answer_reward_layout:
			// -1 is the unloaded value of both fields, so the reward page opens only after
			// loadGoldPool and loadGoldValue have both succeeded.
			if (goldPool == -1 || goldBalance == -1) {
				ToastUtils.showToast(NewFreshActivity.this, LanguageManager.translate("currentUserHasInsufficientGoldCoins"));
				break;
			}
			Intent intent = new Intent(NewFreshActivity.this,
					GoldRewardActivity.class);
			intent.putExtra("fromPager", "FreshActivity");
			intent.putExtra("uncapped", goldUncapped);
			intent.putExtra("goldPool", goldPool); // 积分池
			intent.putExtra("accountBalance", goldBalance);// 用户余额
			intent.putExtra("poolIsAvailable", goldPoolAvailable);
			// The reward page answers with result code 5002, which onActivityResult handles.
			startActivityForResult(intent, 5001);
			break;
		// 报告时间选择
		case R.id.dynamic_activity_report_time_laytout:
			//日报显示时候选择框为日历样式
			if(dynamicType == 6){
				//选择日期
				PickerUtils.showDateTimeDialog(this, false,new PickerUtils.ValueCallback2() {
					@Override
					public void onValueSelected(String value) {
						// 选择的结果描述和值，显示一个描述，后台使用一个值表示
						reportTimeView.setText(value);
						// Day reports store the picked date text as is.
						reportTime = value;

					}
				});
			}else{
				// 单位选择时间
				ListDialogs.showItemDialog(this, LanguageManager.translate("reportTime"),
						reportTimeLabels, new ListDialogs.ItemSelectListener() {

							@Override
							public void onItemSelected(DialogInterface dialog,
							                           int which, CharSequence selectedItem) {

								// 选择的结果描述和值，显示一个描述，后台使用一个值表示
								reportTimeView.setText(selectedItem);
								// which indexes the labels, and reportTimeLabels was built in the
								// same order as reportTimeItems, so the same index gives that
								// option's server value.
								reportTime = reportTimeItems.get(which).get("value");

							}
						});
			}
			break;

		// 选择截至时间
		case R.id.notice_date_layout:
			// List positions 0 to 3 map to 1, 3, 7 and 21 days; position 4 opens a date-time
			// picker.
			final ArrayList<String> items = new ArrayList<String>();
			items.add(LanguageManager.translate("1d"));
			items.add(LanguageManager.translate("3d"));
			items.add(LanguageManager.translate("1w"));
			items.add(LanguageManager.translate("3w"));
			items.add(LanguageManager.translate("custom"));

			ListDialogs.showListDialog(this, LanguageManager.translateWithFallback("freshTypeNotice","date"),
					items, new ListDialogs.ItemSelectListener() {
				@Override
				public void onItemSelected(DialogInterface dialog,
						int which, CharSequence selectedItem) {

					// 自定义日期
					if (which == 4) {
						// A custom deadline stores the parsed time in milliseconds and keeps the
						// picked text as the option, so noticeDeadlineSel then carries date text
						// rather than a day count.
						PickerUtils.showDateTimeDialog(NewFreshActivity.this, true,new PickerUtils.ValueCallback2() {
							// 选择完日期后点击确定按钮触发的代码
							public void onValueSelected(
									String value) {
								noticeDeadline = DateUtils
										.parseDateMinute(value).getTime();
								noticeDeadlineOption = value;
								noticeDateView.setText(value);
							}
						});
					} else {
						// Maps the list position to a number of days, stored as text so it can be
						// sent as noticeDeadlineSel.
						switch (which) {
							case 0:
								noticeDeadlineOption = "1";
								break;
							case 1:
								noticeDeadlineOption = "3";
								break;
							case 2:
								noticeDeadlineOption = "7";
						break;
							case 3:
								noticeDeadlineOption = "21";
								break;
							default:
								break;
						}

						// The deadline is now plus days × 86,400,000 ms. For 21 days that is
						// 1,814,400,000, which still fits the int product before it is added to
						// the long time.
						noticeDeadline = System
								.currentTimeMillis()
								+ 60
								* 60
								* 24
								* 1000
								* Integer
								.parseInt(noticeDeadlineOption);
						// For presets the list label is shown, not the computed date.
						noticeDateView.setText(selectedItem);

					}
				}
			});
			break;
		// 选择公告人员范围
		case R.id.notice_range_layout:
			openRangeSelector(LanguageManager.translate("noticeRange"));
			break;
		// 选择公告已读未读
		case R.id.notice_return_img:
			// noticeIsReceipt toggles between "0" and "1", and the receipt range row is visible
			// only while it is "1".
			if ("0".equals(noticeIsReceipt)) {
				noticeReturnIcon.setText("\ue834");
				noticeIsReceipt = "1";
				// 已读范围显示出来
				noticeReturnRangeLayout
						.setVisibility(View.VISIBLE);
			} else {
				noticeReturnIcon.setText("\ue835");
				// 已读范围隐藏起来
				noticeIsReceipt = "0";
				noticeReturnRangeLayout.setVisibility(View.GONE);
			}
			break;
		// 选择已读未读范围
		case R.id.notice_return_range_layout:
			openReturnRangeSelector();
			break;
		// 添加投票选项
		case R.id.vote_option_add_item_layout:
			// The child count is taken before inflating. The add button is always the last child,
			// so inserting at size - 1 places the new row just above it.
			int optionViewSize = voteOptionsLayout.getChildCount();
			// 添加新选项布局
			View newVoteOptionItem = LayoutInflater.from(NewFreshActivity.this)
					.inflate(R.layout.vote_option_item_layout, null);
			// Each added row is full width and 41 dp high.
			newVoteOptionItem.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(NewFreshActivity.this, 41.0f)));
			((EditText)newVoteOptionItem.findViewById(R.id.vote_option_item_content_et)).setHint(LanguageManager.translate("pleaseEnterTheOptionContent"));

			// 添加点击删除图标删除点击的布局
			GoogleIconTextView optionDeleteIconTextView = (GoogleIconTextView) newVoteOptionItem
					.findViewById(R.id.vote_option_item_delete_icon);
			optionDeleteIconTextView.setVisibility(View.VISIBLE);
			// Only rows added here get the delete listener.
			optionDeleteIconTextView
					.setOnClickListener(deleteOptionListener);
			// 设置数据实体类
			newVoteOptionItem.setTag(new FreshVoteOptionEntity(
					String.valueOf((voteOptionsLayout.getChildCount() - 1)), "", 0, ""));
			// 添加到添加按钮之前
			voteOptionsLayout.addView(newVoteOptionItem, optionViewSize - 1);
			break;
		// 选择投票类型的投票布局框
		case R.id.vote_type_layout:
			// List positions become voteType: 0 single, 1 multiple with a limit, 2 no limit.
			final ArrayList<String> voteTypeSelItems = new ArrayList<String>();
			voteTypeSelItems.add(LanguageManager.translate("voteTypeSingleSelection"));
			voteTypeSelItems.add(LanguageManager.translate("voteTypeMultipleSelection"));
			voteTypeSelItems.add(LanguageManager.translate("noLimit"));
			ListDialogs.showListDialog(this, LanguageManager.translate("voteType"),
					voteTypeSelItems,
					new ListDialogs.ItemSelectListener() {
						@Override
						public void onItemSelected(DialogInterface dialog, final int which,
						                           CharSequence selectedItem) {
							// 多选参数设置
							if (which == 1) {
								// 输入多选个数
								DialogUtils
										.showInputDialog(
												NewFreshActivity.this,
												LanguageManager.translate("freshTypeVote"),
												LanguageManager.translate("enterTheMultiSelectionLimit"),
												null,
												new View.OnClickListener() {

													// The input dialog passes the entered text back as
													// the clicked view's tag, which is parsed to the
													// limit.
													@Override
													public void onClick(View v) {
														// 数据初始化
														int voteLimitCount = Integer
																.parseInt((String) v
																		.getTag());
														// A limit below 2 is rejected with a toast, and
														// voteType is left unchanged.
														if (voteLimitCount < 2) {
															ToastUtils.showToast(
																	NewFreshActivity.this,
																	LanguageManager.translate("numberOfMultipleSelectionCanNnotBeLessThan2"));
															return;
														}
														// 选择类型

														voteType = which;
														// 多选个数不能超过选项个数
														if (voteLimitCount > (voteOptionsLayout
																.getChildCount() - 1)) {
															// The limit is clamped to the option count; for
															// example, three options (4 children) with input 5
															// give a limit of 3.
															voteLimitCount = voteOptionsLayout
																	.getChildCount() - 1;
														}
														// 选择结果
														voteMultiLimit = voteLimitCount;
														// 选择多选的个数
														voteTypeView
																.setText(String
																		.format(LanguageManager.translate("voteTypeMultipleSelection")+",%1$d",
																				voteLimitCount));
													}
												}).show();
							} else {
								// 选择类型
								voteType = which;
								// Single and no-limit store the position directly; the limit for
								// "no limit" is computed from the options at submit time.
								voteTypeView.setText(selectedItem);
							}
						}
					});
			break;
		case R.id.vote_privacy_layout:
			final ArrayList<String> votePrivacySelItems = new ArrayList<String>();
			votePrivacySelItems.add(LanguageManager.translate("overt"));
			votePrivacySelItems.add(LanguageManager.translate("hideName"));
			ListDialogs.showListDialog(this, LanguageManager.translate("votePrivacy"),
					votePrivacySelItems,
					new ListDialogs.ItemSelectListener() {
						@Override
						public void onItemSelected(DialogInterface dialog, int which,
						                           CharSequence selectedItem) {
							// 0 is public and 1 hides names; the value is sent as votePrivate.
							votePrivacy = which;
							votePrivacyView.setText(selectedItem);
						}
					});
			break;
		case R.id.vote_end_time_layout:
			PickerUtils.showDateTimeDialog(this, true,new PickerUtils.ValueCallback2() {
				// 选择完日期后点击确定按钮触发的代码
				public void onValueSelected(String value) {
					voteEndTimeView.setText(value);
					// The vote deadline shares reportTime with the report types, and submitDynamic
					// parses it in the vote case.
					reportTime = value;
				}
			});
			break;
		case R.id.vote_range_layout:
			// Vote range uses the same share lists as the notice and ask ranges, so the last range
			// picked fills all three displays.
			openRangeSelector(LanguageManager.translate("pleaseSelectAVotingRange"));
			break;
		default:
			break;
		}
	}

	/**
	 * 打开范围选择界面
	 */
	private void openRangeSelector(final String title) {
		// Opens the selector with the current share lists so it starts from the previous choice;
		// the answer comes back as request 5010 with result code 1100.
		Intent intent = new Intent(this, EventShareActivity.class);
		intent.putExtra("shareType", "select_range");
		intent.putExtra("userIdsList", shareUserIds);
		intent.putExtra("bizUnitIdsList", shareBizUnitIds);
		intent.putExtra("displayNameList", shareDisplayNames);
		intent.putExtra("bizUnitNameList",
				shareBizUnitNames);
		intent.putExtra("fromPageTitle", title);
		// 分享角色
		intent.putExtra("roleIdsList", shareRoleIds);
		intent.putExtra("roleNameList", shareRoleNames);

		startActivityForResult(intent, 5010);
		ActivityTransitions.applyEnterAnimation(NewFreshActivity.this);
	}

	/**
	 * Same selector in receipt-range mode, seeded with the return lists and answered as request
	 * 5020.
	 */
	private void openReturnRangeSelector() {
		Intent intent = new Intent(this, EventShareActivity.class);
		intent.putExtra("shareType", "select_return_range");
		intent.putExtra("userIdsList", returnUserIds);
		intent.putExtra("bizUnitIdsList", returnBizUnitIds);
		intent.putExtra("displayNameList", returnDisplayNames);
		intent.putExtra("bizUnitNameList", returnBizUnitNames);
		intent.putExtra("roleIdsList", returnRoleIds);
		intent.putExtra("roleNameList", returnRoleNames);
		intent.putExtra("fromPageTitle", LanguageManager.translate("selectReceiptRange"));
		startActivityForResult(intent, 5020);
		ActivityTransitions.applyEnterAnimation(NewFreshActivity.this);
	}

	/**
	 * 对单行更改后的内容进行整理合并到数组中
	 */
	private boolean collectVoteOptions() {
		// 初始化时候判断一下
		if (voteOptionEntities == null) {
			// The list is rebuilt on every call, so edited or deleted options never linger from an
			// earlier attempt.
			voteOptionEntities = new ArrayList<FreshVoteOptionEntity>();
		} else {
			voteOptionEntities.clear();
		}
		// 至少两个选项（最后一个子布局为添加按钮）
		if (voteOptionsLayout.getChildCount() < 3) {
			// Three children means two options plus the add button, the minimum allowed.
			ToastUtils.showToast(NewFreshActivity.this, LanguageManager.translate("atLeastTwoVotingOptions"));
			return false;
		}
		// 遍历整个投票选项,并且把数据进行塞入是实体类
		for (int i = 0; i < (voteOptionsLayout.getChildCount() - 1); i++) {
			// 取出数据列表
			View voteOptionItem = voteOptionsLayout
					.getChildAt(i);
			// 添加数据
			String value = ((EditText) voteOptionItem
					.findViewById(R.id.vote_option_item_content_et)).getText()
					.toString();
			// 选项内容不能为空
			if (TextUtils.isEmpty(value)) {
				// Any blank option stops the submit; entities gathered so far stay in the list but
				// are not sent.
				ToastUtils.showToast(NewFreshActivity.this, LanguageManager.translate("pleaseEnterTheOptionContent"));
				return false;
			}
			// Ids are the row positions as text, so they always run from 0 to n-1 in display
			// order.
			FreshVoteOptionEntity entity = new FreshVoteOptionEntity(
					String.valueOf(i), value, 0, "");
			voteOptionEntities.add(entity);
		}
		return true;
	}

	/**
	 * Static because the position views and location fields are static. A non-empty address shows
	 * the position row. Name and "lat,lng" are filled only while still empty, so the first fix
	 * after clearing wins; for example, lat "31.2" and lng "121.4" give "31.2,121.4".
	 */
	public static void showPosition(String position, String lat, String lng) {
		if (position != null && !position.equals("")) {
			positionText.setText(position);
			positionText.setVisibility(View.VISIBLE);
			positionLayout.setVisibility(View.VISIBLE);
			signInIcon.setVisibility(View.VISIBLE);
			positionCloseIcon.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(locationName)) {
			locationName = position;
		}
		if (TextUtils.isEmpty(locationData)) {
			locationData = lat + "," + lng;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Approver picker result: the JSON list is parsed into ContactBean objects, and when
		// several come back, the last one's id and name are kept.
		if (requestCode == 1018 && resultCode == Activity.RESULT_OK) {
			List<ContactBean> selectUserData = (List<ContactBean>) new Gson()
					.fromJson(data.getStringExtra("list"),
							new TypeToken<List<ContactBean>>() {
							}.getType());

			reportApproverName = new String();
			for (ContactBean u : selectUserData) {

				reportApproverId = u.getUserId();
				reportApproverName = u.getDisplayName();

			}
			answerUserContentView.setText(reportApproverName);
			answerUserCloseIcon.setVisibility(View.VISIBLE);
			answerUserNoValueIcon.setVisibility(View.GONE);
		} else if (requestCode == 5001
				&& resultCode == 5002) {
			// 悬赏金币
			goldValue = data.getIntExtra("goldValue", 0);
			// Pool and user costs are kept for submit, while the row displays the total reward.
			costPoolValue = data.getIntExtra("costPoolValue", 0);
			costUserValue = data.getIntExtra("costUserValue", 0);

			// 选择问题回复的积分显示
			rewardIntegrateView.setText(goldValue + "");

		} else if (requestCode == 5010
				&& resultCode == 1100) {// 共享状态的数据

			// Ranges picked for ask, vote or notice all land in the share lists. A non-empty
			// shareAllUser later adds the matching ...ForAll flag and leads the range text.
			shareUserIds = data
					.getStringArrayListExtra("userIdsList");
			shareDisplayNames = data
					.getStringArrayListExtra("displayNameList");
			shareBizUnitIds = data
					.getStringArrayListExtra("bizUnitIdsList");
			shareBizUnitNames = data
					.getStringArrayListExtra("bizUnitNameList");
			shareAllUser = data.getStringExtra("shareAllUser");

			shareRoleIds = data
					.getStringArrayListExtra("roleIdsList");
			shareRoleNames = data
					.getStringArrayListExtra("roleNameList");
			// The same text goes to all three range rows, and each post type shows only the one it
			// uses.
			String selectedRangeText = mergeShareNames(shareAllUser,
					shareDisplayNames, shareBizUnitNames, shareRoleNames);
			noticeRangeView.setText(selectedRangeText);
			answerUserContentView.setText(selectedRangeText);
			voteRangeView.setText(selectedRangeText);
		} else if (requestCode == 5020
				&& resultCode == 1100) {
			// 回复人员重新选择
			returnUserIds = data
					.getStringArrayListExtra("userIdsList");
			returnDisplayNames = data
					.getStringArrayListExtra("displayNameList");
			returnBizUnitIds = data
					.getStringArrayListExtra("bizUnitIdsList");
			returnBizUnitNames = data
					.getStringArrayListExtra("bizUnitNameList");
			shareReturnAll = data.getStringExtra("shareAllUser");
			returnRoleIds = data
					.getStringArrayListExtra("roleIdsList");
			returnRoleNames = data
					.getStringArrayListExtra("roleNameList");

			// The receipt range is kept separately in the return lists and shown only in the
			// notice receipt row.
			noticeReturnRangeView.setText(mergeShareNames(shareReturnAll,
					returnDisplayNames, returnBizUnitNames, returnRoleNames));

		}
	}


	/**
	 * Posts to the given period-list url and turns each returned map into a picker label and a
	 * submit value; the first option becomes the default.
	 */
	private void loadReportApprovers(String url) {
		HttpUtils.post(url, null, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(NewFreshActivity.this,
							JsonUtils.getErrorMessage(response));
				} else {
					// 报告时间选项
					reportTimeItems = JsonUtils.parseList(response,
							new TypeToken<List<Map<String, String>>>() {
							});
					// An empty or missing list leaves reportTimeLabels null and reportTime unset,
					// so submit stops with the select-report-time toast.
					if (reportTimeItems != null && reportTimeItems.size() > 0) {
						reportTimeLabels = new String[reportTimeItems.size()];
						for (int i = 0; i < reportTimeItems.size(); i++) {
							reportTimeLabels[i] = reportTimeItems.get(i).get(
									"label");
						}
						// 默认行的设置
						reportTime = reportTimeItems.get(0).get("value");
						// Label shown, value kept in reportTime for submit.
						reportTimeView.setText(reportTimeLabels[0]);
					}

				}
			}
		});
	}

	/**
	 * These overrides hand this screen's views to the base class; getInputEditText follows focus
	 * through currentEditText.
	 */
	@Override
	protected EditText getInputEditText() {
		return currentEditText;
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
	protected PhotoDragGridView getPhotoGridView() {
		return photoGrid;
	}

	@Override
	protected WorkToolbar getToolbar() {
		return bottomToolBar;
	}

	@Override
	protected void onTagClick() {
		super.onTagClick();
		// Passes the current tag text so the tag picker starts from it; the result returns under
		// UPDATE_TAG_CONTANINER.
		Intent tagSelectedIntent = new Intent(this, SelectTagActivity.class);
		tagSelectedIntent.putExtra("entityName", "Feed");
		tagSelectedIntent.putExtra("tags", tagContentView.getText().toString());
		startActivityForResult(tagSelectedIntent, UPDATE_TAG_CONTANINER);

		ActivityTransitions.applyEnterAnimation(NewFreshActivity.this);
	}

	@Override
	protected void setTags(String selectedTags) {
		super.setTags(selectedTags);
		// An empty or null selection hides the tag row and its divider; anything else shows them
		// with the text.
		if (selectedTags != null && !"".equals(selectedTags)) {
			tagContentView.setText(selectedTags);
			tagsLayout.setVisibility(View.VISIBLE);
			tagDivider.setVisibility(View.VISIBLE);
		} else {
			tagDivider.setVisibility(View.GONE);
			tagsLayout.setVisibility(View.GONE);
		}
	}

	// 切换当前输入框
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Losing focus does not clear the target, so the toolbar keeps writing into the last
			// focused box.
			currentEditText = (EditText) v;
		}
		bottomToolBar.setInputEditText(currentEditText);
	}

	@Override
	protected void onLocationClick() {
		super.onLocationClick();
		// The position views are shown before locating starts, so the row is visible while waiting
		// for a fix.
		if (locateOnStart) {
			positionLayout.setVisibility(View.VISIBLE);
			positionText.setVisibility(View.VISIBLE);
			signInIcon.setVisibility(View.VISIBLE);
			positionCloseIcon.setVisibility(View.VISIBLE);

			startLocation();
		}
	}
	
	public void startLocation() {
		// Stops any running client first, so only one client and one listener registration exist
		// at a time.
		stopLocation();
		locationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
		locationClient.registerLocationListener(locationListener); //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// bd09ll is Baidu's latitude/longitude coordinate system, and "all" asks for an address
		// along with the coordinates.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setScanSpan(500);
		locationClient.setLocOption(option);
		locationClient.start(); 
		// requestLocation right after start asks for a fix immediately.
		locationClient.requestLocation();
	}

	private void stopLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping before super unregisters the listener and releases the client when the screen
		// closes.
		stopLocation();
		super.onDestroy();
	}

	// 提交动态
	private void submitDynamic(int dynamicType) {

		// Uploads must be complete first: each local voice or attachment path needs a server URL
		// in its map, otherwise nothing is sent. URLs are joined with
		// FileTransfer.tripleBarSeparator, which also follows the last one.
		voiceBuffer = new StringBuffer();
		for (HashMap<String, String> voiceItem : voiceItems) {
			if (!voiceUrlMap.containsKey(voiceItem.get("voicePath"))) {
				ToastUtils
						.showToast(NewFreshActivity.this, LanguageManager.translate("hasUnsuccessfulVoiceFilesUploaded"));
				return;
			}
			voiceBuffer.append(voiceUrlMap.get(voiceItem
					.get("voicePath")) + FileTransfer.tripleBarSeparator);
		}

		// Same upload check and joining for attachments, keyed by "attachPath".
		attachBuffer = new StringBuffer();
		for (HashMap<String, String> attachItem : attachItems) {
			if (!attachUrlMap.containsKey(attachItem.get("attachPath"))) {
				ToastUtils.showToast(NewFreshActivity.this, LanguageManager.translate("hasUnsuccessfulAccessoryUploaded"));
				return;
			}
			attachBuffer.append(attachUrlMap.get(attachItem
					.get("attachPath")) + FileTransfer.tripleBarSeparator);
		}

		// While uploadReady is false, the user is asked to wait and no request is built.
		if (uploadReady) {

			RequestParams params = new RequestParams();

			Map<String, String> entityData = new HashMap<String, String>();
			entityData.put("systemTypeCode", "6");
			entityData.put("finished", "1");
			entityData.put("content", firstContentEditText.getText().toString());
			entityData.put("freshType", String.valueOf(dynamicType));
			entityData.put("tags", tags);
			entityData.put("voiceFileUrl", voiceBuffer.toString());
			entityData.put("attachmentFileUrl", attachBuffer.toString());
			entityData.put("photoFileUrl", photoBuffer.toString());
			// isPrivate comes from the toolbar's visibility mode.
			entityData.put("isPrivate",
					String.valueOf(bottomToolBar.getVisibilityMode()));
			entityData.put("locationData", locationData);
			entityData.put("location", locationName);

			// The report body is JSON holding summary and plan. It replaces "content" only for
			// report types; other types send the first box as plain text.
			FreshReportContent content = new FreshReportContent();
			content.setSumUp(firstContentEditText.getText().toString());
			content.setPlan(secondContentEditText.getText().toString());
			String freshReportContent = JsonUtils.toJson(content);
			// 如果包含emoji之类的符号就不发给后台了
			if (StringUtils2.containsValidChar(firstContentEditText.getText()
					.toString())
					|| StringUtils2.containsValidChar(secondContentEditText
							.getText().toString())) {
				// This check runs before any type-specific check, so such text blocks every kind
				// of post.
				ToastUtils.showToast(this, LanguageManager.translate("thirdPartyEmojisNotSupported"));
				return;
			}
			// 提交动态之前,先判断输入内容是否为空,以确定是否能提交
			boolean flag = TextUtils.isEmpty(firstContentEditText.getText()
					.toString());
			// flag starts as "first box empty". The empty check runs after the type-specific
			// checks, so their messages appear first.
			switch (dynamicType) {
			case 0: // 分享

				break;
			case 1: // 提问
				// Ask targets are user, unit and role ids joined by commas.
				entityData.put("askUserAndUnit",
						joinNames(shareUserIds, shareBizUnitIds, shareRoleIds));
				// 选择提问用户
				entityData.put("askRewardValue", goldValue + "");
				params.put("goldValue", goldValue);
				params.put("costPoolValue", costPoolValue);
				params.put("costUserValue", costUserValue);
				if (!TextUtils.isEmpty(shareAllUser)) {
					params.put("askForAll", "true");
				}
				break;
			case 2: // 投票
				// Stops here when there are fewer than two options or any option is blank.
				if (!collectVoteOptions()) {
					return;
				}
				entityData
						.put("voteOptions", JsonUtils.toJson(voteOptionEntities));
				// The server only distinguishes single (0) from multiple (1); "no limit" (2) is
				// sent as multiple with the limit set to the option count.
				entityData.put("voteType",
						String.valueOf(voteType > 0 ? 1 : 0));
				// 获取多选限制
				int voteMultLimitCount;
				if (voteType == 2) {
					// For example, four options give 5 children and a limit of 4.
					voteMultLimitCount = voteOptionsLayout.getChildCount() - 1;
				} else {
					voteMultLimitCount = voteMultiLimit;
				}
				entityData.put("voteMultLimit", String.valueOf(voteMultLimitCount));
				entityData.put("votePrivate", String.valueOf(votePrivacy));
				// 发送投票截至日期
				if (TextUtils.isEmpty(reportTime)) {

					ToastUtils.showToast(this, LanguageManager.translate("pleaseSelectTheVotingDeadline"));
					return;

				}

				// reportTime holds the picked vote end text, parsed here to milliseconds.
				entityData.put("voteDeadline",String.valueOf(DateUtils.parseDateTimeMinute(reportTime).getTime()));
				boolean voteForAll = !TextUtils.isEmpty(shareAllUser);
				if (voteForAll) {
					params.put("voteForAll", "true");
				}
				// 判断范围非空
				String voteBuffer = joinNames(shareUserIds, shareBizUnitIds,
						shareRoleIds);
				// A range must be chosen unless all users were selected.
				if (TextUtils.isEmpty(voteBuffer) && !voteForAll) {
					ToastUtils.showToast(this, LanguageManager.translate("pleaseSelectAVotingRange"));
					return;
				}
				entityData.put("voteUserAndUnit", voteBuffer);

				break;
			case 3: // 公告
				entityData.put("noticeUserAndUnit",
						joinNames(shareUserIds, shareBizUnitIds, shareRoleIds));
				if (!TextUtils.isEmpty(shareAllUser)) {
					params.put("noticeForAll", "true");
				}
				if (!TextUtils.isEmpty(shareReturnAll)) {
					params.put("noticeReceiptForAll", "true");
				}
				entityData.put("noticeIsReceipt", noticeIsReceipt);
				entityData.put("noticeReceiptUserAndUnit",
						joinNames(returnUserIds, returnBizUnitIds, returnRoleIds));
				entityData.put("noticeDeadline", String.valueOf(noticeDeadline));
				entityData.put("noticeDeadlineSel",
						String.valueOf(noticeDeadlineOption));
				// 0 is the unset deadline, so a notice without one is refused after its other
				// fields have been filled in.
				if (noticeDeadline == 0) {
					ToastUtils.showToast(this, LanguageManager.translate("selectDeadline"));
					return;
				}
				break;
			// 新类型
			case 4: // 周报
			// All three report kinds share one block.
			case 5: // 月报
			case 6: // 日报
				// 两个输入框都为空时才不能提交
				if (!flag
						|| !TextUtils.isEmpty(secondContentEditText.getText()
								.toString())) {
					// A report can be sent with only one of its two boxes filled; only both empty
					// keeps flag true.
					flag = false;
				}
				entityData.put("reportApprover", reportApproverId);
				entityData.put("content", freshReportContent);
				params.put("reportTime", reportTime);
				// Reports need an approver id and a report time; either one missing stops the
				// submit.
				if (TextUtils.isEmpty(reportApproverId)) {
					ToastUtils.showToast(this, LanguageManager.translate("pleaseSelectReportApprover"));
					return;
				}
				if (TextUtils.isEmpty(reportTime)) {
					ToastUtils.showToast(this, LanguageManager.translate("selectReportTime"));
					return;
				}

				break;
			default:
				break;
			}

			// 如果啥也没输入就提示用户输入内容再发布
			if (flag) {
				ToastUtils.showToast(NewFreshActivity.this, LanguageManager.translate("contentCannotEmpty"));
				return;
			}

			// entityData goes as one JSON string. The shared* ids come from userIds, bizUnitIds
			// and roleIds, not from the share lists picked here, and a null list is sent as an
			// empty string.
			params.add("entityData", JsonUtils.toJson(entityData));
			params.add("sharedWorkTeamIds", "[]");
			params.add("sharedUserIds",
					userIds == null ? "" : JsonUtils.toJson(userIds));
			params.add("sharedBizUnitIds",
					bizUnitIds == null ? "" : JsonUtils
							.toJson(bizUnitIds));
			params.add("sharedRoleIds", roleIds == null ? "" : JsonUtils.toJson(roleIds));
			params.add("shareAllUser", shareAllUser);
			

			HttpUtils.post("mobileFresh/create", params,
					new WiseResponseHandler() {

						@Override
						public void onSuccess(String response) {
							if (JsonUtils.isError(response)) {
								ToastUtils.showToast(NewFreshActivity.this,
										JsonUtils.getErrorMessage(response));
							} else {
								// A response without a "success" key, even when it is not an
								// error, shows the save-failed toast and keeps the drafts.
								if (JsonUtils.hasKey(response, "success")) {
									// Drafts for this type are cleared only after the create
									// succeeds.
									saveDraft("newFirstFreshContent" + dynamicType,"");
									saveDraft("newSecondFreshContent" + dynamicType,"");


									String entityId = JsonUtils.getString(
											response, "success");
									// 当从私信报告过来时候，直接返回和显示一些值
									if (fromPage != null
											&& "RongIMWorkReport"
													.equals(fromPage)) {
										// When opened from "RongIMWorkReport", the caller gets
										// back the new id, type, report JSON, approver and time
										// with result 5005; otherwise only 5005 is returned.
										Intent data = new Intent();
										data.putExtra("entityId", entityId);
										data.putExtra("systemType", dynamicType);
										data.putExtra("messageContent",
												freshReportContent);
										data.putExtra("reportApprover",
												reportApproverId);
										data.putExtra("reportTime", reportTime);
										setResult(5005,
												data);
										finish();	
									} else {
										setResult(5005);
										finish();
									}

								} else {
									ToastUtils.showToast(NewFreshActivity.this, LanguageManager.translate("saveFailedTakeTry"));
								}
							}
						}

					});

		} else {
			ToastUtils.showToast(this, LanguageManager.translate("processingPleaseWait"));
			return;
		}
	}

	/**
	 * 加载金币值
	 */
	private void loadGoldValue() {
		// On success the balance replaces -1. On an error it stays -1, which keeps the reward row
		// blocked.
		HttpUtils.post("mobileApp/getUserGoldValue", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(NewFreshActivity.this,
									JsonUtils.getErrorMessage(response));
						} else {
							Map<String, String> res = JsonUtils
									.parseMap(response);
							String userGoldValue = res.get("userGoldValue");
							goldBalance = Integer.parseInt(userGoldValue);
						}

					}
				});
	}

	/**
	 * @param shareAll
	 *            全选
	 * @param baseDisplayNames
	 *            用户集合
	 * @param bizUnitNames
	 *            部门集合
	 * @param roleNames
	 *            角色集合
	 * @return 合并后的显示文本
	 */
	private String mergeShareNames(String shareAll,
			ArrayList<String> baseDisplayNames,
			ArrayList<String> bizUnitNames,
			ArrayList<String> roleNames) {
		// For example, shareAll "All" with names "a,b" gives "All,a,b"; an empty shareAll gives
		// "a,b"; both empty give "".
		String names = joinNames(baseDisplayNames, bizUnitNames, roleNames);
		if (TextUtils.isEmpty(shareAll)) {
			shareAll = names;
		} else if (!TextUtils.isEmpty(names)) {
			shareAll += ("," + names);
		}
		return shareAll;
	}

	private String joinNames(ArrayList<String> baseDisplayNames,
			ArrayList<String> bizUnitNames, ArrayList<String> roleNames) {
		// Appends users, units and roles in that order, skipping null lists; ["u1"], null,
		// ["r1","r2"] gives "u1,r1,r2".
		StringBuffer buffer = new StringBuffer();
		if (baseDisplayNames != null) {
			for (String s : baseDisplayNames) {
				buffer.append(s).append(",");
			}
		}
		if (bizUnitNames != null) {
			for (String s : bizUnitNames) {
				buffer.append(s).append(",");
			}
		}
		if (roleNames != null) {
			for (String s : roleNames) {
				buffer.append(s).append(",");
			}
		}
		// Drops the trailing comma; if nothing was appended, the result is the empty string.
		return buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1)
				: buffer.toString();
	}

	/**
	 * 加载金币池
	 */
	private void loadGoldPool() {
		HttpUtils.post("mobileApp/getUserGoldPool", null,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Map<String, String> res = JsonUtils.parseMap(response);
						String userGoldPool = res.get("userGoldPool");
						// No pool value marks the pool unavailable with size 0, so the reward page
						// still opens once the balance is known.
						if (TextUtils.isEmpty(userGoldPool)) {
							goldPoolAvailable = false;
							goldPool = 0;
							goldUncapped = false;
						} else {
							goldPoolAvailable = true;
							goldPool = Integer.parseInt(JsonUtils.parseMap(
									response).get("userGoldPool"));
							// Integer.MAX_VALUE is the value that marks the pool as uncapped.
							if (goldPool == Integer.MAX_VALUE) {
								goldUncapped = true;
							}
						}
					}
				});
	}

	/**
	 * 加载工作报告数据
	 */
	private void loadReportStatistics(int dynamicType) {

		RequestParams params = new RequestParams();

		// Types 6, 4 and 5 map to "day", "week" and "month"; any other type skips the statistics
		// request.
		if (dynamicType == 6) {
			params.put("type", "day");
		} else if (dynamicType == 4) {
			params.put("type", "week");
		} else if (dynamicType == 5) {
			params.put("type", "month");
		} else {
			return;
		}

		HttpUtils.post("mobileFresh/loadReportStatisticsItemsByType", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(NewFreshActivity.this,
									JsonUtils.getErrorMessage(response));
						} else {

							if (JsonUtils.hasKey(response, "reportLastView")) {
								String reportLastViewStr = JsonUtils.getString(
										response, "reportLastView");
								// The last-report text arrives as HTML and is rendered through
								// Html.fromHtml.
								reportLastView.setText(Html
										.fromHtml(reportLastViewStr));
							}

							if (JsonUtils.hasKey(response, "items")) {

								String itemsString = JsonUtils.getString(
										response, "items");

								List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

								items = JsonUtils
										.parseList(
												itemsString,
												new TypeToken<List<HashMap<String, String>>>() {
												});

								// brIndex holds the item counts after which a row is complete:
								// every multiple of 3 below the size, plus the size itself. With 7
								// items it is [3, 6, 7], so rows are added at i = 2, 5 and 6, the
								// last row using one slot.
								List<Integer> brIndex = new ArrayList<Integer>();
								for (int i = 1; i < items.size(); i++) {
									if (i % 3 == 0) {
										brIndex.add(i);
									}
								}
								brIndex.add(items.size());

								View newView = null;
								LinearLayout reportStatistics_items_view_layout_temp = null;
								TextView reportStatistics_items_view_label_temp = null;
								TextView reportStatistics_items_view_value_temp = null;
								for (int i = 0; i < items.size(); i++) {
									// Each inflated row has three slots; i % 3 picks the slot, and
									// a new row is inflated at every multiple of 3.
									if (i % 3 == 0) {
										newView = LayoutInflater
												.from(NewFreshActivity.this)
												.inflate(
														R.layout.fresh_load_report_statistics_items_view,
														null);
										reportStatistics_items_view_layout_temp = (LinearLayout) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_layout1);
										reportStatistics_items_view_label_temp = (TextView) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_label1);

										reportStatistics_items_view_value_temp = (TextView) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_value1);

										reportStatistics_items_view_layout_temp
												.setVisibility(View.VISIBLE);
										reportStatistics_items_view_label_temp
												.setText(items.get(i).get(
														"itemLabel"));
										reportStatistics_items_view_value_temp
												.setText(items.get(i).get(
														"itemValue"));

									} else if (i % 3 == 1) {
										reportStatistics_items_view_layout_temp = (LinearLayout) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_layout2);
										reportStatistics_items_view_label_temp = (TextView) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_label2);

										reportStatistics_items_view_value_temp = (TextView) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_value2);

										reportStatistics_items_view_layout_temp
												.setVisibility(View.VISIBLE);
										reportStatistics_items_view_label_temp
												.setText(items.get(i).get(
														"itemLabel"));
										reportStatistics_items_view_value_temp
												.setText(items.get(i).get(
														"itemValue"));
									} else if (i % 3 == 2) {
										reportStatistics_items_view_layout_temp = (LinearLayout) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_layout3);
										reportStatistics_items_view_label_temp = (TextView) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_label3);

										reportStatistics_items_view_value_temp = (TextView) newView
												.findViewById(R.id.fresh_load_report_statistics_items_view_value3);

										reportStatistics_items_view_layout_temp
												.setVisibility(View.VISIBLE);
										reportStatistics_items_view_label_temp
												.setText(items.get(i).get(
														"itemLabel"));
										reportStatistics_items_view_value_temp
												.setText(items.get(i).get(
														"itemValue"));
									}

									// A row is attached once its last slot is filled or the items
									// run out; an empty list adds nothing.
									if (brIndex.contains((i + 1))) {
										reportStatisticsLayout.addView(newView);
									}
								}
							}

						}
					}
				});

	}

	// 返回键确认放弃编辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and goes through the same confirm-and-clear-drafts
		// dialog as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmDialog.showQuickAction(this,
                    LanguageManager.translate("writedDataWillBeLost"), 20,
                    LanguageManager.translate("btnConfirm"),
					LanguageManager.translate("btnCancel"), new ConfirmCallback() {
						@Override
						public void onButtonClick() {
							saveDraft("newFirstFreshContent" + dynamicType,"");
							saveDraft("newSecondFreshContent" + dynamicType,"");
							NewFreshActivity.this.finish();
						}
					}, null).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 这里快速动态的弹出
	private void showQuickWords(final View v) {
		// Fetches up to 100 "Fresh" quick words that apply to everyone or were created by the
		// current user, newest first.
		String criteria = " entityName = '" + "Fresh"
				+ "' and (applyToAll = 1 or createdBy='%s') "
				+ "order by createdOn desc ";

		// The single %s is filled with the current user id.
		criteria = String.format(criteria, WiseApplication.getUserId());

		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", 100);
		params.put("entityName", "QuickWord");
		params.put("fieldNames", "content");
		params.put("criteria", criteria);

		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(NewFreshActivity.this,
									JsonUtils.getMessage(response, ""));
						} else {
							List<Map<String, String>> data = JsonUtils
									.parseListView(response).getData();
							quickWordLabels = new ArrayList<String>();
							final List<String> quickWordsContentList = new ArrayList<String>();

							if (data.size() > 0) {

								// The user's own ordering of quick-word ids is read from the
								// "FreshQuickWordSort" preferences.
								SharedPreferences sharedPreferences = getSharedPreferences(
										"FreshQuickWordSort",
										Context.MODE_PRIVATE);
								String quickword = sharedPreferences.getString(
										"quickword", "");

								if (quickword != null && quickword.length() > 0) {
									// Ids are separated by "$$$"; the dollar signs are escaped
									// because split takes a regular expression.
									String[] tempArr = quickword.split("\\$\\$\\$");

									// First pass adds words in the saved id order; the second pass
									// appends, in server order, every word whose id is not in that
									// saved list.
									for (int i = 0; i < tempArr.length; i++) {
										for (Map<String,String> map : data) {
											String id = map.get("quickWordId");
											if (tempArr[i].equals(id)) {
												// Labels are cut to the first 16 characters, while
												// the content list keeps the full text at the same
												// index.
												if (map.get("content").length() > 16) {
													quickWordLabels
															.add(map.get("content").substring(
																			0,16));
												} else {
													quickWordLabels.add(map.get("content"));
												}
												quickWordsContentList.add(map.get("content"));
											}
										}
									}

									for (Map<String, String> map : data) {
										String id = map.get("quickWordId");
										String content = map.get("content");
										if (!Arrays.asList(tempArr).contains(id)) {
											if (content.length() > 16) {
												quickWordLabels.add(content.substring(0,16));
											} else {
												quickWordLabels.add(content);
											}
											quickWordsContentList.add(content);
										}
									}

								} else {
									for (Map<String, String> map : data) {
										if (map.get("content").length() > 16) {
											quickWordLabels.add((map.get("content")).substring(
															0, 16));
										} else {
											quickWordLabels.add(map
													.get("content"));
										}
										quickWordsContentList.add(map
												.get("content"));
									}
								}
								// The settings entry is always last, whether or not any quick
								// words came back.
								quickWordLabels.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
								quickWordsContentList.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
							} else {
								quickWordLabels.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
								quickWordsContentList.add(LanguageManager.translateWithFallback("setting","quickPhrase"));
							}

							QuickActionPopup2.show(v.getContext(), v,
									quickWordLabels,
									LanguageManager.translateWithFallback("pleaseSelect","quickPhrase"),
									new ItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View listItem, int position,
												long id) {
											// position indexes both parallel lists, so the full
											// content can be fetched even when the label was cut
											// short.
											String selectedLabel = quickWordLabels
													.get(position);

											String beforeStr = firstContentEditText
													.getText().toString();
											// The focused second box is the target; otherwise text
											// goes into the first box.
											if (secondContentEditText.isFocused()) {
												beforeStr = secondContentEditText
														.getText().toString();
											}

											// 不是设置项
											if (!selectedLabel.equals(LanguageManager.translateWithFallback("setting","quickPhrase"))) {
												// 显示的名称可能被截断，按位置取完整内容
												String quickWordContent = quickWordsContentList.get(position);
												// The quick word is appended to the existing text,
												// and the cursor is moved to the end.
												String finalStr = beforeStr
														+ quickWordContent;

												if (secondContentEditText
														.isFocused()) {
													secondContentEditText
															.setText(finalStr);
													secondContentEditText
															.setSelection(finalStr
																	.length());
												} else {
													firstContentEditText
															.setText(finalStr);
													firstContentEditText
															.setSelection(finalStr
																	.length());
												}

												return;
											} else {

												// The settings entry opens quick-word management for
												// "Fresh" instead of inserting text.
												Intent manageQuickWordAcitivty = new Intent(
														NewFreshActivity.this,
														NewManageQuickWordActivity.class);
												manageQuickWordAcitivty.putExtra(
														"entityName",
														"Fresh");
												startActivity(manageQuickWordAcitivty);
												ActivityTransitions
														.applyEnterAnimation(NewFreshActivity.this);
											}
										}
									});
						}
					}
				});

	}

}
