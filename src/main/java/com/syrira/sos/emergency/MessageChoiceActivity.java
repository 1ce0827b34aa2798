package com.syrira.sos.emergency;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.widget.Message;

/**
 * Represents zero or more info panels and 0 or more links that can be 
 * navigated to.
 *
 * Visual details:
 *  - summary (optional, defaults to none)
 *  - subtitle (optional, defaults to none)
 *  - infoList (optional, defaults to none)
 *      - title (optional, defaults to none)
 *      - subtitle (optional, defaults to none)
 *  - linksTitle (optional, defaults to none)
 *  - links array
 *      - image (optional, defaults to none)
 *      - title (mandatory)
 *      - summary (optional, defaults to none)
 *      - detail (optional, defaults to none)
 *      - action (optional, defaults to none)
 *  - link (optional, defaults to none)
 *      - image (optional, defaults to none)
 *      - title (mandatory)
 *      - summary (optional, defaults to none)
 *      - detail (optional, defaults to none)
 *      - action (optional, defaults to none)
 *      - rounded (optional, defaults to false)
 *      - justified (optional, defaults to false)
 */
public class MessageChoiceActivity extends EmergencyActivity {
	
	
	///////////////////////////////////////////////////////////////////////////
	// MEMBERS
	///////////////////////////////////////////////////////////////////////////
	
	// infos
	private LinearLayout _infos;
	
	
	///////////////////////////////////////////////////////////////////////////
	// IMPLEMENT METHODS - EmergencyActivity
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreateWithScreen(final EmergencyEngine.Screen screen) {
		
		// set view
		setContentView(R.layout.wf_message_choice_view);
		
		// populate ui
		StatusBar statusBar = (StatusBar)findViewById(R.id.status_bar_control);
		// The title goes to the status bar, not to the header. The header holds only the summary
		// and subtitle.
		statusBar.setText(_title);

		// get configuration
		JsonObject configuration = screen._configuration;

		// set header
		String summary = this.getConfigString(configuration, "summary");
		// Both texts are read before deciding, because the header is hidden only when both are
		// missing.
		String subtitle = this.getConfigString(configuration, "subtitle");
		// With neither text, the whole header is hidden. With one of them, only the view of the
		// missing text is hidden.
		if (summary == null && subtitle == null)
		{
			ViewGroup header = (ViewGroup)findViewById(R.id.header);
			header.setVisibility(View.GONE);
		}
		else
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
			if (subtitle != null)
			{
				subtitleView.setText(subtitle);
			}
			else
			{
				subtitleView.setVisibility(View.GONE);
			}
		}
		
		// get infoList
		JsonArray infoListJson = configuration.getAsJsonArray("infoList");
		
		// populate content
		this.createInfoList(infoListJson);

		// get links title
		String linksTitle = this.getConfigString(configuration, "linksTitle");
		// The links title is shown only when configured. The links below are built either way.
		TextView linksTitleView = (TextView)findViewById(R.id.links_title);
		if (linksTitle != null)
		{
			linksTitleView.setText(linksTitle);
		}
		else
		{
			linksTitleView.setVisibility(View.GONE);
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
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// PROTECTED METHODS - Panels
	///////////////////////////////////////////////////////////////////////////
	
	protected final void createInfoList(JsonArray infoListJson) {

		// get parent
		_infos = (LinearLayout)findViewById(R.id.infos);
		
		// get info count
		int infoCount = (infoListJson == null) ? 0 : infoListJson.size();
		
		// iterate through infos
		for (int i = 0; i < infoCount; i += 1)
		{
			// get info at index
			JsonObject infoJson = (JsonObject)infoListJson.get(i);
			
			// initialize info panel
			Message messagePanel = this.initializeInfoPanel(infoJson);
			
			// add panel to parent
			_infos.addView(messagePanel);
		}
	}
	
	/**
	 * Builds one Message panel from an info entry. A null entry gives a null panel. A missing
	 * title or subtitle leaves that widget's text as the panel's layout sets it.
	 */
	protected final Message initializeInfoPanel(JsonObject infoJson) {
		
		// declare locals
		Message messagePanel = null;
		
		// ensure valid input
		if (infoJson != null)
		{
			// create message panel
			messagePanel = new Message(this, null);
			
			// get title
			String title = this.getConfigString(infoJson, "title");
			if (title != null)
			{
				// The panel's children are looked up through the panel, not the activity, because
				// the panel is not yet attached to the view tree.
				TextView titleText = (TextView)messagePanel.findViewById(R.id.widget_message_title);
				titleText.setText(title);
			}
			
			// get subtitle
			String subtitle = this.getConfigString(infoJson, "subtitle");
			if (subtitle != null)
			{
				TextView subtitleText = (TextView)messagePanel.findViewById(R.id.widget_message_subtitle);
				subtitleText.setText(subtitle);
			}
		}
		
		// return panel
		return messagePanel;
	}
}
