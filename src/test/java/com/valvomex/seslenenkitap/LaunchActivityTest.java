/*
 * Checks that a launch with no network and no stored login ends on the pre-login screen.
 */
package com.valvomex.seslenenkitap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void offlineWithoutStoredLoginOpensPreLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application Robolectric creates is the app's own class, so its startup code has run.
        assertTrue(app instanceof SeslenenKitapApplication);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(cls, launcher).setup();
        // Three seconds of looper time let any delayed routing from the launcher run before the
        // started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
