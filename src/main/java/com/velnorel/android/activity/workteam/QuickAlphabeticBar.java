package com.velnorel.android.activity.workteam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;

import java.util.HashMap;

/**
 * Right side quick alphabetic bar shown beside the work team contact list.
 * Touching a letter scrolls the list to the first contact of that letter.
 * "#" is used for contacts whose sort key does not start with a Latin letter.
 */
public class QuickAlphabeticBar extends ImageButton {

	/**
	 * Index 0 is "#", then A to Z, 27 slots in all; onDraw lays them out in this order, so touch
	 * math and drawing share it.
	 */
	private String[] letters = new String[] { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	Paint paint = new Paint();
	/** Whether the bar is currently being touched */
	boolean touched = false;
	/** The current selected letter position in the bar */
	int currentIndex = -1;

	public QuickAlphabeticBar(Context context, AttributeSet attri, int theme) {
		super(context, attri, theme);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attri) {
		super(context, attri);
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public void init(Activity parent) {
		overlayText = (TextView) parent.findViewById(R.id.overlay_workteam);
		overlayText.setVisibility(View.INVISIBLE);
		handler = new Handler();
	}

	private ListView listView;
	private float barHeight;
	private Handler handler;
	/** A hash map to store letter - index pair for matching */
	private HashMap<String, Integer> alphaIndex;
	/** A TextView which will show a large text as overlay broadcast when touching the letter bar */
	TextView overlayText;

	public void setListView(ListView list) {
		listView = list;
	}

	public void setAlphaIndex(HashMap<String, Integer> alphaIndex) {
		this.alphaIndex = alphaIndex;
	}

	public void setBarHeight(float height) {
		barHeight = height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int pos = event.getAction();
		float y = event.getY();
		int oldPos = currentIndex;
		/**
		 * Calculate the letter index from the touch position; it is checked
		 * against the array bounds before use
		 */
		int index = (int) (y / (barHeight / letters.length));

		// Touches above or below the bar give an index outside 0..26 and are ignored for
		// scrolling.
		if (index > -1 && index < letters.length) {
			String key = letters[index];
			// Letters with no contact are skipped; setAlphaIndex must have been called first or
			// this throws.
			if (alphaIndex.containsKey(key)) {
				int contactIndex = alphaIndex.get(key);
				// Header rows shift adapter positions, so the header count is added to the stored
				// contact index.
				if (listView.getHeaderViewsCount() > 0) {
					listView.setSelectionFromTop(contactIndex + listView.getHeaderViewsCount(),0);
				} else {
					listView.setSelectionFromTop(contactIndex, 0);
				}
				overlayText.setText(letters[index]);
			}
		}

		switch (pos) {
		/** "Touched" */
		case MotionEvent.ACTION_DOWN:
			touched = true;

			/** Highlight the touched letter when it changes */
			if (oldPos != index) {
				// The check starts at 1, so touching "#" scrolls the list but does not highlight
				// that letter.
				if (index > 0 && index < letters.length) {
					currentIndex = index;
					invalidate();
					
				}

			}

			if (handler != null) {
				// Posting to the handler shows the overlay after this event returns; before init
				// the handler is null and nothing is shown.
				handler.post(new ShowOverlayRunnable(this));
			}
			break;

		/** "Released" */
		case MotionEvent.ACTION_UP:
			touched = false;
			// Releasing clears the highlight, so the next draw shows every letter in the normal
			// colour.
			currentIndex = -1;
			if (handler != null) {
				handler.post(new HideOverlayRunnable(this));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldPos != index) {
				if (index > 0 && index < letters.length) {
					currentIndex = index;
					invalidate();

					
				}
			}			
			break;
		}

		return super.onTouchEvent(event);
	}

	/** Override onDraw method from inherited ImageButton, draw the quick bar letters  */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/** Quick bar's height */
		int topY = getHeight();
		/** Quick bar's width */
		int wid = getWidth();
		/** Height of each letter */
		int preHeight = topY / letters.length;

		/** Draw each letter one by one */
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#4FC1E9"));
			paint.setTextSize(20);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			/** Show current touched letter in specific color */
			if (i == currentIndex) {

				paint.setColor(Color.parseColor("#00BFFF"));
				paint.setFakeBoldText(true);
			}

			/**
			 * Center the letter horizontally in the bar and place its
			 * baseline at the bottom of its slot.
			 */
			float xPos = wid / 2 - paint.measureText(letters[i]) / 2;
			float yPos = preHeight * i + preHeight;

			canvas.drawText(letters[i], xPos, yPos, paint);
			// Reset clears the highlight colour and fake bold so the next letter starts from the
			// defaults set above.
			paint.reset();
		}
	}
}
