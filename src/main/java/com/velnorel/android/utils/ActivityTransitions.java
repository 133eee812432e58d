package com.velnorel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnorel.android.R;

/**
 * The slide animations between screens: a screen that opens slides in from the right (push_left_in/out),
 * a screen that closes slides out to the right (push_right_in/out). The screens name the two under
 * many names; each is one of the two. A context that is no activity is left without animation.
 */
public class ActivityTransitions {

	private static void play(Context context, int enterAnim, int exitAnim) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/** The animation of a screen that opens. */
	public static void playEnterAnimation(Context context) {
		play(context, R.anim.push_left_in, R.anim.push_left_out);
	}

	/** The animation of a screen that closes. */
	public static void playExitAnimation(Context context) {
		play(context, R.anim.push_right_in, R.anim.push_right_out);
	}

	public static void enter(Context context) {
		playEnterAnimation(context);
	}

	public static void applyEnterAnimation(Context context) {
		playEnterAnimation(context);
	}

	public static void applyTransition(Context context) {
		playEnterAnimation(context);
	}

	public static void applyOpenTransition(Context context) {
		playEnterAnimation(context);
	}

	public static void enterTransition(Context context) {
		playEnterAnimation(context);
	}

	public static void applyEnterTransition(Context context) {
		playEnterAnimation(context);
	}

	public static void openTransition(Context context) {
		playEnterAnimation(context);
	}

	public static void slideIn(Context context) {
		playEnterAnimation(context);
	}

	public static void transitionIn(Context context) {
		playEnterAnimation(context);
	}

	public static void startTransition(Context context) {
		playEnterAnimation(context);
	}

	public static void open(Context context) {
		playEnterAnimation(context);
	}

	public static void playOpenAnimation(Context context) {
		playEnterAnimation(context);
	}

	public static void playEnterTransition(Context context) {
		playEnterAnimation(context);
	}

	public static void enterAnimation(Context context) {
		playEnterAnimation(context);
	}

	public static void applyEnter(Context context) {
		playEnterAnimation(context);
	}

	public static void enterWithAnimation(Context context) {
		playEnterAnimation(context);
	}

	public static void applyExitTransition(Context context) {
		playExitAnimation(context);
	}

	public static void exitTransition(Context context) {
		playExitAnimation(context);
	}

	public static void playExitTransition(Context context) {
		playExitAnimation(context);
	}

	public static void exit(Context context) {
		playExitAnimation(context);
	}

	public static void applyExitAnimation(Context context) {
		playExitAnimation(context);
	}

	public static void applyExit(Context context) {
		playExitAnimation(context);
	}

	public static void finishTransition(Context context) {
		playExitAnimation(context);
	}

	public static void applyCloseTransition(Context context) {
		playExitAnimation(context);
	}

	public static void applyBackTransition(Context context) {
		playExitAnimation(context);
	}

	public static void transitionOut(Context context) {
		playExitAnimation(context);
	}

	public static void closeTransition(Context context) {
		playExitAnimation(context);
	}

	public static void playCloseAnimation(Context context) {
		playExitAnimation(context);
	}

	public static void exitWithAnimation(Context context) {
		playExitAnimation(context);
	}

	public static void finishWithTransition(Context context) {
		playExitAnimation(context);
	}

	public static void finishWithAnimation(Context context) {
		playExitAnimation(context);
	}

	public static void applyFinishTransition(Context context) {
		playExitAnimation(context);
	}

	public static void slideOut(Context context) {
		playExitAnimation(context);
	}

	public static void playFinishTransition(Context context) {
		playExitAnimation(context);
	}

	public static void finishActivity(Context context) {
		playExitAnimation(context);
	}

	public static void close(Context context) {
		playExitAnimation(context);
	}

	/** Opens a screen of the given class from the activity, with the opening animation. */
	public static void startActivityWithTransition(Activity activity, Class<?> target) {
		startActivity(new Intent(activity, target), activity, target);
	}

	public static void startWithAnimation(Activity activity, Class<?> target) {
		startActivityWithTransition(activity, target);
	}

	public static void open(Activity activity, Class<?> target) {
		startActivityWithTransition(activity, target);
	}

	public static void openActivity(Activity activity, Class<?> target) {
		startActivityWithTransition(activity, target);
	}

	/** Opens the screen of the given class with the intent's extras, with the opening animation. */
	public static void startActivity(Intent intent, Activity activity, Class<?> target) {
		intent.setClass(activity, target);
		activity.startActivity(intent);
		playEnterAnimation(activity);
	}

	public static void startWithAnimation(Intent intent, Activity activity, Class<?> target) {
		startActivity(intent, activity, target);
	}

	public static void start(Intent intent, Activity activity, Class<?> target) {
		startActivity(intent, activity, target);
	}
}
