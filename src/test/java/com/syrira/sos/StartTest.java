package com.syrira.sos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.syrira.sos.about.AboutActivity;
import com.syrira.sos.beprepared.ChapterListActivity;
import com.syrira.sos.emergency.ListChoiceActivity;
import com.syrira.sos.settings.PersonalInfoStaticActivity;
import com.syrira.sos.settings.SettingsActivity;
import com.syrira.sos.video.DownloadingService;
import com.syrira.sos.video.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherShowsSplashThenHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SOSApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.syrira.sos");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("[session UA-00000000-1, dispatch every 20 s, page /splash]", tracked().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        HomeActivity home = next(splash, HomeActivity.class);
        assertTrue(tracked().contains("page /home"));
        assertNotNull(home.findViewById(R.id.btn_emergency));
    }
}
