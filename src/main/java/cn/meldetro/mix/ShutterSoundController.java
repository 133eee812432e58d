package cn.meldetro.mix;

import android.hardware.Camera;
import android.media.AudioManager;

public final class ShutterSoundController implements Camera.ShutterCallback {
	private ShutterSoundController(CameraActivity camera) {
		activity = camera;
		muted = false;
	}

	ShutterSoundController(CameraActivity camera, byte byte0) {
		this(camera);
	}

	private CameraActivity activity;
	boolean muted;

	public final void onShutter() {
	}

	/**
	 * Must be called before capture to take effect; muted is true when the ring stream has volume 0.
	 */
	public final void updateMuteState() {
		muted = ((AudioManager) activity.getSystemService("audio"))
				.getStreamVolume(AudioManager.STREAM_RING) == 0;
	}
}
