/*
 * Turns bracketed emoji names in chat text into inline images, and builds the paged name lists for
 * an emoji picker, through one shared instance from getInstance. init must run before any lookup:
 * it reads a JSON asset into emojiFiles, which maps each name to an asset file name, and fills the
 * ordered name table and pages once. replaceEmoji attaches animated GIF spans and pools them per
 * Context until release is called for that Context. emojiSpan and toEmojiSpannable attach static
 * PNG spans scaled to 80%.
 */
package com.chat.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.emoji.gif.EmojiImage;
import com.chat.emoji.gif.GifDecoder;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.EmojiPool;
import com.velnorel.android.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

	private static EmojiManager instance;
	/**
	 * Holds one EmojiPool per Context. replaceEmoji creates an entry lazily, and the entry stays
	 * until release is called with the same Context.
	 */
	private static Map<Context, EmojiPool> gifLoaders;

	/**
	 * A LinkedHashMap keeps insertion order, so pages list the names in exactly the order they are
	 * put below.
	 */
	public Map<String, String> emojiIndex = new LinkedHashMap<String, String>();

	private Map<String, String> emojiFiles = null;
	/**
	 * Each page has pageSize names, padded with empty strings, and then "EMOJI_DELETE_NAME" as an
	 * extra 21st slot.
	 */
	public List<List<String>> pages = new ArrayList<List<String>>();
	private int pageSize = 20;

	private EmojiManager() {
    }

	/**
	 * Creates the instance and the gifLoaders map together on the first call, so gifLoaders is
	 * null until getInstance has run.
	 */
	public static EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
			gifLoaders = new HashMap<Context, EmojiPool>();
		}
		return instance;
	}

	/**
	 * Releases every pooled image for this Context and drops its entry. A null context does
	 * nothing.
	 */
	public void release(Context context) {
		if (context != null) {
			EmojiPool gifModels = gifLoaders.get(context);
			if (gifModels != null) {
				gifModels.releaseAll();
			}
			gifLoaders.remove(context);
		}
	}

	/**
	 * emojiFiles is read only once. Later calls go straight to initEmojiMap, which does nothing
	 * once the table is filled. An IOException is printed and leaves emojiFiles null.
	 */
	public void init(Context context) {
		try {
			if (emojiFiles == null) {
				emojiFiles = JsonUtils.toStringMap(readStream(context.getAssets().open(
						"emoticon/qq_emoji.json")));
			}
			initEmojiMap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream one byte at a time until read returns -1, then decodes it with the
	 * platform default charset. The stream is not closed here.
	 */
	public String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i = is.read();
		while (i != -1) {
			bo.write(i);
			i = is.read();
		}
		bo.flush();
		String result = bo.toString();
		bo.close();
		return result;
	}

	private void initEmojiMap() {

		if (emojiIndex.isEmpty()) {

			emojiIndex.put("[微笑]", "0");
			emojiIndex.put("[撇嘴]", "1");
			emojiIndex.put("[色]", "2");
			emojiIndex.put("[发呆]", "3");
			emojiIndex.put("[得意]", "4");
			emojiIndex.put("[流泪]", "5");
			emojiIndex.put("[害羞]", "6");
			emojiIndex.put("[闭嘴]", "7");
			emojiIndex.put("[睡]", "8");
			emojiIndex.put("[大哭]", "9");
			emojiIndex.put("[尴尬]", "10");
			emojiIndex.put("[发怒]", "11");
			emojiIndex.put("[调皮]", "12");
			emojiIndex.put("[呲牙]", "13");
			emojiIndex.put("[惊讶]", "14");
			emojiIndex.put("[难过]", "15");
			emojiIndex.put("[酷]", "16");
			emojiIndex.put("[冷汗]", "17");
			emojiIndex.put("[吐]", "19");
			emojiIndex.put("[偷笑]", "20");
			emojiIndex.put("[愉快]", "21");
			emojiIndex.put("[白眼]", "22");
			emojiIndex.put("[傲慢]", "23");
			emojiIndex.put("[饥饿]", "24");
			emojiIndex.put("[困]", "25");
			emojiIndex.put("[惊恐]", "26");
			emojiIndex.put("[流汗]", "27");
			emojiIndex.put("[憨笑]", "28");
			emojiIndex.put("[悠闲]", "29");
			emojiIndex.put("[奋斗]", "30");
			emojiIndex.put("[咒骂]", "31");
			emojiIndex.put("[疑问]", "32");
			emojiIndex.put("[嘘]", "33");
			emojiIndex.put("[晕]", "34");
			emojiIndex.put("[抓狂]", "35");
			emojiIndex.put("[衰]", "36");
			emojiIndex.put("[骷髅]", "37");
			emojiIndex.put("[敲打]", "38");
			emojiIndex.put("[再见]", "39");
			emojiIndex.put("[擦汗]", "40");
			emojiIndex.put("[抠鼻]", "41");
			emojiIndex.put("[鼓掌]", "42");
			emojiIndex.put("[糗大了]", "43");
			emojiIndex.put("[坏笑]", "44");
			emojiIndex.put("[左哼哼]", "45");
			emojiIndex.put("[右哼哼]", "46");
			emojiIndex.put("[哈欠]", "47");
			emojiIndex.put("[鄙视]", "48");
			emojiIndex.put("[委屈]", "49");
			emojiIndex.put("[快哭了]", "50");
			emojiIndex.put("[阴险]", "51");
			emojiIndex.put("[亲亲]", "52");
			emojiIndex.put("[吓]", "53");
			emojiIndex.put("[可怜]", "54");
			emojiIndex.put("[菜刀]", "55");
			emojiIndex.put("[西瓜]", "56");
			emojiIndex.put("[啤酒]", "57");
			emojiIndex.put("[篮球]", "58");
			emojiIndex.put("[乒乓]", "59");
			emojiIndex.put("[咖啡]", "60");
			emojiIndex.put("[饭]", "61");
			emojiIndex.put("[猪头]", "62");
			emojiIndex.put("[玫瑰]", "63");
			emojiIndex.put("[凋谢]", "64");
			emojiIndex.put("[嘴唇]", "65");
			emojiIndex.put("[爱心]", "66");
			emojiIndex.put("[心碎]", "67");
			emojiIndex.put("[蛋糕]", "68");
			emojiIndex.put("[闪电]", "69");
			emojiIndex.put("[炸弹]", "70");
			emojiIndex.put("[刀]", "71");
			emojiIndex.put("[足球]", "72");
			emojiIndex.put("[瓢虫]", "73");
			emojiIndex.put("[便便]", "74");
			emojiIndex.put("[月亮]", "75");
			emojiIndex.put("[太阳]", "76");
			emojiIndex.put("[礼物]", "77");
			emojiIndex.put("[拥抱]", "78");
			emojiIndex.put("[强]", "79");
			emojiIndex.put("[弱]", "80");
			emojiIndex.put("[握手]", "81");
			emojiIndex.put("[胜利]", "82");
			emojiIndex.put("[抱拳]", "83");
			emojiIndex.put("[勾引]", "84");
			emojiIndex.put("[拳头]", "85");
			emojiIndex.put("[差劲]", "86");
			emojiIndex.put("[爱你]", "87");
			emojiIndex.put("[NO]", "88");
			emojiIndex.put("[OK]", "89");
			emojiIndex.put("[爱情]", "90");
			emojiIndex.put("[飞吻]", "91");
			emojiIndex.put("[跳跳]", "92");
			emojiIndex.put("[发抖]", "93");
			emojiIndex.put("[怄火]", "94");
			emojiIndex.put("[转圈]", "95");
			emojiIndex.put("[磕头]", "96");
			emojiIndex.put("[回头]", "97");

			emojiIndex.put("[跳绳]", "100");
			emojiIndex.put("[投降]", "99");
			emojiIndex.put("[激动]", "100");
			emojiIndex.put("[街舞]", "101");
			emojiIndex.put("[献吻]", "102");
			emojiIndex.put("[左太极]", "103");
			emojiIndex.put("[右太极]", "104");
			// Integer division happens before adding 0.1, so the result is size/20 + 1. With the
			// 104 names above, 104/20 = 5, and ceil(5.1) gives 6 pages.
			int Page_Total = (int) Math.ceil(emojiIndex.size() / pageSize + 0.1);

			for (int j = 0; j < Page_Total; j++) {
				// pagecount is the index one past the last entry for page j, capped at the size.
				// For j = 5 it is min(120, 104) = 104.
				int pagecount = pageSize + j * pageSize;
				if (pagecount > emojiIndex.size())
					pagecount = emojiIndex.size();
				List<String> emojis = new ArrayList<String>();
				int i = 0;
				// Walks the map from its start on every page, collects entries from index 20j on,
				// and stops at pagecount - 1. For j = 5 this collects indexes 100 to 103, which is
				// four names.
				for (Map.Entry<String, String> entrys : emojiIndex.entrySet()) {
					if (i >= j * pageSize) {
						emojis.add(entrys.getKey());
					}
					if (i == pagecount - 1) {
						break;
					}
					i++;
				}
				// Pads a short last page with empty strings. Four names plus 16 blanks makes 20,
				// so every page has the same length.
				if (emojis.size() < pageSize) {
					for (int slot = emojis.size(); slot < pageSize; slot++)
						emojis.add(new String());
				}
				if (emojis.size() == pageSize)
					emojis.add("EMOJI_DELETE_NAME");
				pages.add(emojis);
			}
		}
	}

	/**
	 * Treats the whole string as a single name looked up in emojiFiles, and spans all of it. A
	 * null or empty input returns null. emojiFiles must already have been loaded by init.
	 */
	public SpannableString emojiSpan(Context context, String str) {
		SpannableString spannableString = null;

		if (TextUtils.isEmpty(str)) {
			return spannableString;
		}
		String emojiName = emojiFiles.get(str);
		spannableString = new SpannableString(str);

		try {
			spannableString.setSpan(createImageSpan(context, emojiName), 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return spannableString;
	}

	private ImageSpan createImageSpan(Context context, String emojiName)
			throws IOException {
		Bitmap bitmap = loadBitmap(context.getAssets(), emojiName);
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmap);
		// ALIGN_BASELINE places the bottom of the bitmap on the text baseline.
		return new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
	}

	public Bitmap loadBitmap(AssetManager assets, String emoticon)
			throws IOException {
		// Builds the asset path from the file name given by emojiFiles.
		InputStream is = assets.open(String.format(
				"emoticon/png/f_static_%s.png", emoticon));
		Bitmap icon = BitmapFactory.decodeStream(is);
		is.close();
		Matrix matrix = new Matrix();
		int width = icon.getWidth();
		int height = icon.getHeight();
		float scaleWidth = 0.8f;
		float scaleHeight = 0.8f;
		// Shrinks both sides to 80%, so a 40x40 asset becomes 32x32.
		matrix.postScale(scaleWidth, scaleHeight);
		icon = Bitmap.createBitmap(icon, 0, 0, width, height, matrix, true);
		return icon;
	}

	/**
	 * 进行表情图文混排
	 */
	public SpannableStringBuilder parseEmoji(Context context, TextView view,
			String content) {
		// Passing null for outDrawables means the created GIF images are not reported back to the
		// caller.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
				content);
		return replaceEmoji(context, view,
				stringBuilder, null);
	}

	/**
	 * 表情转换
	 */
	public SpannableStringBuilder replaceEmoji(final Context context,
			final TextView view, SpannableStringBuilder stringBuilder,
			List<EmojiImage> outDrawables) {
		// Calling init here lets callers skip it; after the first call it does almost no work.
		init(context);
		// Names are matched in the builder's own text, so each span covers its name. The text keeps
		// its length: callers set mention spans at offsets they found in the same text.
		String content = stringBuilder.toString();

		// Matches any run of non-']' characters inside square brackets. Bracketed text with no
		// entry in emojiFiles is skipped and stays as plain text.
		String reg = "\\[[^\\]]+\\]";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(content);

		while (m.find()) {
			String tempText = m.group();
			if (m.start() >= 0) {
				String emojiName = emojiFiles.get(tempText);
				if (TextUtils.isEmpty(emojiName)) {
					continue;
				}
				// The pool is chosen by Context, so images made for one screen are released
				// together through release(context).
				EmojiPool gifModels = gifLoaders.get(context);
				if (gifModels == null) {
					gifModels = new EmojiPool();
					gifLoaders.put(context, gifModels);
				}
				InputStream is;
				try {
					is = context.getAssets().open(
							String.format("emoticon/gif/%s.gif", emojiName));
					// Each frame is decoded at 25dp square. On every frame update, the listener
					// calls postInvalidate on the view so the view redraws off the UI thread.
					EmojiImage img = gifModels
							.getEmojiImage(new GifDecoder(is, DensityUtils
									.dip2px(context, 25.0F), DensityUtils
									.dip2px(context, 25.0F),
									new GifDecoder.GifUpdateListener() {
										@Override
										public void onUpdate() {
											view.postInvalidate();
										}
									}));
					// The span covers exactly the matched name, so the length of the text is
					// unchanged.
					stringBuilder.setSpan(img, m.start(), m.end(),
							SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					is.close();
					// Lets a caller collect the created images, for example to manage them itself.
					if (outDrawables != null)
						outDrawables.add(img);
				} catch (Exception e) {
					// The exception is caught for each match, so a missing or bad GIF asset leaves
					// that name as text and matching goes on.
					e.printStackTrace();
				}
			}
		}
		return stringBuilder;
	}

	private void replaceMatches(Context context, SpannableString span,
			Pattern pattern, int pos) throws Exception {
		Matcher m = pattern.matcher(span);
		while (m.find()) {
			String temp = m.group();
			// Each recursive call makes a new matcher from offset 0, so matches that end before
			// pos are skipped here.
			if (m.start() < pos) {
				continue;
			}
			String emojiName = emojiFiles.get(temp);
			if (TextUtils.isEmpty(emojiName)) {
				continue;
			}

			ImageSpan imageSpan = createImageSpan(context, emojiName);
			int start = m.start();
			int end = start + temp.length();
			// Unlike replaceEmoji, this uses static PNG spans with the SPAN_INCLUSIVE_EXCLUSIVE
			// flag.
			span.setSpan(imageSpan, m.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// For "[微笑]hi[色]", the first call spans offsets 0 to 4 and then recurses with pos 4,
			// where the next span lands at 6. Each recognised name adds one level of recursion.
			if (end < span.length()) {
				// 从当前表情之后继续匹配
				replaceMatches(context, span, pattern, end);
			}
			// The recursive call has already handled the rest of the text, so this loop stops
			// after the first name it spans.
			break;
		}
		return;
	}

	/**
	 * 进行表情转换
	 */
	public SpannableString toEmojiSpannable(Context context, String text) {
		init(context);
		// 先将Unicode编码格式的字符串进行转换
		String content = decodeUnicodeSequences(text);
		// Spans are set on the decoded text, so their offsets refer to it and not to the original
		// input.
		SpannableString spanText = new SpannableString(content);
		String reg = "\\[[^\\]]+\\]";
		Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		try {
			// An exception stops the matching at that point. Spans already set stay on spanText,
			// and the error is logged.
			replaceMatches(context, spanText, p, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spanText;
	}

	/**
	 * * 将Unicode编码格式的字符串进行转换,支持emoji表情 *
	 */
	private String decodeUnicodeSequences(String emoji) {
		String reg = "\\\\u[0-9a-f]{4}\\\\u[0-9a-f]{4}";
		Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(emoji);

		while (m.find()) {
			String text = m.group();
			// String.replace swaps every copy of the matched escape pair, not only the current
			// one.
			emoji = emoji.replace(text, decodeUnicode(text));
		}
		return emoji;
	}

	/**
	 * * 将Unicode转义序列解码成字符 *
	 */
	public String decodeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		String[] emojiStrs = str.split("\\\\u");
		for (int i = 1; i < emojiStrs.length; i++) {
			sb.append((char) Integer.parseInt(emojiStrs[i], 16));
		}
		return sb.toString();
	}

}
