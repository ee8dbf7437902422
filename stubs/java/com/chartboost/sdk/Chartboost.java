package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (not served): no network. An interstitial is cached per location
 * when the delegate allows it and shows as a plain placeholder dialog: "Open" is a tap on the ad,
 * "Close" closes it. Every call is logged under the tag "Chartboost".
 */
public class Chartboost {
    private static final String TAG = "Chartboost";
    private static ChartboostDelegate delegate = new ChartboostDelegate() { };
    private static Activity activity;
    private static final Set<String> cached = new HashSet<String>();

    /**
     * The app signature is ignored and nothing is sent, whereas the real SDK uses the id and
     * signature to start a session with Chartboost's servers.
     */
    public static void startWithAppId(Activity a, String appId, String appSignature) {
        Log.d(TAG, "startWithAppId " + appId);
        activity = a;
    }

    public static void setDelegate(ChartboostDelegate d) { delegate = d; }

    public static void setImpressionsUseActivities(boolean b) { Log.d(TAG, "setImpressionsUseActivities " + b); }

    public static void onCreate(Activity a) { Log.d(TAG, "onCreate"); activity = a; }
    public static void onStart(Activity a) { Log.d(TAG, "onStart"); activity = a; }
    public static void onResume(Activity a) { Log.d(TAG, "onResume"); activity = a; }
    public static void onPause(Activity a) { Log.d(TAG, "onPause"); }
    public static void onStop(Activity a) { Log.d(TAG, "onStop"); }
    public static void onDestroy(Activity a) { Log.d(TAG, "onDestroy"); }

    public static void cacheInterstitial(String location) {
        Log.d(TAG, "cacheInterstitial " + location);
        // Unlike the real SDK, which downloads the ad and reports didCacheInterstitial later, this
        // stub caches at once and calls the delegate before returning, on the caller's thread.
        if (delegate.shouldRequestInterstitial(location)) {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public static boolean hasInterstitial(String location) { return cached.contains(location); }

    /** Called from any thread (the engine's too); the work is posted to the main looper. */
    public static void showInterstitial(final String location) {
        Log.d(TAG, "showInterstitial " + location);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { show(location); }
        });
    }

    private static void show(final String location) {
        if (!cached.contains(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        if (!delegate.shouldDisplayInterstitial(location))
            return;
        cached.remove(location);
        new AlertDialog.Builder(activity)
            .setMessage("Interstitial: " + location)
            .setCancelable(false)
            .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { delegate.didClickInterstitial(location); }
            })
            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    delegate.didDismissInterstitial(location);
                    delegate.didCloseInterstitial(location);
                }
            })
            .show();
        delegate.didDisplayInterstitial(location);
    }
}
