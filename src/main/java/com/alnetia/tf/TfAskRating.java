/*
 * Shows a three-button rating prompt when native code asks for it and reports the choice back to
 * native code. comOnCreate stores the component info whose activity hosts the dialog. askRating
 * posts the dialog build to the main handler, so it may be called from any thread. Each button
 * calls one pubRated method, which invokes the matching native method under the JNILib class lock.
 */
package com.alnetia.tf;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class TfAskRating implements TfComponent
{
   static TfAskRating instance_;
   static TfInfo info_;
   public void comOnCreate(TfInfo info) {
      instance_ = this;
      info_ = info;
   }
   public void comOnStart(TfInfo info) { }
   public void comOnStop(TfInfo info) { }
   public void comOnResume(TfInfo info) { }
   public void comOnRestart(TfInfo info) { }
   public void comOnPause(TfInfo info) { }
   public void comOnDestroy(TfInfo info) { }
   public boolean comHandleActivityResult(TfInfo info, int requestCode, int resultCode, Intent intent) { return false; }

   static native void ratedYes();
   static native void ratedNo();
   static native void ratedNever();
   /**
    * The lock serializes these native calls with the other native callbacks that take the same
    * JNILib class lock.
    */
   public static void pubRatedYes() { synchronized(JNILib.class) { ratedYes(); } }
   public static void pubRatedNo() { synchronized(JNILib.class) { ratedNo(); } }
   public static void pubRatedNever() { synchronized(JNILib.class) { ratedNever(); } }

   
   public static void askRating(final String title, final String body, final String yes, final String no, final String never)
   {
      // Dialogs must be built and shown on the UI thread, so the work is queued on the main
      // handler and askRating returns before the dialog appears.
      TfActivity.main_handler.post(new Runnable()
         {
            public void run() 
            {
               // info_ is set in comOnCreate, so comOnCreate must have run before the queued task
               // executes.
               AlertDialog ratingAlert = new AlertDialog.Builder(info_.activity_).create();

               ratingAlert.setTitle(title);
               ratingAlert.setMessage(body);
               // Closing the dialog with back fires none of these listeners, so native code then
               // gets no answer.
               ratingAlert.setButton(DialogInterface.BUTTON_POSITIVE, 
                  yes,
                  new DialogInterface.OnClickListener(){
                     public void onClick(DialogInterface dialog, int which) {
                        String packageName = info_.activity_.getPackageName();
                        System.out.println(packageName);
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                        // If no app handles the market: scheme no store opens, and native code
                        // still hears the answer.
                        try {
                           info_.activity_.startActivity(myIntent);
                        } catch (ActivityNotFoundException e) {
                        }

                        pubRatedYes();
                     }
                  });
               // The neutral button carries the no answer and the negative button the never
               // answer; each only reports to native code.
               ratingAlert.setButton(DialogInterface.BUTTON_NEUTRAL, 
                  no,
                  new DialogInterface.OnClickListener(){
                     public void onClick(DialogInterface dialog, int which) {
                        pubRatedNo();
                     }
                  });
               ratingAlert.setButton(DialogInterface.BUTTON_NEGATIVE, 
                  never,
                  new DialogInterface.OnClickListener(){
                     public void onClick(DialogInterface dialog, int which) {
                        pubRatedNever();
                     }
                  });

               ratingAlert.show();
            }
         });
   }
}
