/*
 * Fans each analytics call out to a fixed list of trackers built once in the private constructor:
 * Google Analytics event hits, Facebook app events and Google Analytics e-commerce hits. Callers
 * run init with a context once, then reach the single instance through getInstance, which returns
 * null until init has run. Every overriding method passes the very same event object to each
 * tracker in list order. A change one tracker makes to the event's name, action, label or params
 * is therefore seen by every tracker after it.
 */
package app.analytics;

import android.content.Context;

import app.analytics.trackers.AnalyticsTracker;
import app.analytics.trackers.EcommerceTracker;
import app.analytics.trackers.FacebookTracker;
import app.analytics.trackers.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsManager extends AnalyticsTracker {
	
	/**
	 * Replaced on each init call, and no locking guards it.
	 */
	private static AnalyticsManager instance;
	private final List<AnalyticsTracker> trackers;	
	
	private AnalyticsManager(Context context) {
		super(context);
		trackers = new ArrayList<AnalyticsTracker>();
		// Order matters because the trackers change the shared event. The Google tracker
		// overwrites its name, and sometimes its action, before Facebook reads it. Facebook swaps
		// in new params on view, checkout and purchase before the e-commerce tracker reads bookId
		// and bookPrice.
		trackers.add(new GoogleAnalyticsTracker(context));
		trackers.add(new FacebookTracker(context));
		trackers.add(new EcommerceTracker(context));
	}

	@Override
	public void onAppStart(AnalyticsEvent analyticsEvent) {
		// Every handler loops the same way and catches nothing, so if one tracker throws, the
		// trackers after it are skipped for that call.
		for(AnalyticsTracker tracker : trackers) {
			tracker.onAppStart(analyticsEvent);
		}
	}
	
	@Override
	public void onBookViewed(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onBookViewed(analyticsEvent);
		}
	}

	@Override
	public void onDownload(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onDownload(analyticsEvent);
		}
	}

	@Override
	public void onCheckout(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onCheckout(analyticsEvent);
		}
	}

	@Override
	public void onLogin(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onLogin(analyticsEvent);
		}
	}

	@Override
	public void onPaymentType(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onPaymentType(analyticsEvent);
		}
	}

	@Override
	public void onPlay(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onPlay(analyticsEvent);
		}
	}
	
	@Override
	public void onPurchase(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onPurchase(analyticsEvent);
		}
	}
	  
	@Override
	public void onPushNotification(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onPushNotification(analyticsEvent);
		}
	}

	@Override
	public void onRegister(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onRegister(analyticsEvent);
		}
	}

	@Override
	public void onSample(AnalyticsEvent analyticsEvent) {
		for(AnalyticsTracker tracker : trackers) {
			tracker.onSample(analyticsEvent);
		}
	}
	
	@Override
	public void onConfigure(EventData eventData) {
		// Forwarded like the events, although none of the shown trackers acts on it.
		for(AnalyticsTracker tracker : trackers) {
			tracker.onConfigure(eventData);
		}
	}
	
	/**
	 * Must run before getInstance is used. Every tracker stores this context, and the Google-based
	 * ones cast it to the application class when they send.
	 */
	public static void init(Context context) {
		instance = new AnalyticsManager(context);
	}
	
	public static AnalyticsManager getInstance() {
		return instance;
	}
	
}
