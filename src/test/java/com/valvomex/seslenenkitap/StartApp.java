package com.valvomex.seslenenkitap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test (the default run leaves it out): `mvn test -Dtest=StartApp`.
 * Starts the web service stand-in and the app from its launcher intent (resolved from the manifest,
 * through SeslenenKitapApplication), and prints each screen it reaches until none opens for 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public WebServiceRule web = new WebServiceRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName() + ", web service: " + app.getString(R.string.ServiceBaseURL));
        for (long quiet = 0; intent != null || quiet < 5000; quiet += 50) {
            if (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Screen: " + screen.getSimpleName());
                Robolectric.buildActivity(screen, intent).setup();
                quiet = 0;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
