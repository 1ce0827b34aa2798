/*
 * Builds an emergency call screen: a status bar title, an optional header with a summary and a
 * subtitle, an optional info panel, an optional links title, and a vertical list of full-width
 * links.
 */
package com.syrira.sos.emergency;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;

public class EmergencyCallActivity extends EmergencyActivity {

    @Override
    protected void onCreateWithScreen(EmergencyEngine.Screen screen) {

        setContentView(R.layout.wf_emergency_call_view);
        StatusBar statusBar = (StatusBar) findViewById(R.id.status_bar_control);
        statusBar.setText(_title);

        JsonObject configuration = screen._configuration;
        String summary = getConfigString(configuration, "summary");
        String subtitle = getConfigString(configuration, "subtitle");
        // The whole header hides only when both summary and subtitle are missing; otherwise each
        // one hides on its own.
        if (summary == null && subtitle == null) {
            ViewGroup header = (ViewGroup) findViewById(R.id.header);
            header.setVisibility(View.GONE);
        } else {
            TextView summaryView = (TextView) findViewById(R.id.summary);
            if (summary != null) {
                summaryView.setText(summary);
            } else {
                summaryView.setVisibility(View.GONE);
            }
            TextView subtitleView = (TextView) findViewById(R.id.subtitle);
            // A subtitle equal to the title is hidden along with the separator; with title "Help"
            // and subtitle "Help", the text shows only in the status bar.
            if (subtitle == null || subtitle.equals(_title)) {
                subtitleView.setVisibility(View.GONE);
                findViewById(R.id.separator).setVisibility(View.GONE);
            } else {
                subtitleView.setText(subtitle);
            }
        }
        // A missing "info" passes null, which makes initializeInfoPanel hide the whole panel.
        JsonObject infoJson = configuration.has("info") ? configuration.getAsJsonObject("info") : null;
        initializeInfoPanel(infoJson, R.id.info);
        String linksTitle = getConfigString(configuration, "linksTitle");
        TextView linksTitleView = (TextView) findViewById(R.id.links_title);
        if (linksTitle != null) {
            linksTitleView.setText(linksTitle);
        } else {
            linksTitleView.setVisibility(View.GONE);
        }
        // A missing "links" key yields null, which createLinks treats as zero links.
        JsonArray linksJson = configuration.getAsJsonArray("links");
        createLinks(linksJson, R.id.links, LinearLayout.VERTICAL);
    }
}
