/*
 * Reads the UMENG_CHANNEL meta-data from the app's own manifest entry, returning an empty string
 * when the entry or the meta-data is absent.
 */
package com.ixvera.miaowtalknew.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 友盟渠道.
 */
public class UMengHelper {

    /**
     * 清单 meta-data UMENG_CHANNEL 的值，没有时为 ""
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
            // String.valueOf keeps non-string values readable, e.g. a numeric channel 1001 comes
            // back as "1001".
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
