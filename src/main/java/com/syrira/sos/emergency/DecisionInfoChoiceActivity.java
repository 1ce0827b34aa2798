/*
 * Builds a decision screen with an info panel: a status bar title, a required subtitle, a row of
 * equal-width links and an optional info panel. The panel hides itself when it has neither a title
 * nor any messages.
 */
package com.syrira.sos.emergency;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;

public class DecisionInfoChoiceActivity extends EmergencyActivity {
    @Override
    protected void onCreateWithScreen(EmergencyEngine.Screen screen) {
        setContentView(R.layout.wf_decision_info_choice_view);
        StatusBar statusBar = (StatusBar) findViewById(R.id.status_bar_control);
        statusBar.setText(_title);
        JsonObject configuration = screen._configuration;
        String subtitle = getConfigString(configuration, "subtitle");
        if (subtitle == null) {
            throw new UnsupportedOperationException("There must be a subtitle defined for decision info screens.");
        } else {
            TextView subtitleView = (TextView) findViewById(R.id.subtitle);
            subtitleView.setText(subtitle);
        }
        JsonArray linksJson = configuration.getAsJsonArray("links");
        createLinks(linksJson, R.id.links, LinearLayout.HORIZONTAL);
        // When "info" is absent, null is passed so that initializeInfoPanel hides the whole panel
        // instead of failing on a missing object.
        initializeInfoPanel(configuration.has("info") ? configuration.getAsJsonObject("info") : null, R.id.info);
    }
}
