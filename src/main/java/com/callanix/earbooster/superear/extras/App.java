/*
 * Application subclass that makes the application context available statically once onCreate has
 * run. It also hands out analytics trackers, building each one on its first request and reusing it
 * for later calls with the same type.
 */
package com.callanix.earbooster.superear.extras;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.callanix.earbooster.superear.R;

import java.util.HashMap;

public class App extends Application {

    /**
     * Stays null until onCreate runs, so getAppContext returns null before then.
     */
    private static Context appContext;

    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    public static Context getAppContext()
    {
        return appContext;
    }

    // Trackers are created on first request and cached per type.
    synchronized public Tracker getTracker(TrackerType trackerType) {
        if(! trackers.containsKey(trackerType))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.a(false);

            Tracker tracker;
            if(trackerType == TrackerType.APP_TRACKER) {

                tracker = analytics.newTracker("UA-00000000-0");

            } else if(trackerType == TrackerType.GLOBAL_TRACKER) {

                tracker = analytics.newTracker(R.xml.global_tracker);

            } else {
                // Any other type, such as ECOMMERCE_TRACKER, uses the same XML configuration as
                // GLOBAL_TRACKER but still gets its own cached Tracker instance.
                tracker = analytics.newTracker(R.xml.global_tracker);
            }

            trackers.put(trackerType, tracker);
        }
        return trackers.get(trackerType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

}
