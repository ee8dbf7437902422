/*
 * Robolectric tests of the Facebook bridge. Each test makes a JNIFacebook call, builds the
 * activity that call started, and answers either its login result or its web dialog the way
 * Facebook would. It then checks the engine calls recorded in Engine.calls. Graph requests made
 * offline are expected to fail, and request logging shows which requests were attempted. setUp
 * closes any active session so a token from one test can't reach the next.
 */
package com.alnetia.tf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import tarzan.kong.legend.JNIActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    TfActivity game;

    @Before
    public void setUp() {
        // The token is cleared before the session is dropped, so no earlier permissions carry
        // over.
        if (Session.getActiveSession() != null)
            Session.getActiveSession().closeAndClearTokenInformation();
        Session.setActiveSession(null);
        game = Robolectric.buildActivity(JNIActivity.class).setup().get();
        // Cleared after setup, as in the other tests, so the activity's startup calls don't count.
        Engine.calls.clear();
        ShadowLog.clear();
    }

    static void openSession(String... permissions) {
        // Opens the active session directly with a made-up token holding exactly the given
        // permissions, which skips the login activity.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("token", null, null, null, Arrays.asList(permissions)), null);
    }

    /** The activity that the engine's call started. */
    <T extends Activity> T started(Class<T> type) {
        // Takes the next started intent from the game and checks that it names the expected class.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is only created, with the original intent, and that is enough to run its
        // operation.
        return Robolectric.buildActivity(type, intent).create().get();
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            // Polled by Sandbox.until until the activity finishes.
            public Boolean call() { return activity.isFinishing(); }
        };
    }

    /** Whether the activity has started this one for a result since last asked. */
    static Callable<Boolean> startedForResult(final Activity activity, final String name, final int requestCode) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Each check drains the started-for-result queue, so an entry that has been seen
                // is not counted again on the next call.
                for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; )
                    if (name.equals(i.intent.getComponent().getClassName()) && i.requestCode == requestCode)
                        return true;
                return false;
            }
        };
    }

    /**
     * Depth-first search for the first WebView in the tree, returning null if there is none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (webView(((ViewGroup) view).getChildAt(i)) != null)
                return webView(((ViewGroup) view).getChildAt(i));
        return null;
    }

    /** Answers the dialog's page as Facebook would; returns the address the dialog loaded. */
    static String answer(String reply) {
        // The dialog shown last is expected to be the one the operation opened.
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Captures the address before the reply, so the caller can check the parameters that were
        // sent.
        String asked = shadowOf(web).getLastLoadedUrl();
        // Simulates the dialog page redirecting to the reply. The WebView client's handling of the
        // redirect is what completes the dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reply);
        Sandbox.idle();
        return asked;
    }

    @Test
    public void cancelledLoginFails() throws Exception {
        JNIFacebook.loginAndFetchInfoFacebook();
        final FacebookInfoActivity info = started(FacebookInfoActivity.class);
        // Waits for the login to be requested with code 64206, then answers it with a cancel.
        Sandbox.until(startedForResult(info, "com.facebook.LoginActivity", 64206));
        info.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        Sandbox.until(finishing(info));
        // A cancelled login is expected to produce one failure and nothing else.
        assertEquals(Arrays.asList("onFacebookFailed()"), Engine.calls);
    }

    @Test
    public void userInfoFetchFailsOffline() throws Exception {
        openSession("public_profile");
        JNIFacebook.loginAndFetchInfoFacebook();
        // A token holding only public_profile gets past login. The info fetch that follows,
        // offline, is expected to fail.
        Sandbox.until(finishing(started(FacebookInfoActivity.class)));
        assertEquals(Arrays.asList("onFacebookFailed()"), Engine.calls);
    }

    @Test
    public void friendsWaitForThePermissionAndFailOffline() throws Exception {
        openSession("public_profile");
        // Turned on before the call, so every request the activity sends appears in the logs.
        logRequests();
        JNIFacebook.fetchFacebookFriendsInfo();
        FacebookFriendInfoActivity friends = started(FacebookFriendInfoActivity.class);
        // Without user_friends, the friends activity is expected to ask for the permission right
        // away, with request code 1.
        assertTrue(startedForResult(friends, "com.facebook.LoginActivity", 1).call());
        // If the fetch had started before the permission was answered, it would have failed within
        // this wait, and the activity would already be finishing.
        Thread.sleep(500); // an offline fetch would have failed by now
        Sandbox.idle();
        assertFalse(friends.isFinishing());
        friends.onActivityResult(1, Activity.RESULT_CANCELED, null);
        Sandbox.until(finishing(friends));
        // A refused permission means the friends request is never sent.
        assertFalse(requestsLogged().contains("/me/friends"));
        // With user_friends already granted, the friends request goes out and is expected to fail
        // offline.
        openSession("public_profile", "user_friends");
        JNIFacebook.fetchFacebookFriendsInfo();
        Sandbox.until(finishing(started(FacebookFriendInfoActivity.class)));
        assertTrue(requestsLogged().contains("/me/friends"));
        // One failure for the refused permission, and one for the offline fetch.
        assertEquals(Arrays.asList("onFacebookFailed()", "onFacebookFailed()"), Engine.calls);
    }

    @Test
    public void shareStatusPostsThroughTheFeedDialog() {
        openSession("public_profile");
        JNIFacebook.shareFacebookStatus("http://game.example/", "http://game.example/p.png", "Desc", "Cap", "Name");
        Activity share = started(FacebookShareActivity.class);
        // A success reply carrying a post_id is expected to count as shared.
        String asked = answer("fbconnect://success?post_id=1_2");
        // The dialog address must carry each extra, URL-encoded, under the dialog's parameter
        // names.
        for (String param : new String[] {"link=http%3A%2F%2Fgame.example%2F", "picture=http%3A%2F%2Fgame.example%2Fp.png",
                "description=Desc", "caption=Cap", "name=Name"})
            assertTrue(asked, asked.contains(param));
        // A successful share finishes the activity.
        assertTrue(share.isFinishing());
        JNIFacebook.shareFacebookStatus("http://game.example/", "", "", "", "");
        started(FacebookShareActivity.class);
        // A cancel is expected to report failure.
        answer("fbconnect://cancel");
        assertEquals(Arrays.asList("onFacebookStatusShared()", "onFacebookFailed()"), Engine.calls);
    }

    @Test
    public void sendRequestNeedsARequestId() {
        openSession("public_profile");
        // A success reply with a request id counts as sent. A success without a request id, and a
        // cancel, both count as failures.
        String[] answers = {"fbconnect://success?request=1234&to%5B0%5D=5678", "fbconnect://success", "fbconnect://cancel"};
        for (String reply : answers) {
            JNIFacebook.sendFacebookRequest("Help me", "gift", new String[] {"5678", "91"});
            started(FacebookRequestActivity.class);
            String asked = answer(reply);
            // The recipient ids are expected to be joined with a comma, which is URL-encoded in
            // the address.
            assertTrue(asked, asked.contains("message=Help%20me") && asked.contains("data=gift") && asked.contains("to=5678%2C91"));
        }
        assertEquals(Arrays.asList("onFacebookRequestSent()", "onFacebookFailed()", "onFacebookFailed()"), Engine.calls);
    }

    static void logRequests() {
        // Both settings are needed before the SDK logs its requests under FacebookSDK.Request.
        Settings.setIsDebugEnabled(true);
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
    }

    static String requestsLogged() {
        // Joins every logged line, so a single contains or matches check covers all the requests.
        return String.join("", Sandbox.logs("FacebookSDK.Request"));
    }

    @Test
    public void fetchRequestsAsksForThemAndFailsOffline() throws Exception {
        openSession("public_profile");
        logRequests();
        JNIFacebook.fetchFacebookRequests();
        Sandbox.until(finishing(started(FacebookRequestActivity.class)));
        // The fetch is expected to send an apprequests request and then fail offline.
        assertTrue(requestsLogged().contains("/me/apprequests?"));
        assertEquals(Arrays.asList("onFacebookFailed()"), Engine.calls);
    }

    @Test
    public void deleteRequestsOneByOneThenFinish() throws Exception {
        openSession("public_profile");
        logRequests();
        JNIFacebook.deleteFacebookRequests(new String[] {"11", "22"});
        Sandbox.until(finishing(started(FacebookRequestActivity.class)));
        // With (?s), .* also crosses line breaks, so this checks that request 11 is deleted before
        // 22 and that each uses DELETE.
        assertTrue(requestsLogged(), requestsLogged().matches("(?s).*/11\\?.*Method:\\tDELETE.*/22\\?.*Method:\\tDELETE.*"));
    }

    static GraphUser user(String id, String first, String last) {
        GraphUser u = GraphObject.Factory.create(GraphUser.class);
        u.setId(id);
        u.setFirstName(first);
        u.setLastName(last);
        // The name is set separately. The expected calls carry it alongside the first and last
        // names.
        u.setName(first + " " + last);
        return u;
    }

    static JNIFacebook.UserInfo info(String id, String name) {
        JNIFacebook.UserInfo u = new JNIFacebook.UserInfo();
        u.id = id;
        u.name = name;
        return u;
    }

    @Test
    public void resultsReachTheEngineInOrder() {
        // A null user is expected to produce no call, which is why the list starts with user 1.
        JNIFacebook.informFacebookUserToNative(null);
        JNIFacebook.informFacebookUserToNative(user("1", "Ann", "Lee"));
        JNIFacebook.informFacebookFriendsToNative(Arrays.asList(user("2", "Bo", "Ng"), user("3", "Cy", "Ro")));
        JNIFacebook.RequestInfo request = new JNIFacebook.RequestInfo();
        request.id = "9";
        request.message = "Help";
        request.data = "gift";
        request.from = info("2", "Bo Ng");
        request.to = info("1", "Ann Lee");
        JNIFacebook.informFacebookRequestsFetched(Arrays.asList(request));
        // Users arrive as id, first, last and name. A request arrives as id, message and data,
        // followed by the sender's and then the recipient's id and name.
        assertEquals(Arrays.asList("onFacebookInfoFetched(\"1\", \"Ann\", \"Lee\", \"Ann Lee\")",
                "onFacebookFriendsInfoFetched([[\"2\", \"Bo\", \"Ng\", \"Bo Ng\"], [\"3\", \"Cy\", \"Ro\", \"Cy Ro\"]])",
                "onFacebookRequestsFetched([[\"9\", \"Help\", \"gift\", \"2\", \"Bo Ng\", \"1\", \"Ann Lee\"]])"), Engine.calls);
    }
}
