/*
 * Drives a fallback chain of banner providers and keeps one of them current. The calls have an
 * order: the with* builders first, then manage(), which enables the chain and starts statistics,
 * then start(), which creates the first provider's ad. Each provider reports back through
 * onAdViewSuccess or onAdViewFailed: success reveals or hides the banner, and failure closes that
 * provider and tries the next. Visibility depends on two flags together, the show/hide wish and
 * whether the ad has loaded. Providers check both through isShowingAds() before they show
 * anything.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one banner in the given layout. The providers are tried in the order they were added:
 * start() creates the first one's ad, a provider that fails is closed and the next one is tried,
 * and the one that succeeds is shown or kept hidden as the last showAds() or hideAds() says.
 */
public class AdManager {
    private final Activity mActivity;
    private final RelativeLayout mLayout;
    private final List<AdProvider> mProviders = new ArrayList<AdProvider>();
    /**
     * Null before start(), when running without ads, and after every provider has failed.
     * Callbacks from any provider other than this one are ignored.
     */
    private AdProvider mCurrent = null;
    private String mPackageName;
    /**
     * Empty by default. AdProviderFs treats an empty address as having no ad server and fails at
     * once.
     */
    private String mBaseAddress = "";
    private boolean mManaged = false;
    private boolean mWithoutAds = false;
    /**
     * Starts true, so a banner appears as soon as it loads unless hideAds() was called first.
     */
    private boolean mShowingAds = true;
    /**
     * Reset by createAd, so isShowingAds() stays false while a provider is still loading.
     */
    private boolean mLoaded = false;

    /**
     * The link listener is for the providers whose ads carry links; they are given it themselves.
     */
    public AdManager(Activity activity, RelativeLayout layout, LinkListener linkListener) {
        mActivity = activity;
        mLayout = layout;
        // The default package name, which withTestPackageName can replace.
        mPackageName = activity.getPackageName();
    }

    public AdManager withAdProvider(AdProvider provider) {
        // setAdManager builds the provider's layout params and runs its Initialize hook before the
        // provider joins the list.
        provider.setAdManager(this);
        mProviders.add(provider);
        return this;
    }

    /** The package name the ads and statistics are asked for, in place of the activity's. */
    public AdManager withTestPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    /** The ad server's address, ending with a slash; empty for none. */
    public AdManager withBaseServerAddress(String address) {
        mBaseAddress = address;
        return this;
    }

    public AdManager withLogging() {
        // A static flag, so logging is switched on for every manager in the process, not just this
        // one.
        AdUtils.logging = true;
        return this;
    }

    /** Makes the manager ready; no ad starts before start(). */
    public void manage() {
        mManaged = true;
        // The statistics recorder takes the package name as it is at this moment, so
        // withTestPackageName has to be called before manage().
        AdStatisticRecorder.init(this, mPackageName);
    }

    public void withoutAds() {
        mWithoutAds = true;
    }

    public void start() {
        // If manage() was never called, or withoutAds() came first, mCurrent stays null and the
        // later show, hide, pause and resume calls do nothing.
        if (!mManaged || mWithoutAds) {
            AdUtils.log("Starting without ads");
            return;
        }
        createAd(0);
    }

    private void createAd(int index) {
        mLoaded = false;
        // An index past the end ends the chain. With [admob, fs], a failure at index 0 tries index
        // 1, and a failure there gives index 2 and null.
        mCurrent = index < mProviders.size() ? mProviders.get(index) : null;
        if (mCurrent == null) {
            AdUtils.log("No ad provider left");
            return;
        }
        AdUtils.log("Trying " + mCurrent.getName());
        mCurrent.create();
    }

    public void onAdViewSuccess(AdProvider provider) {
        // A callback from a provider that is no longer current is ignored, so a late answer can't
        // show a dropped ad.
        if (provider != mCurrent)
            return;
        // This has to be set before provider.show(). AdProvider.show() checks isShowingAds(),
        // which needs mLoaded, so in the other order the banner would stay hidden.
        mLoaded = true;
        if (mShowingAds)
            provider.show();
        else
            provider.hide();
    }

    public void onAdViewFailed(AdProvider provider) {
        if (provider != mCurrent)
            return;
        AdUtils.log(provider.getName() + " failed");
        // The failed provider is closed before the next one is created, so its view leaves the
        // layout first.
        provider.close();
        // indexOf returns the first match, so for a provider added twice the chain continues from
        // its first position.
        createAd(mProviders.indexOf(provider) + 1);
    }

    /** Whether the current provider's ad is to be seen: it has loaded and ads aren't hidden. */
    public boolean isShowingAds() {
        return mShowingAds && mLoaded;
    }

    public void showAds() {
        mShowingAds = true;
        // Before the ad has loaded, the provider's show() does nothing. The flag alone makes
        // onAdViewSuccess show the ad later.
        if (mCurrent != null)
            mCurrent.show();
    }

    public void hideAds() {
        mShowingAds = false;
        if (mCurrent != null)
            mCurrent.hide();
    }

    public void onResume() {
        if (mCurrent != null)
            mCurrent.resume();
    }

    public void onPause() {
        if (mCurrent != null)
            mCurrent.pause();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public RelativeLayout getLayout() {
        return mLayout;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getBaseAddress() {
        return mBaseAddress;
    }

    public String getNetworkMcc() {
        return mcc(telephony().getNetworkOperator());
    }

    public String getSimMcc() {
        return mcc(telephony().getSimOperator());
    }

    public String getLocale() {
        return java.util.Locale.getDefault().toString();
    }

    public String getPlatformName() {
        return "android";
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The country code is the operator's first three digits. */
    private static String mcc(String operator) {
        // For example, an operator "12345" gives "123". Null, or anything shorter than three
        // characters, gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }
}
