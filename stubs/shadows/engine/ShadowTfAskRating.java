package engine;

import com.alnetia.tf.TfAskRating;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for TfAskRating's native callbacks. */
@Implements(TfAskRating.class)
public class ShadowTfAskRating {
    @Implementation protected static void ratedYes() { Engine.record("ratedYes"); }
    @Implementation protected static void ratedNo() { Engine.record("ratedNo"); }
    @Implementation protected static void ratedNever() { Engine.record("ratedNever"); }
}
