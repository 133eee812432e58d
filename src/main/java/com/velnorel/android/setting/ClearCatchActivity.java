/*
 * Shows how much space four cache folders under the app directory take and deletes the files in
 * the folders the user has ticked. Slots 0 to 3 of selectionStates stand for photos, voice,
 * attachments and downloads. The check buttons flip a slot and redraw its icon, and the clear
 * button reads the slots to decide which folders to empty. Sizing and clearing both look only at a
 * folder's direct children.
 */
package com.velnorel.android.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts;

import java.io.File;
import java.text.DecimalFormat;

public class ClearCatchActivity extends BaseActivity {
	
	private ImageView backButton;
	private TextView photoSizeText;
	private TextView voiceSizeText;
	private TextView attachSizeText;
	private TextView downloadSizeText;
	
	private ImageView photoButton;
	private ImageView voiceButton;
	private ImageView attachButton;
	private ImageView downloadButton;
	
	private RelativeLayout clearButton;
	
	/**
	 * Replaced on every setCheckIcon call; each button keeps its own drawable, and this field
	 * holds only the latest one.
	 */
	private IconDrawable iconDrawable;
	// 0 -- 未被选中 ; 1 -- 选中
	private int[] selectionStates = {1, 1, 1, 0};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_clear_catch_activity);
		
		backButton = (ImageView) findViewById(R.id.setting_clear_catch_activity_backbtn);
		photoSizeText = (TextView) findViewById(R.id.setting_clear_catch_activity_photo_size);
		voiceSizeText = (TextView) findViewById(R.id.setting_clear_catch_activity_voice_size);
		attachSizeText = (TextView) findViewById(R.id.setting_clear_catch_activity_attach_size);
		downloadSizeText = (TextView) findViewById(R.id.setting_clear_catch_activity_download_size);
		photoButton = (ImageView) findViewById(R.id.setting_clear_catch_activity_photo_btn);
		voiceButton = (ImageView) findViewById(R.id.setting_clear_catch_activity_voice_btn);
		attachButton = (ImageView)findViewById(R.id.setting_clear_catch_activity_attach_btn);
		downloadButton = (ImageView)findViewById(R.id.setting_clear_catch_activity_download_btn);
		// The starting icons must match the starting selectionStates values, three ticked and
		// downloads not; change both together.
		setCheckIcon(photoButton, IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 32, 222);
		setCheckIcon(voiceButton, IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 32, 222);
		setCheckIcon(attachButton, IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 32, 222);
		setCheckIcon(downloadButton, IconFonts.IconGlyph.fa_square_o, R.color.dark_gray_noalpha, 32, 222);
		clearButton = (RelativeLayout)findViewById(R.id.setting_clear_catch_activity_clear_btn);
		
		// 显示文件夹大小
		showDirectorySize("tempPhoto", photoSizeText);
		// Sizes are computed once, when the screen opens, and are not refreshed after a toggle.
		showDirectorySize("tempVoice", voiceSizeText);
		showDirectorySize("tempAttachment", attachSizeText);
		showDirectorySize("userDownload", downloadSizeText);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish comes before the exit transition so the animation applies to this
				// activity closing.
				finish();
				ActivityTransitions.exitTransition(ClearCatchActivity.this);
			}
		});
		
		photoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each check button flips its own slot between 1 and 0 and redraws the matching
				// icon; the other three listeners follow this pattern with slots 1 to 3.
				if (selectionStates[0] == 1) {
					selectionStates[0] = 0;
					setCheckIcon(photoButton, IconFonts.IconGlyph.fa_square_o, R.color.dark_gray_noalpha, 32, 222);
				} else if (selectionStates[0] == 0) {
					selectionStates[0] = 1;
					setCheckIcon(photoButton, IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 32, 222);
				}
			}
		});
		
		voiceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectionStates[1] == 1) {
					selectionStates[1] = 0;
					setCheckIcon(voiceButton, IconFonts.IconGlyph.fa_square_o, R.color.dark_gray_noalpha, 32, 222);
				} else if (selectionStates[1] == 0) {
					selectionStates[1] = 1;
					setCheckIcon(voiceButton, IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 32, 222);
				}
			}
		});
		
		attachButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectionStates[2] == 1) {
					selectionStates[2] = 0;
					setCheckIcon(attachButton, IconFonts.IconGlyph.fa_square_o, R.color.dark_gray_noalpha, 32, 222);
				} else if (selectionStates[2] == 0) {
					selectionStates[2] = 1;
					setCheckIcon(attachButton, IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 32, 222);
				}
			}
		});
		
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (selectionStates[3] == 1) {
					selectionStates[3] = 0;
					setCheckIcon(downloadButton, IconFonts.IconGlyph.fa_square_o, R.color.dark_gray_noalpha, 32, 222);
				} else if (selectionStates[3] == 0) {
					selectionStates[3] = 1;
					setCheckIcon(downloadButton, IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 32, 222);
				}
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each index must match its folder name, in the same order used by
				// showDirectorySize and the buttons.
				clearDirectory(0, "tempPhoto");
				clearDirectory(1, "tempVoice");
				clearDirectory(2, "tempAttachment");
				clearDirectory(3, "userDownload");
				Toast.makeText(ClearCatchActivity.this, LanguageManager.translate("cleanSuccess"),
						Toast.LENGTH_SHORT).show();
				// The activity closes at once without the exit transition, so the stale sizes are
				// never shown again.
				finish();
			}
		});
		
	}

	/**
	 * The colour, size 32 and alpha 222 are the same for every button; only the glyph changes
	 * between ticked and unticked.
	 */
	private void setCheckIcon(ImageView button, IconFonts.IconGlyph code, int resColor, int size, int alpha) {
		iconDrawable = new IconDrawable(this, code);
		iconDrawable.setColorRes(resColor).setSize(size).setAlpha(alpha);
		button.setImageDrawable(iconDrawable);
	}
	
	/**
	 * Adds up the lengths of the folder's direct children; a subfolder adds only its own entry
	 * length, not its contents. Below 100 bytes the label is "<1KB", below 100000 it is shown in
	 * KB, otherwise in M, with one decimal at most. For example, 51200 bytes gives "50KB" and
	 * 2621440 bytes gives "2.5M".
	 */
	private void showDirectorySize(String directory, TextView textView) {
		double size = 0;
		DecimalFormat df = new DecimalFormat("###.#");
		File file = new File(FileCacheUtils.getAppDir() + "/" + directory);
		if (file.exists() && file.canRead() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				size += f.length();
			}
		}
		if ((size) < 100) {
			textView.setText("<1KB");
		} else if ((size) < 100000) {
			textView.setText(df.format(size / 1024) + "KB");
		} else {
			textView.setText(df.format(size / 1024 / 1024) + "M");
		}
	}
	
	private void clearDirectory(final int index, final String directory) {
		File file = new File(FileCacheUtils.getAppDir() + "/" + directory);
		// Unticked folders are left as they are even if they exist.
		if (selectionStates[index] == 1) {
			if (file.exists() && file.canRead() && file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					// The result of delete is not checked; File.delete fails on a subfolder that
					// still has contents, so such folders stay.
					f.delete();
				}
			}
		}
	}
}
