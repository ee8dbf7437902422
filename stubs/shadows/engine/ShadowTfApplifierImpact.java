package engine;

import com.alnetia.tf.TfApplifierImpact;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for TfApplifierImpact's native callbacks. */
@Implements(TfApplifierImpact.class)
public class ShadowTfApplifierImpact {
    @Implementation protected static void onOpened() { Engine.record("onOpened"); }
    @Implementation protected static void onClosed() { Engine.record("onClosed"); }
    @Implementation protected static void onVideoCompleted(String itemKey, boolean skipped) { Engine.record("onVideoCompleted", itemKey, skipped); }
}
