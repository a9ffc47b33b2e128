/*
 * Stand-in for Google's analytics tracker, which no registry here serves: App only creates and
 * caches it. It sends nothing.
 */
package com.google.android.gms.analytics;

/**
 * Empty here; Google's Tracker has methods such as send and set.
 */
public class Tracker {
}
