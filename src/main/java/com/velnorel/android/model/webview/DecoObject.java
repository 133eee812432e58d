/*
 * A bridge object exposed to a page's JavaScript, which opens the statistic chart filter screen
 * with the data list that the page passes in.
 */
package com.velnorel.android.model.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.statisticanalysis.StatisticAnalysisActivity;

public class DecoObject {

    private Context context;
    private String id;
    private String name;

    public DecoObject(Context context) {
	this.context = context;
    }

    public DecoObject(Context context, String id, String name) {
	this.context = context;
	this.id = id;
	this.name = name;
    }

    @JavascriptInterface
    public void showDataList(String datalist) {
	// The call is dropped silently unless the application instance exists and the user is logged
	// in. With the one-argument constructor, id and name are passed on as null.
	if (WiseApplication.getInstance() != null && WiseApplication.isLoggedIn()) {
	    StatisticAnalysisActivity.openChartFilter(context, id, datalist, name, true);
	}
    }
}
