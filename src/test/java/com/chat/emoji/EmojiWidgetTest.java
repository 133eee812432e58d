package com.chat.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The emoji picker of the text inputs: a tapped face goes into the text as its picture, delete takes it out whole. */
@RunWith(RobolectricTestRunner.class)
public class EmojiWidgetTest {

	@Test
	public void tappedFaceIsInsertedAsPictureAndDeletedWhole() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		EditText input = new EditText(activity);
		EmojiWidget widget = new EmojiWidget(activity);
		root.addView(input);
		root.addView(widget);
		activity.setContentView(root);
		widget.bindEditText(input);
		ShadowLooper.idleMainLooper();

		android.support.v4.view.ViewPager pager = widget.findViewById(com.velnorel.android.R.id.emoji_widget_view_pager);
		// page 0 is the empty padding page; page 1 holds the first twenty faces and the delete key
		GridView firstPage = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page instanceof GridView && "[微笑]".equals(((GridView) page).getAdapter().getItem(0))) {
				firstPage = (GridView) page;
			}
		}
		assertEquals(21, firstPage.getAdapter().getCount());
		View cell = firstPage.getAdapter().getView(0, null, firstPage);
		firstPage.performItemClick(cell, 0, 0);
		assertEquals("[微笑]", input.getText().toString());
		ImageSpan[] spans = input.getText().getSpans(0, input.length(), ImageSpan.class);
		assertEquals(1, spans.length);

		input.getText().append("ok");
		input.setSelection(input.length());
		firstPage.performItemClick(cell, 20, 20); // delete key: one plain character
		assertEquals("[微笑]o", input.getText().toString());
		input.getText().delete(input.length() - 1, input.length());
		input.setSelection(input.length());
		firstPage.performItemClick(cell, 20, 20); // delete key: the whole face
		assertTrue(input.getText().toString().isEmpty());
	}

	@Test
	public void aFaceAfterAnEscapedEmojiGetsItsPictureOnItsOwnName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView view = new TextView(activity);
		String text = "\\ud83d\\ude00[微笑] ok";
		android.text.SpannableStringBuilder shown = EmojiManager.getInstance().parseEmoji(activity, view, text);
		assertEquals(text, shown.toString());
		com.chat.emoji.gif.EmojiImage[] faces = shown.getSpans(0, shown.length(), com.chat.emoji.gif.EmojiImage.class);
		assertEquals(1, faces.length);
		assertEquals(text.indexOf("[微笑]"), shown.getSpanStart(faces[0]));
		assertEquals(text.indexOf(" ok"), shown.getSpanEnd(faces[0]));
	}

	@Test
	public void aBackslashUThatIsNoEscapeIsShownAsTyped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String text = "saved in D:\\units\\users";
		assertEquals(text, EmojiManager.getInstance().toEmojiSpannable(activity, text).toString());
	}
}
