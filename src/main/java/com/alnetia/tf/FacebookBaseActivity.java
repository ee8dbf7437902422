package com.alnetia.tf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

// Base class for Facebook tasks that run in their own activity,
// such as fetching user info or sending requests.
public abstract class FacebookBaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = this.getIntent().getExtras();
        createFacebookConnection(b);
    }

    /**
     * First tries the cached session without any UI. Only if no open session results does it start
     * an interactive login.
     */
    void createFacebookConnection(final Bundle b) {
		if (Session.getActiveSession() == null) {
			Session.openActiveSessionFromCache(this);
		}
    	
		if ((Session.getActiveSession() != null)
                && (Session.getActiveSession().isOpened())) {
            Log.i(getTag(), "Session open");

			startOperation(b);
        } else {
			// The interactive open is posted to the main handler and then started from an
			// AsyncTask.
			TfActivity.main_handler.post(new Runnable() {

				@Override
				public void run() {
					new AsyncTask() {
						@Override
						protected Object doInBackground(Object... params) {
				            try
				            {
				                Session.openActiveSession(FacebookBaseActivity.this, true, new Session.StatusCallback() {
				                    @Override
				                    public void call(Session session, SessionState state, Exception exception){
				                        // The callback can fire for states that are neither opened
				                        // nor closed. Those states are ignored. Once opened it is
				                        // removed, so a later token update doesn't run it again.
				                        if (session.isOpened()){
				                            session.removeCallback(this);
				                            startOperation(b);
				                        } else if (session.isClosed()) {
				                            Log.i(getTag(), "Login to Facebook failed.");
				                            facebookOperationFailed();
				                        }
				                    }
				                });
				            } catch(Exception e) {
				                facebookOperationFailed();
				            }
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
						}
					}.execute();
				}
			});
        }    	
    }

    void startOperation(final Bundle b) {
        doOperation(b);
    }

    /**
     * Tells native code about the failure and closes the activity, on the main handler.
     */
    void facebookOperationFailed() {
        TfActivity.main_handler.post(new FacebookFailureRunnable(this));
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login and permission screens return here. Forwarding the result to the session is what
		// completes those flows.
		Session s = Session.getActiveSession();

		if (s != null)
			s.onActivityResult(this, requestCode, resultCode, data);
	}

    /**
     * Called only once the session is open.
     */
    abstract protected void doOperation(final Bundle b);
    abstract protected String getTag(); 
}
