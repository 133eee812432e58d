/*
 * Builds a filter expression for an event list from a screen of collapsible sections. Status and
 * type check buttons add or remove fixed clause strings in two sets, and date preset buttons set
 * one marker field. Text fields hold a custom start time, end time, contact and account. Pressing
 * the confirm button joins all of this into one string, returns it under "filterParam" with result
 * code 1006 and closes the screen, while the reset button clears the same state. findViews must
 * run after setContentView and before bindListeners, because the listeners are attached to the
 * views it looks up.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.PickerUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as the click listener of every interactive view, so all taps arrive in onClick and
 * are told apart by view id.
 */
public class EventFilterActivity extends BaseActivity {
    private ImageView backImage;

    private Button finishButton;

    private Button unfinishedButton;

    private Button warnFinishedButton;

    private Button warnUnfinishedButton;

    private Button noMarkButton;

    private Button visitButton;

    private Button phoneButton;

    private Button taskButton;

    private Button memoButton;

    private Button todayButton;

    private Button threeDayButton;

    private Button thisWeekButton;

    private Button lastWeekButton;

    private Button cancelButton;

    private Button sureButton;

    private RelativeLayout statusLayout;

    private RelativeLayout dateLayout;

    private RelativeLayout typeLayout;

    private ImageView dateArrow;

    private ImageView statusArrow;

    private ImageView typeArrow;

    private LinearLayout dateContent;

    private LinearLayout typeContent;

    private LinearLayout statusContent;

    private EditText startTimeEdit;

    private EditText endTimeEdit;

    /**
     * 今天
     */
    private TextView todayText;

    /**
     * 三天
     */
    private TextView threeDayText;

    /**
     * 这周
     */
    private TextView thisWeekText;

    /**
     * 上周
     */
    private TextView lastWeekText;

    /**
     * 当前时间
     */
    private String nowTime;

    /**
     * 联系人
     */
    private EditText staffEdit;

    /**
     * 客户名称
     */
    private EditText customEdit;

    /**
     * 最近N天
     */
    private String todayDate;
    /**
     * These three fields and todayDate act only as markers: onClick sets at most one of them to a
     * preset's label text, and the confirm branch checks them for null in a fixed order without
     * reading the text itself.
     */
    private String threeDayDate;
    private String thisWeekDate;
    private String lastWeekDate;

    /**
     * Overwritten by every setIconButton and setIconImage call; each call creates a new drawable,
     * so this field holds only the most recent one and no two views share a drawable through it.
     */
    private IconDrawable iconDrawable;
    /**
     * 内容左侧按钮
     */
    private boolean statusExpanded = false;

    /**
     * 重置按钮
     */
    private boolean cancelled = false;

    /**
     * 左侧筛查按钮
     */

    /**
     * 筛查条件
     */
    private Set<String> statusFilters = new HashSet<String>();

