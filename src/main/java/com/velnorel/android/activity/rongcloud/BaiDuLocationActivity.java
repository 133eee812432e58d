package com.velnorel.android.activity.rongcloud;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.message.LocationMessage;

/**
 * The chat's location screen: shows the place of a location message (extra "location"); opened without one
 * (to share a location), it shows the device's last known position.
 */
public class BaiDuLocationActivity extends BaseActivity {

	private TextView locationText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationText = new TextView(this);
		locationText.setGravity(Gravity.CENTER);
		locationText.setPadding(24, 24, 24, 24);
		setContentView(locationText);

		LocationMessage location = getIntent().getParcelableExtra("location");
		if (location != null) {
			showPlace(location.getPoi(), location.getLat(), location.getLng());
		} else {
			Location last = lastKnownLocation();
			if (last != null) {
				showPlace(null, last.getLatitude(), last.getLongitude());
			} else {
				locationText.setText(LanguageManager.translate("locationFailed"));
			}
		}
	}

	private void showPlace(String poi, double latitude, double longitude) {
		String position = String.format(java.util.Locale.US, "%.6f, %.6f", latitude, longitude);
		locationText.setText(poi == null || poi.isEmpty() ? position : poi + "\n" + position);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: nothing to show
		}
		return null;
	}
}
