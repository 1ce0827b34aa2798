/*
 * Shows a preference dialog for eight emergency-info values. When the dialog view is built, the
 * values are read from the preference's SharedPreferences into form widgets. They are written back
 * only when the dialog closes with a positive result. onCreateDialogView assigns the widget fields
 * that onDialogClosed later reads, so the view must be created before the dialog closes.
 */
package com.syrira.sos.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrira.sos.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EmergencyInfo extends DialogPreference {

	/**
	 * These key strings are the same as the public constants in PersonalPreferences, so both
	 * classes read and write the same entry names.
	 */
	private static final String PersonalNamePref = "ei.personalname";
	private static final String BirthdayPref = "ei.birthday";
	private static final String BloodTypePref = "ei.bloodtype";
	private static final String DoctorsNumberPref = "ei.doctorsnumber";
	private static final String CareProviderNumberPref = "ei.careprovidernumber";
	private static final String EmergencyNumberPref = "ei.emergencynumber";
	private static final String MedicationsPref = "ei.medications";
	private static final String AllergiesPref = "ei.allergies";
	
	/**
	 * The widgets stay null until onCreateDialogView inflates the layout; onDialogClosed reads
	 * their current contents.
	 */
	private EditText personalName;
	private DatePicker birthday;
	private Spinner bloodType;
	private EditText doctorsNumber;
	private EditText careProviderNumber;
	private EditText emergencyNumber;
	private EditText medications;
	private EditText allergies;
	/**
	 * Kept for inflating the layout and loading the blood_type array resource.
	 */
	private Context context;

	
	public EmergencyInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	

	/**
	 * Reads the day through a Calendar in the default time zone. For a date on the 31st of a month
	 * it returns 31.
	 */
	private int getDayOfMonth(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected View onCreateDialogView() {
		
		// Inflated with no parent, because DialogPreference places the returned view in the dialog
		// itself.
		View view = LayoutInflater.from(context).inflate(R.layout.emergency_info, null);
		
		SharedPreferences preferences = getSharedPreferences();
		
		personalName = (EditText)view.findViewById(R.id.personalName);
		personalName.setText(preferences.getString(PersonalNamePref, ""));
		
		birthday = (DatePicker)view.findViewById(R.id.birthday);
		// With no stored birthday, the current time is the default, so the picker opens on today's
		// date.
		long birthdayValue = preferences.getLong(BirthdayPref, new Date().getTime());
		Date date = new Date(birthdayValue);
		int dayOfMonth = getDayOfMonth(date);
		// Date.getYear() is relative to 1900, the picker expects the full year
		birthday.init(date.getYear() + 1900, date.getMonth(), dayOfMonth, null);

		bloodType = (Spinner)view.findViewById(R.id.bloodType);
		// The spinner lists the blood_type array, and the stored int is a position in that array,
		// not its label.
		ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(context, R.array.blood_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		bloodType.setAdapter(adapter);
		// Position 0, the first entry, is selected when nothing is stored.
		bloodType.setSelection(preferences.getInt(BloodTypePref, 0));
		
		doctorsNumber = (EditText)view.findViewById(R.id.doctorsNumber);
		doctorsNumber.setText(preferences.getString(DoctorsNumberPref, ""));
		
		careProviderNumber = (EditText)view.findViewById(R.id.careProviderNumber);
		careProviderNumber.setText(preferences.getString(CareProviderNumberPref, ""));

		emergencyNumber = (EditText)view.findViewById(R.id.emergencyNumber);
		emergencyNumber.setText(preferences.getString(EmergencyNumberPref, ""));

		medications = (EditText)view.findViewById(R.id.medications);
		medications.setText(preferences.getString(MedicationsPref, ""));

		allergies = (EditText)view.findViewById(R.id.allergies);
		allergies.setText(preferences.getString(AllergiesPref, ""));
		
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		// A negative or cancelled close discards every edit, because nothing is written outside
		// this branch.
		if(positiveResult) {

			SharedPreferences preferences = getSharedPreferences();
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			
			preferencesEditor.putString(PersonalNamePref, personalName.getText().toString());
			// The Date constructor takes the year minus 1900 and a 0-based month, as the picker
			// reports it. For example, picker values 1985, 2, 14 give new Date(85, 2, 14), which
			// is local midnight on 14 March 1985.
			long birthdayValue = new Date(birthday.getYear() - 1900, birthday.getMonth(), birthday.getDayOfMonth()).getTime();
			preferencesEditor.putLong(BirthdayPref, birthdayValue);
			preferencesEditor.putInt(BloodTypePref, bloodType.getSelectedItemPosition());
			preferencesEditor.putString(DoctorsNumberPref, doctorsNumber.getText().toString());
			preferencesEditor.putString(CareProviderNumberPref, careProviderNumber.getText().toString());
			preferencesEditor.putString(EmergencyNumberPref, emergencyNumber.getText().toString());
			preferencesEditor.putString(MedicationsPref, medications.getText().toString());
			preferencesEditor.putString(AllergiesPref, allergies.getText().toString());

			// commit writes synchronously, so the values are stored by the time this method
			// returns.
			preferencesEditor.commit();
		}
	}
}
