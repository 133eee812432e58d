/*
 * Mutable settings for one location-tracking rule: start and end times, the days it covers, locate
 * and upload cycle values, and the FullUser it targets. Nothing is validated here.
 * EnvironmentChecker.isTrack expects the times as zero-padded HH:mm and the days as digits 1 to 7
 * with 7 for Sunday, so values passed on to it must use that form.
 */
package com.velnorel.android.model.crm.map;

public class YinYanTrackRule {
	private String startTime;
	private String endTime;
	private String locationDays;
	/**
	 * Both cycle values default to 0 until set, and this class gives them no unit.
	 */
	private int locateCycle;
	private int uploadCycle;
	private FullUser fullUser;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setLocationDays(String locationDays) {
        this.locationDays = locationDays;
    }
    public String getLocationDays() {
        return locationDays;
    }
    public void setFullUser(FullUser fullUser) {
        this.fullUser = fullUser;
    }
    public FullUser getFullUser() {
        return fullUser;
    }
    public void setLocateCycle(int locateCycle) {
        this.locateCycle = locateCycle;
    }
    public int getLocateCycle() {
        return locateCycle;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getEndTime() {
        return endTime;
    }

    public void setUploadCycle(int uploadCycle) {
        this.uploadCycle = uploadCycle;
    }
    public int getUploadCycle() {
        return uploadCycle;
    }


}
