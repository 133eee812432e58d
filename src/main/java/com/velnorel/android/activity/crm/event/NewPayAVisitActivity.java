/*
 * Creates an activity record, or edits one in one page mode. The form is filled from the launching
 * Intent, and the user can attach photos, files and voice notes and pick an account or contact,
 * tags, an assignee, a related record and share targets; the save posts them all in one request.
 * Media uploads start as soon as an item is added, and a finished upload's URL joins a per-kind
 * buffer that the save sends, while uploadedUrls ties each URL to its item so a remove takes the
 * right one. Sub-screens answer through onActivityResult, matched mostly by result code. Location
 * arrives through static fields that setLocation fills and the save reads, and pageParam decides
 * both the save's endpoint and the result code handed back.
 */
package com.velnorel.android.activity.crm.event;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.common.RecordActivity;
import com.velnorel.android.activity.crm.account.SelectContactOrAccountActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.pushchat.ReminderService;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.account.RelateRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LocationListener;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.TypeLabelResolver;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.widget.FlowLayout;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.ListenerKeyboardLayout;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * 
 * 创建活动界面
 * 
 */
public class NewPayAVisitActivity extends BaseActivity {
    /**
     * One bar is shared by every upload. UploadProgressCallback shows it with a percentage, and it
     * is hidden again when a URL is appended, when a finished upload is dropped, or when an upload
     * fails.
     */
    ProgressBar progressBar;

    /* 菜单开关,输入面板开关 */

    private ListenerKeyboardLayout keyboardLayout;
    private LinearLayout mediaBar;
    private RelativeLayout inputBar;

    /* 联系人信息 */
    private RelativeLayout contactRow;

    private RelativeLayout titleRow;
    /* 私有 */
    private ImageButton privateButton;
    /**
     * Flipped by the private button, which swaps the button's check icon to match.
     */
    private boolean isPrivate;
    /* 日历 */
    Button dateButton;
    /**
     * The date the save uses. It starts as today's date, takes the picker's value after a pick,
     * and goes back to today whenever setFinished runs. It becomes beginTime when finishedFlag is
     * "0", endTime when it is "1", and both for type 6.
     */
    String selectedDate;
    /* 完成 */
    private ImageButton finishedButton;
    /**
     * Mirrors finishedFlag ("1" true, "0" false), so the finished button knows which way to
     * toggle.
     */
    private boolean finishedChecked;
    private TextView finishedLabel;

    /* 标题 */
    private TextView titleView;

    private LinearLayout detailSection;
    private ImageView closeView;

    private Button localFileButton;
    private Button expandButton;
    private Button tagButton;
    /**
     * "1" for finished and "0" for not. It is read from the Intent, can be overwritten by
     * applyPageMode through setFinished or setUnfinished, and is sent as the entity's finished
     * value.
     */
    String finishedFlag;
    // account:客户 contact:联系人 phoneNumber:电话
    private String accountId, contactId, accountName, contactName, phoneNumber;
    /* Location */
    private static TextView locationView;
    /**
     * These are static so the static setLocation can fill them. locationView is replaced by each
     * onCreate, so it points at the most recently created screen's view. The close button and a
     * sent save set the strings back to null.
     */
    private static String locationAddress;
    private static String locationCoords;
    private static String locationCity;

    /* Media */

    LinearLayout photoSection;
    LinearLayout fileSection;
    LinearLayout voiceSection;

    private FlowLayout photoFlow;
    private FlowLayout fileFlow;
    private FlowLayout voiceFlow;

    private ImageView addPhotoButton;
    private ImageView addFileButton;
    private ImageView addVoiceButton;

    /* 内容输入框 */
    private EditText contentEdit;

    private TextView contactNameView;
    private TextView separatorView;
    private TextView accountNameView;

    private ImageView clearAccountButton;
    private LinearLayout relationRow;
    RelativeLayout inputPanel;

    private RelativeLayout detailLayout;
    private ImageView helpButton;
    private String tags;
    private LinearLayout tagsRow;
    private TextView tagsView;
    private ImageView clearTagsButton;

    private Button saveButton;

    private LinearLayout assigneeRow;
    private ImageView assigneeIcon;
    private TextView assigneeLabel;
    private TextView assigneeNameView;

    // 关联记录
    private LinearLayout relateRecordRow;
    private TextView relateRecordLabel;
    private TextView relateRecordView;
    private String relateRecordId;
    private String relateRecordContent;
    private ImageView clearRelateButton;
    private Button relateRecordButton;

    // 关联的活动
    RelativeLayout relatedActivityRow;
    TextView relatedActivityView;
    ImageView clearRelatedActivityButton;

    private ImageButton recordButton;

    // 接收者相关
    private ArrayList<String> sharedTeamIds, sharedUserIds, sharedBizUnitIds,
            displayNameList, bizUnitNameList;
    boolean inputOpen;
    /**
     * One buffer per kind of media. Each holds uploaded URLs, each followed by
     * FileTransfer.tripleBarSeparator, in the order the uploads finished, and is sent whole by the
     * save.
     */
    StringBuffer photoFileUrls, attachmentFileUrls, voiceFileUrls;
    // Each upload's URL under its file name (a photo's compressed copy keeps the name), null while
    // the upload runs; a remove takes its own item's URL by it.
    HashMap<String, String> uploadedUrls = new HashMap<String, String>();
    private LinearLayout toolbarRow;

    /**
     * The three fields queryActivity asks for, joined by "@@@"; only content is read from the
     * answer.
     */
    private String fieldNames = "content@@@createdBy@@@createdOn";

    private final int noneValue = 0;
    private final int oneValue = 1;

    LinearLayout bottomMenu;
    private ImageButton shareButton, attachMenuButton, inputToggleButton;
    ArrayList<String> photoPaths;
    private ArrayList<String> voicePaths, filePaths;

    String pageParam;
    private String activityId;
    private String todayDate;
    private String endDate;
    private String beginDate;
    private String reminderMinutes;

    // 该页面的类别
    int systemTypeCode = 0;
    /**
     * Shows the chosen activity type's label, or the team name after a team pick (result 1013).
     * Tapping it opens the type menu.
     */
    Button typeButton;
    // 负责人
    private String principalId;

    /**
     * At most one client runs at a time. startLocation stops the previous one, and the close
     * button and onDestroy stop the current one.
     */
    private LocationClient locationClient;

    // 菜单标题
    private String menuLabel;
    // 是否隐私
    int privateFlagValue = -1;

    // 工具类
    DynamicListViewJsonEntity listEntity;
    /**
     * Maps a type code, given as a string, to its label. It is created in bindViews, so
     * loadIntentData must run after it; the type menu lists its labels.
     */
    TypeLabelResolver typeLabelResolver;
    private com.teldarel.font.IconDrawable iconDrawable;

    LocationListener locationListener = new LocationListener(
            "newPayAVisitActivity");

    /**
     * The MediaStore row the camera writes into. It is set just before the camera starts and
     * queried when request 0 returns.
     */
    Uri photoUri;

    // 是否允许开始定位
    private boolean attachEnabled = true;

    private int pendingIndex = 0;
    int extraCode;

    // 分享的所有的用户
    private String shareAllUser = "";
    boolean shareFlag;
    private boolean shareEnabled = false;
    // 返回键标识
    private String onBackKeyDownFlag = null;

    // 分享参数
    private String shareParam;

    /**
     * Null until ReminderConnection binds, and null again after a disconnect. PostResponseHandler
     * skips the reminder refresh while it is null.
     */
    ReminderService reminderService;
    /**
     * Bound in onCreate and unbound in onDestroy; the two calls must stay paired.
     */
    ServiceConnection reminderConnection = new ReminderConnection(this);
    // URL
    private String createActivityUrl = "mobileApp/createActivityAndShare";
    /**
     * submitActivity picks among these by pageParam. viewGraphParam posts to the related-activity
     * URL and viewGraphEditParam to the update URL; addEventParam, homePage and phoneDroupPage
     * post to the create-and-share URL.
     */
    private String createRelatedUrl = "mobileApp/createRelatedActivity";
    private String updateUrl = "mobileApp/update";

    // 重启时发送给 restartHandler 的消息
    private final static int IS_RUNNING = 1;
    /**
     * Runs on the main looper. onRestart posts IS_RUNNING to it, so the input panel is hidden
     * after the restart callback returns.
     */
    Handler restartHandler = new RestartHandler(this);

