/*
 * When the activity is created, loads the saved purchase store with that activity. Every other
 * lifecycle hook keeps the empty default.
 */
package com.alnetia.tf;

/**
 * Loads the saved purchase events when the activity is created, so those from before a restart
 * are handed on.
 */
public class IapManager extends TfBaseComponent
{
   public void comOnCreate(TfInfo info) {
      InAppPurchaseStore.loadStore(info.activity_);
   }
}
