package com.adsdk.sdk;

/**
 * Stand-in for the MobFox SDK (not served): what a banner tells its listener.
 */
public interface AdListener {
    void adClicked();
    void adClosed(Ad ad, boolean completed);
    void adLoadSucceeded(Ad ad);
    void adShown(Ad ad, boolean succeeded);
    void noAdFound();
}
