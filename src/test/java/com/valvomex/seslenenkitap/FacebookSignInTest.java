package com.valvomex.seslenenkitap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valvomex.seslenenkitap.kitapfacebook.FacebookLoginActivity;
import com.valvomex.seslenenkitap.service.AppPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookServers.Graph.class, FacebookServers.Events.class})
public class FacebookSignInTest {

    @Rule
    public WebServiceRule web = new WebServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent signIn(Class<? extends Activity> screen, String me) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("param1", "fromWelcome")).setup().get();
        activity.findViewById(R.id.facebook_text_LinearLayout).performClick();
        FacebookServers.signIn(activity, new JSONObject(me));
        shadowOf(app).clearNextStartedActivities();
        WebServiceRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void facebookButtonsSendTheGraphUserToFBLoginAndRouteByItsCode() throws Exception {
        // Register screen, a Facebook account without e-mail: a new member completes sign-up.
        Intent next = signIn(RegisterActivity.class, "{'id':'fb1','name':'Ada Deniz'}");
        assertEquals(FacebookLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("param1"));
        assertEquals("fb1", next.getStringExtra("param2"));
        assertEquals("Ada Deniz", next.getStringExtra("param3"));

        // Login screen, the e-mail of a member: linked now (20), stored login, book list.
        Members.register("ali@example.com", "sifre1");
        next = signIn(LoginActivity.class, "{'id':'fb2','name':'Ali Veli','email':'ali@example.com'}");
        assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
        new AppPreferences(app).ReadLoginInfoFromLocal();
        assertEquals("ali@example.com", AppPreferences.CurrentUserEmail);
    }
}
