package com.velnorel.android.model.crm;

import java.util.List;

/**
 * The answer of mobileHome/getLayoutInfo: the components of a home page panel, each with its
 * place (layout) and what it shows (content).
 */
public class HomePageLayoutInfoBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}
}
