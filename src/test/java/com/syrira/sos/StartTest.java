package com.syrira.sos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;

import com.syrira.sos.about.AboutActivity;
import com.syrira.sos.beprepared.ChapterListActivity;
import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.emergency.ListChoiceActivity;
import com.syrira.sos.emergency.TextMessageActivity;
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
import org.robolectric.util.ReflectionHelpers;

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
        assertNotNull(ReflectionHelpers.getStaticField(EmergencyEngine.class, "_instance"));
        HomeActivity home = next(splash, HomeActivity.class);
        assertTrue(tracked().contains("page /home"));
        assertNotNull(home.findViewById(R.id.btn_emergency));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btn_emergency);
        ListChoiceActivity root = next(home, ListChoiceActivity.class);
        assertEquals("start", root.getIntent().getStringExtra("screenId"));
        click(home, R.id.btn_emergency_top);
        next(home, ListChoiceActivity.class);
        click(home, R.id.btn_videos);
        next(home, VideoListActivity.class);
        click(home, R.id.btn_resource);
        next(home, ChapterListActivity.class);
        click(home, R.id.btn_info);
        next(home, AboutActivity.class);
        click(home, R.id.btn_dial_911);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());
        assertTrue(tracked().contains("event Emergency/Dialed/911/-1"));
    }

    @Test
    public void homeOffersTheDownloadUntilAskedLater() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadingService.class.getName(), service.getComponent().getClassName());

        controller.stop();
        controller.start();
        offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        controller.stop();
        controller.start();
        assertFalse(offer.isShowing());

        // Ask later lasts until Home is destroyed.
        controller.stop().destroy();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNotSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void menuOpensEveryScreenAndIsTracked() {
        HomeActivity home = launch(HomeActivity.class);
        SettingsActivity settings = launch(SettingsActivity.class);
        assertTrue(settings.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        for (android.app.Activity activity : new android.app.Activity[] {home, settings}) {
            android.view.Menu menu = new android.widget.PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            assertTrue(activity.onCreateOptionsMenu(menu));
            assertEquals(6, menu.size());
            int[] items = {R.id.menu_emergency, R.id.menu_videos, R.id.menu_be_prepared, R.id.menu_myinfo,
                R.id.menu_about, R.id.menu_settings};
            Class<?>[] screens = {ListChoiceActivity.class, VideoListActivity.class, ChapterListActivity.class,
                PersonalInfoStaticActivity.class, AboutActivity.class, SettingsActivity.class};
            for (int i = 0; i < items.length; i++) {
                assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(items[i])));
                assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertEquals(2, java.util.Collections.frequency(tracked(), "event Menu/Opened/null/-1"));
        for (String item : new String[] {"Emergency", "Videos", "Be Prepared", "My Info", "About", "Settings"}) {
            assertEquals(2, java.util.Collections.frequency(tracked(), "event Menu/Clicked/" + item + "/-1"));
        }
    }

    @Test
    public void statusBarLogoGoesHomeAndFooterDials() {
        AboutActivity about = launch(AboutActivity.class);
        assertTrue(tracked().contains("page /about"));
        StatusBar statusBar = (StatusBar) about.findViewById(R.id.statusbar_logo).getParent();
        assertEquals("About", statusBar.getText());
        click(about, R.id.statusbar_logo);
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(tracked().contains("event Link/Clicked/Toolbar Home/-1"));

        EmergencyEngine.getInstance().navigate(about, "done");
        TextMessageActivity done = next(about, TextMessageActivity.class);
        click(done, R.id.btn_call_emergency_911);
        assertEquals("tel:911", shadowOf(done).getNextStartedActivity().getDataString());
    }
}
