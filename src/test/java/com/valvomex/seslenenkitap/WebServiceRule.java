package com.valvomex.seslenenkitap;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.valvomex.stub.WebService;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: runs the web service stand-in at the address of the app's ServiceBaseURL setting for one test,
 * creates the manifest's Picasso provider, and waits for the app's background calls.
 */
public class WebServiceRule extends ExternalResource {

    public WebService server;

    protected WebService create(int port) throws IOException {
        return new WebService(port);
    }

    @Override
    protected void before() throws IOException {
        server = create(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ServiceBaseURL)).getPort());
        server.start();
        // Android creates the manifest's providers when the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (background tasks post their results to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
