/*
 * Stand-in for OSNotificationAction of the OneSignal 3 Android SDK, which Maven Central does not
 * serve; not the SDK itself. Only the members this app reads.
 */
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened
    }

    public ActionType type;
}
