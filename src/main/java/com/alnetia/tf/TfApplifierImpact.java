/*
 * Wraps one ApplifierImpact SDK instance so native code can show rewarded videos and learn when
 * they open, close and finish. init creates the instance once, with the main activity and a
 * listener; later calls do nothing. comOnResume points the SDK at the resumed activity. Each
 * listener event is passed to a native method while the JNILib class lock is held.
 */
package com.alnetia.tf;

import android.content.Intent;
import android.util.Log;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;

import java.util.HashMap;
import java.util.Map;

public class TfApplifierImpact implements TfComponent
{
   static ApplifierImpact impl_;
   static TfApplifierImpact instance_;

   TfApplifierImpact()
   {
      instance_ = this;
   }
   public void comOnCreate(TfInfo info) { }
   public void comOnStart(TfInfo info) { }
   public void comOnStop(TfInfo info) { }

   public void comOnResume(TfInfo info)
   {
      if (impl_ != null)
      {
         impl_.changeActivity(info.activity_);
      }
   }

   public void comOnRestart(TfInfo info) { }
   public void comOnPause(TfInfo info) { }
   public void comOnDestroy(TfInfo info) { }
   public boolean comHandleActivityResult(TfInfo info, int requestCode, int resultCode, Intent intent) { return false; }


   /**
    * One flag drives both the SDK's debug logging and its test mode.
    */
   static void setDebugMode(boolean b)
   {
      ApplifierImpact.setDebugMode(b);
      ApplifierImpact.setTestMode(b);
   }

   /**
    * impl_ is used without a null check, so init must have run before this or showRewardedVideo is
    * called.
    */
   static boolean canShowRewardedVideo()
   {
      return impl_.canShowImpact();
   }

   static void showRewardedVideo()
   {
      if (canShowRewardedVideo())
      {
         Map<String, Object> optionsMap = new HashMap<>();
         // No options are passed; the map stays empty.
         impl_.showImpact(optionsMap);
      }
   }

   static void init(String appid)
   {
      if (impl_ == null)
      {
         IApplifierImpactListener listener = new IApplifierImpactListener()
         {
            public void onImpactOpen()
            {
               synchronized(JNILib.class)
               {
                  onOpened();
               }
            }

            public void onImpactClose()
            {
               Log.e("tf", "onImpactClose");
               synchronized(JNILib.class)
               {
                  onClosed();
               }
            }

            public void onVideoStarted() { }
            public void onVideoCompleted(String itemKey, boolean skipped)
            {
               Log.e("tf", "onVideoCompleted" + itemKey + " " + skipped);
               // Native code always receives a non-null key; a missing key arrives as an empty
               // string.
               if (itemKey == null)
               {
                  itemKey = "";
               }

               synchronized(JNILib.class)
               {
                  TfApplifierImpact.onVideoCompleted(itemKey, skipped);
               }
            }

            public void onCampaignsAvailable() { }
            public void onCampaignsFetchFailed() { }
         };

         impl_ = new ApplifierImpact(TfActivity.main_activity, appid, listener);
      }
   }

   static native void onOpened();
   static native void onClosed();
   static native void onVideoCompleted(String itemKey, boolean skipped);
}
