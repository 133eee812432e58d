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

import java.util.Calendar;
import java.util.List;

/**
 * The month page of the calendar: a grid of the selected month's days (weeks start on Sunday),
 * the selected day filled, today in its own colour, a dot on each day that has events. A tap
 * selects a day and tells the DateClick; left/right go to the previous/next month. The month is
 * kept as Calendar counts it (0 = January), like WeekDateView.
 */
public class MonthDateView extends View {

	private static final int NUM_COLUMNS = 7;
	private static final int NUM_ROWS = 6;

	private DateClick dateClick;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDayColor = Color.parseColor("#000000");
	private int mSelectDayColor = Color.parseColor("#ffffff");
	private int mSelectBGColor = Color.parseColor("#1FC2F3");
	private int mCurrentColor = Color.parseColor("#ff0000");
	private int mCircleColor = Color.parseColor("#ff0000");
	private int mCircleRadius = 6;
	private int mDaySize = 16;
	private int mColumnSize;
	private int mRowSize;
	private int mCurrYear;
	private int mCurrMonth;
	private int mCurrDay;
	private int mSelYear;
	private int mSelMonth;
	private int mSelDay;
	private int[][] daysString;
	private TextView tv_date;
	private TextView tv_week;
	private List<String> daysHasThingList;
	private DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
	private int downX;
	private int downY;

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH);
		mCurrDay = calendar.get(Calendar.DATE);
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mColumnSize = getWidth() / NUM_COLUMNS;
		mRowSize = getHeight() / NUM_ROWS;
		daysString = new int[NUM_ROWS][NUM_COLUMNS];
		mPaint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mSelYear, mSelMonth, 1);
		int firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= monthDays; day++) {
			int cell = firstColumn + day - 1;
			int row = cell / NUM_COLUMNS;
			int col = cell % NUM_COLUMNS;
			daysString[row][col] = day;
			String dayText = String.valueOf(day);
			if (day == mSelDay) {
				mPaint.setColor(mSelectBGColor);
				canvas.drawRect(col * mColumnSize, row * mRowSize, (col + 1) * mColumnSize, (row + 1) * mRowSize, mPaint);
			}
			String key = mSelYear + "-" + pad(mSelMonth + 1) + "-" + pad(day);
			if (daysHasThingList != null && daysHasThingList.contains(key)) {
				mPaint.setColor(mCircleColor);
				canvas.drawCircle((float) (col * mColumnSize + mColumnSize * 0.8), (float) (row * mRowSize + mRowSize * 0.2),
						mCircleRadius, mPaint);
			}
			if (day == mSelDay) {
				mPaint.setColor(mSelectDayColor);
			} else if (day == mCurrDay && mCurrMonth == mSelMonth && mCurrYear == mSelYear) {
				mPaint.setColor(mCurrentColor);
			} else {
				mPaint.setColor(mDayColor);
			}
			int x = (int) (col * mColumnSize + (mColumnSize - mPaint.measureText(dayText)) / 2);
			int y = (int) (row * mRowSize + mRowSize / 2 - (mPaint.ascent() + mPaint.descent()) / 2);
			canvas.drawText(dayText, x, y, mPaint);
		}
		updateTextViews();
	}

	private static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	private void updateTextViews() {
		if (tv_date != null) {
			tv_date.setText(mSelYear + "-" + pad(mSelMonth + 1));
		}
		if (tv_week != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(mSelYear, mSelMonth, mSelDay);
			tv_week.setText(String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10) {
				performClick();
				doClickAction((x + downX) / 2, (y + downY) / 2);
			}
			break;
		}
		return true;
	}

	private void doClickAction(int x, int y) {
		if (mRowSize == 0 || mColumnSize == 0 || daysString == null) {
			return;
		}
		int row = Math.min(y / mRowSize, NUM_ROWS - 1);
		int column = Math.min(x / mColumnSize, NUM_COLUMNS - 1);
		int day = daysString[row][column];
		if (day > 0) {
			setSelectYearMonth(mSelYear, mSelMonth, day);
			invalidate();
			if (dateClick != null) {
				dateClick.onClickOnDate();
			}
		}
	}

	private void setSelectYearMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
	}

	/** Goes to the previous month; the selected day is kept where that month has it. */
	public void onLeftClick() {
		shiftMonth(-1);
	}

	/** Goes to the next month; the selected day is kept where that month has it. */
	public void onRightClick() {
		shiftMonth(1);
	}

	private void shiftMonth(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mSelYear, mSelMonth, 1);
		calendar.add(Calendar.MONTH, months);
		int day = Math.min(mSelDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		setSelectYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
		invalidate();
	}

	public int getmSelYear() {
		return mSelYear;
	}

	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	public void setTextView(TextView date, TextView week) {
		this.tv_date = date;
		this.tv_week = week;
		invalidate();
	}

	/** Days ("yyyy-MM-dd") to mark with a dot. */
	public void setDaysHasThingList(List<String> daysHasThingList) {
		this.daysHasThingList = daysHasThingList;
		invalidate();
	}

	public interface DateClick {
		void onClickOnDate();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	public void setTodayToView() {
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
		invalidate();
	}
}
