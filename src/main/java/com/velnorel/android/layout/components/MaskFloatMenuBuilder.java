/*
 * Shows a dimmed mask and a sliding menu of entries on top of a ViewGroup or an Activity's content
 * view, and removes them again. Each public show method picks a gravity and hands off to
 * showMaskFloatMenu. That method inflates the mask and menu layouts, fills the menu from a
 * LinkedHashMap, adds both views to the root and starts the enter animations. A mask tap or the
 * close button runs doHide, which animates out and detaches the views 300 ms later, while
 * hideMaskFloatMenu goes through doHideNoAnimation and detaches them at once. All state is static,
 * so only the last shown menu is tracked, through menuShowing, menuGravity and menuRootView.
 */
package com.velnorel.android.layout.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;

import java.util.LinkedHashMap;

public class MaskFloatMenuBuilder {

	/**
	 * Every menu reuses these same static animation instances; this one fades the mask from 0.2 to
	 * full alpha on show, and the OUT one reverses it on hide.
	 */
	private static Animation MASK_IN_ANIMATION = new AlphaAnimation(0.2f, 1.0f);
	
	private static Animation MASK_OUT_ANIMATION = new AlphaAnimation(1.0f, 0.2f);

	/**
	 * Slides the menu from one full own-height below its resting place (Y from 1.0 to 0.0 of its
	 * own height); the OUT version reverses this, and the TOP pair uses -1.0 to come from above
	 * and leave upward.
	 */
	private static Animation MENU_BOTTOM_IN_ANIMATION = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

	private static Animation MENU_BOTTOM_OUT_ANIMATION = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

	private static Animation MENU_TOP_IN_ANIMATION = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

	private static Animation MENU_TOP_OUT_ANIMATION = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

	static {
		// All six animations last 250 ms, which is shorter than the 300 ms delay doHide waits
		// before detaching the views.
		MASK_IN_ANIMATION.setDuration(250);
		MASK_OUT_ANIMATION.setDuration(250);

		MENU_BOTTOM_IN_ANIMATION.setInterpolator(new AccelerateDecelerateInterpolator());
		MENU_BOTTOM_IN_ANIMATION.setDuration(250);

		MENU_BOTTOM_OUT_ANIMATION.setInterpolator(new AccelerateDecelerateInterpolator());
		MENU_BOTTOM_OUT_ANIMATION.setDuration(250);

		MENU_TOP_IN_ANIMATION.setInterpolator(new AccelerateDecelerateInterpolator());
		MENU_TOP_IN_ANIMATION.setDuration(250);

		MENU_TOP_OUT_ANIMATION.setInterpolator(new AccelerateDecelerateInterpolator());
		MENU_TOP_OUT_ANIMATION.setDuration(250);
	}

	/**
	 * Set true at the end of showMaskFloatMenu and reset by either hide path.
	 */
	private static boolean menuShowing = false;
	
	/**
	 * Gravity of the last shown menu; doHide reads it to pick the slide-out direction, using the
	 * bottom slide only for BOTTOM and the top slide for TOP and CENTER_VERTICAL alike.
	 */
	private static int menuGravity = Gravity.BOTTOM;
	
	/**
	 * Root of the last shown menu, which lets the no-argument hide find it; doHide clears it only
	 * in its delayed callback, and doHideNoAnimation leaves it as is.
	 */
	private static ViewGroup menuRootView = null;

	/**
	 * xMargin is in dp and becomes the menu's top margin; map keys become item tags and map values
	 * the visible text, in map order.
	 */
	public static void showTopMaskFloatMenu(ViewGroup rootView, int xMargin,
			LinkedHashMap<String, String> menuItems, View.OnClickListener onItemClickListener) {
		showMaskFloatMenu(rootView, menuItems, onItemClickListener, Gravity.TOP,xMargin);
	}

	public static void showTopMaskFloatMenu(Activity rootActivity,int xMargin,
			LinkedHashMap<String, String> menuItems, View.OnClickListener onItemClickListener) {
		// Uses the Activity's android.R.id.content frame as the root, so the mask and menu are
		// added over the activity's content.
		ViewGroup rootView = (ViewGroup) rootActivity.getWindow()
				.getDecorView().findViewById(android.R.id.content);
		showMaskFloatMenu(rootView, menuItems, onItemClickListener, Gravity.TOP, xMargin);
	}

	public static void showBottomMaskFloatMenu(ViewGroup rootView, int xMargin,
			LinkedHashMap<String, String> menuItems, View.OnClickListener onItemClickListener) {
		showMaskFloatMenu(rootView, menuItems, onItemClickListener, Gravity.BOTTOM, xMargin);
	}

	public static void showBottomMaskFloatMenu(Activity rootActivity,int xMargin,
			LinkedHashMap<String, String> menuItems, View.OnClickListener onItemClickListener) {
		ViewGroup rootView = (ViewGroup) rootActivity.getWindow()
				.getDecorView().findViewById(android.R.id.content);
		showMaskFloatMenu(rootView, menuItems, onItemClickListener, Gravity.BOTTOM,xMargin);
	}

