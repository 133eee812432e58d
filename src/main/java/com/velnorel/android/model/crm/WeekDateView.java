/*
 * A single-row, seven-column calendar view that draws the week around the selected date, fills the
 * selected cell, colours today's number and marks days listed in daysHasThingList with a dot.
 * Every onDraw asks DateRangeUtil for the week's dated entries, rebuilds the year, month and day
 * grids and lays them out from the current width and height. Taps read back those grids, so a tap
 * is only handled after the view has drawn once. Taps, onLeftClick, onRightClick and
 * setTodayToView change the three selected fields and call invalidate to redraw. Optional
 * TextViews get the selected date and week number while drawing.
 */
package com.velnorel.android.model.crm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnorel.android.utils.DateRangeUtil;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WeekDateView extends View {

	/**
	 * Listener told after a tap changes the selection; may stay null.
	 */
	private WeekDateClick dateClick;

	private Paint mPaint;
	/**
	 * Entries from DateRangeUtil.getWeekDates with string values under year, month (zero-based),
	 * day and weekOfYear; onDraw reads the first seven.
	 */
	private List<Map<String, String>> weekDateList;

	/**
	 * 日期数字的颜色
	 */
	private int mDayColor = Color.parseColor("#000000");

	/**
	 * 选中日期数字的颜色
	 */
	private int mSelectDayColor = Color.parseColor("#ffffff");

	/**
	 * 选中数字的填充颜色
	 */
	private int mSelectBGColor = Color.parseColor("#1FC2F3");

	/**
	 * 当前天字体颜色
	 */
	private int mCurrentColor = Color.parseColor("#ff0000");

	/**
	 * 日期数字大小
	 */
	private int mDaySize = 18;

	private int mColumnSize;

	private int mRowSize;

	private TextView tv_date;

	private TextView tv_week;

	private static final int NUM_COLUMNS = 7;

	private int weekRow;

	private static final int NUM_ROWS = 1;

	/**
	 * Today's date, read once in the constructor and never refreshed; setTodayToView returns to
	 * these values.
	 */
	private int mCurrYear;

	private int mCurrMonth;

	private int mCurrDay;

	/**
	 * Selected date with a zero-based month as Calendar gives it; it decides which week is drawn.
	 */
	private int mSelYear;

	private int mSelMonth;

	private int mSelDay;

	private DisplayMetrics mDisplayMetrics = getResources()
			.getDisplayMetrics();

	/**
	 * Dates as yyyy-MM-dd with zero-padded month and day; drawCircle finds them by exact string
	 * match.
	 */
	private List<String> daysHasThingList;

	/**
	 * Filled by onDraw and indexed [row][column]; doClickAction maps a tapped cell back to its
	 * date through these three arrays.
	 */
	private int[][] daysString;

	private int[][] monthsString;

	private int[][] yearsString;

	/**
	 * Dot radius in raw pixels, unlike mDaySize, which is scaled by scaledDensity.
	 */
	private int mCircleRadius = 6;

	private int mCircleColor = Color.parseColor("#ff0000");

	/**
	 * Touch-down position kept so ACTION_UP can tell a tap from a drag.
	 */
	private int downX = 0;

	private int downY = 0;

	public WeekDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar mCalendar = Calendar.getInstance();
		mPaint = new Paint();
		mCurrYear = mCalendar.get(Calendar.YEAR);
		mCurrMonth = mCalendar.get(Calendar.MONTH);
		mCurrDay = mCalendar.get(Calendar.DATE);
		// Starts with today selected, so the first draw shows the current week.
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Sizes are recomputed on each draw, so they follow layout changes.
		initSize();
		yearsString = new int[NUM_ROWS][NUM_COLUMNS];
		monthsString = new int[NUM_ROWS][NUM_COLUMNS];
		daysString = new int[NUM_ROWS][NUM_COLUMNS];

		// mDaySize is treated as sp: 18 at scaledDensity 2.0 gives 36 px text.
		mPaint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);

		weekDateList = DateRangeUtil.getWeekDates(mSelYear, mSelMonth, mSelDay);

		for (int i = 0; i < NUM_COLUMNS; i++) {

			String day = weekDateList.get(i).get("day");

			// With one row, index i maps to column i and row 0.
			int col = (i + 1 - 1) % NUM_COLUMNS;
			int row = (i + 1 - 1) / NUM_COLUMNS;
			yearsString[row][col] = Integer.parseInt(weekDateList.get(i).get(
					"year"));
			monthsString[row][col] = Integer.parseInt(weekDateList.get(i).get(
					"month"));
			daysString[row][col] = Integer.parseInt(weekDateList.get(i).get(
					"day"));

			// Centres text in its column: column width 100 and text width 20 put x at col*100+40.
			int x = (int) (col * mColumnSize + (mColumnSize - mPaint
					.measureText(day)) / 2);
			// Centres the baseline vertically: row height 100, ascent -30 and descent 8 give y =
			// 50 + 11 = 61.
			int y = (int) (row * mRowSize + mRowSize / 2 - (mPaint.ascent() + mPaint
					.descent()) / 2);

			// The selection is matched by day number alone; the cell background is filled before
			// the number is drawn over it.
			if (day.equals(mSelDay + "")) {
				int left = col * mColumnSize;
				int top = row * mRowSize;
				int right = left + mColumnSize;
				int bottom = top + mRowSize;
				mPaint.setColor(mSelectBGColor);
				canvas.drawRect(left, top, right, bottom, mPaint);
				weekRow = row + 1;
			}

			String tempYear = weekDateList.get(i).get("year");
			// 月份从0开始计算
			int tempMonth = Integer.parseInt(weekDateList.get(i).get("month")) + 1;
			int tempDay =Integer.parseInt(weekDateList.get(i).get("day"));

			// Builds the key drawCircle looks up: month index 2 and day 7 become the suffix
			// -03-07.
			String tempToDay = tempYear + "-"
					+ (tempMonth < 10 ? "0" + tempMonth : tempMonth) + "-"
					+ (tempDay < 10 ? "0" + tempDay : tempDay);
			
			// Dot is drawn after the highlight and before the number, so it shows over the filled
			// background.
			drawCircle(row, col, tempToDay, canvas);
			// 画圆

			if (day.equals(mSelDay + "")) {
				// Today's number gets its colour only when it is not the selection and the
				// selected month equals today's month.
				mPaint.setColor(mSelectDayColor);
			} else if (day.equals(mCurrDay + "") && mCurrDay != mSelDay
					&& mCurrMonth == mSelMonth) {
				mPaint.setColor(mCurrentColor);
			} else {
				mPaint.setColor(mDayColor);
			}
			// 画日期数字
			canvas.drawText(day, x, y, mPaint);

			// Both TextViews are rewritten on every loop pass; tv_week ends with the last entry's
			// weekOfYear.
			if (tv_date != null) {
				tv_date.setText(mSelYear + LanguageManager.translate("year")
						+ (mSelMonth + 1) + LanguageManager.translate("month")
						+ mSelDay + LanguageManager.translate("day_"));
			}

			if (tv_week != null) {
				tv_week.setText("第" + weekDateList.get(i).get("weekOfYear")
						+ "周");
			}
		}

	}

	/**
	 * 日历事件相关（画圆圈） 逻辑
	 * 
	 * @param row
	 * @param col
	 * @param day
	 * @param canvas
	 */
	private void drawCircle(int row, int col, String day, Canvas canvas) {
		// No dots when the list is null or empty.
		if (daysHasThingList == null || daysHasThingList.size() <= 0) {
			return;
		}
		if (daysHasThingList.contains(day)) {
			{
				mPaint.setColor(mCircleColor);
				// Dot centre sits 80% across and 20% down the cell, near its top-right corner.
				canvas.drawCircle((float) (col * mColumnSize + mColumnSize * 0.8),
						(float) (row * mRowSize + mRowSize * 0.2),
						mCircleRadius, mPaint);
			}
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = 0;
		int y = 0;
		// Returning true below claims the gesture, so ACTION_UP still arrives after ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			x = (int) event.getX();
			y = (int) event.getY();

			// A tap counts only if the finger moved under 10 px on both axes; larger moves select
			// nothing.
			if (Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10) {
				
				// 以按下与抬起坐标的中点作为点击位置
				performClick();
				doClickAction((x+downX)/2, (y+downY)/2);
			}
			break;
		}

		return true;
	}

	private void initSize() {
		// Integer division: a width of 725 gives columns of 103 px, leaving 4 px past the last
		// one.
		mColumnSize = getWidth() / NUM_COLUMNS;
		mRowSize = getHeight() / NUM_ROWS;
	}

	private void setSelectYearMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
	}

	private void doClickAction(int x, int y) {
		// mRowSize and mColumnSize are set only in onDraw, so a tap before the first draw divides
		// by zero; x and y lie inside the view, so row stays 0, and column is kept at 6 at most
		// for the pixels a width not divisible by seven leaves past the last column.
		int row = y / mRowSize;
		int column = Math.min(x / mColumnSize, NUM_COLUMNS - 1);
		// The date comes from the grids of the last draw; invalidate only schedules a redraw, so
		// the listener runs before it while the getters already return the new date.
		setSelectYearMonth(yearsString[row][column],
				monthsString[row][column], daysString[row][column]);
		invalidate();
		if(dateClick!=null){
			dateClick.onClickOnWeekDate();
		}
		
	}

	/**
	 * 向左移动 日历逻辑
	 */
	public void onLeftClick() {

		// 切换到上一周
		Map<String, Integer> adjacentDateMap = DateRangeUtil.getAdjacentDate(mSelYear, mSelMonth, mSelDay, false);
		// Each of year, month and day must be present in the map, since a null value cannot unbox
		// to int.
		setSelectYearMonth(adjacentDateMap.get("year"), adjacentDateMap.get("month"), adjacentDateMap.get("day"));
		invalidate();

	}

	/**
	 * 向右移动 日历逻辑
	 */
	public void onRightClick() {

		// 切换到下一周
		Map<String, Integer> adjacentDateMap = DateRangeUtil.getAdjacentDate(mSelYear, mSelMonth, mSelDay, true);
		// Same as onLeftClick with true passed to step forward.
		setSelectYearMonth(adjacentDateMap.get("year"), adjacentDateMap.get("month"), adjacentDateMap.get("day"));
		invalidate();
	}

	/**
	 * 返回当前选中的年
	 * 
	 * @return
	 */
	public int getmSelYear() {
		return mSelYear;
	}

	/**
	 * 返回当前选中的月
	 * 
	 * @return
	 */
	public int getmSelMonth() {
		return mSelMonth;
	}

	/**
	 * 日期数字的颜色
	 * 
	 * @param mDayColor
	 */
	public void setmDayColor(int mDayColor) {
		// Colour, size and radius setters only store the value, which shows on the next redraw;
		// setTextView and setDaysHasThingList call invalidate themselves.
		this.mDayColor = mDayColor;
	}

	/**
	 * 选中日期的字体颜色
	 * 
	 * @param mSelectDayColor
	 */
	public void setmSelectDayColor(int mSelectDayColor) {
		this.mSelectDayColor = mSelectDayColor;
	}

	/**
	 * 选中日期的背景颜色
	 * 
	 * @param mSelectBGColor
	 */
	public void setmSelectBGColor(int mSelectBGColor) {
		this.mSelectBGColor = mSelectBGColor;
	}

	/**
	 * 今天的字体颜色
	 * 
	 * @param mCurrentColor
	 */
	public void setmCurrentColor(int mCurrentColor) {
		this.mCurrentColor = mCurrentColor;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	/**
	 * 字体大小
	 * 
	 * @param mDaySize
	 */
	public void setmDaySize(int mDaySize) {
		this.mDaySize = mDaySize;
	}

	public void setTextView(TextView date, TextView week) {
		this.tv_date = date;
		this.tv_week = week;
		invalidate();
	}

	/**
	 * 需要用小点标记出来的日期（如：有日程安排的天）
	 * 
	 * @param daysHasThingList
	 */
	public void setDaysHasThingList(List<String> daysHasThingList) {
		// The list is kept by reference, so later changes by the caller show on the next draw.
		this.daysHasThingList = daysHasThingList;
		invalidate();
	}

	/**
	 * 圆点的半径
	 * 
	 * @param radius
	 */
	public void setmCircleRadius(int radius) {
		this.mCircleRadius = radius;
	}

	/**
	 * 圆点的颜色
	 * 
	 * @param color
	 */
	public void setmCircleColor(int color) {
		this.mCircleColor = color;
	}

	/***
	 * 天的点击 响应事件
	 */
	public interface WeekDateClick {
		/**
		 * 点击天数的回调
		 */
		public void onClickOnWeekDate();
	}

	public void setWeekDateClick(WeekDateClick click) {
		dateClick = click;
	}

	/**
	 * 回到今天
	 */
	public void setTodayToView() {
		// Restores the date read at construction and redraws its week.
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
		invalidate();
	}

}
