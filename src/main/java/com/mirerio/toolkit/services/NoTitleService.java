package com.mirerio.toolkit.services;

import android.app.Activity;
import android.view.Window;

/**
 * Removes the title bar of every INoTitleActivity.
 */
public class NoTitleService implements IApplicationService {

    @Override
    public void onActivityCreated(final Activity activity) {
        if (activity instanceof INoTitleActivity) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
}