	public static void showCenterMaskFloatMenu(ViewGroup rootView, int xMargin,
			LinkedHashMap<String, String> menuItems, View.OnClickListener onItemClickListener) {
		showMaskFloatMenu(rootView, menuItems, onItemClickListener, Gravity.CENTER_VERTICAL,xMargin);
	}

	public static void showCenterMaskFloatMenu(Activity rootActivity,int xMargin,
			LinkedHashMap<String, String> menuItems, View.OnClickListener onItemClickListener) {
		ViewGroup rootView = (ViewGroup) rootActivity.getWindow()
				.getDecorView().findViewById(android.R.id.content);
		showMaskFloatMenu(rootView, menuItems, onItemClickListener, Gravity.CENTER_VERTICAL,xMargin);
	}
	
	/**
	 * Reads the shared static flag, so it reports on whichever menu was shown last, boxed as a
	 * Boolean.
	 */
	public static Boolean menuIsShowing(){
		return menuShowing;
	}
	
	/**
	 * Removes the menu without animation, first from the given root and then from the stored root.
	 * Either root may be null; when both are the same view, the second pass finds no views and
	 * only resets the flag.
	 */
	public static void hideMaskFloatMenu(ViewGroup rootView){
		if(rootView!=null){
			LinearLayout maskLayout=(LinearLayout)rootView.findViewById(R.id.mask_float_menu_mask_layout);
			LinearLayout menuLayout=(LinearLayout)rootView.findViewById(R.id.mask_float_menu_content_layout);
			doHideNoAnimation(rootView,maskLayout,menuLayout);
		}
		if(menuRootView!=null){
			LinearLayout maskLayout=(LinearLayout)menuRootView.findViewById(R.id.mask_float_menu_mask_layout);
			LinearLayout menuLayout=(LinearLayout)menuRootView.findViewById(R.id.mask_float_menu_content_layout);
			doHideNoAnimation(menuRootView,maskLayout,menuLayout);
		}
	}
	
	/**
	 * Clears only the menu recorded in menuRootView.
	 */
	public static void hideMaskFloatMenu(){
		hideMaskFloatMenu(null);
	}
	
	/**
	 * Null layouts are skipped, so this does nothing harmful when no menu is present, and
	 * menuShowing is reset in every case.
	 */
	private static void doHideNoAnimation(ViewGroup rootView,
			LinearLayout maskLayout,LinearLayout menuLayout){
		if(menuLayout!=null){
			menuLayout.removeAllViews();
			menuLayout.setVisibility(View.GONE);
			rootView.removeView(menuLayout);
		}
		if(maskLayout!=null){
			maskLayout.removeAllViews();
			maskLayout.setVisibility(View.GONE);
			rootView.removeView(maskLayout);
		}
		menuShowing=false;
	}
	
