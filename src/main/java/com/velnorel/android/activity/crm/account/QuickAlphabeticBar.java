/*
 * Draws a vertical strip of 27 index labels ('#' then A to Z) and turns touches on it into list
 * jumps. A caller wires it up with setListView, setAlphaIndexer and setHight before the first
 * touch, and can call bindActivity to get the enlarged letter popup. On each touch the y
 * coordinate is mapped to a label, and the label is looked up in the indexer map to get a list
 * position. The list scrolls to that position, and onDraw repaints with the selected label in
 * blue. The popup is shown on press and hidden on release through posts to a Handler.
 */
package com.velnorel.android.activity.crm.account;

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
import com.velnorel.android.activity.addressbook.AddBookQuickAlphabeticBar;

import java.util.HashMap;

public class QuickAlphabeticBar extends ImageButton {
    /**
     * Order matters: the position of a label in this array is the band it occupies, both when
     * drawing and when mapping touches.
     */
    private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z" };
    Paint paint = new Paint();
    boolean pressed = false;
    /**
     * -1 means no label is highlighted; onDraw compares each index against this value.
     */
    int selectedIndex = -1;
    /**
     * Bar height supplied through setHight; touch bands are sized from this value while onDraw
     * sizes them from getHeight(), so the two only line up when they are equal.
     */
    private float height;

    private TextView positionView;// 要显示的字符

    private AddBookQuickAlphabeticBar.OnTouchingLetterChangedListener listener;

    private Handler handler;
    /**
     * Maps a label to the row of its first item in the list data, not counting header views.
     */
    private HashMap<String, Integer> alphaIndexer;// 索引表
    private ListView listView;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 绑定activity以引用及放大展示
     */
    public void bindActivity(Activity activity) {
        // Without an activity, handler stays null and the show/hide posts in onTouchEvent are
        // skipped.
        if (activity != null) {
            // 若activity不为空，则获取实例
            positionView = (TextView) activity.findViewById(R.id.select_contacts_tosend_activity_fast_position);
            positionView.setVisibility(View.INVISIBLE);
            handler = new Handler();
        }
    }

    public void setListView(ListView _list) {
        listView = _list;
    }

    public void setAlphaIndexer(HashMap<String, Integer> _alphaIndexer) {
        alphaIndexer = _alphaIndexer;
    }

    public void setHight(float h) {
        this.height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = selectedIndex;
        // Example: with height 540, each band is 540 / 27 = 20 px, so y = 65 gives band 3, the
        // label 'C'; a touch below the bar yields an index past the array and is ignored by the
        // check below.
        int touchedIndex = (int) (y / (height / letters.length));

        int newSelectedIndex = (int) (y / getHeight() * letters.length);
        // Scrolling happens for every action, including MOVE and UP, so dragging along the bar
        // keeps jumping the list; labels absent from the map leave the list where it is.
        if (touchedIndex > -1 && touchedIndex < letters.length) {
            String key = letters[touchedIndex];
            if (alphaIndexer.containsKey(key)) {
                int pos = alphaIndexer.get(key);
                // List positions count header views first, so the data row is offset by the header
                // count.
                if (listView.getHeaderViewsCount() > 0) {
                    listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
                } else {
                    listView.setSelectionFromTop(pos, 0);
                }
                positionView.setText(letters[touchedIndex]);
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                if (oldSelectedIndex != touchedIndex) {
                    // Only bands 1 to 26 are highlighted; touching '#' still scrolls the list but
                    // leaves the highlight unchanged.
                    if (touchedIndex > 0 && touchedIndex < letters.length) {
                        selectedIndex = touchedIndex;
                        invalidate();
                    }
                }
                if (handler != null) {
                    // Visibility changes go through the Handler, so they run on the thread that
                    // created it after the current event is handled.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (positionView != null) {
                                if (positionView.getVisibility() == View.INVISIBLE) {
                                    positionView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != touchedIndex) {
                    if (touchedIndex > 0 && touchedIndex < letters.length) {
                        selectedIndex = touchedIndex;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                pressed = false;
                selectedIndex = -1;
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (positionView != null) {
                                if (positionView.getVisibility() == View.VISIBLE) {
                                    positionView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
                break;
        }
        // Passing the event on lets the ImageButton keep its normal pressed state and click
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a 540 px view gives bands of 20 px, and any remainder is left empty at
        // the bottom.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(R.color.dark_gray));
            paint.setTextSize(20);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // Text is drawn from its baseline, so each label sits at the bottom of its band: label
            // 0 at y 20 and label 26 at y 540 for 20 px bands.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset so the blue colour and fake bold of the selected label do not carry into the
            // next one; the loop sets every other property again.
            paint.reset();
        }
    }

}
