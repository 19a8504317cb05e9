package com.valvomex.seslenenkitap;

import android.app.Application;

import app.analytics.AnalyticsManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: creates the AnalyticsManager with this instance, holds the one Google Analytics
 * tracker that the trackers and screens share.
 */
public final class SeslenenKitapApplication extends Application {

    private Tracker tracker;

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
     * Called from each screen's onStart: the screen's tracker is ready before it reports.
     */
    public void onActivityStarted() {
        getTracker();
    }
}
