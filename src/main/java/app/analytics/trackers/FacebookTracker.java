/*
 * Logs Facebook app events for every callback except onConfigure, using a logger created once per
 * tracker. Each handler renames the shared event through a wrapping builder and sometimes replaces
 * or extends its params. It then goes through logEvent, which optionally adds Action and Label
 * keys and always adds device time and member details via addCommonParams. logEvent attaches a
 * value only when the price differs from -1.0. Standard event names and parameter keys come from
 * AppEventsConstants; the others are plain strings.
 */
package app.analytics.trackers;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.valvomex.seslenenkitap.BaseActivity;
import com.valvomex.seslenenkitap.service.AppGlobal;
import com.valvomex.seslenenkitap.service.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FacebookTracker extends AnalyticsTracker<Bundle> {
	
	private AppEventsLogger logger;

	public FacebookTracker(Context context) {
		super(context);
		// AppGlobal.Init is called before the logger is built. AppGlobal.DeviceId is read later in
		// addCommonParams.
		AppGlobal.Init();
		this.logger = AppEventsLogger.newLogger(context, BaseActivity.facebookAppId);
	}
	
	@Override
	public void onBookViewed(AnalyticsEvent analyticsEvent) {
		// A fresh bundle, so after this call the shared event's params hold only these four keys
		// plus the common ones, not the caller's originals.
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, analyticsEvent.params.getString("bookId"));
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TRY");
		params.putString("bookId", analyticsEvent.params.getString("bookId"));
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
		// Read before the params are replaced.
		double price = analyticsEvent.params.getDouble("price");
		builder.setParams(params);
		// A missing price key reads as 0.0, which is not -1.0, so the event is still logged with a
		// value of 0.0.
		logEvent(builder.build(), false, price);
	}

	@Override
	public void onDownload(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Download");
		// The action path adds Action and Label keys to the caller's own bundle and logs no value.
		logActionEvent(builder.build());		
	}

	@Override
	public void onCheckout(AnalyticsEvent analyticsEvent) {
		// Keeps the caller's keys: the value below and the e-commerce tracker after this one read them.
		Bundle params = new Bundle(analyticsEvent.params);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, analyticsEvent.params.getString("bookId"));
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TRY");
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
		params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
		builder.setParams(params);
		// The logged value is the caller's bookPrice, read from the original bundle, which the
		// copy leaves untouched.
		logEvent(builder.build(), false, analyticsEvent.params.getDouble("bookPrice"));
	}

	@Override
	public void onLogin(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Login");
		logActionEvent(builder.build());		
	}

	@Override
	public void onPaymentType(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("PaymentType");
		logActionEvent(builder.build());
	}
	
	@Override
	public void onPlay(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Play");
		logActionEvent(builder.build());
	}
	
	@Override
	public void onPurchase(AnalyticsEvent analyticsEvent) {
		// As in onCheckout, the caller's keys stay for the value and the e-commerce tracker.
		Bundle params = new Bundle(analyticsEvent.params);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, analyticsEvent.params.getString("bookId"));
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TRY");
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName(AppEventsConstants.EVENT_NAME_PURCHASED);
		builder.setParams(params);
		logEvent(builder.build(), false, analyticsEvent.params.getDouble("bookPrice"));
	}
  
	@Override
	public void onPushNotification(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("PushNotification");
		logActionEvent(builder.build());
	}

	@Override
	public void onRegister(AnalyticsEvent analyticsEvent) {
		Bundle params = analyticsEvent.params;
		// Unlike checkout and purchase, this writes into the caller's own bundle, creating one
		// when it is null. The event's action becomes the registration method.
		analyticsEvent.params = params == null ? new Bundle() : params;
		analyticsEvent.params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, analyticsEvent.action);
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
		// Logged without a value and without Action or Label keys.
		logEventWithoutValue(builder.build(), false);
	}

	@Override
	public void onSample(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		builder.setName("Sample");
		logActionEvent(builder.build());
	}  	
	  	
	/**
	 * Returns the bundle it was given, filled in, or a new one when given null, so the result is
	 * never null.
	 */
	protected Bundle addCommonParams(Bundle params) {
		
		AppPreferences preferences = new AppPreferences(this.context);
		// The static login fields below are read only after this call.
		preferences.ReadLoginInfoFromLocal();

		if (params == null) {
			params = new Bundle();
		}
		// Uses the device's local time with the pattern day.month.year hours:minutes:seconds and
		// US locale digits.
		params.putString("DeviceTime", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date()));
		params.putString("MemberEMail", AppPreferences.CurrentUserEmail);
		
		// A MemberId already present is kept, while the email, device time and device id are
		// always overwritten.
		if (!params.containsKey("MemberId")) {
			params.putString("MemberId", Integer.toString(AppPreferences.CurrentUserMemberId));
		}
		
		params.putString("MemberDeviceId", AppGlobal.DeviceId);
		
		return params;
	}

	@Override
	public void onConfigure(EventData eventData) {
		//dummy
	}
	  	
  	private void logActionEvent(AnalyticsEvent analyticsEvent) {
		// -1.0 is the no-value marker that logEvent checks; action events also get Action and
		// Label keys.
		logEvent(analyticsEvent, true, -1.0);
  	}

  	private void logEventWithoutValue(AnalyticsEvent analyticsEvent, boolean addActionLabel) {
		logEvent(analyticsEvent, addActionLabel, -1.0);
	}

	// a price of -1.0 means the event is logged without a value
	private void logEvent(AnalyticsEvent analyticsEvent, boolean addActionLabel, double price) {
		// A null action or label adds no key. The params bundle is created if missing and is
		// written in place.
		if (addActionLabel) {
			Bundle params = analyticsEvent.params;
			analyticsEvent.params = params == null ? new Bundle() : params;
			if (analyticsEvent.action != null) {
				analyticsEvent.params.putString("Action", analyticsEvent.action);
			}
			if (analyticsEvent.label != null) {
				analyticsEvent.params.putString("Label", analyticsEvent.label);
			}
		}
		// addCommonParams always returns a bundle, so here the price picks the call. For example,
		// 9.99 logs the name, value 9.99 and params, while -1.0 logs the name and params only.
		analyticsEvent.params = addCommonParams(analyticsEvent.params);
		if (analyticsEvent.params != null) {
			if (price != -1.0) {
				logger.logEvent(analyticsEvent.name, price, analyticsEvent.params);
			} else {
				logger.logEvent(analyticsEvent.name, analyticsEvent.params);
			}
		} else {
			logger.logEvent(analyticsEvent.name);
		}
	}

	@Override
	public void onAppStart(AnalyticsEvent analyticsEvent) {
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder(analyticsEvent);
		// Logged without a value and without Action or Label keys.
		builder.setName(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
		logEventWithoutValue(builder.build(), false);
	}
	
}
