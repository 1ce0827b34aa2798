/*
 * Robolectric tests of outgoing-call detection and the emergency location screen. One helper sends
 * the outgoing-call broadcast and returns whatever activity the app starts within two seconds.
 * These tests use it to pin down when a call opens the location screen: after the app's own dial
 * button, or with the auto-launch preference set even when no recent dial is on record. Another
 * helper grants location permission, gives the screen's Geocoder a fixed address and simulates a
 * GPS fix, then polls until the street text appears. The remaining tests check the address, the
 * coordinates, the map centre, the expand button, the end-call button and how the location
 * listener follows pause and resume.
 */
package com.syrira.sos.emergency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.syrira.sos.AppTestSupport;
import com.syrira.sos.HomeActivity;
import com.syrira.sos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallAndLocationTest extends AppTestSupport {

    /**
     * The test application, whose broadcasts and started activities the helpers send and inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's broadcast for an outgoing call, and the 2 s after it. */
    private Intent call(String number) {
        // Drains every activity already started, so the value returned afterwards can only come
        // from this broadcast.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        // Advances the main looper's clock by two seconds so that delayed work posted within that
        // window runs. The result is null if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void emergencyCallAfterTheAppsDialOpensTheLocationScreen() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btn_dial_911);
        // Pressing the button alone does not mark an emergency dial. The flag is set only once the
        // outgoing 911 call is seen.
        assertFalse(EmergencyEngine.getInstance().wasEmergencyNumberDialed(home));
        Intent location = call("911");
        assertEquals(EmergencyLocationActivity.class.getName(), location.getComponent().getClassName());
        assertTrue(EmergencyEngine.getInstance().wasEmergencyNumberDialed(home));

        click(home, R.id.btn_dial_911);
        // A second press followed by an outgoing call to another number starts no activity.
        assertNull(call("5551234"));
    }

    @Test
    public void onlyARecentDialOrTheAutoLaunchSettingOpensTheLocationScreen() {
        // With no app dial on record and no auto-launch setting, a 911 call opens nothing.
        assertNull(call("911"));
        // the app's dial 61 s ago
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putLong("local_call_timestamp", System.currentTimeMillis() - 61000).commit();
        // A dial 61 seconds old no longer counts, so the location screen still does not open.
        assertNull(call("911"));

        // The preference key is used exactly as spelled. With it set, the screen opens even though
        // no recent app dial is recorded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_lunch_pref", true).commit();
        assertNotNull(call("18002221222"));
    }

    /**
     * Builds a location screen for one point. The address lines are set in order from index 0, and
     * the screen's own Geocoder, read from its private _geocoder field, is made to return that
     * address. A GPS fix for the same point is then simulated.
     */
    private EmergencyLocationActivity locate(double latitude, double longitude, String... addressLines) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EmergencyLocationActivity screen = launch(EmergencyLocationActivity.class);
        Address address = new Address(Locale.CANADA);
        for (int i = 0; i < addressLines.length; i++) {
            address.setAddressLine(i, addressLines[i]);
        }
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        Geocoder geocoder = ReflectionHelpers.getField(screen, "_geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(address));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextView street = (TextView) screen.findViewById(R.id.addr_street_name);
        // Polls up to 100 times, 20 ms apart (about two seconds in all), running main-thread work
        // each time, until the street text is filled in.
        for (int wait = 0; wait < 100 && street.getText().length() == 0; wait++) {
            Thread.sleep(20);
            idle();
        }
        return screen;
    }

    @Test
    public void locationScreenShowsTheFirstFix() throws Exception {
        EmergencyLocationActivity screen = locate(43.653226, -79.383184, "100 Queen St W", "Toronto ON", "Canada");
        // The first address line is followed by a comma, and the remaining lines are joined with
        // spaces.
        assertEquals("100 Queen St W, Toronto ON Canada", ((TextView) screen.findViewById(R.id.addr_street_name)).getText());
        // Degrees, minutes and seconds are truncated, not rounded: 0.653226 × 60 = 39.19', then
        // 0.19356 × 60 = 11.6'' gives 11''. For longitude, 0.383184 × 60 = 22.99' and 0.99104 × 60
        // = 59.5'' give 22' 59''. A negative longitude prints as W.
        assertEquals("43\u00B0 39' 11'' N   79\u00B0 22' 59'' W", ((TextView) screen.findViewById(R.id.addr_coordinates)).getText());
        GeoPoint center = ((MapView) screen.findViewById(R.id.emergency_map)).getMapCenter();
        // getLatitudeE6 is degrees times one million, so 43.653226 becomes 43653226.
        assertEquals(43653226, center.getLatitudeE6());
        assertEquals("YOUR LOCATION", ((TextView) screen.findViewById(R.id.beprepared_status_bar_title)).getText());

        View container = screen.findViewById(R.id.location_container);
        // The expand button hides the address container, and a second press shows it again.
        click(screen, R.id.btn_map_expand);
        assertEquals(View.GONE, container.getVisibility());
        click(screen, R.id.btn_map_expand);
        assertEquals(View.VISIBLE, container.getVisibility());
        // This test grants no answer-calls permission, and the end-call button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_end_call).getVisibility());

        // the GPS is followed only while the screen shows
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Instrumentation host = new Instrumentation();
        // Instrumentation pauses and resumes the live screen directly, so the same
        // LocationManager's listener count can be read in each state: none while paused, one again
        // after resume.
        host.callActivityOnPause(screen);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        host.callActivityOnResume(screen);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void southEastFixWithOneAddressLine() throws Exception {
        // For a southern and eastern point, -33.856784 gives 33° 51' 24'' S (0.856784 × 60 =
        // 51.41', then 0.407 × 60 = 24.4''), and 151.215297 gives 151° 12' 55'' E. A single
        // address line is shown on its own.
        EmergencyLocationActivity screen = locate(-33.856784, 151.215297, "Bennelong Point");
        assertEquals("Bennelong Point", ((TextView) screen.findViewById(R.id.addr_street_name)).getText());
        assertEquals("33\u00B0 51' 24'' S   151\u00B0 12' 55'' E", ((TextView) screen.findViewById(R.id.addr_coordinates)).getText());
    }

    @Test
    public void endCallButtonShowsWhenThePhoneCanEndCalls() {
        // With the answer-calls permission granted, the screen shows the end-call button, and
        // tapping the button hides it.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        EmergencyLocationActivity screen = launch(EmergencyLocationActivity.class);
        View endCall = screen.findViewById(R.id.btn_end_call);
        assertEquals(View.VISIBLE, endCall.getVisibility());
        endCall.performClick();
        assertEquals(View.GONE, endCall.getVisibility());
    }
}
