/*
 * Checks that App makes one tracker per TrackerType and returns that same tracker on later calls.
 * Also checks that ActivityUtils.futureDate adds a number of minutes to the current time.
 */
package com.callanix.earbooster.superear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.callanix.earbooster.superear.extras.ActivityUtils;
import com.callanix.earbooster.superear.extras.App;
import com.callanix.earbooster.superear.extras.TrackerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    @Test
    public void oneTrackerPerTypeIsMadeOnceAndCached() {
        App application = (App) RuntimeEnvironment.getApplication();
        // Asking for the same type twice gives the very same object.
        assertSame(application.getTracker(TrackerType.GLOBAL_TRACKER), application.getTracker(TrackerType.GLOBAL_TRACKER));
        assertNotSame(application.getTracker(TrackerType.GLOBAL_TRACKER), application.getTracker(TrackerType.ECOMMERCE_TRACKER));
        assertNotSame(application.getTracker(TrackerType.APP_TRACKER), application.getTracker(TrackerType.ECOMMERCE_TRACKER));
    }

    @Test
    public void futureDateIsNowPlusMinutes() {
        long now = System.currentTimeMillis();
        // 5 minutes is 300000 ms. The 1000 ms tolerance covers the time between now and the call,
        // and a negative count gives a date in the past.
        assertEquals(now + 5 * 60000, ActivityUtils.futureDate(5).getTime(), 1000);
        assertEquals(now - 5 * 60000, ActivityUtils.futureDate(-5).getTime(), 1000);
    }
}
