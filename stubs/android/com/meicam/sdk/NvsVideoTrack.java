// Stand-in for the Meishe SDK's NvsVideoTrack: clips one after another, and a volume gain.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoTrack {
    final List<NvsVideoClip> clips = new ArrayList<>();
    private float leftVolumeGain = 1;
    private float rightVolumeGain = 1;

    NvsVideoTrack() {
    }

    /** Appends the file as a clip as long as the file; null when the file cannot be read. */
    public NvsVideoClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsStreamingContext.readFileInfo(filePath);
        if (info == null) {
            return null;
        }
        NvsVideoClip clip = new NvsVideoClip(filePath, info.getDuration());
        clips.add(clip);
        return clip;
    }

    public NvsVideoClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        this.leftVolumeGain = leftVolumeGain;
        this.rightVolumeGain = rightVolumeGain;
    }
}
