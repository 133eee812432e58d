/*
 * Shows a statistics screen in which the user picks an analysis from a two-level drop-down menu of
 * catalogs and their analyses, and the result appears as a chart, an HTML table or a message.
 * Loading runs as a chain of server posts: catalogs are fetched first, then the analyses of the
 * first catalog, then the first analysis is executed and rendered. The fields catalogs, analyses
 * and currentCatalogName hold the latest server lists and are read by the menu listeners, so menu
 * positions always index into whichever lists were loaded last. Tapping a chart point calls
 * openChartFilter, which asks the server for an entity and filter and opens the matching list
 * screen.
 */
package com.velnorel.android.activity.statisticanalysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAMoveOverEventMessageModel;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.common.CRMActivity;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.common.FileActivity;
import com.velnorel.android.activity.common.FragmentsStorageActivity;
import com.velnorel.android.activity.common.MainWorkActivity;
import com.velnorel.android.activity.common.MyMessageActivity;
import com.velnorel.android.activity.crm.account.AccountOrContactListActivity;
import com.velnorel.android.activity.crm.event.CalendarEventActivity;
import com.velnorel.android.model.crm.Content;
import com.velnorel.android.model.webview.DecoObject;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.ChartBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Home StatisticAnalysis Display screen.
 */
public class StatisticAnalysisActivity extends BaseActivity implements AAChartView.AAChartViewCallBack {

