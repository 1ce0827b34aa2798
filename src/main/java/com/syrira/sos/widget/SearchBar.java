package com.syrira.sos.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrira.sos.R;
import com.syrira.sos.beprepared.SearchResultsActivity;

import java.util.List;

/**
 * Search field with a search button and a voice button. A term opens SearchResultsActivity. The
 * voice button asks the speech recognizer for the term; its activity hands the matches back
 * through onVoiceSearchComplete.
 */
public class SearchBar extends LinearLayout {

    public static final int VOICE_SEARCH_REQUEST_CODE = 101;

    private final EditText _searchText;

    public SearchBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_searchbar, this);
        this._searchText = (EditText) this.findViewById(R.id.widget_searchbar_text);

        this.findViewById(R.id.widget_searchbar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                search(_searchText.getText().toString());
            }
        });

        this.findViewById(R.id.widget_searchbar_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                ((Activity) getContext()).startActivityForResult(intent, VOICE_SEARCH_REQUEST_CODE);
            }
        });
    }

    /**
     * Searches the first (best) match of the speech recognizer.
     */
    public void onVoiceSearchComplete(final List<String> matches) {
        if (matches != null && !matches.isEmpty()) {
            this._searchText.setText(matches.get(0));
            this.search(matches.get(0));
        }
    }

    private void search(final String term) {
        if (term.trim().length() > 0) {
            SearchResultsActivity._searchTerm = term.trim();
            this.getContext().startActivity(new Intent(this.getContext(), SearchResultsActivity.class));
        }
    }
}
