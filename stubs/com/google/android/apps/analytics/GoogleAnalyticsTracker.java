/*
 * Stand-in for the Google Analytics tracker, which is outside code. It has only the members the
 * project calls, and logs each hit (tag "GoogleAnalytics") instead of sending it.
 */
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalytics";

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod) {
        Log.i(TAG, "session " + accountId + ", dispatch every " + dispatchPeriod + " s");
    }

    public void trackPageView(String page) {
        Log.i(TAG, "page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }
}
