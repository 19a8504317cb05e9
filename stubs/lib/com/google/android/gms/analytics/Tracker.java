/*
 * Stand-in for Tracker of Google Analytics for Android (play-services-analytics), which Maven
 * Central does not serve. It is not that library: it sends nothing over the network; it records
 * every hit it is sent, with the tracker's own parameters (tracking id, screen name) merged in,
 * in the public list hits.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** The hits sent through this tracker, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    /** Stays on the tracker and goes with every later hit. */
    public void setScreenName(String screenName) {
        synchronized (params) {
            params.put("&cd", screenName);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent;
        synchronized (params) {
            sent = new HashMap<String, String>(params);
        }
        sent.putAll(hit);
        hits.add(sent);
    }
}
