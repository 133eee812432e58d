package cn.meldetro.mix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A capture screen as a caller writes it: it opens the camera, focuses, takes a picture and releases the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

	/** The README's example: a screen with a preview that asks for focus once the camera is open and keeps the picture. */
	public static class CaptureActivity extends CameraActivity {
		byte[] picture;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mSurfaceView = new SurfaceView(this);
			mSurfaceView.getHolder().addCallback(this);
			setContentView(mSurfaceView);
		}

		@Override
		protected void configureCamera(CameraParameterAccessor parameters) {
		}

		@Override
		protected void onCameraOpened() {
			moduleAutoFocus.executeTask(); // the picture follows once focused
		}

		@Override
		protected void onAutoFocusDone() {
		}

		@Override
		protected void onPictureData(byte[] data) {
			picture = data;
		}

		@Override
		protected void onCameraStopped() {
			finish();
		}
	}

	/** Lets the camera's worker finish its queued tasks, then the screen take what they posted. */
	private static void settle(CameraActivity activity) throws Exception {
		activity.executor.submit(() -> {
		}).get(5, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aFocusedCameraTakesThePictureAndBackReleasesIt() throws Exception {
		CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceHolder holder = screen.mSurfaceView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(screen.mSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		settle(screen);
		Camera camera = screen.camera;
		assertNotNull(camera);
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
		settle(screen); // the focus request onCameraOpened queued
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertNull(screen.picture);

		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		settle(screen);
		assertNotNull(screen.picture);

		screen.onBackPressed();
		settle(screen);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(screen.camera);
		assertTrue(screen.isFinishing());
		assertFalse(shadowOf(camera).isPreviewing());
	}
}
