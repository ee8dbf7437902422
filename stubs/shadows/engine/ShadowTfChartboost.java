package engine;

import com.alnetia.tf.TfChartboost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for TfChartboost's native callbacks. */
@Implements(TfChartboost.class)
public class ShadowTfChartboost {
    @Implementation protected static void tfChartboostDidDismissInterstitial(String location) { Engine.record("tfChartboostDidDismissInterstitial", location); }
    @Implementation protected static void tfChartboostDidCloseInterstitial(String location) { Engine.record("tfChartboostDidCloseInterstitial", location); }
    @Implementation protected static void tfChartboostDidClickInterstitial(String location) { Engine.record("tfChartboostDidClickInterstitial", location); }
}
