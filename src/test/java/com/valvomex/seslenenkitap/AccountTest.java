/*
 * Drives the account screens end to end with Robolectric: routing on launch, loading the shop from
 * the pre-login screen, e-mail login, registration and logout. Each test runs against the web
 * service that WebServiceRule provides. The helpers start screens with a "param1" extra, step the
 * paused main looper until a condition holds and read each activity the app starts in turn. member
 * registers an account straight through ServiceCommunicationMgr, and storeLogin also saves it
 * locally so that a launch takes the signed-in path. Results are checked on the static
 * AppPreferences fields, which the app fills as it reads local storage.
 */
package com.valvomex.seslenenkitap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.ServiceCommunicationMgr;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, sign-in, registration and logout, through the screens against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public WebServiceRule web = new WebServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The "param1" extra tells a screen where it was opened from ("fromMenu", "fromLogout"), and a
     * null source puts a null extra; setup() runs the activity through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> screen, String source) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("param1", source)).setup().get();
    }

    /**
     * Resolves the launcher activity from the manifest by class name, so the test routes through
     * whatever screen the package declares as its entry point.
     */
    private void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
    }

    /** Lets the app run, its clock kept with the real one, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper by 20 ms, so posted delays and timers can fire before
        // the condition is checked again.
        WebServiceRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The next screen the app starts. */
    private Intent next() throws Exception {
        // A one-element array, because a lambda cannot assign a local variable; each started
        // intent is taken off the queue, so calls return screens in the order they were started.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void assertNext(Class<?> screen) throws Exception {
        // Compared by class name, because the intent's component carries only names.
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    /**
     * Polled rather than read once, because the toasts follow asynchronous service replies.
     */
    private static void assertToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A member registered on the stand-in; returns the reply's "d". */
    private JSONObject member(String email, String password) throws Exception {
        // The base URL is a static that the app may not have set yet in this test, so it is set
        // before the manager is built.
        ServiceCommunicationMgr.ServiceBaseURL = app.getString(R.string.ServiceBaseURL);
        // The body is form-encoded, so '+' carries the space in the full name.
        return new ServiceCommunicationMgr(app).callServiceMethod("Register", "fullname=Ada+Kaya&email=" + email + "&Password=" + password);
    }

    private void storeLogin(String email, String password) throws Exception {
        JSONObject m = member(email, password);
        // The last argument is false, so the stored login has no address flag, the same as the
        // member helper in MemberRule stores.
        new AppPreferences(app).SaveLoginInfoToLocal(email, password, m.getString("MemberSecurityKey"), m.getInt("MemberId"), false);
    }

    @Test
    public void launchOpensPreLoginWithShopListOrBookListWithStoredLogin() throws Exception {
        // With no stored login the launcher routes to the pre-login screen, which loads the shop's
        // five books in the background.
        launch();
        assertNext(PreLoginActivity.class);
        await(() -> AppPreferences.isShopBooksLoaded && AppPreferences.ShopBookList.size() == 5);

        // Once a login is stored, the same launch goes straight to the book list and writes the
        // member's two books locally.
        storeLogin("ada@example.com", "gizli1");
        launch();
        assertNext(BookListActivity.class);
        assertTrue(new AppPreferences(app).ReadBookListFromLocal());
        assertEquals(2, AppPreferences.MemberBookList.size());
    }

    @Test
    public void preLoginButtonLoadsShopAndOpensBookList() throws Exception {
        // The flag is static and may still be true from an earlier test, so clearing it makes the
        // assertion prove that this click loaded the shop.
        AppPreferences.isShopBooksLoaded = false;
        start(PreLoginActivity.class, null).findViewById(R.id.btn_navigateintoapp).performClick();

        assertNext(BookListActivity.class);
        assertTrue(AppPreferences.isShopBooksLoaded);
    }

    @Test
    public void emailLogin() throws Exception {
        // Registered first, so that the final attempt with the right password can succeed.
        member("ada@example.com", "gizli1");
        LoginActivity login = start(LoginActivity.class, "fromMenu");
        // Each case holds the e-mail, the password and the name of the string resource whose text
        // the toast must show; the name is resolved to an id at run time.
        String[][] cases = {{"", "", "login_message_empty_email"}, {"ada", "x", "login_message_invalid_email"},
                {"ada@example.com", "", "login_message_empty_password"}};
        for (String[] c : cases) {
            type(login, R.id.login_textbox_email, c[0]);
            type(login, R.id.login_textbox_password, c[1]);
            login.findViewById(R.id.sign_in_TextView).performClick();
            assertToast(app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())));
        }

        // The e-mail is still the valid address left by the last case, so only the password is
        // wrong.
        type(login, R.id.login_textbox_password, "yanlis");
        login.findViewById(R.id.sign_in_TextView).performClick();
        // This message comes from the service's reply, not from a resource.
        assertToast("E-posta adresi veya şifre hatalı.");

        type(login, R.id.login_textbox_password, "gizli1");
        login.findViewById(R.id.sign_in_TextView).performClick();
        assertNext(BookListActivity.class);
        // ReadLoginInfoFromLocal returns true when a login is stored and fills the static
        // CurrentUser fields from it.
        assertTrue(new AppPreferences(app).ReadLoginInfoFromLocal());
        assertEquals("gizli1", AppPreferences.CurrentUserPassword);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, signing in with the credentials just stored still opens the book
        // list.
        shadowOf(cm).setActiveNetworkInfo(null);
        login = start(LoginActivity.class, "fromLogout");
        type(login, R.id.login_textbox_email, "ada@example.com");
        type(login, R.id.login_textbox_password, "gizli1");
        login.findViewById(R.id.sign_in_TextView).performClick();
        assertNext(BookListActivity.class);
    }

    @Test
    public void registrationFromPreLogin() throws Exception {
        start(PreLoginActivity.class, null).findViewById(R.id.btn_register).performClick();
        Intent intent = next();
        // The register button names the pre-login screen as its source.
        assertEquals("Pre_login", intent.getStringExtra("param1"));
        // Built from the captured intent so the register screen gets the same extras.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        // The form is empty, and the name is the first field checked.
        register.findViewById(R.id.btnRegister).performClick();
        assertToast(app.getString(R.string.register_empty_name));
        type(register, R.id.txtRegisterName, "Ada Kaya");
        type(register, R.id.txtRegisterEMail, "ada@example.com");
        // The space in the password is caught before the agreement box is checked.
        type(register, R.id.txtRegisterPass, "gizli 1");
        register.findViewById(R.id.btnRegister).performClick();
        assertToast(app.getString(R.string.password_space));
        type(register, R.id.txtRegisterPass, "gizli1");
        register.findViewById(R.id.btnRegister).performClick();
        assertToast(app.getString(R.string.register_must_agree));

        ((CheckBox) register.findViewById(R.id.chkAgree)).setChecked(true);
        // Registers the address first with another password, so the service refuses a second
        // account for it.
        member("ada@example.com", "baska1");
        register.findViewById(R.id.btnRegister).performClick();
        assertToast("Bu e-posta adresi ile kayıtlı bir üyelik var.");

        // A new address passes; the new member's list then holds two books.
        type(register, R.id.txtRegisterEMail, "ece@example.com");
        register.findViewById(R.id.btnRegister).performClick();
        assertNext(BookListActivity.class);
        assertTrue(new AppPreferences(app).ReadLoginInfoFromLocal());
        assertEquals("ece@example.com", AppPreferences.CurrentUserEmail);
        assertEquals(2, AppPreferences.MemberBookList.size());
    }

    @Test
    public void logoutFromBookListMenu() throws Exception {
        storeLogin("ada@example.com", "gizli1");
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();

        // Logout asks for confirmation, and the positive button confirms it.
        shadowOf(list).clickMenuItem(R.id.login_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = next();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromLogout", next.getStringExtra("param1"));
        // Logging out removes the stored login, so the read finds none.
        assertFalse(new AppPreferences(app).ReadLoginInfoFromLocal());
    }
}
