/*
 * Searches all articles for a term held in the static `_searchTerm` and lists the matches.
 * onCreate shows a progress dialog and starts SearchTask with the term. The task runs a LIKE query
 * on the question column in the background and returns the matches as an array, or null when
 * nothing matched. onPostExecute then fills the list or shows the "no results" label, and closes
 * the dialog. Tapping a result passes that result array and the tapped position to
 * BePreparedActivity through its statics.
 */
package com.syrira.sos.beprepared;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mirerio.toolkit.services.ormlite.AssetOrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.ormlite.IOrmLiteActivity;
import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.data.Article;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/***********************************************************************************************************************
 * SearchResultsActivity
 **********************************************************************************************************************/

public class SearchResultsActivity extends BaseMenuActivity implements IOrmLiteActivity<AssetOrmLiteSqliteOpenHelper>
{

   /*******************************************************************************************************************
    * CONSTANTS
    ******************************************************************************************************************/

   private static final int SEARCHING_DIALOG_KEY = 0;


   /*******************************************************************************************************************
    * IVARS
    ******************************************************************************************************************/

   private AssetOrmLiteSqliteOpenHelper _ormLiteHelper;
   /**
    * Filled only when the search finds something; onPostExecute makes it visible.
    */
   private ListView  _searchResultsListView;
   /**
    * Kept so that onDestroy can cancel a search that is still running.
    */
   private SearchTask _searchTask;
   /**
    * Label that onPostExecute shows when the search returns no articles.
    */
   private TextView  _searchResultsNone;
   
   /*******************************************************************************************************************
    * STATICS
    ******************************************************************************************************************/
   
   public static String _searchTerm;

   /*******************************************************************************************************************
    * Event Handlers
    ******************************************************************************************************************/

   /*******************************************************************************************************************
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onCreate(android.os.Bundle)
    ******************************************************************************************************************/

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // call base implementation
      super.onCreate(savedInstanceState);

      // load view
      setContentView(R.layout.search_results_view);

      // initialize references
      _searchResultsNone = (TextView) findViewById(R.id.search_results_none);
      _searchResultsListView = (ListView) findViewById(R.id.search_results_list);
      StatusBar statusBar = (StatusBar) findViewById(R.id.status_bar_control);

      // set status bar
      statusBar.setText(getResources().getString(R.string.be_prepared_status_bar_title_search_results));
      
      // set search term
      TextView searchTermView = (TextView) findViewById(R.id.search_term_label);
      // Shows the term exactly as it was entered; the lowercasing happens only inside the query.
      searchTermView.setText(_searchTerm);

      // setup events
      wireEvents();

