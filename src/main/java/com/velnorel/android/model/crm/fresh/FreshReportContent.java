/*
 * Holds a report's summary text and its plan text as two plain strings, each read and replaced
 * through a getter and a setter.
 */
package com.velnorel.android.model.crm.fresh;

public class FreshReportContent {
	private String sumUp;// 总结
	private String plan;

    public String getSumUp() {
        return sumUp;
    }
    public void setSumUp(String sumUp) {
        this.sumUp = sumUp;
    }
    public String getPlan() {
        return plan;
    }
    public void setPlan(String plan) {
        this.plan = plan;
    }
}
