package com.valvomex.seslenenkitap;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/** Test helper: a member registered at the web service stand-in, as the register screen would. */
public final class Members {

    public static void register(String email, String password) throws IOException {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.ServiceBaseURL) + "Register");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{'fullname':'Test Member','email':'" + email + "','Password':'" + password + "'}").getBytes(StandardCharsets.UTF_8));
        }
        if (!new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ResponseCode\":0"))
            throw new IOException("not registered: " + email);
    }
}
