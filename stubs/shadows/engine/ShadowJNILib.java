package engine;

import com.alnetia.tf.JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for JNILib: its library is not loaded, and each native call is recorded.
 */
@Implements(JNILib.class)
public class ShadowJNILib {
    /**
     * Robolectric runs this instead of JNILib's own static initializer, so of that initializer
     * only the assignment of inputLock takes place in this stub.
     */
    @Implementation
    protected static void __staticInitializer__() {
        JNILib.inputLock = new Object();
    }

    @Implementation protected static void setPackageName(String packageName) { Engine.record("setPackageName", packageName); }
    @Implementation protected static void init(String apkPath, int width, int height) { Engine.record("init", apkPath, width, height); }
    @Implementation protected static void step() { Engine.record("step"); }
    @Implementation protected static void onStart() { Engine.record("onStart"); }
    @Implementation protected static void onResume() { Engine.record("onResume"); }
    @Implementation protected static void onPause() { Engine.record("onPause"); }
    @Implementation protected static void onStop() { Engine.record("onStop"); }
    @Implementation protected static void onRestart() { Engine.record("onRestart"); }
    @Implementation protected static void onDestroy() { Engine.record("onDestroy"); }
    @Implementation protected static void keyPress(int key) { Engine.record("keyPress", key); }
}
