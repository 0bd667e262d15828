// Stand-in for the Meishe SDK's NvsAudioClip: a trimmed audio source with a list of named
// audio effects.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsAudioClip extends NvsClip {
    private final List<String> fxNames = new ArrayList<>();

    NvsAudioClip(String path, long fileDuration) {
        super(path, fileDuration);
    }

    public void appendFx(String fxName) {
        fxNames.add(fxName);
    }

    public boolean removeFx(int index) {
        if (index < 0 || index >= fxNames.size()) {
            return false;
        }
        fxNames.remove(index);
        return true;
    }
}
