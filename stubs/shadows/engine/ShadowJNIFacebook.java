package engine;

import com.alnetia.tf.JNIFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for JNIFacebook's native callbacks. */
@Implements(JNIFacebook.class)
public class ShadowJNIFacebook {
    @Implementation protected static void onFacebookInfoFetched(String id, String firstName, String lastName, String name) { Engine.record("onFacebookInfoFetched", id, firstName, lastName, name); }
    /**
     * The cast stops varargs from spreading the array, so Engine.calls records it as one bracketed
     * list.
     */
    @Implementation protected static void onFacebookFriendsInfoFetched(Object[] friends) { Engine.record("onFacebookFriendsInfoFetched", (Object) friends); }
    @Implementation protected static void onFacebookFailed() { Engine.record("onFacebookFailed"); }
    @Implementation protected static void onFacebookStatusShared() { Engine.record("onFacebookStatusShared"); }
    @Implementation protected static void onFacebookRequestSent() { Engine.record("onFacebookRequestSent"); }
    @Implementation protected static void onFacebookRequestsFetched(Object[] requests) { Engine.record("onFacebookRequestsFetched", (Object) requests); }
}
