/*
 * Shows one user's attendance records for a date range as a paged list that supports
 * pull-to-refresh and load-more. onCreate reads the search extras into a criteria string once. All
 * three queries send that criteria, the field list and a paging offset to
 * "mobileApp/queryListView" for the "Attendance" entity. Each response row is split into eleven
 * parallel lists that SignAdapter reads by row index. The first load and refresh replace those
 * lists, and load-more appends to them. The map buttons on each row open SignPositionMapActivity
 * with that row's sign-in or sign-out coordinates.
 */
package com.velnorel.android.activity.crm.signin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 考勤信息查看
 */
public class SignFragmentSearchResultActivity extends BaseActivity implements XListView.XListViewListener {

    /**
     * A new adapter is built after every non-empty response. It holds the very list objects
     * declared below, not copies, so changes to those lists show up in it.
     */
    private SignAdapter adapter;// listView Adapter
    /**
     * Holds only the rows of the latest response, one map per row keyed by field name. Every
     * request overwrites it, so it never accumulates pages.
     */
    private List<Map<String, String>> resultData;// 封装实体类

    // 搜索条件
    private String searchId;
    /**
     * The start and end dates are taken from the intent exactly as given and placed inside the
     * criteria text, so the server decides how they compare with createdOn.
     */
    private String startDate;
    private String endDate;
    /**
     * Built once in buildQueryCriteria and reused unchanged by the first query, by refresh and by
     * load-more.
     */
    private String criteria;

    // 控件
    private ImageView backButton;
    private XListView listView; // listView控件

    // 查询数据控件
    private int firstResult = 0;// 起始查询结果
    private int maxResults = 20;// 最大查询结果
    /**
     * Used only to delay the refresh and load-more requests by 2000 ms.
     */
    private Handler handler = new Handler();

    // 查询字段
    private String fieldNames = "createdOn@@@" + "owningBusinessUnit@@@" + "createdBy@@@" + "startWorkTime@@@"
            + "workOnPosition@@@" + "workOnLngLat@@@" + "endWorkTime@@@" + "workOffPosition@@@" + "workOffLngLat@@@"
            + "workTime@@@" + "status";

    // 查询结果数据
    private ArrayList<String> createdOnList = new ArrayList<String>();
    /**
     * Together with createdOnList, these eleven lists are parallel columns: index i in every list
     * belongs to the same record. Rows must therefore always be added to all of them together, in
     * one loop.
     */
    private ArrayList<String> businessUnitList = new ArrayList<String>();
    private ArrayList<String> createdByList = new ArrayList<String>();
    private ArrayList<String> startWorkTimeList = new ArrayList<String>();
    private ArrayList<String> workOnPositionList = new ArrayList<String>();
    private ArrayList<String> endWorkTimeList = new ArrayList<String>();
    private ArrayList<String> workOffPositionList = new ArrayList<String>();
    private ArrayList<String> workTimeList = new ArrayList<String>();
    private ArrayList<String> statusList = new ArrayList<String>();
    private ArrayList<String> workOnLngLatList = new ArrayList<String>();
    private ArrayList<String> workOffLngLatList = new ArrayList<String>();

