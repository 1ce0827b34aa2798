/*
 * Shows a preference screen loaded from an XML resource and adds the app's main menu on top of it.
 * Opening the menu and clicking any item each log an event to the analytics tracker before
 * navigating. The emergency item asks the EmergencyEngine singleton for its root screen intent.
 * Every other item starts a fixed activity class through the startActivity(Class) helper at the
 * bottom.
 */
package com.syrira.sos.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mirerio.toolkit.services.INoTitleActivity;
import com.syrira.sos.R;
import com.syrira.sos.SOSApplication;
import com.syrira.sos.about.AboutActivity;
import com.syrira.sos.beprepared.ChapterListActivity;
import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.video.VideoListActivity;

/** Activity providing settings management to the user. */
public class SettingsActivity extends PreferenceActivity implements INoTitleActivity {

	// member variables: setting keys
	public static final String AUTO_LAUNCH = "auto_lunch_pref";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show the preference screen
		addPreferencesFromResource(R.xml.preferences);
	}

  /**
   * Inflates the main menu and records an "Opened" analytics event each time the menu is created;
   * returning true makes the menu show.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);
    SOSApplication.getAnalyticsTracker().trackEvent("Menu", "Opened", null, -1);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    switch (item.getItemId()) 
    {
      // The emergency target is not a fixed class: the intent comes from the EmergencyEngine
      // singleton, so which screen opens is decided by that engine.
      case R.id.menu_emergency: 
      {  
        SOSApplication.getAnalyticsTracker().trackEvent("Menu", "Clicked", "Emergency", -1);
        // navigate through the Emergency engine
        EmergencyEngine engine = EmergencyEngine.getInstance();
        Intent intent = engine.getRootScreenIntent(this);
        this.startActivity(intent);
      }
        break;
      case R.id.menu_videos:
        SOSApplication.getAnalyticsTracker().trackEvent("Menu", "Clicked", "Videos", -1);
        startActivity(VideoListActivity.class);
        break;
      case R.id.menu_be_prepared:
        SOSApplication.getAnalyticsTracker().trackEvent("Menu", "Clicked", "Be Prepared", -1);
        startActivity(ChapterListActivity.class);
        break;
      case R.id.menu_myinfo:
        SOSApplication.getAnalyticsTracker().trackEvent("Menu", "Clicked", "My Info", -1);
        startActivity(PersonalInfoStaticActivity.class);
        break;
      case R.id.menu_about:
        SOSApplication.getAnalyticsTracker().trackEvent("Menu", "Clicked", "About", -1);
        startActivity(AboutActivity.class);
        break;
      case R.id.menu_settings:
        SOSApplication.getAnalyticsTracker().trackEvent("Menu", "Clicked", "Settings", -1);
        startActivity(SettingsActivity.class);
        break;
    }
    // Returns true for every item, including ids matched by no case, so the selection is always
    // reported as handled and is not passed on.
    return true;
  }

  /**
   * Overload of startActivity that builds an explicit intent for the given activity class from
   * this context. Every menu case except emergency uses it.
   */
  protected void startActivity(Class activity)
  {
    Intent i = new Intent(this, activity);
    startActivity(i);
  }
}
