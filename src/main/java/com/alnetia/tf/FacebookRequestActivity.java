/*
 * Dispatches on the intent's action extra to send, fetch or delete app requests once the base
 * class has an open session. Sending shows a requests dialog addressed to the given ids. Fetching
 * lists the user's pending requests, then fetches each one's data field on a background task
 * before handing them all to native code. Deleting issues one DELETE per id in the background.
 * Results and failures reach native code through the main handler, after which the activity
 * finishes.
 */
package com.alnetia.tf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends, fetches and deletes Facebook app requests.
 */
public class FacebookRequestActivity extends FacebookBaseActivity {

	@Override
	protected String getTag() {
		return "tf::facebook_request_activity";
	}

	/**
	 * b is the launch intent's extras. An action other than send, fetch or delete, or a missing
	 * one, matches no branch, so nothing runs and the activity stays open.
	 */
	@Override
	protected void doOperation(Bundle b) {
		final String action = b.getString("action");
		Log.i(getTag(), "Logged into Facebook. Going with action: " + action);

		if ("send".equals(action)) {
			final String message = b.getString("message");
			final String data = b.getString("data");
			final String[] ids = b.getStringArray("ids");
			doSendRequest(message, data, ids);
		} else if ("fetch".equals(action)) {
			doFetchRequests();
		} else if ("delete".equals(action)) {
			final String[] ids = b.getStringArray("ids");
			doDeleteRequests(ids);
		}
	}

