/*
 * Robolectric tests of the personal emergency info screens and the settings list, both of which
 * read and write the same default SharedPreferences. The first test checks the placeholders of an
 * empty profile. It then edits the name, allergies, birthday and blood type through their dialogs,
 * saves, and checks both the shown text and the stored values. After that it checks that cancel,
 * and a cancelled blood type dialog, leave the stored values unchanged. The second test edits the
 * same values from the settings dialog, checks that negative discards and positive saves, and then
 * turns on the auto-launch preference.
 */
package com.syrira.sos.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrira.sos.AppTestSupport;
import com.syrira.sos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * The default preferences of the test application, which both screens read and write.
     */
    private final SharedPreferences preferences =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void myInfoShowsPlaceholdersAndSavesItsEdits() {
        ActivityController<PersonalInfoStaticActivity> controller =
            Robolectric.buildActivity(PersonalInfoStaticActivity.class).setup();
        PersonalInfoStaticActivity myInfo = controller.get();
        assertEquals("Firstname Lastname", text(myInfo, R.id.personalName));
        // With no stored birthday, the screen shows today's date as formatted by
        // PersonalPreferences.
        assertEquals(PersonalPreferences.getDateAsString(new Date()), text(myInfo, R.id.birthday));
        assertEquals("Unknown", text(myInfo, R.id.bloodType));
        assertEquals("Allergies", text(myInfo, R.id.allergies));

        click(myInfo, R.id.btnEditSettings);
        PersonalInfoEditActivity edit = next(myInfo, PersonalInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.personalName)).setText("Ada Lovelace");
        ((EditText) edit.findViewById(R.id.allergies)).setText("Penicillin");
        click(edit, R.id.birthdayLayout);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March and the date shows as Monday, March 4, 1985.
        datePicker.updateDate(1985, 2, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Monday, March 4, 1985", text(edit, R.id.birthday));
        click(edit, R.id.bloodTypeLayout);
        AlertDialog bloodTypes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 in the blood type list is A+, and it is later stored as the integer 3.
        shadowOf(bloodTypes).clickOnItem(3);
        bloodTypes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("A+", text(edit, R.id.bloodType));
        click(edit, R.id.btnSaveSettings);
        assertTrue(edit.isFinishing());

        // Pausing and resuming the static screen makes it read the preferences again, so it shows
        // the saved edits.
        controller.pause().resume();
        assertEquals("Ada Lovelace", text(myInfo, R.id.personalName));
        assertEquals("Monday, March 4, 1985", text(myInfo, R.id.birthday));
        assertEquals("A+", text(myInfo, R.id.bloodType));
        assertEquals("Penicillin", text(myInfo, R.id.allergies));
        // stored values: the blood type's position, the birthday's local midnight
        assertEquals(3, preferences.getInt(PersonalPreferences.BloodTypePref, 0));
        // The stored birthday equals the milliseconds of local midnight for the chosen day.
        assertEquals(new GregorianCalendar(1985, 2, 4).getTimeInMillis(), preferences.getLong(PersonalPreferences.BirthdayPref, 0));

        click(myInfo, R.id.btnEditSettings);
        edit = next(myInfo, PersonalInfoEditActivity.class);
        assertEquals("Ada Lovelace", text(edit, R.id.personalName));
        ((EditText) edit.findViewById(R.id.personalName)).setText("Someone Else");
        // Cancel leaves the stored name untouched, so the resumed screen still shows the earlier
        // name.
        click(edit, R.id.btnCancelEditing);
        controller.pause().resume();
        assertEquals("Ada Lovelace", text(myInfo, R.id.personalName));

        // the blood type dialog opens on the stored type; a type tapped and then cancelled is not saved
        click(myInfo, R.id.btnEditSettings);
        edit = next(myInfo, PersonalInfoEditActivity.class);
        click(edit, R.id.bloodTypeLayout);
        bloodTypes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with the stored position already checked.
        assertEquals(3, bloodTypes.getListView().getCheckedItemPosition());
        shadowOf(bloodTypes).clickOnItem(5);
        bloodTypes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(edit, R.id.btnSaveSettings);
        assertEquals(3, preferences.getInt(PersonalPreferences.BloodTypePref, 0));
    }

    /**
     * Clicks the settings row at the given position, passing the position as the item id as well,
     * runs pending work, and returns the newest dialog shown.
     */
    private static Dialog openPreference(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsEditTheSameEmergencyInfoAndTheAutoLaunch() {
        // Seeds a name and blood type position 5 before the screen opens, so the dialog starts
        // from these stored values.
        preferences.edit().putString(PersonalPreferences.PersonalNamePref, "Ada Lovelace")
            .putInt(PersonalPreferences.BloodTypePref, 5).commit();
        SettingsActivity settings = launch(SettingsActivity.class);

        AlertDialog info = (AlertDialog) openPreference(settings, 0);
        EditText name = (EditText) info.findViewById(R.id.personalName);
        assertEquals("Ada Lovelace", name.getText().toString());
        // The dialog's spinner uses the same positions as the stored integer.
        assertEquals(5, ((Spinner) info.findViewById(R.id.bloodType)).getSelectedItemPosition());
        name.setText("Grace Hopper");
        ((DatePicker) info.findViewById(R.id.birthday)).updateDate(1906, 11, 9);
        // Negative discards the typed name and date; the stored name stays Ada Lovelace.
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Ada Lovelace", preferences.getString(PersonalPreferences.PersonalNamePref, null));

        info = (AlertDialog) openPreference(settings, 0);
        ((EditText) info.findViewById(R.id.personalName)).setText("Grace Hopper");
        ((DatePicker) info.findViewById(R.id.birthday)).updateDate(1906, 11, 9);
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PersonalInfoStaticActivity myInfo = launch(PersonalInfoStaticActivity.class);
        assertEquals("Grace Hopper", text(myInfo, R.id.personalName));
        // Month 11 is December, and 9 December 1906 shows as Sunday.
        assertEquals("Sunday, December 9, 1906", text(myInfo, R.id.birthday));
        // Position 5, stored before the screen opened, shows as B+.
        assertEquals("B+", text(myInfo, R.id.bloodType));

        assertFalse(preferences.getBoolean(SettingsActivity.AUTO_LAUNCH, false));
        openPreference(settings, 1);
        // Clicking the second row turns the auto-launch flag from false to true.
        assertTrue(preferences.getBoolean(SettingsActivity.AUTO_LAUNCH, false));
    }
}
