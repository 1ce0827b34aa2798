/*
 * Lists every chapter in the asset database and opens SectionListActivity for the chapter tapped,
 * handing it over through a static field on that class. The ORMLite helper arrives through
 * setOrmLiteHelper and must be set before onCreate builds the DAO, since onCreate reads the field
 * directly. If the helper is still null, the resulting exception is caught and the list shows
 * empty. Voice recognition results that return to this activity are forwarded to the search bar.
 * Each resume records a /chapters page view.
 */
package com.syrira.sos.beprepared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.mirerio.toolkit.services.ormlite.AssetOrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.ormlite.IOrmLiteActivity;
import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.data.Chapter;
import com.syrira.sos.widget.SearchBar;

import java.util.ArrayList;

public class ChapterListActivity extends BaseMenuActivity implements IOrmLiteActivity<AssetOrmLiteSqliteOpenHelper> {
	
	// ===========================================================
	// ORMLite
	// ===========================================================
	
	private AssetOrmLiteSqliteOpenHelper _ormLiteHelper;

	// ===========================================================
	// Views
	// ===========================================================

	private SearchBar _searchBar;
	
	private ListView _chapterListView;
    
	private StatusBar _statusBar;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chapter_list_view);
        this._searchBar = (SearchBar) this.findViewById(R.id.searchbar);
        this._chapterListView = (ListView) this.findViewById(R.id.items_list_view);
        this._statusBar = (StatusBar) this.findViewById(R.id.status_bar_control);
        this._statusBar.setText(this.getResources().getString(R.string.be_prepared_status_bar_title_main));


        // fetch chapters from database
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        try {
			// Any exception from here on, including one from a null helper, is caught and logged
			// below. That leaves chapters empty or partly filled, so the screen still opens.
			Dao<Chapter, Integer> chapterDao = BaseDaoImpl.createDao(this._ormLiteHelper.getConnectionSource(), Chapter.class);
			CloseableIterator<Chapter> chapterIterator = chapterDao.iterator();
			
			while(chapterIterator.hasNext()) {
                Chapter chapter = chapterIterator.next();
				chapters.add(chapter);
			}

			// Closing the iterator after the full walk releases the underlying database cursor.
			chapterIterator.close();
		} catch (Exception e) {
			Log.d("Splash", "Dao access error", e);
		}

        // bind chapters to the list
        assert (chapters != null);
        // The array is sized to the list, so the adapter gets the chapters in iteration order.
        // Zero chapters gives an empty list.
        Chapter[] array = new Chapter[chapters.size()];
        ChapterListViewAdapter adapter = new ChapterListViewAdapter(this, chapters.toArray(array));
        this._chapterListView.setAdapter(adapter);         
        this._chapterListView.requestFocus();
        this.wireEvents();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // track the list view
        this.getAnalyticsTracker().trackPageView("/chapters");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // check for voice recognition request
        if (requestCode == SearchBar.VOICE_SEARCH_REQUEST_CODE) {

            // check for success
            if (resultCode == Activity.RESULT_OK) {
                // data is read only on RESULT_OK. The matches are the recognizer's candidate
                // phrases, passed whole to the search bar.
                final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                this._searchBar.onVoiceSearchComplete(matches);
            }
        }
    }

	@Override
	public AssetOrmLiteSqliteOpenHelper getOrmLiteHelper() {
		return this._ormLiteHelper;
	}

	@Override
	public void setOrmLiteHelper(AssetOrmLiteSqliteOpenHelper helper) {
		this._ormLiteHelper = helper;
	}

	// ===========================================================
	// Events
	// ===========================================================

	private void wireEvents() {
		
		// wire events
		this._chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
				Context context = view.getContext();
                Intent intent = new Intent(context, SectionListActivity.class);
                Chapter chapter = (Chapter)parent.getItemAtPosition(position);		    	
                // The chapter is set before startActivity, so it is already in place when
                // SectionListActivity starts.
                SectionListActivity._chapter = chapter;
		        context.startActivity(intent);
			}
			
		});
		
	}
	
}
