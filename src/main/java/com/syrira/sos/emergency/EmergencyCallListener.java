package com.syrira.sos.emergency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syrira.sos.R;

import java.util.Date;

/**
 * Used to receive intents on outgoing calls, and detect calls that might be for
 * emergency dialing.
 */
public class EmergencyCallListener extends BroadcastReceiver {

    private static final String PREFERENCE_LOCAL_CALL_COMPLETED_TIMESTAMP = "local_call_completed_timestamp";

    private static final String PREFERENCE_LOCAL_CALL_TIMESTAMP = "local_call_timestamp";

    /**
     * 60 seconds, in milliseconds (60 * 1000).
     */
    private static final long ELAPSED_CALL_TIME_THRESHOLD = 60 * 1000;

    /**
     * Programmatically marks that a call is about to be made from the emergency
     * flow.
     *
     * @param context The context to use.
     * @return Time of marking in milliseconds since Jan. 1, 1970 GMT
     */
    public static final long markLocalCall(Context context) {

        // Mark local call
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the mark is saved before the call that follows it.
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        long timestamp = new Date().getTime();
        preferencesEditor.putLong(PREFERENCE_LOCAL_CALL_TIMESTAMP, timestamp);
        preferencesEditor.commit();
        return timestamp;
    }

    /**
     * Determines if the call marked by the given observation timestamp is an
     * active or completed call.
     *
     * @param context   The context to use.
     * @param timestamp The timestamp that denotes the observed, local call in
     *                  milliseconds since Jan 1, 1970 GMT.
     * @return True if the timestamp is for the most recent local call from this
     * application; false otherwise.
     */
    public static final boolean isLocalCallComplete(Context context, long timestamp) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long completedTimestamp = preferences.getLong(PREFERENCE_LOCAL_CALL_COMPLETED_TIMESTAMP, 0);
        // Only an exact match counts. If no completion was ever stored the default is 0, which
        // matches only a timestamp of 0.
        return completedTimestamp == timestamp;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {

            // Determine if call is recent, local call
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Reads the time stored by markLocalCall, or 0 if none. For example, a mark set 10 s
            // ago gives a delta of 10000, which is under the 60000 threshold. With no mark the
            // delta is the whole epoch time, so the check fails.
            long completedTimestamp = preferences.getLong(PREFERENCE_LOCAL_CALL_TIMESTAMP, 0);
            long timestampDelta = new Date().getTime() - completedTimestamp;
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // The mark is removed on every outgoing call, so one mark can match at most one call.
            preferencesEditor.remove(PREFERENCE_LOCAL_CALL_TIMESTAMP);
            preferencesEditor.commit();

            // Handle outbound call in order to trigger the display of
            // emergency information
            Bundle bundle = intent.getExtras();
            String phoneNumber = bundle.getString(Intent.EXTRA_PHONE_NUMBER);
            Log.e("EmergencyCallListener", "Observed outgoing call: " + phoneNumber);
            String dial911 = context.getString(R.string.emergency_911);
            String dialPoison = context.getString(R.string.emergency_poison);
            // Only the emergency and poison numbers from resources are handled. Any other number
            // leaves the preferences unchanged except for the removed mark.
            if (dial911.equals(phoneNumber) || dialPoison.equals(phoneNumber)) {

                // Mark local call
                preferencesEditor.putLong(PREFERENCE_LOCAL_CALL_COMPLETED_TIMESTAMP, completedTimestamp);
                preferencesEditor.commit();

                boolean autoLaunchNotResponsive =
                        preferences.getBoolean("auto_lunch_pref", false);
                // Open the location screen if the preference is on, or if the call came within 60
                // s of a mark made by this app.
                if (autoLaunchNotResponsive || timestampDelta < ELAPSED_CALL_TIME_THRESHOLD) {
                    Handler handler = new Handler();
                    // Opens the location screen 2 s after the outgoing call is seen. The Handler
                    // uses the looper of the thread running onReceive.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(context, EmergencyLocationActivity.class);
                            // NEW_TASK is required when an activity is started from a receiver's
                            // context instead of an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);
                }
            }
        }
    }
}
