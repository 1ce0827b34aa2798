/*
 * Reads the personal emergency info from the default shared preferences and returns each value as
 * a String, chosen by a PrefCategoty value. Plain text keys return null when unset. Birthday and
 * blood type each have two views: a display form (formatted date, array label) and a raw number as
 * text, which the edit activity parses to seed its state. The public key constants are the names
 * the edit activity writes under.
 */
package com.syrira.sos.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.syrira.sos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * Internal class for getting user information settings.
 *
 */
public class PersonalPreferences {
	
	/**
	 * These key names are shared with every writer of these values, so changing one here stops
	 * earlier saved values from being found.
	 */
	public static final String PersonalNamePref = "ei.personalname";
	public static final String BirthdayPref = "ei.birthday";
	public static final String BloodTypePref = "ei.bloodtype";
	public static final String DoctorsNumberPref = "ei.doctorsnumber";
	public static final String CareProviderNumberPref = "ei.careprovidernumber";
	public static final String EmergencyNumberPref = "ei.emergencynumber";
	public static final String MedicationsPref = "ei.medications";
	public static final String AllergiesPref = "ei.allergies";
	
	
	//	Default shared preferences of the application
	private SharedPreferences _preferences;
	
	/**
	 * Needed to load the blood_type array when turning a stored position into its label.
	 */
	private Context _context;


	/**
	 * BloodType and Birthday give display text, while BloodTypeId and BirthdayLong give the raw
	 * stored number for the same key.
	 */
	protected  enum PrefCategoty { PersonalName, Birthday, BloodType, BloodTypeId,
		DoctorsNumber,CareProviderNumber,EmergencyNumber,Medications,Allergies,
		BirthdayLong};
	
	
	protected static String getDateAsString(Date datePref) {
		
		// Uses the default locale; a new formatter is made on each call. For example, 14 March
		// 1985 in an English locale formats as "Thursday, March 14, 1985".
		SimpleDateFormat toFormatter = new SimpleDateFormat("EEEE, MMMM d, yyyy");
		return toFormatter.format(datePref);
	}
	
		/**
		 * Get Personal Preferences.
		 * 
		 * @param prefId the preference to read
		 * @return the stored value as text, or null if it is not set
		 */
		protected String getPersonalPref(PrefCategoty prefId){

			String returnStr = null;

			
			switch (prefId) {
			case PersonalName:
				returnStr = _preferences.getString(PersonalNamePref, null);
				break;
			
			case Birthday:
				// An unset birthday defaults to now, so this case never returns null.
				long birthdayLongVal = _preferences.getLong(BirthdayPref, new Date().getTime());
				Date birthdayDate = new Date(birthdayLongVal);
				
				returnStr = getDateAsString(birthdayDate);
				break;
			
			case BloodType:
				// The default position 0 maps to the first array entry.
				int bloodTypeId = _preferences.getInt(BloodTypePref, 0);
				TypedArray array = _context.getResources().obtainTypedArray(R.array.blood_type);
				returnStr = array.getString(bloodTypeId);
				array.recycle();
				
				break;
				
			case BloodTypeId:
				// Reads the same key as BloodType but returns the position as text, with a default
				// of "0".
				returnStr = Integer.toString(_preferences.getInt(BloodTypePref, 0));
		
				break;
								
			case DoctorsNumber:
				returnStr = _preferences.getString(DoctorsNumberPref, null);
				break;
				
			case CareProviderNumber:
				returnStr = _preferences.getString(CareProviderNumberPref, null);
				break;
			
			case EmergencyNumber:
				returnStr = _preferences.getString(EmergencyNumberPref, null);
				break;
				
			case Medications:
				returnStr = _preferences.getString(MedicationsPref, null);
				break;
				
			case Allergies:
				returnStr = _preferences.getString(AllergiesPref, null);
				break;
				
			case BirthdayLong:
				
				// Defaults to the current time, the same fallback as the Birthday case, so both
				// views agree when nothing is stored.
				long longVal = _preferences.getLong(BirthdayPref, new GregorianCalendar().getTimeInMillis());
				returnStr = Long.toString(longVal);				
				break;
				
				
			// Every enum constant has a case above, so this only leaves returnStr as null.
			default:
				break;
			}
			
			return returnStr;
		}			
	
		
		/**
		 * Initialize class
		 * 
		 * @param context
		 */
		public PersonalPreferences(Context context)
		{		
			_context = context;
			
			// The default shared preferences are the store both settings activities use.
			_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	
}
