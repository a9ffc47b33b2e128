/*
 * Stand-in for Google's analytics library, which no registry here serves: only the members that
 * App calls. It sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void a(boolean enabled) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /**
     * The resource id is ignored here. Google's library builds the tracker from that XML
     * configuration.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
