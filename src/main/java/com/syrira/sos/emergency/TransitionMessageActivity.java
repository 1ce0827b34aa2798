package com.syrira.sos.emergency;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrira.sos.R;

/**
 * Represents a screen that displays a title, optional texts and links, and 
 * can be transitioned.
 *
 * Visual details:
 *  - subtitle (optional, defaults to none)
 *  - summary (optional, defaults to none)
 *  - links array
 *      - image (optional, defaults to none)
 *      - title (mandatory)
 *      - summary (optional, defaults to none)
 *      - detail (optional, defaults to none)
 *      - action (optional, defaults to none)
 *  - link (optional, defaults to none; the footer is shown otherwise)
 */
public class TransitionMessageActivity extends EmergencyActivity {
	

	///////////////////////////////////////////////////////////////////////////
	// IMPLEMENT METHODS - EmergencyActivity
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreateWithScreen(final EmergencyEngine.Screen screen) {
		
		// set view
		setContentView(R.layout.wf_transition_msg_view);
		
		// populate ui
		TextView titleView = (TextView)findViewById(R.id.title);
		// A null title shows as empty text here, unlike TextMessageActivity, which hides the view.
		titleView.setText(_title);
		
		// get configuration
		JsonObject configuration = screen._configuration;
		
		// set subtitle header
		String subtitle = this.getConfigString(configuration, "subtitle");
		// Subtitle and summary are only ever made visible here. When absent, their views keep
		// whatever visibility the layout declares.
		if (subtitle != null)
		{
			// populate view
			TextView subtitleView = (TextView)findViewById(R.id.subtitle);
			subtitleView.setText(subtitle);
			
			// show view
			subtitleView.setVisibility(View.VISIBLE);
		}
		
		// set summary
		String summary = this.getConfigString(configuration, "summary");
		if (summary != null)
		{
			// populate view
			TextView summaryView = (TextView)findViewById(R.id.summary);
			summaryView.setText(summary);
			
			// show view
			View summaryContainer = findViewById(R.id.summary_container);
			// The container, not the text view, is made visible, so the summary and its
			// surrounding container appear together.
			summaryContainer.setVisibility(View.VISIBLE);
		}
		
		// get links
		JsonArray linksJson = configuration.getAsJsonArray("links");
		
		// populate links
		createLinks(linksJson, R.id.links, LinearLayout.VERTICAL);
		
		// determine if we have to create a link bar
		if (configuration.has("link"))
		{
			// get the json for the link bar
			JsonObject linkJson = configuration.getAsJsonObject("link");
			
			// initialize link bar
			this.initializeLinkBar(linkJson, R.id.link);
		}
		else
		{
			// enable footer
			View footer = findViewById(R.id.footer);
			// The footer is shown only without a link bar, so the two are never both set up.
			footer.setVisibility(View.VISIBLE);
		}
	}
}
