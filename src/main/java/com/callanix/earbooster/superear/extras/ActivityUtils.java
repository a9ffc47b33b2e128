/*
 * Static helpers: one computes a Date a given number of minutes from now, the other stores an
 * activity and runs a UiThreadTask on its UI thread.
 */
package com.callanix.earbooster.superear.extras;

import android.app.Activity;

import java.util.Calendar;
import java.util.Date;

public class ActivityUtils {
    static Activity currentActivity;

    public static Date futureDate(int nMinutes) {
        Calendar localCal = Calendar.getInstance();
        localCal.setTime(new Date());
        localCal.add(Calendar.MINUTE, nMinutes);

        return localCal.getTime();
    }

    public static void setCurrentActivity(Activity pActivity) {
        // A null activity is ignored, so the stored one stays unchanged.
        if (pActivity != null) {
            currentActivity = pActivity;
            pActivity.runOnUiThread(new UiThreadTask());
        }
    }
}
