/*
 * Provides a form for editing the stored emergency info. onCreate binds the views, loads stored
 * values through PersonalPreferences into the text fields and into the _year/_month/_day and
 * _bloodTypeId state, then attaches the listeners. Birthday and blood type are changed through
 * managed dialogs built in onCreateDialog; their listeners update that state and the visible
 * labels. Save writes every field to the default shared preferences and finishes; cancel finishes
 * without writing anything.
 */
package com.syrira.sos.settings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersonalInfoEditActivity extends BaseMenuActivity {
	
	private Context _context;
	
	/**
	 * These follow the Calendar convention: full year, 0-based month and day of month.
	 * populateSettings sets them, the date dialog changes them and updatePreferences saves them.
	 */
	private int _year;
	private int _month;
	private int _day;

	/**
	 * Position in the blood_type array. It is saved under BloodTypePref and is the preselected
	 * item in the blood type dialog.
	 */
	private int _bloodTypeId;
	/**
	 * Position last tapped in the blood type dialog. Only the positive button makes it _bloodTypeId.
	 */
	private int _checkedBloodTypeId;
	
	private EditText _personalName;
	private com.syrira.sos.widget.TextView _birthday;
	private com.syrira.sos.widget.TextView _bloodType;		
	private EditText _doctorsNumber;
	private EditText _careProviderNumber;
	private EditText _emergencyNumber;
	private EditText _medications;
	private EditText _allergies;	
	private Button _btnSaveSettings;
	private Button _btnCancelEditing;
	
	private StatusBar _statusBar;
	
	private RelativeLayout _birthdayLayout;
	private RelativeLayout _bloodTypeLayout;
	
	private PersonalPreferences _preferences;

	/**
	 * These ids are passed to showDialog. onCreateDialog runs the first time each id is shown, and
	 * later shows reuse the dialog it built.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int BLOODTYPE_DIALOG_ID = 1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		_context = this;

		setContentView(R.layout.settings_personal_info_edit);
	
		
		_statusBar = (StatusBar)findViewById(R.id.status_bar_control);
		_statusBar.setText("SETTINGS");		

		_personalName = (EditText)findViewById(R.id.personalName);
		_birthday = (com.syrira.sos.widget.TextView) findViewById(R.id.birthday);
		_bloodType = (com.syrira.sos.widget.TextView) findViewById(R.id.bloodType);
		_doctorsNumber = (EditText)findViewById(R.id.doctorsNumber);
		_careProviderNumber = (EditText)findViewById(R.id.careProviderNumber);
		_emergencyNumber = (EditText)findViewById(R.id.emergencyNumber);
		_medications = (EditText)findViewById(R.id.medications);
		_allergies = (EditText)findViewById(R.id.allergies);		
		_btnSaveSettings = (Button)findViewById(R.id.btnSaveSettings);
		_btnCancelEditing = (Button)findViewById(R.id.btnCancelEditing);	
		_birthdayLayout = (RelativeLayout)findViewById(R.id.birthdayLayout);
		_bloodTypeLayout = (RelativeLayout)findViewById(R.id.bloodTypeLayout);
		
		_preferences = new PersonalPreferences(this);
		
		
		populateSettings();
		wireEvents();
	}
	
	/**
	 * Stores the picked date in the Calendar convention, with monthOfYear 0-based, and then
	 * refreshes the birthday label.
	 */
	private DatePickerDialog.OnDateSetListener _dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			_year = year;
			_month = monthOfYear;
			_day = dayOfMonth;					
			updateBirthdaydate();
		}
	};
	
	/**
	 * Fires on every radio tap with the tapped position. Nothing takes effect until the positive
	 * button runs _setValueListener.
	 */
	private DialogInterface.OnClickListener _bloodTypeListener = new DialogInterface.OnClickListener() {
		@Override            				
		public void onClick(DialogInterface dialog, int whichButton) {
			_checkedBloodTypeId = whichButton;			
		}
	};
	
	private DialogInterface.OnClickListener _setValueListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
	
			// Only the positive button takes the tapped type and updates the visible label; the
			// label is looked up by position in the same array.
			_bloodTypeId = _checkedBloodTypeId;
			// Negative positions are skipped, so the array lookup is never given a negative index.
			if (_bloodTypeId >= 0){
			
				TypedArray array = _context.getResources().obtainTypedArray(R.array.blood_type);
				
				String bloodTypeName = array.getString(_bloodTypeId);					
				// The TypedArray is recycled right after its one read.
				array.recycle();
				
				_bloodType.setText(bloodTypeName);
			}

		}
	};
	
	/**
	 * Cancel does nothing: the tapped position stays in _checkedBloodTypeId but is never copied to
	 * _bloodTypeId.
	 */
	private DialogInterface.OnClickListener _cancelDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
	       
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
	
		// An id other than the two constants returns null.
		Dialog d = null;

		switch (id) {
		case DATE_DIALOG_ID:
			d = new DatePickerDialog(
					this,
					_dateSetListener,
					_year, _month, _day);
			break;
		case BLOODTYPE_DIALOG_ID:			
			// The pending choice starts at the current type, so pressing Set without tapping keeps
			// it unchanged.
			_checkedBloodTypeId = _bloodTypeId;
			d = new AlertDialog.Builder(_context)
			            .setTitle(R.string.bloodTypeLbl)
			            .setSingleChoiceItems(R.array.blood_type, _bloodTypeId, _bloodTypeListener)
			            .setPositiveButton(R.string.settings_set_dialog_value, _setValueListener)
			            .setNegativeButton(R.string.settings_cancel_dialog, _cancelDialogListener)
			            .create();	
			break;
		}

		return d;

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
		
		// PersonalPreferences returns this id as text with a default of "0", so the parse always
		// gets a number string.
		_bloodTypeId = Integer.parseInt(_preferences.getPersonalPref(PersonalPreferences.PrefCategoty.BloodTypeId));

		// The BirthdayLong value defaults to now, so an unset birthday seeds the date dialog with
		// today. For example, millis for local midnight on 14 March 1985 give _year 1985, _month
		// 2, _day 14.
		long birthdayLong = Long.parseLong(_preferences.getPersonalPref(PersonalPreferences.PrefCategoty.BirthdayLong));
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(birthdayLong);
		
		_year = cal.get(Calendar.YEAR);
		_month = cal.get(Calendar.MONTH);
		_day = cal.get(Calendar.DATE);
		
		// A null value means the key was never stored, and the editable field is then left empty.
		_personalName.setText(personalName == null ? "" : personalName);
		_birthday.setText(birthday == null ? "Birthday" : birthday);
		_bloodType.setText(bloodType == null ? "Blood Type" : bloodType);
		_doctorsNumber.setText(doctorsNumber == null ? "" : doctorsNumber);
		_careProviderNumber.setText(careProvNumber == null ? "" : careProvNumber);
		_emergencyNumber.setText(emergencyNumber == null ? "" : emergencyNumber);
		_medications.setText(medications == null ? "" : medications);
		_allergies.setText(allergies == null ?"" : allergies);		
		
	}
	
	private void wireEvents(){		
		
		_btnSaveSettings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
									
					// Preferences are written before finish, so the static screen's onResume reads
					// the saved values when it comes back.
					updatePreferences();
					finish();
					
				}
			});
		
		_btnCancelEditing.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {						
					finish();
				}
			});
		
		_birthdayLayout.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					showDialog(DATE_DIALOG_ID);						
				}
			});
		
		_bloodTypeLayout.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					showDialog(BLOODTYPE_DIALOG_ID);												
				}
			});

	}
	
	
	private void updateBirthdaydate(){
		// Converts back to Date's convention (year minus 1900, 0-based month) only to format the
		// label; the state fields are not changed.
		Date date = new Date(_year - 1900, _month, _day);
		_birthday.setText(PersonalPreferences.getDateAsString(date));		
	}
	
	

	 
	 private void updatePreferences(){		 
		// This is the same default store that PersonalPreferences reads.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		 
		SharedPreferences.Editor prefEditor = prefs.edit();
		
		prefEditor.putString(PersonalPreferences.PersonalNamePref, _personalName.getText().toString());
		// GregorianCalendar with these parts gives local midnight of the chosen day in
		// milliseconds, the form the BirthdayPref key holds.
		prefEditor.putLong(PersonalPreferences.BirthdayPref, new GregorianCalendar(_year,_month, _day).getTimeInMillis());
		// The position is stored, not the label; PersonalPreferences maps it back through the
		// blood_type array.
		prefEditor.putInt(PersonalPreferences.BloodTypePref, _bloodTypeId);
		prefEditor.putString(PersonalPreferences.DoctorsNumberPref, _doctorsNumber.getText().toString());
		prefEditor.putString(PersonalPreferences.CareProviderNumberPref, _careProviderNumber.getText().toString());
		prefEditor.putString(PersonalPreferences.EmergencyNumberPref, _emergencyNumber.getText().toString());
		prefEditor.putString(PersonalPreferences.MedicationsPref, _medications.getText().toString());
		prefEditor.putString(PersonalPreferences.AllergiesPref, _allergies.getText().toString());

		prefEditor.commit();
		
	 }
	 
}
