/*
 * The base for one ad network's banner. AdManager calls only the public wrappers: create, pause,
 * resume, close, hide and show. Each wrapper forwards to the matching subclass hook. Subclasses
 * report back through onAdViewSuccess and onAdViewFailed and record clicks and impressions through
 * the protected helpers. setAdManager must run before any other call, because the manager
 * reference, the layout params and the Initialize hook all depend on it. The size helpers choose
 * the largest slot that fits the screen.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;

import java.util.List;

/**
 * One ad network's banner, driven by the AdManager it was added to.
 */
public abstract class AdProvider {
    /** Banner slots, width by height in dp. */
    public enum BannerSizes {
        BANNER_728X90(728, 90), BANNER_468X60(468, 60), BANNER_320X50(320, 50), BANNER_300X50(300, 50), BANNER_216X36(216, 36);

        /**
         * Both values are in dp. getOptimalSlotSize converts the width to pixels using the screen
         * density.
         */
        final int width, height;

        BannerSizes(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    protected AdManager manager;
    /** Where the banner goes in the manager's layout: at the bottom, centred. */
    protected RelativeLayout.LayoutParams adParams;
    /** Asks the network for test ads; off unless a caller sets it. */
    protected boolean testMode = false;

    public void setAdManager(AdManager adManager) {
        manager = adManager;
        // One params object per provider, reused for every view the provider adds to the layout.
        adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The subclass hook runs after manager and adParams are set, so it can use both.
        Initialize();
    }

    public abstract String getName();
    protected abstract void Initialize();
    /** Creates the ad; it reports onAdViewSuccess() or onAdViewFailed(). */
    protected abstract void createInternal(boolean isTest);
    protected abstract void pauseInternal();
    protected abstract void resumeInternal();
    protected abstract void closeInternal();
    protected abstract void hideInternal();
    protected abstract void showInternal();

    /** A new ad in place of the current one. */
    protected void refreshInternal() {
        closeInternal();
        // The replacement ad is requested with the same testMode as the first one.
        createInternal(testMode);
    }

    public void create() { createInternal(testMode); }
    public void pause() { pauseInternal(); }
    public void resume() { resumeInternal(); }
    public void close() { closeInternal(); }
    public void hide() { hideInternal(); }

    /** Shows the banner once it has loaded, unless the manager's ads are hidden. */
    public void show() {
        // The show request is dropped while the ad is still loading or while ads are hidden.
        // onAdViewSuccess in AdManager calls show() again once the ad has loaded.
        if (manager.isShowingAds())
            showInternal();
    }

    protected Activity getActivity() { return manager.getActivity(); }
    protected RelativeLayout getAdTarget() { return manager.getLayout(); }
    /**
     * The provider passes itself, which lets the manager tell a current provider from a stale one.
     */
    protected void onAdViewSuccess() { manager.onAdViewSuccess(this); }
    protected void onAdViewFailed() { manager.onAdViewFailed(this); }
    /**
     * Statistics go through AdStatisticRecorder.instance(), which AdManager.manage() sets up
     * first.
     */
    protected void recordClick() { AdStatisticRecorder.instance().recordClick(getName()); }
    protected void recordImpression() { AdStatisticRecorder.instance().recordImpression(getName()); }
    protected void trackPageView(String page) { AdUtils.log("Page view: " + page); }

    /** The first, most desired, size that fits the screen's width; the last when none does. */
    protected BannerSizes getOptimalSlotSize(Context context, List<BannerSizes> sizes) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: at density 2.0 and 720 pixels wide, 728 needs 1456 px and 468 needs 936 px, but
        // 320 needs 640 px and fits. So from the AdMob list the result is 320x50.
        for (BannerSizes size : sizes)
            if (size.width * metrics.density <= metrics.widthPixels)
                return size;
        // Nothing fits, so the smallest size, listed last, is used. An empty list makes get(-1)
        // throw IndexOutOfBoundsException.
        return sizes.get(sizes.size() - 1);
    }

    /** {width, height} in dp. */
    protected int[] getBannerSizeValues(BannerSizes size) {
        return new int[] {size.width, size.height};
    }
}
