// Stand-in for the Meishe SDK's NvsTimeline: video and audio tracks (its duration is that of
// its longest track) and timeline effects. The engine keeps the playhead in position.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {
    private final NvsVideoResolution videoRes;
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    private final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    private final List<NvsTimelineVideoFx> timelineFx = new ArrayList<>();
    long position;

    NvsTimeline(NvsVideoResolution videoRes) {
        this.videoRes = videoRes;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) {
            duration = Math.max(duration, NvsClip.totalLength(track.clips));
        }
        for (NvsAudioTrack track : audioTracks) {
            duration = Math.max(duration, NvsClip.totalLength(track.clips));
        }
        return duration;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public boolean removeAudioTrack(int index) {
        if (index < 0 || index >= audioTracks.size()) {
            return false;
        }
        audioTracks.remove(index);
        return true;
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return timelineFx.isEmpty() ? null : timelineFx.get(0);
    }

    /** Removes fx and returns the effect that followed it, or null. */
    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        int index = timelineFx.indexOf(fx);
        if (index < 0) {
            return null;
        }
        timelineFx.remove(index);
        return index < timelineFx.size() ? timelineFx.get(index) : null;
    }

    /**
     * Adds the effect of an installed package. No package can be installed (their licences are
     * refused, see NvsAssetPackageManager), so the package is unknown and nothing is added.
     */
    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        return null;
    }
}
