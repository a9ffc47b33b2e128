/*
 * Shows the connect_headsets string as a long toast, with ActivityUtils.currentActivity as the
 * context.
 */
package com.callanix.earbooster.superear.extras;

import android.widget.Toast;

import com.callanix.earbooster.superear.R;

/**
 * Posted by ActivityUtils on the current activity's UI thread when recording could not start.
 */
public class UiThreadTask implements Runnable {
    @Override
    public void run() {
        Toast.makeText(ActivityUtils.currentActivity, R.string.connect_headsets, Toast.LENGTH_LONG).show();
    }
}
