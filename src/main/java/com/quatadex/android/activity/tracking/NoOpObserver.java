package com.quatadex.android.activity.tracking;

/**
 * Empty observer.
 */
final class NoOpObserver implements ForegroundObserver{
}
