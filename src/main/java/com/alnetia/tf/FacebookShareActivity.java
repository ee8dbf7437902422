/*
 * Opens the feed dialog on the active session with the link, picture and texts taken from the
 * extras it was started with. The dialog's answer decides the outcome. A result carrying a post id
 * tells the native side through JNIFacebook and then finishes the activity, both on TfActivity's
 * main handler. Any other answer goes to facebookOperationFailed().
 */
package com.alnetia.tf;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

// Share a status (a link with its picture and texts) through the feed dialog.
public class FacebookShareActivity extends FacebookBaseActivity {

	@Override
	protected String getTag() {
		return "tf::facebook_share_activity";
	}

	@Override
	protected void doOperation(Bundle b) {
		Log.i(getTag(), "doShareStatus()");

		Bundle params = new Bundle();
		params.putString("link", b.getString("link"));
		// The caller's key is picture_url, but the dialog's parameter is named picture.
		params.putString("picture", b.getString("picture_url"));
		params.putString("description", b.getString("description"));
		params.putString("caption", b.getString("caption"));
		params.putString("name", b.getString("name"));

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A cancel, any other error, or an answer without a post id is a failure.
						if (error == null && values.getString("post_id") != null) {
							// finish() runs only after the native side has been told, so the
							// engine hears of the share before the activity goes away.
							TfActivity.main_handler.post(new Runnable() {
								public void run() {
									JNIFacebook.informFacebookStatusSharedToNative();
									finish();
								}
							});
						} else {
							facebookOperationFailed();
						}
					}

				})
				.build();
		feedDialog.show();
	}
}
