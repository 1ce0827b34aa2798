/*
 * Drives the app's video screens under Robolectric, end to end: choosing from the video list,
 * streaming or local playback, the post-video screen, the emergency video hand-over, the
 * DownloadingService and VideoDescriptor lookups. Each test starts screens through the inherited
 * AppTestSupport helpers and follows them through the activities each one starts. The download
 * tests find the service's background thread by its name and join it before checking files,
 * preferences, notifications and dialogs. The stream URLs asserted here use port 8765, the same
 * port the successful download test serves the stub videos from.
 */
package com.syrira.sos.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syrira.sos.AppTestSupport;
import com.syrira.sos.HomeActivity;
import com.syrira.sos.R;
import com.syrira.sos.beprepared.BePreparedActivity;
import com.syrira.sos.beprepared.SectionLearnMoreActivity;
import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.emergency.VideoMessageActivity;
import com.syrira.sos.widget.NascentVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestSupport {

    /**
     * Shared source of the connectivity and notification services whose shadows the offline and
     * error tests change or read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The cast picks the shadowOf overload that returns a ShadowVideoView, so the id must name a
     * NascentVideoView or the cast throws.
     */
    private static ShadowVideoView player(Activity screen, int id) {
        return shadowOf((NascentVideoView) screen.findViewById(id));
    }

    private static VideoActivity pick(VideoListActivity list, int position) {
        ListView videos = (ListView) list.findViewById(R.id.video_list);
        // A real row view is built for the position so the list's click handler receives a
        // populated view; the position also serves as the row id.
        videos.performItemClick(videos.getAdapter().getView(position, null, videos), position, position);
        return next(list, VideoActivity.class);
    }

    @Test
    public void singleVideoStreamsThenOffersReplayAndReassess() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btn_videos);
        VideoListActivity list = next(home, VideoListActivity.class);
        ListView videos = (ListView) list.findViewById(R.id.video_list);
        // The descriptor holds five videos, but the two bleeding videos are offered as choices
        // behind row 2, which leaves four rows.
        assertEquals(4, videos.getAdapter().getCount());
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("CPR", ((TextView) row.findViewById(R.id.title)).getText());
        assertNotNull(((ImageView) row.findViewById(R.id.videoThumbnail)).getDrawable());

        VideoActivity video = pick(list, 0);
        ShadowVideoView player = player(video, R.id.videoView);
        assertEquals("http://localhost:8765/cpr.mp4", player.getVideoURIString());
        // START shows that the activity called start() on the player right after setting the URI.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(tracked().containsAll(Arrays.asList("page /videos", "page /videos/video?path=cpr.mp4")));

        // Playback end is simulated by firing the player's completion listener by hand; the
        // listener gets no MediaPlayer.
        player.getOnCompletionListener().onCompletion(null);
        PostVideoActivity post = next(video, PostVideoActivity.class);
        assertTrue(video.isFinishing());
        assertEquals("CPR", ((TextView) post.findViewById(R.id.videoTitle)).getText());
        assertEquals("Learn more about CPR", ((TextView) post.findViewById(R.id.learnMore)).getText());

        click(post, R.id.reassess);
        Intent reassess = shadowOf(post).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), reassess.getComponent().getClassName());
        // Comparing the whole flag set proves that CLEAR_TOP is the only flag on the reassess
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reassess.getFlags());

        // Replay finishes the post screen and starts a fresh VideoActivity that streams the same
        // URI.
        click(post, R.id.videoThumbnail);
        assertTrue(post.isFinishing());
        VideoActivity replay = next(post, VideoActivity.class);
        assertEquals("http://localhost:8765/cpr.mp4", player(replay, R.id.videoView).getVideoURIString());
    }

    @Test
    public void aVideoPlaysItsLocalCopyOrClosesWhenOffline() throws Exception {
        VideoListActivity list = launch(VideoListActivity.class);
        File local = new File(VideoDescriptor.getInstance().getVideoFolderPath(), "burns.mp4");
        local.getParentFile().mkdirs();
        // An empty file is enough: the player is given the local path instead of a URL as long as
        // the file exists.
        local.createNewFile();
        assertEquals(local.getPath(), player(pick(list, 3), R.id.videoView).getVideoPath());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, row 0 (which has no local copy) cannot stream, so its screen
        // closes at once and posts an error notification.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoActivity offline = pick(list, 0);
        assertTrue(offline.isFinishing());
        Notification error = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getAllNotifications().get(0);
        assertEquals("The video could not be played", shadowOf(error).getContentTitle());
        assertEquals("Check your internet connection.", shadowOf(error).getContentText());
        assertEquals(R.drawable.alert_dialog_icon, error.getSmallIcon().getResId());
        // With the auto-cancel flag set, tapping the notification dismisses it.
        assertTrue((error.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void aGroupOpensItsChoicesAndLearnMoreListsTheHowTosOfEverySection() {
        // AsyncTask work runs inline on the calling thread, so the learn-more search has finished
        // before its list is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoListActivity list = launch(VideoListActivity.class);
        ListView videos = (ListView) list.findViewById(R.id.video_list);
        // A null view is passed because the group row needs no row view to open its choices.
        videos.performItemClick(null, 2, 2);
        VideoChoiceActivity choice = next(list, VideoChoiceActivity.class);
        ViewGroup choices = (ViewGroup) choice.findViewById(R.id.choiceContainer);
        assertEquals(2, choices.getChildCount());
        View severe = choices.getChildAt(1);
        assertEquals("Severe bleeding", ((TextView) severe.findViewById(R.id.title)).getText());
        assertEquals("Press on the wound", ((TextView) severe.findViewById(R.id.subtitle)).getText());
        FrameLayout thumbnail = (FrameLayout) severe.findViewById(R.id.thumbnailContainer);
        // Child 0 of the thumbnail container takes the click that plays the video; child 1 is the
        // image.
        assertEquals(2, thumbnail.getChildCount());
        assertNotNull(((ImageView) thumbnail.getChildAt(1)).getDrawable());

        thumbnail.getChildAt(0).performClick();
        VideoActivity video = next(choice, VideoActivity.class);
        ShadowVideoView player = player(video, R.id.videoView);
        assertEquals("http://localhost:8765/bleeding_severe.mp4", player.getVideoURIString());

        player.getOnCompletionListener().onCompletion(null);
        PostVideoActivity post = next(video, PostVideoActivity.class);
        // A grouped video's title joins the group name and the choice name with " - ".
        assertEquals("Bleeding - Severe bleeding", ((TextView) post.findViewById(R.id.videoTitle)).getText());
        click(post, R.id.learnMore);
        SectionLearnMoreActivity howTo = next(post, SectionLearnMoreActivity.class);
        idle();
        ListView articles = (ListView) howTo.findViewById(R.id.search_results_list);
        // rows() ends each row's text with "|", so two rows give this exact string.
        assertEquals("How do I stop bleeding with pressure?|How do I support a broken arm?|", rows(articles));
        articles.performItemClick(null, 1, 0);
        BePreparedActivity article = next(howTo, BePreparedActivity.class);
        // Position 1 of the two how-tos opens as the second of two articles.
        assertEquals("How to (2/2)", ((TextView) article.findViewById(R.id.beprepared_article_nav_title)).getText());
    }


    @Test
    public void emergencyVideoHandsOverAndReturnsToItsScreen() {
        HomeActivity home = launch(HomeActivity.class);
        // Navigating to the "cprVideo" screen plays the video in VideoMessageActivity, whose
        // player has the id video rather than videoView.
        EmergencyEngine.getInstance().navigate(home, "cprVideo");
        VideoMessageActivity video = next(home, VideoMessageActivity.class);
        ShadowVideoView player = player(video, R.id.video);
        assertEquals("http://localhost:8765/cpr.mp4", player.getVideoURIString());
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        PostVideoActivity post = next(video, PostVideoActivity.class);
        click(post, R.id.videoThumbnail);
        // Replay from an emergency video returns to the emergency screen by id instead of
        // restarting the player.
        assertEquals("cprVideo", shadowOf(post).getNextStartedActivity().getStringExtra("screenId"));

        // a video from the list afterwards replays itself
        VideoActivity burns = pick(launch(VideoListActivity.class), 3);
        // This checks that a list video opened after an emergency video does not inherit the
        // emergency screen id; its replay goes back to VideoActivity.
        player(burns, R.id.videoView).getOnCompletionListener().onCompletion(null);
        post = next(burns, PostVideoActivity.class);
        click(post, R.id.videoThumbnail);
        assertEquals(VideoActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Joins each live thread named "DownloadingService" for at most 20 seconds; if none is running
     * it returns at once, and a timeout only lets the asserts that follow fail.
     */
    private static void awaitDownload() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DownloadingService")) {
                thread.join(20000);
            }
        }
    }

    @Test
    public void downloadFetchesEveryVideoFromTheServer() throws Exception {
        // The download only goes ahead with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<String> changes = new ArrayList<String>();
        // Records every changed preference key in order, so setting and clearing the flag shows up
        // as two entries.
        SharedPreferences.OnSharedPreferenceChangeListener downloading = (preferences, key) -> changes.add(key);
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(downloading);
        // Serves the stub videos on the port that the app's stream and download URLs use.
        HttpServer server = videoserver.VideoServer.start(8765, Paths.get("stubs/videos").toAbsolutePath());
        try {
            Robolectric.setupService(DownloadingService.class);
            awaitDownload();
        } finally {
            // Stopping in finally, with no delay, frees the port even when waiting for the
            // download throws.
            server.stop(0);
        }
        idle();
        File folder = VideoDescriptor.getInstance().getVideoFolderPath();
        // Each of the five videos must arrive byte for byte identical to its stub.
        for (String video : new String[] {"cpr.mp4", "choking.mp4", "bleeding_minor.mp4", "bleeding_severe.mp4", "burns.mp4"}) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/videos", video)),
                Files.readAllBytes(new File(folder, video).toPath()));
        }
        // the downloading flag was set, then cleared
        assertEquals(Arrays.asList(DownloadingService.DOWNLOADING_PROCESS_FLAG, DownloadingService.DOWNLOADING_PROCESS_FLAG), changes);
        // The default of true means this passes only if false was actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(DownloadingService.DOWNLOADING_PROCESS_FLAG, true));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        launch(HomeActivity.class);
        // After a full download, opening the home screen shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadWithoutNetworkPostsTheError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no active network the service posts its error and still clears the downloading
        // flag.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupService(DownloadingService.class);
        awaitDownload();
        Notification error = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getAllNotifications().get(0);
        assertEquals("Downloading Error", shadowOf(error).getContentTitle());
        assertEquals("Check your internet connection.", shadowOf(error).getContentText());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(DownloadingService.DOWNLOADING_PROCESS_FLAG, true));
    }

    @Test
    public void downloadWithNoServerLeavesNoFileAndHomeOffersItAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No server is started here, so every request to port 8765 fails.
        Robolectric.setupService(DownloadingService.class);
        awaitDownload();
        Notification error = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
            .getAllNotifications().get(0);
        assertEquals("Downloading Error", shadowOf(error).getContentTitle());
        // list() returns an empty array rather than null, so the folder exists but no partial file
        // was left in it.
        assertArrayEquals(new String[0], VideoDescriptor.getInstance().getVideoFolderPath().list());
        launch(HomeActivity.class);
        // After a failed download, the home screen shows a dialog again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void descriptorCountsLooksUpAndSplitsSections() {
        VideoDescriptor descriptor = VideoDescriptor.getInstance();
        assertEquals(5, descriptor.getVideoCount());
        // Videos are looked up by file name; an unknown name gives null rather than throwing.
        Video severe = descriptor.getVideoByPath("bleeding_severe.mp4");
        assertEquals("Bleeding - Severe bleeding", severe.getFullVideoTitle());
        assertArrayEquals(new int[] {2, 3}, severe.getSectionIds());
        assertEquals("Burns", descriptor.getVideoByPath("burns.mp4").getVideoTitle());
        assertNull(descriptor.getVideoByPath("unknown.mp4"));
    }
}
