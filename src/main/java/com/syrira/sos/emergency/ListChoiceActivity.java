package com.syrira.sos.emergency;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.widget.TextView;

/**
 * Represents a list of selectable items that can be displayed in either a 
 * compact form (no image/title/summary) or a normal form (image/title/summary).
 *
 * Visual details:
 *  - subtitle (optional, defaults to none)
 *  - alignment (optional, "center" or "top")
 *  - links array
 *      - image (optional, defaults to none)
 *      - title (mandatory)
 *      - summary (optional, defaults to none)
 *      - detail (optional, defaults to none)
 *      - action (optional, defaults to none)
 */
public class ListChoiceActivity extends EmergencyActivity {
	
	
	///////////////////////////////////////////////////////////////////////////
	// IMPLEMENT METHODS - EmergencyActivity
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreateWithScreen(final EmergencyEngine.Screen screen) {
		
		// set view
		setContentView(R.layout.wf_list_choice_view);
	
		// populate ui
		StatusBar statusBar = (StatusBar)findViewById(R.id.status_bar_control);
		// The status bar shows the screen title; the subtitle is the only optional header text on
		// this screen.
		statusBar.setText(_title);
	
		// get configuration
		JsonObject configuration = screen._configuration;
		
		// set subtitle header
		TextView subtitleView = (TextView)findViewById(R.id.subtitle);
		// A missing subtitle hides the view entirely, so no empty line is left above the list.
		String subtitle = this.getConfigString(configuration, "subtitle");
		if (subtitle == null)
		{
			subtitleView.setVisibility(View.GONE);
		}
		else
		{
			subtitleView.setText(subtitle);
		}
		
		// set alignment
		String alignment = this.getConfigString(configuration, "alignment");
		// Without an alignment, the gravity declared in the layout stays. Any value other than
		// "center" or "top" throws.
		if (alignment != null)
		{
			ViewGroup content = (ViewGroup)findViewById(R.id.content);
			// This cast requires the content view's parent to be a FrameLayout; any other parent
			// throws ClassCastException.
			FrameLayout.LayoutParams contentLayout = (FrameLayout.LayoutParams)content.getLayoutParams();
			if (alignment.equals("center"))
			{
				contentLayout.gravity = Gravity.CENTER_VERTICAL;
			}
			else if (alignment.equals("top"))
			{
				contentLayout.gravity = Gravity.TOP;
			}
			else
			{
				throw new IllegalArgumentException("Invalid alignment value: " + alignment);
			}
			// Writing the params back makes the view lay out again, so the new gravity takes
			// effect.
			content.setLayoutParams(contentLayout);
		}
		
		// get links
		JsonArray linksJson = configuration.getAsJsonArray("links");
		
		// populate links
		createLinks(linksJson, R.id.links, LinearLayout.VERTICAL);
	}
}
