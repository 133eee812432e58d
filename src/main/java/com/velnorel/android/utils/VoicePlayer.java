/*
 * Plays voice clips through one MediaPlayer and, while playing, sends animation frames to the
 * caller's VoicePlayHandler every 500 ms from a Timer. When playback completes or is stopped by a
 * new start call, it sends what = 3. It also runs an AmplitudeRecorder and feeds the recorder's
 * volume to up to two SoundWavesView instances on a repeating Handler post. The player, timer and
 * handler are shared between the start path and the completion listener, which releases the player
 * and sets it to null.
 */
package com.velnorel.android.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.velnorel.android.widget.SoundWavesView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音播放器
 */
public class VoicePlayer {
	/**
	 * Frame counter for the playback animation. Starting at 1, the ticks send 2, 0, 1, 2 and so on
	 * as the message what.
	 */
	private int animFrame = 1;
	private MediaPlayer player;
    private Handler uiHandler = new Handler();
    private AmplitudeRecorder amplitudeRecorder = new AmplitudeRecorder();
    private ImageView imageView;
    private VoicePlayHandler handler;
    private Timer pollTimer;
	private TimerTask pollTask;
	private SoundWavesView leftWaves;
	private SoundWavesView rightWaves ;
	private String currentPath;
	
	public VoicePlayer(ImageView imageView){
		this.imageView=imageView;
	}
	
	public boolean isPlaying(){
		return player==null?false:player.isPlaying(); 
	}
	
	/**
	 * Acts only while the player reports playing, so a player that is still preparing is neither
	 * stopped nor released here.
	 */
	public void stopPlayback(){
		if (player != null && player.isPlaying()) {	
			//停止播放，释放资源
			player.stop();
			player.release();
			player = null;
			if (pollTask != null) {
				pollTask.cancel();
				pollTimer.cancel();
			}
		}
	}
	
	private void onPlaybackStopped(ImageView imageView) {		
		stopPlayback();
		if(handler!=null){
			handler.sendEmptyMessage(3);
		}
	}

	public void startPlayback(String path, final VoicePlayHandler handler) {
		// handler must not be null, because its ImageView is read before anything else.
		if(canStartPlayback(path, handler.getImageView())) {
			currentPath = path;
			this.handler=handler;
			if (player == null) {
				player = new MediaPlayer();
			}
			try {
				// reset puts a reused player back in the idle state, which setDataSource requires.
				player.reset();
				player.setDataSource(path);
				player.prepareAsync();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						player.start();
						
						pollTimer = new Timer();
						pollTask = new TimerTask() {
							@Override
							public void run() {
								animFrame=(animFrame+1) % 3;
								Message m = new Message();
								m.what = animFrame;
								handler.sendMessage(m);
							}
						};
						// The first tick runs at once and then every 500 ms on the Timer's
						// background thread, which posts through the handler.
						pollTimer.schedule(pollTask, 0, 500);
					}
				});

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						// Releases and drops the player, so the next start creates a
						// new one.
						if (player != null) {
							player.release();
						}
						player = null;
						if (pollTask != null) {
							pollTask.cancel();
							pollTimer.cancel();
						}
						Message m = new Message();
						m.what = 3;
						handler.sendMessage(m);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
			
	private boolean canStartPlayback(String path, ImageView imageView){
		// If the same clip is playing, it is stopped and the start is refused, so a second start
		// call acts as a stop. If a different clip is playing, it is stopped and the new one is
		// allowed.
		if(path != null && path.equals(currentPath)) {
			if(isPlaying()){
				onPlaybackStopped(imageView);
				return false;
			}
		}
		else if(isPlaying()){
			onPlaybackStopped(imageView);
		}
		return true;
	}
		
	public void startRecording(String path){
    	amplitudeRecorder.startRecord(path);
    	// The first volume read comes after 300 ms; amplitudeRunnable then reposts itself every
    	// 300 ms until stopRecording runs.
    	uiHandler.postDelayed(amplitudeRunnable, 300);
    }
	
	public void stopRecording(){
		// The callbacks are removed before the recorder stops, so no pending volume read runs
		// after stopRecord.
		uiHandler.removeCallbacks(amplitudeRunnable);
		uiHandler.removeCallbacks(stopRunnable);
		this.amplitudeRecorder.stopRecord();
	}
	
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopRecording();
		}
	};
	
	//定时读取音量并刷新声波动画
	private Runnable amplitudeRunnable = new Runnable() {
		@Override
		public void run() {
			double ampDb = amplitudeRecorder.getVolume();
			updateWaves(ampDb);
			uiHandler.postDelayed(amplitudeRunnable, 300);
		}
	};
	
	private void updateWaves(double ampDb){
		if(leftWaves!=null){
			// The volume is truncated to an int, and a wave view that was never set is skipped.
			leftWaves.setAmplitude((int)ampDb);
		}
		if(rightWaves!=null){
    		rightWaves.setAmplitude((int)ampDb);
    	}
	}
	
	public void setLeftWaves(SoundWavesView waveView){
		leftWaves=waveView;
	}
	
	public void setRightWaves(SoundWavesView waveView){
		rightWaves=waveView;
	}

}