    /**
     * True when the page is opened from the abnormal-attendance entry, and it adds a status filter
     * to the criteria. It defaults to false when the extra is absent.
     */
    private boolean unnormalSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_search_result_activity);
        backButton = (ImageView) this.findViewById(R.id.sign_search_result_activity_back_btn);
        listView = (XListView) this.findViewById(R.id.sign_search_result_activity_listview);
        TextView typeView = (TextView) this.findViewById(R.id.sign_search_result_activity_type);
        typeView.setText(LanguageManager.translate("startResult"));
        // 设置xListView可下拉刷新和加载更多
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Makes this activity receive the list's pull-down (onRefresh) and pull-up (onLoadMore)
        // callbacks.
        listView.setXListViewListener(this);

        // Must run before queryAttendance, because the request reads criteria while it builds its
        // parameters. In the reverse order, criteria would still be null when the request is sent.
        buildQueryCriteria();
        queryAttendance();

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 读取搜索条件并生成查询条件
     */
    private void buildQueryCriteria() {
        Intent intent = getIntent();
        // searchId is compared with createdBy in the criteria, so it has to be whatever value the
        // server stores in that field.
        searchId = intent.getStringExtra("searchId");
        startDate = intent.getStringExtra("searchStartDate");
        endDate = intent.getStringExtra("searchEndDate");

        //点击“考勤异常”跳转该页面
        unnormalSearch = intent.getBooleanExtra("unnormalSearch", false);

        // Both branches match createdBy and the createdOn range. The abnormal branch also adds
        // status>'0', which keeps only records whose status is above zero; the plain branch has no
        // status filter.
        if (unnormalSearch) {
            // 查询条件
            criteria = String.format("createdBy = '%s'" + "and createdOn>='%s' and " + "createdOn<='%s' and "
                    + "status>'%s'", searchId, startDate, endDate, "0");
        } else {
            // 查询条件
            criteria = String.format("createdBy = '%s'" + "and createdOn>='%s' and " + "createdOn<='%s' ", searchId,
                    startDate, endDate);
        }
    }

    /**
     * 查询考勤结果
     */
    private void queryAttendance() {
        // Loads the first page when the screen opens. Unlike refresh, it neither shows a "noMore"
        // message nor stops the list's indicators.
        RequestParams params = new RequestParams();
        // 开始查询
        firstResult = 0;
        // Resets the offset so that a later load-more asks for the second page and not a page
        // further on.
        params.put("firstResult", String.valueOf(firstResult));
        // 从第一条数据开始获取
        params.put("maxResults", String.valueOf(maxResults));
        // 最多查询多少条数据
        params.put("entityName", "Attendance");
        // 查询实体
        params.put("fieldNames", fieldNames);
        // 查询字段
        params.put("criteria", criteria);// 查询条件

        // Only onSuccess is overridden, so nothing in this class reacts when the request itself
        // fails.
        HttpUtils.sendRequest("mobileApp/queryListView", params, new WiseResponseHandler() {

            @Override
            public void onSuccess(String json) {
                // An error response is dropped without any message, and the lists stay as they
                // were.
                if (!JsonUtils.isErrorResponse(json)) {// 判断服务端未出错
                    LogUtils.log("signs", "" + json);// 记录考勤日志
                    DynamicListViewJsonEntity ce = JsonUtils.parseDynamicListViewJson(json);
                    resultData = ce.getData();

                    // An empty result shows "temporarilyNoData" and leaves the existing lists and
                    // adapter untouched.
                    if (resultData.size() == 0) {
                        Toast.makeText(SignFragmentSearchResultActivity.this,
                                LanguageManager.translate("temporarilyNoData"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Clearing first makes this load replace the lists rather than append to
                        // them.
                        clearLists();
                        // Copies each named field of every row into its column list. A field
                        // missing from a row is stored as whatever get returns for it; getView
                        // checks createdOn, both work times and workOffPosition for null or empty
                        // before using them.
                        for (int i = 0; i < resultData.size(); i++) {
                            createdOnList.add(resultData.get(i).get("createdOn"));
                            businessUnitList.add(resultData.get(i).get("owningBusinessUnit"));
                            createdByList.add(resultData.get(i).get("createdBy"));
                            startWorkTimeList.add(resultData.get(i).get("startWorkTime"));
                            workOnPositionList.add(resultData.get(i).get("workOnPosition"));
                            endWorkTimeList.add(resultData.get(i).get("endWorkTime"));
                            workOffPositionList.add(resultData.get(i).get("workOffPosition"));
                            workTimeList.add(resultData.get(i).get("workTime"));
                            statusList.add(resultData.get(i).get("status"));
                            workOnLngLatList.add(resultData.get(i).get("workOnLngLat"));
                            workOffLngLatList.add(resultData.get(i).get("workOffLngLat"));
                        }

                        // 用考勤查询结果列表生成适配器
                        adapter = new SignAdapter(SignFragmentSearchResultActivity.this, createdOnList,
                                businessUnitList, createdByList, startWorkTimeList, workOnPositionList, endWorkTimeList,
                                workOffPositionList, workTimeList, statusList, workOnLngLatList, workOffLngLatList);
                        // The adapter is reattached on every load, so the list always shows the
                        // current contents of the shared lists.
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 清空集合
     */
    private void clearLists() {
        // SignAdapter holds these same list objects, so clearing them also empties the adapter's
        // data until new rows are added.
        createdOnList.clear();
        businessUnitList.clear();
        createdByList.clear();
        startWorkTimeList.clear();
        workOnPositionList.clear();
        endWorkTimeList.clear();
        workOffPositionList.clear();
        workTimeList.clear();
        statusList.clear();
        workOnLngLatList.clear();
        workOffLngLatList.clear();
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {

        // Stops both indicators whichever action triggered the call, because refresh and load-more
        // share this method.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 获取当前系统时间
        Date date = new Date();
        // 格式化刷新时间
        String strDate = DateUtils2.formatMinute(date);
        listView.setRefreshTime(strDate);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // 刷新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms after the pull-down and sends the same parameters as
                // queryAttendance.
                RequestParams params = new RequestParams();
                // 开始查询
                firstResult = 0;
                // Starts again from the first page, so load-more continues from 20 after a
                // refresh.
                params.put("firstResult", String.valueOf(firstResult));
                // 从第一条数据开始获取
                params.put("maxResults", String.valueOf(maxResults));
                // 最多查询多少条数据
                params.put("entityName", "Attendance");
                // 查询实体
                params.put("fieldNames", fieldNames);
                // 查询字段
                params.put("criteria", criteria);// 查询条件

                HttpUtils.sendRequest("mobileApp/queryListView", params, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String json) {
                        if (!JsonUtils.isErrorResponse(json)) {// 判断服务端未出错
                            DynamicListViewJsonEntity ce = JsonUtils.parseDynamicListViewJson(json);
                            resultData = ce.getData();
                            // An empty refresh shows "noMore", keeps the current rows and stops
                            // the indicators.
                            if (resultData.size() == 0) {
                                Toast.makeText(SignFragmentSearchResultActivity.this,
                                        LanguageManager.translate("noMore"), Toast.LENGTH_SHORT).show();
                                finishRefresh();
                            } else {
                                // Refresh replaces the list contents instead of adding to them.
                                clearLists();
                                for (int i = 0; i < resultData.size(); i++) {
                                    createdOnList.add(resultData.get(i).get("createdOn"));
                                    businessUnitList.add(resultData.get(i).get("owningBusinessUnit"));
                                    createdByList.add(resultData.get(i).get("createdBy"));
                                    startWorkTimeList.add(resultData.get(i).get("startWorkTime"));
                                    workOnPositionList.add(resultData.get(i).get("workOnPosition"));
                                    endWorkTimeList.add(resultData.get(i).get("endWorkTime"));
                                    workOffPositionList.add(resultData.get(i).get("workOffPosition"));
                                    workTimeList.add(resultData.get(i).get("workTime"));
                                    statusList.add(resultData.get(i).get("status"));
                                    workOnLngLatList.add(resultData.get(i).get("workOnLngLat"));
                                    workOffLngLatList.add(resultData.get(i).get("workOffLngLat"));
                                }

                                adapter = new SignAdapter(SignFragmentSearchResultActivity.this, createdOnList,
                                        businessUnitList, createdByList, startWorkTimeList, workOnPositionList,
                                        endWorkTimeList, workOffPositionList, workTimeList, statusList, workOnLngLatList, workOffLngLatList);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                // Called only after the new adapter is in place, so the indicator
                                // stops once the new rows are bound.
                                finishRefresh();
                            }
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Runs 2000 ms after the pull-up and asks for the page that follows the current offset.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                // 开始查询
                firstResult = firstResult + maxResults;
                params.put("firstResult", String.valueOf(firstResult));
                // 从下一页第一条数据开始获取
                params.put("maxResults", String.valueOf(maxResults));
                // 最多查询多少条数据
                params.put("entityName", "Attendance");
                // 查询实体
                params.put("fieldNames", fieldNames);
                // 查询字段
                params.put("criteria", criteria);// 查询条件

                HttpUtils.sendRequest("mobileApp/queryListView", params, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String json) {
                        if (!JsonUtils.isErrorResponse(json)) {// 判断服务端未出错
                            DynamicListViewJsonEntity ce = JsonUtils.parseDynamicListViewJson(json);
                            resultData = ce.getData();
                            // An empty page shows "noMore" and keeps the rows already loaded.
                            if (resultData.size() == 0) {
                                Toast.makeText(SignFragmentSearchResultActivity.this,
                                        LanguageManager.translate("noMore"), Toast.LENGTH_SHORT).show();
                                finishRefresh();
                            } else {
                                // There is no clearLists here, so the new page's rows are appended
                                // after the existing ones.
                                for (int i = 0; i < resultData.size(); i++) {
                                    createdOnList.add(resultData.get(i).get("createdOn"));
                                    businessUnitList.add(resultData.get(i).get("owningBusinessUnit"));
                                    createdByList.add(resultData.get(i).get("createdBy"));
                                    startWorkTimeList.add(resultData.get(i).get("startWorkTime"));
                                    workOnPositionList.add(resultData.get(i).get("workOnPosition"));
                                    endWorkTimeList.add(resultData.get(i).get("endWorkTime"));
                                    workOffPositionList.add(resultData.get(i).get("workOffPosition"));
                                    workTimeList.add(resultData.get(i).get("workTime"));
                                    statusList.add(resultData.get(i).get("status"));
                                    workOnLngLatList.add(resultData.get(i).get("workOnLngLat"));
                                    workOffLngLatList.add(resultData.get(i).get("workOffLngLat"));
                                }

                                // Builds a fresh adapter over the same, now longer lists.
                                adapter = new SignAdapter(SignFragmentSearchResultActivity.this, createdOnList,
                                        businessUnitList, createdByList, startWorkTimeList, workOnPositionList,
                                        endWorkTimeList, workOffPositionList, workTimeList, statusList, workOnLngLatList, workOffLngLatList);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                finishRefresh();
                            }
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * ListView Item Adapter
     */
    private class SignAdapter extends BaseAdapter {
        /**
         * Used only to inflate row layouts.
         */
        private Context context;// 上下文

        /**
         * These fields reference the activity's own lists, so rows added or cleared there are what
         * this adapter reads.
         */
        private ArrayList<String> createdOnList;
        private ArrayList<String> businessUnitList;
        private ArrayList<String> createdByList;
        private ArrayList<String> startWorkTimeList;
        private ArrayList<String> workOnPositionList;
        private ArrayList<String> endWorkTimeList;
        private ArrayList<String> workOffPositionList;
        private ArrayList<String> workTimeList;
        private ArrayList<String> statusList;
        private ArrayList<String> workOnLngLatList;
        private ArrayList<String> workOffLngLatList;

        /**
         * Stores the given references without copying them. Every list must have the same length
         * as createdOnList.
         */
        public SignAdapter(Context context, ArrayList<String> createdOnList,
                           ArrayList<String> businessUnitList, ArrayList<String> createdByList,
                           ArrayList<String> startWorkTimeList, ArrayList<String> workOnPositionList,
                           ArrayList<String> endWorkTimeList, ArrayList<String> workOffPositionList,
                           ArrayList<String> workTimeList, ArrayList<String> statusList,
                           ArrayList<String> workOnLngLatList, ArrayList<String> workOffLngLatList) {
            super();
            this.context = context;
            this.createdOnList = createdOnList;
            this.businessUnitList = businessUnitList;
            this.createdByList = createdByList;
            this.startWorkTimeList = startWorkTimeList;
            this.workOnPositionList = workOnPositionList;
            this.endWorkTimeList = endWorkTimeList;
            this.workOffPositionList = workOffPositionList;
            this.workTimeList = workTimeList;
            this.statusList = statusList;
            this.workOnLngLatList = workOnLngLatList;
            this.workOffLngLatList = workOffLngLatList;
        }

        @Override
        public int getCount() {
            // The count comes from createdOnList alone. If any other list were shorter, getView
            // would throw IndexOutOfBoundsException when it reached that row.
            return createdOnList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns only the creation timestamp string for the row, not the whole record.
            return createdOnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and its views are looked up only once. Recycled rows reuse the
            // ViewHolder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.sign_search_result_activity_item_view, null);
                holder = new ViewHolder();
                holder.createdOnView = (TextView) convertView.findViewById(R.id.sign_search_result_item_created_on);
                holder.departmentView = (TextView) convertView.findViewById(R.id.sign_search_result_item_department);
                holder.usernameView = (TextView) convertView.findViewById(R.id.sign_search_result_item_username);
                holder.signInTimeView = (TextView) convertView.findViewById(R.id.sign_search_result_item_sign_in_time);
                holder.signInPositionView = (TextView) convertView
                        .findViewById(R.id.sign_search_result_item_sign_in_position);
                holder.signOutTimeView = (TextView) convertView
                        .findViewById(R.id.sign_search_result_item_sign_out_time);
                holder.signOutPositionView = (TextView) convertView
                        .findViewById(R.id.sign_search_result_item_sign_out_position);
                holder.workTimeView = (TextView) convertView.findViewById(R.id.sign_search_result_item_work_time);
                holder.signStateView = (TextView) convertView.findViewById(R.id.sign_search_result_item_sign_state);
                holder.signInMapButton = (ImageView) convertView
                        .findViewById(R.id.sign_search_result_item_sign_in_position_mapBtn);
                holder.signOutMapButton = (ImageView) convertView
                        .findViewById(R.id.sign_search_result_item_sign_out_position_mapBtn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row may still carry the red abnormal colour from an earlier row. The
                // colour is therefore reset to grey before binding, while a newly inflated row
                // uses the colour from its layout.
                holder.signStateView.setTextColor(Color.parseColor("#FF666666"));
            }
            // Shows the first 10 characters, the date part of the timestamp. A non-empty value
            // shorter than 10 characters would make substring throw.
            if (createdOnList.get(position) != null && !"".equals(createdOnList.get(position))) {
                holder.createdOnView.setText(createdOnList.get(position).substring(0, 10));
            }
            holder.departmentView.setText(businessUnitList.get(position));
            holder.usernameView.setText(createdByList.get(position));
            // Takes characters 11 to 15. For a value laid out as yyyy-MM-dd HH:mm:ss, that is
            // HH:mm, followed by the translated "minute" text. The value needs at least 16
            // characters; when it is null or empty, only the unit text is shown.
            if (startWorkTimeList.get(position) != null && !"".equals(startWorkTimeList.get(position))) {
                holder.signInTimeView.setText(startWorkTimeList.get(position).substring(11, 16)
                        + LanguageManager.translate("minute"));
            } else {
                holder.signInTimeView.setText(LanguageManager.translate("minute"));
            }

            holder.signInPositionView.setText(workOnPositionList.get(position));
            // Formats the sign-out time the same way as the sign-in time, from characters 11 to
            // 15.
            if (endWorkTimeList.get(position) != null && !"".equals(endWorkTimeList.get(position))) {
                holder.signOutTimeView.setText(endWorkTimeList.get(position).substring(11, 16)
                        + LanguageManager.translate("minute"));
            } else {
                holder.signOutTimeView.setText(LanguageManager.translate("minute"));
            }

            holder.signOutPositionView.setText(workOffPositionList.get(position));
            // The sign-out map button is shown only when a sign-out position exists. The sign-in
            // button's visibility is not changed here.
            if (workOffPositionList.get(position) != null && !"".equals(workOffPositionList.get(position))) {
                holder.signOutMapButton.setVisibility(View.VISIBLE);
            } else {
                holder.signOutMapButton.setVisibility(View.GONE);
            }
            // The work time is shown exactly as received, with the translated hour unit appended.
            holder.workTimeView.setText(workTimeList.get(position) + LanguageManager.translate("hourUnit"));

            // Compares the raw status with the translated "attendance.normal" text, so the status
            // must be non-null. A match shows the fallback-translated label in the default grey;
            // anything else is shown as received, in red.
            if (statusList.get(position).equals(LanguageManager.translate("attendance.normal")))// 正常

            {
                holder.signStateView.setText(LanguageManager.translateWithFallback("attendance.normal", "checkIn"));// 状态：正常
            } else {
                holder.signStateView.setTextColor(Color.parseColor("#F54A26"));
                holder.signStateView.setText(statusList.get(position));// 状态：异常
            }
            // 签到地图按钮
            holder.signInMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is final and captured by the listener, so the click uses the index
                    // this row was bound with. A new listener replaces the old one each time the
                    // row is bound.
                    Intent intent = new Intent();
                    intent.setClass(SignFragmentSearchResultActivity.this, SignPositionMapActivity.class);
                    // Passes the stored sign-in coordinate string unchanged, plus a point type of
                    // "signIn" and the position name, for the map screen to use.
                    intent.putExtra("lngLat", workOnLngLatList.get(position));
                    intent.putExtra("pointType", "signIn");
                    intent.putExtra("pointName", workOnPositionList.get(position));
                    startActivity(intent);
                }
            });

            // 签退地图按钮
            holder.signOutMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SignFragmentSearchResultActivity.this, SignPositionMapActivity.class);
                    // Works like the sign-in button but uses the sign-out columns and the point
                    // type "signOut".
                    intent.putExtra("lngLat", workOffLngLatList.get(position));
                    intent.putExtra("pointType", "signOut");
                    intent.putExtra("pointName", workOffPositionList.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views once per inflated layout, so binding a row needs no further
         * findViewById calls.
         */
        public class ViewHolder {
            public TextView createdOnView;//日期
            public TextView departmentView;//部门
            public TextView usernameView;//名字
            public TextView signInTimeView;//签到时间
            public TextView signInPositionView;//签到位置
            public TextView signOutTimeView;//签退时间
            public TextView signOutPositionView;//签退位置
            public TextView workTimeView;//工作时间
            public TextView signStateView;//状态
            public ImageView signInMapButton;//签到地图按钮
            public ImageView signOutMapButton;//签退地图按钮
        }
    }
}
