/*
 * Fills a workflow screen from its JSON configuration inside the onCreateWithScreen override,
 * using helpers inherited from EmergencyActivity. It shows a header with summary and subtitle, an
 * info panel, an optional links title and a vertical list of links; the header parts and the links
 * title are hidden when their keys are absent.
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

public class InfoChoiceActivity extends EmergencyActivity
{
	//
	// PROTECTED INSTANCE METHODS
	//
	
	@Override
	protected void onCreateWithScreen(EmergencyEngine.Screen screen)
	{
		setContentView(R.layout.wf_info_choice_view);
        
		// initialize the status control.
		final StatusBar statusBar = (StatusBar) findViewById(R.id.status_bar_control);
		statusBar.setText(_title);
		
		// get the configuration.
		JsonObject configuration = screen._configuration;
		
		// get and display the summary.
		String summary = getConfigString(configuration, EmergencyEngine.WF_KEY_SCREEN_SUMMARY);
		String subtitle = getConfigString(configuration, EmergencyEngine.WF_KEY_SCREEN_SUBTITLE);
		
		// The whole header is hidden only when summary and subtitle are both missing.
		if ((summary != null) || (subtitle != null))
		{
			TextView summaryView = (TextView)findViewById(R.id.summary);
			
			if (summary != null)
			{
				summaryView.setText(summary);
			}
			else
			{
				summaryView.setVisibility(View.GONE);
			}
			
			TextView subtitleView = (TextView)findViewById(R.id.subtitle);
			
			// A subtitle equal to the status bar title is hidden together with its separator, so
			// the same text does not appear twice.
			if ((subtitle != null) && (!subtitle.equals(_title)))
			{
				subtitleView.setText(subtitle);
			}
			else
			{
				subtitleView.setVisibility(View.GONE);
				
				final View separatorView = findViewById(R.id.separator);
				separatorView.setVisibility(View.GONE);
			}
		}
		else
		{
			final ViewGroup header = (ViewGroup)findViewById(R.id.header);
			header.setVisibility(View.GONE);
		}
		
		// get and display the info panel.
		final JsonObject infoJson;
		
		if (configuration.has(EmergencyEngine.WF_KEY_INFO))
		{
			infoJson = configuration.getAsJsonObject(EmergencyEngine.WF_KEY_INFO);
		}
		else
		{
			// A missing info key passes null on to initializeInfoPanel.
			infoJson = null;
		}
		
		initializeInfoPanel(infoJson, R.id.info);
		
		// get and display the links title.
		final String linksTitle = getConfigString(configuration, EmergencyEngine.WF_KEY_SCREEN_LINKS_TITLE);
		
		final TextView linksTitleView = (TextView) findViewById(R.id.links_title);
		
		if (linksTitle != null)
		{
			linksTitleView.setText(linksTitle);
		}
		else
		{
			linksTitleView.setVisibility(View.GONE);
		}
		
		// initialize the links.
		JsonArray linksJson = configuration.getAsJsonArray(EmergencyEngine.WF_KEY_SCREEN_LINKS);
		
		createLinks(linksJson, R.id.links, LinearLayout.VERTICAL);
	}
}
