/*
 * ListView that asks its parents not to intercept on every touch event it receives, so drags stay
 * with the list even inside a scrolling container.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class GoHereRoutePlanListView extends ListView {

	public GoHereRoutePlanListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public GoHereRoutePlanListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoHereRoutePlanListView(Context context) {
		super(context);
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/*阻止父视图拦截触摸事件*/
		
		requestDisallowInterceptTouchEvent(true);	
		
		return super.dispatchTouchEvent(ev);
	}

}
