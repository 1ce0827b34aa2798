/*
 * Shows one article at a time from a list that another screen places in static fields before
 * starting this activity: the articles, the current position and the section title. Each article
 * is an HTML file from the kb_html asset folder, loaded into a WebView with JavaScript on and a
 * JavaScriptInterface exposed as Android. The previous and next buttons step through the list and
 * wrap around at both ends. Each load updates a heading of the form type label (n/total) and
 * records a page view with the article id.
 */
package com.syrira.sos.beprepared;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.data.Article;
import com.syrira.sos.widget.Button;

public class BePreparedActivity extends BaseMenuActivity {

    // ===========================================================
    // Article Rendering
    // ===========================================================

    private static final String _kbDirPath = "file:///android_asset/kb_html/";

    /**
     * This must be set and non-empty before onCreate, because the length check and the first load
     * both index it.
     */
    protected static Article[] _articles;

    /**
     * This is static, so the position outlives the activity and is shared with whoever set it. It
     * must lie within _articles.
     */
    protected static int _position;

    protected static String _sectionTitle;

    // ===========================================================
    // Views
    // ===========================================================

    private WebView _articleView;

    private Button _previousBtn;

    private Button _nextBtn;

    private TextView _navTitle;

    private StatusBar _statusBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.beprepared_view);
        this._statusBar = (StatusBar) this.findViewById(R.id.status_bar_control);
        this._statusBar.setText(BePreparedActivity._sectionTitle);
        this._previousBtn = (Button)this.findViewById(R.id.beprepared_previous_article_btn);
        this._nextBtn = (Button)this.findViewById(R.id.beprepared_next_article_btn);
        this._navTitle = (TextView)this.findViewById(R.id.beprepared_article_nav_title);

        // With one article there is nothing to step to, so both buttons are hidden and never
        // wired.
        if (_articles.length == 1) {
          this._nextBtn.setVisibility(View.GONE);
          this._previousBtn.setVisibility(View.GONE);
        }
        else {
          this.wireEvents();
        }

        this._articleView = (WebView)this.findViewById(R.id.beprepared_webview);
        this._articleView.getSettings().setJavaScriptEnabled(true);
        this._articleView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        this._articleView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this._articleView.setScrollbarFadingEnabled(true);

        assert (_articles != null);
        this.loadArticleContent(_articles[_position].getPath());
    }

    private void wireEvents() {
        this._previousBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Wraps backwards: with 5 articles, position 0 becomes 4.
                if(_position > 0) {
                    _position--;
                }
                else {
                    _position = _articles.length - 1;
                }

                loadArticleContent(_articles[_position].getPath());
            }
        });

        this._nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Wraps forwards: with 5 articles, position 4 fails the test 5 > 5 and resets to
                // 0.
                if(_articles.length > _position + 1) {
                    _position++;
                }
                else {
                    _position = 0;
                }

                loadArticleContent(_articles[_position].getPath());
            }
        });
    }

    private void loadArticleContent(final String filePath) {

        // The article is read at _position, not looked up from filePath, so callers must update
        // _position before calling.
        Article article = _articles[_position];
        String title = "";

        int articleType = article.getType();
        switch(articleType) {

            // An unknown type matches no case and leaves the label empty, which gives a heading
            // such as " (2/5)".
            case ArticleType.ROLE_QTYPE:
                title += this.getResources().getString(R.string.be_prepared_your_role);
                break;
            case ArticleType.WHAT_IS_IT_QTYPE:
                title += this.getResources().getString(R.string.be_prepared_what_is_it);
                break;
            case ArticleType.HOW_TO_QTYPE:
                title += this.getResources().getString(R.string.be_prepared_how_to);
                break;
        }

        // The position is shown one-based: index 1 of 5 articles reads "<type label> (2/5)".
        title = String.format("%s (%d/%d)", title,  _position + 1, _articles.length);
        this._navTitle.setText(title);

        String kbFilePath = _kbDirPath + filePath;
        this._articleView.loadUrl(kbFilePath);

        // track article view
        this.getAnalyticsTracker().trackPageView("/be-prepared?articleId=" + article.getArticleid());
    }
}
