package com.mirerio.toolkit.services;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Runs every IFullscreenActivity full screen.
 */
public class FullscreenService implements IApplicationService {

    @Override
    public void onActivityCreated(final Activity activity) {
        if (activity instanceof IFullscreenActivity) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
