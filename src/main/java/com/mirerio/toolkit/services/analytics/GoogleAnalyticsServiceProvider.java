package com.mirerio.toolkit.services.analytics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Starts a Google Analytics session for the web property id and hands it every page view and
 * event of the shared tracker.
 */
public class GoogleAnalyticsServiceProvider implements IAnalyticsTracker {

    private final GoogleAnalyticsTracker _tracker = GoogleAnalyticsTracker.getInstance();

    public GoogleAnalyticsServiceProvider(final String webId, final int dispatchInterval) {
        this._tracker.startNewSession(webId, dispatchInterval);
    }

    public IAnalyticsTracker getSharedTracker() {
        return this;
    }

    @Override
    public void trackPageView(final String page) {
        this._tracker.trackPageView(page);
    }

    @Override
    public void trackEvent(final String category, final String action, final String label, final int value) {
        this._tracker.trackEvent(category, action, label, value);
    }
}
