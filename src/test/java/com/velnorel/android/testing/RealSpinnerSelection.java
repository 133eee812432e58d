package com.velnorel.android.testing;

import org.junit.rules.ExternalResource;

/**
 * Spinners as on a device: by default Robolectric calls a spinner's selection listener at once from setSelection,
 * with no selected view, which the record forms' pick lists colour; the framework calls it after the next layout,
 * with the row's view. {@code @Rule public RealSpinnerSelection spinners = new RealSpinnerSelection();}
 */
public class RealSpinnerSelection extends ExternalResource {

	@Override
	protected void before() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@Override
	protected void after() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}
}
