/*
 * Gives every screen that extends it a shared options menu inflated from main_menu, logging an
 * analytics event when the menu opens and on each item click before launching the chosen screen.
 * The emergency item asks the EmergencyEngine singleton for its root-screen Intent. Other items go
 * through startActivity(Class), which builds an explicit Intent from the context captured in
 * onCreate, so subclasses must call super.onCreate before using it.
 */
package com.syrira.sos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mirerio.toolkit.NascentActivity;
import com.mirerio.toolkit.services.INoTitleActivity;
import com.syrira.sos.about.AboutActivity;
import com.syrira.sos.beprepared.ChapterListActivity;
import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.settings.PersonalInfoStaticActivity;
import com.syrira.sos.settings.SettingsActivity;
import com.syrira.sos.video.VideoListActivity;

public class BaseMenuActivity extends NascentActivity implements INoTitleActivity {
	private Context _context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored so the click handlers and startActivity(Class) have a context; it stays null
		// until onCreate runs.
		_context = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		
		getAnalyticsTracker().trackEvent("Menu", "Opened", null, -1);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids fall through the switch, yet the method still returns true, so every item is
		// reported as handled.
		switch (item.getItemId()) {
		case R.id.menu_emergency: {
			getAnalyticsTracker().trackEvent("Menu", "Clicked", "Emergency", -1);
			
			EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
	        Intent starterIntent = emergencyEngine.getRootScreenIntent(_context);
	        startActivity(starterIntent);
	        break;
		}
		case R.id.menu_videos:
			getAnalyticsTracker().trackEvent("Menu", "Clicked", "Videos", -1);
			
			startActivity(VideoListActivity.class);
			break;
		case R.id.menu_be_prepared:
			getAnalyticsTracker().trackEvent("Menu", "Clicked", "Be Prepared", -1);
			
			startActivity(ChapterListActivity.class);
			break;
		case R.id.menu_myinfo:
			getAnalyticsTracker().trackEvent("Menu", "Clicked", "My Info", -1);
			
			startActivity(PersonalInfoStaticActivity.class);
			break;
		case R.id.menu_about:
			getAnalyticsTracker().trackEvent("Menu", "Clicked", "About", -1);
			
			startActivity(AboutActivity.class);
			break;
		case R.id.menu_settings:
			getAnalyticsTracker().trackEvent("Menu", "Clicked", "Settings", -1);
			
			startActivity(SettingsActivity.class);
			break;
		}

		return true;
	}
	
	/**
	 * Overload of startActivity that takes a target class; HomeActivity's buttons use it too.
	 */
	protected void startActivity(Class<?> activity) {
		Intent intent = new Intent(_context, activity);
		startActivity(intent);		
	}
}
