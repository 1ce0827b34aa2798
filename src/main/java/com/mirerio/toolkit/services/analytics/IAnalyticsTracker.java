package com.mirerio.toolkit.services.analytics;

/**
 * Receives the page views and events of the application.
 */
public interface IAnalyticsTracker {

    void trackPageView(String page);

    /**
     * A null label and a value of -1 mean none.
     */
    void trackEvent(String category, String action, String label, int value);
}
