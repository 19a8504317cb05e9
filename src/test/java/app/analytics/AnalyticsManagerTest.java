/*
 * Robolectric tests that call AnalyticsManager's event methods and read back what reached Google,
 * from the tracker's recorded hits, and Facebook, from the logged list of a shadow class. Before
 * each test a member with id 42 is saved and the Facebook log is cleared.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import app.analytics.trackers.AnalyticsTracker.AnalyticsEvent;

import com.facebook.appevents.AppEventsConstants;
import com.valvomex.seslenenkitap.FacebookServers;
import com.valvomex.seslenenkitap.SeslenenKitapApplication;
import com.valvomex.seslenenkitap.service.AppPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookServers.Graph.class, FacebookServers.Events.class})
public class AnalyticsManagerTest {

    private final AnalyticsManager analytics = AnalyticsManager.getInstance();
    private List<Map<String, String>> googleHits;

    @Before
    public void signedInMember() throws Exception {
        // Member id 42 stored here is what the Google register hit reports, not the id in the
        // event's bundle.
        new AppPreferences(RuntimeEnvironment.getApplication()).SaveLoginInfoToLocal("ece@example.com", "sifre1", "key", 42, false);
        // The same tracker instance the application hands to every caller, so its hits hold what
        // the Google trackers sent.
        googleHits = ((SeslenenKitapApplication) RuntimeEnvironment.getApplication()).getTracker().hits;
        FacebookServers.Events.logged.clear();
    }

    private static AnalyticsEvent event(String name, String action, Bundle params) {
        return new AnalyticsEvent.AnalyticsEventBuilder().setName(name).setAction(action).setLabel("Kuyucaklı Yusuf").setParams(params).build();
    }

    private static Bundle book(double price) {
        Bundle params = new Bundle();
        params.putString("bookId", "3");
        params.putString("bookName", "Kuyucaklı Yusuf");
        params.putString("bookAuthor", "Sabahattin Ali");
        params.putDouble("bookPrice", price);
        return params;
    }

    // From the assertions: index 0 holds the event name, 1 the value, and 2 the parameter bundle.
    private static Object[] facebook(int i) {
        return FacebookServers.Events.logged.get(i);
    }

    // Each call gives two Google hits: the event first, then the ecommerce hit. For checkout that
    // hit has &pa "checkout" and product id 3; for the purchase it has &ti from orderId, &tr 12.5
    // and the author as product brand. Facebook logs 12.5 as the value both times.
    @Test
    public void checkoutAndPurchaseReachGoogleFacebookAndEcommerce() {
        analytics.onCheckout(event("Purchase", "Initiated", book(12.5)));
        Bundle order = book(12.5);
        order.putString("orderId", "5001");
        analytics.onPurchase(event("Purchase", "Completed", order));

        assertEquals("Initiated", googleHits.get(0).get("&ea"));
        assertEquals(12.5, facebook(0)[1]);
        assertEquals("checkout", googleHits.get(1).get("&pa"));
        assertEquals("3", googleHits.get(1).get("&pr1id"));

        assertEquals("Completed", googleHits.get(2).get("&ea"));
        assertEquals(12.5, facebook(1)[1]);
        assertEquals("5001", googleHits.get(3).get("&ti"));
        assertEquals("12.5", googleHits.get(3).get("&tr"));
        assertEquals("Sabahattin Ali", googleHits.get(3).get("&pr1br"));
    }

    // The trackers work on one shared event object: the Google tracker turns "Resumed" into
    // "Started" in its hit and in the object itself. On register, Google takes MemberId from
    // preferences (42), while Facebook keeps the bundle's 77 and adds the action as the
    // registration method.
    @Test
    public void trackersRewriteTheSharedEventInTurn() {
        AnalyticsEvent start = event("App", "Resumed", null);
        analytics.onAppStart(start);
        assertEquals("Started", googleHits.get(0).get("&ea"));
        assertEquals("Started", start.action);
        assertEquals(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, facebook(0)[0]);

        Bundle member = new Bundle();
        member.putString("MemberId", "77");
        analytics.onRegister(event("Register", "fromFacebook", member));
        assertEquals("fromFacebook", googleHits.get(1).get("&ea"));
        assertEquals("42", googleHits.get(1).get("MemberId"));
        Bundle registered = (Bundle) facebook(1)[2];
        assertEquals("fromFacebook", registered.getString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD));
        assertEquals("77", registered.getString("MemberId"));
    }

    // A book view logs its "price" as the value, 8.75; a checkout priced -1.0 is logged as
    // initiated checkout with no value.
    @Test
    public void facebookLogsThePriceAsValueUnlessItIsTheSentinel() {
        Bundle viewed = new Bundle();
        viewed.putString("bookId", "3");
        viewed.putDouble("price", 8.75);
        analytics.onBookViewed(event("Book", "Viewed", viewed));
        assertEquals(8.75, facebook(0)[1]);

        analytics.onCheckout(event("Purchase", "Initiated", book(-1.0)));
        assertEquals(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, facebook(1)[0]);
        assertNull(facebook(1)[1]);
    }
}
