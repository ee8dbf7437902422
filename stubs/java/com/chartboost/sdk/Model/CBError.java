package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK (not served): the errors its delegate is told of.
 */
public class CBError {
    /**
     * The real enum lists many impression errors; only NO_AD_FOUND is kept.
     */
    public enum CBImpressionError { NO_AD_FOUND }

    /** The stand-in records no clicks, so it reports no click error. */
    public enum CBClickError { }
}
