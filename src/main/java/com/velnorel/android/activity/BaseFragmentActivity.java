package com.velnorel.android.activity;

/**
 * Base of the screens that hold fragments (the main screen and its tab screens); the same registration
 * with the application as BaseActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
