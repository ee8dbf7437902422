package com.alnetia.tf;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Fetches the logged-in user's Facebook friends and passes them to native code.
 * Asks for the user_friends read permission first if it is missing, and fetches once it is granted.
 */
public class FacebookFriendInfoActivity extends FacebookBaseActivity {

	@Override
	protected String getTag() {
		return "tf::facebook_friend_info_activity";
	}

	@Override
	protected void doOperation(Bundle b) {
		Log.i(getTag(), "fetchFacebookFriendInfo()");

		Session session = Session.getActiveSession();
		// Missing user_friends permission is requested and awaited: once the request completes,
		// the operation runs again with the permission granted, or fails without it.
		if (!session.getPermissions().contains("user_friends")) {
			try {
				// The result comes back through onActivityResult in the base class. Errors from
				// the permission request are swallowed so the fetch still runs.
				Session.NewPermissionsRequest newFriendsPermissionsRequest = new Session
						.NewPermissionsRequest(this, "user_friends")
						.setRequestCode(1)
						.setCallback(new Session.StatusCallback() {
							@Override
							public void call(Session s, SessionState state, Exception exception) {
								// An opening posted before this request is no answer to it.
								if (state == SessionState.OPENED && exception == null)
									return;
								s.removeCallback(this);
								if (s.getPermissions().contains("user_friends"))
									doOperation(b);
								else
									facebookOperationFailed();
							}
						});
				session.requestNewReadPermissions(newFriendsPermissionsRequest);
				return;
			} catch (Exception e) {
			}
		}

    	Request friendsRequest = Request.newMyFriendsRequest(session,
    			new Request.GraphUserListCallback() {
    				@Override
    				public void onCompleted(List<GraphUser> users, Response response) {
    					FacebookRequestError error = response.getError();
    					if (error != null) {
    						Log.i(getTag(), "Facebook friend fetch failed. "
								+ error.getErrorCode() + " - " + error.getErrorMessage());
    						// On error, facebookOperationFailed tells native code and finishes the activity.
    						facebookOperationFailed();
    					} else {
    						Log.i(getTag(), "Fetched Facebook friends info.");
    						JNIFacebook.informFacebookFriendsToNative(users);

    						finish();
    					}
    				}

    			}
    	);
    	
    	Bundle params = new Bundle();
    	// Only these fields are requested for each friend.
    	params.putString("fields", "name,first_name,last_name");
    	friendsRequest.setParameters(params);
    	friendsRequest.executeAsync();
	}
}
