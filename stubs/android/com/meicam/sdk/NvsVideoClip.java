// Stand-in for the Meishe SDK's NvsVideoClip: a trimmed video file with a list of effects.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    private final List<NvsVideoFx> fxList = new ArrayList<>();

    NvsVideoClip(String path, long fileDuration) {
        super(path, fileDuration);
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        NvsVideoFx fx = new NvsVideoFx(fxName);
        fxList.add(fx);
        return fx;
    }

    public boolean removeAllFx() {
        fxList.clear();
        return true;
    }
}