    void doSendRequest(String message, String data, String[] ids) {
        Log.i(getTag(), "doSendRequest()");

        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("data", data);

        // The to field is the ids joined with commas, so {"1","2","3"} gives "1,2,3" and an empty
        // array gives an empty string.
        StringBuilder toIds = new StringBuilder();

        for (String id : ids) {
            if (toIds.length() > 0) {
                toIds.append(",");
            }
            toIds.append(id);
        }
        params.putString("to", toIds.toString());

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
                        Session.getActiveSession(), params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values,
                                    FacebookException error) {
                                // A cancel and any other dialog error are both reported as a
                                // failure.
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                        facebookOperationFailed();
                                    } else {
                                        facebookOperationFailed();
                                    }
                                } else {
                                    // A completed dialog counts as sent only if its result carries
                                    // a request id; otherwise it is reported as failed.
                                    final String requestId = values.getString("request");
                                    if (requestId != null) {
                                        facebookSendRequestCompleted();
                                    } else {
                                        facebookOperationFailed();
                                    }
                                }
                            }

                        })
                        .build();
        requestsDialog.show();
    }

    /**
     * Both keys are required: a missing id or name throws JSONException, which the fetch callback
     * catches as a failure.
     */
    JNIFacebook.UserInfo getUserFromJson(JSONObject obj) throws JSONException {
        JNIFacebook.UserInfo u = new JNIFacebook.UserInfo();
        u.id = obj.getString("id");
        u.name = obj.getString("name");
        return u;
    }

    /**
     * Lists the user's pending app requests with a GET on /me/apprequests, then passes them to
     * facebookFetchRequestsCompleted for the per-request data lookup.
     */
    void doFetchRequests() {
        Log.i(getTag(), "doFetchRequests()");

        (new Request(
                        Session.getActiveSession(),
                        "/me/apprequests",
                        null,
                        HttpMethod.GET,
                        new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                                // Any problem, such as a missing graph object, a missing key or a
                                // malformed entry, is caught as Throwable and reported as a
                                // failure, so one bad entry fails the whole fetch.
                                try {
                                    GraphObject go = response.getGraphObject();
                                    JSONObject jso = go.getInnerJSONObject();
                                    JSONArray arr = jso.getJSONArray("data");
                                    List<JNIFacebook.RequestInfo> result = new ArrayList<JNIFacebook.RequestInfo>();
                                    // Each entry must carry id, message, to and from; data is
                                    // filled in later by FetchRequestDataTask.
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject json_obj = arr.getJSONObject(i);
                                        JNIFacebook.RequestInfo info = new JNIFacebook.RequestInfo();
                                        info.id = json_obj.getString("id");
                                        info.message = json_obj
                                                .getString("message");
                                        info.to = getUserFromJson(json_obj
                                                .getJSONObject("to"));
                                        info.from = getUserFromJson(json_obj
                                                .getJSONObject("from"));
                                        result.add(info);
                                    }

                                    facebookFetchRequestsCompleted(result);
                                } catch (Throwable throwable) {
                                    facebookOperationFailed();
                                    throwable.printStackTrace();
                                }
                            }
                        }))
                .executeAsync();
    }

    /**
     * Deletes each id in order with blocking executeAndWait calls on an AsyncTask, then finishes
     * the activity without a native callback.
     */
    void doDeleteRequests(final String[] ids) {
        Log.i(getTag(), "doDeleteRequests()");

        // Posting to the main handler means the AsyncTask is created and executed on the UI
        // thread, whichever thread called this.
        TfActivity.main_handler.post(new Runnable() {
            public void run() {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        for (String id : ids) {
                            new Request(Session.getActiveSession(), "/" + id,
                                    null, HttpMethod.DELETE).executeAndWait();
                        }
                        finish();
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * Posts to the main handler so native code is told and the activity finishes on the UI thread.
     */
    void facebookSendRequestCompleted() {
        TfActivity.main_handler.post(new Runnable() {
            public void run() {
                JNIFacebook.informFacebookRequestSentToNative();
                finish();
            }
        });
    }

    /**
     * The list is copied into an array because AsyncTask.execute takes varargs; the per-request
     * lookups then run off the UI thread.
     */
    void facebookFetchRequestsCompleted(List<JNIFacebook.RequestInfo> result) {
        new FetchRequestDataTask().execute(result
                .toArray(new JNIFacebook.RequestInfo[result.size()]));
    }

    private void onSessionStateChange(Session session, SessionState state,
            Exception exception) {
        if (state.isOpened()) {
            Log.i(getTag(), "Logged in...");
        } else if (state.isClosed()) {
            Log.i(getTag(), "Logged out...");
        }
    }

    /**
     * Fills in each request's data field with one blocking GET per id, then reports the whole list
     * to native code on the main handler.
     */
    private class FetchRequestDataTask extends
            AsyncTask<JNIFacebook.RequestInfo, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(final JNIFacebook.RequestInfo... params) {
            try {
                final List<JNIFacebook.RequestInfo> result = new ArrayList<JNIFacebook.RequestInfo>();
                Log.i(getTag(), "Fetching data for requests");
                for (JNIFacebook.RequestInfo i : params) {
                    Request r = new Request(Session.getActiveSession(), "/"
                            + i.id, null, HttpMethod.GET, new Request.Callback(){
                        @Override
                        public void onCompleted(Response response) {
                            try {
                                Log.i(getTag(), "Fetched data for request: "
                                        + response.getGraphObject()
                                        .getInnerJSONObject().getString("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // If a response lacks a graph object or a data key, the exception reaches the
                    // catch below and the whole batch is reported as failed, not just this entry.
                    i.data = r.executeAndWait().getGraphObject()
                            .getInnerJSONObject().getString("data");
                    result.add(i);
                }

                // The list is posted only after every lookup succeeded, so native code gets either
                // all requests or a failure.
                TfActivity.main_handler.post(new Runnable() {
                    public void run() {
                        JNIFacebook.informFacebookRequestsFetched(result);
                        finish();
                    }
                });
                return true;
            } catch (Throwable e) {
                facebookOperationFailed();
                e.printStackTrace();
            }
            return false;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Maps a dialog outcome onto the same results as the requests dialog: an error becomes a
     * failure, completion becomes a sent request.
     */
    FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall,
                Exception error, Bundle data) {
            facebookOperationFailed();
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall,
                Bundle data) {
            facebookSendRequestCompleted();
        }
    };

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

}
