package com.valvomex.seslenenkitap.kitapfacebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valvomex.seslenenkitap.BookListActivity;
import com.valvomex.seslenenkitap.FacebookServers;
import com.valvomex.seslenenkitap.Members;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.WebServiceRule;
import com.valvomex.seslenenkitap.service.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookServers.Graph.class, FacebookServers.Events.class})
public class FacebookAccountTest {

    @Rule
    public WebServiceRule web = new WebServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> screen, String... params) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < params.length; i++)
            intent.putExtra("param" + (i + 1), params[i]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Intent next() throws Exception {
        WebServiceRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertSignedInToBookList(String email) throws Exception {
        assertEquals(BookListActivity.class.getName(), next().getComponent().getClassName());
        new AppPreferences(app).ReadLoginInfoFromLocal();
        assertEquals(email, AppPreferences.CurrentUserEmail);
    }

    @Test
    public void signUpCompletionRegistersLogsInOrHandsOffToMerge() throws Exception {
        FacebookLoginActivity screen = open(FacebookLoginActivity.class, "", "fb3", "Can Demir");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_textbox_email).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.i_have_kitapLinearLayout).getVisibility());
        click(screen, R.id.createAccountTextView);
        assertEquals(app.getString(R.string.login_message_empty_email), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.login_textbox_email, "can@example.com");
        click(screen, R.id.createAccountTextView);
        assertEquals(app.getString(R.string.register_must_agree), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.chkAgree);
        click(screen, R.id.createAccountTextView);
        assertSignedInToBookList("can@example.com");

        // Another Facebook account typing that e-mail (27): the merge screen gets its id and the e-mail.
        screen = open(FacebookLoginActivity.class, "", "fb4", "Can D.");
        type(screen, R.id.login_textbox_email, "can@example.com");
        click(screen, R.id.chkAgree);
        click(screen, R.id.createAccountTextView);
        Intent merge = next();
        assertEquals(FacebookMargeActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals("fb4", merge.getStringExtra("param1"));
        assertEquals("can@example.com", merge.getStringExtra("param2"));

        // With an e-mail from Facebook, "I have an account" opens the merge screen.
        click(open(FacebookLoginActivity.class, "x@example.com", "fb5", "X"), R.id.have_sk_LinearLayout);
        merge = next();
        assertEquals(FacebookMargeActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals("fb5", merge.getStringExtra("param1"));
    }

    @Test
    public void mergeChecksTheFieldsAndLinksTheAccount() throws Exception {
        Members.register("deniz@example.com", "sifre1");
        FacebookMargeActivity screen = open(FacebookMargeActivity.class, "fb6", "deniz@example.com");
        assertEquals("deniz@example.com", ((EditText) screen.findViewById(R.id.login_textbox_email)).getText().toString());
        click(screen, R.id.margeAccountTextView);
        assertEquals(app.getString(R.string.login_message_empty_password), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.login_textbox_password, "yanlis");
        click(screen, R.id.margeAccountTextView);
        WebServiceRule.await(() -> "E-posta adresi veya şifre hatalı.".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.login_textbox_password, "sifre1");
        click(screen, R.id.margeAccountTextView);
        assertSignedInToBookList("deniz@example.com");
    }
}
