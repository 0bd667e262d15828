// Stand-in for the Meishe SDK's NvsAudioTrack: audio clips one after another.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsAudioTrack {
    final List<NvsAudioClip> clips = new ArrayList<>();

    NvsAudioTrack() {
    }

    /** Appends the file's sound as a clip as long as the file; null when the file cannot be read. */
    public NvsAudioClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsStreamingContext.readFileInfo(filePath);
        if (info == null) {
            return null;
        }
        NvsAudioClip clip = new NvsAudioClip(filePath, info.getDuration());
        clips.add(clip);
        return clip;
    }
}
