package com.valvomex.seslenenkitap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: screens started and awaited as the app does it, members registered at the stand-in. */
public final class Screens {

    /** Starts the screen from an intent carrying the extras "param1", "param2", ... */
    public static <T extends Activity> T open(Class<T> screen, String... params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < params.length; i++)
            intent.putExtra("param" + (i + 1), params[i]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app starts this screen (passing over others it starts meanwhile); its intent. */
    public static Intent next(Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebServiceRule.await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next == null || next.getComponent().getClassName().equals(screen.getName()))
                return next != null;
            shadowOf(app).getNextStartedActivity();
            return false;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** A member registered at the web service stand-in, as the register screen would. */
    public static void register(String email, String password) throws IOException {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.ServiceBaseURL) + "Register");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{'fullname':'Test Member','email':'" + email + "','Password':'" + password + "'}").getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }
}
