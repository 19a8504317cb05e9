/*
 * Stand-in for the OneSignal 3 Android SDK (com.onesignal), which Maven Central does not serve. It
 * is not that SDK: it has only the members this app calls, talks to no server and shows no
 * notification itself. It keeps what it is given in public static state: the builder passed to
 * init() with its handlers, the log levels and the tags sent so far. cancelNotification goes
 * through the NotificationManager.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE
    }

    public enum OSInFocusDisplayOption {
        None
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /**
     * Collects the settings of startInit until init() hands it to OneSignal.
     */
    public static class Builder {
        public final Context mContext;
        public OSInFocusDisplayOption mDisplayOption;
        public boolean mDisableGmsMissingPrompt;
        public NotificationOpenedHandler mNotificationOpenedHandler;
        public NotificationReceivedHandler mNotificationReceivedHandler;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            mDisplayOption = displayOption;
            return this;
        }

        public Builder disableGmsMissingPrompt(boolean disable) {
            mDisableGmsMissingPrompt = disable;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mNotificationOpenedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            mNotificationReceivedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.mInitBuilder = this;
        }
    }

    static final String TAG = "OneSignal";

    /** The builder of the last init() call, with the handlers it registered; null before init. */
    public static volatile Builder mInitBuilder;
    public static volatile LOG_LEVEL logCatLevel;
    public static volatile LOG_LEVEL visualLogLevel;
    /** Every tag sent so far, the later value of a key replacing the earlier one. */
    public static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void setLogLevel(LOG_LEVEL inLogCatLevel, LOG_LEVEL inVisualLogLevel) {
        logCatLevel = inLogCatLevel;
        visualLogLevel = inVisualLogLevel;
    }

    public static void sendTags(JSONObject keyValues) {
        synchronized (tags) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    tags.put(key, keyValues.get(key));
                } catch (JSONException e) {
                    Log.e(TAG, "sendTags: " + e);
                }
            }
        }
    }

    public static void cancelNotification(int id) {
        Builder builder = mInitBuilder;
        if (builder == null) {
            Log.e(TAG, "OneSignal.init has not been called. Could not cancel notification id: " + id);
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) builder.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
