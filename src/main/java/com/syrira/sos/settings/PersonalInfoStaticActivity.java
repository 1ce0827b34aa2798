/*
 * Provides a read-only screen of the stored emergency info, with a button that opens
 * PersonalInfoEditActivity. Values are loaded in onResume, not onCreate, so coming back from the
 * edit screen shows what it just saved. Text values that were never stored show a placeholder that
 * names the field.
 */
package com.syrira.sos.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.widget.TextView;

/**
 * Render personal info static
 *
 */
public class PersonalInfoStaticActivity  extends BaseMenuActivity {

	/**
	 * Used by the click listener, where this refers to the anonymous listener and not to the
	 * activity.
	 */
	private Context _context;
	
	
	private com.syrira.sos.widget.TextView _personalName;
	private com.syrira.sos.widget.TextView _birthday;
	private com.syrira.sos.widget.TextView _bloodType;		
	private com.syrira.sos.widget.TextView _doctorsNumber;
	private com.syrira.sos.widget.TextView _careProviderNumber;
	private com.syrira.sos.widget.TextView _emergencyNumber;
	private com.syrira.sos.widget.TextView _medications;
	private com.syrira.sos.widget.TextView _allergies;	
	private Button _btnEditSettings;
	
	private StatusBar _statusBar;
	
	private PersonalPreferences _preferences;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		_context = this;

		setContentView(R.layout.settings_personal_info);	
		
		_statusBar = (StatusBar)findViewById(R.id.status_bar_control);
		_statusBar.setText("SETTINGS");		

		_personalName = (com.syrira.sos.widget.TextView) findViewById(R.id.personalName);
		_birthday = (com.syrira.sos.widget.TextView) findViewById(R.id.birthday);
		_bloodType = (com.syrira.sos.widget.TextView) findViewById(R.id.bloodType);
		_doctorsNumber = (com.syrira.sos.widget.TextView) findViewById(R.id.doctorsNumber);
		_careProviderNumber = (com.syrira.sos.widget.TextView) findViewById(R.id.careProviderNumber);
		_emergencyNumber = (com.syrira.sos.widget.TextView) findViewById(R.id.emergencyNumber);
		_medications = (com.syrira.sos.widget.TextView) findViewById(R.id.medications);
		_allergies = (com.syrira.sos.widget.TextView) findViewById(R.id.allergies);		
		_btnEditSettings = (Button)findViewById(R.id.btnEditSettings);
		
		// Reads from the default shared preferences, where the edit activity writes.
		_preferences = new PersonalPreferences(this);
		
		_btnEditSettings.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
									
					// This activity stays underneath the edit screen, so its onResume runs again
					// when the edit screen finishes.
					Intent intent = new Intent(_context, PersonalInfoEditActivity.class);
					_context.startActivity(intent);					
				}
			});		
		
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
			
		// Reloaded every time the screen becomes visible, including the first time after onCreate.
		populateSettings();
		
	}
	
	private void populateSettings(){
		
		
		String personalName = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.PersonalName);		
		String birthday = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.Birthday);	
		String bloodType = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.BloodType);
		String doctorsNumber = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.DoctorsNumber);
		String careProvNumber = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.CareProviderNumber);
		String emergencyNumber = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.EmergencyNumber);
		String medications = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.Medications);
		String allergies = _preferences.getPersonalPref(PersonalPreferences.PrefCategoty.Allergies);		
		
		// Unlike the edit screen, which leaves an unset field empty, this screen shows a
		// placeholder naming the field.
		_personalName.setText(personalName == null ? "Firstname Lastname" : personalName);
		// getPersonalPref always formats a date for Birthday, defaulting to now, so an unset
		// birthday shows today's date rather than this placeholder.
		_birthday.setText(birthday == null ? "Birthday" : birthday);
		_bloodType.setText(bloodType == null ? "Blood Type" : bloodType);
		_doctorsNumber.setText(doctorsNumber == null ? "Doctor's number" : doctorsNumber);
		_careProviderNumber.setText(careProvNumber == null ? "Care provider number" : careProvNumber);
		_emergencyNumber.setText(emergencyNumber == null ? "Emergency number" : emergencyNumber);
		_medications.setText(medications == null ? "Medications" : medications);
		_allergies.setText(allergies == null ?"Allergies" : allergies);		
		
	}

}
