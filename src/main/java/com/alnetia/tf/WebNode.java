/*
 * Static slots shared with the code that hosts web content. Each one reads null until it has been
 * assigned.
 */
package com.alnetia.tf;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * Where web content is hosted: the activity, its main handler and the layout, set by TfActivity.onCreate.
 */
public class WebNode
{
   public static Activity activity;
   public static Handler main_handler;
   public static ViewGroup view_group;
}
