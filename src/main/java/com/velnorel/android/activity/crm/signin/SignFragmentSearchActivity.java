/*
 * Screen that collects attendance search criteria (person, start date, end date and the
 * unnormalSearch flag) and opens SignFragmentSearchResultActivity with them as extras. onCreate
 * binds the views, asks the server which attendance privileges the user holds, fills in defaults
 * of the month start and today, then wires the listeners. The privilege reply decides whether the
 * person field is clickable and whether a search uses the chosen person or always the current
 * user. Person selection goes through SelectApproverActivity under request code 1018. The date
 * pickers write back into the labels, and the end picker also writes the endDate field that the
 * search button reads.
 */
package com.velnorel.android.activity.crm.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.approval.SelectApproverActivity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SignFragmentSearchActivity extends BaseActivity {

    private ImageView backButton;
    private LinearLayout personView;
    private TextView personText;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout unnormalSearchView;
    private ImageView unnormalSearchImage;
    private Button searchButton;
    private IconDrawable iconDrawable;
    /**
     * Toggled by the unnormal row and sent as the unnormalSearch extra.
     */
    private boolean unnormalSearchChecked = false;

    /**
     * All three start false and are set only by the privilege reply. Until that reply arrives, a
     * search runs for the current user.
     */
    private boolean canCreateAttendance = false;
    private boolean canSearchOtherPersons = false;
    private boolean canDeleteAttendance = false;

    private String startDate;  // 开始日期默认为本月开始日期（01日）
    private String todayDate;  // 结束日期默认为当前日期
    private String endDate;    // 查询结束日期，默认为当前日期后追加“1”
    private String personName;  // 人员名称默认为当前用户
    private String personId;  // 人员Id默认为当前用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_search_activity);
        backButton = (ImageView) findViewById(R.id.sign_search_activity_back_btn);
        personText = (TextView) findViewById(R.id.sign_search_activity_person_txt);
        startTimeText = (TextView) findViewById(R.id.sign_search_activity_star_time);
        endTimeText = (TextView) findViewById((R.id.sign_search_activity_end_time));
        personView = (LinearLayout) findViewById(R.id.sign_search_activity_person_view);
        unnormalSearchView = (LinearLayout) findViewById(R.id.sign_search_activity_unnormal_search_view);
        unnormalSearchImage = (ImageView) findViewById(R.id.sign_search_activity_unnormal_search_img);
        searchButton = (Button) findViewById(R.id.sign_search_activity_search_btn);
        setIconDrawable(unnormalSearchImage, IconGlyph.fa_square_o, R.color.third_dark_gray, 24, 122);

        // Order matters: computeDefaultDates fills startDate and todayDate, which
        // initSearchDefaults then copies into the labels. checkPrivileges reports back only
        // through its response handler.
        checkPrivileges();
        computeDefaultDates();
        initSearchDefaults();

        //点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击选择人员，进入选择联系人的界面
        personText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SignFragmentSearchActivity.this,
                        SelectApproverActivity.class);
                i.putExtra("selectfromActivity", "ApprovalActivity");
                i.putExtra("selectParam", "SignSelect");
                // The selection comes back to onActivityResult under the same code, 1018.
                startActivityForResult(i, 1018);
            }
        });

        //点击开始时间
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtils.showDateTimeDialog(v.getContext(),
                        false, new PickerUtils.ValueCallback2() {
                            @Override
                            public void onValueSelected(String choosenDate) {
                                // Only the label changes here. The search reads the start date
                                // back from this text view.
                                startTimeText.setText(choosenDate);
                            }
                        });

            }
        });

        //点击结束时间
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtils.showDateTimeDialog(v.getContext(),
                        false, new PickerUtils.ValueCallback2() {
                            @Override
                            public void onValueSelected(String choosenDate) {
                                // The picked end date goes into the endDate field, which the
                                // search sends, as well as into the label.
                                endDate = choosenDate;
                                endTimeText.setText(choosenDate);
                            }
                        });

            }
        });

        //点击异常考勤
        unnormalSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the empty-box icon for the checked one, or back again.
                if (unnormalSearchChecked) {
                    unnormalSearchChecked = false;
                    setIconDrawable(unnormalSearchImage, IconGlyph.fa_square_o, R.color.third_dark_gray, 24, 122);
                } else {
                    unnormalSearchChecked = true;
                    setIconDrawable(unnormalSearchImage, IconGlyph.fa_check_square_o, R.color.third_dark_gray, 24, 122);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the privilege, the selected personId is searched and a non-empty person
                // label is required. Without it, the current user's id is always used, whatever
                // was picked.
                if (canSearchOtherPersons) {
                    // An empty label, for example after a selection that returned no contacts,
                    // shows a prompt toast instead of searching.
                    if (!(personText.getText().toString() == null || "".equals(personText.getText().toString()))) {
                        Intent intent = new Intent();
                        intent.setClass(SignFragmentSearchActivity.this, SignFragmentSearchResultActivity.class);
                        intent.putExtra("searchId", personId);
                        intent.putExtra("searchStartDate", startTimeText.getText().toString());
                        // endDate is the picked value or, when none was picked, today with "1"
                        // appended. It is not the text shown in endTimeText.
                        intent.putExtra("searchEndDate", endDate);
                        intent.putExtra("unnormalSearch", unnormalSearchChecked);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SignFragmentSearchActivity.this, LanguageManager.translate("pleaseSelectThePersonToInquire"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 跳转结果展示Activity
                    Intent intent = new Intent();
                    intent.setClass(SignFragmentSearchActivity.this, SignFragmentSearchResultActivity.class);
                    intent.putExtra("searchId", WiseApplication.getUserId());
                    intent.putExtra("searchStartDate", startTimeText.getText().toString());
                    intent.putExtra("searchEndDate", endDate);
                    intent.putExtra("unnormalSearch", unnormalSearchChecked);
                    startActivity(intent);
                }

            }
        });

    }

    private void initSearchDefaults() {
        // Defaults to the signed-in user: the label shows the account name, while personId carries
        // the user id.
        personId = WiseApplication.getUserId();
        personName = WiseApplication.getUserAccount();
        personText.setText(personName);
        startTimeText.setText(startDate);
        endTimeText.setText(todayDate);
    }

    private void computeDefaultDates() {
        Calendar calendar = Calendar.getInstance();
        String month;
        String day;
        // Calendar.MONTH counts from 0, so it is shifted by one and padded below 9: MONTH 8 gives
        // "09", and MONTH 9 gives "10".
        if (calendar.get(Calendar.MONTH) < 9) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = "" + (calendar.get(Calendar.MONTH) + 1);
        }
        // Days below 10 are zero-padded, so day 5 gives "05".
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        // The start is always day 01 of the current month.
        startDate = calendar.get(Calendar.YEAR) + "-" + month + "-01";
        todayDate = calendar.get(Calendar.YEAR) + "-" + month + "-" + day;
        // A literal "1" is appended to today's day part, so day 07 becomes 071 in endDate while
        // the label shows todayDate.
        endDate = calendar.get(Calendar.YEAR) + "-" + month + "-" + day + "1";
    }

    private void setIconDrawable(ImageView view, IconGlyph iconCode,
                                 int colorResId, int sizeDp, int alpha) {
        // A new drawable is built on each call. The field holds only the latest one.
        iconDrawable = new IconDrawable(this, iconCode);
        iconDrawable
                .setColorRes(colorResId)
                .setSize(sizeDp)
                .setAlpha(alpha);
        view.setImageDrawable(iconDrawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1018:
                // A cancelled selection leaves the person unchanged.
                if (resultCode == RESULT_OK) {
                    applySelectedPerson(data);
                }
                break;
        }
    }

    private void applySelectedPerson(Intent data) {
        String stringData = data.getStringExtra("list");
        // The "list" extra holds a JSON array of contacts.
        List<ContactBean> result = new Gson().fromJson(
                stringData, new TypeToken<List<ContactBean>>() {
                }.getType());
        personName = new String();
        // With several contacts the last one wins. With none, the name becomes empty and personId
        // keeps its previous value.
        for (ContactBean contactBean : result) {
            personId = contactBean.getUserId();
            personName = contactBean.getDisplayName();
        }
        personText.setText(personName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The first back press closes the screen and is consumed. Repeated back events and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // 检查考勤相关的权限（新建、搜索他人、删除）
    private void checkPrivileges() {

        // The create, read and delete attendance codes are posted as a JSON list under pCodeList.
        List<Integer> privileges = new ArrayList<Integer>();
        privileges.add(Privileges.CREATE_ATTENDANCE.getCode());
        privileges.add(Privileges.READ_ATTENDANCE.getCode());
        privileges.add(Privileges.DELETE_ATTENDANCE.getCode());

        RequestParams params = new RequestParams();
        String pCodeList = JsonUtils.toJson(privileges);
        params.put("pCodeList", pCodeList);

        HttpUtils.post("mobileApp/checkPrivileges", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug("AsyncHttpClient", response);
                        // An error reply shows the server message and locks the person picker,
                        // leaving all three flags false.
                        if (JsonUtils.isErrorResponse(response)) {

                            ToastUtils.showToast(SignFragmentSearchActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                            personText.setEnabled(false);

                        } else {

                            // The reply maps each privilege code to a granted flag.
                            Map<Integer, Boolean> privilegeMap = JsonUtils.parseJson(
                                    response, new TypeToken<Map<Integer, Boolean>>() {
                                    });

                            if (privilegeMap != null) {
                                // The three codes read here fill the create, search-others and
                                // delete flags, in that order.
                                canCreateAttendance = privilegeMap
                                        .get(60901);
                                canSearchOtherPersons = privilegeMap
                                        .get(60902);
                                canDeleteAttendance = privilegeMap
                                        .get(60904);
                            }

                            // The person picker is clickable only when searching other people is
                            // allowed.
                            if (canSearchOtherPersons) {
                                // 具有搜索他人考勤的权限
                                personText.setEnabled(true);
                            } else {
                                // 不能搜索他人考勤
                                personText.setEnabled(false);
                            }

                        }
                    }

                });
    }


}