    /**
     * The order matters. bindViews finds the views before bindListeners attaches to them, and
     * loadIntentData needs both the views and the typeLabelResolver created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_a_visit);
        // the service is named, as a service intent must be explicit (as EventActivity binds it)
        bindService(new Intent("com.velnorel.android.activity.pushchat.REMINDER").setClass(this, ReminderService.class),
                reminderConnection, Context.BIND_AUTO_CREATE);
        bindViews();
        bindListeners();
        loadIntentData();
    }

    /**
     * Reads the launching Intent and sets the form to match. pageParam must be present, since
     * applyPageMode calls equals on it.
     */
    private void loadIntentData() {
        todayDate = DateUtils.getCurrentDateTime();
        dateButton.setText(todayDate);
        selectedDate = todayDate;
        // Today's date starts as the selected date. In the modes where applyPageMode calls
        // setFinished or setUnfinished, that call then sets the finished label's text to the plan
        // wording.
        showDateLabel(todayDate, finishedLabel);

        // Every extra read here may be missing except pageTransParam. A missing name or id stays
        // null, and the checks below treat null and "" alike.
        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountId");
        accountName = intent.getStringExtra("accountName");
        contactId = intent.getStringExtra("contactId");
        contactName = intent.getStringExtra("contactName");
        phoneNumber = intent.getStringExtra("phoneNumber");
        address = intent.getStringExtra("address");
        activityId = intent.getStringExtra("activityId");

        pageParam = intent.getStringExtra("pageTransParam");
        finishedFlag = intent.getStringExtra("finished");
        systemTypeCode = intent.getIntExtra("systemTypeCode", 0);
        menuLabel = intent.getStringExtra("menuLabel");
        onBackKeyDownFlag = getIntent().getStringExtra("onBackKeyDownFlag");

        // A type code with no label falls back to the visit label and sets privateFlagValue to -1;
        // a code with a label gives 0. The save sends that value as isPrivate. Example: if "0" has
        // no label, systemTypeCode 0 gives -1.
        String typeLabel = typeLabelResolver
                .getLabel(String.valueOf(systemTypeCode));
        if (typeLabel == null) {
            privateFlagValue = -1;
            typeButton.setText(getString(R.string.global_act_visit));
        } else {
            privateFlagValue = 0;
            typeButton.setText(typeLabel);
        }

        applyPageMode();

        // With an activity id, the related-activity row is shown and the newest activity with that
        // id is fetched. QueryResponseHandler then writes its content into the row.
        if (activityId != null && !activityId.equals("")) {
            relatedActivityRow.setVisibility(View.VISIBLE);
            // The id goes straight into the criteria text. For example, id "a1" gives "
            // (activityId='a1') order by createdOn desc ".
            String criteria = String.format(" (activityId='%s') order by createdOn desc ", activityId);
            queryActivity(criteria);
        }

        // Both names show the account and the contact with the separator. Only an account, or only
        // a contact, shows that one name without the separator. Both null or both empty hides just
        // the separator.
        if (!"".equals(accountName) && !"".equals(contactName)
                && accountName != null && contactName != null) {
            relationRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            accountNameView.setText(accountName);
            contactNameView.setText(contactName);
        } else if (accountName != null && !accountName.equals("")) {
            relationRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.GONE);
            accountNameView.setText(accountName);
        } else if (contactName != null && !contactName.equals("")) {
            relationRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.GONE);
            contactNameView.setText(contactName);
        } else if (accountName == null && contactName == null
                || "".equals(accountName) && "".equals(contactName)) {
            separatorView.setVisibility(View.GONE);
        }

        // 额外的操作（负责人，拜访地址）
        switch (systemTypeCode) {
        // Type 2 opens the location section at once and starts locating. attachEnabled is set to
        // false, so the detail section and expand button start no other client until the close
        // button is used.
        case 2:
            detailSection.setVisibility(View.VISIBLE);
            expandButton.setVisibility(View.GONE);
            titleView.setText(getString(R.string.global_act_new)
                    + getString(R.string.global_act_address));
            startLocation();
            closeView.setVisibility(View.VISIBLE);
            attachEnabled = false;
            break;
        // Type 4 needs an assignee: the row appears here, and a save without an assignee name is
        // refused.
        case 4:
            assigneeRow.setVisibility(View.VISIBLE);
            setIconDrawable(assigneeIcon, com.teldarel.font.IconFonts.IconGlyph.fa_male,
                    R.color.wise_task_finished_color, 24, 255);
            assigneeLabel.setText(getString(R.string.global_act_new)
                    + getString(R.string.global_act_assigned_to));
            break;
        default:
            break;
        }

        // Overwrites any title set above, including type 2's, with the prefix and menuLabel.
        titleView.setText("新建" + menuLabel);
    }

    /**
     * Runs on every return to the screen, so type 6 keeps the relation row hidden even after a
     * contact pick shows it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateRelationVisibility();
    }

    /**
     * Only type 6 is affected; every other type leaves the row as the last contact answer set it.
     */
    private void updateRelationVisibility() {
        if (systemTypeCode == 6) {
            relationRow.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the list endpoint for one Activity row (firstResult 0, maxResults 1) matching the
     * criteria. With the descending order in the criteria, that row is the newest.
     */
    private void queryActivity(String criteria) {
        RequestParams params = new RequestParams();
        params.put("firstResult", 0);
        params.put("maxResults", 1);
        params.put("entityName", "Activity");
        params.put("fieldNames", fieldNames);
        params.put("criteria", criteria);
        ApiClient.post("mobileApp/queryListView", params,
                new QueryResponseHandler(this));
    }

    /**
     * A null or empty id is ignored. Otherwise the view is tagged with the encoded file URL, and
     * the image loads with the logo as both placeholder and error image.
     */
    private void loadImage(String fid, ImageView imageView) {
        if (fid != null && !"".equals(fid)) {
            String windowToken = FileTransfer.encodeFileUrl(fid);
            imageView.setTag(windowToken);
            ImageLoader.load(this, imageView, fid, R.drawable.logo,
                    R.drawable.logo);
        }
    }

    /**
     * Sets the finished state for the page mode. addEventParam starts finished, except type 4,
     * which starts unfinished; type 6 hides the date and finished controls. viewGraphParam starts
     * unfinished, and homePage and phoneDroupPage start finished. viewGraphEditParam keeps the
     * Intent's "0" or "1", and in that mode finishedFlag must not be null. Any other value changes
     * nothing.
     */
    private void applyPageMode() {
        if (pageParam.equals("addEventParam")) {
            setIconDrawable(finishedButton, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o,
                    R.color.wise_bing, 24, 122);
            setFinished();

            // Type 4 sets the icon and the state again right after setFinished, so a task starts
            // unfinished.
            if (systemTypeCode == 4) {
                setIconDrawable(finishedButton, com.teldarel.font.IconFonts.IconGlyph.fa_square_o,
                        R.color.wise_bing, 24, 122);
                setUnfinished();
            } else if (systemTypeCode == 6) {
                dateButton.setClickable(false);
                dateButton.setVisibility(View.GONE);
                finishedButton.setVisibility(View.GONE);
                finishedLabel.setVisibility(View.GONE);
            }
        }

        else if (pageParam
                .equals("viewGraphParam")) {
            // A related activity created from the graph starts unfinished.
            setIconDrawable(finishedButton, com.teldarel.font.IconFonts.IconGlyph.fa_square_o,
                    R.color.wise_bing, 24, 122);
            setUnfinished();
        }

        else if (pageParam.equals("homePage")
                || pageParam
                        .equals("phoneDroupPage")) {
            setIconDrawable(finishedButton, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o,
                    R.color.wise_bing, 24, 122);
            setFinished();
        }

        else if (pageParam
                .equals("viewGraphEditParam")
                && finishedFlag.equals("0")) {
            // Editing keeps the saved record's state: finishedFlag "0" gives the unfinished form
            // and "1" the finished one.
            setUnfinished();
        }

        else if (pageParam
                .equals("viewGraphEditParam")
                && finishedFlag.equals("1")) {
            setFinished();
        }
    }

    /**
     * Only finds views and creates the empty lists, buffers and type resolver. It must run before
     * the other setup, because later methods read these fields.
     */
    private void bindViews() {

        keyboardLayout = (ListenerKeyboardLayout) findViewById(R.id.rootLayout);

        inputBar = (RelativeLayout) findViewById(R.id.inputBar);
        contactRow = (RelativeLayout) findViewById(R.id.contactRow);
        titleRow = (RelativeLayout) findViewById(R.id.titleRow);
        finishedButton = (ImageButton) findViewById(R.id.finishedButton);
        privateButton = (ImageButton) findViewById(R.id.privateButton);
        finishedLabel = (TextView) findViewById(R.id.finishedLabel);

        titleView = (TextView) findViewById(R.id.titleView);
        detailSection = (LinearLayout) findViewById(R.id.detailSection);
        inputToggleButton = (ImageButton) findViewById(R.id.inputToggleButton);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        dateButton = (Button) findViewById(R.id.dateButton);
        typeButton = (Button) findViewById(R.id.typeButton);
        closeView = (ImageView) findViewById(R.id.closeView);
        locationView = (TextView) findViewById(R.id.locationView);

        photoSection = (LinearLayout) findViewById(R.id.photoSection);
        fileSection = (LinearLayout) findViewById(R.id.fileSection);
        voiceSection = (LinearLayout) findViewById(R.id.voiceSection);

        photoFlow = (FlowLayout) findViewById(R.id.photoFlow);
        fileFlow = (FlowLayout) findViewById(R.id.fileFlow);
        voiceFlow = (FlowLayout) findViewById(R.id.voiceFlow);

        addPhotoButton = (ImageView) findViewById(R.id.addPhotoButton);
        addFileButton = (ImageView) findViewById(R.id.addFileButton);
        addVoiceButton = (ImageView) findViewById(R.id.addVoiceButton);

        attachMenuButton = (ImageButton) findViewById(R.id.attachMenuButton);
        recordButton = (ImageButton) findViewById(R.id.recordButton);
        shareButton = (ImageButton) findViewById(R.id.shareButton);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // 工具栏和菜单

        mediaBar = (LinearLayout) findViewById(R.id.mediaBar);
        inputPanel = (RelativeLayout) findViewById(R.id.inputPanel);

        bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
        toolbarRow = (LinearLayout) findViewById(R.id.toolbarRow);

        localFileButton = (Button) findViewById(R.id.localFileButton);
        expandButton = (Button) findViewById(R.id.expandButton);
        tagButton = (Button) findViewById(R.id.tagButton);

        clearAccountButton = (ImageView) findViewById(R.id.clearAccountButton);
        contactNameView = (TextView) findViewById(R.id.contactNameView);

        relationRow = (LinearLayout) findViewById(R.id.relationRow);
        separatorView = (TextView) findViewById(R.id.separatorView);
        accountNameView = (TextView) findViewById(R.id.accountNameView);

        detailLayout = (RelativeLayout) findViewById(R.id.detailLayout);

        helpButton = (ImageView) findViewById(R.id.helpButton);

        tagsRow = (LinearLayout) findViewById(R.id.tagsRow);
        tagsView = (TextView) findViewById(R.id.tagsView);
        clearTagsButton = (ImageView) findViewById(R.id.clearTagsButton);

        saveButton = (Button) findViewById(R.id.saveButton);

        assigneeRow = (LinearLayout) findViewById(R.id.assigneeRow);
        assigneeIcon = (ImageView) findViewById(R.id.assigneeIcon);
        assigneeLabel = (TextView) findViewById(R.id.assigneeLabel);
        assigneeNameView = (TextView) findViewById(R.id.assigneeNameView);

        relateRecordRow = (LinearLayout) findViewById(R.id.relateRecordRow);
        relateRecordLabel = (TextView) findViewById(R.id.relateRecordLabel);
        relateRecordView = (TextView) findViewById(R.id.relateRecordView);
        clearRelateButton = (ImageView) findViewById(R.id.clearRelateButton);
        relateRecordButton = (Button) findViewById(R.id.relateRecordButton);

        relatedActivityRow = (RelativeLayout) findViewById(R.id.relatedActivityRow);
        relatedActivityView = (TextView) findViewById(R.id.relatedActivityView);
        clearRelatedActivityButton = (ImageView) findViewById(R.id.clearRelatedActivityButton);

        // These start empty. sharedUserIds, sharedBizUnitIds and the two name lists are not
        // created here; they stay null until the share screen answers, and the save allows for
        // that.
        sharedTeamIds = new ArrayList<String>();
        photoPaths = new ArrayList<String>();
        voicePaths = new ArrayList<String>();
        filePaths = new ArrayList<String>();

        photoFileUrls = new StringBuffer();
        voiceFileUrls = new StringBuffer();
        attachmentFileUrls = new StringBuffer();

        typeLabelResolver = new TypeLabelResolver(this);
    }

    /**
     * Every clickable view routes to onClick, which tells them apart by id. The keyboard listener
     * keeps inputOpen in step with the soft keyboard.
     */
    private void bindListeners() {
        keyboardLayout.setOnKeyboardStateListener(new KeyboardListener(this));

        finishedButton.setOnClickListener(this);
        privateButton.setOnClickListener(this);
        inputToggleButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        detailSection.setOnClickListener(this);
        attachMenuButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        localFileButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        contactRow.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearTagsButton.setOnClickListener(this);
        addVoiceButton.setOnClickListener(this);
        addFileButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        assigneeLabel.setOnClickListener(this);
        assigneeNameView.setOnClickListener(this);
        clearRelateButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        relateRecordButton.setOnClickListener(this);
    }

    /**
     * One switch handles all the buttons, keyed by view id. A view not registered in bindListeners
     * never reaches it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.relateRecordButton:
            openRelateRecordList();
            break;
        // Closing the location section stops the client and clears the static location, so the
        // save sends none. It also sets attachEnabled back to true, so the section can be opened
        // again.
        case R.id.closeView:
            closeView.setVisibility(View.GONE);
            locationView.setText(R.string.act_get_address);
            if (locationClient != null) {
                locationClient.stop();
            }
            locationAddress = null;
            locationCoords = null;
            locationCity = null;
            attachEnabled = true;
            break;
        // Clears both ids, since the contact goes with the account choice, and brings back the
        // choose-account prompt.
        case R.id.clearAccountButton:
            accountNameView.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.GONE);
            contactNameView.setVisibility(View.GONE);
            accountNameView.setText(R.string.global_choose_account);
            clearAccountButton.setVisibility(View.GONE);
            accountId = null;
            contactId = null;
            break;
        case R.id.clearTagsButton:
            tagsRow.setVisibility(View.GONE);
            tagsView.setText("");
            tags = null;
            break;
        // Each tap while attachEnabled is true restarts locating, because startLocation first
        // stops any earlier client. Only type 2 and the close button change attachEnabled.
        case R.id.detailSection:
            if (attachEnabled) {
                detailSection.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);
                startLocation();
            }
            break;
        // Unlike the section tap, the expand button shows the section even when attachEnabled is
        // false; locating starts only when it is true.
        case R.id.expandButton:
            detailSection.setVisibility(View.VISIBLE);
            if (attachEnabled) {
                detailSection.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);
                startLocation();
            }
            break;
        case R.id.helpButton:
            DialogUtils.createConfirmDialog(this,
                    getString(R.string.help_content), "NewPayAVisit", null).show();
            break;
        /* 可开关的面板 */
        case R.id.inputToggleButton:
            // This only opens the panel; a second tap while it is open does nothing. inputOpen is
            // cleared by back, by onRestart, or by the keyboard listener when the keyboard hides.
            if (!inputOpen) {
                inputOpen = true;
                inputPanel.setVisibility(View.VISIBLE);
                // 获取虚拟键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 切换虚拟键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
            break;
        case R.id.privateButton:
            isPrivate = !isPrivate;
            if (isPrivate)
                privateButton.setImageResource(R.drawable.radios_check);
            else
                privateButton.setImageResource(R.drawable.radios_uncheck);
            break;
        /* 媒体选择菜单 */
        case R.id.addPhotoButton:
            showAttachMenu(addPhotoButton);
            break;
        // Both buttons open the local file list, whose answer comes back as result 1004.
        case R.id.localFileButton:
        case R.id.addFileButton:
            openLocalFiles();
            break;
        // Both open the recorder, whose answer comes back as result 1002. onActivityResult checks
        // that code without the request code.
        case R.id.recordButton:
        case R.id.addVoiceButton:
            openRecordActivity();
            break;
        case R.id.tagButton:
            // The tag screen is told the entity that matches the type (Task for 4, Feed for 6,
            // Activity otherwise) and gets the current tag text. It answers on request 2004 with
            // result 2005.
            Intent tagIntent = new Intent(this, SelectTagActivity.class);
            if (systemTypeCode == 4) {
                tagIntent.putExtra("entityName", "Task");
            } else if (systemTypeCode == 6) {
                tagIntent.putExtra("entityName", "Feed");
            } else {
                tagIntent.putExtra("entityName", "Activity");
            }
            tagIntent.putExtra("tags", tagsView.getText().toString());
            startActivityForResult(tagIntent, 2004);
            ActivityTransitions.enter(this);
            break;
        /* 类型按钮 */
        case R.id.typeButton:
            // The menu's items are the type labels in TYPE_CODES order, and the select callback
            // maps the tapped position back through the same array.
            OrderItemCallback tTypeItemCallback = new OrderItemCallback(this);
            OrderSelectCallback tTypeSelectCallback = new OrderSelectCallback(
                    this);
            QuickActionPopup2.show(v.getContext(), v, tTypeItemCallback, null,
                    tTypeSelectCallback);
            break;
        /* 选择日期 */
        case R.id.dateButton:
            // The picked value becomes selectedDate; the finished state does not change.
            DatePickCallback tDatePickCallback = new DatePickCallback(this);
            PickerUtils.showDateTimeDialog(this, true, tDatePickCallback);
            break;
        /* 跳到联系人列表 */
        case R.id.contactRow:
            // Request 1001; onActivityResult accepts both RESULT_OK and 200 from it.
            Intent intent = new Intent(NewPayAVisitActivity.this,
                    SelectContactOrAccountActivity.class);
            intent.putExtra("selectfromActivity", "TestActivity");
            startActivityForResult(intent, 1001);
            ActivityTransitions.enter(this);
            break;
        case R.id.attachMenuButton:
            showAttachMenu(attachMenuButton);
            break;
        case R.id.shareButton:
            openShareActivity();
            break;
        // Toggles between finished and unfinished. Turning finished on resets selectedDate to
        // today; turning it off keeps the picked date.
        case R.id.finishedButton:
            // 设置完成未完成状态
            if (!finishedChecked) {
                setFinished();
            } else {
                setUnfinished();
            }
            break;
        // The picked date is first routed to beginDate or endDate by the finished state, then the
        // input is checked. Only a form that passes shows the loading dialog and posts.
        case R.id.saveButton:
            String content = contentEdit.getText().toString();
            String date = todayDate;
            String principal = assigneeNameView.getText().toString().trim();
            // 未完成状态参数
            if ("0".equals(finishedFlag)) {
                // Example: an unfinished activity with a picked date fills only beginDate, and
                // endDate keeps whatever value it had before, possibly null.
                beginDate = selectedDate;
            }
            // 完成状态参数
            else if ("1".equals(finishedFlag)) {
                endDate = selectedDate;
            }
            // Type 6 sends the same date as both begin and end, whatever the finished state.
            if (systemTypeCode == 6) {
                endDate = selectedDate;
                beginDate = selectedDate;
            }
            // Empty content is refused with a toast, and for type 4 an empty assignee name is
            // refused too. A refused save posts nothing and keeps the location.
            if ("".equals(content) || content == null) {
                ToastUtils.show(this, R.string.act_new_toast2);
            } else if (systemTypeCode == 4
                    && ("".equals(principal) || principal == null)) {
                ToastUtils.show(this, R.string.new_act_empty_assgin);
            } else {
                // PostResponseHandler dismisses the loading dialog on both success and failure.
                DialogUtils.createLoading(this).show();
                submitActivity(date, phoneNumber, content, accountId, contactId,
                        shareEnabled, shareParam, locationAddress,
                        locationCity, locationCoords);
                // The location is cleared once the activity is sent; a refused save keeps it.
                locationCity = null;
                locationAddress = null;
                locationCoords = null;
            }
            break;
        case R.id.assigneeNameView:
        case R.id.assigneeLabel:
            // Single selection. The answer arrives on requestSAddressBookSingleCode with
            // RESULT_OK.
            openAddressBookSelect("SingleSelection",
                    requestSAddressBookSingleCode);
            break;
        // Clears the related record, so the save sends null relateId and relateRecordContent.
        case R.id.clearRelateButton:
            relateRecordRow.setVisibility(View.GONE);
            relateRecordContent = null;
            relateRecordId = null;
            break;
        }
    }

    /**
     * Type 6 has no related records, so the button does nothing for it. For other types the server
     * lists what a Task (type 4) or an Activity can relate to, and RelateRecordCallback opens the
     * search.
     */
    private void openRelateRecordList() {
        if (systemTypeCode != 6) {
            RequestParams params = new RequestParams();
            params.put("entityName", systemTypeCode == 4 ? "Task" : "Activity");
            ApiClient.post("mobileApp/getRelateRecordList",
                    params, new RelateRecordCallback(this));
        }
    }

    /**
     * Builds one entityData JSON from the fields and the arguments, then posts it to the URL that
     * pageParam selects. The modes differ in the extra id they add and, for addEventParam, in the
     * share parameters. Any pageParam outside these modes posts nothing.
     */
    private void submitActivity(String date, String phoneNumber,
            String content, String accountId, String contactId,
            boolean attachEnabled, String shareParam, String poiAddrs,
            String cityName, String coords) {
        RequestParams params = new RequestParams();
        params.add("entityName", "Activity");
        // 实体数据
        Map<String, String> activityData = new HashMap<String, String>();
        activityData.put("accountId", accountId);
        activityData.put("contactId", contactId);
        activityData.put("principalId", principalId);
        activityData.put("tags", tags);
        activityData.put("relateId", relateRecordId);
        activityData.put("relateRecordContent", relateRecordContent);
        activityData.put("systemTypeCode", String.valueOf(systemTypeCode));
        activityData.put("content", content);
        activityData.put("finished", finishedFlag);
        // Both times go through DateUtils2.toTimestamp. A mode that fills only one of them leaves
        // the other at whatever it was before.
        activityData.put("beginTime", DateUtils2.toTimestamp(beginDate));
        activityData.put("endTime", DateUtils2.toTimestamp(endDate));
        activityData.put("reminderMinutes", reminderMinutes);
        // The buffers are sent whole, separators included; for example, two photos give u1,
        // separator, u2, separator.
        activityData.put("voiceFileUrl", voiceFileUrls.toString());
        activityData.put("attachmentFileUrl", attachmentFileUrls.toString());
        activityData.put("photoFileUrl", photoFileUrls.toString());
        // -1 or 0, as set in loadIntentData.
        activityData.put("isPrivate", String.valueOf(privateFlagValue));
        activityData.put("phoneNumber", phoneNumber);
        // locationData carries setLocation's combined city and coordinates, and location carries
        // the address. Both are null when no fix came in or the section was closed.
        activityData.put("locationData", coords);
        activityData.put("location", poiAddrs);
        // 新建关联活动的请求URL
        if (pageParam.equals("viewGraphParam")) {
            // Links the new activity to the one the page was opened for.
            activityData.put("relatedActivityId", activityId);
            params.add("entityData", JsonUtils.toJson(activityData));
            // 这里用不同的URL
            postRequest(params, createRelatedUrl);
        }

        // 新建活动并分享
        else if (pageParam.equals("addEventParam")) {
            // Only this mode sends share targets. Each id list goes as JSON, or as an empty string
            // if the share screen never answered, followed by shareAll.
            params.add("entityData", JsonUtils.toJson(activityData));
            /** 分享对象 */
            params.add("sharedWorkTeamIds", sharedTeamIds == null ? "" : JsonUtils.toJson(sharedTeamIds));
            params.add("sharedUserIds", sharedUserIds == null ? "" : JsonUtils.toJson(sharedUserIds));
            params.add("sharedBizUnitIds", sharedBizUnitIds == null ? "" : JsonUtils.toJson(sharedBizUnitIds));
            params.add("shareAll", shareAllUser);

            postRequest(params, createActivityUrl);
        }
        // 编辑
        else if (pageParam.equals("viewGraphEditParam")) {
            // Editing names the record to update.
            activityData.put("activityId", activityId);
            params.add("entityData", JsonUtils.toJson(activityData));
            postRequest(params, updateUrl);
        }

        else if (pageParam.equals("homePage")
                || pageParam.equals("phoneDroupPage")) {
            // These modes also send activityId, which is null when the Intent had none.
            activityData.put("activityId", activityId);
            params.add("entityData", JsonUtils.toJson(activityData));
            postRequest(params, createActivityUrl);
        }

    }

    // 统一请求方法
    private void postRequest(RequestParams params, String url) {
        // Every save response, whatever the URL, goes to PostResponseHandler.
        ApiClient.post(url, params, new PostResponseHandler(this));
    }

    /**
     * The caller receives the type, the activity id and a fixed marker extra with the given result
     * code. The screen then closes with the exit transition.
     */
    private void finishWithResult(int resultCode) {
        // 返回结果到父窗口
        Intent data = new Intent();
        data.putExtra("systemType", systemTypeCode);
        data.putExtra("activityId", activityId);
        data.putExtra("eventMsgParam", "eventMsgParam");
        setResult(resultCode, data);
        finish();
        ActivityTransitions.exit(this);
    }

    /* 跳到通讯录选择同事 */
    private final static int requestSAddressBookSingleCode = 1015;
    private String address;

    /**
     * Opens the colleague picker in the given select mode. Its list extra is a JSON array of
     * ContactBean.
     */
    private void openAddressBookSelect(String selectParam, int code) {
        Intent intent = new Intent(this, SelectAddressBookContactActivity.class);
        intent.putExtra("selectfromActivity", "EventActivity");
        intent.putExtra("selectParam", selectParam);
        startActivityForResult(intent, code);
        ActivityTransitions.enter(this);
    }

    /**
     * Also shows today's date on the date button; selectedDate is left as it is.
     */
    private void setUnfinished() {
        finishedFlag = "0";
        finishedButton.setImageResource(R.drawable.radios_uncheck);
        finishedLabel.setText(getString(R.string.global_act_overtheplan));
        showDateLabel(todayDate, dateButton);
        finishedChecked = false;
    }

    /**
     * Unlike setUnfinished, this also resets selectedDate to today's date.
     */
    private void setFinished() {
        finishedFlag = "1";
        finishedButton.setImageResource(R.drawable.radios_check);
        finishedLabel.setText(R.string.global_act_overplan);
        selectedDate = todayDate;
        showDateLabel(todayDate, dateButton);
        finishedChecked = true;
    }

    /**
     * Passes the current targets, so the share screen starts from them. It answers on request 1019
     * with result 1100.
     */
    private void openShareActivity() {
        Intent intent = new Intent(this, EventShareActivity.class);
        intent.putExtra("shareType", "NewEventShare");
        intent.putExtra("userIdsList", sharedUserIds);
        intent.putExtra("bizUnitIdsList", sharedBizUnitIds);
        intent.putExtra("displayNameList", displayNameList);
        intent.putExtra("bizUnitNameList", bizUnitNameList);
        startActivityForResult(intent, 1019);
        ActivityTransitions.enter(this);
    }

    /**
     * The date string must have at least 11 characters. Its character at index 10 is passed along
     * with it, and a shorter string throws StringIndexOutOfBoundsException.
     */
    private void showDateLabel(String date, TextView label) {
        DateUtils.setFriendlyTime(label, date, date.substring(10, 11));
    }

    // +++++++++++++++++++++++++++++++++++++++百度地图+++++++++++++++++++++++++++++++
    /**
     * 开始定位
     */

    public void startLocation() {
        // Each call makes and starts a new client. Any earlier one is stopped first, so only the
        // last one runs, and onDestroy stops that one.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 是否打开GPS
        option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
        option.setAddrType("all");// 设置地址信息
        // A scan span of 500 ms asks for repeated fixes, which keep coming until the client is
        // stopped.
        option.setScanSpan(500); // 设置定位间隔
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * This is static because the location listener reports into it. The values it stores are read
     * at save time and cleared once the activity is sent.
     */
    public static void setLocation(String poiAddrs, String cityName,
            String coords) {
        // A null or empty address leaves the view's text as it was, but the fields below are
        // overwritten anyway.
        if (poiAddrs != null && !poiAddrs.equals("")) {
            locationView.setText(poiAddrs);
        }
        locationAddress = poiAddrs;
        // The city and the coordinates are stored as one string joined by a comma; for example,
        // city "C" and coordinates "P" give "C,P". The save sends this as locationData.
        locationCoords = cityName + "," + coords;
    }

    // +++++++++++++++++++++++++++++++++++++++客户端文件+++++++++++++++++++++++++++++++
    /**
     * 显示客户端文件选择页面
     */
    private void openLocalFiles() {
        // Request 1, with attachParam set to eventAttach. The chosen file comes back as result
        // 1004, with its path in the filepath extra.
        Intent intent = new Intent(this, LocalFilesActivity.class);
        intent.putExtra("attachParam", "eventAttach");
        startActivityForResult(intent, 1);
        ActivityTransitions.enter(this);
    }

    /**
     * The photo add button and the attach menu button both open the same two-item menu, anchored
     * at the tapped view.
     */
    private void showAttachMenu(View btnView) {
        MenuItemCallback menuCallback = new MenuItemCallback(this);
        MenuSelectCallback selectCallback = new MenuSelectCallback(this);
        QuickActionPopup2.show(btnView.getContext(), btnView, menuCallback, null,
                selectCallback);
    }

    /**
     * Shares request code 1 with openLocalFiles; the two are told apart only by their result
     * codes, 1002 and 1004.
     */
    private void openRecordActivity() {
        Intent recordIntent = new Intent(this, RecordActivity.class);
        startActivityForResult(recordIntent, 1);
        ActivityTransitions.enter(this);
    }

    /**
     * Returning to the screen counts the input as closed, and restartHandler hides the panel.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        inputOpen = false;
        restartHandler.sendEmptyMessage(IS_RUNNING);
    }

    // 打开共享活动
    // 打开选择联系人
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // The branches below are separate checks, mostly on resultCode alone, so a code none of
        // them expects changes nothing.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("TAG", "回调");
        /* 录音 */
        if (resultCode == 1002) {
            // The recorder returns only a file name and a duration in whole seconds; the file is
            // looked for in the temp folder of the app directory.
            String voiceFile = intent.getStringExtra("voiceFile");
            String voiceTime = String.valueOf(intent.getIntExtra("voiceTime", 0));
            String voicePath = FileCacheUtils.getAppDir() + File.separator + "temp" + File.separator + voiceFile;
            if (!(voicePath == null) && !"".equals(voicePath)) {
                // At most three voice notes: the third hides the add button, and any more only get
                // a toast. A remove shows the button again.
                if (voicePaths.size() < 3) {
                    voicePaths.add(voicePath);
                    addVoiceItem(voiceFlow, voicePath, voiceTime);
                    if (voicePaths.size() == 3) {
                        addVoiceButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.show(this, R.string.global_voice_attach_limit_count);
                }
            }
        }

        /* 拍照 */
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The camera wrote into the MediaStore row created before it started, and the query
            // reads that row back.
            Cursor cursor = this.getContentResolver().query(photoUri, null,
                    null, null, null);
            cursor.moveToFirst();
            // Column 1 of the row is taken as the image's file path.
            String localImagePath = cursor.getString(1);
            if (!(localImagePath == null) && !"".equals(localImagePath)) {
                File imgFile = new File(localImagePath);
                long fileSize = imgFile.length();
                String imgName = imgFile.getName();
                // The upload sends a compressed copy saved under the same file name, as a base64
                // image, together with the original's size. The thumbnail shows the original.
                String photo = ImageUtils.saveCompressedImage(localImagePath, imgName);
                uploadFile(photo, "photo", true, Long.valueOf(fileSize).intValue(), -1);
                photoPaths.add(localImagePath);
                addImageItem(photoFlow, localImagePath, "localFilePath");
                // The ninth photo hides the add button.
                if (photoPaths.size() == 9) {
                    addPhotoButton.setVisibility(View.GONE);
                }
            }
        }

        /* 选择图片 */
        else if (resultCode == 1112) {
            // The photos the pick replaces leave uploadedUrls, so one still uploading is not kept.
            for (String path : photoPaths) {
                uploadedUrls.remove(new File(path).getName());
            }
            // All earlier photos are removed: their paths, the URL buffer and every flow child
            // except the last, which is the add button.
            photoPaths.clear();
            photoFileUrls.delete(0, photoFileUrls.length());
            // Removing getChildCount() - 1 views from index 0 keeps only the last child. For
            // example, four photos plus the button leave just the button.
            photoFlow.removeViews(0, photoFlow.getChildCount() - 1);
            ArrayList<String> selectPhotoPaths = intent.getStringArrayListExtra("files");
            // An empty pick hides the section, and a pick of exactly nine hides the add button.
            if (selectPhotoPaths.size() > 0) {
                photoSection.setVisibility(View.VISIBLE);
                if (selectPhotoPaths.size() == 9) {
                    addPhotoButton.setVisibility(View.GONE);
                }
                for (String path : selectPhotoPaths) {
                    if (!(path == null) && !"".equals(path)) {
                        File file = new File(path);
                        photoPaths.add(path);
                        // A path that exists on the device is compressed and uploaded. A path that
                        // does not exist is taken as a file already on the server.
                        if (file.exists()) {
                            long fileSize = Long.valueOf(new File(path).length()).longValue();
                            String imgName = new File(path).getName();
                            String photo = ImageUtils.saveCompressedImage(path, imgName);
                            uploadFile(photo, "photo", true, Long.valueOf(fileSize).intValue(), -1);
                            addImageItem(photoFlow, path, "localFilePath");
                        } else {
                            // A server path counts as uploaded at once: it joins the buffer and is
                            // stored in uploadedUrls as its own URL, so a later remove finds it in
                            // the buffer.
                            photoFileUrls.append(path + FileTransfer.tripleBarSeparator);
                            uploadedUrls.put(new File(path).getName(), path);
                            addImageItem(photoFlow, path, "fileUri");
                        }
                    }
                }
            } else {
                photoSection.setVisibility(View.GONE);
            }
        }

        /* 处理选择的文件 */
        if (resultCode == 1004) {
            // A new file path is added and uploaded, and the third one hides the add button. A
            // path already in the list only gets a toast.
            String filePath = intent.getStringExtra("filepath");
            if (!(filePath == null) && !"".equals(filePath)) {
                if (!filePaths.contains(filePath)) {
                    filePaths.add(filePath);
                    addFileItem(fileFlow, filePath);
                    if (filePaths.size() == 3) {
                        addFileButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.show(this, R.string.global_file_attach_limit_count);
                }
            }
        }

        // 处理共享团队选择的页面的回调
        if (resultCode == 1013) {
            // The team choice is stored application-wide, and its name replaces the type button's
            // text.
            String result = intent.getStringExtra("selectedTeamId");
            String teamName = intent.getStringExtra("selectedTeamName");
            if (!(result == null) && !"".equals(result)) {
                WiseApplication.setSelectedTeamId(result);
                WiseApplication.setSelectedTeamName(teamName);
                typeButton.setText(teamName);
            }
            // sharedTeamIds ends up holding just this result, so one team at most is shared.
            sharedTeamIds.clear();
            if (!sharedTeamIds.contains(result)) {
                sharedTeamIds.add(result);
            }
        }
        // 选择分享目标
        if (requestCode == 1019 && resultCode == 1100) {
            // The share screen's answer replaces the stored targets. It also writes an "@name "
            // mention into the content for each name that was not in the previous list.
            ArrayList<String> previousDisplayNames = new ArrayList<String>();
            ArrayList<String> previousBizUnitNames = new ArrayList<String>();
            ArrayList<String> newDisplayNames = new ArrayList<String>();
            ArrayList<String> newBizUnitNames = new ArrayList<String>();
            // The previous lists are kept so that only newly added names get a mention. For
            // example, previous ["A"] and returned ["A", "B"] add just "@B ".
            previousDisplayNames = this.displayNameList;
            previousBizUnitNames = this.bizUnitNameList;

            StringBuffer bf = new StringBuffer();
            bf.delete(0, bf.length());
            // 共享的联系人
            sharedUserIds = intent.getStringArrayListExtra("userIdsList");
            displayNameList = intent.getStringArrayListExtra("displayNameList");
            // 共享的所有联系人
            shareAllUser = intent.getStringExtra("shareAllUser");
            if (shareAllUser != null && !"".equals(shareAllUser)) {
                bf.append("@" + shareAllUser + " ");
            } else {
                shareAllUser = "";
            }
            newDisplayNames = displayNameList;
            if (previousDisplayNames != null) {
                newDisplayNames.removeAll(previousDisplayNames);
            }
            Iterator<String> displayNameIterator = newDisplayNames.iterator();
            while (displayNameIterator.hasNext()) {
                String personname = displayNameIterator.next();
                if (newDisplayNames.size() > 0) {
                    bf.append("@" + personname + " ");
                }
            }

            // 共享的部门
            sharedBizUnitIds = intent.getStringArrayListExtra("bizUnitIdsList");
            // Units follow the same rule as people: only names missing from the previous list are
            // mentioned, and they come after the people.
            bizUnitNameList = intent.getStringArrayListExtra("bizUnitNameList");
            newBizUnitNames = bizUnitNameList;
            if (previousBizUnitNames != null) {
                newBizUnitNames.removeAll(previousBizUnitNames);
            }
            Iterator<String> bizUnitNameIterator = newBizUnitNames.iterator();
            while (bizUnitNameIterator.hasNext()) {
                String bizUnitName = bizUnitNameIterator.next();
                if (newBizUnitNames.size() > 0) {
                    bf.append("@" + bizUnitName + " ");
                }
            }
            // The mentions are appended to the end of the existing text, and the cursor moves
            // after them.
            String getContent = contentEdit.getText().toString();
            contentEdit.setText(getContent + bf.toString());
            contentEdit.setSelection(contentEdit.getText().length());
        }

        /* 处理联系人 */
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // RESULT_OK and 200 carry the same extras, so both go through applyContactIntent.
            applyContactIntent(intent);

        } else if (requestCode == 1001 && resultCode == 200) {
            applyContactIntent(intent);
        }

        /* 处理标签 */
        if (requestCode == 2004 && resultCode == 2005) {
            // A null or empty tag string hides the row; the value is still stored and sent.
            tags = intent.getStringExtra("tags");
            if (!(tags == null) && !"".equals(tags)) {
                tagsView.setText(tags);
                tagsRow.setVisibility(View.VISIBLE);
            } else {
                tagsRow.setVisibility(View.GONE);
            }
        }

        // 选择同事
        if (requestCode == requestSAddressBookSingleCode
                && resultCode == RESULT_OK) {
            // The list extra is a JSON array, parsed through ContactListType. An empty list
            // changes nothing.
            String resultStr = intent.getStringExtra("list");
            List<ContactBean> list = new Gson().fromJson(resultStr,
                    new ContactListType(this).getType());
            if (list.size() > 0) {
                assigneeRow.setVisibility(View.VISIBLE);
                setIconDrawable(assigneeIcon, com.teldarel.font.IconFonts.IconGlyph.fa_male,
                        R.color.wise_task_finished_color, 24, 255);
                // Each entry overwrites the previous one, so with several entries the last one's
                // id and name remain.
                for (ContactBean contact : list) {
                    principalId = contact.getUserId();
                    assigneeNameView.setText(contact.getDisplayName());
                }
            }
        }

        // 选择关联记录
        if (requestCode == 4001 && resultCode == 4002) {
            // Stored as the label, ":::" and the content, and shown as "label - content". For
            // example, label "L" and content "X" are stored as "L:::X" and shown as "L - X".
            String result = intent.getStringExtra("relateRecordContent");
            String entityLabel = intent.getStringExtra("relateRecordEntityLabel");
            relateRecordContent = entityLabel + ":::" + result;
            relateRecordId = intent.getStringExtra("relateRecordId");
            if (!(relateRecordContent == null) && !"".equals(relateRecordContent)) {
                relateRecordView.setText(entityLabel + " - " + result);
                relateRecordRow.setVisibility(View.VISIBLE);
            } else {
                relateRecordRow.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces both ids with the picker's answer (null where an extra is missing) and redraws the
     * relation row. The pageStatus extra must be present, since equals is called on it.
     */
    private void applyContactIntent(Intent intent) {
        String status = intent.getStringExtra("pageStatus");
        contactId = intent.getStringExtra("contactId");
        String contactNameContainSqureBracket = intent.getStringExtra("contactName");
        accountId = intent.getStringExtra("accountId");
        String accountNameContainSqureBracket = intent.getStringExtra("accountName");
        // The contact view is shown whenever either id is set, even when only an account was
        // picked. The branches below then empty or fill its text.
        if ((contactId != null && !"".equals(contactId))
                || (accountId != null && !"".equals(accountId))) {
            contactNameView.setVisibility(View.VISIBLE);
        }

        // onlyAccount comes first: it shows only the account, even if a contact name came back.
        if (status.equals("onlyAccount")) {
            relationRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.GONE);
            accountNameView.setVisibility(View.VISIBLE);
            accountNameView.setText(accountNameContainSqureBracket);
            contactNameView.setText("");
        } else if (accountNameContainSqureBracket != null
                && !"".equals(accountNameContainSqureBracket)
                && contactNameContainSqureBracket != null
                && !"".equals(contactNameContainSqureBracket)) {
            relationRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            accountNameView.setVisibility(View.VISIBLE);
            accountNameView.setText(accountNameContainSqureBracket);
            contactNameView.setText(contactNameContainSqureBracket);
        } else if (accountNameContainSqureBracket != null
                && !"".equals(accountNameContainSqureBracket)) {
            relationRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.GONE);
            accountNameView.setVisibility(View.VISIBLE);
            accountNameView.setText(accountNameContainSqureBracket);
            contactNameView.setText("");
        } else if (contactNameContainSqureBracket != null
                && !"".equals(contactNameContainSqureBracket)) {
            relationRow.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.GONE);
            contactNameView.setText(contactNameContainSqureBracket);
            accountNameView.setVisibility(View.GONE);
        }

        // The detail layout is shown after any contact answer, whichever branch ran.
        detailLayout.setVisibility(View.VISIBLE);

    }

    // ========================多媒体文件上传(照片，录音，文件)==========================
    /**
     * 添加一个文件列表项
     *
     * @param flowLayout
     * @param filePath
     */
    private void addFileItem(FlowLayout flowLayout, final String filePath) {
        // Builds a file row, starts its upload at once, and inserts the row before the flow's last
        // child, the add button.
        View fileItemView = getLayoutInflater().inflate(R.layout.item_add_file,
                null);
        TextView fileNameView = (TextView) fileItemView.findViewById(R.id.fileName);
        TextView fileSizeView = (TextView) fileItemView.findViewById(R.id.fileSize);
        GoogleIconTextView removeFileButton = (GoogleIconTextView) fileItemView.findViewById(R.id.removeFile);
        ImageView filePinImageView = (ImageView) fileItemView.findViewById(R.id.attach_file_pin);

        setIconDrawable(filePinImageView, com.teldarel.font.IconFonts.IconGlyph.fa_paperclip, R.color.wise_bing, 24, 122);

        String filename = new File(filePath).getName();
        // The size is cut to an int, and that value feeds both the label and the upload.
        int length = Long.valueOf(new File(filePath).length()).intValue();
        String filesize = formatFileSize(length);
        fileNameView.setText(filename);
        fileSizeView.setText(filesize);
        // Files are sent as they are, not as base64 images, with -1 as the voice time.
        uploadFile(filePath, "file", false, length, -1);
        // Each remove button shares the same type's path list and URL buffer; the item's position
        // in the flow must stay in step with its index in the path list.
        removeFileButton.setOnClickListener(new RemoveItemListener(this,
                fileFlow, filePaths, attachmentFileUrls, fileSection,
                addFileButton));
        // Inserting before the last child keeps the add button last, which the remove listener and
        // the 1112 branch rely on.
        flowLayout.addView(fileItemView, flowLayout.getChildCount() - 1);
    }

    /**
     * Below 1048576 bytes the size is shown in KB, otherwise in MB, with one decimal in each case.
     * For example, 1536 gives "1.5KB" and 3145728 gives "3.0MB".
     */
    private String formatFileSize(int length) {
        String fs = "";
        if (length >= 0 && length < 1048576) {
            float s = length / 1024f;
            fs = formatDecimal(s) + "KB";
        } else {
            float s = length / 1024f / 1024f;
            fs = formatDecimal(s) + "MB";
        }
        return fs;
    }

    /**
     * Going through the float's string keeps its printed value: 1.1f becomes 1.1, not
     * 1.100000023841858. DecimalFormat rounds half-even by default, so 1.25 (1280 bytes) shows as
     * "1.2".
     */
    private String formatDecimal(float number) {
        double d = Double.parseDouble(String.valueOf(number));
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(d);
    }

    /**
     * 显示一个图片
     *
     * @param flowLayout
     * @param filePath
     * @param localOrnet
     */
    private void addImageItem(FlowLayout flowLayout, String filePath,
            String localOrnet) {
        // A local photo is decoded downsampled to fit 480 by 800 for the thumbnail. A server photo
        // loads through a file-server image URL built with the "w180" argument.
        View imageItemView = getLayoutInflater().inflate(R.layout.item_add_image, null);
        ImageView imageView = (ImageView) imageItemView.findViewById(R.id.addImage);
        GoogleIconTextView removeImageButton = (GoogleIconTextView) imageItemView.findViewById(R.id.removeImage);
        if (localOrnet.equals("localFilePath")) {
            Bitmap mBitmap = ImageUtils.decodeSampledBitmap(filePath, 480, 800);
            imageView.setImageBitmap(mBitmap);
        } else if (localOrnet.equals("fileUri")) {
            ImageLoader.load(this, imageView, FileTransfer.buildImageUrl(
                    WiseApplication.getFileServerUrl(), WiseApplication.getOrganizationId(), filePath, "w180"),
                    R.drawable.logo, R.drawable.logo);
        }
        // The remove listener shares photoPaths and photoFileUrls, so the thumbnail's flow
        // position must match its path's index.
        removeImageButton.setOnClickListener(new RemoveItemListener(this,
                photoFlow, photoPaths, photoFileUrls, photoSection,
                addPhotoButton));
        flowLayout.addView(imageItemView, flowLayout.getChildCount() - 1);

    }

    /**
     * 添加一个录音
     *
     * @param voiceRecordPath
     * @param voiceRecordTime
     */
    private void addVoiceItem(FlowLayout flowLayout, String voiceRecordPath,
            String voiceRecordTime) {
        // Builds a voice row, starts its upload and inserts the row before the add button.
        // voiceRecordTime must be a whole number as text, since it is parsed back to int for the
        // upload.
        View voiceView = getLayoutInflater().inflate(R.layout.item_add_voice,
                null);
        LinearLayout voicePlayButton = (LinearLayout) voiceView.findViewById(R.id.voicePlay);
        TextView voiceTime = (TextView) voiceView.findViewById(R.id.voiceTime);
        GoogleIconTextView voiceClose = (GoogleIconTextView) voiceView.findViewById(R.id.removeVoice);
        ImageView voiceRecord = (ImageView) voiceView.findViewById(R.id.voiceRecord);
        voiceTime.setText(voiceRecordTime + getString(R.string.seconds));
        int length = Long.valueOf(new File(voiceRecordPath).length()).intValue();
        uploadFile(voiceRecordPath, "voice", false, length, Integer.parseInt(voiceRecordTime));
        // Each row gets its own player, bound to its own icon.
        voicePlayButton.setOnClickListener(new VoicePlayListener(this,
                voiceRecordPath, voiceRecord));
        voiceClose.setOnClickListener(new RemoveItemListener(this, voiceFlow,
                voicePaths, voiceFileUrls, voiceSection, addVoiceButton));
        flowLayout.addView(voiceView, flowLayout.getChildCount() - 1);
    }

    /**
     * 媒体文件上传
     *
     * @param filePath
     * @param fileType
     */
    private void uploadFile(String filePath, String fileType,
            boolean isbase64Img, int length, int voiceTime) {
        // Registers the upload under its file name with a null URL before it starts.
        // UploadSuccessCallback only keeps a URL whose entry is still present and still null.
        uploadedUrls.put(new File(filePath).getName(), null);
        FileTransfer.uploadFile(this, filePath, new UploadSuccessCallback(this, fileType, filePath),
                            new UploadFailCallback(this),
                new UploadProgressCallback(this), isbase64Img, length, voiceTime);
    }

    /* 拼接一个字串 */
    private void appendFileUrl(LinearLayout fileSection, String urlStr,
            StringBuffer urlBuffer) {
        // A null or empty URL is skipped entirely, and the progress bar stays as it is.
        if (urlStr == null || urlStr.equals("")) {
            return;
        }
        fileSection.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Each URL is followed by the separator, so once the buffer holds anything it always ends
        // with one.
        urlBuffer.append(urlStr + FileTransfer.tripleBarSeparator);
    }

    /* 显示上传进度 */
    public void setUploadProgress(int current, int total) {

        // Only values below total are shown. With the total of 100 that UploadProgressCallback
        // passes, the bar stays at its last value at 100% until a URL arrives or the upload fails.
        if (current < total) {
            progressBar.setMax(100);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            progressBar.setProgress(current);
        }
    }

    /**
     * 图字菜单
     */

    private void setIconDrawable(ImageView iconView, com.teldarel.font.IconFonts.IconGlyph iconValue,
            int color, int size, int alpha) {
        // Makes a new drawable on each call; the field holds only the latest one.
        iconDrawable = new com.teldarel.font.IconDrawable(this, iconValue);
        iconDrawable.setColorRes(color).setSize(size).setAlpha(alpha);
        iconView.setImageDrawable(iconDrawable);
    }

    /**
     * 移除item刷新总的资源链接
     *
     * @param urlIndex
     * @param fileUrls
     */
    private void removeFileUrl(int urlIndex, StringBuffer fileUrls) {
        // Rebuilds the buffer without entry urlIndex. The buffer is split on
        // FileTransfer.tripleBarPattern, and String.split drops the trailing empty piece.
        String newFileUrl = fileUrls.toString();
        String[] filemedias;
        String currentFilemedia = newFileUrl;
        filemedias = currentFilemedia.split(FileTransfer.tripleBarPattern);
        fileUrls.delete(0, fileUrls.length());
        // Example: with u1, u2 and u3 each followed by the separator, index 1 keeps u1 and u3,
        // each followed by it. An index of -1, or one past the end, keeps every entry.
        for (int i = 0; i < filemedias.length; i++) {
            if (i != urlIndex) {
                fileUrls.append(filemedias[i] + FileTransfer.tripleBarSeparator);
            }
        }
    }

    /**
     * 按回退按钮
     *
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back is handled on release in three steps: an open float menu is hidden; otherwise an
        // open input closes the bottom menu; otherwise the help dialog appears. Each step consumes
        // the release, so it never reaches the default handling and back alone does not close the
        // screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            // 删除菜单的状态
            if (MaskFloatMenuBuilder
                    .menuIsShowing()) {
                MaskFloatMenuBuilder
                        .hideMaskFloatMenu((ViewGroup) findViewById(R.id.rootLayout));
                return true;
            } else if (inputOpen) {
                bottomMenu.setVisibility(View.GONE);
                inputOpen = false;
                return true;
            } else {
                DialogUtils.createConfirmDialog(this,
                        getString(R.string.help_content), "NewPayAVisit", null).show();
                return true;
            }

        }
        // Every other key, and the back press itself, pass through.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 回收定位资源
     */
    @Override
    protected void onDestroy() {
        // Stops the last location client, drops the shared user list and unbinds the reminder
        // service before the base class tears down.
        if (locationClient != null) {
            locationClient.stop();
        }
        sharedUserIds = null;
        unbindService(reminderConnection);
        super.onDestroy();
    }

    /** The reminder service, once bound: saved activities refresh its reminders. */
    static class ReminderConnection implements ServiceConnection {
        private final NewPayAVisitActivity activity;

        ReminderConnection(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ReminderService.ReminderBinder; the service can be used only
            // after this runs.
            activity.reminderService = ((ReminderService.ReminderBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.reminderService = null;
        }
    }

    /** Back on the page: the input panel opened before is closed again. */
    static class RestartHandler extends Handler {
        private final NewPayAVisitActivity activity;

        RestartHandler(NewPayAVisitActivity activity) {
            // The main looper makes handleMessage run on the UI thread, where the panel can be
            // changed.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IS_RUNNING) {
                activity.inputPanel.setVisibility(View.GONE);
            }
        }
    }

    /** The keyboard's state is the input's state. */
    static class KeyboardListener implements ListenerKeyboardLayout.OnKeyboardStateListener {
        private final NewPayAVisitActivity activity;

        KeyboardListener(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onKeyboardStateChanged(int state) {
            // True only for the shown state; any other state counts as closed input.
            activity.inputOpen = state == ListenerKeyboardLayout.KEYBOARD_STATE_SHOW;
        }
    }

    /** The activity this one is related to: its content is shown. */
    static class QueryResponseHandler extends WiseResponseHandler {
        private final NewPayAVisitActivity activity;

        QueryResponseHandler(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String response) {
            // An error answer shows its message and leaves the row as it was.
            if (JsonUtils.isErrorResponse(response)) {
                ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
                return;
            }
            activity.listEntity = JsonUtils.parseDynamicListView(response);
            if (activity.listEntity != null && activity.listEntity.getData() != null
                    && !activity.listEntity.getData().isEmpty()) {
                // Only the first row's content is shown; an empty result leaves the row's text
                // unchanged.
                activity.relatedActivityView.setText(activity.listEntity.getData().get(0).get("content"));
            }
        }
    }

    /** The kinds of records an activity can relate to: the search of such records opens (4001). */
    static class RelateRecordCallback extends WiseResponseHandler {
        private final NewPayAVisitActivity activity;

        RelateRecordCallback(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String content) {
            if (JsonUtils.hasError(content)) {
                ToastUtils.showToast(activity, JsonUtils.getErrorMessage(content, ""));
                return;
            }
            List<RelateRecordEntity> list = JsonUtils.parseList(content, new TypeToken<List<RelateRecordEntity>>() {
            });
            // An error or an empty list ends with a toast and opens nothing.
            if (list == null || list.size() < 1) {
                ToastUtils.showToast(activity, LanguageManager.translate("noData"));
                return;
            }
            // The search gets the account id and the raw list answer. It comes back on request
            // 4001 with result 4002.
            Intent intent = new Intent(activity, RelateRecordSearchActivity.class);
            intent.putExtra("relatedId", activity.accountId);
            intent.putExtra("relateRecordList", content);
            activity.startActivityForResult(intent, 4001);
            ActivityTransitions.enter(activity);
        }
    }

    /** The saved activity: the screen closes with the result its opener waits for. */
    static class PostResponseHandler extends WiseResponseHandler {
        private final NewPayAVisitActivity activity;

        PostResponseHandler(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String content) {
            // The dialog is dismissed first in both outcomes, and the reminder refresh runs even
            // when the server reported an error.
            DialogUtils.dismissLoading();
            if (activity.reminderService != null) {
                activity.reminderService.refreshReminders();
            }
            // An error answer shows its message and keeps the screen open. onClick has already
            // cleared the location.
            if (JsonUtils.hasError(content)) {
                ToastUtils.showToast(activity, JsonUtils.getErrorMessage(content, ""));
            } else if ("viewGraphParam".equals(activity.pageParam)) {
                // The result code depends on the mode: viewGraphParam gets 1005, homePage 1010,
                // and every other mode except phoneDroupPage gets 1106. phoneDroupPage closes
                // without setting a result.
                activity.finishWithResult(1005);
            } else if ("homePage".equals(activity.pageParam)) {
                activity.finishWithResult(1010);
            } else if ("phoneDroupPage".equals(activity.pageParam)) {
                activity.finish();
                ActivityTransitions.exit(activity);
            } else {
                activity.finishWithResult(1106);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A network failure only shows a toast; the form and its uploads stay as they were.
            DialogUtils.dismissLoading();
            ToastUtils.showToast(activity, LanguageManager.translate("requestDataFailed"));
        }
    }

    /** The colleagues picked in the address book, as its answer lists them. */
    static class ContactListType extends TypeToken<List<ContactBean>> {
        /**
         * The named subclass lets Gson see the full List<ContactBean> type, which TypeToken reads
         * from its generic superclass.
         */
        ContactListType(NewPayAVisitActivity activity) {
        }
    }

    /** A voice note's play button plays it, or stops it while it plays. */
    static class VoicePlayListener implements View.OnClickListener {
        private final String path;
        private final ImageView voiceIcon;
        private final VoicePlayer player;

        VoicePlayListener(NewPayAVisitActivity activity, String path, ImageView voiceIcon) {
            this.path = path;
            this.voiceIcon = voiceIcon;
            // The player drives the given icon. A new listener, and so a new player, is made for
            // each voice row.
            this.player = new VoicePlayer(voiceIcon);
        }

        @Override
        public void onClick(View v) {
            // One tap toggles between playing and stopped.
            if (player.isPlaying()) {
                player.stopPlayback();
            } else {
                player.startPlayback(path, new VoiceIconAnimator(voiceIcon));
            }
        }
    }

    /** An uploaded photo, file or voice note: its address joins its kind's list. */
    static class UploadSuccessCallback extends TransferSuccessListener {
        private final NewPayAVisitActivity activity;
        private final String fileType;
        private final String filePath;

        UploadSuccessCallback(NewPayAVisitActivity activity, String fileType, String filePath) {
            this.activity = activity;
            this.fileType = fileType;
            this.filePath = filePath;
        }

        @Override
        public void onSuccess(String fileKey, String url) {
            // An item removed while it uploaded is no longer in uploadedUrls, and one picked again
            // while it uploaded has its URL from the first upload to end; this URL is not kept.
            if (activity.uploadedUrls.get(new File(filePath).getName()) != null
                    || !activity.uploadedUrls.containsKey(new File(filePath).getName())) {
                // A dropped URL still hides the progress bar.
                activity.progressBar.setVisibility(View.GONE);
                return;
            }
            // Recording the URL under the file name lets RemoveItemListener find and remove
            // exactly this entry.
            activity.uploadedUrls.put(new File(filePath).getName(), url);
            // fileType picks the buffer: "photo" and "voice" have their own, and any other value
            // goes to attachments.
            if ("photo".equals(fileType)) {
                activity.appendFileUrl(activity.photoSection, url, activity.photoFileUrls);
            } else if ("voice".equals(fileType)) {
                activity.appendFileUrl(activity.voiceSection, url, activity.voiceFileUrls);
            } else {
                activity.appendFileUrl(activity.fileSection, url, activity.attachmentFileUrls);
            }
        }
    }

    /** A failed upload is told. */
    static class UploadFailCallback implements TransferFailureListener {
        private final NewPayAVisitActivity activity;

        UploadFailCallback(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The entry in uploadedUrls stays null, so removing this item later takes no URL from
            // the buffer.
            activity.progressBar.setVisibility(View.GONE);
            ToastUtils.showToast(activity, LanguageManager.translateWithFallback("upload", "fail"));
        }
    }

    /** An upload's progress, in percent of the bar. */
    static class UploadProgressCallback implements TransferProgressListener {
        private final NewPayAVisitActivity activity;

        UploadProgressCallback(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            if (totalSize > 0) {
                // Converts bytes to a whole percentage in long arithmetic, so large sizes don't
                // overflow; for example, 512 of 2048 bytes gives 25. A total of zero or less is
                // ignored.
                activity.setUploadProgress((int) (bytesWritten * 100L / totalSize), 100);
            }
        }
    }

    /**
     * A photo's, file's or voice note's remove mark: the item leaves its list, its path and its
     * address; the add button shows again, and an empty kind's section hides.
     */
    static class RemoveItemListener implements View.OnClickListener {
        private final NewPayAVisitActivity activity;
        private final FlowLayout flow;
        private final List<String> paths;
        private final StringBuffer urls;
        private final View section;
        private final View addButton;

        RemoveItemListener(NewPayAVisitActivity activity, FlowLayout flow, List<String> paths, StringBuffer urls,
                View section, View addButton) {
            this.activity = activity;
            this.flow = flow;
            this.paths = paths;
            this.urls = urls;
            this.section = section;
            this.addButton = addButton;
        }

        @Override
        public void onClick(View v) {
            // The remove mark sits directly in the item view, so its parent is the flow's child.
            View item = (View) v.getParent();
            // The index among the flow's children equals the path's index, because items go in, in
            // the same order as their paths, before the add button. A child already removed gives
            // -1 and is ignored.
            int index = flow.indexOfChild(item);
            if (index < 0) {
                return;
            }
            flow.removeView(item);
            // The URL buffer holds URLs in the order uploads finished, so the item's own URL is
            // removed, once its upload has finished.
            String url = null;
            if (index < paths.size()) {
                // The path is taken out of the list, and its file name looks up the URL. A null
                // URL means the upload has not finished or has failed, and the buffer is then left
                // alone.
                url = activity.uploadedUrls.remove(new File(paths.remove(index)).getName());
            }
            if (url != null) {
                // The URL's position in the current buffer is found and that entry removed; for
                // example, a buffer holding u1 and u2 keeps only u1 when u2 is removed.
                activity.removeFileUrl(Arrays.asList(urls.toString().split(FileTransfer.tripleBarPattern)).indexOf(url), urls);
            }
            // Any remove brings the add button back, since the count is now below its limit.
            addButton.setVisibility(View.VISIBLE);
            if (paths.isEmpty()) {
                section.setVisibility(View.GONE);
            }
        }
    }

    /** The type button's menu: the activity types' names. */
    static class OrderItemCallback extends ArrayList<String> {
        OrderItemCallback(NewPayAVisitActivity activity) {
            // One label per code, in TYPE_CODES order; OrderSelectCallback relies on this order.
            for (int code : TypeLabelResolver.TYPE_CODES) {
                add(activity.typeLabelResolver.getLabel(String.valueOf(code)));
            }
        }
    }

    /** A type picked in the type button's menu becomes the activity's type. */
    static class OrderSelectCallback implements AdapterView.OnItemClickListener {
        private final NewPayAVisitActivity activity;

        OrderSelectCallback(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes TYPE_CODES. Only the code and the button text change, not the
            // rows that loadIntentData showed for the first type.
            activity.systemTypeCode = TypeLabelResolver.TYPE_CODES[position];
            activity.typeButton.setText(activity.typeLabelResolver.getLabel(String.valueOf(activity.systemTypeCode)));
        }
    }

    /** The date picked becomes the activity's date. */
    static class DatePickCallback implements PickerUtils.ValueCallback2 {
        private final NewPayAVisitActivity activity;

        DatePickCallback(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onValueSelected(String value) {
            // The date label is redrawn from the picked value; the finished state stays as it was.
            activity.selectedDate = value;
            activity.showDateLabel(value, activity.dateButton);
        }
    }

    /** The photo menu: the phone's photos, or a new picture. */
    static class MenuItemCallback extends ArrayList<String> {
        MenuItemCallback(NewPayAVisitActivity activity) {
            // Item 0 opens the photo list and item 1 the camera; MenuSelectCallback relies on
            // these positions.
            add(LanguageManager.translate("uploadMobilePhonePhotos"));
            add(LanguageManager.translate("takePictureAndUpload"));
        }
    }

    /** The photos list opens (its pick comes back as 1112), or the camera takes a picture (0). */
    static class MenuSelectCallback implements AdapterView.OnItemClickListener {
        private final NewPayAVisitActivity activity;

        MenuSelectCallback(NewPayAVisitActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                // The photo list gets the current paths and the URL buffer. The request is 1111,
                // and its answer is matched by the result 1112.
                Intent intent = new Intent(activity, EventImgFileListActivity.class);
                intent.putStringArrayListExtra("photolists", activity.photoPaths);
                intent.putExtra("photobuffer", activity.photoFileUrls.toString());
                activity.startActivityForResult(intent, 1111);
            } else {
                // An empty MediaStore row is inserted first, and the camera is told to write its
                // picture there. photoUri keeps the row for the result on request 0.
                activity.photoUri = activity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
                activity.startActivityForResult(capture, 0);
            }
        }
    }
}
