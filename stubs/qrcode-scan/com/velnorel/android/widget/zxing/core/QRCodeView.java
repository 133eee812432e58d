package com.velnorel.android.widget.zxing.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the QR scanning view of the scanning library the app embeds (a camera preview that
 * decodes each frame). There is no camera here: the frames come through onPreviewFrame (the
 * luminance bytes a camera preview gives, as NV21's first width*height bytes), which the subclass
 * decodes while spotting is on; a decoded text goes to the delegate. Flashlight and scan frame only
 * keep their state.
 */
public abstract class QRCodeView extends FrameLayout {

	public interface Delegate {
		void onScanResult(String result);

		void onCameraOpenError();
	}

	protected Delegate mDelegate;
	private boolean cameraOpen;
	private boolean spotting;
	private boolean flashlightOn;
	private boolean scanRectShown;

	public QRCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public void startCamera() {
		cameraOpen = true;
	}

	public void stopCamera() {
		stopSpot();
		cameraOpen = false;
		flashlightOn = false;
	}

	public void showScanRect() {
		scanRectShown = true;
	}

	public void hiddenScanRect() {
		scanRectShown = false;
	}

	/** Starts decoding the frames that come in. */
	public void startSpot() {
		spotting = true;
	}

	public void stopSpot() {
		spotting = false;
	}

	public void openFlashlight() {
		flashlightOn = cameraOpen;
	}

	public void closeFlashlight() {
		flashlightOn = false;
	}

	public void destroyView() {
		stopCamera();
		mDelegate = null;
	}

	public boolean isFlashlightOn() {
		return flashlightOn;
	}

	public boolean isScanRectShown() {
		return scanRectShown;
	}

	/**
	 * One preview frame of the camera. While the camera is open and spotting, it is decoded; a found
	 * code stops spotting (the app starts it again) and is told to the delegate.
	 */
	public void onPreviewFrame(byte[] data, int width, int height) {
		if (!cameraOpen) {
			if (mDelegate != null) {
				mDelegate.onCameraOpenError();
			}
			return;
		}
		if (!spotting) {
			return;
		}
		String result = processData(data, width, height);
		if (result != null && mDelegate != null) {
			stopSpot();
			mDelegate.onScanResult(result);
		}
	}

	/** The text of the code in the frame; null when none is found. */
	public abstract String processData(byte[] data, int width, int height);
}
