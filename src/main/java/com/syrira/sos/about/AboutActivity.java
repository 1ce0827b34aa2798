/*
 * Shows the static about layout under the shared menu base activity. It records an /about page
 * view each time the activity comes to the foreground.
 */
package com.syrira.sos.about;

import android.os.Bundle;

import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;

public class AboutActivity extends BaseMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about_view);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // track the about view
        this.getAnalyticsTracker().trackPageView("/about");
    }
}
