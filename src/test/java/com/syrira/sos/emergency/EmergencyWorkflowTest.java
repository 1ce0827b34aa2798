/*
 * Robolectric tests that walk the emergency workflow the way a user would. They find the visible
 * LinkButtons in a screen's view tree and click the one whose text matches. The helpers collect
 * links depth-first, render each as its text or its text with subtext, follow a link and return
 * the next started activity, and read the newest /emergency page from the tracked hits. The tests
 * check subtitles, link lists, content gravity, footers, info rows, dialled numbers and the path
 * each screen records. They also check what happens on returning from the dialer and from a video.
 */
package com.syrira.sos.emergency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrira.sos.AppTestSupport;
import com.syrira.sos.HomeActivity;
import com.syrira.sos.R;
import com.syrira.sos.widget.LinkButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencyWorkflowTest extends AppTestSupport {

    /**
     * Walks the tree depth-first in child order. A visible LinkButton is added and its children
     * are not searched; a hidden LinkButton is not collected.
     */
    private static void collectLinks(View view, List<LinkButton> links) {
        if (view instanceof LinkButton && view.getVisibility() == View.VISIBLE) {
            links.add((LinkButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLinks(((ViewGroup) view).getChildAt(i), links);
            }
        }
    }

    /** The visible links of a screen, as "text" or "text (subtext)", the link bar last. */
    private static List<String> links(Activity screen) {
        List<LinkButton> buttons = new ArrayList<LinkButton>();
        collectLinks(screen.getWindow().getDecorView(), buttons);
        List<String> texts = new ArrayList<String>();
        for (LinkButton button : buttons) {
            TextView subtext = (TextView) button.findViewById(R.id.widget_subtext);
            String text = ((TextView) button.findViewById(R.id.widget_text)).getText().toString();
            // The subtext is shown in parentheses only when it exists and is visible, as in "An
            // adult (12 years or older)".
            texts.add(subtext != null && subtext.getVisibility() == View.VISIBLE ? text + " (" + subtext.getText() + ")" : text);
        }
        return texts;
    }

    /**
     * Compares only the main text, so "A child" matches a button whose subtext reads "Under 12
     * years". Pending main-thread work runs after the click. If nothing matches, the error lists
     * the visible links.
     */
    private static void follow(Activity screen, String title) {
        List<LinkButton> buttons = new ArrayList<LinkButton>();
        collectLinks(screen.getWindow().getDecorView(), buttons);
        for (LinkButton button : buttons) {
            if (((TextView) button.findViewById(R.id.widget_text)).getText().toString().equals(title)) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not among " + links(screen));
    }

    private static <T extends Activity> T follow(Activity screen, String title, Class<T> next) {
        follow(screen, title);
        return next(screen, next);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Scans the hits from newest to oldest and returns the latest page under /emergency with its
     * five-character "page " prefix removed, or null if there is none.
     */
    private static String lastPage() {
        List<String> hits = tracked();
        for (int i = hits.size() - 1; i >= 0; i--) {
            if (hits.get(i).startsWith("page /emergency")) {
                return hits.get(i).substring(5);
            }
        }
        return null;
    }

    @Test
    public void walksTheWorkflowFromHome() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btn_emergency);
        ListChoiceActivity start = next(home, ListChoiceActivity.class);
        assertEquals("Who needs help?", text(start, R.id.subtitle));
        assertEquals("[An adult (12 years or older), A child (Under 12 years)]", links(start).toString());
        // The start screen's content is aligned to the top, while the next screen's content is
        // centred vertically.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) start.findViewById(R.id.content).getLayoutParams()).gravity);
        assertEquals("/emergency/start", lastPage());

        ListChoiceActivity what = follow(start, "A child", ListChoiceActivity.class);
        assertEquals("What is happening to the child?", text(what, R.id.subtitle));
        assertEquals(Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) what.findViewById(R.id.content).getLayoutParams()).gravity);

        DecisionChoiceActivity response = follow(what, "Collapsed", DecisionChoiceActivity.class);
        assertEquals("Tap and shout. Does the child respond?", text(response, R.id.subtitle));
        assertEquals("[Yes, No]", links(response).toString());
        // This decision screen shows its footer; the choking screen later hides it.
        assertEquals(View.VISIBLE, response.findViewById(R.id.footer).getVisibility());

        DecisionInfoChoiceActivity breathing = follow(response, "Yes", DecisionInfoChoiceActivity.class);
        assertEquals("How to check", text(breathing, R.id.info_title));
        TableRow plainRow = (TableRow) ((ViewGroup) breathing.findViewById(R.id.info_messages)).getChildAt(0);
        // A plain info message takes a single cell in its row.
        assertEquals(1, plainRow.getChildCount());

        EmergencyCallActivity call = follow(breathing, "No", EmergencyCallActivity.class);
        assertEquals("the child needs help now.", text(call, R.id.summary));
        assertEquals("Have you called 911?", text(call, R.id.links_title));
        // The second message row is a bullet point: a bullet cell followed by the text cell.
        TableRow bulletRow = (TableRow) ((ViewGroup) call.findViewById(R.id.info_messages)).getChildAt(1);
        assertEquals("\u2022", ((TextView) bulletRow.getChildAt(0)).getText().toString());
        assertEquals("What happened to the child", ((TextView) bulletRow.getChildAt(1)).getText().toString());
        // The path has one segment for each screen visited from start.
        assertEquals("/emergency/start/what/response/breathing/call911", lastPage());

        // dial: the dialer opens, the call is seen on the way back, the flow goes on to the link's screen
        follow(call, "Call 911 now");
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals("tel:911", dial.getDataString());
        // Marks the dial directly instead of sending the outgoing-call broadcast.
        EmergencyEngine.getInstance().markEmergencyNumberDialed();
        returnTo(call);
        // Returning to the call screen with the dial marked finishes it and opens the screen its
        // link leads to.
        assertTrue(call.isFinishing());
        TransitionMessageActivity cpr = next(call, TransitionMessageActivity.class);
        assertEquals("Push hard and fast in the centre of the chest.", text(cpr, R.id.subtitle));
        assertEquals(View.VISIBLE, cpr.findViewById(R.id.summary_container).getVisibility());
        assertEquals("[Watch how, Help has arrived]", links(cpr).toString());
        assertEquals("/emergency/start/what/response/breathing/cpr", lastPage());

        VideoMessageActivity video = follow(cpr, "Watch how", VideoMessageActivity.class);
        // The video's file name is added to the page path as a query parameter.
        assertEquals("/emergency/start/what/response/breathing/cpr/cprVideo?video=cpr.mp4", lastPage());
        video.onBackPressed();
        returnTo(cpr);
        // Backing out of the video records the cpr page again.
        assertEquals("/emergency/start/what/response/breathing/cpr", lastPage());

        TextMessageActivity done = follow(cpr, "Help has arrived", TextMessageActivity.class);
        // Help has arrived finishes cpr as it opens the final screen.
        assertTrue(cpr.isFinishing());
        assertEquals("Stay with the child until help arrives.", text(done, R.id.title));
        assertEquals(View.VISIBLE, done.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void poisonAndChokingScreens() {
        EmergencyEngine engine = EmergencyEngine.getInstance();
        Activity context = launch(HomeActivity.class);
        // navigate with a screen id opens that screen directly, without walking the workflow.
        engine.navigate(context, "poison");
        MessageChoiceActivity poison = next(context, MessageChoiceActivity.class);
        // The expected summary contains a double space, exactly as the screen renders it.
        assertEquals("Do not make  vomit.", text(poison, R.id.summary));
        ViewGroup infos = (ViewGroup) poison.findViewById(R.id.infos);
        assertEquals(2, infos.getChildCount());
        assertEquals("Watch the breathing", ((TextView) infos.getChildAt(1).findViewById(R.id.widget_message_title)).getText());
        assertEquals("[Call the poison centre, Not now, Back to start]", links(poison).toString());
        follow(poison, "Call the poison centre");
        assertEquals("tel:18002221222", shadowOf(poison).getNextStartedActivity().getDataString());
        // The dial also records an event, which is checked by its full tracked string.
        assertTrue(tracked().contains("event Emergency/Dialed/Poison Center/-1"));
        returnTo(poison);
        // Unlike the 911 call screen, this screen stays open after returning from the dialer.
        assertFalse(poison.isFinishing());

        engine.navigate(context, "choking");
        DecisionChoiceActivity choking = next(context, DecisionChoiceActivity.class);
        assertEquals(View.GONE, choking.findViewById(R.id.footer).getVisibility());
        TextMessageActivity cough = follow(choking, "Yes", TextMessageActivity.class);
        assertEquals("[Continue]", links(cough).toString());
        // A second screen with a single Continue link is reached by id, and its links title is
        // checked.
        engine.navigate(context, "recovery");
        InfoChoiceActivity recovery = next(context, InfoChoiceActivity.class);
        assertEquals("What next?", text(recovery, R.id.links_title));
        assertEquals("[Continue]", links(recovery).toString());
    }
}
