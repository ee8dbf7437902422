package com.applifier.impact.android;

/**
 * Stand-in for the Applifier Impact SDK (not served): what it tells the app.
 */
public interface IApplifierImpactListener {
    void onImpactOpen();
    void onImpactClose();
    void onVideoStarted();
    void onVideoCompleted(String itemKey, boolean skipped);
    void onCampaignsAvailable();
    void onCampaignsFetchFailed();
}
