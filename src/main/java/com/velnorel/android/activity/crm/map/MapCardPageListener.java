/*
 * Animates the map's account cards while the user swipes between them in a ViewPager. Each scroll
 * callback refreshes the adapter's cards, works out from the previous offset whether the swipe
 * moves forward or back, and then scales and fades the two cards involved. The adapter supplies
 * the card views by position, and the listener keeps only the last offset between callbacks.
 */
package com.velnorel.android.activity.crm.map;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.map.adapter.PoiPagerSource;

/**
 * 地图界面卡片滑动时的缩放和透明度效果
 */
public class MapCardPageListener implements OnPageChangeListener,
		PageTransformer {

	private ViewPager viewPager;
	private PoiPagerSource adapter;
	/**
	 * The default scaleDelta of 0 leaves cards at scale 1, and alphaBase is added to every card
	 * alpha computed below.
	 */
	private float scaleDelta = 0.0f;
	private float alphaBase = 1.0f;
	/**
	 * Offset from the previous onPageScrolled call, used only to tell the swipe direction.
	 */
	private float lastPositionOffset;

	/**
	 * Both flags start false, so no scaling or fading is applied unless they are turned on.
	 */
	private boolean scaleEnabled;
	private boolean alphaEnabled;

	public MapCardPageListener(ViewPager v, PoiPagerSource a) {
		this.viewPager = v;
		this.adapter = a;

		// Registering in the constructor means scroll events reach onPageScrolled as soon as the
		// listener is built.
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void transformPage(View page, float position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Runs on every scroll callback, before any card view is fetched by position.
		adapter.refreshCards();

		float realCurrentPositionOffset;
		int realCurrentPosition;
		int nextPosition;
		// 偏移量减小：向前一页滚动
		if (lastPositionOffset > positionOffset) {
			// Backward swipe, for example last offset 0.5, position 2 and offset 0.4:
			// realCurrentPosition 3, nextPosition 2, realCurrentPositionOffset 0.6.
			realCurrentPosition = position + 1;
			nextPosition = position;
			realCurrentPositionOffset = 1 - positionOffset;
		}
		// 偏移量增大：向后一页滚动
		else {
			// Forward swipe, for example position 2 and offset 0.3: realCurrentPosition 2,
			// nextPosition 3, realCurrentPositionOffset 0.3.
			realCurrentPosition = position;
			nextPosition = position + 1;
			realCurrentPositionOffset = positionOffset;
		}

		// transformPage does nothing, so the cards are scaled and faded here;
		// positions past the last card are skipped
		if (nextPosition > adapter.getCount() - 1
				|| realCurrentPosition > adapter.getCount() - 1) {
			// Returning here also skips the lastPositionOffset update, so the next call compares
			// against the last in-range offset.
			return;
		} else {
			RelativeLayout nextCard = adapter.getItemView(realCurrentPosition);

			// we want to grow the next item
			if (nextCard != null) {
				if (scaleEnabled) {
					// The card being left goes from 1 + scaleDelta down to 1; at offset 0.3 with
					// scaleDelta 0.2 this gives 1.14.
					float scaleFactor = 1
							+ scaleDelta * (1 - realCurrentPositionOffset);
					nextCard.setScaleX(scaleFactor);
					nextCard.setScaleY(scaleFactor);
				}
				if (alphaEnabled) {
					float alphaFactor = alphaBase
							+ (1 - realCurrentPositionOffset);
					nextCard.setAlpha(alphaFactor);
					nextCard.findViewById(R.id.map_account_label).setAlpha(
							1 - realCurrentPositionOffset);
					nextCard.findViewById(R.id.map_account_address)
							.setAlpha(1 - realCurrentPositionOffset);
				}
			}

			RelativeLayout currentCard = adapter.getItemView(nextPosition);

			// We want to shrink the current card to its initial size
			if (currentCard != null) {
				if (scaleEnabled) {
					// Mirrors the scale above, so the incoming card grows from 1 toward 1 +
					// scaleDelta as the offset rises.
					float scaleFactor = 1
							+ scaleDelta * realCurrentPositionOffset;
					currentCard.setScaleX(scaleFactor);
					currentCard.setScaleY(scaleFactor);
				}
				if (alphaEnabled) {
					float alphaFactor = alphaBase + realCurrentPositionOffset;
					currentCard.setAlpha(alphaFactor);
					currentCard.findViewById(R.id.map_account_label)
							.setAlpha(realCurrentPositionOffset);
					currentCard.findViewById(R.id.map_account_address)
							.setAlpha(realCurrentPositionOffset);
				}
			}

			// Stored only after both cards are updated, ready for the direction test on the next
			// call.
			lastPositionOffset = positionOffset;
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

}
