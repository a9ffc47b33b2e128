/*
 * Keys of App's tracker cache; each value gets its own Tracker.
 */
package com.callanix.earbooster.superear.extras;

public enum TrackerType {
    APP_TRACKER,

    GLOBAL_TRACKER,

    ECOMMERCE_TRACKER,

}
