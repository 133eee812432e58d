/*
 * Displays text with emoji images, colored @-mentions and tappable web addresses. setRichText
 * colors the mentions that match the given ids, then passes the result to setFaceText. setFaceText
 * releases the emoji images kept from the previous call, replaces emoji through EmojiManager and
 * runs linkifyUrls before setting the text. Addresses become UrlSpan instances, which open the
 * address through a fixed redirect page. Only setRichText installs LinkMovementMethod, which the
 * spans need in order to receive taps.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.chat.emoji.EmojiManager;
import com.chat.emoji.gif.EmojiImage;
import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtAndFaceTextView extends TextView {

	/**
	 * Colored, un-underlined span for one matched address; the matched text is kept as it was and
	 * only gets a scheme added on click.
	 */
	public class UrlSpan extends ClickableSpan {
		private String url;

		public UrlSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			boolean startWithProtocol = url.startsWith("http")
					|| url.startsWith("ftp") || url.startsWith("https")
					|| url.startsWith("ftps");
			String targetUrl = startWithProtocol ? url : ("http://" + url);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse("http://www.crm.example/link-safe?target=" + Uri.encode(targetUrl)));
			getContext().startActivity(i);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getContext().getResources().getColor(R.color.home_blue));
			ds.setUnderlineText(false);
		}
	}

	public AtAndFaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AtAndFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AtAndFaceTextView(Context context) {
		super(context);
	}

	/**
	 * Emoji images from the latest setFaceText call, held so they can be released before the next
	 * text replaces them.
	 */
	private List<EmojiImage> faceSpans;

	public void setFaceText(SpannableStringBuilder builder) {

		// The list is created lazily and then reused; whatever it holds after replaceEmoji is
		// released at the start of the next call.
		if (null == faceSpans) {
			faceSpans = new ArrayList<EmojiImage>();
		} else if (!faceSpans.isEmpty()) {
			for (EmojiImage img : faceSpans) {
				img.release();
			}
			faceSpans.clear();
		}
		builder = EmojiManager.getInstance().replaceEmoji(getContext(), this,
				builder, faceSpans);
		builder = linkifyUrls(builder);
		setText(builder);
	}

	public void setFaceText(String text) {
		setFaceText(new SpannableStringBuilder(text));
	}

	public void setRichText(String text, String userIds) {
		setMovementMethod(LinkMovementMethod.getInstance()); 
		SpannableStringBuilder spanedText = null;
		if(userIds!=null && !"".equals(userIds)){
			spanedText = highlightMentions(text,userIds);
		}else{
			spanedText = new SpannableStringBuilder(text);
		}
		
		spanedText = linkifyUrls(spanedText);
		setFaceText(spanedText);
	}

	/**
	 * Returns a builder over text with a blue span on each recognized mention. A mention is "@"
	 * followed by the text up to the next space, and it counts when it equals the translated
	 * whole-company label or one of the ids. Positions go into a SparseArray keyed by start index,
	 * so each start is colored once.
	 */
	private SpannableStringBuilder highlightMentions(String text,String userIds) {
		SparseArray<String> sparseArray = new SparseArray<String>();
		// format the ids
		userIds = userIds.replace(",", "").replace(" ", "");
		// Splitting "@ann@bob" on @ gives an empty first element, then "ann" and "bob".
		String[] idArray = userIds.split("@");
		// The lazy group stops at the first space, so a mention at the very end of text with no
		// trailing space is not matched.
		Pattern pattern = Pattern.compile("@(.*?) "); 
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String name = matcher.group(1);
			// The whole-company mention is recorded at its first occurrence in text.
			if (LanguageManager.translate("wholeCompany").equals(name)) {
				sparseArray.put(text.indexOf("@"
						+ LanguageManager.translate("wholeCompany")), "@"
						+ LanguageManager.translate("wholeCompany") + " ");
			} else {
				for (int i = 0; i < idArray.length; i++) {
					if (idArray[i].equals(name)) {
						int firstIndex = text.indexOf("@" + idArray[i]);
						if ("".equals(sparseArray.get(firstIndex, ""))) {
							sparseArray.put(firstIndex, "@" + idArray[i] + " ");
						} else {
							// the same name is mentioned again: mark the next occurrence
							int keysSize = sparseArray.size();
							// Trace for "@ann hi @ann ok" with id ann: the first match stores 0 ->
							// "@ann "; the second finds 0 taken, searches from 0 + 5 and stores 8.
							// keysSize is read before the loop, so entries added inside it are not
							// rescanned.
							for (int k = 0; k < keysSize; k++) {
								int keyK = sparseArray.keyAt(k);
								String valueK = sparseArray.get(keyK, "");
								if (("@" + idArray[i] + " ").equals(valueK)) {
									int searchFrom = keyK + valueK.length();
									if (searchFrom < text.length()) {
										int nextIndex = text.indexOf(
												"@" + idArray[i], searchFrom);
										sparseArray.put(nextIndex,
												"@" + idArray[i] + " ");
									}
								}
							}
						}
					}
				}
			}
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		for (int i = 0; i < sparseArray.size(); i++) {
			int key = sparseArray.keyAt(i);
			// Each span covers the stored text including its trailing space; SparseArray iterates
			// keys in ascending order.
			ssb.setSpan(
					new ForegroundColorSpan(getContext().getResources().getColor(R.color.home_blue)),
					key,
					key + sparseArray.get(key, "").length() ,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}

	/**
	 * Scans the builder's current text and adds a UrlSpan over each match, changing and returning
	 * the same builder. A match needs a dotted host ending in one of the listed suffixes, or four
	 * dotted groups of one to three digits. The scheme, port and path are optional, so "a.com/x"
	 * matches from "a" to "x".
	 */
	private SpannableStringBuilder linkifyUrls(SpannableStringBuilder text) {
		final String url_regex = "((http|ftp|https|ftps):\\/\\/)?(([a-zA-Z0-9\\._-]+\\.(com|cn|net|co|cc|org|name|info|tv|so|asia|software|lawyer|me|biz|mobi|link|wang|site|online|website|live|tech|video|trade|science|wiki|vip|store|xin|game|mom|work|pub|club|ren|shop|ltd|news))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,5})*(\\/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";
		Pattern pattern = Pattern.compile(url_regex);
		String content = text.toString();
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			String urlName = matcher.group();
			text.setSpan(new UrlSpan(urlName), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

}
