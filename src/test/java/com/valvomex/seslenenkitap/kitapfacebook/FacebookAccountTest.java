/*
 * Walks the Facebook sign-up completion and account merge screens against the local web service,
 * with Facebook's graph and event calls shadowed by FacebookServers. Screens.open passes the
 * screen's values positionally: an e-mail, an "fb" value and a name for the login screen, and an
 * "fb" value and an e-mail for the merge screen. A test fills fields, clicks buttons, then follows
 * the screen the app starts through Screens.next. A sign-in counts as done when the book list
 * starts and the stored login, read back through AppPreferences, holds the expected e-mail.
 */
package com.valvomex.seslenenkitap.kitapfacebook;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valvomex.seslenenkitap.BookListActivity;
import com.valvomex.seslenenkitap.FacebookServers;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.Screens;
import com.valvomex.seslenenkitap.WebServiceRule;
import com.valvomex.seslenenkitap.dto.ServiceLoginResult;
import com.valvomex.seslenenkitap.service.AppPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookServers.Graph.class, FacebookServers.Events.class})
public class FacebookAccountTest {

    @Rule
    public WebServiceRule web = new WebServiceRule();

    // The text is set before the click, so the button's handler finds it in the field.
    private static void submit(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    private static void assertToast(int message) {
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    // The login info is reloaded from storage, so CurrentUserEmail shows what the screen saved
    // rather than a value left in memory.
    private static void assertSignedInToBookList(String email) throws Exception {
        Screens.next(BookListActivity.class);
        new AppPreferences(RuntimeEnvironment.getApplication()).ReadLoginInfoFromLocal();
        assertEquals(email, AppPreferences.CurrentUserEmail);
    }

    @Test
    public void signUpCompletionRegistersLogsInOrHandsOffToMerge() throws Exception {
        // An empty e-mail extra leaves the e-mail field visible for typing.
        FacebookLoginActivity screen = Screens.open(FacebookLoginActivity.class, "", "fb3", "Can Demir");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_textbox_email).getVisibility());
        // The checks run in order: an empty e-mail is refused first, then the unticked agreement
        // box, and only then does registering go ahead.
        submit(screen, R.id.login_textbox_email, "", R.id.createAccountTextView);
        assertToast(R.string.login_message_empty_email);
        submit(screen, R.id.login_textbox_email, "can@example.com", R.id.createAccountTextView);
        assertToast(R.string.register_must_agree);
        screen.findViewById(R.id.chkAgree).performClick();
        submit(screen, R.id.login_textbox_email, "can@example.com", R.id.createAccountTextView);
        assertSignedInToBookList("can@example.com");

        // Another Facebook account typing that e-mail (27) goes to the merge screen.
        screen = Screens.open(FacebookLoginActivity.class, "", "fb4", "Can D.");
        screen.findViewById(R.id.chkAgree).performClick();
        submit(screen, R.id.login_textbox_email, "can@example.com", R.id.createAccountTextView);
        Intent merge = Screens.next(FacebookMargeActivity.class);
        // The merge intent carries the "fb" value as param1 and the typed e-mail as param2.
        assertEquals("fb4", merge.getStringExtra("param1"));
        assertEquals("can@example.com", merge.getStringExtra("param2"));

        // With an e-mail from Facebook, "I have an account" opens the merge screen.
        Screens.open(FacebookLoginActivity.class, "x@example.com", "fb5", "X").findViewById(R.id.have_sk_LinearLayout).performClick();
        assertEquals("fb5", Screens.next(FacebookMargeActivity.class).getStringExtra("param1"));
    }

    @Test
    public void signUpCompletionTakesTheTypedEmailOrHandsTheGivenOneToMerge() throws Exception {
        // Started without the e-mail extra: the typed e-mail is registered.
        FacebookLoginActivity screen = Screens.open(FacebookLoginActivity.class, null, "fb7", "Ece Kaya");
        // A null e-mail extra works like the empty one, so the address typed here is registered.
        screen.findViewById(R.id.chkAgree).performClick();
        submit(screen, R.id.login_textbox_email, "ece@example.com", R.id.createAccountTextView);
        assertSignedInToBookList("ece@example.com");

        // A member's e-mail from Facebook (27) goes to the merge screen with that e-mail.
        screen = Screens.open(FacebookLoginActivity.class, "ece@example.com", "fb8", "Ece K.");
        screen.findViewById(R.id.chkAgree).performClick();
        // With an e-mail already given, the click passes that e-mail on to the merge screen
        // without any typing.
        screen.findViewById(R.id.createAccountTextView).performClick();
        assertEquals("ece@example.com", Screens.next(FacebookMargeActivity.class).getStringExtra("param2"));
    }

    @Test
    public void mergeChecksTheFieldsAndLinksTheAccount() throws Exception {
        // The member is registered with the web service first, so the merge has an account to link
        // to.
        Screens.register("deniz@example.com", "sifre1");
        FacebookMargeActivity screen = Screens.open(FacebookMargeActivity.class, "fb6", "deniz@example.com");
        assertEquals("deniz@example.com", ((EditText) screen.findViewById(R.id.login_textbox_email)).getText().toString());
        submit(screen, R.id.login_textbox_password, "", R.id.margeAccountTextView);
        assertToast(R.string.login_message_empty_password);
        submit(screen, R.id.login_textbox_password, "yanlis", R.id.margeAccountTextView);
        // The wrong-password message comes back from the web service, so the test waits for that
        // toast instead of checking at once.
        WebServiceRule.await(() -> "E-posta adresi veya şifre hatalı.".equals(ShadowToast.getTextOfLatestToast()));
        submit(screen, R.id.login_textbox_password, "sifre1", R.id.margeAccountTextView);
        assertSignedInToBookList("deniz@example.com");

        // A login that asks for no refresh opens the stored book list, on both Facebook screens.
        ServiceLoginResult noRefresh = new ServiceLoginResult();
        // A Login result with GetBookList false and the current member id is built from JSON and
        // passed straight to OnServiceResult. Both screens must still start BookListActivity.
        noRefresh.readFromJSon(new JSONObject("{'__type':'ServiceLoginResult','ResponseCode':0,'MemberId':"
                + AppPreferences.CurrentUserMemberId + ",'GetBookList':false}"));
        Screens.open(FacebookMargeActivity.class, "fb6").OnServiceResult("Login", noRefresh, true);
        Screens.next(BookListActivity.class);
        Screens.open(FacebookLoginActivity.class, "", "fb6", "Deniz").OnServiceResult("Login", noRefresh, true);
        Screens.next(BookListActivity.class);
    }
}
