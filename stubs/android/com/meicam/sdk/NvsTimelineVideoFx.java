// Stand-in for the Meishe SDK's NvsTimelineVideoFx: an effect over a span of the timeline,
// made from an installed effect package (none can be installed here, see NvsTimeline).
package com.meicam.sdk;

public class NvsTimelineVideoFx {

    NvsTimelineVideoFx() {
    }
}
