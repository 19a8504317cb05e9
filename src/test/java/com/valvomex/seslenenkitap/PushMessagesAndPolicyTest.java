/*
 * Tests the app's push-notification handling and two small screens under Robolectric, with
 * WebServiceRule running the local web service. The deliver helper clears OneSignal.mInitBuilder
 * and starts a screen. It waits until that screen's setup has set a new builder, then hands a
 * built OSNotification to the builder's received handler and returns the dialog that appears. The
 * book tests follow the app's own screen starts through Screens.next, from the dialog to
 * BookListActivity and on to DetailActivity, and check the Book passed as "param1". The other
 * tests cover the usage policy screen, AlertDialogActivity's message and GCMIntentService
 * resolving and stopping itself.
 */
package com.valvomex.seslenenkitap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.AppPreferences;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Push notifications (OneSignal handlers, GCM service), the message screen and the usage policy. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesAndPolicyTest {

    /**
     * A new web service is started before each test and stopped after it, at the port in
     * R.string.ServiceBaseURL.
     */
    @Rule
    public WebServiceRule web = new WebServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen and hands the notification to the received handler it registered with OneSignal. */
    private AlertDialog deliver(Class<? extends BaseActivity> screen, String data) throws Exception {
        // Clearing the builder first makes the await below wait for this screen's registration.
        // Without it, a builder left by an earlier deliver call would pass at once, and its
        // handler would get the notification.
        OneSignal.mInitBuilder = null;
        Robolectric.buildActivity(screen).setup();
        WebServiceRule.await(() -> OneSignal.mInitBuilder != null);
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = "Sesli Kitap";
        notification.payload.body = "Yeni kitap çıktı";
        // org.json accepts the single-quoted JSON the tests pass, so these strings parse as
        // objects.
        notification.payload.additionalData = new JSONObject(data);
        OneSignal.mInitBuilder.mNotificationReceivedHandler.notificationReceived(notification);
        // The dialog is shown through posts to the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both data shapes used here, with and without "bookId", must show the notification body
        // as the dialog message.
        assertEquals("Yeni kitap çıktı", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void bookNotificationOpensTheBookDetailFromTheBookList() throws Exception {
        AlertDialog dialog = deliver(LaunchActivity.class, "{'bookId':'102'}");
        // The click waits until the shop book list is marked loaded, so this test covers a book
        // notification with the list already present. The pre-login test covers the case where it
        // is not.
        WebServiceRule.await(() -> AppPreferences.isShopBooksLoaded);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric only records the intents the app starts, so the recorded BookListActivity
        // intent is used to build that screen. Its setup then leads on to DetailActivity.
        Robolectric.buildActivity(BookListActivity.class, Screens.next(BookListActivity.class)).setup();
        // Up to 1.5 s of main-looper time runs any delayed posts before the DetailActivity intent
        // is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(102, (int) ((Book) Screens.next(DetailActivity.class).getSerializableExtra("param1")).getBookId());
    }

    @Test
    public void preLoginShowsEveryNotificationAndLoadsTheShopForABook() throws Exception {
        // On the pre-login screen, a notification without "bookId" still shows a dialog, titled
        // from the data's "title" value and with an OK button.
        AlertDialog dialog = deliver(PreLoginActivity.class, "{'title':'Kampanya'}");
        assertEquals("Kampanya", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.ok_message), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Resetting the flag makes this book notification arrive while the shop list is not marked
        // loaded, so the path that loads the shop first is the one tested.
        AppPreferences.isShopBooksLoaded = false;
        deliver(PreLoginActivity.class, "{'bookId':'105'}").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Robolectric.buildActivity(BookListActivity.class, Screens.next(BookListActivity.class)).setup();
        assertEquals(105, (int) ((Book) Screens.next(DetailActivity.class).getSerializableExtra("param1")).getBookId());
    }

    @Test
    public void usagePolicyOpensFromLoginAndBackCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_policy_text_link).performClick();
        // The click only queues the start intent, and getNextStartedActivity takes it from
        // Robolectric's queue.
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(UsagePolicyActivity.class.getName(), policy.getComponent().getClassName());

        // Building the screen from the recorded intent gives it exactly what the login screen
        // sent.
        UsagePolicyActivity screen = Robolectric.buildActivity(UsagePolicyActivity.class, policy).setup().get();
        screen.findViewById(R.id.usage_policy_back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alertDialogActivityShowsItsMessageAndClosesOnOk() {
        // The only input is the "Message" extra, which must become the dialog message.
        ActivityController<AlertDialogActivity> screen = Robolectric.buildActivity(AlertDialogActivity.class,
                new Intent(app, AlertDialogActivity.class).putExtra("Message", "Kitabınız hazır")).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kitabınız hazır", shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.ok_message), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's dismissal and finish are handled through the main looper, so the looper is
        // idled before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void gcmIntentServiceIsRegisteredAndTakesAnIntent() {
        Intent intent = new Intent(app, GCMIntentService.class).setAction("com.google.android.c2dm.intent.RECEIVE");
        // resolveService returns null unless the manifest declares a service for this action, so
        // the assertion checks the registration.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // Every looper is idled, not just the main one, because the service may handle the intent
        // on another looper before it stops itself.
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
