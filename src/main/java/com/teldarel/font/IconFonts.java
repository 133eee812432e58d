package com.teldarel.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon font the app ships (assets/fontawesome-webfont.ttf) and the glyphs the app draws
 * from it, each with its character in the font.
 */
public final class IconFonts {
	/** The font file in the app's assets. */
	public static final String FONT_ASSET = "fontawesome-webfont.ttf";

	private static Typeface typeface;

	public enum IconGlyph {
		fa_angle_down('\uf107'),
		fa_angle_up('\uf106'),
		fa_check('\uf00c'),
		fa_check_square_o('\uf046'),
		fa_circle('\uf111'),
		fa_comments('\uf086'),
		fa_ellipsis_h('\uf141'),
		fa_file_audio_o('\uf1c7'),
		fa_long_arrow_left('\uf177'),
		fa_male('\uf183'),
		fa_navicon('\uf0c9'),
		fa_paperclip('\uf0c6'),
		fa_search('\uf002'),
		fa_share('\uf064'),
		fa_share_alt('\uf1e0'),
		fa_square_o('\uf096'),
		fa_user('\uf007');

		public final char character;

		IconGlyph(char character) {
			this.character = character;
		}
	}

	private IconFonts() {
	}

	/** Loads the font from the assets once and keeps it. */
	public static synchronized Typeface getTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
		}
		return typeface;
	}
}
