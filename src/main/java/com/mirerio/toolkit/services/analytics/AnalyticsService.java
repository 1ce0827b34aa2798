package com.mirerio.toolkit.services.analytics;

import com.mirerio.toolkit.services.IApplicationService;

/**
 * Serves the tracker of its analytics provider to the application's activities.
 */
public class AnalyticsService implements IApplicationService {

    private final GoogleAnalyticsServiceProvider _provider;

    public AnalyticsService(final GoogleAnalyticsServiceProvider provider) {
        this._provider = provider;
    }

    public IAnalyticsTracker getAnalyticsTracker() {
        return this._provider.getSharedTracker();
    }
}
