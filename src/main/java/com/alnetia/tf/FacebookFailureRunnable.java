/*
 * Reports a Facebook failure to native code, then finishes the activity it was given.
 */
package com.alnetia.tf;

class FacebookFailureRunnable implements Runnable {
	final FacebookBaseActivity activity;
	FacebookFailureRunnable(FacebookBaseActivity act) {
		activity = act;
	}
    public void run() {
        JNIFacebook.informFacebookFailedToNative();
        activity.finish();
    }
}
