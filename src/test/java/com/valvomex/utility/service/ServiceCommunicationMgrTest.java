/*
 * Runs a JDK HttpServer on a free local port and points ServiceCommunicationMgr at it. Each test
 * sets the status and body the server replies with and can read back the request body it received.
 * The tests check three things: how callServiceMethod turns a reply into a JSON result or an
 * exception type, how it encodes a form-style argument string as JSON, and, through LoginActivity
 * and PreLoginActivity, how failures reach the screen. status and body are shared with the
 * server's handler thread and must be set before each call.
 */
package com.valvomex.utility.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.valvomex.seslenenkitap.BookListActivity;
import com.valvomex.seslenenkitap.LoginActivity;
import com.valvomex.seslenenkitap.PreLoginActivity;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.WebServiceRule;

import app.error.AppException;
import app.error.AuthException;
import app.error.DataException;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** How the service layer turns HTTP statuses and "error" objects into results and error codes. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCommunicationMgrTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Reply status and body for the next request; the handler reads them when a request arrives.
     */
    private int status;
    private String body;
    /**
     * Body of the last request received, written by the handler thread.
     */
    private String request;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        server.start();
        // ServiceBaseURL is static, so every ServiceCommunicationMgr created afterwards sends its
        // requests to this server.
        ServiceCommunicationMgr.ServiceBaseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Returns the class of the exception that callServiceMethod throws for the given reply, or
     * null when the call returns normally.
     */
    private Class<?> thrown(int status, String body) {
        this.status = status;
        this.body = body;
        try {
            new ServiceCommunicationMgr(app).callServiceMethod("Login", "Email=a");
            return null;
        } catch (Exception e) {
            return e.getClass();
        }
    }

    @Test
    public void statusesAndErrorObjectsMapToExceptions() throws Exception {
        status = 200;
        body = "{\"d\":{\"__type\":\"ServiceLoginResult\",\"ResponseCode\":0}}";
        // A 200 reply wrapped in "d" yields the inner object, so ResponseCode is read straight off
        // the result.
        assertEquals(0, new ServiceCommunicationMgr(app).callServiceMethod("Login", "Email=a").getInt("ResponseCode"));

        // The mapping asserted here: under status 200 an error object gives AppException or
        // AuthException depending on its type (SESSION gives AuthException). Status 403 gives
        // AppException, 400 gives AuthException and 500 gives DataException.
        assertEquals(AppException.class, thrown(200, "{\"error\":{\"type\":\"LOGIN_ERROR\",\"msg\":\"null\"}}"));
        assertEquals(AuthException.class, thrown(200, "{\"error\":{\"type\":\"SESSION\",\"msg\":\"null\"}}"));
        assertEquals(AppException.class, thrown(403, "{\"error\":{\"type\":\"FORBIDDEN\",\"msg\":\"Yetkisiz\"}}"));
        assertEquals(AuthException.class, thrown(400, "{\"error\":{\"type\":\"BAD_REQUEST\",\"msg\":\"Hatalı istek\"}}"));
        assertEquals(DataException.class, thrown(500, "{\"error\":{\"type\":\"SERVER\",\"msg\":\"null\"}}"));
    }

    @Test
    public void aValueKeepsItsEqualsSigns() throws Exception {
        status = 200;
        body = "{\"d\":{\"__type\":\"ServiceLoginResult\",\"ResponseCode\":0}}";
        new ServiceCommunicationMgr(app).callServiceMethod("Login", "SecurityCode=YWJjZA==&Email=a");
        // The trailing '==' of the value survives, so only the separating '=' splits a key from
        // its value, and the keys keep their order.
        assertEquals("{'SecurityCode':'YWJjZA==','Email':'a'}", request);
    }

    /** Error replies reach the screen as a failed result; no network asks to retry (without a stored login). */
    @Test
    public void errorCodesReachTheScreen() throws Exception {
        // ServiceBaseURL is set again after setup so the activity's requests reach the local
        // server even if setup assigns it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ServiceCommunicationMgr.ServiceBaseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ((EditText) login.findViewById(R.id.login_textbox_email)).setText("ada@example.com");
        ((EditText) login.findViewById(R.id.login_textbox_password)).setText("gizli1");
        String error = app.getString(R.string.login_message_connection_error);
        // Each of these statuses must end in the same connection-error toast. The reset clears the
        // previous toast, so the wait passes only on a new one.
        for (int code : new int[] {403, 400, 500}) {
            status = code;
            body = "{\"error\":{\"type\":\"T" + code + "\",\"msg\":\"Hata\"}}";
            ShadowToast.reset();
            login.findViewById(R.id.sign_in_TextView).performClick();
            // The reply arrives asynchronously, so the test waits for the condition instead of
            // asserting at once.
            WebServiceRule.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the app shows its retry dialog instead of sending the request.
        shadowOf(cm).setActiveNetworkInfo(null);
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        ServiceCommunicationMgr.ServiceBaseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        preLogin.findViewById(R.id.btn_navigateintoapp).performClick();
        WebServiceRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_internet_connection), shadowOf(retry).getMessage());

        shadowOf(cm).setActiveNetworkInfo(network);
        status = 200;
        // The retry's reply, a successful empty shop book list, after which BookListActivity is
        // expected to start.
        body = "{\"d\":{\"__type\":\"GetShopBookListResult\",\"ResponseCode\":0,\"BookList\":[]}}";
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the started intent to the assert below, since
        // a lambda cannot assign a local variable.
        WebServiceRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BookListActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
