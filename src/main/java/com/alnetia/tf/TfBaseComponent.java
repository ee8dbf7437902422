/*
 * An implementation of TfComponent whose hooks all do nothing. A component overrides only the
 * steps it needs. Because the result hook returns false, activity results always pass on to the
 * next component.
 */
package com.alnetia.tf;

import android.content.Intent;

/**
 * The component whose hooks do nothing; the others that need no more extend it.
 */
public class TfBaseComponent implements TfComponent
{
   public void comOnCreate(TfInfo info) { }
   public void comOnStart(TfInfo info) { }
   public void comOnStop(TfInfo info) { }
   public void comOnResume(TfInfo info) { }
   public void comOnRestart(TfInfo info) { }
   public void comOnPause(TfInfo info) { }
   public void comOnDestroy(TfInfo info) { }
   public boolean comHandleActivityResult(TfInfo info, int requestCode, int resultCode, Intent intent) { return false; }
}
