package com.velnorel.android.model.crm;

import com.velnorel.android.model.ResultFieldBean;

/**
 * One field of a customizable record found by a duplicate check: the same fields as ResultFieldBean
 * (name, label of the field, raw value and the value's display label).
 */
public class ResultCustomFieldBean extends ResultFieldBean {

	private static final long serialVersionUID = 1L;
}
