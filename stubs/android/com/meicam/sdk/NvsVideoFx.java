// Stand-in for the Meishe SDK's NvsVideoFx: a named clip effect that holds the parameter values
// set on it.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoFx {
    private final String name;
    private final Map<String, Object> values = new HashMap<>();

    NvsVideoFx(String name) {
        this.name = name;
    }

    public void setStringVal(String paramName, String value) {
        values.put(paramName, value);
    }

    public void setBooleanVal(String paramName, boolean value) {
        values.put(paramName, value);
    }
}
