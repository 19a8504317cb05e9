/*
 * Sends one Google Analytics event hit per callback, except onConfigure, which does nothing. Each
 * handler overwrites the shared event's name, and for app start and book view also its action.
 * sendEvent then maps name to category, action to action and label to label. It adds four common
 * fields from addCommonDimensions and sends through the application's tracker. The manager calls
 * this tracker first, so the names set here are already on the event when the others run, though
 * each of those sets its own.
 */
package app.analytics.trackers;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvomex.seslenenkitap.SeslenenKitapApplication;
import com.valvomex.seslenenkitap.service.AppGlobal;
import com.valvomex.seslenenkitap.service.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GoogleAnalyticsTracker extends AnalyticsTracker<HitBuilders.EventBuilder> {

	public GoogleAnalyticsTracker(Context context) {
		super(context);
	}

	@Override
	public void onAppStart(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("App");
		// This replaces any action the caller gave, so that action is lost for every tracker after
		// this one.
		builder.setAction("Started");
		sendEvent(builder.build());		
	}
	
	@Override
	public void onBookViewed(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Book");
		// As with app start, the caller's action is replaced here for all later trackers.
		builder.setAction("Viewed");
		sendEvent(builder.build());		
	}
	
	@Override
	public void onDownload(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Download");
		sendEvent(builder.build());
	}

	@Override
	public void onCheckout(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		// Checkout reuses the Purchase category, so checkout and purchase hits differ only by the
		// action and label the caller supplied.
		builder.setName("Purchase");
		sendEvent(builder.build());
	}

	@Override
	public void onLogin(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Login");
		sendEvent(builder.build());
	}

	@Override
	public void onPaymentType(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("PaymentType");
		sendEvent(builder.build());
	}

	@Override
	public void onPlay(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Play");
		sendEvent(builder.build());
	}
	
	@Override
	public void onPurchase(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Purchase");
		sendEvent(builder.build());
	}

	@Override
	public void onPushNotification(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("PushNotification");
		sendEvent(builder.build());
	}
	
	@Override
	public void onRegister(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Register");
		sendEvent(builder.build());
	}

	@Override
	public void onSample(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Sample");
		sendEvent(builder.build());
	}

	@Override
	public void onConfigure(EventData eventData) {
		//dummy
	}
	
	private void sendEvent(AnalyticsEvent analyticsEvent) {
	    // The context must be the application instance, or this cast throws ClassCastException.
	    Tracker tracker = ((SeslenenKitapApplication) context).getTracker();
	    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
		    .setCategory(analyticsEvent.name)
		    .setAction(analyticsEvent.action)
		    .setLabel(analyticsEvent.label);
	    // The builder is changed in place, so the returned value is not needed.
	    addCommonDimensions(builder);
	    tracker.send(builder.build());
	}
	
	protected HitBuilders.EventBuilder addCommonDimensions(HitBuilders.EventBuilder eventBuilder) {
		
		AppPreferences preferences = new AppPreferences(this.context);
		// The static login fields below are read only after this call.
		preferences.ReadLoginInfoFromLocal();
		
		// These are set as raw hit parameters by key. Unlike the Facebook tracker, MemberId is
		// always overwritten with the stored member id. The time uses day.month.year
		// hours:minutes:seconds in device local time.
		eventBuilder
			.set("DeviceTime", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date()))
			.set("MemberEMail", AppPreferences.CurrentUserEmail)
			.set("MemberId", Integer.toString(AppPreferences.CurrentUserMemberId))
			.set("MemberDeviceId", AppGlobal.DeviceId);
		return eventBuilder;
	}

}
