package com.velnorel.android.adapter;

import android.view.ViewGroup;

/**
 * It represents the section view creator
 */
public interface SectionViewCreator {
	/**
	 * Creates the view group a section is built into.
	 */
	public ViewGroup createSectionView();
}
