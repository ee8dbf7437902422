/*
 * The lifecycle contract between the activity and its parts. Each hook receives a TfInfo carrying
 * the activity and its root layout. A component that needs only a few hooks can extend
 * TfBaseComponent instead of implementing all of them.
 */
package com.alnetia.tf;

import android.content.Intent;

/**
 * A part of the activity that TfActivity hands every lifecycle step to, in list order.
 */
public interface TfComponent
{
   void comOnCreate(TfInfo info);
   void comOnStart(TfInfo info);
   void comOnStop(TfInfo info);
   void comOnResume(TfInfo info);
   void comOnRestart(TfInfo info);
   void comOnPause(TfInfo info);
   void comOnDestroy(TfInfo info);
   /**
    * True when the component consumed the result, so later components and the activity don't see it.
    */
   boolean comHandleActivityResult(TfInfo info, int requestCode, int resultCode, Intent intent);
}
