/*
 * Builds a decision screen from its JSON configuration after the base class has resolved the
 * screen and its title. It fills the status bar and a required subtitle, then lays out a row of
 * equal-width links. Below them it shows either a single link bar or, when no link is configured,
 * the footer.
 */
package com.syrira.sos.emergency;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;

public class DecisionChoiceActivity extends EmergencyActivity {

    @Override
    protected void onCreateWithScreen(EmergencyEngine.Screen screen) {

        setContentView(R.layout.wf_decision_choice_view);
        StatusBar statusBar = (StatusBar) findViewById(R.id.status_bar_control);
        statusBar.setText(_title);
        JsonObject configuration = screen._configuration;
        String subtitle = getConfigString(configuration, "subtitle");
        // A missing or JSON-null subtitle stops the screen with an exception rather than leaving
        // the header empty.
        if (subtitle == null) {
            throw new UnsupportedOperationException("There must be a subtitle defined for decision info screens.");
        } else {
            TextView subtitleView = (TextView) findViewById(R.id.subtitle);
            subtitleView.setText(subtitle);
        }
        JsonArray linksJson = configuration.getAsJsonArray("links");
        createLinks(linksJson, R.id.links, LinearLayout.HORIZONTAL);
        // The link bar and the footer exclude each other, and the footer is made visible only when
        // there is no "link" object.
        if (configuration.has("link")) {
            JsonObject linkJson = configuration.getAsJsonObject("link");
            initializeLinkBar(linkJson, R.id.link);
        } else {
            View footerView = findViewById(R.id.footer);
            footerView.setVisibility(View.VISIBLE);
        }
    }
}
