package com.velnorel.android.model.generic;

import java.io.Serializable;
import java.util.Map;

/**
 * The texts of one language as the server's language/getLanguage answer gives them: key to text.
 */
public class MultiLanguageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> stringResources;

	public MultiLanguageBean(Map<String, String> stringResources) {
		this.stringResources = stringResources;
	}

	public Map<String, String> getStringResources() {
		return stringResources;
	}
}
