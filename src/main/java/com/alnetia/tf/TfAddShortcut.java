/*
 * Adds a home-screen shortcut to the hosting activity the first time the component is created
 * after install. comOnCreate stores the component info in static fields and calls
 * maybeAddShortcut. That method reads a private preference flag and, only while the flag is unset,
 * sends the launcher request built by addShortcut and then sets the flag.
 */
package com.alnetia.tf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import tarzan.kong.legend.R;

public class TfAddShortcut implements TfComponent
{
   static TfAddShortcut instance_;
   static TfInfo info_;
   public void comOnCreate(TfInfo info) {
      instance_ = this;
      info_ = info;
      maybeAddShortcut();
   }
   public void comOnStart(TfInfo info) { }
   public void comOnStop(TfInfo info) { }
   public void comOnResume(TfInfo info) { }
   public void comOnRestart(TfInfo info) { }
   public void comOnPause(TfInfo info) { }
   public void comOnDestroy(TfInfo info) { }
   public boolean comHandleActivityResult(TfInfo info, int requestCode, int resultCode, Intent intent) { return false; }


    /**
     * Builds a launch intent for the activity's own class and wraps it, with the app name and icon
     * resources, in an install-shortcut broadcast; the duplicate extra set to false asks the
     * launcher not to add a second copy.
     */
    private void addShortcut()
    {
        Context ctxt = info_.activity_.getApplicationContext();
        //Adding shortcut for the current activity
        Intent shortcutIntent = new Intent( ctxt, info_.activity_.getClass() );
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctxt.getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ctxt, R.drawable.icon));


        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        ctxt.sendBroadcast(addIntent);
    }


    private void maybeAddShortcut()
    {
        SharedPreferences settings = info_.activity_.getApplicationContext().getSharedPreferences("TfPrefs", Context.MODE_PRIVATE);
        String key = "TfIsAppInstalled";
        boolean installed = settings.getBoolean(key, false);

        // The flag is written after the broadcast whether or not the launcher acts on it, so the
        // request goes out once per stored preferences; commit writes synchronously.
        if (installed == false)
        {
           addShortcut();
           SharedPreferences.Editor editor = settings.edit();
           editor.putBoolean(key, true);
           editor.commit();
        }
    }
}
