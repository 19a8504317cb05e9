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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void usagePolicyOpensFromLoginAndBackCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_policy_text_link).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(UsagePolicyActivity.class.getName(), policy.getComponent().getClassName());

        UsagePolicyActivity screen = Robolectric.buildActivity(UsagePolicyActivity.class, policy).setup().get();
        screen.findViewById(R.id.usage_policy_back_button).performClick();
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(UsagePolicyActivity.class, policy).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alertDialogActivityShowsItsMessageAndClosesOnOk() {
        ActivityController<AlertDialogActivity> screen = Robolectric.buildActivity(AlertDialogActivity.class,
                new Intent(app, AlertDialogActivity.class).putExtra("Message", "Kitabınız hazır")).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kitabınız hazır", shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.ok_message), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void gcmIntentServiceIsRegisteredAndTakesAnIntent() {
        Intent intent = new Intent(app, GCMIntentService.class).setAction("com.google.android.c2dm.intent.RECEIVE");
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
