/*
 * Runs the Talrira ad manager inside the host layout and lets native code start it, show ads or
 * hide them. comOnCreate builds the AdManager with the activity, the layout and this object as
 * link listener, adds providers and calls manage. The static methods, queued on the main handler,
 * then start the manager once and change what is shown. comOnResume and comOnPause forward to the
 * manager once it exists.
 */
package com.alnetia.tf;

import android.content.Intent;
import android.util.Log;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderFs;

public class TfTalriraAds implements LinkListener, TfComponent
{

    static final String MOBFOX_PUBID = "";

    static final String ADMOB_PUBID = "ca-app-pub-0000000000000000/0000000000";
    static final String GOOGLE_ANALYTICS_SITEID = "";
    static final String FLURRY_ANALYTICS_SITE_ID = "";
    static final String DEFAULT_AD_PRIORITY = "madvertise=NOT_SET,mobfox=NOT_SET,admob=NOT_SET";
    static final String MILLENNIAL_BANNER_ID = "";
    static final String MOPUB_BANNER_ID = "";
    static final String MOPUB_TABLET_ID = "";
    static final String INMOBI_BANNER_ID = "";

    static TfTalriraAds instance_;
    static TfInfo info_;

    /**
     * Created in comOnCreate and null before that; the lifecycle forwards and static methods check
     * for null.
     */
    AdManager impl_;
    /**
     * Ensures start is called at most once, whichever of startWithoutAds, showAds or hideAds runs
     * first.
     */
    boolean has_started_ = false;

    public static final String TAG = "";

    TfTalriraAds()
    {
        instance_ = this;
    }

    @Override
    public void comOnCreate(TfInfo info)
    {
        AdManager am = new AdManager(info.activity_, info.layout_, this);
        this.impl_ = am;
        info_ = info;

        if("".length() > 0){
            Log.w("","");
        }

        if(MOBFOX_PUBID.length() > 0){
            Log.w("TfTalriraAds", "TfTalriraAds: adding mobfox.");
        }

        if(MILLENNIAL_BANNER_ID.length() > 0){
            Log.w("TfTalriraAds", "TfTalriraAds: adding millennial.");
        }

        // A provider is added only when its id is non-empty; of the ids checked, only the admob
        // one leads to a provider, and the other branches only log.
        if(ADMOB_PUBID.length() > 0){
            Log.w("TfTalriraAds", "TfTalriraAds: adding admob.");
            am.withAdProvider(new AdProviderAdmob(ADMOB_PUBID));
        }

        if(MOPUB_BANNER_ID.length() > 0 && MOPUB_TABLET_ID.length() > 0){
            Log.w("TfTalriraAds", "TfTalriraAds: adding mopub.");
        }

        Log.w("TfTalriraAds", "TfTalriraAds: adding Talrira provider.");
        // The Talrira provider is added in every case, with this object passed to it.
        am.withAdProvider(new AdProviderFs(this));

        am.withTestPackageName("tarzan.kong.legend");
        am.withBaseServerAddress( "" );
        am.withLogging();
        // manage is called after all the with-options are set; the manager is not started until a
        // static entry point calls start.
        am.manage();
    }

    @Override
    public void comOnStart(TfInfo info) {
    }
    @Override
    public void comOnStop(TfInfo info) { }
    @Override
    public void comOnResume(TfInfo info)
    {
        if (this.impl_ != null)
        {
            this.impl_.onResume();
        }
    }
    @Override
    public void comOnRestart(TfInfo info) { }
    @Override
    public void comOnPause(TfInfo info)
    {
        if (this.impl_ != null)
        {
            this.impl_.onPause();
        }
    }
    @Override
    public void comOnDestroy(TfInfo info) { }
    @Override
    public boolean comHandleActivityResult(TfInfo info, int requestCode, int resultCode, Intent intent)
    {
        return false;
    }

    /**
     * Every link is accepted for display; the call is only logged.
     */
    @Override
    public boolean canShowAdWithLink(String link) {
        Log.d("TfTalriraAds","canShowAdWithLink "+link);
        return true;
    }

    /**
     * Returns false for every link after logging it.
     */
    @Override
    public boolean clickAdWithLink(String link) {
        Log.d("TfTalriraAds","clickAdWithLink "+link);
        return false;
    }

    /**
     * info_ is dereferenced when the call is made, so comOnCreate must have run before any of
     * these static methods; the instance checks happen later, on the main thread.
     */
    public static void startWithoutAds()
    {
        info_.activity_.main_handler.post(new Runnable() {
            @Override
            public void run() {
                if (instance_ != null && instance_.impl_ != null)
                {
                    Log.e("TfTalriraAds", "starting without ads!");
                    // withoutAds is applied only if the manager has not started yet; after showAds
                    // or hideAds has run, this call has no effect.
                    if (instance_.has_started_ == false)
                    {
                        instance_.has_started_ = true;
                        instance_.impl_.withoutAds();
                        instance_.impl_.start();
                    }
                }

            }
        });
    }

    public static void showAds()
    {
        info_.activity_.main_handler.post(new Runnable() {
            @Override
            public void run() {
                if (instance_ != null && instance_.impl_ != null)
                {
                    Log.e("TfTalriraAds", "showing ads!");
                    // For example, showAds as the first call starts the manager and then shows
                    // ads; a later hideAds skips start and only hides.
                    if (instance_.has_started_ == false)
                    {
                        instance_.has_started_ = true;
                        instance_.impl_.start();
                    }
                    instance_.impl_.showAds();
                }

            }
        });
    }

    public static void hideAds()
    {
        info_.activity_.main_handler.post(new Runnable() {
            @Override
            public void run() {
                if (instance_ != null && instance_.impl_ != null)
                {
                    Log.e("TfTalriraAds", "hiding ads!");
                    if (instance_.has_started_ == false)
                    {
                        instance_.has_started_ = true;
                        instance_.impl_.start();
                    }
                    instance_.impl_.hideAds();
                }
            }
        });
    }
}
