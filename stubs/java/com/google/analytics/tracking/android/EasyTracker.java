package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics v3 (not served): one tracker; a hit is written to the device log
 * under the tag "GAV3" with all its fields, the ones set before included. Nothing leaves the
 * machine.
 */
public class EasyTracker {
    private static final String TAG = "GAV3";
    private static EasyTracker instance;
    private final Map<String, String> fields = new TreeMap<String, String>();

    /**
     * The context is ignored, so no tracking id or other setting is read from the app's resources,
     * as the real EasyTracker does.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<String, String>(fields);
        for (Map.Entry<String, String> e : hit.entrySet())
            if (e.getValue() != null)
                all.put(e.getKey(), e.getValue());
        Log.i(TAG, "hit " + all);
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName());
    }
}
