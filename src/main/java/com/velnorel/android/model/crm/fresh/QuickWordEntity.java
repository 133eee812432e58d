/*
 * Mutable pair of a quick-word id and its text content. It can be built empty and filled through
 * the setters, or built with both values at once.
 */
package com.velnorel.android.model.crm.fresh;

public class QuickWordEntity {
	private String quickWordId;// 快速词汇ID
	private String content;// 内容

	public QuickWordEntity() {
		super();
	}

    /**
     * Stores both arguments as given, without checks, so a null id or null content is kept and
     * later returned as null.
     */
    public QuickWordEntity(String quickWordId, String content) {
		this.quickWordId = quickWordId;
		this.content = content;
	}


    public String getQuickWordId() {
        return quickWordId;
    }

    public void setQuickWordId(String quickWordId) {
        this.quickWordId = quickWordId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
