/*
 * Lists the how-to articles of one or more sections, given through the statics `_sectionIds` and
 * `_sectionTitle`, which must both be set before launch. onCreate shows the title, boxes the ids
 * and starts SearchTask behind a progress dialog. The task builds a single query that matches each
 * id together with the how-to type and returns the hits as an array, or null when there are none.
 * onPostExecute fills the list only when there are hits, then closes the dialog. Tapping an
 * article passes the array, the position and the title to BePreparedActivity through its statics.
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

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mirerio.toolkit.services.ormlite.AssetOrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.ormlite.IOrmLiteActivity;
import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.data.Article;

import java.text.MessageFormat;
import java.util.List;

/***********************************************************************************************************************
 * SectionLearnMoreActivity
 **********************************************************************************************************************/

public class SectionLearnMoreActivity extends BaseMenuActivity implements IOrmLiteActivity<AssetOrmLiteSqliteOpenHelper>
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
    * Shown only when the query returns articles.
    */
   private ListView  _searchResultsListView;
   /**
    * Kept so that onDestroy can cancel a query that is still running.
    */
   private SearchTask _searchTask;
   private StatusBar _statusBar;
      
   /*******************************************************************************************************************
    * STATICS
    ******************************************************************************************************************/   
   
   public static String _sectionTitle;
   /**
    * Section ids to search. onCreate reads its length right away, so leaving it null makes
    * onCreate throw a NullPointerException.
    */
   public static int[] _sectionIds = null;
   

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
      setContentView(R.layout.section_learn_more_view);

      // initialize references
      _statusBar = (StatusBar) findViewById(R.id.status_bar_control);
      
      // set status bar
      _statusBar.setText(_sectionTitle.toUpperCase());
      
      // Listener wiring below depends on this reference, so it is looked up before wireEvents.
      _searchResultsListView = (ListView) findViewById(R.id.search_results_list);

      // setup events
      wireEvents();

      // start search task
      showDialog(SEARCHING_DIALOG_KEY);
      _searchTask = new SearchTask();
      // AsyncTask takes Integer varargs, so each int is boxed into a new array; for example, {4,
      // 7} becomes an Integer[] of length 2.
      Integer[] sectionIds = new Integer[SectionLearnMoreActivity._sectionIds.length];
      for (int i=0; i<SectionLearnMoreActivity._sectionIds.length; i++)
      {
         sectionIds[i] = SectionLearnMoreActivity._sectionIds[i];
      }
      _searchTask.execute(sectionIds);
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
         // The message is always the fixed text "Searching for 'selected section'...", because the
         // doubled quotes print as single quotes.
         dialog.setMessage(MessageFormat.format("Searching for ''{0}''...", "selected section"));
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
      // The cast below holds because onPostExecute sets an ArticleListAdapter as the list's only
      // adapter.
      _searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
         {
            // retrieve adapter from list
            ArticleListAdapter articleListAdapter = (ArticleListAdapter) adapter.getAdapter();

            // set reference
            BePreparedActivity._articles = articleListAdapter._articles;
            BePreparedActivity._position = position;
            // Passes this screen's title on, so the detail screen shows the same heading.
            BePreparedActivity._sectionTitle = _sectionTitle;
            
            // construct intent
            Intent intent = new Intent(SectionLearnMoreActivity.this, BePreparedActivity.class);
            startActivity(intent);
         }
      });
   }


   /*******************************************************************************************************************
    * SearchTask
    ******************************************************************************************************************/

   private final class SearchTask extends AsyncTask<Integer, Integer, Article[]>
   {
      /**
       * Runs on the background thread and returns null when nothing matched.
       */
      @Override
      protected Article[] doInBackground(Integer... sectionIds)
      {
         // check parameters
         assert sectionIds.length > 0;
         
         // Stays null when the query throws, and the code below counts that as zero articles.
         List<Article> articleList = null;        
         try
         {
            Dao<Article, Integer> articleDao = BaseDaoImpl.createDao(_ormLiteHelper.getConnectionSource(), Article.class);
            QueryBuilder<Article, Integer> articleQueryBuilder = articleDao.queryBuilder();
            // One Where object accumulates every id's conditions before prepare turns them into a
            // single query.
            Where<Article, Integer> where = articleQueryBuilder.where();
            // Each id adds a sectionid test and a type test joined by and(). For ids 4 and 7 the
            // chain reads sectionid=4 and type=HOW_TO or sectionid=7 and type=HOW_TO.
            for (int i=0; i<sectionIds.length; i++)
            {
               where.eq("sectionid", sectionIds[i]).and().eq("type", ArticleType.HOW_TO_QTYPE);
               // or() is added only between ids, so the chain never ends on a connector that has
               // no condition after it.
               if ( i < (sectionIds.length-1))
                  where.or();
            }
            PreparedQuery<Article> articleQuery = articleQueryBuilder.prepare();
            articleList = articleDao.query(articleQuery);
         }
         catch (Exception error)
         {
            // A failed query is only logged, and the list then stays hidden.
            Log.e("SearchTask", "Search query failed.", error);
         }
         
         // load data
         int articleCount = (articleList == null) ? (0) : (articleList.size());
         // Zero articles become null; otherwise toArray fills the presized array in query order.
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
         if (articles != null)
         {
            // With no articles, this screen shows no message, and the list simply stays as the
            // layout defines it.
            _searchResultsListView.setAdapter(new ArticleListAdapter(SectionLearnMoreActivity.this, articles));
            _searchResultsListView.setVisibility(View.VISIBLE);
         }
         
         // remove progress dialog
         dismissDialog(SEARCHING_DIALOG_KEY);        
      }   
   }
}
