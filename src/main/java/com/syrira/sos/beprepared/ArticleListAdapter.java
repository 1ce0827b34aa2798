/*
 * Feeds a fixed array of articles to a list, one search_result_item row per article showing its
 * question text. A newly inflated row gets a ViewContext holding its question view in its tag. A
 * recycled row reads that holder back instead of searching the view tree again.
 */
package com.syrira.sos.beprepared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrira.sos.R;
import com.syrira.sos.data.Article;

public final class ArticleListAdapter extends BaseAdapter {
	
	// ===========================================================
	// View State
	// ===========================================================

    private static final class ViewContext {
        /**
         * This holder is cached in a row's tag, so rebinding a recycled row skips findViewById.
         */
        public TextView question;
    }
	
	// ===========================================================
	// Fields
	// ===========================================================

    private final LayoutInflater _layoutInflater;
    /**
     * The array is held as given, not copied. getCount, getItem, getItemId and getView all index
     * it, so a null array fails on the first call.
     */
    protected final Article[] _articles;

    // ===========================================================
    // Constructors
    // ===========================================================

    public ArticleListAdapter(final Context context,
		final Article[] articles) {
        this._layoutInflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        this._articles = articles;
    }

    // ===========================================================
    // Methods - Extends BaseAdapter
    // ===========================================================

    @Override
    public int getCount() {
        return this._articles.length;
    }

    @Override
    public Object getItem(final int position) {
        return this._articles[position];
    }

    @Override
    public long getItemId(final int position) {
        // This uses the article's own id rather than the position, so an article keeps the same id
        // at any position.
        return this._articles[position].getArticleid();
    }

    @Override
    public View getView(
        final int position,
        View view,
        final ViewGroup parent) {

        ViewContext context;

        // check for recyclable view
        if (view == null) {

            // create new view
            view = this._layoutInflater.inflate(R.layout.search_result_item, null);

            // cache the view controller values for later
            context = new ViewContext();
            context.question = (TextView)view.findViewById(R.id.question);
            view.setTag(context);
        }

        // otherwise, retrieve view context from tag
        else {
            // Only rows inflated by the branch above carry a tag, so the cast finds the
            // ViewContext stored there.
            context = (ViewContext)view.getTag();
        }

        // bind data to view and return
        final Article article = this._articles[position];
        context.question.setText(article.getQuestion());
        return view;
    }
}
