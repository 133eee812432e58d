package cn.meldetro.mix;

import android.app.Activity;

/**
 * Base activity of the capture screens: a plain activity; CameraActivity adds the camera
 * lifecycle on top of it.
 */
public abstract class BaseActivity2 extends Activity {
}
