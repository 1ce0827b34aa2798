/*
 * Robolectric tests of the be-prepared knowledge base. They drive the home screen into the
 * chapter, section and question lists, open articles, page between them, call the page's
 * JavaScript bridge, and search by a typed or a spoken term. Each test moves between screens by
 * clicking the list row whose label matches a text, takes the activity that click started, and
 * asserts on its views and on the tracked page strings. A @Before hook changes the AsyncTask
 * executor so that background work runs on the thread that submits it, and the row counts and
 * texts below are read right after each step.
 */
package com.syrira.sos.beprepared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrira.sos.AppTestSupport;
import com.syrira.sos.HomeActivity;
import com.syrira.sos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BePreparedTest extends AppTestSupport {

    @Before
    public void runTasksInline() {
        // Runnable::run executes each task as soon as it is submitted, on the same thread. Work
        // started through AsyncTask has therefore finished before the next test statement runs,
        // with no looper or background thread to wait on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Finds the first row whose label equals text exactly, clicks it with the adapter's item id,
     * runs pending main-thread work, and returns the activity of type next that the click started.
     * A row that is itself a TextView is its own label; otherwise the label is its child with id
     * title. If no row matches, the method fails with an AssertionError that names the missing
     * text.
     */
    private static <T extends Activity> T clickRow(Activity activity, int listId, String text, Class<T> next) {
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row rather than the one on screen.
            // That row is enough to read the label and to pass to performItemClick.
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.title);
            if (label.getText().toString().equals(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return next(activity, next);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Walks the same path a user takes, from home through the resource button to a chapter row and
     * then a section row, and returns the question list. It runs pending main-thread work once
     * more before handing the screen back.
     */
    private static QuestionListActivity openSection(String chapter, String section) {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btn_resource);
        ChapterListActivity chapters = next(home, ChapterListActivity.class);
        SectionListActivity sections = clickRow(chapters, R.id.items_list_view, chapter, SectionListActivity.class);
        QuestionListActivity questions = clickRow(sections, R.id.items_list_view, section, QuestionListActivity.class);
        idle();
        return questions;
    }

    @Test
    public void browseFromChaptersToAnArticle() {
        QuestionListActivity questions = openSection("Injuries", "Broken bones");
        // One page string is recorded for each level walked: the chapter list, chapter1 for
        // Injuries, and section3 for Broken bones.
        assertTrue(tracked().containsAll(Arrays.asList("page /chapters", "page /chapters/chapter1",
            "page /chapters/chapter1/section3")));
        ToggleButton role = (ToggleButton) questions.findViewById(R.id.roleBtn);
        ToggleButton whatIsIt = (ToggleButton) questions.findViewById(R.id.whatisitBtn);
        ToggleButton howTo = (ToggleButton) questions.findViewById(R.id.howtoBtn);
        // The question list opens with the role toggle checked. In this section whatIsIt is hidden
        // while howTo is shown.
        assertTrue(role.isChecked());
        assertEquals(View.GONE, whatIsIt.getVisibility());
        assertEquals(View.VISIBLE, howTo.getVisibility());
        // The expected string is each row's text followed by a bar, so this list holds a single
        // question.
        assertEquals("What should I do if I think a bone is broken?|", rows((ListView) questions.findViewById(R.id.question_list_view)));

        // The toggles act as one group: checking howTo unchecks role and switches the list to the
        // how-to questions.
        howTo.performClick();
        assertTrue(howTo.isChecked());
        assertFalse(role.isChecked());
        assertEquals("How do I support a broken arm?|", rows((ListView) questions.findViewById(R.id.question_list_view)));

        BePreparedActivity article = clickRow(questions, R.id.question_list_view, "How do I support a broken arm?",
            BePreparedActivity.class);
        // The nav title gives the category and the article's position among its siblings. With a
        // single article, the next button is hidden.
        assertEquals("How to (1/1)", ((TextView) article.findViewById(R.id.beprepared_article_nav_title)).getText());
        assertEquals(View.GONE, article.findViewById(R.id.beprepared_next_article_btn).getVisibility());
        WebView page = (WebView) article.findViewById(R.id.beprepared_webview);
        assertEquals("file:///android_asset/kb_html/fracture_support.html", shadowOf(page).getLastLoadedUrl());
        // Opening the article records a page string that carries the article's id as a query
        // parameter.
        assertTrue(tracked().contains("page /be-prepared?articleId=9"));
    }

    @Test
    public void articlePagerWrapsAround() {
        // Burns has two how-to articles. From the first, previous jumps to the last (2/2), and
        // next from the last returns to 1/2, so paging wraps in both directions.
        QuestionListActivity questions = openSection("Injuries", "Burns");
        questions.findViewById(R.id.howtoBtn).performClick();
        BePreparedActivity article = clickRow(questions, R.id.question_list_view, "How do I cool a burn?",
            BePreparedActivity.class);
        TextView title = (TextView) article.findViewById(R.id.beprepared_article_nav_title);
        WebView page = (WebView) article.findViewById(R.id.beprepared_webview);
        assertEquals("How to (1/2)", title.getText());
        click(article, R.id.beprepared_previous_article_btn);
        assertEquals("How to (2/2)", title.getText());
        assertEquals("file:///android_asset/kb_html/burns_cover.html", shadowOf(page).getLastLoadedUrl());
        click(article, R.id.beprepared_next_article_btn);
        assertEquals("How to (1/2)", title.getText());
        assertEquals("file:///android_asset/kb_html/burns_cool.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void articlePageShowsItsImageFullScreen() throws Exception {
        QuestionListActivity questions = openSection("Medical emergencies", "Cardiac arrest and CPR");
        questions.findViewById(R.id.howtoBtn).performClick();
        BePreparedActivity article = clickRow(questions, R.id.question_list_view,
            "How do I place someone in the recovery position?", BePreparedActivity.class);
        WebView page = (WebView) article.findViewById(R.id.beprepared_webview);
        String html;
        try (InputStream in = article.getAssets().open(shadowOf(page).getLastLoadedUrl().substring(22))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Takes the argument of the first showFullScreenImage call in the page's script, so the
        // bridge is called with an image name that the article itself uses.
        Matcher call = Pattern.compile("Android\\.showFullScreenImage\\('([^']*)'\\)").matcher(html);
        assertTrue(call.find());

        // The object registered under "Android" is called directly from Java, as the page's script
        // would call it.
        JavaScriptInterface android = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
        android.showFullScreenImage(call.group(1));
        ImageViewerActivity viewer = next(article, ImageViewerActivity.class);
        // The viewer receives the bitmap through the static _imageBitmap, and its title is the
        // image name passed to the bridge.
        assertNotNull(ImageViewerActivity._imageBitmap);
        assertEquals(call.group(1), viewer.getTitle());

        android.showToast("Stay calm");
        assertEquals("Stay calm", ShadowToast.getTextOfLatestToast());

        // An empty name finds no image, so the bridge shows the not-found toast and starts no
        // viewer.
        android.showFullScreenImage("");
        assertEquals("The image could not be found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    @Test
    public void searchBarFindsQuestionsByTypedOrSpokenTerm() {
        // The chapter list is built through a controller so that the test can destroy it at the
        // end and then check that its database helper is closed.
        ActivityController<ChapterListActivity> controller = Robolectric.buildActivity(ChapterListActivity.class).setup();
        ChapterListActivity chapters = controller.get();
        ((EditText) chapters.findViewById(R.id.widget_searchbar_text)).setText("BURN");
        click(chapters, R.id.widget_searchbar_search);
        SearchResultsActivity results = next(chapters, SearchResultsActivity.class);
        idle();
        // Matching ignores case: the term BURN finds four questions, in the order listed.
        assertEquals("What should I do first when someone is burned?|What is a burn?|How do I cool a burn?|"
            + "How do I cover a burn?|", rows((ListView) results.findViewById(R.id.search_results_list)));
        assertEquals(View.GONE, results.findViewById(R.id.search_results_none).getVisibility());
        assertTrue(tracked().contains("page /chapters/search?term=BURN"));
        BePreparedActivity article = clickRow(results, R.id.search_results_list, "What is a burn?", BePreparedActivity.class);
        // An article opened from search keeps its place among its category siblings, so What is a
        // burn? is the second of four.
        assertEquals("What is it (2/4)", ((TextView) article.findViewById(R.id.beprepared_article_nav_title)).getText());

        click(chapters, R.id.widget_searchbar_voice);
        // The voice button starts speech recognition for a result. The test then sends back two
        // candidates, and the first one, "snake bite", becomes the term shown on the results
        // screen.
        Intent voice = shadowOf(chapters).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
            new ArrayList<String>(Arrays.asList("snake bite", "snack bite")));
        shadowOf(chapters).receiveResult(voice, Activity.RESULT_OK, spoken);
        results = next(chapters, SearchResultsActivity.class);
        idle();
        assertEquals("snake bite", ((TextView) results.findViewById(R.id.search_term_label)).getText());
        // When nothing matches, the empty message is shown and the list is hidden.
        assertEquals(View.VISIBLE, results.findViewById(R.id.search_results_none).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.search_results_list).getVisibility());

        // the term, a static, is lost when the process is restarted
        SearchResultsActivity._searchTerm = null;
        // A results screen launched with no term shows the empty message and does not fail.
        results = launch(SearchResultsActivity.class);
        assertEquals(View.VISIBLE, results.findViewById(R.id.search_results_none).getVisibility());

        controller.destroy();
        // Destroying the chapter list releases its OrmLite helper.
        assertFalse(chapters.getOrmLiteHelper().isOpen());
    }
}
