package com.adsdk.sdk;

/**
 * Stand-in for the MobFox SDK (not served): an ad that the service delivered.
 */
public class Ad {
}
