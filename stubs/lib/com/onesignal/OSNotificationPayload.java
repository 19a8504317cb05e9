/*
 * Stand-in for OSNotificationPayload of the OneSignal 3 Android SDK, which Maven Central does not
 * serve; not the SDK itself. Only the fields this app reads.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
