package com.velnorel.android.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.velnorel.android.activity.crm.event.NewPayAVisitActivity;

/**
 * Location listener of the visit screen: a fix is handed to that screen's static setLocation
 * with the address, the city and the coordinates as "latitude,longitude".
 */
public class LocationListener extends BDAbstractLocationListener {

	private final String from;

	public LocationListener(String from) {
		this.from = from;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		if ("newPayAVisitActivity".equals(from)) {
			NewPayAVisitActivity.setLocation(location.getAddrStr(), location.getCity(),
					location.getLatitude() + "," + location.getLongitude());
		}
	}
}