	/**
	 * Starts the out animations and marks both layouts GONE right away; the views stay attached
	 * until the delayed removal.
	 */
	private static void doHide(final ViewGroup rootView,
			final LinearLayout maskLayout,final LinearLayout menuLayout){
		if(menuLayout!=null){
			if(menuGravity==Gravity.BOTTOM){
				menuLayout.startAnimation(MENU_BOTTOM_OUT_ANIMATION);				
			}else{				
				menuLayout.startAnimation(MENU_TOP_OUT_ANIMATION);				
			}
			menuLayout.setVisibility(View.GONE);
		}
		if(maskLayout!=null){
			maskLayout.startAnimation(MASK_OUT_ANIMATION);
			maskLayout.setVisibility(View.GONE);
		}
		
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread that delivers the touch and click events here.
		Handler msgHandler = new Handler();
		// The 300 ms delay outlasts the 250 ms out animations, so the views are detached only
		// after they finish sliding and fading.
		msgHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(menuLayout!=null){
					rootView.removeView(menuLayout);
				}
				if(maskLayout!=null){
					rootView.removeView(maskLayout);
				}
				menuRootView=null;
			}
		}, 300);
		// The flag drops at once, before the views are removed, so menuIsShowing reports false
		// during the out animation.
		menuShowing=false;
	}
	
	/**
	 * rootView and menuItems must be non-null. An empty map yields a menu with no items or
	 * splitters, holding only the inflated layout's own children.
	 */
	private static void showMaskFloatMenu(final ViewGroup rootView,
			LinkedHashMap<String, String> menuItems,
			View.OnClickListener onItemClickListener, int gravity, int xMargin) {
		// Recorded before anything is added, so a later no-argument hide can reach this root.
		menuRootView=rootView;
		final LayoutInflater inflater = LayoutInflater.from(rootView
				.getContext());

		final LinearLayout maskLayout = (LinearLayout) inflater.inflate(
				R.layout.mask_float_menu_mask_layout, null);
		// Drawable alpha runs from 0 to 255, so 80 leaves the mask background about a third
		// opaque.
		maskLayout.getBackground().setAlpha(80);
		final LinearLayout menuLayout = (LinearLayout) inflater.inflate(
				R.layout.mask_float_menu_content_layout, null);
		menuLayout.setGravity(gravity);
		
		menuGravity=gravity;
		
		// Returning true consumes every touch on the mask, so nothing beneath it reacts; only the
		// finger lifting (ACTION_UP) starts the animated hide.
		maskLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果点击了，就隐藏
				if (event.getAction() == MotionEvent.ACTION_UP) {
					doHide(rootView, maskLayout, menuLayout);
				}
				return true;
			}
		});

		int itemSize = menuItems.size();
		int index = 0;
		// index counts from 1, so it equals itemSize on the last entry, and n items get n-1
		// splitters: three items give two splitters.
		for (String key : menuItems.keySet()) {
			index++;

			// Each item and splitter is inserted at childCount minus 2, which keeps map order
			// ahead of the layout's last two children. Starting from T1,T2, item A goes to index
			// 0, a splitter to 1 and item B to 2, giving A,S,B,T1,T2.
			TextView itemView = buildMenuItem(rootView.getContext(), inflater,
					key, menuItems.get(key), onItemClickListener);

			// 插在最后两个元素之前
			menuLayout.addView(itemView, menuLayout.getChildCount() - 2);

			// The item was inflated with a null parent, so it gets its layout params from addView,
			// which is why they are read only after inserting; side margins become dip2px(6) and
			// top and bottom margins 0.
			ViewGroup.MarginLayoutParams itemViewLayoutParams = (ViewGroup.MarginLayoutParams) itemView
					.getLayoutParams();
			int xmargin = DensityUtils.dip2px(rootView.getContext(),6.0f);
			int ymargin = DensityUtils.dip2px(rootView.getContext(),1.0f);

			itemViewLayoutParams.setMargins(xmargin, 0, xmargin, 0);
			itemView.setLayoutParams(itemViewLayoutParams);

			if (index < itemSize) {
				// 添加分隔符
				TextView splitterView = buildMenuSplitter(
						rootView.getContext(), inflater);
				// 插在最后两个元素之前
				menuLayout.addView(splitterView, menuLayout.getChildCount() - 2);
				// The splitter takes the same params object as the item before it, so it gets the
				// same side margins.
				splitterView.setLayoutParams(itemViewLayoutParams);
			}
		}

		// The mask is added before the menu, so the menu is drawn above it.
		rootView.addView(maskLayout);
		rootView.addView(menuLayout);

		maskLayout.startAnimation(MASK_IN_ANIMATION);

		// These params come from the root's addView, and the cast requires the root to produce
		// margin-capable params.
		ViewGroup.MarginLayoutParams menuLayoutLayoutParams = (ViewGroup.MarginLayoutParams) menuLayout
				.getLayoutParams();
		
		// Example: xMargin 10 on a BOTTOM menu becomes dip2px(10) used as the bottom margin; TOP
		// uses that value as the top margin, and CENTER_VERTICAL uses it as the left and right
		// margins.
		int xMarginFix = DensityUtils.dip2px(rootView.getContext(),xMargin);
		
		if (menuGravity == Gravity.BOTTOM) {
			menuLayout.startAnimation(MENU_BOTTOM_IN_ANIMATION);
			menuLayoutLayoutParams.setMargins(0, 0, 0, xMarginFix);
		} else if(menuGravity==Gravity.TOP) {
			menuLayout.startAnimation(MENU_TOP_IN_ANIMATION);
			menuLayoutLayoutParams.setMargins(0, xMarginFix, 0, 0);
		} else if(menuGravity==Gravity.CENTER_VERTICAL) {
			// The centred menu slides in from above, just like TOP.
			menuLayout.startAnimation(MENU_TOP_IN_ANIMATION);
			menuLayoutLayoutParams.setMargins(xMarginFix, 0, xMarginFix, 0);
		}
		
		menuLayout.setLayoutParams(menuLayoutLayoutParams);
		
		// Set only after both views are attached and animating.
		menuShowing=true;

		// The content layout must contain a TextView with id hide_mask_float_menu; tapping it runs
		// the same animated hide as tapping the mask.
		final TextView closeMenuButton = (TextView) menuLayout
				.findViewById(R.id.hide_mask_float_menu);
		closeMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doHide(rootView, maskLayout, menuLayout);
			}
		});
	}

	/**
	 * The map key is stored as the view's tag, and the shared click listener receives the clicked
	 * view, so it can read the key back with getTag(); the value is the visible text.
	 */
	private static TextView buildMenuItem(Context context,
			LayoutInflater inflater, String key, String value,
			View.OnClickListener onItemClickListener) {

		TextView itemView = (TextView) inflater.inflate(
				R.layout.mask_float_menu_item_view, null);
		itemView.setTag(key);
		itemView.setText(value);

		itemView.setOnClickListener(onItemClickListener);

		return itemView;

	}

	/**
	 * Builds a divider row whose height is set through setHeight to dip2px(1).
	 */
	private static TextView buildMenuSplitter(Context context,
			LayoutInflater inflater) {

		TextView splitterView = (TextView) inflater.inflate(
				R.layout.mask_float_menu_splitter_view, null);

		splitterView.setHeight(DensityUtils.dip2px(context,1.0f));

		return splitterView;
	}
}
