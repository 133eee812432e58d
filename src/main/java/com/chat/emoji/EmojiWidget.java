/*
 * Emoji picker panel built from a ViewPager of seven-column emoji grids, a row of dots and one
 * sliding indicator view. The first bindEditText call builds one grid per EmojiManager page and
 * pads the pager with blank leading and trailing pages. onPageSelected bounces any swipe onto a
 * blank page back to the nearest real page. Grid clicks insert the emoji's span at the cursor, or
 * for the delete key remove a character or a whole bracketed token before it. Scroll offsets slide
 * the indicator in steps of pointSpacing, which is measured once the dots have been laid out.
 */
package com.chat.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiWidget extends RelativeLayout 
	implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener {
	
	private ViewPager viewPager;
	private LinearLayout pointGroup;
	private View pointIndicator;
	
	/**
	 * Null until bindEditText; the click handler writes into this field.
	 */
	private EditText editText;
	
	/**
	 * Ensures setupPages builds the pager only once.
	 */
	private boolean initialized;
	private ArrayList<EmojiGridViewAdapter> gridAdapters;
	private List<View> pageViews;
	private List<List<String>> emojiGroups;
	/**
	 * Index into gridAdapters: the pager position minus one, because position 0 is the blank
	 * leading page.
	 */
	private int currentGroup = 0;
	/**
	 * Pixel distance between the left edges of adjacent dots; zero until onGlobalLayout runs.
	 */
	private int pointSpacing;
	
	public EmojiWidget(Context context) {
		super(context);
		initView(context);
	}

	public EmojiWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmojiWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.emoji_widget_layout, this);
		findViews();
		setListeners();
	}
	
	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.emoji_widget_view_pager);
		pointGroup = (LinearLayout) findViewById(R.id.emoji_widget_index_pager_point_group);
		pointIndicator = findViewById(R.id.emoji_widget_index_pager_point);
	}
	
	private void setListeners() {
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * The first bind builds the pages and dots; later binds only change the target field and keep
	 * the existing pages.
	 */
	public void bindEditText(EditText editText) {
		if (this.editText == null) {
			this.editText = editText;
			setupPages();
			addIndicatorPoints();
		} else {
			this.editText = editText;
		}
	}

	private void addIndicatorPoints() {
		if (pageViews != null) {
			// One dot per page including both blank pages, so with three groups there are five
			// dots and the middle three are visible.
			for (int i = 0; i < pageViews.size(); i ++) {
				View view = new View(getContext());
				view.setBackgroundResource(R.drawable.emoji_group_point_oval);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						DensityUtils.dpToPx(getContext(), 10.0F),
						DensityUtils.dpToPx(getContext(), 10.0F));
				if (i > 0) lp.leftMargin = DensityUtils.dpToPx(getContext(), 5.0F); 
				view.setLayoutParams(lp);
				if (i == 0 || i == pageViews.size() - 1) {
					view.setVisibility(View.INVISIBLE);
				}
				pointGroup.addView(view);
			}
			// Dot positions are only known after layout, so spacing is measured in onGlobalLayout.
			pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	private void setupPages() {
		if (!initialized && editText != null) {
			initialized = true;
			// EmojiManager must be initialised before its pages list is read.
			EmojiManager.getInstance().init(getContext());
			emojiGroups = EmojiManager.getInstance().pages;
			pageViews = new ArrayList<View>();
			// Blank page at position 0, so a swipe past the first group has somewhere to land
			// before bouncing back.
			View leadingPage = new View(getContext());
			leadingPage.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(leadingPage);
			gridAdapters = new ArrayList<EmojiGridViewAdapter>();
			for (int i = 0; i < emojiGroups.size(); i++) {
				GridView view = new GridView(getContext());
				EmojiGridViewAdapter adapter = new EmojiGridViewAdapter(getContext(), emojiGroups.get(i));
				view.setAdapter(adapter);
				gridAdapters.add(adapter);
				view.setOnItemClickListener(this);
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				view.setCacheColorHint(Color.TRANSPARENT);
				view.setNumColumns(7);
				view.setHorizontalSpacing(1);
				view.setVerticalSpacing(1);
				view.setPadding(5, 0, 5, 0);
				view.setSelector(new ColorDrawable(Color.TRANSPARENT));
				view.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setGravity(Gravity.CENTER);
				pageViews.add(view);
			}
			View trailingPage = new View(getContext());
			trailingPage.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(trailingPage);
			viewPager.setAdapter(new EmojiPagerAdapter(pageViews));
			// Starts on the first real group, since position 0 is the blank page.
			viewPager.setCurrentItem(1);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With pointSpacing 30, position 2 and offset 0.5 the margin is 60 + 15 = 75 pixels. The
		// cast requires pointIndicator to sit inside a RelativeLayout.
		int margin = (int) (pointSpacing * position + positionOffset * pointSpacing);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) pointIndicator.getLayoutParams();
		linearParams.leftMargin = margin;

		pointIndicator.setLayoutParams(linearParams);
	}

	@Override
	public void onPageSelected(int position) {
		// For blank pages this value is briefly -1 or one past the last group, but the redirect
		// below selects a real page, and that call sets it again. With three groups, selecting
		// position 4 jumps to 3, so currentGroup becomes 2.
		currentGroup = position - 1;
		if (position == pageViews.size() - 1 || position == 0) {
			if (position == 0) {
				viewPager.setCurrentItem(position + 1);// 第二屏 第一个数据
			} else {
				viewPager.setCurrentItem(position - 1);// 倒数第二屏 最后一个数据
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is picked by currentGroup rather than from parent, so it depends on
		// onPageSelected having tracked the visible page.
		String name = (String) gridAdapters.get(currentGroup).getItem(position);
		if (name.equals("EMOJI_DELETE_NAME")) {
			if (!TextUtils.isEmpty(editText.getText())) {
				int selectionStart = editText.getSelectionStart();// 获取光标的位置
				String body = editText.getText().toString();
				
				// With the cursor at 0 there is nothing before it, so nothing is deleted.
				if (selectionStart > 0) {
					// For "hi[smile]" with the cursor at 9, the character before is "]" and the
					// "[" is found at 2, so delete(2, 9) removes "[smile]". A "]" with no "["
					// before it is removed alone.
					if ("]".equals(body.substring(selectionStart - 1, selectionStart))) {
						int endIndex = body.lastIndexOf("[", selectionStart - 1);
						if (endIndex >= 0) {
							editText.getText().delete(endIndex, selectionStart);
						} else {
							editText.getText().delete(selectionStart - 1, selectionStart);
						}
					} else {
						editText.getText().delete(selectionStart - 1, selectionStart);
					}
				}
			}
		} else {
			SpannableString spannableString = EmojiManager.getInstance().emojiSpan(view.getContext(), name);
			// A null span means EmojiManager produced nothing for the name, so the text is left
			// unchanged.
			if (spannableString != null) {
				int selectionStart = editText.getSelectionStart();// 获取光标的位置
				editText.getText().insert(selectionStart, spannableString);
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		// The listener is removed so spacing is measured once. Dots 0 and 1 always exist because
		// the two blank pages are always added.
		pointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		pointSpacing = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
	}
	
}
