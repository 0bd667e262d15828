// Stand-in for the Meishe SDK's NvsFaceEffect2Init: records the face model files it is given.
// authentification is a licence check; no licence ships, so it always refuses.
package com.meicam.sdk;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class NvsFaceEffect2Init {
    private static final Map<String, Integer> modeData = new LinkedHashMap<>();
    private static final Map<String, Integer> subModeData = new LinkedHashMap<>();

    private NvsFaceEffect2Init() {
    }

    public static boolean authentification(Context context, String licensePath) {
        return false;
    }

    public static boolean setupModeData(String modelPath, int mode) {
        modeData.put(modelPath, mode);
        return true;
    }

    public static boolean setupSubModeData(String modelPath, int mode) {
        subModeData.put(modelPath, mode);
        return true;
    }
}
