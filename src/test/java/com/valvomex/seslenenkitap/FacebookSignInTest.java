/*
 * Tests Facebook sign-in from the register and login screens, with Graph requests and App Events
 * shadowed by FacebookServers. FacebookServers.signIn completes the login the screen started and
 * answers the Graph "me" request with the given user JSON. The screen the app goes to next depends
 * on whether that user's e-mail belongs to a member.
 */
package com.valvomex.seslenenkitap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.valvomex.seslenenkitap.kitapfacebook.FacebookLoginActivity;
import com.valvomex.seslenenkitap.service.AppPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookServers.Graph.class, FacebookServers.Events.class})
public class FacebookSignInTest {

    @Rule
    public WebServiceRule web = new WebServiceRule();

    // Opens the screen from the welcome source, taps its Facebook button and completes the login
    // as this user.
    private void signIn(Class<? extends Activity> screen, String me) throws Exception {
        Activity activity = Screens.open(screen, "fromWelcome");
        activity.findViewById(R.id.facebook_text_LinearLayout).performClick();
        FacebookServers.signIn(activity, new JSONObject(me));
    }

    @Test
    public void facebookButtonsSendTheGraphUserToFBLoginAndRouteByItsCode() throws Exception {
        // Register screen, a Facebook account without e-mail: a new member (19) completes sign-up.
        signIn(RegisterActivity.class, "{'id':'fb1','name':'Ada Deniz'}");
        Intent next = Screens.next(FacebookLoginActivity.class);
        // The user has no e-mail, so an empty string is sent in its place.
        assertEquals("", next.getStringExtra("param1"));
        assertEquals("fb1", next.getStringExtra("param2"));
        assertEquals("Ada Deniz", next.getStringExtra("param3"));

        // Login screen, the e-mail of a member: linked now (20), stored login, book list.
        Screens.register("ali@example.com", "sifre1");
        // The account is registered first, so this Graph user's e-mail matches a member.
        signIn(LoginActivity.class, "{'id':'fb2','name':'Ali Veli','email':'ali@example.com'}");
        Screens.next(BookListActivity.class);
        new AppPreferences(RuntimeEnvironment.getApplication()).ReadLoginInfoFromLocal();
        assertEquals("ali@example.com", AppPreferences.CurrentUserEmail);
    }
}
