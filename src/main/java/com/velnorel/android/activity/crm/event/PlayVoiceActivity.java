/*
 * Plays one voice clip and closes itself once the clip's stated length has passed, showing elapsed
 * and total seconds and a percentage bar meanwhile. The file path and the length in seconds arrive
 * as intent extras. playVoice either plays a cached copy at once or downloads it first, and only
 * when playback starts does it post progressUpdater. That runnable reposts itself every second
 * until elapsedSeconds reaches voiceDuration. A touch anywhere stops playback and closes early,
 * and onDestroy drops any pending tick and stops the player.
 */
package com.velnorel.android.activity.crm.event;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;

/************************************************************************
 * 播放语音Activity
 *************************************************************************/
public class PlayVoiceActivity extends BaseActivity {

	private ImageView voiceImage;
	private VoicePlayer voicePlayer;
	private VoiceIconAnimator voiceAnimator;
	private TextView progressTimeView;
	private TextView maxTimeView;
	private ProgressBar progressBar;
	// 语音长度
	private int voiceDuration;
	// 执行次数
	private int elapsedSeconds;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_voice_activity);
		handler = new Handler();
		initAndPlay();
	}

	/**
	 * 创建对象
	 */
	private void initAndPlay() {

		progressTimeView = (TextView) this
				.findViewById(R.id.voice_play_progress_tv);
		maxTimeView = (TextView) this
				.findViewById(R.id.voice_play_max_time_tv);
		progressBar = (ProgressBar) this
				.findViewById(R.id.voice_play_progressbar);
		voiceImage = (ImageView) this.findViewById(R.id.play_voice_img);

		voicePlayer = new VoicePlayer(voiceImage);
		voiceAnimator = new VoiceIconAnimator(voiceImage);
		String voicePath = this.getIntent().getStringExtra("voicePath");
		// The "voiceDur" extra must be a decimal string of whole seconds, because parseInt throws
		// on null or non-numeric text.
		voiceDuration = Integer.parseInt(this.getIntent().getStringExtra("voiceDur")); 
		
		playVoice(voicePath);
	};

	/**
	 * 定是更新调用
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			
			// Single-digit values get a leading zero, so 7 shows as "07", and the same padding is
			// used for the elapsed counter below.
			if(voiceDuration <=9){
				maxTimeView.setText(LanguageManager.translate("altogether") + "0"	+ voiceDuration + LanguageManager.translate("second"));
			}else{
				maxTimeView.setText(LanguageManager.translate("altogether") + voiceDuration
						+ LanguageManager.translate("second"));
			}
			// The timer alone decides when the screen closes; nothing here listens for the player
			// finishing. A duration of 0 goes straight to the else branch on the first tick.
			if (elapsedSeconds < voiceDuration) {
				elapsedSeconds++;
				if (elapsedSeconds <= 9) {
					progressTimeView.setText("0" + elapsedSeconds + LanguageManager.translate("second"));
				} else {
					progressTimeView.setText(elapsedSeconds + LanguageManager.translate("second"));
				}
				// Integer percent of the clip: with voiceDuration 30 and elapsedSeconds 7, the bar
				// shows 700 / 30 = 23.
				int progress = (elapsedSeconds * 100) / voiceDuration;
				progressBar.setProgress(progress);
				// Reschedules the next tick one second later; onDestroy removes this pending post.
				handler.postDelayed(progressUpdater, 1000);
			} else {
				progressBar.setMax(100);
				finish();
				ActivityTransitions.applyExitTransition(PlayVoiceActivity.this);
			}
		}
	};
	/**
	 * 点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch stops audio and closes, and a tick still queued is removed later in onDestroy.
		voicePlayer.stopPlayback();
		progressBar.setProgress(0);
		finish();
		ActivityTransitions.applyExitTransition(PlayVoiceActivity.this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick keeps progressUpdater from updating views or calling finish
		// after the activity is gone.
		handler.removeCallbacks(progressUpdater);
		voicePlayer.stopPlayback();
	}

	/**
	 * 播放语音
	 * @param fileName
	 */
	private void playVoice(String fileName) {
		// A null result means no cached copy exists under "tempVoice", so the clip must be
		// downloaded first.
		String fileUrl = FileCacheUtils.getExistingFilePath("tempVoice", fileName);
		if (fileUrl != null) {
			// 表明录音文件曾被下载过并成功缓存到本地，可以直接播放，不需要进行网络请求
			voicePlayer.startPlayback(fileUrl, voiceAnimator);
			handler.post(progressUpdater);
		} else {
			// Passes the same "tempVoice" folder name that the cache lookup above uses.
			FileTransfer.downloadFile(this, fileName, "tempVoice",
					null, new BytesCallback() {
						@Override
						public void onSuccess(byte[] responseBytes, String localPath) {
							// The timer counts from the start of playback; a screen left during
							// the download plays nothing.
							if (!isFinishing() && !isDestroyed()) {
								voicePlayer.startPlayback(localPath, voiceAnimator);
								handler.post(progressUpdater);
							}
						}
					}, null, null, false, null);
		}
	}
}
