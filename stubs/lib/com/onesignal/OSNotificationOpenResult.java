/*
 * Stand-in for OSNotificationOpenResult of the OneSignal 3 Android SDK, which Maven Central does
 * not serve; not the SDK itself. Only the fields this app reads.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
