// Stand-in for the mouth detector module's FileUtils: the native landmark engine copies its
// model files out of the assets first. The stand-in detector needs no models and none ship, so
// there is nothing to copy.
package com.ixvera.miaowtalknew.mediacodec.utils;

import android.content.Context;

public class FileUtils {

    private FileUtils() {
    }

    public static void copyModelFiles(Context context) {
    }
}