    /**
     * 筛查条件
     */
    private Set<String> typeFilters = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_filter_activity);
        // findViews also draws the initial unchecked and collapsed glyphs, so it has to follow
        // setContentView; bindListeners comes last because it dereferences every view found here.
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        statusLayout.setOnClickListener(this); // 待时间日程
        typeLayout.setOnClickListener(this); // 筛选类型（如电话/拜访）
        dateLayout.setOnClickListener(this); // 筛选日期

        // Status check buttons: each toggles its own clause in statusFilters.
        finishButton.setOnClickListener(this);
        unfinishedButton.setOnClickListener(this);
        warnUnfinishedButton.setOnClickListener(this);
        warnFinishedButton.setOnClickListener(this);
        noMarkButton.setOnClickListener(this);

        // Type check buttons: each toggles its own clause in typeFilters.
        visitButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        memoButton.setOnClickListener(this);

        // Date preset buttons behave as a single-choice group through resetDateSelection and
        // selectDateOption.
        todayButton.setOnClickListener(this);
        threeDayButton.setOnClickListener(this);
        thisWeekButton.setOnClickListener(this);
        lastWeekButton.setOnClickListener(this);

        // The time fields respond to clicks rather than typing: a click fills the field through
        // PickerUtils and clears any date preset.
        startTimeEdit.setOnClickListener(this);
        endTimeEdit.setOnClickListener(this);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        backImage.setOnClickListener(this);
    }

    /**
     * Looks up every view by id, then puts all check buttons and arrows into their unchecked and
     * collapsed look before any listener exists.
     */
    private void findViews() {
        // 返回按钮
        backImage = (ImageView) findViewById(R.id.event_filter_back_img);

        // 待时间日程重置和确定按钮
        sureButton = (Button) findViewById(R.id.event_filter_activity_sure_btn);
        cancelButton = (Button) findViewById(R.id.event_filter_activity_cancel_btn);

        // 客户联系人
        customEdit = (EditText) findViewById(R.id.event_filter_activity_custom_et);
        staffEdit = (EditText) findViewById(R.id.event_filter_activity_staff_et);

        // 备忘时间输入框
        endTimeEdit = (EditText) findViewById(R.id.event_filter_activity_end_time_et);
        startTimeEdit = (EditText) findViewById(R.id.event_filter_activity_start_time_et);

        // 时间内容日期
        lastWeekText = (TextView) findViewById(R.id.event_filter_activity_last_week_btn);
        thisWeekText = (TextView) findViewById(R.id.event_filter_activity_this_week_tv);
        threeDayText = (TextView) findViewById(R.id.event_filter_activity_three_day_tv);
        todayText = (TextView) findViewById(R.id.event_filter_activity_tody_tv);

        // 时间内容选按钮
        lastWeekButton = (Button) findViewById(R.id.event_filter_activity_last_week_btn);
        thisWeekButton = (Button) findViewById(R.id.event_filter_activity_this_week_btn);
        threeDayButton = (Button) findViewById(R.id.event_filter_activity_three_day_btn);
        todayButton = (Button) findViewById(R.id.event_filter_activity_tody_btn);

        // 类型内容
        memoButton = (Button) findViewById(R.id.event_filter_activity_memo_btn);
        taskButton = (Button) findViewById(R.id.event_filter_activity_task_btn);
        phoneButton = (Button) findViewById(R.id.event_filter_activity_phone_btn);
        visitButton = (Button) findViewById(R.id.event_filter_activity_visit_btn);
        noMarkButton = (Button) findViewById(R.id.event_filter_activity_no_mark_btn);

        // 左边筛选（未提醒和已提醒）
        warnUnfinishedButton = (Button) findViewById(R.id.event_filter_activity_warn_unfinish_btn);
        warnFinishedButton = (Button) findViewById(R.id.event_filter_activity_warnfinish_btn);
        unfinishedButton = (Button) findViewById(R.id.event_filter_activity_unfinish_btn);
        finishButton = (Button) findViewById(R.id.event_filter_activity_finish_btn);

        // 日期时间日程类型（布局）
        dateContent = (LinearLayout) findViewById(R.id.event_filter_activity_date_content_lay);
        typeContent = (LinearLayout) findViewById(R.id.event_filter_activity_content_type_lay);
        statusContent = (LinearLayout) findViewById(R.id.event_filter_activity_content_status_lay);

        // 日期时间日程类型（点击按钮）
        dateArrow = (ImageView) findViewById(R.id.event_filter_activity_date_arrow);
        typeArrow = (ImageView) findViewById(R.id.event_filter_activity_type_arrow);
        statusArrow = (ImageView) findViewById(R.id.event_filter_activity_status_arrow);

        statusLayout = (RelativeLayout) findViewById(R.id.event_filter_activity_status_lay);
        typeLayout = (RelativeLayout) findViewById(R.id.event_filter_activity_type_lay);
        dateLayout = (RelativeLayout) findViewById(R.id.event_filter_activity_date_lay);

        // 重置刷新数据
        resetTypeSelection();
        resetDateSelection();

        // All three sections start with the down arrow, which matches the collapsed branch of
        // toggleSection.
        setIconImage(dateArrow, IconGlyph.fa_angle_down);
        setIconImage(typeArrow, IconGlyph.fa_angle_down);
        setIconImage(statusArrow, IconGlyph.fa_angle_down);

        // Captured once when the screen is created and never refreshed, so the three-day range
        // ends at this moment rather than at confirm time.
        nowTime = DateUtils.getCurrentDateTime();
    }

    /**
     * Flips one section between VISIBLE and GONE based on its current visibility, swapping the
     * header background and the arrow glyph together. Sections toggle independently, so several
     * can be open at once, and statusExpanded records only the state of the last section toggled.
     */
    private void toggleSection(ImageView arrow, LinearLayout content, RelativeLayout layout) {

        if (content.getVisibility() != View.VISIBLE) {
            layout.setBackgroundResource(R.drawable.event_viewgraph_content_top_shape);
            content.setVisibility(View.VISIBLE);
            setIconImage(arrow, IconGlyph.fa_angle_up);
            statusExpanded = true;
        } else {
            layout.setBackgroundResource(R.drawable.event_filter_activity_bg_shape);
            content.setVisibility(View.GONE);
            setIconImage(arrow, IconGlyph.fa_angle_down);
            statusExpanded = false;
        }
    }

    /**
     * The View selected flag serves as the checked state, so no separate field is needed. The
     * glyph is redrawn to match, and the new state is returned so the caller knows whether to add
     * or remove its clause. For example, an unchecked finish button becomes selected and returns
     * true, and onClick then adds "(finished = 1)".
     */
    private boolean toggleCheckButton(Button button) {
        // Each button keeps its own checked state.
        boolean selectionChecked = !button.isSelected();
        button.setSelected(selectionChecked);
        if (selectionChecked) {
            setIconButton(button, IconGlyph.fa_check_square_o);
        } else {
            setIconButton(button, IconGlyph.fa_square_o);
        }
        return selectionChecked;
    }

    /**
     * Clears all four presets. thisWeekButton is unchecked here and the other three through
     * selectDateOption with no selected button, after which every marker field is nulled. Date
     * buttons never get a selected flag; their checked look comes only from the glyph.
     */
    private void resetDateSelection() {
        // 初始化重置刷新时间页面
        setIconButton(thisWeekButton, IconGlyph.fa_square_o);
        selectDateOption(null, lastWeekButton, threeDayButton, todayButton);
        lastWeekDate = null;
        thisWeekDate = null;
        threeDayDate = null;
        todayDate = null;
    }

    /**
     * Draws a single-choice group: the first button gets the checked glyph, skipped when it is
     * null, and the other three get the empty glyph. Callers must pass all three remaining
     * buttons, or one of them would keep a stale glyph.
     */
    private void selectDateOption(Button selected, Button other1, Button other2, Button other3) {
        if (selected != null) {
            setIconButton(selected, IconGlyph.fa_check_square_o);

        }
        setIconButton(other1, IconGlyph.fa_square_o);
        setIconButton(other2, IconGlyph.fa_square_o);
        setIconButton(other3, IconGlyph.fa_square_o);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids not listed below fall through with no effect beyond the base class handling.
        switch (v.getId()) {
        case R.id.event_filter_back_img:
            // No result is set on this path, so the caller receives the default result rather than
            // a filter.
            finish();
            ActivityTransitions.applyExitTransition(EventFilterActivity.this);
            break;
        case R.id.event_filter_activity_status_lay:
            // 待办日程左侧点开（已完成）
            toggleSection(statusArrow, statusContent, statusLayout);
            break;
        case R.id.event_filter_activity_finish_btn:
            // The removed string must match the added one character for character, since the set
            // removes by equality. Because it is a set, toggling twice in a row cannot add a
            // clause twice.
            if (this.toggleCheckButton(finishButton)) {
                statusFilters.add("(finished = 1)");// finished
            } else {
                statusFilters.remove("(finished = 1)");
            }
            break;
        case R.id.event_filter_activity_unfinish_btn:
            if (this.toggleCheckButton(unfinishedButton)) {
                statusFilters.add("(finished = 0)");// finished
            } else {
                statusFilters.remove("(finished = 0)");
            }
            break;
        case R.id.event_filter_activity_warnfinish_btn:
            if (this.toggleCheckButton(warnFinishedButton)) {
                statusFilters.add("(isNotNull(reminderTime))");// isNotNull(reminderTime)
            } else {
                statusFilters.remove("(isNotNull(reminderTime))");
            }
            break;
        case R.id.event_filter_activity_warn_unfinish_btn:
            if (this.toggleCheckButton(warnUnfinishedButton)) {
                statusFilters.add("(isNull(reminderTime))");// isNull(reminderTime)
            } else {
                statusFilters.remove("(isNull(reminderTime))");
            }
            break;
        case R.id.event_filter_activity_type_lay:
            // 拜访类型开合
            toggleSection(typeArrow, typeContent, typeLayout);
            break;
        case R.id.event_filter_activity_visit_btn:
            // Type clauses follow the same add and remove pattern, but into typeFilters, which is
            // grouped separately from statusFilters on confirm.
            if (this.toggleCheckButton(visitButton)) {
                typeFilters.add("(systemTypeCode = 2)");// systemTypeCode = 2
            } else {
                typeFilters.remove("(systemTypeCode = 2)");
            }
            break;
        case R.id.event_filter_activity_phone_btn:
            if (this.toggleCheckButton(phoneButton)) {
                typeFilters.add("(systemTypeCode = 1)");// systemTypeCode = 1
            } else {
                typeFilters.remove("(systemTypeCode = 1)");
            }
            break;
        case R.id.event_filter_activity_task_btn:
            if (this.toggleCheckButton(taskButton)) {
                typeFilters.add("(systemTypeCode = 4)");// systemTypeCode = 4
            } else {
                typeFilters.remove("(systemTypeCode = 4)");
            }
            break;
        case R.id.event_filter_activity_memo_btn:
            if (this.toggleCheckButton(memoButton)) {
                typeFilters.add("(systemTypeCode = 5)");// systemTypeCode = 5
            } else {
                typeFilters.remove("(systemTypeCode = 5)");
            }
            break;
        case R.id.event_filter_activity_date_lay:
            // 日期类型开合
            toggleSection(dateArrow, dateContent, dateLayout);
            break;
        case R.id.event_filter_activity_tody_btn:
            // 今天
            resetDateSelection();
            // Only the non-null state matters here; the stored label text plays no part in
            // computing the date range.
            todayDate = todayText.getText().toString().trim();
            selectDateOption(todayButton, thisWeekButton, threeDayButton, lastWeekButton);
            break;
        case R.id.event_filter_activity_three_day_btn:
            // 三天
            resetDateSelection();
            threeDayDate = threeDayText.getText().toString().trim();
            selectDateOption(threeDayButton, thisWeekButton, lastWeekButton, todayButton);
            break;
        case R.id.event_filter_activity_this_week_btn:
            // 这周
            resetDateSelection();
            thisWeekDate = thisWeekText.getText().toString().trim();
            selectDateOption(thisWeekButton, lastWeekButton, threeDayButton, todayButton);
            break;
        case R.id.event_filter_activity_last_week_btn:
            // 上周
            resetDateSelection();
            lastWeekDate = lastWeekText.getText().toString().trim();
            selectDateOption(lastWeekButton, thisWeekButton, threeDayButton, todayButton);
            break;
        case R.id.event_filter_activity_start_time_et:
            // Picking a custom time clears any preset glyph and marker, but not the reverse: a
            // preset click leaves an entered start or end time in place, and both then apply on
            // confirm.
            PickerUtils.fillCurrentTime(EventFilterActivity.this, true, startTimeEdit);
            resetDateSelection();
            break;
        case R.id.event_filter_activity_end_time_et:
            PickerUtils.fillCurrentTime(EventFilterActivity.this, true, endTimeEdit);
            resetDateSelection();
            break;
        case R.id.event_filter_activity_sure_btn:
            // The confirm button is drawn highlighted and the reset button plain before the result
            // is built.
            unhighlightButton(cancelButton);
            highlightButton(sureButton);
            // One buffer is reused for every clause. Each later step empties it first, and every
            // finished clause is copied into filters with toString.
            StringBuffer sb = new StringBuffer();
            List<String> filters = new ArrayList<String>();	// 筛选的内容
            // Status clauses are joined with or inside one pair of parentheses, and the trailing "
            // or " is four characters, hence deleting the last four. For example, with finish and
            // unfinished checked this gives ((finished = 1) or (finished = 0)), in HashSet order.
            // An empty set adds nothing.
            if (statusFilters.size() > 0) {
                sb.append("(");
                for (String fetex : statusFilters) {
                    sb.append(fetex + " or ");
                }
                sb.delete(sb.length() - 4, sb.length());
                sb.append(")");
                filters.add(sb.toString());
            }
            // Types form a second or-group, so status and type later combine with and, for example
            // a visit or phone event that is also finished.
            if (typeFilters.size() > 0) {
                sb.delete(0, sb.length());
                sb.append("(");
                for (String fetex : typeFilters) {
                    sb.append(fetex + " or ");
                }
                sb.delete(sb.length() - 4, sb.length());
                sb.append(")");
                filters.add(sb.toString());
            }
            // 筛选日期（createdOn，日程发布时间），默认为空
            if (todayDate != null) {
                sb.delete(0, sb.length());
                sb.append("((createdOn >= '" + DateUtils
                        .getTodayStartTime() + "')"
                        + " and " + "(createdOn <= '"
                        + DateUtils.getDateAfterDays(0L) + "'))");
                todayDate = null;
                filters.add(sb.toString());
            } else if (threeDayDate != null) {
                sb.delete(0, sb.length());
                sb.append("((createdOn >= '" + DateUtils.getDateAfterDays(-2L) + "')"
                        + " and " + "(createdOn <= '" + nowTime + "'))");
                threeDayDate = null;
                filters.add(sb.toString());
            } else if (lastWeekDate != null) {
                sb.delete(0, sb.length());
                sb.append("((createdOn >= '" + DateUtils.getWeekDayDate(-1, 2) + "')"
                        + " and " + "(createdOn <= '" + DateUtils.getWeekDayDate(0, 1)
                        + "'))");
                lastWeekDate = null;
                filters.add(sb.toString());
            } else if (thisWeekDate != null) {
                sb.delete(0, sb.length());
                sb.append("((createdOn >= '" + DateUtils.getWeekDayDate(0, 2) + "')"
                        + " and " + "(createdOn <= '"
                        + DateUtils.getDateAfterDays(0L) + "'))");
                lastWeekDate = null;
                filters.add(sb.toString());
            }

            // Each of the four free fields always adds one entry: its clause when the field is
            // non-empty, otherwise the neutral (1=1). This guarantees at least four entries in
            // filters, so the final trim never runs on a short buffer. Custom time bounds are
            // exclusive, unlike the preset ranges.
            if (!startTimeEdit.getText().toString().equals("")) {
                sb.delete(0, sb.length());
                sb.append("(createdOn > '" + startTimeEdit.getText().toString()
                        + "')");
                filters.add(sb.toString());
            } else {
                sb.delete(0, sb.length());
                sb.append("(1=1)");
                filters.add(sb.toString());
            }
            if (!endTimeEdit.getText().toString().equals("")) {
                sb.delete(0, sb.length());
                sb.append("(createdOn < '" + endTimeEdit.getText().toString()
                        + "')");
                filters.add(sb.toString());
            } else {
                sb.delete(0, sb.length());
                sb.append("(1=1)");
                filters.add(sb.toString());
            }
            if (!staffEdit.getText().toString().equals("")) {
                sb.delete(0, sb.length());
                // Typed text passes through escapeLiteral, so any single quote is doubled inside
                // the quoted literal before the like pattern is built.
                sb.append("(contactId like '%%"
                        + escapeLiteral(staffEdit.getText().toString()) + "%%')");
                filters.add(sb.toString());
            } else {
                sb.delete(0, sb.length());
                sb.append("(1=1)");
                filters.add(sb.toString());
            }
            if (!customEdit.getText().toString().equals("")) {
                sb.delete(0, sb.length());
                sb.append("(&accountId like '%%"
                        + escapeLiteral(customEdit.getText().toString()) + "%%')");
                filters.add(sb.toString());
            } else {
                sb.delete(0, sb.length());
                sb.append("(1=1)");
                filters.add(sb.toString());
            }
            // All entries are joined with " and ", and the five characters removed are the
            // trailing separator. For example, with nothing checked, no preset and empty fields,
            // the result is (1=1) and (1=1) and (1=1) and (1=1).
            sb.delete(0, sb.length());
            for (String fetex : filters) {
                sb.append(fetex + " and ");
            }
            sb.delete(sb.length() - 5, sb.length());
            Intent intent = new Intent();
            intent.putExtra("filterParam", sb.toString());
            // The caller reads the expression from the filterParam extra under result code 1006.
            setResult(1006, intent);
            finish();
            ActivityTransitions.applyExitTransition(EventFilterActivity.this);
            break;
        case R.id.event_filter_activity_cancel_btn:
            // The cancelled flag only alternates the reset button's highlight on each press; the
            // clearing below runs on every press regardless.
            if (cancelled) {
                cancelled = false;
                this.highlightButton(cancelButton);
            } else {
                cancelled = true;
                this.unhighlightButton(cancelButton);
            }
            // 初始化重置刷新页面
            resetDateSelection();
            resetTypeSelection();
            // Neither reset helper touches the clause sets, so they are cleared here explicitly to
            // stay in step with the now unselected buttons; otherwise a reset screen would still
            // return the old clauses.
            statusFilters.clear();
            typeFilters.clear();
            staffEdit.setText("");
            customEdit.setText("");
            startTimeEdit.setText("");
            endTimeEdit.setText("");
            // 初始化结束
            break;
        }
    }

    /**
     * Doubles every single quote, the usual escape inside a quoted SQL-style literal; for example,
     * it's becomes it''s.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Used only on the confirm and reset buttons; unhighlightButton restores the other background
     * shape and text color.
     */
    private void highlightButton(Button button) {
        button.setBackgroundResource(R.drawable.event_viewgraph_like_shape);
        button.setTextColor(getResources().getColor(R.color.light_white));
    }

    private void unhighlightButton(Button button) {
        button.setBackgroundResource(R.drawable.event_viewgraph_more_shape);
        button.setTextColor(getResources().getColor(R.color.share_select_receiver_bg));
    }

    /**
     * Unchecks every status and type button both visually and through its selected flag, so the
     * next toggleCheckButton call starts from unchecked. It does not clear statusFilters or
     * typeFilters.
     */
    private void resetTypeSelection() {
        setIconButton(memoButton, IconGlyph.fa_square_o);
        setIconButton(finishButton, IconGlyph.fa_square_o);
        setIconButton(unfinishedButton, IconGlyph.fa_square_o);
        setIconButton(warnFinishedButton, IconGlyph.fa_square_o);
        setIconButton(warnUnfinishedButton, IconGlyph.fa_square_o);
        setIconButton(visitButton, IconGlyph.fa_square_o);
        setIconButton(phoneButton, IconGlyph.fa_square_o);
        setIconButton(taskButton, IconGlyph.fa_square_o);
        memoButton.setSelected(false);
        finishButton.setSelected(false);
        unfinishedButton.setSelected(false);
        warnFinishedButton.setSelected(false);
        warnUnfinishedButton.setSelected(false);
        visitButton.setSelected(false);
        phoneButton.setSelected(false);
        taskButton.setSelected(false);
    }

    /**
     * Draws the glyph as the button's entire background in a fixed gray, at size 32 and alpha 200.
     * Check buttons show their state only through this drawable.
     */
    private void setIconButton(Button btn, IconGlyph icon) {
        iconDrawable = new IconDrawable(this, icon);
        iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(200);

        btn.setBackgroundDrawable(iconDrawable);
    }

    /**
     * Same drawing as setIconButton, applied to the section arrow images.
     */
    private void setIconImage(ImageView img, IconGlyph icon) {
        iconDrawable = new IconDrawable(this, icon);
        iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(32).setAlpha(200);

        img.setBackgroundDrawable(iconDrawable);
    }
}
