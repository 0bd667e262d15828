// Stand-in for the Meishe SDK's NvsCaptureVideoFx: a named capture effect that holds the
// parameter values set on it; the "Face Effect2" effect has an AR face context.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsCaptureVideoFx {
    private final String name;
    private final Map<String, Object> values = new HashMap<>();
    private final NvsARFaceContext arFaceContext;

    NvsCaptureVideoFx(String name) {
        this.name = name;
        this.arFaceContext = "Face Effect2".equals(name) ? new NvsARFaceContext() : null;
    }

    public void setBooleanVal(String paramName, boolean value) {
        values.put(paramName, value);
    }

    /** The number set for paramName, 0 when none was set. */
    public double getFloatVal(String paramName) {
        Object value = values.get(paramName);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public NvsARFaceContext getARFaceContext() {
        return arFaceContext;
    }
}
