/*
 * Base view for the charts. It supplies fixed default paddings in density-independent units and a
 * table that rounds a data maximum up to a tidy axis maximum and step. It also provides a palette
 * indexed by series number and a measure rule with a fixed fallback size.
 */
package com.velnorel.android.activity.statisticanalysis.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

public class BaseChartView extends ChartView{

	public BaseChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
	public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 默认的外边距，左 上右下
	 */
	protected int[] getBarLnDefaultSpadding()
	{
		//固定位标题预留出空间
		int[] ltrb = new int[4];
		// Order is left, top, right, bottom; each value is in dp and is converted to pixels for
		// this screen.
		ltrb[0] = DensityUtil.dip2px(getContext(), 40);
		ltrb[1] = DensityUtil.dip2px(getContext(), 60);
		ltrb[2] = DensityUtil.dip2px(getContext(), 20);
		ltrb[3] = DensityUtil.dip2px(getContext(), 40);
		return ltrb;
	}
	
	/**
	 * 获取饼图的默认外边距
	 */
	protected int[] getPieDefaultSpadding()
	{
		//固定位标题预留出空间
		int[] ltrb = new int[4];
		// Same order; the pie layout uses a taller top and narrower sides.
		ltrb[0] = DensityUtil.dip2px(getContext(), 20);
		ltrb[1] = DensityUtil.dip2px(getContext(), 65);
		ltrb[2] = DensityUtil.dip2px(getContext(), 20);
		ltrb[3] = DensityUtil.dip2px(getContext(), 20);
		return ltrb;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Picks the first tier whose bound is at least value and returns that bound when isMax is
	 * true, otherwise its step. Up to 7500 the axis has 10 steps, and from 10000 to 100000 it has
	 * 8; zero or negative values get 10 with step 1.
	 */
	protected double computeAxisValue(double value, boolean isMax) {

		double max = 10d;
		double step = 1d;

		if (value <= 10) {
			max = 10;
			step = 1;
		} else if (value <= 50) {
			max = 50;
			step = 5;
		} else if (value <= 100) {
			max = 100;
			step = 10;
		} else if (value <= 300) {
			max = 300;
			step = 30;
		} else if (value <= 500) {
			max = 500;
			step = 50;
		} else if (value <= 1000) {
			max = 1000;
			step = 100;
		} else if (value <= 1500) {
			max = 1500;
			step = 150;
		} else if (value <= 2000) {
			max = 2000;
			step = 200;
		} else if (value <= 5000) {
			max = 5000;
			step = 500;
		} else if (value <= 7500) {
			max = 7500;
			step = 750;
		} else if (value <= 10000) {
			max = 10000;
			step = 1250;
		} else if (value <= 30000) {
			max = 30000;
			step = 3750;
		} else if (value <= 50000) {
			max = 50000;
			step = 6250;
		} else if (value <= 75000) {
			max = 75000;
			step = 9375d;
		} else if (value <= 100000) {
			max = 100000;
			step = 12500d;
		} else {
			// Above 100000 the maximum is value/8 rounded up, times 9, and the step is value/9
			// rounded up; e.g. 200000 gives 225000 with step 22223, about 10 steps.
			max = (int) Math.ceil(value / 8) * 9;
			step = Math.ceil(value / 9);
		}

		if (isMax) {
			return max;
		} else {
			return step;
		}
	}

	protected int getColorForIndex(int index) {
		int c = Color.rgb(243, 75, 125);
		// Colours repeat every 19 indices; a remainder of 18, or a negative one, falls to default
		// and keeps the starting colour, the same as case 0. E.g. index 20 gives the colour of
		// index 1.
		switch (index % 19) {
		case 0:
			// 第一种主题色值
			c = Color.rgb(243, 75, 125);
			break;
		case 1:
			// 第二种主题色值
			c = Color.rgb(35, 172, 57);
			break;
		case 2:
			// 第三种主题色值
			c = Color.rgb(234, 142, 43);
			break;
		case 3:
			// 第四种主题色值
			c = Color.rgb(123, 89, 168);
			break;
		case 4:
			// 第五种主题色值
			c = Color.rgb(69, 181, 248);
			break;
		case 5:
			// 第六种主题色值
			c = Color.rgb(251, 79, 128);
			break;
		case 6:
			c = Color.rgb(27, 188, 155);
			break;
		case 7:
			c = Color.rgb(244, 109, 67);
			break;
		case 8:
			c = Color.rgb(155, 187, 90);
			break;
		case 9:
			c = Color.rgb(191, 79, 75);
			break;
		case 10:
			c = Color.rgb(242, 167, 69);
			break;
		case 11:
			c = Color.rgb(60, 173, 213);
			break;
		case 12:
			c = Color.rgb(90, 79, 88);
			break;
		case 13:
			c = Color.rgb(186, 20, 26);
			break;
		case 14:
			c = Color.rgb(1, 188, 242);
			break;
		case 15:
			c = Color.rgb(0, 75, 106);
			break;
		case 16:
			c = Color.rgb(254, 224, 144);
			break;
		case 17:
			c = Color.rgb(77, 180, 123);
			break;
		default:
			break;
		}
		return c;
	}
	
	@Override
	protected  void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	   // Fallback size in pixels, used only when the parent sets no limit (UNSPECIFIED).
	   int defaultw = 800;
	   int defaulth = 900;
	   
	   int w = 0,h = 0;
	   int mode = 0;
       // 得到父视图提供给我们的模式以及大小
	   mode = MeasureSpec.getMode(widthMeasureSpec);
	   // Each later line overrides the previous one only when its mode matches, so AT_MOST and
	   // EXACTLY both take the parent's size.
	   w = (mode == MeasureSpec.AT_MOST) ? MeasureSpec.getSize(widthMeasureSpec) : 0; 
	   w = (mode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) : w;
	   w = (mode == MeasureSpec.UNSPECIFIED) ? defaultw : w;
	   
	   mode = MeasureSpec.getMode(heightMeasureSpec);
	   h = (mode == MeasureSpec.AT_MOST) ? MeasureSpec.getSize(heightMeasureSpec) : 0; 
	   h = (mode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(heightMeasureSpec) : h;    
	   h = (mode == MeasureSpec.UNSPECIFIED) ? defaulth : h;   

	   setMeasuredDimension( w, h );
	}
}