    private ImageView backButton;
    private TextView noChartText;
    private LinearLayout noChartLayout;
    /**
     * Drop-down menu host; its single tab holds middleView, and its title shows the selected
     * analysis name.
     */
    private ExpandTabView expandTab;
    private FrameLayout chartContainer;
    private WebView tableWebView;
    /**
     * Two-level menu view: groups are catalogs and child items are the analysis names of a
     * catalog.
     */
    private ViewMiddle middleView;
    /**
     * Views registered as menu tabs; indexOfTab looks up a view here by reference, so middleView
     * must be added before selectTab can find its tab position.
     */
    private ArrayList<View> tabViews = new ArrayList<View>();
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private SparseArray<LinkedList<String>> groupAnalysisNames = new SparseArray<LinkedList<String>>();//level2 group analysis name List
    /**
     * Catalog rows as returned by the server, each read through the keys "id" and "name"; menu
     * group positions index into this list.
     */
    private ArrayList<HashMap<String,String>> catalogs = new ArrayList<HashMap<String, String>>();//Analysis classification list
    /**
     * Analysis rows of the most recently loaded catalog, read through "id" and "name"; selectTab
     * indexes into this list, so it always refers to the catalog fetched last.
     */
    private ArrayList<HashMap<String,String>> analyses = new ArrayList<HashMap<String,String>>();//Analysis of the corresponding classification list
    /**
     * Name of the catalog whose analyses were last requested; it is overwritten before each
     * analyses request is sent.
     */
    private String currentCatalogName = "";//Certain classification currently selected

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistic_analysis_list_activity);

		/* Return button*/
		backButton = (ImageView) findViewById(R.id.statistic_analysis_list_activity_return);
		//Menu control
		expandTab = (ExpandTabView) findViewById(R.id.statistic_analysis_list_activity_expandtab_view);
		chartContainer = (FrameLayout) findViewById(R.id.statistic_analysis_list_activity_lay_chart);
		noChartText = (TextView) findViewById(R.id.statistic_analysis_list_activity_no_chart_view);
		noChartLayout = (LinearLayout) findViewById(R.id.statistic_analysis_list_activity_no_chart_view_layout);
        tableWebView = (WebView) findViewById(R.id.statistic_analysis_list_activity_table_webview);

        ((TextView) findViewById(R.id.statistic_analysis_list_activity_top_title_tv)).setText(LanguageManager.translate("statisticalAnalysis"));

		// initExpandTab must run before bindListeners because the listeners are attached to the
		// middleView it creates.
		initExpandTab();
		bindListeners();
	}

	/**
	 * Builds the drop-down menu and starts loading the catalogs.
	 */
	private void initExpandTab() {
		// The menu view is created before loadCatalogs so the response handler, which fills it,
		// never sees a null middleView.
		middleView = new ViewMiddle(this);
		loadCatalogs();
		tabViews.add(middleView);
		ArrayList<String> list = new ArrayList<String>();
		list.add(LanguageManager.translate("statisticalAnalysis"));
		// The menu has exactly one tab, whose title text comes from the translated label and whose
		// content is middleView.
		expandTab.setValue(list, tabViews);
		expandTab.setTitle(middleView.getShowText(), 0);
	}

	/**
	 * Get all categories of analysis.
	 */
	private void loadCatalogs(){
		HttpUtils.post("mobileAnalysis/getCatalogs", new RequestParams(), new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtils.debug("Catalogs", response);
				// On a server error only a toast is shown; the catalog list and menu keep their
				// previous contents.
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(StatisticAnalysisActivity.this, JsonUtils.getErrorMessage(response, ""));
				} else {
					catalogs = JsonUtils.fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {});
					// The groups are set even when parsing yields null or an empty list; only a
					// non-empty list starts the next step of the chain.
					middleView.setGroupsData(catalogs);
					if (catalogs != null && !catalogs.isEmpty()) {
						// The first catalog is loaded automatically, so the screen opens with the
						// first analysis of the first catalog already shown.
						loadAnalysisList(catalogs.get(0).get("id"), catalogs.get(0).get("name"));
					}
				}
			}
		});
	}

	/**
	 * Get all specific analysis of the category.
	 * @param catalogId category id
	 */
	private void loadAnalysisList(final String catalogId, final String catalogName){
		// Recorded before the request so the name matches the catalog being loaded even if the
		// response fails.
		currentCatalogName = catalogName;
		RequestParams requestParams = new RequestParams();
		requestParams.put("catalogId", catalogId);
		HttpUtils.post("mobileAnalysis/getAnalysisByCatalogId", requestParams, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtils.debug("Catalogs", response);
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(StatisticAnalysisActivity.this, JsonUtils.getErrorMessage(response, ""));
				} else {
					analyses = JsonUtils.fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {});
					// An empty or null analysis list leaves the menu children, the tab title and
					// the displayed result unchanged.
					if (analyses != null && analyses.size() > 0) {
						LinkedList<String> data = new LinkedList<String>();
						for (HashMap<String, String> analysis : analyses) {
							data.add(analysis.get("name"));
						}
						// Children are always placed under group 0, which matches the first
						// catalog that loadCatalogs passes here.
						middleView.setChildItems(0, data);
                        // Marks the catalog and its first analysis as selected in the menu, then
                        // mirrors that analysis name in the tab title before executing it.
                        middleView.selectByNames(catalogName, analyses.get(0).get("name"));
                        expandTab.setTitle(analyses.get(0).get("name"), 0);
                        loadAnalysis(analyses.get(0).get("id"), analyses.get(0).get("name"));
                    }
				}
			}
		});
	}

	/**
	 * Get data for a single analysis.
	 * @param analysisId analyses id
	 */
	private void loadAnalysis(final String analysisId, final String analysisName){
		RequestParams requestParams = new RequestParams();
		requestParams.put("analysisId", analysisId);
		HttpUtils.post("mobileAnalysis/execute", requestParams, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtils.debug("Catalogs", response);
				// Any response that is not JSON, or that carries an error, falls to the final
				// else, which shows a toast plus the translated "obtainError" message in place of
				// the chart.
				if (JsonUtils.isJson(response) && !JsonUtils.hasError(response)) {
					Content content = new Content();
					content.setName(analysisName);
					// The response supplies the display type, the result payload as a string, and
					// sName, which is passed on to the chart builders and the table bridge object.
					String type = JsonUtils.getString(response, "type");
					String resultData = JsonUtils.getString(response, "result");
                    String sName = JsonUtils.getString(response, "sName");
					String chartName = currentCatalogName + " -- " + analysisName; // Chart title, classification - analysis name.
					// Empty text, an empty JSON array, or a result containing the fixed text in
					// this condition all count as no data and show the translated no-data message
					// instead of a chart or table.
					if (resultData != null && ("".equals(resultData) || "[]".equals(resultData) || resultData.contains("此分析暂无数据"))) {
						noChartLayout.setVisibility(View.VISIBLE);
						noChartText.setVisibility(View.VISIBLE);
						chartContainer.setVisibility(View.GONE);
						tableWebView.setVisibility(View.GONE);
						noChartText.setText(LanguageManager.translate("noDataForThisAnalysis"));
					} else if (type != null) {
                        if ("TABLE".equals(type)) {
                            noChartLayout.setVisibility(View.VISIBLE);
                            chartContainer.setVisibility(View.GONE);
                            // The asset template is filled with the raw result string through
                            // String.format, so the template's format placeholder receives the
                            // table data and any literal percent sign in it must be escaped.
                            String html = String.format(readAnalysisTableHtml(StatisticAnalysisActivity.this), resultData);
                            noChartText.setVisibility(View.GONE);
                            tableWebView.setVisibility(View.VISIBLE);
                            tableWebView = (WebView) findViewById(R.id.statistic_analysis_list_activity_table_webview);

                            tableWebView.getSettings().setDefaultTextEncodingName("UTF -8");
                            tableWebView.getSettings().setJavaScriptEnabled(true);
                            // The bridge object is exposed to the page's JavaScript under the name
                            // "decoObject" and carries the analysis id and sName for calls made
                            // from the table.
                            tableWebView.addJavascriptInterface(new DecoObject(StatisticAnalysisActivity.this, analysisId, sName), "decoObject");
                            tableWebView.loadData(html, "text/html; charset=UTF-8", null);
                            tableWebView.reload();
                        } else {
                            // Starts as an empty list, so for an empty type nothing is parsed;
                            // that case then matches no chart branch and ends in the
                            // unsupported-type message.
                            ArrayList<HashMap<String, Object>> analysis = new ArrayList<HashMap<String, Object>>();
                            if (!"".equals(type)) {
                                analysis = JsonUtils.fromJson(resultData, new TypeToken<ArrayList<HashMap<String, Object>>>() {});
                            }
                            noChartLayout.setVisibility(View.GONE);
                            chartContainer.setVisibility(View.VISIBLE);
                            // Every chart gets full width and a fixed height of 1600 pixels.
                            RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, 1600);

                            LinearLayout mLinearLayout = new LinearLayout(StatisticAnalysisActivity.this);
                            mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            mLinearLayout.setPadding(0, 0, 0, 0);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(3, 1, 3, 1);

                            // The chart sits in mLinearLayout, which is wrapped in a horizontal
                            // row with margins of 3 left and right and 1 top and bottom; that row
                            // becomes the only child of chartContainer.
                            LinearLayout subLinearLayout = new LinearLayout(StatisticAnalysisActivity.this);
                            subLinearLayout.setLayoutParams(params);
                            subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                            // The bar family and ORDER are all built by the generic buildChart
                            // from the type string, so adding another type that buildChart handles
                            // only requires extending this condition.
                            if ("BAR".equals(type) || "GROUPED_BAR".equals(type) || "BAR2".equals(type)
                                    || "GROUPED_BAR2".equals(type) || "STACKED_BAR".equals(type)
                                    || "STACKED_BAR2".equals(type)
                                    || "ORDER".equals(type)) {

                                AAChartView aaChartView = new AAChartView(StatisticAnalysisActivity.this);
                                // The component id is the analysis id;
                                // chartViewMoveOverEventMessage reads it back from the event and
                                // passes it to openChartFilter as the chart id.
                                aaChartView.setComponentId(analysisId);
                                AAChartModel aaChartModel = ChartBuilder.buildChart(type, analysis, content, sName);
                                aaChartView.aa_drawChartWithChartModel(aaChartModel);
                                aaChartView.setLayoutParams(parm);
                                aaChartView.setAAChartViewCallBack(StatisticAnalysisActivity.this);
                                mLinearLayout.addView(aaChartView);

                            } else if ("PIE".equals(type)) {
                                AAChartView aaChartView = new AAChartView(StatisticAnalysisActivity.this);
                                AAChartModel aaChartModel = ChartBuilder.buildPieChart(content, sName, analysis);
                                // The slice names are collected in the same order as the result
                                // rows, so index i of resultName corresponds to row i of the data;
                                // for example, rows named A and B give [A, B].
                                List<String> resultName = new ArrayList<>();
                                for (int i = 0; i < analysis.size(); i++) {
                                    resultName.add((String) analysis.get(i).get("name"));
                                }
                                aaChartView.setResultName(resultName);
                                aaChartView.setComponentId(analysisId);
                                aaChartView.setLayoutParams(parm);
                                aaChartView.aa_drawChartWithChartModel(aaChartModel);
                                aaChartView.setAAChartViewCallBack(StatisticAnalysisActivity.this);
                                mLinearLayout.addView(aaChartView);

                            } else if ("FUNNEL".equals(type)) {
                                AAChartView aaChartView = new AAChartView(StatisticAnalysisActivity.this);
                                AAChartModel aaChartModel = ChartBuilder.buildFunnelChart(content, sName, analysis);
                                // Same name collection as the pie branch, kept in row order so
                                // each funnel stage lines up with its row name.
                                List<String> resultName = new ArrayList<>();
                                for (int i = 0; i < analysis.size(); i++) {
                                    resultName.add((String) analysis.get(i).get("name"));
                                }
                                aaChartView.setResultName(resultName);
                                aaChartView.setComponentId(analysisId);
                                aaChartView.setLayoutParams(parm);
                                aaChartView.aa_drawChartWithChartModel(aaChartModel);
                                aaChartView.setAAChartViewCallBack(StatisticAnalysisActivity.this);
                                mLinearLayout.addView(aaChartView);

                            } else if ("STACKED_LINE".equals(type) || "LINE".equals(type)) {
                                AAChartView aaChartView = new AAChartView(StatisticAnalysisActivity.this);
                                AAChartModel aaChartModel = ChartBuilder.buildChart(type, analysis, content, sName);
                                aaChartView.setComponentId(analysisId);
                                aaChartView.setLayoutParams(parm);
                                aaChartView.aa_drawChartWithChartModel(aaChartModel);
                                aaChartView.setAAChartViewCallBack(StatisticAnalysisActivity.this);
                                mLinearLayout.addView(aaChartView);

                            } else {
                                //Unknown chart type
                                noChartLayout.setVisibility(View.VISIBLE);
                                chartContainer.setVisibility(View.GONE);
                                noChartText.setVisibility(View.VISIBLE);
                                tableWebView.setVisibility(View.GONE);
                                noChartText.setText(LanguageManager.translate("notSupportThisAnalysisTypeOrNoData"));
                                // Returns before the container is cleared, so the views of an
                                // earlier chart remain inside chartContainer but are hidden by the
                                // GONE visibility set above.
                                return;
                            }
                            subLinearLayout.addView(mLinearLayout);
                            // Old chart views are removed first so that only the current analysis
                            // is ever shown.
                            chartContainer.removeAllViews();
                            chartContainer.addView(subLinearLayout);
                        }
					}
				} else {
					ToastUtils.showToast(StatisticAnalysisActivity.this, JsonUtils.getErrorMessage(response, ""));
					noChartLayout.setVisibility(View.VISIBLE);
					chartContainer.setVisibility(View.GONE);
					noChartText.setVisibility(View.VISIBLE);
					tableWebView.setVisibility(View.GONE);
					noChartText.setText(LanguageManager.translate("obtainError"));
				}
			}
		});
	}

    /**
     * Reads the AnalysisTable.html asset line by line and joins the lines without line breaks, so
     * the template must not depend on newlines; any read failure is printed and yields an empty
     * string, which makes the table page empty.
     */
    public static String readAnalysisTableHtml(Context context) {
        try {
            String info;
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("AnalysisTable.html"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder result = new StringBuilder();
            while((info=bufReader.readLine())!=null){
                result.append(info);
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void chartViewDidFinishLoad(AAChartView aaChartView) {
    }

    @Override
    public void chartViewMoveOverEventMessage(AAChartView aaChartView, AAMoveOverEventMessageModel messageModel) {
        // The event fields come from the chart view; the component id is the analysis id assigned
        // when the chart was built.
        String componentId = messageModel.componentId;
        String category = messageModel.category;
        String name = messageModel.name;
        @SuppressWarnings("rawtypes")
		LinkedTreeMap offset = messageModel.offset;
        Double index = messageModel.index;
        Double x = messageModel.x;
        Double y = messageModel.y;

        LogUtils.debug("AAMoveOverEventMessageModel",
                "category ：" + category
                        + " name ：" + name
                        + " index ：" + index
                        + " x ：" + x
                        + " y ：" + y
                        + " offset ：" + offset.toString());

        // Only charts that carry a component id open the filter screen; the tapped category
        // becomes the name sent to the server and the series name becomes sName, with idOutside
        // false.
        if (componentId != null) {
            openChartFilter(this, componentId, category, name, false);
        }
    }

	private void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Choosing an analysis in the menu closes the menu, updates the tab title and executes
		// that analysis.
		middleView.setOnPlateSelectListener(new ViewMiddle.OnPlateSelectListener() {
			@Override
			public void onPlateSelected(String plateName, int groupPosition) {
				selectTab(middleView, plateName, groupPosition);
			}
		});

		// Choosing a catalog group only fetches and fills that group's child analyses; unlike
		// loadAnalysisList it does not select or execute any analysis.
		middleView.setOnEaraSelectListener(new ViewMiddle.OnAreaSelectListener() {

			@Override
			public void onItemSelected(final int position) {
				// The position indexes the catalogs list, which matches the menu groups because
				// both come from the same setGroupsData call.
				final HashMap<String, String> catalog = catalogs.get(position);
				// Updated at selection time, before the response arrives, so a later chart title
				// uses this catalog even if the request fails.
				currentCatalogName = catalog.get("name");
				RequestParams requestParams = new RequestParams();
				requestParams.put("catalogId", catalog.get("id"));
				HttpUtils.post("mobileAnalysis/getAnalysisByCatalogId", requestParams, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.debug("Catalogs", response);
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(
									StatisticAnalysisActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							// Replaces the shared analyses list, so later child positions passed
							// to selectTab index into this catalog's analyses.
							analyses = JsonUtils.fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {});
							LinkedList<String> data = new LinkedList<String>();
							for (HashMap<String, String> analysis : analyses) {
								data.add(analysis.get("name"));
							}
							// Children are placed under the tapped group position, unlike the
							// initial load, which always uses group 0.
							middleView.setChildItems(position, data);
						}
					}
				});
			}
		});
	}

	/**
	 * Closes the menu, updates the tab title and loads the selected analysis.
	 *
	 * @param mView
	 *            menu view that was used
	 * @param selectName
	 *            name of the selected analysis
	 * @param groupPosition
	 *            position of the selected analysis
	 */
	private void selectTab(View mView, String selectName, int groupPosition) {
        // Closes the open drop-down before the title changes so the menu does not stay over the
        // new result.
        expandTab.onPressBack();
        int position = indexOfTab(mView);
        // The title is set only when the menu view is a registered tab and its title differs from
        // the chosen name; for example, choosing the analysis already in the title leaves it as it
        // is.
        if (position >= 0 && !expandTab.getTitle(position).equals(selectName)) {
                expandTab.setTitle(selectName, position);
            }
        // groupPosition is the child index within the analyses list loaded last, and the analysis
        // is executed even when its name already matches the title.
        loadAnalysis(this.analyses.get(groupPosition).get("id"), this.analyses.get(groupPosition).get("name"));
	}

	/**
	 * Get the position in the corresponding menu tab.
	 *
	 * @param mView
	 *            mView
	 * @return returns the position in the corresponding menu tab, or -1.
	 */
	private int indexOfTab(View mView) {
		// Views are compared by reference, so only the exact registered instance matches; with one
		// registered tab the result is 0 or -1.
		int position = -1;
		for (int i = 0; i < tabViews.size(); i++) {
			if (tabViews.get(i) == mView) {
				position = i;
				break;
			}
		}
		return position;

	}

    /**
	 * Press back to close the drop-down menu
	 */
	@Override
	public void onBackPressed() {
		// The activity finishes only when onPressBack returns false; otherwise the back press is
		// used up by the drop-down menu.
		if (!expandTab.onPressBack()) {
			finish();
		}
	}

    /**
     * Open table filter function
     * @param context
     * @param nameOrId
     * @param toWhere
     * @param chartName
     * @param idOutside
     */
    public static void openChartFilter(final Context context, String nameOrId, String toWhere, final String chartName, boolean idOutside)
    {
        // The chart id is always sent; idOutside picks whether toWhere travels as a table filter
        // or as a name sent together with sName.
        RequestParams params = new RequestParams();
        params.add("id", nameOrId);
        if (idOutside) {
//            convert into filtersql
            params.add("tableFilter", toWhere);
        } else {
//            Go to the entry page
            params.add("name", toWhere);
            params.add("sName", chartName);
        }

        // Unlike the analysis calls, this request is sent with GET to a home endpoint, and nothing
        // happens when the response lacks both an error and the "success" key.
        HttpUtils.get("mobileHome/getChartFilter", params, new WiseResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                LogUtils.debug("getChartFilter", response);
                if ((JsonUtils.hasError(response)))
                {
                    ToastUtils.showToast(context, JsonUtils.getMessage(response));
                }
                else if ((JsonUtils.isJson(response) && JsonUtils.hasKey(response, "success")))
                {
                    // The response must be an object of objects; the "success" entry carries the
                    // entity name under "entity" and the filter under "filter".
                    Map<String, Map<String, String>> map = JsonUtils.fromJson(response, new TypeToken<Map<String, Map<String, String>>>()
                    {
                    });
                    Map<String, String> data = map.get("success");
                    Content content = new Content();
                    content.setEntityName(data.get("entity"));
                    content.setFilterSql(data.get("filter"));
                    // The chart name given by the caller becomes the filter name shown on the
                    // target screen.
                    content.setName(chartName);
                    openEntityScreen(context, content);
                }
            }
        });
    }

    /**
     * After conversion into filtersql, go to the entry page
     *
     * @param context
     * @param content
     */
    private static void openEntityScreen(Context context, Content content)
    {
        // Picks the target screen from the entity name; names with no listed case fall to
        // CustomizeActivity with the entity name attached.
        String entityName = content.getEntityName();
        final Intent intent;
        if ("Account".equals(entityName) || "Contact".equals(entityName)) {
//            Accounts, contacts
            intent = new Intent(context, AccountOrContactListActivity.class);
            intent.putExtra("entityName", entityName);
        } else if ("Document".equals(entityName)) {
            intent = new Intent(context, FileActivity.class);
        } else if ("Fresh".equals(entityName)) {
            intent = new Intent(context, MainWorkActivity.class);
            // Activities and feeds share MainWorkActivity and are told apart only by the fragment
            // extra.
            intent.putExtra("fragment", "FeedList");
        } else if ("Activity".equals(entityName)) {
            intent = new Intent(context, MainWorkActivity.class);
            intent.putExtra("fragment", "EventListInformation");
        } else if ("Task".equals(entityName) || "Approval".equals(entityName)) {
            intent = new Intent(context, MainWorkActivity.class);
            // For Task and Approval the entity name itself is passed as the fragment extra.
            intent.putExtra("fragment", entityName);
        } else if ("AccountPool".equals(entityName)) {
            intent = new Intent(context, CRMActivity.class);
            intent.putExtra("entityName", "AccountPool");
        } else if ("Attendance".equals(entityName)) {
            intent = new Intent(context, FragmentsStorageActivity.class);
            // Attendance and User share FragmentsStorageActivity and are told apart only by the
            // flag extra, "2" or "3".
            intent.putExtra("flag", "2");
        } else if ("User".equals(entityName)) {
            intent = new Intent(context, FragmentsStorageActivity.class);
            intent.putExtra("flag", "3");
        } else if ("Notification".equals(entityName)) {
            intent = new Intent(context, MyMessageActivity.class);
        } else if ("EventCalendar".equals(entityName)) {
            intent = new Intent(context, CalendarEventActivity.class);
        } else {
            intent = new Intent(context, CustomizeActivity.class);
            intent.putExtra("entityName", entityName);
        }
        // Every target screen, whichever branch chose it, receives the server filter and the
        // display name through these two extras.
        intent.putExtra("homeFilterSql", content.getFilterSql());
        intent.putExtra("homeFilterName", content.getName());
        context.startActivity(intent);
    }
}
