package com.velnorel.android.utils.i18n;

import android.content.Context;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.generic.MultiLanguageBean;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The texts of the app come from the server: at login the answer of language/getLanguage (a JSON object,
 * text key to text in the user's language) is saved to a file of the app (saveLanguageFile) and kept in
 * WiseApplication (language list / string resources); a later start reads the file back (loadLanguage).
 * translate(key) looks the key up there and gives the key itself when the server sent no text for it.
 */
public class LanguageManager {

	private static final String FILE_SUFFIX = ".json";

	/** Saves the server's language answer to the file of the given name and makes it the current texts. */
	public static void saveLanguageFile(Context context, String content, String name) {
		try {
			FileOutputStream out = context.openFileOutput(name + FILE_SUFFIX, Context.MODE_PRIVATE);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			WiseApplication.setStringResources(toMap(new JSONObject(content)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Reads the saved language file of the given name back into the current texts. */
	public static void loadLanguage(Context context, String name) throws JSONException {
		Context source = context != null ? context : WiseApplication.getInstance();
		if (source == null) {
			return;
		}
		try {
			FileInputStream in = source.openFileInput(name + FILE_SUFFIX);
			try {
				WiseApplication.setStringResources(toMap(new JSONObject(readAll(in))));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no language saved yet
		}
	}

	/** Same as loadLanguage, for callers that do not handle a damaged file. */
	public static void applyLanguage(Context context, String name) {
		try {
			loadLanguage(context, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The text of a key in the current language; the key itself when there is none. */
	public static String translate(String key) {
		if (key == null) {
			return "";
		}
		String text = lookup(key);
		return text != null ? text : key;
	}

	public static String getString(String key) {
		return translate(key);
	}

	public static String getText(String key) {
		return translate(key);
	}

	public static String get(String key) {
		return translate(key);
	}

	/** Two texts shown as one phrase ("save" + "fail"): joined with a space between Latin words. */
	public static String translateWithFallback(String first, String second) {
		return join(first, second);
	}

	public static String translateJoined(String first, String second) {
		return join(first, second);
	}

	public static String translate(String first, String second) {
		return join(first, second);
	}

	public static String translateConcat(String first, String second) {
		return join(first, second);
	}

	public static String translateCombined(String first, String second) {
		return join(first, second);
	}

	public static String format(String first, String second) {
		return join(first, second);
	}

	public static String join(String first, String second) {
		String a = translate(first);
		String b = translate(second);
		if (endsLatin(a) && startsLatin(b)) {
			return a + " " + b;
		}
		return a + b;
	}

	/** The hint shown when the server refuses a phone call for lack of privilege. */
	public static String getCallHint(Context context) {
		return translate("noPrivilegeOperation");
	}

	/** The hint shown when a permission of the device is refused. */
	public static String getPermissionDeniedTip(Context context) {
		return translate("permissionDenied");
	}

	private static String lookup(String key) {
		List<MultiLanguageBean> languages = WiseApplication.getLanguageList();
		if (languages != null) {
			for (MultiLanguageBean bean : languages) {
				Map<String, String> texts = bean.getStringResources();
				if (texts != null && texts.get(key) != null) {
					return texts.get(key);
				}
			}
		}
		Map<String, String> texts = WiseApplication.getStringResources();
		return texts == null ? null : texts.get(key);
	}

	private static boolean endsLatin(String s) {
		return s.length() > 0 && s.charAt(s.length() - 1) < 0x2E80 && Character.isLetterOrDigit(s.charAt(s.length() - 1));
	}

	private static boolean startsLatin(String s) {
		return s.length() > 0 && s.charAt(0) < 0x2E80 && Character.isLetterOrDigit(s.charAt(0));
	}

	private static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
