package com.ixvera.miaowtalknew.data;

import java.util.List;

/**
 * The mouth found in one video frame. Gson writes it as {"time": ms, "mouth": ["{x,y}", ...]}:
 * the frame time in milliseconds and the outline points in pixels of the video frame, the shape
 * CoordinateUtils.getMapDataFromJson reads back.
 */
public class MouthInfo {
    private long time;
    private List<String> mouth;

    public MouthInfo(long time, List<String> mouth) {
        this.time = time;
        this.mouth = mouth;
    }
}
