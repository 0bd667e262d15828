package com.ixvera.miaowtalknew.utils;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;

/**
 * 时间线工具
 */
public class TimelineUtil {

    /**
     * Releases a timeline from the shared streaming context; null or no context does nothing.
     */
    public static void removeTimeline(NvsTimeline timeline) {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        if (timeline == null || context == null) {
            return;
        }
        context.removeTimeline(timeline);
    }

    /**
     * Sets the filter of the whole timeline: every timeline filter is removed first, then, unless
     * packageId is empty, the installed package is added over the full duration. Clip effects
     * (the storyboard mix) are left alone.
     */
    public static void addTimeLineVideoFx(NvsTimeline timeline, String packageId) {
        if (timeline == null) {
            return;
        }
        NvsTimelineVideoFx fx = timeline.getFirstTimelineVideoFx();
        while (fx != null) {
            fx = timeline.removeTimelineVideoFx(fx);
        }
        if (packageId == null || packageId.isEmpty()) {
            return;
        }
        timeline.addPackagedTimelineVideoFx(0, timeline.getDuration(), packageId);
    }
}
