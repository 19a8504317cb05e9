package com.valvomex.seslenenkitap;

import android.app.Application;

import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valvomex.seslenenkitap.service.AppPreferences;

/**
 * The application: creates the AnalyticsManager with this instance, holds the one Google Analytics
 * tracker the trackers share and reports the app start when the first screen starts.
 */
public final class SeslenenKitapApplication extends Application {

    private Tracker tracker;

    /**
     * Set by the first onActivityStarted of this process, so the app start is sent once.
     */
    private boolean appStartSent = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Facebook tracker's logger needs the SDK initialised before AnalyticsManager builds it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The Facebook tracker builds its logger with this id; screens set it only in their onCreate.
        BaseActivity.facebookAppId = getString(R.string.app_id);
        // The Google-based trackers cast their context to this class, so init gets this instance.
        AnalyticsManager.init(this);
    }

    /**
     * Created on first use from the ga_trackingId setting; every caller gets the same tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return tracker;
    }

    /**
     * Called from each screen's onStart. Only the first call of the process sends the app start.
     */
    public void onActivityStarted() {
        if (appStartSent) {
            return;
        }
        appStartSent = true;
        AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsTracker.AnalyticsEvent.AnalyticsEventBuilder();
        builder.setName("App");
        builder.setAction("Started");
        builder.setLabel(Integer.toString(AppPreferences.CurrentUserMemberId));
        AnalyticsManager.getInstance().onAppStart(builder.build());
    }
}
