package com.syrira.sos.emergency;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrira.sos.R;

/**
 * Represents a screen that does nothing more than display a title and be 
 * transitioned.
 *
 * Visual details:
 *  - link (optional, defaults to none; the footer is shown otherwise)
 */
public class TextMessageActivity extends EmergencyActivity {
	

	///////////////////////////////////////////////////////////////////////////
	// IMPLEMENT METHODS - EmergencyActivity
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreateWithScreen(final EmergencyEngine.Screen screen) {
		
		// set view
		setContentView(R.layout.wf_text_msg_view);
		
		// populate ui
		TextView titleView = (TextView)findViewById(R.id.title);
		// Unlike the other screens, a null title hides the title view instead of setting empty
		// text.
		if (_title == null)
		{
			titleView.setVisibility(View.GONE);
		}
		else
		{
			titleView.setText(_title);
		}
		
		// get configuration
		JsonObject configuration = screen._configuration;
		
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
			// The footer is made visible only when there is no link bar, so at most one of the two
			// is set up here.
			footer.setVisibility(View.VISIBLE);
		}
	}
}
