/*
 * A plain holder with public, mutable fields, read by components such as IapManager.
 */
package com.alnetia.tf;

import android.widget.RelativeLayout;

/**
 * What a component gets with each lifecycle step: the main activity and its root layout.
 */
public class TfInfo
{
   public TfActivity activity_;
   public RelativeLayout layout_;
}
