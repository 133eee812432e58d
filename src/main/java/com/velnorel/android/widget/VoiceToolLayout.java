/*
 * Hold-to-record voice panel: a press on the microphone image starts a VoicePlayer recording,
 * shows two sound-wave views and a running timer, and pulses the image. Releasing stops all of
 * these. A recording of at least one whole second that ends with the finger lifted inside the
 * image is reported to the RecordingListener with its file name and the timer's seconds; otherwise
 * the file is deleted. The touch listener keeps startTime, recording and fileName across the down
 * and up events of one gesture.
 */
package com.velnorel.android.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.VoicePlayer;

import java.io.File;

/**
 * 语音录入提示 
 *
 */
public class VoiceToolLayout extends RelativeLayout {
	private VoicePlayer recorder;
	private TimingTextView timingLabel;
	private SoundWavesView leftWaves;
	private SoundWavesView rightWaves;
	private long startTime;
	private long endTime;
	private String fileName;
	private boolean recording;
	private ImageView recordImage;
	private Context context;
	private RecordingListener listener;
	
	/**
	 * Calls come in this order: onRecordStart on the press, then onRecordCancel on every release
	 * of a started recording, and onRecordFinish only when the recording is kept.
	 */
	public interface RecordingListener {
		void onRecordStart();
		void onRecordFinish(String fileName, String audiotime);
		void onRecordCancel();
	}

	public VoiceToolLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VoiceToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceToolLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.voice_tool_layout, this);

		recordImage = (ImageView) findViewById(R.id.voice_tool_layout_voice_img);
		timingLabel = (TimingTextView) findViewById(R.id.voice_tool_layout_voice_label);
		leftWaves = (SoundWavesView) findViewById(R.id.voice_tool_layout_left_sound_waves);
		rightWaves = (SoundWavesView) findViewById(R.id.voice_tool_layout_right_sound_waves);
		
		leftWaves.setDirection(1);
		
		recordImage.setOnTouchListener(touchListener);
	}

	public OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int[] location = new int[2];
			recordImage.getLocationOnScreen(location);
			int xOrganize = location[0];
			int yOrganize = location[1];
			
			if (!android.os.Environment.getExternalStorageDirectory().exists()) {
				Toast.makeText(context, "NO SDCARD", Toast.LENGTH_LONG).show();
			}
		
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The same screen offset is added to both sides, so this only checks that the
				// touch lies right of and below the image's top-left corner.
				if (event.getY() + yOrganize > yOrganize
						&& event.getX() + xOrganize > xOrganize) {
					long downTime = System.currentTimeMillis();
					// Presses that come within 1.5 seconds of the previous press are rejected.
					// With a last press at 10000 ms and this one at 11000 ms, the gap is 1000, so
					// recording stays false and the later release is ignored. startTime moves on
					// either way, so each rejected press restarts the wait.
					recording = downTime - startTime > 1500;
					startTime = downTime;
					if (recording ) {
						startRecording();
						// The name is the press time in milliseconds; for example, a press at
						// 12345 ms gives 12345.amr.
						fileName = startTime + ".amr";
						// The recorder is created on the first accepted press and reused after
						// that, but the wave views are handed to it again each time.
						if (recorder == null) {
							recorder = new VoicePlayer(recordImage);
						}
						recorder.setRightWaves(rightWaves);
						recorder.setLeftWaves(leftWaves);
						recorder.startRecording(fileName);
					}
				}
			}
		
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (event.getY() + yOrganize > yOrganize
						&& event.getX() + xOrganize > xOrganize) {
					Log.e("TAG", "1111111");
				} else {
					Log.e("TAG", "222222");
				}
			}
		
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {

				if (recording) {
					// 语音终止，子类需要做一些相应的处理
					if (listener!=null) {
						listener.onRecordCancel();
					}
					rightWaves.stopWaves();
					leftWaves.setVisibility(View.GONE);
					rightWaves.setVisibility(View.GONE);
					leftWaves.stopWaves();
					timingLabel.stopTiming();

					recorder.stopRecording();

					endTime = System.currentTimeMillis();
					// Integer division truncates, so a 1900 ms recording counts as 1 second and a
					// 900 ms one as 0, which shows the too-short message and reports nothing.
					int useTime = (int) ((endTime - startTime) / 1000);
					if (useTime < 1) {
						Toast.makeText(context, context.getString(R.string.record_acticity_time_to_short),
								Toast.LENGTH_LONG).show();
					} else {
						// The recording is kept only for ACTION_UP with the touch inside the
						// image's width and height; a cancel, or a release outside, falls to the
						// delete branch.
						if (event.getAction() == MotionEvent.ACTION_UP
								&& event.getY() + yOrganize > yOrganize
								&& event.getX() + xOrganize > xOrganize
								&& event.getY() < recordImage.getHeight()
								&& event.getX() < recordImage.getWidth()) {
							if (fileName!=null&&listener!=null) {
								listener.onRecordFinish(fileName, timingLabel.getSeconds()+"");
							}
						} else {
							// The recording lies in the app folder's temp directory, where
							// VoicePlayer recorded it.
							File file = new File(FileCacheUtils.getAppDir() + File.separator + "temp", fileName);
							if (file.exists()) {
								file.delete();
							}
						}

					}
				}
			}
			// Returning true consumes the down event, and that is what makes the later move, up
			// and cancel events reach this listener.
			return true;
		}
	};
	
	private void startRecording() {
		// 语音录入开始
		leftWaves.setVisibility(View.VISIBLE);
		rightWaves.setVisibility(View.VISIBLE);
		timingLabel.startTiming();
		leftWaves.startWaves();
		rightWaves.startWaves();

		if(listener!=null){
			listener.onRecordStart();
		}
		
		pulseView(recordImage);
	}
	
	@SuppressLint("NewApi")
	private void pulseView(final View view) {
		AnimatorSet set = new AnimatorSet();

		ObjectAnimator scaleX = ObjectAnimator
				.ofFloat(view, "scaleX", 1.0f, 0.7f);
		ObjectAnimator scaleY = ObjectAnimator
				.ofFloat(view, "scaleY", 1.0f, 0.7f);

		set.setDuration(200).play(scaleX).with(scaleY);
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				AnimatorSet set = new AnimatorSet();

				ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
						0.7f, 1.0f);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
						0.7f, 1.0f);

				set.setDuration(300).play(scaleX).with(scaleY);

				set.start();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		set.start();
	}
	

	public void setOnRecordingListener(RecordingListener listener) {
		this.listener = listener;
	}
}
