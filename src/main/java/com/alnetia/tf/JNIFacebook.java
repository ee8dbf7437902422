/*
 * Connects native code to Facebook screens. Request methods start a Facebook activity on
 * TfActivity.main_activity and pass their arguments as Bundle extras. The inform methods are the
 * return path: they turn results into Object arrays and call the matching native callback declared
 * at the end.
 */
package com.alnetia.tf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class JNIFacebook
{
    private static String TAG = "tf::JNIFacebook";

	/**
	 * Sender or recipient of a request, as read by informFacebookRequestsFetched.
	 */
	public static class UserInfo
	{
	    public String id;
	    public String name;
	}
	
	/**
	 * One fetched request; from and to are dereferenced when it is passed to native code, so both
	 * must be non-null.
	 */
	public static class RequestInfo
	{
		public String id;
		public String message;
		public String data;
		public UserInfo from;
		public UserInfo to;
	}
	
    // Log in to Facebook and fetch the user's info.
    public static void loginAndFetchInfoFacebook ()
    {
        Log.i (TAG, "Logging and fetching info from Facebook.");

		// The activity logs in and fetches the user; its result comes back through
		// informFacebookUserToNative or informFacebookFailedToNative.
		Intent i = new Intent (TfActivity.main_activity, FacebookInfoActivity.class);
		TfActivity.main_activity.startActivity (i);
    }

    // Logging out is not supported; does nothing.
    public static void logOut ()
    {
    }

    // Fetch friend info from Facebook.
    public static void fetchFacebookFriendsInfo()
    {
        Log.i (TAG, "Fetching Facebook friends");

		Intent i = new Intent (TfActivity.main_activity, FacebookFriendInfoActivity.class);
		TfActivity.main_activity.startActivity (i);
    }

    // Called to inform native code about Facebook failure.
    public static void informFacebookFailedToNative ()
    {
        onFacebookFailed ();
    }

    // Called to inform native code about Facebook user info.
    public static void informFacebookUserToNative (GraphUser user)
    {
        Log.i(TAG, "Returning Facebook user info to native");

		// A null user sends nothing to native code, neither user info nor a failure.
		if (user != null)
            onFacebookInfoFetched (user.getId (), user.getFirstName (), user.getLastName (), user.getName ());
    }

    // Called to inform native code about Facebook friend info.
	public static void informFacebookFriendsToNative (List<GraphUser> friends)
    {
        Log.i(TAG, "Returning Facebook friend info to native");

		ArrayList<Object[]> result = new ArrayList<Object[]> ();
		// Each friend becomes {id, first name, last name, full name}. The outer array holds one
		// such array per friend and is empty when the list is empty, yet is still passed to native
		// code.
		for (GraphUser f : friends) {
			Object[] content = {f.getId (), f.getFirstName (), f.getLastName (), f.getName ()};
			result.add (content);
		}
		Log.i(TAG, "Returning users as object array of " + result.size ());

		onFacebookFriendsInfoFetched (result.toArray ());
    }

    // Share status with friends.
    public static void shareFacebookStatus (String link,
                                            String picture_url,
                                            String description,
                                            String caption,
                                            String name)
    {
        Log.i (TAG, "Sharing Facebook status");

		// Each argument goes into the extras under its own name, so FacebookShareActivity receives
		// all five share fields.
		Intent i = new Intent (TfActivity.main_activity, FacebookShareActivity.class);
		Bundle b = new Bundle ();
		b.putString ("link", link);
		b.putString ("picture_url", picture_url);
		b.putString ("description", description);
		b.putString ("caption", caption);
		b.putString ("name", name);
		i.putExtras (b);
		TfActivity.main_activity.startActivity (i);
    }

    // Called to inform native code that the status was shared.
    public static void informFacebookStatusSharedToNative ()
    {
        onFacebookStatusShared ();
    }

    // Send request.
	public static void sendFacebookRequest (String message, String data, String[] to)
	{
        Log.i (TAG, "Sending Facebook request");

		Intent i = new Intent (TfActivity.main_activity, FacebookRequestActivity.class);
		Bundle b = new Bundle ();
		// The "action" extra picks what FacebookRequestActivity does: "send", "fetch" or "delete".
		// Only send and delete also pass an "ids" array.
		b.putString ("action", "send");
		b.putString ("message", message);
		b.putString ("data", data);
		b.putStringArray ("ids", to);
		i.putExtras (b);
		TfActivity.main_activity.startActivity (i);
	}

    // Fetch requests.
	public static void fetchFacebookRequests ()
	{
        Log.i (TAG, "Fetching Facebook requests");

		Intent i = new Intent (TfActivity.main_activity, FacebookRequestActivity.class);
		Bundle b = new Bundle ();
		b.putString ("action", "fetch");
		i.putExtras (b);
		TfActivity.main_activity.startActivity (i);
	}

    // Delete requests.
	public static void deleteFacebookRequests (String[] ids)
	{
        Log.i (TAG, "Deleting Facebook requests");

		Intent i = new Intent (TfActivity.main_activity, FacebookRequestActivity.class);
		Bundle b = new Bundle ();
		b.putString ("action", "delete");
		b.putStringArray ("ids", ids);
		i.putExtras (b);
		TfActivity.main_activity.startActivity (i);
	}

    // Called to inform native code about Facebook request sent.
    public static void informFacebookRequestSentToNative ()
    {
        onFacebookRequestSent ();
    }

    // Called to inform native code about Facebook requests.
	public static void informFacebookRequestsFetched (List<RequestInfo> requests)
    {
        Log.i(TAG, "Returning Facebook requests info to native");

		ArrayList<Object[]> result = new ArrayList<Object[]> ();
		for (RequestInfo request : requests) {
			// Flattens each request into seven strings in a fixed order that native code receives:
			// id, message, data, sender id and name, recipient id and name.
			Object[] content = {request.id, request.message, request.data, request.from.id, request.from.name, request.to.id, request.to.name};
			result.add (content);
		}
		Log.i (TAG, "Returning requests as object array of " + result.size ());

		onFacebookRequestsFetched (result.toArray ());
    }

    /**
     * These callbacks are implemented in native code. They receive the values the inform methods
     * gather, and synchronized holds the class lock while each runs.
     */
    public static native synchronized void onFacebookInfoFetched (String id,
                                                                  String firstName,
                                                                  String lastName,
                                                                  String name);
    public static native synchronized void onFacebookFriendsInfoFetched (Object[] friends);
    public static native synchronized void onFacebookFailed ();
    public static native synchronized void onFacebookStatusShared ();
    public static native synchronized void onFacebookRequestSent ();
    public static native synchronized void onFacebookRequestsFetched (Object[] requests);
}
