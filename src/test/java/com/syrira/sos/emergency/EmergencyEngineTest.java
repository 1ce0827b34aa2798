/*
 * Robolectric tests of the EmergencyEngine singleton. They cover four behaviours: loading and
 * checking the workflow's links, substituting session variables into strings, the breadcrumb trail
 * of visited screens, and the bypass that applies once an emergency number has been dialled. Each
 * test takes the engine from getInstance and checks the screen ids of started intents, the
 * evaluated strings, or the last tracked page.
 */
package com.syrira.sos.emergency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.google.gson.JsonObject;
import com.syrira.sos.AppTestSupport;
import com.syrira.sos.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencyEngineTest extends AppTestSupport {

    @Test
    public void everyLinkOfTheWorkflowNamesAScreen() {
        // a debuggable build checks the links as it loads the workflow, and fails on a broken one
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertNotNull(EmergencyEngine.getInstance().getRootScreenIntent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sessionVariablesAreSubstitutedUntilReset() {
        EmergencyEngine engine = EmergencyEngine.getInstance();
        JsonObject variables = new JsonObject();
        variables.addProperty("name", "Sam");
        variables.addProperty("greeting", "Hi @{name}");
        engine.updateSessionVariables(variables);
        // Substitution recurses: @{greeting} expands to "Hi @{name}", which then becomes "Hi Sam".
        assertEquals("Hi Sam!", engine.evaluateString("@{greeting}!"));
        // An unknown name becomes empty, and an @ with no opening brace after it is kept as
        // written.
        assertEquals("[] a@b end@", engine.evaluateString("[@{unknown}] a@b end@"));
        // A reference that opens a brace and never closes it throws UnsupportedOperationException.
        try {
            engine.evaluateString("Hi @{name");
            fail("an unclosed reference must throw");
        } catch (UnsupportedOperationException expected) {
        }
        engine.resetSession();
        // resetSession clears the variables, so the same reference now evaluates to empty.
        assertEquals("Hi !", engine.evaluateString("Hi @{name}!"));
    }

    @Test
    public void breadcrumbsFollowTheScreensAndPopTheLastVisit() {
        EmergencyEngine engine = EmergencyEngine.getInstance();
        Intent root = engine.getRootScreenIntent(RuntimeEnvironment.getApplication());
        // The root intent names its screen in the screenId extra.
        assertEquals("start", root.getStringExtra("screenId"));
        engine.getScreenIntent(RuntimeEnvironment.getApplication(), engine.getScreen("what"));
        // The trail is now start, what, start, thrusts. popBreadcrumb("start") removes only the
        // latest visit to start, leaving start/what/thrusts. Popping cough, which was never
        // visited, changes nothing.
        engine.getScreenIntent(RuntimeEnvironment.getApplication(), engine.getScreen("start"));
        engine.getScreenIntent(RuntimeEnvironment.getApplication(), engine.getScreen("thrusts"));
        engine.popBreadcrumb("start");
        engine.popBreadcrumb("cough");
        engine.trackBreadcrumb();
        List<String> hits = tracked();
        // The thrusts screen adds its video file as a query parameter on the tracked path.
        assertEquals("page /emergency/start/what/thrusts?video=choking.mp4", hits.get(hits.size() - 1));

        // Asking for the root intent again restarts the trail at start.
        engine.getRootScreenIntent(RuntimeEnvironment.getApplication());
        engine.trackBreadcrumb();
        hits = tracked();
        assertEquals("page /emergency/start", hits.get(hits.size() - 1));
    }

    @Test
    public void bypassAppliesOnlyAfterACallAndFromAScreen() {
        EmergencyEngine engine = EmergencyEngine.getInstance();
        Activity context = launch(HomeActivity.class);
        EmergencyEngine.Screen breathing = engine.getScreen("breathing");
        engine.navigate(context, breathing, "call911");
        // Before any dial, the call911 link followed from breathing leads to call911 itself.
        assertEquals("call911", shadowOf(context).getNextStartedActivity().getStringExtra("screenId"));
        engine.markEmergencyNumberDialed();
        engine.navigate(context, "call911");
        // After the dial, navigating by id alone, with no source screen, still reaches call911.
        assertEquals("call911", shadowOf(context).getNextStartedActivity().getStringExtra("screenId"));
        engine.navigate(context, breathing, "call911");
        // With both the dial and a source screen, breathing's call911 link is redirected to cpr.
        assertEquals("cpr", shadowOf(context).getNextStartedActivity().getStringExtra("screenId"));
    }
}
