package com.velnorel.android.activity.statisticanalysis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of tab buttons, each opening its own panel below the row; a second press, or
 * onPressBack, closes it. Panels that are PanelStateListeners are told when they show and hide.
 */
public class ExpandTabView extends LinearLayout {

	private final LinearLayout tabRow;
	private final FrameLayout panel;
	private final ArrayList<ToggleButton> tabs = new ArrayList<ToggleButton>();
	private final ArrayList<View> views = new ArrayList<View>();
	private int openPosition = -1;

	public ExpandTabView(Context context) {
		this(context, null);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(context);
		tabRow.setOrientation(HORIZONTAL);
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		panel = new FrameLayout(context);
		panel.setVisibility(GONE);
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setValue(ArrayList<String> titles, ArrayList<View> tabViews) {
		tabRow.removeAllViews();
		panel.removeAllViews();
		tabs.clear();
		views.clear();
		for (int i = 0; i < titles.size() && i < tabViews.size(); i++) {
			final int position = i;
			ToggleButton tab = new ToggleButton(getContext());
			tab.setText(titles.get(i));
			tab.setTextOn(titles.get(i));
			tab.setTextOff(titles.get(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (openPosition == position) {
						close();
					} else {
						open(position);
					}
				}
			});
			tabs.add(tab);
			tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			View view = tabViews.get(i);
			views.add(view);
			view.setVisibility(GONE);
			panel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setTitle(String title, int position) {
		if (position >= 0 && position < tabs.size()) {
			ToggleButton tab = tabs.get(position);
			tab.setText(title);
			tab.setTextOn(title);
			tab.setTextOff(title);
		}
	}

	public String getTitle(int position) {
		if (position >= 0 && position < tabs.size()) {
			return tabs.get(position).getText().toString();
		}
		return "";
	}

	public boolean isOpen() {
		return openPosition >= 0;
	}

	private void open(int position) {
		close();
		openPosition = position;
		tabs.get(position).setChecked(true);
		View view = views.get(position);
		view.setVisibility(VISIBLE);
		panel.setVisibility(VISIBLE);
		if (view instanceof PanelStateListener) {
			((PanelStateListener) view).onShow();
		}
	}

	private void close() {
		if (openPosition < 0) {
			return;
		}
		View view = views.get(openPosition);
		tabs.get(openPosition).setChecked(false);
		view.setVisibility(GONE);
		panel.setVisibility(GONE);
		openPosition = -1;
		if (view instanceof PanelStateListener) {
			((PanelStateListener) view).onHide();
		}
	}

	/** Closes the open panel; false when none was open. */
	public boolean onPressBack() {
		if (openPosition < 0) {
			return false;
		}
		close();
		return true;
	}
}
