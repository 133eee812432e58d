/*
 * Base activity that drives an android.hardware.Camera through two flag controllers and a
 * one-thread executor. Lifecycle and surface callbacks set preview flags, and the preview
 * controller can react by clearing the stop request and queuing an open. The open retries
 * Camera.open, then configures the camera, attaches the surface and starts preview on the worker
 * thread. Capture-state changes can queue a release. When no stop is requested, a focus result
 * leads to a picture and a picture result restarts preview. Subclasses supply hooks for
 * configuration, opening, stopping, focus and picture data.
 */
package cn.meldetro.mix;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public abstract class CameraActivity extends BaseActivity2 implements
		Camera.AutoFocusCallback, Camera.PictureCallback,
		SurfaceHolder.Callback {
	/**
	 * One worker thread, so open, release, focus, capture and preview tasks run one at a time in
	 * the order they are submitted.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(1);
	Handler handler;
	/**
	 * Holds the stop-requested, idle and camera-open flags that the focus and picture callbacks
	 * read.
	 */
	public CaptureStateController muDestroyCamera;
	/**
	 * Holds the resumed, surface-ready, open-allowed and camera-closed flags, at indices 0 to 3;
	 * releaseCamera reads index 2 directly.
	 */
	PreviewStateController previewState;
	CameraOpenRetryTask openTask;
	CameraReleaseTask releaseTask;
	public AutoFocusRunner moduleAutoFocus;
	private CapturePhotoTask captureTask;
	private StartPreviewTask previewTask;
	CameraParameterAccessor parameterAccessor;
	public ShutterSoundController camSound;

	/**
	 * Must be set by the subclass before an open runs: openCamera takes its holder, and a null
	 * view throws, which closes the camera and shows the busy dialog.
	 */
	public SurfaceView mSurfaceView;

	@SuppressWarnings("unused")
	protected abstract void onAutoFocusDone();

	@SuppressWarnings("unused")
	protected abstract void onPictureData(byte[] data);

	protected abstract void onCameraOpened();

	@SuppressWarnings("unused")
	protected abstract void onCameraStopped();

	@SuppressWarnings("unused")
	protected abstract void configureCamera(
			CameraParameterAccessor parameterAccessor);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the UI thread in onCreate; the open task posts its delayed retries through
		// it, so it must exist before any open runs.
		handler = (new Handler());
		previewState = new PreviewStateController(this, (byte) 0);
		muDestroyCamera = new CaptureStateController(this, (byte) 0);
		openTask = new CameraOpenRetryTask(this, (byte) 0);
		releaseTask = new CameraReleaseTask(this, (byte) 0);
		moduleAutoFocus = new AutoFocusRunner(this, (byte) 0);
		captureTask = new CapturePhotoTask(this, (byte) 0);
		previewTask = new StartPreviewTask(this, (byte) 0);
		parameterAccessor = new CameraParameterAccessor(this);
		camSound = new ShutterSoundController(this, (byte) 0);
	}

	protected final void onExitRequested() {
		handleBackPress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the camera key skips the superclass handling and reports the key as
		// unhandled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	protected void onResume() {
		// Resuming sets the preview resumed flag and leaving clears it; the flag controllers react to these
		// changes.
		previewState.setResumed(true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		previewState.setResumed(false);
		// Any pause also raises the capture stop request, which makes in-flight focus and picture callbacks
		// stop early.
		muDestroyCamera.setStopRequested(true);
		super.onPause();
	}

	public final void surfaceCreated(SurfaceHolder holder) {
		previewState.setSurfaceReady(true);
	}

	/**
	 * Size and format changes are ignored; the preview is not reconfigured.
	 */
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
		previewState.setSurfaceReady(false);
		muDestroyCamera.setStopRequested(true);
	}

	/**
	 * While a capture stop is requested, the result is dropped and only idle is raised; otherwise the
	 * picture is taken next.
	 */
	public final void onAutoFocus(boolean success, Camera camera) {
		if (muDestroyCamera.isStopRequested()) {
			muDestroyCamera.setIdle(true);
		} else {
			onAutoFocusDone();
			captureTask.executeTask();
		}
	}

	/**
	 * Idle is raised on both paths, so it is set again after every picture callback.
	 */
	public final void onPictureTaken(byte[] data, Camera camera) {
		if (muDestroyCamera.isStopRequested()) {
			muDestroyCamera.setIdle(true);
		} else {
			onPictureData(data);
			previewTask.executeTask();
			muDestroyCamera.setIdle(true);
		}
	}

	/**
	 * Runs on the executor after the open task. If the retry loop still left the camera null,
	 * success is false and nothing else happens: no flags change and no dialog appears. On
	 * success, previewState is marked not closed and capture marked open, and then onCameraOpened
	 * runs on the UI thread.
	 */
	static void openCamera(CameraActivity camera) {
		boolean success;
		try {
			if (camera.camera == null) {
				camera.camera = Camera.open();
			}

			success = camera.camera != null;
			if (success) {
				camera.configureCamera(camera.parameterAccessor);
				camera.camera.setPreviewDisplay(camera.mSurfaceView.getHolder());
				camera.startPreview();
			}
		} catch (IOException e) {
			camera.closeCamera();
			success = false;
		} catch (Exception e) {
			camera.closeCamera();
			success = false;
		}

		if (success) {
			camera.previewState.setCameraClosed(false);
			camera.muDestroyCamera.setCameraOpen(true);
			camera.runOnUiThread(new CameraStartedRunner(camera));
		}
	}

	/**
	 * Runs on the executor thread; onCameraStopped is posted only while preview open-allowed is false.
	 */
	static void releaseCamera(CameraActivity camera) {
		boolean success;
		try {
			// With no camera held this still counts as success, so the flags are updated even when
			// nothing was open.
			if (camera.camera != null) {
				camera.stopPreview();
				camera.camera.release();
				camera.camera = null;
			}
			success = true;
		} catch (Exception e) {
			camera.closeCamera();
			success = false;
		}

		if (success) {
			camera.muDestroyCamera.setCameraOpen(false);
			camera.previewState.setCameraClosed(true);
			if (!camera.previewState.flags.values[2])
				camera.runOnUiThread(new CameraStoppedRunner(camera));
		}
	}

	/**
	 * Time of the first recorded press, in milliseconds; 0 means no press has been recorded yet.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Every press blocks opening and requests a stop. Only the first press stores a time, or a
	 * press whose clock reading is earlier than the stored one. For example, a first press at 1000
	 * is stored; a press at 4000 (3000 later) does nothing more; a press at 7000 (6000 later)
	 * calls onCameraStopped.
	 */
	private void handleBackPress() {
		previewState.setOpenAllowed(false);
		muDestroyCamera.setStopRequested(true);
		long l = System.currentTimeMillis();
		if (lastBackPressTime == 0 || l < lastBackPressTime) {
			lastBackPressTime = l;
		} else if (l - lastBackPressTime <= 5000L) {
		} else {
			onCameraStopped();
		}
	}

	

	/**
	 * Failure path used by the worker tasks and openCamera: it blocks new opens, stops and
	 * releases while ignoring errors, and always posts the busy dialog, even when no camera was
	 * held.
	 */
	protected final void closeCamera() {
		previewState.setOpenAllowed(false);
		if (camera != null) {
			stopPreview();
			try {
				camera.release();
			} catch (Exception e) {
			}
			camera = null;
		}
		runOnUiThread(new CameraBusyDialog(this));
	}

	/**
	 * Errors are swallowed, so a failed restart after a picture leaves preview stopped and raises
	 * no notice.
	 */
	final void startPreview() {
		if (camera != null) {
			try {
				camera.startPreview();
			} catch (Exception e) {
			}
		}
	}

	private void stopPreview() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Null when no camera is held; set by the open task and openCamera, cleared by releaseCamera
	 * and closeCamera.
	 */
	Camera camera;

}
