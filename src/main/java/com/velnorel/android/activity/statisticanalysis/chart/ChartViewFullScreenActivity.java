/*
 * Shows one analysis chart full screen and picks its display mode from the launching intent: a
 * target table, a saved table result, a chart page loaded from a URL, or a native AAChartView
 * chart built from a result bean. The three web modes share one WebView, which is hidden only in
 * native mode. In native mode a touch on a chart point asks the server for a drill-down filter,
 * and openContent then opens the matching entity list screen with that filter. The
 * canHandleMoveOver flag allows only one filter request at a time, and the WebView is paused,
 * resumed and torn down along with the activity.
 */
package com.velnorel.android.activity.statisticanalysis.chart;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAMoveOverEventMessageModel;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CRMActivity;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.common.FileActivity;
import com.velnorel.android.activity.common.FragmentsStorageActivity;
import com.velnorel.android.activity.common.MainWorkActivity;
import com.velnorel.android.activity.common.MyMessageActivity;
import com.velnorel.android.activity.crm.account.AccountOrContactListActivity;
import com.velnorel.android.activity.crm.event.CalendarEventActivity;
import com.velnorel.android.activity.crm.signin.TMSignInOutActivity;
import com.velnorel.android.activity.statisticanalysis.StatisticAnalysisActivity;
import com.velnorel.android.model.crm.ChartSuccessBean;
import com.velnorel.android.model.crm.ChartTableBean;
import com.velnorel.android.model.crm.Content;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.model.webview.DecoObject;
import com.velnorel.android.utils.ui.ChartBuilder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;

import com.velnorel.android.utils.http.WiseResponseHandler;

import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * 首页统计图全屏界面
 */
public class ChartViewFullScreenActivity extends Activity implements AAChartView.AAChartViewCallBack {

    /**
     * Bound in onCreate; titleView gets its text from whichever loader runs (chart title, portal
     * name, target name or chart content name).
     */
    public TextView titleView;
    public ImageView backButton;
    public LinearLayout chartContainer;
    /**
     * Shared by the three web modes; it is destroyed and set to null in onDestroy, which is why
     * onPause and onResume check it for null first.
     */
    public WebView webView;

    /**
     * Filled from intent extras only for the mode that was chosen; the beans of the other modes
     * stay null.
     */
    public ChartTableBean tableBean;
    public ChartSuccessBean chartBean;
    public Content content;

    /**
     * Used only in target table mode: tableValue fills the table template, and targetId and
     * targetName are handed to the page's DecoObject.
     */
    public String tableValue;
    public String targetId;
    public String targetName;

