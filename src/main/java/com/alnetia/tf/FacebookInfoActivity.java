/*
 * Fetches the logged-in user's Graph profile once the base class has an open session, hands it to
 * native code and closes the activity.
 */
package com.alnetia.tf;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

// Get information about the user (that is logged in to Facebook).
public class FacebookInfoActivity extends FacebookBaseActivity {

	@Override
	protected String getTag() {
		return "tf::facebook_info_activity";
	}

	@Override
	protected void doOperation(Bundle b) {
		Log.i(getTag(), "fetchFacebookInfo()");

		// The base class opens the active session before calling doOperation; executeAsync returns
		// at once and the callback runs when the response arrives.
		Request.newMeRequest(Session.getActiveSession(),
            new Request.GraphUserCallback() {
				@Override
				public void onCompleted(final GraphUser user, Response response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.i(getTag(), "Login to Facebook failed, fetching user info. "
								+ error.toString());
						// On error, facebookOperationFailed tells native code and finishes the activity.
						facebookOperationFailed();
					} else {
						// Success is posted to the main handler, so native code gets the user and
						// finish runs there, as the failure path also does.
						TfActivity.main_handler.post(new Runnable() {
							public void run() {
								Log.i(getTag(), "Fetched Facebook user info.");
								JNIFacebook.informFacebookUserToNative(user);

								finish();
							}
						});
					}
				}
            }
		).executeAsync();
		
	}
}
