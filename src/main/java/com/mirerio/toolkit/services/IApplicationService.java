package com.mirerio.toolkit.services;

import android.app.Activity;

/**
 * A service registered with the ApplicationServiceManager. It sees every activity when it is
 * created (before the activity's own onCreate body runs) and when it is destroyed.
 */
public interface IApplicationService {

    default void onActivityCreated(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }
}