    /**
     * Mode flags read in onCreate; isTableChart is checked first, so isNewChart is read only when
     * it is false.
     */
    public boolean isTableChart = false;
    public Content newChartContent;
    public String chartViewUrl;
    public boolean isNewChart = false;
    /**
     * Cleared before each filter request and set again on failure, on an error reply and on any
     * valid-JSON reply; a success reply that is neither leaves it false, so later touches send no
     * request.
     */
    public boolean canHandleMoveOver = true; // touch触摸频繁控制

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_view_full_screen);

        titleView = (TextView) findViewById(R.id.analysisTitle);
        chartContainer = (LinearLayout) findViewById(R.id.chartView);
        webView = (WebView) findViewById(R.id.webview_chart);
        // Must run after webView is looked up, because setupWebViewClient returns early when
        // webView is null.
        setupWebViewClient();
        backButton = (ImageView) findViewById(R.id.back_button);
        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // With no intent only the title bar and back button appear; nothing loads.
        Intent intent = getIntent();
        if (intent != null) {

            isTableChart = intent.getBooleanExtra("isTableChart", false);
            // Decision tree: table mode splits into target or saved table; otherwise isNewChart
            // chooses between a URL-loaded chart and the native chart.
            if (isTableChart) { // 表格
                webView.setVisibility(View.VISIBLE);
                boolean isTargetTableChart = intent.getBooleanExtra("isTargetTableChart", false);
                // Target tables arrive as a ready string plus id and name, not as a bean.
                if (isTargetTableChart) {
                    tableValue = intent.getStringExtra("targetTableValue");
                    targetId = intent.getStringExtra("targetId");
                    targetName = intent.getStringExtra("targetName");
                    loadTargetTableChart();
                } else {
                    tableBean = (ChartTableBean) intent.getSerializableExtra("tableSuccessBean");
                    loadTableChart();
                }
            } else {
                isNewChart = intent.getBooleanExtra("isNewChart", false);
                if (isNewChart) { // 多图表
                    webView.setVisibility(View.VISIBLE);
                    newChartContent = (Content) intent.getSerializableExtra("chartContent");
                    chartViewUrl = intent.getStringExtra("chartViewUrl");
                    loadNewChart();
                } else { // 基础图表
                    // Native charts go into chartContainer, so the WebView is hidden to leave them
                    // the space.
                    webView.setVisibility(View.GONE);
                    chartBean = (ChartSuccessBean) intent.getSerializableExtra("chartSuccessBean");
                    content = (Content) intent.getSerializableExtra("content");
                    showChartSuccess();
                }
            }
        }

    }

    /**
     * Inflates one item_chart_view card and appends it to chartContainer, showing either the chart
     * frame or the no-result panel. A null chartBean shows the no-data message, a null chart type
     * adds nothing at all, and an unlisted type shows the not-supported message. Every chart view
     * registers this activity as its callback so touch events come back to
     * chartViewMoveOverEventMessage.
     */
    public final void showChartSuccess() {
        final View chartView = LayoutInflater.from(this).inflate(R.layout.item_chart_view, null);
        final FrameLayout chartParentLayout = (FrameLayout) chartView.findViewById(R.id.chart_parent_layout);
        final LinearLayout resultNullLayout = (LinearLayout) chartView.findViewById(R.id.result_null_layout);
        TextView resultNullTitle = (TextView) chartView.findViewById(R.id.result_null_title);
        ImageView resultNullImg = (ImageView) chartView.findViewById(R.id.result_null_img);
        // The empty-state image stays hidden in every branch; only the text of the no-result panel
        // is used.
        resultNullImg.setVisibility(View.GONE);

        if (chartBean != null) {
            final String chartType = chartBean.getValue().getType();
            final ArrayList<HashMap<String, Object>> result = chartBean.getValue().getResult();
            final String chartTitle = chartBean.getValue().getSName();
            final String dateType = chartBean.getValue().getFieldType();

            titleView.setText(chartTitle);

            // A null type adds no card, so the screen stays blank under the title.
            if (chartType != null ) {
                // One match-parent parameter set is reused for whichever AAChartView gets built.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                // Plain wrapper with zero padding that becomes the only child of the card's chart
                // frame.
                LinearLayout layout = new LinearLayout(ChartViewFullScreenActivity.this);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(llp);
                layout.setPadding(0, 0, 0, 0);

                // These seven bar-like types, including ORDER, all go through the generic
                // ChartBuilder.buildChart. Adding a type to the builder without listing
                // it here sends it to the "not supported" branch.
                if ("BAR".equals(chartType) || "GROUPED_BAR".equals(chartType) || "BAR2".equals(chartType) || "GROUPED_BAR2".equals(chartType) || "STACKED_BAR".equals(chartType) || "STACKED_BAR2".equals(chartType) || "ORDER".equals(chartType)) {
                    AAChartView aaChartView = new AAChartView(this);
                    // The chart view gets the content's component id;
                    // chartViewMoveOverEventMessage starts a filter request only when the event
                    // carries a non-null componentId.
                    aaChartView.setComponentId(content.getComponentId());
                    aaChartView.aa_drawChartWithChartModel(ChartBuilder.buildChart(chartType, result, content, chartTitle, dateType));
                    aaChartView.setLayoutParams(lp);
                    aaChartView.setAAChartViewCallBack(this);
                    layout.addView(aaChartView);
                } else if ("PIE".equals(chartType)) {
                    AAChartView aaChartView = new AAChartView(this);
                    AAChartModel aaChartModel = ChartBuilder.buildPieChart(content, chartTitle, result);
                    // The labels are taken from each result row's "name" entry in row order, so
                    // rows {name:"A"}, {name:"B"} give ["A","B"]; a row whose name is not a String
                    // fails the cast.
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        HashMap<String, Object> value = result.get(i);
                        names.add(((String) value.get("name")));
                    }
                    aaChartView.setResultName(names);
                    aaChartView.setComponentId(content.getComponentId());
                    aaChartView.setLayoutParams(lp);
                    aaChartView.aa_drawChartWithChartModel(aaChartModel);
                    aaChartView.setAAChartViewCallBack(this);
                    layout.addView(aaChartView);
                } else if ("FUNNEL".equals(chartType)) {
                    AAChartView aaChartView = new AAChartView(this);
                    AAChartModel aaChartModel = ChartBuilder.buildFunnelChart(content, chartTitle, result);
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        HashMap<String, Object> value = result.get(i);
                        names.add(((String) value.get("name")));
                    }
                    aaChartView.setResultName(names);
                    aaChartView.setComponentId(content.getComponentId());
                    aaChartView.setLayoutParams(lp);
                    aaChartView.aa_drawChartWithChartModel(aaChartModel);
                    aaChartView.setAAChartViewCallBack(this);
                    layout.addView(aaChartView);
                } else if ("STACKED_LINE".equals(chartType) || "LINE".equals(chartType)) {
                    AAChartView aaChartView = new AAChartView(this);
                    // 创建折线图配置
                    AAChartModel aaChartModel = ChartBuilder.buildChart(chartType, result, content, chartTitle, dateType);
                    aaChartView.setComponentId(content.getComponentId());
                    aaChartView.setLayoutParams(lp);
                    aaChartView.aa_drawChartWithChartModel(aaChartModel);
                    aaChartView.setAAChartViewCallBack(this);
                    layout.addView(aaChartView);
                } else {
                    resultNullLayout.setVisibility(View.VISIBLE);
                    chartParentLayout.setVisibility(View.GONE);
                    resultNullTitle.setText(LanguageManager.getString("notSupportThisAnalysisTypeOrNoData"));
                    chartContainer.addView(chartView);
                    return;
                }
                // Clears whatever the inflated layout placed in the frame before the wrapper with
                // the chart goes in.
                chartParentLayout.removeAllViews();
                chartParentLayout.addView(layout);
                chartContainer.addView(chartView);
            }

        } else {
            resultNullLayout.setVisibility(View.VISIBLE);
            chartParentLayout.setVisibility(View.GONE);
            resultNullTitle.setText(LanguageManager.getString("noDataForThisAnalysis"));
            chartContainer.addView(chartView);
        }
    }


    /**
     * Nothing is needed once the chart has loaded.
     */
    @Override
    public void chartViewDidFinishLoad(AAChartView aaChartView) {

    }

    /**
     * Logs the touched point and, if the gate is open and the event has a component id, starts a
     * drill-down request for that category and series name. offset is dereferenced for the log
     * line on every event.
     */
    @Override
    public void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel aaMoveOverEventMessageModel) {
        String componentId = aaMoveOverEventMessageModel.componentId;
        String category = aaMoveOverEventMessageModel.category;
        String name = aaMoveOverEventMessageModel.name;
        AbstractMap offset = aaMoveOverEventMessageModel.offset;
        Double index = aaMoveOverEventMessageModel.index;
        Double x = aaMoveOverEventMessageModel.x;
        Double y = aaMoveOverEventMessageModel.y;
        LogUtils.debug("AAMoveOverEventMessageModel", "category ：" + category + " name ：" + name + " index ：" + index + " x ：" + x + " y ：" + y + " offset ：" + offset.toString());
        if (componentId != null && canHandleMoveOver) {
            // Closes the gate before sending, so further touch events during the request are
            // dropped.
            canHandleMoveOver = false;
            loadChartFilter(componentId, category, name);
        }
    }

    /**
     * Sends the component id with the category as "name" and the series name as "sName". For
     * example, category "East" and series "Revenue" give name=East and sName=Revenue, and the list
     * opened on success is titled "Revenue-East". A reply of the form
     * {"success":{"entity":...,"filter":...}} becomes a filtered Content opened through
     * openContent.
     */
    public final void loadChartFilter(String componentId, final String category, final String name) {
        RequestParams params = new RequestParams();
        params.add("id", componentId);
        params.add("name", category);
        params.add("sName", name);
        ApiClient.sendRequest("mobileHome/getChartFilter", params, new WiseResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(i, headers, bytes, throwable);
                canHandleMoveOver = true;
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.debug("getChartFilter", s);
                // Server-side errors are toasted and the gate is reopened; nothing opens.
                if (JsonUtils.isErrorResponse(s)) {
                    Toast.makeText(ChartViewFullScreenActivity.this, JsonUtils.getErrorMessage(s), Toast.LENGTH_SHORT).show();
                    canHandleMoveOver = true;
                } else if (JsonUtils.isValidJson(s)) {
                    canHandleMoveOver = true;
                    // A valid reply without a "success" key only reopens the gate.
                    if (JsonUtils.hasKey(s, "success")) {
                        Map<String, Map<String, String>> value = JsonUtils.fromJson(s, new TypeToken<Map<String, Map<String, String>>>() {
                        });
                        Map<String, String> valueMap = value.get("success");
                        Content mcontent = new Content();
                        mcontent.setEntityName(valueMap.get("entity"));
                        mcontent.setFilterSql(valueMap.get("filter"));
                        // The filtered list title is the series name, a hyphen, then the category.
                        mcontent.setName(name + "-" + category);
                        // Passing true makes openContent attach the filter SQL and the title to
                        // the target screen.
                        openContent(mcontent, true);
                    }
                }
            }
        });
    }

    /**
     * Routes an entity name to its list screen. Account and Contact open
     * AccountOrContactListActivity directly when filtered, and go through a server privilege check
     * otherwise. Every other name maps to a fixed screen, falling back to CustomizeActivity with
     * the entity name. The filter extras use the same two keys in both paths.
     */
    public final void openContent(final Content content, boolean isNeedFilter) {
        String name = content.getEntityName();
        if ("Account".equals(name) || "Contact".equals(name)) {
            if (isNeedFilter) {
                Intent intent = new Intent(ChartViewFullScreenActivity.this, AccountOrContactListActivity.class);
                intent.putExtra("homeFilterSql", content.getFilterSql());
                intent.putExtra("homeFilterName", content.getName());
                intent.putExtra("entityName", name);
                startActivity(intent);
            } else {
                // The unfiltered path starts nothing right away; the screen opens from the
                // privilege check's callback.
                openEntityWithPrivilege(name);
            }
        } else {
            Intent intent;
            // Several entity names open MainWorkActivity, and the "fragment" extra picks the list
            // it shows; Task and Approval pass their own names as the value.
            if ("Document".equals(name)) {
                intent = new Intent(ChartViewFullScreenActivity.this, FileActivity.class);
            } else if ("Fresh".equals(name)) {
                intent = new Intent(ChartViewFullScreenActivity.this, MainWorkActivity.class);
                intent.putExtra("fragment", "FeedList");
            } else if ("WorkReport".equals(name)) {
                intent = new Intent(ChartViewFullScreenActivity.this, MainWorkActivity.class);
                intent.putExtra("fragment", "WorkReportList");
            } else if ("Activity".equals(name)) {
                intent = new Intent(ChartViewFullScreenActivity.this, MainWorkActivity.class);
                intent.putExtra("fragment", "EventListInformation");
            } else if ("Task".equals(name) || "Approval".equals(name)) {
                intent = new Intent(ChartViewFullScreenActivity.this, MainWorkActivity.class);
                intent.putExtra("fragment", name);
            } else if ("AccountPool".equals(name)) { // 公海
                intent = new Intent(ChartViewFullScreenActivity.this, CRMActivity.class);
                intent.putExtra("entityName", "AccountPool");
            } else if ("Attendance".equals(name)) {
                // 考勤
                if (WiseApplication.getInstance() != null && WiseApplication.isTmSignInEnabled()) {
                    intent = new Intent(ChartViewFullScreenActivity.this, TMSignInOutActivity.class);
                } else {
                    intent = new Intent(ChartViewFullScreenActivity.this, FragmentsStorageActivity.class);
                    intent.putExtra("flag", "2");
                }
            } else if ("User".equals(name)) {
                // 通讯录
                intent = new Intent(ChartViewFullScreenActivity.this, FragmentsStorageActivity.class);
                intent.putExtra("flag", "3");
            } else if ("Notification".equals(name)) {
                // 我的消息
                intent = new Intent(ChartViewFullScreenActivity.this, MyMessageActivity.class);
            } else if ("EventCalendar".equals(name)) { // 日历
                intent = new Intent(ChartViewFullScreenActivity.this, CalendarEventActivity.class);
            } else {
                // Any name not listed above, including null, is treated as a customized entity.
                intent = new Intent(ChartViewFullScreenActivity.this, CustomizeActivity.class);
                intent.putExtra("entityName", name);
            }

            // Entity screens that take the home filter read it from these two extras.
            if (isNeedFilter) {
                intent.putExtra("homeFilterSql", content.getFilterSql());
                intent.putExtra("homeFilterName", content.getName());
            }

            startActivity(intent);
        }
    }

    /**
     * Asks mobileApp/checkPrivileges about a list holding the READ_CONTACT code and reads the
     * reply as a map from code to boolean. Account opens the CRM client list whatever the answer
     * and forwards the flag; Contact opens only when the flag is true and otherwise shows a
     * no-privilege toast. An error reply only shows its message, with an empty default.
     */
    public final void openEntityWithPrivilege(final String name) {
        List<Integer> pCodes = new ArrayList<>();
        pCodes.add(Privileges.READ_CONTACT.getCode());
        RequestParams params = new RequestParams();
        params.put("pCodeList", JsonUtils.toJson(pCodes));
        ApiClient.sendRequest("mobileApp/checkPrivileges", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (JsonUtils.isErrorResponse(response)) {
                    Toast.makeText(ChartViewFullScreenActivity.this, JsonUtils.getErrorMessageWithDefault(response, ""),
                            Toast.LENGTH_SHORT).show();
                } else if (JsonUtils.isValidJson(response)) {
                    Map<Integer, Boolean> map = JsonUtils.fromJson(response,
                            new TypeToken<Map<Integer, Boolean>>() {
                            });

                    // Stays false when the reply parses to null, which denies Contact.
                    boolean isReadContact = false;

                    if (map != null) {
                        // The flag is read from the reply under key 602, unboxed from Boolean into
                        // the local.
                        isReadContact = map.get(602);
                    }
                    if ("Account".equals(name)) {
                        Intent intent = new Intent(ChartViewFullScreenActivity.this, CRMActivity.class);
                        intent.putExtra("flag", "client");
                        intent.putExtra("isReadContact", isReadContact);
                        startActivity(intent);
                    } else if ("Contact".equals(name)) {
                        if (!isReadContact) {
                            Toast.makeText(ChartViewFullScreenActivity.this, LanguageManager.getString("noPrivilegeOperation"), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(ChartViewFullScreenActivity.this, CRMActivity.class);
                            intent.putExtra("flag", "contacter");
                            intent.putExtra("isReadContact", isReadContact);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the analysis table HTML template with tableValue through String.format, so the
     * template acts as a format string whose placeholder takes the value. The page is loaded as
     * inline data with no base URL.
     */
    public final void loadTargetTableChart() {
        titleView.setText(targetName);

        String HEADER = StatisticAnalysisActivity.readAnalysisTableHtml(this);
        String html = String.format(HEADER, tableValue);
        webView.getSettings().setDefaultTextEncodingName("UTF -8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loading so scripts on the page can reach the target id and name
        // through the decoObject name.
        webView.addJavascriptInterface(new DecoObject(ChartViewFullScreenActivity.this, targetId, targetName), "decoObject");
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Shows a saved table only when its type is non-null and its table text is neither empty nor
     * holding the fixed no-data phrase; in every other case nothing loads and the title stays
     * empty.
     */
    public final void loadTableChart() {
        if (tableBean != null) {
            String chartType = tableBean.getValue().getType();
            // The table markup is read from the result map under "table" and cast to String.
            String table = (String) tableBean.getValue().getResult().get("table");
            boolean chartDataIsValid = !(StringUtils2.isEmpty(table) || table.contains("此分析暂无数据"));
            String chartTitle = tableBean.getValue().getPortalName();
            if (chartType != null) {
                if (chartDataIsValid) {
                    titleView.setText(chartTitle);

                    String HEADER = StatisticAnalysisActivity.readAnalysisTableHtml(this);
                    String html = String.format(HEADER, table);
                    webView.getSettings().setDefaultTextEncodingName("UTF -8");
                    webView.getSettings().setJavaScriptEnabled(true);
                    // The page's decoObject carries the bean id and the portal name used as the
                    // title.
                    webView.addJavascriptInterface(new DecoObject(ChartViewFullScreenActivity.this, tableBean.getId(), chartTitle), "decoObject");
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
            }
        }
    }

    /**
     * Loads a remote chart page; nothing happens without a URL. Once a URL is present,
     * newChartContent must be non-null, because its name and component id are read.
     */
    public final void loadNewChart() {
        if (chartViewUrl != null) {
            String chartName = newChartContent.getName();
            titleView.setText(chartName);

            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript may open windows on its own, and a plain WebChromeClient is installed so
            // browser-chrome events from the page have a handler.
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setNestedScrollingEnabled(true);
            webView.addJavascriptInterface(new DecoObject(ChartViewFullScreenActivity.this,
                    newChartContent.getComponentId(), newChartContent.getName()), "decoObject");
            webView.loadUrl(chartViewUrl);
        }
    }

    /**
     * Installs a client that only logs: finished pages, load errors and SSL errors. Loading
     * behaviour itself stays with the WebViewClient defaults.
     */
    public final void setupWebViewClient() {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.debug("ChartFullScreen", "onPageFinished: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Each part falls back to an empty string when null, so the log line is built even
                // without a request or an error object; the error appears as code/description.
                String failedUrl = request != null ? String.valueOf(request.getUrl()) : "";
                String errorInfo = error != null ? (error.getErrorCode() + "/" + error.getDescription()) : "";
                LogUtils.error("ChartFullScreen", "onReceivedError: " + failedUrl + " -> " + errorInfo);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Calling super hands the SSL error to the default WebViewClient handling, which
                // cancels the load.
                String sslUrl = error != null ? error.getUrl() : "";
                LogUtils.error("ChartFullScreen", "onReceivedSslError: " + sslUrl);
                // 生产环境不要调用 handler.proceed() 忽略证书错误
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * Teardown order: stop loading, switch to a blank page, clear history, detach from the parent,
     * drop child views, then destroy. Detaching first keeps a destroyed view out of the hierarchy.
     * Any exception is ignored so super.onDestroy still runs, and the field is set to null so
     * later lifecycle calls skip the view.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.clearHistory();
                ViewParent parent = webView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception ignore) {
            }
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Forwards the pause to the WebView after super; the null check covers a view already released
     * in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Resumes the WebView together with the activity, under the same null guard as onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
