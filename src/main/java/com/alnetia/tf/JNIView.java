/*
 * A GL view whose renderer drives the engine on the GL thread. It initialises the engine with the
 * APK path and surface size, then steps it once per drawn frame.
 */
package com.alnetia.tf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the engine draws in; its renderer runs the engine on the GL thread.
 */
public class JNIView extends GLSurfaceView
{
   public JNIView(Context context, final ApplicationInfo ai)
   {
      super(context);
      setRenderer(new Renderer() {
         public void onSurfaceCreated(GL10 gl, EGLConfig config) { }

         public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Called on every surface size change, not only the first, so the engine's init runs
            // again each time the surface is resized.
            JNILib.init(ai.sourceDir, width, height);
         }

         public void onDrawFrame(GL10 gl) {
            JNILib.step();
         }
      });
   }
}
