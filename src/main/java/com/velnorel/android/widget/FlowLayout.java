/*
 * Arranges children in lines, rows when orientation is 0 and columns otherwise. A new line starts
 * when a child would pass the available size or asks for one through newLine. onMeasure does all
 * the placement: it measures each visible child, computes its position, stores it in the child's
 * LayoutParams, then sizes the layout to the longest line and the summed line thicknesses.
 * onLayout only applies those stored positions, so it depends on a measure pass first. Spacing
 * comes from each child's LayoutParams or falls back to the layout's values, and debugDraw
 * overlays spacing marks.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velnorel.android.R;

public class FlowLayout extends ViewGroup {

	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	private int orientation = 0;
	private boolean debugDraw = false;

	public FlowLayout(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public FlowLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		readAttributes(context, attributeSet);
	}

	public FlowLayout(Context context, AttributeSet attributeSet,
			int defaultStyle) {
		super(context, attributeSet, defaultStyle);
		readAttributes(context, attributeSet);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Available size excludes padding; size and mode below refer to the axis that lines grow
		// along.
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingRight() - getPaddingLeft();
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom();

		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		int size = sizeWidth;
		int mode = modeWidth;
		if (orientation == 0) {
			mode = modeWidth;
		} else {
			mode = modeHeight;
			size = sizeHeight;
		}

		int lineThickness = 0; // 当前行（或列）含间距的厚度
		int lineMaxThickness = 0; // 当前行（或列）成员view的最大厚度
		int lineLength = 0; // 一行（或一列）的长度

		int maxLength = 0; // 最大的长度

		int lineStart = 0; // 之前各行（或列）的总厚度
		int totalThickness = 0; // 总厚度

		int count = getChildCount();
		// Trace for rows with available width 100, spacing 10 across and 5 down, and children 40,
		// 40 and 30 wide, all 20 high. The first ends at 40, the second at 90, and the third would
		// end at 130, so it wraps to x 0 at lineStart 25 (20 plus 5). Final content height is 25 +
		// 20 = 45, since the last line adds no trailing spacing.
		for (int i = 0; i < count; i++) {
			// 遍历所有成员view 并测量
			View child = getChildAt(i);

			// Gone children take no space and get no new position.
			if (child.getVisibility() == GONE) {
				continue;
			}

			final LayoutParams layoutParams = (LayoutParams) child
					.getLayoutParams();

			// Children are measured against the full parent spec minus padding, not against the
			// space left in the line.
			child.measure(
					getChildMeasureSpec(widthMeasureSpec, getPaddingLeft()
							+ getPaddingRight(), layoutParams.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop()
							+ getPaddingBottom(), layoutParams.height));

			int childHorizontalSpacing = getHorizontalSpacing(layoutParams);
			int childVerticalSpacing = getVerticalSpacing(layoutParams);

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			int childSize;
			int childLineThickness;
			int spacingAlong;
			int spacingAcross;

			if (orientation == 0) {
				childSize = childWidth;
				childLineThickness = childHeight;
				spacingAlong = childHorizontalSpacing;
				spacingAcross = childVerticalSpacing;
			} else {
				childSize = childHeight;
				childLineThickness = childWidth;
				spacingAlong = childVerticalSpacing;
				spacingAcross = childHorizontalSpacing;
			}

			// childEnd is where this child would end on the current line; lineLength adds its
			// trailing spacing for the next child.
			int childEnd = lineLength + childSize;
			lineLength = childEnd + spacingAlong;

			int newLineThickness;
			// Reads as newLine || (mode != UNSPECIFIED && childEnd > size), so with an unspecified
			// mode lines break only on newLine. A first child that alone exceeds size also wraps,
			// which leaves lineStart at 0 because no earlier line has thickness.
			if (layoutParams.newLine || mode != MeasureSpec.UNSPECIFIED
					&& childEnd > size) {
				lineMaxThickness = childLineThickness;
				newLineThickness = childLineThickness + spacingAcross;
				lineLength = spacingAlong + childSize;
				// The previous line's thickness, which includes its spacing across, moves the
				// start of the new line.
				lineStart += lineThickness;
				childEnd = childSize;
			} else {
				newLineThickness = lineThickness;
			}
			// lineThickness keeps the spacing for placing later lines. lineMaxThickness leaves it
			// out and only feeds totalThickness.
			lineThickness = Math.max(newLineThickness, spacingAcross
					+ childLineThickness);
			lineMaxThickness = Math.max(lineMaxThickness, childLineThickness);

			int layoutX; // 显示的X
			int layoutY; // 显示的Y
			if (orientation == 0) {
				// childEnd - childSize is the child's start along the line.
				layoutX = getPaddingLeft() + childEnd - childSize;
				layoutY = getPaddingTop() + lineStart;
			} else {
				layoutX = getPaddingLeft() + lineStart;
				layoutY = getPaddingTop() + childEnd - childHeight;
			}
			layoutParams.setPosition(layoutX, layoutY);

			// maxLength ignores trailing spacing, so the longest line is measured up to its last
			// child's edge.
			maxLength = Math.max(maxLength, childEnd);
			totalThickness = lineStart + lineMaxThickness;

		}

		int totalLength = 0;
		if (orientation == 0) {
			totalLength = maxLength + getPaddingLeft() + getPaddingRight();
			totalThickness += (getPaddingTop() + getPaddingBottom());
		} else {
			totalLength = maxLength + getPaddingTop() + getPaddingBottom();
			totalThickness += (getPaddingLeft() + getPaddingRight());
		}

		// resolveSize fits the wanted size into the parent's constraints; for columns the length
		// is the height.
		if (orientation == 0) {
			setMeasuredDimension(resolveSize(totalLength, widthMeasureSpec),
					resolveSize(totalThickness, heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(totalThickness, widthMeasureSpec),
					resolveSize(totalLength, heightMeasureSpec));
		}

	}

	/**
	 * A child value other than UNSET (-1) overrides the layout's spacing, so an explicit 0 removes
	 * spacing for that child.
	 */
	private int getVerticalSpacing(LayoutParams layoutParams) {
		if (layoutParams.hasVerticalSpacing()) {
			return layoutParams.verticalSpacing;
		} else {
			return this.verticalSpacing;
		}
	}

	private int getHorizontalSpacing(LayoutParams layoutParams) {

		if (layoutParams.hasHorizontalSpacing()) {
			return layoutParams.horizontalSpacing;
		} else {
			return this.horizontalSpacing;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

			// Positions come from the last onMeasure, and width and height are the measured ones.
			child.layout(layoutParams.x, layoutParams.y,
					layoutParams.x + child.getMeasuredWidth(), layoutParams.y
							+ child.getMeasuredHeight());
		}

	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Debug marks are drawn after each child so they sit on top of it.
		boolean more = super.drawChild(canvas, child, drawingTime);
		drawDebugMarks(canvas, child);

		return more;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// Rejecting other params types makes the framework convert them through
		// generateLayoutParams, so the casts to LayoutParams elsewhere hold.
		return layoutParams instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams layoutParams) {
		return createLayoutParams(layoutParams);
	}

	protected FlowLayout.LayoutParams createDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	public LayoutParams createLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Converted params copy only width and height; spacing stays UNSET and newLine stays false.
	 */
	protected LayoutParams createLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return new LayoutParams(layoutParams);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * Marker for spacing not given in XML, meaning the layout's spacing applies.
		 */
		private static int UNSET = -1;

		private int horizontalSpacing = UNSET;
		private int verticalSpacing = UNSET;
		private boolean newLine = false;

		/**
		 * Position computed in onMeasure and read in onLayout, in pixels relative to this layout.
		 */
		private int x;
		private int y;

		public boolean hasHorizontalSpacing() {
			return horizontalSpacing != UNSET;
		}

		public boolean hasVerticalSpacing() {
			return verticalSpacing != UNSET;
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			readAttributes(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Attributes are read by their index in the FlowLayout_LayoutParams styleable: 0 newLine,
		 * 1 horizontal spacing, 2 vertical spacing. Recycling in finally returns the TypedArray
		 * even if a read throws.
		 */
		private void readAttributes(Context context, AttributeSet attrs) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.FlowLayout_LayoutParams);
			try {
				this.horizontalSpacing = a.getDimensionPixelSize(1, UNSET);
				this.verticalSpacing = a.getDimensionPixelSize(2, UNSET);
				this.newLine = a.getBoolean(0, false);
			} finally {
				a.recycle();
			}
		}

	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FlowLayout);
		try {
			// Index order in the FlowLayout styleable is 0 horizontal spacing, 1 vertical spacing,
			// 2 orientation and 3 debugDraw; missing values default to 0 or false.
			this.horizontalSpacing = a.getDimensionPixelSize(0, 0);
			this.verticalSpacing = a.getDimensionPixelSize(1, 0);
			this.orientation = a.getInteger(2, 0);

			this.debugDraw = a.getBoolean(3, false);
		} finally {
			a.recycle();
		}
	}

	/**
	 * With debugDraw on, draws an arrow across each child's trailing horizontal spacing and down
	 * its vertical spacing. It uses the paint named orange for a per-child value and green for the
	 * layout default, plus a short red tick at the leading edge of children that force a new line.
	 * Paints are created on every call.
	 */
	private void drawDebugMarks(Canvas canvas, View child) {
		if (debugDraw) {
			Paint orangePaint = createPaint(0xFFFFFF00);
			Paint greenPaint = createPaint(0xFF00FF00);
			Paint redPaint = createPaint(0xFFFF0000);

			LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

			if (layoutParams.horizontalSpacing > 0) {
				float xl = child.getRight();
				float yt = child.getTop() + child.getHeight() / 2.0f;
				canvas.drawLine(xl, yt, xl + layoutParams.horizontalSpacing,
						yt, orangePaint);

				// Arrowheads are two 4 px strokes meeting at the end of the spacing line.
				canvas.drawLine(xl + layoutParams.horizontalSpacing - 4.0f, yt
						- 4.0f, xl + layoutParams.horizontalSpacing, yt,
						orangePaint);
				canvas.drawLine(xl + layoutParams.horizontalSpacing - 4.0f, yt
						+ 4.0f, xl + layoutParams.horizontalSpacing, yt,
						orangePaint);

			} else if (this.horizontalSpacing > 0) {

				float xl = (float) child.getRight();
				float yt = child.getTop() + child.getHeight() / 2.0f;
				canvas.drawLine(xl, yt, xl + this.horizontalSpacing, yt,
						greenPaint);

				canvas.drawLine(xl + this.horizontalSpacing - 4.0f, yt - 4.0f,
						xl + this.horizontalSpacing, yt, greenPaint);
				canvas.drawLine(xl + this.horizontalSpacing - 4.0f, yt + 4.0f,
						xl + this.horizontalSpacing, yt, greenPaint);
			}

			if (layoutParams.verticalSpacing > 0) {
				float xl = child.getLeft() + child.getWidth() / 2.0f;
				float yt = child.getBottom();

				canvas.drawLine(xl, yt, xl, yt + layoutParams.verticalSpacing,
						orangePaint);
				canvas.drawLine(xl - 4.0f, yt
						+ layoutParams.verticalSpacing - 4.0f, xl, yt
						+ layoutParams.verticalSpacing, orangePaint);
				canvas.drawLine(xl + 4.0f, yt
						+ layoutParams.verticalSpacing - 4.0f, xl, yt
						+ layoutParams.verticalSpacing, orangePaint);
			} else if (this.verticalSpacing > 0) {

				float xl = (float) child.getLeft() + child.getWidth() / 2.0f;
				float yt = child.getBottom();
				canvas.drawLine(xl, yt, xl, yt + this.verticalSpacing,
						greenPaint);

				canvas.drawLine(xl - 4.0f, yt + this.verticalSpacing - 4.0f,
						xl, yt + this.verticalSpacing, greenPaint);
				canvas.drawLine(xl + 4.0f, yt + this.verticalSpacing - 4.0f,
						xl, yt + this.verticalSpacing, greenPaint);
			}

			if (layoutParams.newLine) {
				if (this.orientation == 0) {
					float xl = child.getLeft();
					float yt = child.getTop() + child.getHeight() / 2.0f;
					canvas.drawLine(xl, yt - 6.0f, xl, yt + 6.0f, redPaint);
				} else {
					float xl = child.getLeft() + child.getWidth() / 2.0f;
					float yt = child.getTop();
					canvas.drawLine(xl - 6.0f, yt, xl + 6.0f, yt, redPaint);
				}
			}
		}
	}

	private Paint createPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(2.0f);
		return paint;
	}
}
