package com.talrira.fsadsdk.advertising;

/**
 * Asked by a provider whose ad carries a link (AdProviderFs).
 */
public interface LinkListener {
    /** False keeps the ad with this link from showing. */
    boolean canShowAdWithLink(String link);

    /** Called on a tap; false lets the provider open the link itself. */
    boolean clickAdWithLink(String link);
}
