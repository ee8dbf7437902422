/*
 * Loads the native library named tf when the class is first used. The engine's entry points are
 * static native methods. Static fields hold the application, context, root view and main handler
 * for code that can't reach the activity.
 */
package com.alnetia.tf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * The game engine's entry points, in its shared library.
 */
public class JNILib
{
   static {
      // Runs once, at class initialisation. If the library is missing, UnsatisfiedLinkError is
      // thrown here, before any native method can be called.
      System.loadLibrary("tf");
   }

   public static Application app;
   public static Context context;
   public static ViewGroup root;
   public static Handler main_handler;
   /** Held while input reaches the engine. */
   public static Object inputLock = new Object();

   public static native void setPackageName(String packageName);
   /** The APK the engine reads its assets from, and the surface size. */
   public static native void init(String apkPath, int width, int height);
   /** One frame. */
   public static native void step();
   public static native void onStart();
   public static native void onResume();
   public static native void onPause();
   public static native void onStop();
   public static native void onRestart();
   public static native void onDestroy();
   public static native void keyPress(int key);
}
