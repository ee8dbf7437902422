package com.applifier.impact.android;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Applifier Impact SDK (not served): no network and no player. Once created it
 * has one stand-in video; showing it uses it up and reports open, video started, video completed
 * (no item key, not skipped) and close, in that order. Calls are logged under the tag
 * "ApplifierImpact".
 */
public class ApplifierImpact {
    private static final String TAG = "ApplifierImpact";
    private final IApplifierImpactListener listener;
    private boolean hasVideo = true;

    public ApplifierImpact(Activity activity, String gameId, IApplifierImpactListener listener) {
        Log.d(TAG, "created for " + gameId + " in " + activity);
        this.listener = listener;
        listener.onCampaignsAvailable();
    }

    public static void setDebugMode(boolean debug) { Log.d(TAG, "setDebugMode " + debug); }

    public static void setTestMode(boolean test) { Log.d(TAG, "setTestMode " + test); }

    public boolean canShowImpact() { return hasVideo; }

    public boolean showImpact(Map<String, Object> options) {
        if (!hasVideo)
            return false;
        hasVideo = false;
        // All four callbacks run before showImpact returns; the Applifier SDK reports them later,
        // while its video plays.
        listener.onImpactOpen();
        listener.onVideoStarted();
        listener.onVideoCompleted(null, false);
        listener.onImpactClose();
        return true;
    }

    public void changeActivity(Activity activity) { Log.d(TAG, "changeActivity " + activity); }
}
