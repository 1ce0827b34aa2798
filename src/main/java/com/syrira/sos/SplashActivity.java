package com.syrira.sos;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.mirerio.toolkit.NascentActivity;
import com.mirerio.toolkit.services.INoTitleActivity;
import com.syrira.sos.emergency.EmergencyEngine;

/**
 * Entry screen. It shows the splash layout for app_splashDelay milliseconds, then hands off to
 * HomeActivity.
 */
public class SplashActivity extends NascentActivity implements INoTitleActivity {

    private CountDownTimer _splashTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the content view
        setContentView(R.layout.splash_view);

        // wait for the splash delay before continuing
        final long splashDelay = this.getResources().getInteger(R.integer.app_splashDelay);
        (_splashTimer = new CountDownTimer(splashDelay, splashDelay) {
            
            @Override
            public void onTick(long millisUntilFinished) {
                
            }
            
            @Override
            public void onFinish() {
                
                SplashActivity.this.onLoadingComplete();
            }
            
        }).start();

        // track the splash view
        this.getAnalyticsTracker().trackPageView("/splash");
    }

    @Override
    protected void onDestroy() {
        // Left before the delay (Back, say): Home is not launched.
        _splashTimer.cancel();
        super.onDestroy();
    }

    // ===========================================================
    // Members
    // ===========================================================
    
    private void onLoadingComplete() {
        
        // navigate to home activity
        final Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        // HomeActivity is launched first. The splash is finished afterwards so Back does not
        // return to it.
        this.startActivity(intent);
        
        // start background emergency engine
        EmergencyEngine.getInstance();

        // finish the splash activity
        this.finish();
    }
}
