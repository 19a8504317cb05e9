package com.valvomex.seslenenkitap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test helper: Facebook's servers are not here. Graph requests are kept instead of sent, App Events
 * are kept instead of uploaded ({@code @Config(shadows = {Graph.class, Events.class})}), and a
 * test hands the app's registered callbacks what the servers would answer.
 */
public final class FacebookServers {

    /** The login the screen started ends with a token granting "email"; the Graph "me" request gets this user. */
    public static void signIn(Activity screen, JSONObject me) throws Exception {
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token", screen.getString(R.string.app_id), me.getString("id"),
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        for (GraphRequest r : Graph.sent)
            if ("id,name,email".equals(r.getParameters().getString("fields"))) {
                Constructor<GraphResponse> c = GraphResponse.class.getDeclaredConstructor(
                        GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
                c.setAccessible(true);
                r.getCallback().onCompleted(c.newInstance(r, null, me.toString(), me));
            }
        Graph.sent.clear();
    }

    @Implements(GraphRequest.class)
    public static class Graph {
        static final List<GraphRequest> sent = new ArrayList<>();
        @RealObject GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            sent.add(request);
            return null;
        }
    }

    @Implements(AppEventsLogger.class)
    public static class Events {
        /** name, value (null when logged without one), parameters. */
        public static final List<Object[]> logged = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            logged.add(new Object[]{name, null, params});
        }

        @Implementation
        protected void logEvent(String name, double value, Bundle params) {
            logged.add(new Object[]{name, value, params});
        }
    }
}