      // start search task
      showDialog(SEARCHING_DIALOG_KEY);
      _searchTask = new SearchTask();
      // The term travels as the task's only argument, which doInBackground checks with an assert.
      _searchTask.execute(_searchTerm);
   }

   /*******************************************************************************************************************
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onResume()
    ******************************************************************************************************************/

   @Override
   protected void onResume()
   {
      // call base implementation
      super.onResume();

      // track activity in google analytics
      String encodedTerm = URLEncoder.encode((_searchTerm == null) ? ("") : (_searchTerm));
      // A null term is encoded as an empty string. URLEncoder turns spaces into '+', so "first
      // aid" is tracked as "/chapters/search?term=first+aid".
      getAnalyticsTracker().trackPageView("/chapters/search?term=" + encodedTerm);
   }

   /*******************************************************************************************************************
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onDestroy()
    ******************************************************************************************************************/

   @Override
   protected void onDestroy()
   {
      // A task still running must not reach this activity, whose managed dialogs are gone.
      _searchTask.cancel(false);
      super.onDestroy();
   }

   /*******************************************************************************************************************
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onCreateDialog(int)
    ******************************************************************************************************************/

   @Override
   protected Dialog onCreateDialog(int id)
   {
      // Unknown ids fall through and return null.
      ProgressDialog dialog = null;

      // create progress dialog
      if (id == SEARCHING_DIALOG_KEY)
      {
         dialog = new ProgressDialog(this);
         dialog.setTitle("Searching");
         // In MessageFormat a doubled single quote prints one literal quote, so the term "fire"
         // shows as Searching for 'fire'....
         dialog.setMessage(MessageFormat.format("Searching for ''{0}''...", _searchTerm));
         dialog.setIndeterminate(true);
         dialog.setCancelable(false);
      }

      // return dialog
      return dialog;
   }
   
   /*******************************************************************************************************************
    * IOrmLiteActivity Implementation
    ******************************************************************************************************************/
   
   @Override
   public AssetOrmLiteSqliteOpenHelper getOrmLiteHelper()
   {
      return _ormLiteHelper;
   }
   
   /*******************************************************************************************************************
    * IOrmLiteActivity Implementation
    ******************************************************************************************************************/
   
   @Override
   public void setOrmLiteHelper(AssetOrmLiteSqliteOpenHelper ormLiteHelper)
   {
      _ormLiteHelper = ormLiteHelper;
   }

   /*******************************************************************************************************************
    * Helpers
    ******************************************************************************************************************/

   private void wireEvents()
   {
      // The clicked list always carries the ArticleListAdapter that onPostExecute created, so the
      // cast holds.
      _searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
         {
            // retrieve adapter from list
            ArticleListAdapter articleListAdapter = (ArticleListAdapter) adapter.getAdapter();

            // set reference
            BePreparedActivity._articles = articleListAdapter._articles;
            // The position indexes the same array that the adapter displays, because that array is
            // handed on unchanged.
            BePreparedActivity._position = position;
            
            // construct intent
            Intent intent = new Intent(SearchResultsActivity.this, BePreparedActivity.class);
            startActivity(intent);
         }
      });
   }


   /*******************************************************************************************************************
    * SearchTask
    ******************************************************************************************************************/

   private final class SearchTask extends AsyncTask<String, Integer, Article[]>
   {
      /**
       * Runs on the background thread and returns null when there are no matches, so onPostExecute
       * handles a single "nothing found" case.
       */
      @Override
      protected Article[] doInBackground(String... searchTerms)
      {
         // check parameters
         assert searchTerms.length == 1;
         
         // A null term (the static is lost when the process is restarted) finds nothing.
         if (searchTerms[0] == null)
         {
            // Returning null here sends onPostExecute to the "no results" label.
            return null;
         }

         // set up search term
         String searchTerm = "%" + searchTerms[0].toLowerCase(Locale.US) + "%";
         
         // Stays null when the query throws, and the code below counts that as zero matches.
         List<Article> articleList = null;        
         try
         {
            Dao<Article, Integer> articleDao = BaseDaoImpl.createDao(_ormLiteHelper.getConnectionSource(), Article.class);
            QueryBuilder<Article, Integer> articleQueryBuilder = articleDao.queryBuilder();
            // The term arrives wrapped in % wildcards and lowercased with Locale.US, so "Fire"
            // becomes "%fire%" and matches it anywhere in the question. Locale.US keeps the
            // lowercasing independent of the device language.
            articleQueryBuilder.where().like("question", searchTerm);
            PreparedQuery<Article> articleQuery = articleQueryBuilder.prepare();
            articleList = articleDao.query(articleQuery);
         }
         catch (Exception error)
         {
            // A failed query is only logged, and the screen then shows no results.
            Log.e("SearchTask", "Search query failed.", error);
         }
         
         // load data
         int articleCount = (articleList == null) ? (0) : (articleList.size());
         // Zero matches become null instead of an empty array. Otherwise toArray fills the
         // presized array; for example, 3 matches give an array of length 3.
         Article[] articles = (articleCount == 0) ? (null) : (new Article[articleCount]);
         if (articles != null)
         {
            articles = articleList.toArray(articles);
         }

         // return articles
         return articles;
      }
      
      @Override
      protected void onPostExecute(Article[] articles)
      {        
         // assign articles to list view
         if (articles == null)
         {
            // The list stays as the layout defines it; only the label appears.
            _searchResultsNone.setVisibility(View.VISIBLE);
         }
         else
         {
            // The adapter keeps this array, and the item click handler reads it back from the
            // adapter.
            _searchResultsListView.setAdapter(new ArticleListAdapter(SearchResultsActivity.this, articles));
            _searchResultsListView.setVisibility(View.VISIBLE);
         }
         
         // remove progress dialog
         dismissDialog(SEARCHING_DIALOG_KEY);        
      }   
   }
}
