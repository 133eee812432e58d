package com.velnorel.android.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import java.lang.reflect.Method;

/**
 * Location listener shared by the screens that fill a location field. Each screen names itself
 * when it creates the listener; a fix is handed to that screen's static location method with the
 * address and coordinates (and the field, section or layout the request came from).
 */
public class LocationListener2 extends BDAbstractLocationListener {

	private final String from;
	private String fieldName;
	private Integer sectionId;
	private Integer layoutId;

	public LocationListener2(String from) {
		this.from = from;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setSectionId(Integer sectionId) {
		this.sectionId = sectionId;
	}

	public void setLayoutId(Integer layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		String address = location.getAddrStr();
		String latitude = String.valueOf(location.getLatitude());
		String longitude = String.valueOf(location.getLongitude());
		if ("customizableEditListActivity".equals(from)) {
			report("com.velnorel.android.activity.CustomizableEditListActivity", "updateLocationDisplay",
					sectionId, fieldName, address, latitude, longitude);
		} else if ("customizableLayoutActivity".equals(from)) {
			report("com.velnorel.android.activity.CustomizableLayoutActivity", "updateLocationResult",
					fieldName, address, longitude, latitude);
		} else if ("detailAdapter".equals(from)) {
			report("com.velnorel.android.adapter.DetailEditAdapter", "updateLocationText",
					layoutId, fieldName, address, longitude, latitude);
		} else if ("eventActivity".equals(from)) {
			report("com.velnorel.android.activity.crm.event.EventActivity", "updateLocation",
					address, latitude, longitude);
		} else if ("eventEditActivity".equals(from)) {
			report("com.velnorel.android.activity.crm.event.EventEditActivity", "setLocation",
					address, latitude, longitude);
		} else if ("newFreshActivity".equals(from)) {
			report("com.velnorel.android.activity.crm.dynamic.NewFreshActivity", "showPosition",
					address, latitude, longitude);
		} else if ("freshEditActivity".equals(from)) {
			report("com.velnorel.android.activity.crm.dynamic.FreshEditActivity", "updateLocation",
					address, latitude, longitude);
		} else if ("approvalEditActivity".equals(from)) {
			report("com.velnorel.android.activity.crm.approval.ApprovalEditActivity", "setLocationText",
					address, latitude, longitude);
		} else if ("newApprovalActivity".equals(from)) {
			report("com.velnorel.android.activity.crm.approval.NewApprovalActivity", "setLocationText",
					address, latitude, longitude);
		}
	}

	/**
	 * Calls the screen's static location method by name, so this listener does not tie every
	 * screen into each build that holds it.
	 */
	static void report(String className, String methodName, Object... args) {
		try {
			Class<?> target = Class.forName(className);
			for (Method method : target.getMethods()) {
				if (method.getName().equals(methodName)
						&& method.getParameterTypes().length == args.length) {
					method.invoke(null, args);
					return;
				}
			}
		} catch (ClassNotFoundException e) {
			LogUtils.debug("LocationListener2", className + " is not in this build");
		} catch (Exception e) {
			LogUtils.debug("LocationListener2", className + "." + methodName + ": " + e);
		}
	}
}
