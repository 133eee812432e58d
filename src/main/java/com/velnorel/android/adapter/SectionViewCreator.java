package com.velnorel.android.adapter;

import android.view.ViewGroup;

/**
 * It represents the section view creator
 */
public interface SectionViewCreator {
	/**
	 * Supplies the view group a section is built into.
	 */
	public ViewGroup getViewGroup();
}
