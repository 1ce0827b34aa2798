package com.mirerio.toolkit;

import android.app.Activity;

import com.mirerio.toolkit.services.analytics.AnalyticsService;
import com.mirerio.toolkit.services.analytics.IAnalyticsTracker;

/**
 * Base activity with access to the application's services.
 */
public class NascentActivity extends Activity {

    public IAnalyticsTracker getAnalyticsTracker() {
        return ApplicationServiceManager.getService(AnalyticsService.class).getAnalyticsTracker();
    }
}
