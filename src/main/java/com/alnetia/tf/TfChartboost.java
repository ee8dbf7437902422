/*
 * Connects the Chartboost SDK to native code. Native code can start the SDK and cache or show
 * interstitials, and it is told when one is dismissed, closed or clicked. The constructor records
 * the single instance. chartboostCreate, run on the main handler, starts the SDK and sets
 * has_initialized_; after that the activity lifecycle callbacks are forwarded to the SDK. A shared
 * static delegate logs every SDK event and calls native methods for three interstitial events
 * while holding the JNILib class lock.
 */
package com.alnetia.tf;

import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class TfChartboost implements TfComponent
{
   /**
    * Set by the constructor; the static entry points reach the per-instance init flag through it.
    */
   private static TfChartboost instance_;
   private static String TAG = "tf::chartboost";
   /**
    * False until chartboostCreate runs; until then every lifecycle forward below is skipped, so
    * the SDK gets no activity events before it has been started.
    */
   private boolean has_initialized_ = false;


   TfChartboost()
   {
      instance_ = this;
   }


   public void comOnCreate(TfInfo info)
   {
   }


   /**
    * Each of these forwards passes the component's activity to the matching SDK lifecycle method,
    * and only once has_initialized_ is true.
    */
   public void comOnStart(TfInfo info)
   {
         if(this.has_initialized_)
             Chartboost.onStart(info.activity_);
   }
   public void comOnStop(TfInfo info)
   {
           if(this.has_initialized_)
               Chartboost.onStop(info.activity_);
   }
   public void comOnResume(TfInfo info) {
           if(this.has_initialized_)
               Chartboost.onResume(info.activity_);

   }
   public void comOnRestart(TfInfo info) { }
   public void comOnPause(TfInfo info) {
           if(this.has_initialized_)
               Chartboost.onPause(info.activity_);
   }
   public void comOnDestroy(TfInfo info) {
           if(this.has_initialized_)
               Chartboost.onDestroy(info.activity_);
   }
   public boolean comHandleActivityResult(TfInfo info, int requestCode, int resultCode, Intent intent) { return false; }

   /**
    * One static delegate, installed in chartboostCreate. The should methods all return true, so
    * every interstitial, more-apps and rewarded-video request and display is allowed.
    */
   private static ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {

       @Override
       public boolean shouldRequestInterstitial(String location)
       {
           // Locations may be null; the logs print the word null in their place.
           Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
           return true;
       }

       @Override
       public boolean shouldDisplayInterstitial(String location)
       {
           Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
           return true;
       }

       @Override
       public void didCacheInterstitial(String location)
       {
           Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
       }

       @Override
       public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
       {
           Log.i(TAG,"DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
       }

       @Override
       public void didDismissInterstitial(String location)
       {
           Log.i(TAG, "DID DISMISS INTERSTITIAL: "+ (location != null ? location : "null"));

           // Only dismiss, close and click of interstitials reach native code; the location is
           // passed as received and may be null.
           synchronized(JNILib.class)
           {
               tfChartboostDidDismissInterstitial(location);
           }
       }

       @Override
       public void didCloseInterstitial(String location)
       {
           Log.i(TAG, "DID CLOSE INTERSTITIAL: "+ (location != null ? location : "null"));
           synchronized(JNILib.class)
           {
               tfChartboostDidCloseInterstitial(location);
           }
       }

       @Override
       public void didClickInterstitial(String location)
       {
           Log.i(TAG, "DID CLICK INTERSTITIAL: "+ (location != null ? location : "null"));
           synchronized(JNILib.class)
           {
               tfChartboostDidClickInterstitial(location);
           }
       }

       @Override
       public void didDisplayInterstitial(String location)
       {
           Log.i(TAG, "DID DISPLAY INTERSTITIAL: "+ (location != null ? location : "null"));
       }

       @Override
       public boolean shouldRequestMoreApps(String location)
       {
           Log.i(TAG,"SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
           return true;
       }

       @Override
       public boolean shouldDisplayMoreApps(String location)
       {
           Log.i(TAG,"SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
           return true;
       }

       @Override
       public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
       {
           Log.i(TAG,"DID FAIL TO LOAD MOREAPPS "+ (location != null ? location : "null") + " Error: " + error.name());
       }

       @Override
       public void didCacheMoreApps(String location)
       {
           Log.i(TAG,"DID CACHE MORE APPS: "+ (location != null ? location : "null"));
       }

       @Override
       public void didDismissMoreApps(String location)
       {
           Log.i(TAG,"DID DISMISS MORE APPS "+ (location != null ? location : "null"));
       }

       @Override
       public void didCloseMoreApps(String location)
       {
           Log.i(TAG,"DID CLOSE MORE APPS: "+ (location != null ? location : "null"));
       }

       @Override
       public void didClickMoreApps(String location)
       {
           Log.i(TAG,"DID CLICK MORE APPS: "+ (location != null ? location : "null"));
       }

       @Override
       public void didDisplayMoreApps(String location)
       {
           Log.i(TAG,"DID DISPLAY MORE APPS: "+ (location != null ? location : "null"));
       }

       @Override
       public void didFailToRecordClick(String uri, CBError.CBClickError error)
       {
           Log.i(TAG,"DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
       }

       @Override
       public boolean shouldDisplayRewardedVideo(String location) {
           Log.i(TAG,String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));
           return true;
       }

       @Override
       public void didCacheRewardedVideo(String location) {
           Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location != null ? location : "null")));
       }

       @Override
       public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
           Log.i(TAG,String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location != null ? location : "null"), error.name()));
       }

       @Override
       public void didDismissRewardedVideo(String location) {
           Log.i(TAG,String.format("DID DISMISS REWARDED VIDEO '%s'", (location != null ? location : "null")));
       }

       @Override
       public void didCloseRewardedVideo(String location) {
           Log.i(TAG,String.format("DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null")));
       }

       @Override
       public void didClickRewardedVideo(String location) {
           Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location != null ? location : "null")));
       }

       @Override
       public void didCompleteRewardedVideo(String location, int reward) {
           // The reward amount is only logged; native code is not told of completed rewarded
           // videos.
           Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location != null ? location : "null"), reward));
       }

       @Override
       public void didDisplayRewardedVideo(String location) {
           Log.i(TAG,String.format("DID DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));
       }

       @Override
       public void willDisplayVideo(String location) {
           Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));
       }
   };

   /**
    * Posted to the main handler, so the SDK is started on the UI thread. If no instance has been
    * constructed yet the call does nothing, and a repeated call runs the whole start sequence
    * again.
    */
   public static void chartboostCreate( final String appid, final String appsig)
   {
      TfActivity.main_handler.post(new Runnable()
      {
         public void run()
         {
            if( instance_ != null )
            {
                // The flag is set first, so the lifecycle forwards work from here on. onCreate and
                // onStart are called here directly because the forwards were skipped until now, so
                // the SDK would otherwise not see them.
                instance_.has_initialized_ = true;
                Chartboost.startWithAppId(TfActivity.main_activity, appid, appsig);
                Chartboost.setDelegate(chartboostDelegate);
                Chartboost.setImpressionsUseActivities(true);
                Chartboost.onCreate(TfActivity.main_activity);
                Chartboost.onStart(TfActivity.main_activity);
                Log.w(TAG, "TF CHARTBOOST ONCREATE");
            }
         }
      }
      );
   }

   public static void chartboostStartSession()
   {
      TfActivity.main_handler.post(new Runnable()
      {
         public void run()
         {
         }
      }
      );

   }

   /**
    * Unlike caching, showing is not posted to the main handler; it runs on the caller's thread.
    */
   public static void chartboostShowInterstitial( String location )
   {
        Chartboost.showInterstitial(location);
   }

   /**
    * Caching is queued on the main handler and returns at once; chartboostHasCachedInterstitial
    * tells whether the ad is ready.
    */
   public static void chartboostCacheInterstitial( final String location )
   {
      TfActivity.main_handler.post(new Runnable()
      {
         public void run()
         {
            Log.w(TAG, "TF CHARTBOOST CACHE");
            Chartboost.cacheInterstitial(location);
         }
      }
      );

   }

   /**
    * Asks the SDK, on the calling thread, whether an interstitial is cached for this location.
    */
   public static boolean chartboostHasCachedInterstitial( String location  )
   {
      return Chartboost.hasInterstitial(location);
   }

   /**
    * Native handlers called from the delegate; each call is made while holding the JNILib class
    * lock.
    */
   static native void tfChartboostDidDismissInterstitial(String location);
   static native void tfChartboostDidCloseInterstitial(String location);
   static native void tfChartboostDidClickInterstitial(String location);
}
