package com.syrira.sos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.video.VideoDescriptor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the screen tests: a fresh process per test, and the host's hand-offs. */
public abstract class AppTestSupport {

    /** The device's external storage, one folder for the whole run, as on a device. */
    private static final Path EXTERNAL_STORAGE = createFolder();

    private static Path createFolder() {
        try {
            return Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startProcess() {
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE);
    }

    /** The app's singletons live for the process; each test is a new process on a clean device. */
    @After
    public void endProcess() throws Exception {
        try (Stream<Path> files = Files.walk(EXTERNAL_STORAGE)) {
            files.sorted(Comparator.reverseOrder()).filter(file -> !file.equals(EXTERNAL_STORAGE))
                .forEach(file -> file.toFile().delete());
        }
        for (Class<?> singleton : new Class<?>[] {EmergencyEngine.class, VideoDescriptor.class}) {
            Field instance = singleton.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked the host for, the way the host does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The user leaves the activity (to the dialer, say) and comes back to it. */
    protected static void returnTo(Activity activity) {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
    }

    /** The rows of a list of texts, each followed by '|'. */
    protected static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
        }
        return rows.toString();
    }

    /** The hits that reached the Google Analytics tracker stand-in. */
    protected static List<String> tracked() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.add(item.msg);
        }
        return hits;
    }
}
