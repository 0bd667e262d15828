/*
 * Pairs a time string with a region data string; both fields are stored as given and can be
 * replaced through setters without any parsing or validation.
 */
package com.veltatix.storyboard.catpeople.data;

public class RegionData {
    private String mTime;
    private String mRegionData;

    public RegionData(String time, String regionData) {
        mTime = time;
        mRegionData = regionData;
    }

    public String getRegionData() {
        return mRegionData;
    }

    public void setRegionData(String regionData) {
        mRegionData = regionData;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
