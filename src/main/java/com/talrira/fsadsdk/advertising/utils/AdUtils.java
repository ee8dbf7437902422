/*
 * A process-wide logging switch. log() writes at debug level under the tag FsAdSdk, but only while
 * the static flag is on.
 */
package com.talrira.fsadsdk.advertising.utils;

import android.util.Log;

public class AdUtils {
    /** Switched on by AdManager.withLogging(). */
    public static boolean logging = false;

    public static void log(String message) {
        if (logging)
            Log.d("FsAdSdk", message);
    }
}
