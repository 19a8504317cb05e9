/*
 * Defines the contract every tracker implements, with one callback per app event plus onConfigure,
 * and the two value types passed through it. AnalyticsEvent carries a name, action, label and a
 * Bundle of params. Its builder either creates a fresh event or wraps an existing one and writes
 * into that same object, which is how trackers rename an incoming event before logging it.
 * EventData has the same four fields and a builder that always starts from a new instance.
 */
package app.analytics.trackers;

import android.content.Context;
import android.os.Bundle;

public abstract class AnalyticsTracker<T> {

	/**
	 * Kept for subclasses, which build preferences from it and, in the Google-based trackers, cast
	 * it to the application class.
	 */
	protected Context context;
	
	public AnalyticsTracker(Context context) {
		this.context = context;
	}
	
	public abstract void onAppStart(AnalyticsEvent analyticsEvent);
	
	public abstract void onBookViewed(AnalyticsEvent analyticsEvent);
	
	public abstract void onDownload(AnalyticsEvent analyticsEvent);
	
	public abstract void onCheckout(AnalyticsEvent analyticsEvent);
	
	public abstract void onLogin(AnalyticsEvent analyticsEvent);
	
	public abstract void onPaymentType(AnalyticsEvent analyticsEvent);
	
	public abstract void onPlay(AnalyticsEvent analyticsEvent);
	
	public abstract void onPurchase(AnalyticsEvent analyticsEvent);
	
	public abstract void onPushNotification(AnalyticsEvent analyticsEvent);
	
	public abstract void onRegister(AnalyticsEvent analyticsEvent);
	
	public abstract void onSample(AnalyticsEvent analyticsEvent);
	
	public abstract void onConfigure(EventData eventData);
	
	
	public static class AnalyticsEvent {
		
		public String name;
		public String action;
		public String label;
		/**
		 * All four fields are public and start null. Trackers read params with Bundle getters, so
		 * a missing key yields null for strings and 0.0 for doubles.
		 */
		public Bundle params;
		
		public static class AnalyticsEventBuilder {
			
			private AnalyticsEvent event;
			
			/**
			 * Does not copy. Every setter below changes the event passed in, and build returns
			 * that same instance, so the caller's object is altered.
			 */
			public AnalyticsEventBuilder(AnalyticsEvent event) {
				this.event = event;
			}

			public AnalyticsEventBuilder() {
				this.event = new AnalyticsEvent();
			}

			public AnalyticsEventBuilder setAction(String action) {
				this.event.action = action;
				return this;
			}
			
			public AnalyticsEventBuilder setName(String name) {
				this.event.name = name;
				return this;
			}
			
			public AnalyticsEventBuilder setLabel(String label) {
				this.event.label = label;
				return this;
			}

			public AnalyticsEventBuilder setParams(Bundle params) {
				this.event.params = params;
				return this;
			}
			
			/**
			 * With the no-argument constructor this is a new event; with the wrapping constructor
			 * it is the caller's own object.
			 */
			public AnalyticsEvent build() {
				return this.event;
			}
			
		}
		
	}
	
	public static class EventData {
		
		public String name;
		public String action;
		public String label;
		public Bundle params;
		
		public static class EventDataBuilder {
			
			private EventData event;
			
			/**
			 * There is no wrapping constructor here, so each builder fills its own new EventData.
			 */
			public EventDataBuilder() {
				this.event = new EventData();
			}

			public EventDataBuilder setAction(String action) {
				this.event.action = action;
				return this;
			}
			
			public EventDataBuilder setName(String name) {
				this.event.name = name;
				return this;
			}
			
			public EventDataBuilder setLabel(String label) {
				this.event.label = label;
				return this;
			}

			public EventDataBuilder setParams(Bundle params) {
				this.event.params = params;
				return this;
			}
			
			public EventData build() {
				return this.event;
			}
			
		}

	}
	
}
