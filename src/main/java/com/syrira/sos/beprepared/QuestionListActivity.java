/*
 * Shows the articles of one section split across three toggle-button tabs, one tab per article
 * type. The section arrives through the static `_section`, which SectionListActivity sets before
 * it starts this activity. onCreate builds the tabs and shows a progress dialog. It then starts
 * LoadDataTask, which runs one query per type in the background and stores an adapter, or null,
 * per type in `_viewAdapters`. onPostExecute hides the tabs whose type has no articles, selects
 * one tab that has articles and closes the dialog. Tab clicks then swap adapters on the single
 * list, and item clicks pass the shown articles to BePreparedActivity through its statics.
 */
package com.syrira.sos.beprepared;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mirerio.toolkit.services.ormlite.AssetOrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.ormlite.IOrmLiteActivity;
import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.data.Article;
import com.syrira.sos.data.Chapter;
import com.syrira.sos.data.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***********************************************************************************************************************
 * QuestionListActivity
 **********************************************************************************************************************/

public class QuestionListActivity extends BaseMenuActivity implements IOrmLiteActivity<AssetOrmLiteSqliteOpenHelper>
{

   /*******************************************************************************************************************
    * CONSTANTS
    ******************************************************************************************************************/

   private static final int LOADING_DIALOG_KEY = 0;

   /*******************************************************************************************************************
    * IVARS
    ******************************************************************************************************************/

   private AssetOrmLiteSqliteOpenHelper _ormLiteHelper;
   /**
    * One list view serves every tab; switching tabs only replaces its adapter.
    */
   private ListView          _questionListView;
   private StatusBar         _statusBar;
   /**
    * Holds only the articles of the type queried last, because each loop pass in doInBackground
    * replaces it.
    */
   private Article[]         _articles;
   /**
    * The article types to load, in query order; onCreate fills it with the three tab types.
    */
   private List<Integer>     _questionTypes;
   private ToggleButton _roleBtn;
   private ToggleButton _whatisitBtn;
   private ToggleButton _howtoBtn;
   /**
    * The selected tab, kept checked and disabled so that clicking it again does nothing. It stays
    * null until onPostExecute finds a type with articles.
    */
   private ToggleButton _checkedButton;
   /**
    * Kept so that onDestroy can cancel a load that is still running.
    */
   private LoadDataTask _loadTask;

   /**
    * Tab list in which each tab's index equals its article type minus one; onPostExecute looks
    * tabs up with `questionType - 1`.
    */
   private final List<ArticleTabElement> _tabs = new ArrayList<ArticleTabElement>();

   /*******************************************************************************************************************
    * STATICS
    ******************************************************************************************************************/

   protected static Section _section; 
   /**
    * Each load overwrites the entries for types 1 to 3. A null value means that type has no
    * articles.
    */
   private Map<Integer, ArticleListAdapter> _viewAdapters = new HashMap<Integer, ArticleListAdapter>();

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
      setContentView(R.layout.be_prepared_questions_view);

      // initialize references
      _questionListView = (ListView) findViewById(R.id.question_list_view);
      // `_section` must already be set by the launching screen, because the status bar text below
      // reads its name.
      _statusBar = (StatusBar) findViewById(R.id.status_bar_control);

      // set status bar    
      _statusBar.setText(_section.getName());
      
      // init tab buttons
      _roleBtn = (ToggleButton) findViewById(R.id.roleBtn);
		_whatisitBtn = (ToggleButton) findViewById(R.id.whatisitBtn);
		_howtoBtn = (ToggleButton) findViewById(R.id.howtoBtn);
		
		// FIXME: unfortunately I had to hard code the index of tabs!!!
		// when/if more content will be added this will have to be dynamic.
		_tabs.add(new ArticleTabElement(_roleBtn, ArticleType.ROLE_QTYPE));
		_tabs.add(new ArticleTabElement(_whatisitBtn, ArticleType.WHAT_IS_IT_QTYPE));
		_tabs.add(new ArticleTabElement(_howtoBtn, ArticleType.HOW_TO_QTYPE));
		
		// The adapters end up in a map, so this order decides only the order of the queries, not
		// which tab opens first.
		if ( _questionTypes == null )
		{
			_questionTypes = new ArrayList<Integer>();
		}
		
		_questionTypes.add(ArticleType.WHAT_IS_IT_QTYPE);
		_questionTypes.add(ArticleType.ROLE_QTYPE);
		_questionTypes.add(ArticleType.HOW_TO_QTYPE);
		
	   // The dialog is not cancelable and only onPostExecute dismisses it, so the user waits here
	   // until every type has been queried.
	   showDialog(LOADING_DIALOG_KEY);
	   _loadTask = new LoadDataTask(this);
	   _loadTask.execute();
      
      // setup events
      wireEvents();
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
      Chapter chapter = _section.getChapter(); 
      // The page path is built from the chapter and section ids; for example, chapter 2 and
      // section 5 give "/chapters/chapter2/section5".
      getAnalyticsTracker().trackPageView("/chapters/chapter" + chapter.getChapterid() + "/section" + _section.getSectionid());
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
      _loadTask.cancel(false);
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
      if (id == LOADING_DIALOG_KEY)
      {
         dialog = new ProgressDialog(this);
         dialog.setTitle("Loading");
         dialog.setMessage("Loading data...");
         dialog.setIndeterminate(true);
         // With cancelable off, the back key cannot close the dialog; only dismissDialog in
         // onPostExecute closes it.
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
   	// Each listener captures its own button and type through the final locals below, so every tab
   	// switches to its own adapter.
   	for (ArticleTabElement atb:_tabs)
   	{
   		final ToggleButton tabButton = atb.getButton();
   		final int articleType = atb.getArticleType();   		
   		tabButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// Swaps the selection: the old tab is re-enabled and unchecked, and the new
					// one is checked and disabled so that it ignores further clicks.
					if ( tabButton.isEnabled() )
					{
						_checkedButton.setEnabled(true);
						_checkedButton.setChecked(false);
						tabButton.setChecked(true);
						tabButton.setEnabled(false);
						_checkedButton = tabButton;
					}
					
					// onPostExecute hides the tabs whose type has no adapter, so this branch
					// leaves the current adapter in place and only clears the empty view.
					if (_viewAdapters.get(articleType) == null)
					{
						_questionListView.setEmptyView(null);
					}
						
					else
					{
						_questionListView.setAdapter(_viewAdapters.get(articleType));
					}
				}
			});	   		
   	}
   	     
      // Item clicks go to whichever type's adapter is currently set on the list.
      _questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
         {            
            Context context = view.getContext();

            // construct intent
            Intent intent = new Intent(context, BePreparedActivity.class);
            int adapterItems = adapter.getCount();
            Article[] articles = new Article[adapterItems];
            // Copies every item of the current adapter in display order. For example, 4 shown
            // articles with the third one tapped give an array of length 4 and position 2.
            for ( int i = 0; i < adapterItems; i++ )
            {
            	articles[i] = (Article)adapter.getItemAtPosition(i);
            }
            
            // Hands the data over through BePreparedActivity's statics, which must be set before
            // startActivity below.
            BePreparedActivity._articles 	 = articles;
            BePreparedActivity._position    = position;
            BePreparedActivity._sectionTitle = _section.getName();            

            context.startActivity(intent);
         }
      });
   }
   /*******************************************************************************************************************
    * LoadDataTask
    ******************************************************************************************************************/

   private final class LoadDataTask extends AsyncTask<Void, Void, Void>
   {
   	
   	/**
   	 * Context passed to every ArticleListAdapter this task creates.
   	 */
   	private Context _context;
   	
      protected LoadDataTask(Context context)
      {
      	_context = context;
      }
      
      @Override
      protected Void doInBackground(Void... params)
      { 	                  			
			// Runs on the background thread, with one query per type, one after another.
			for (Integer questionType:_questionTypes)
			{
	         List<Article> queryResult = null;
	         try
	         {
	            // A DAO is created for each type from the helper's connection source, so
	            // `_ormLiteHelper` must be set before the task runs.
	            Dao<Article, Integer> articleDao = BaseDaoImpl.createDao(_ormLiteHelper.getConnectionSource(), Article.class);
	            QueryBuilder<Article, Integer> statementBuilder = articleDao.queryBuilder();
	            // Selects the rows whose sectionid matches the shown section and whose type
	            // matches this pass.
	            statementBuilder.where().eq("sectionid", _section.getSectionid()).and().eq("type", questionType);
	            queryResult = articleDao.query(statementBuilder.prepare());
	         }
	         catch (Exception error)
	         {
	            // A failed query is only logged and then treated like an empty result.
	            Log.d("QuestionListActivity", "Dao access error", error);
	         }

	         AdapterContainer adapter;
	         // An empty or failed result gives a null adapter, which onPostExecute reads as the
	         // signal to hide that tab.
	         if (queryResult != null && queryResult.size() > 0)
	         {
	            _articles = new Article[queryResult.size()];
	            _articles = queryResult.toArray(_articles);
	            ArticleListAdapter qlva = new ArticleListAdapter(_context, _articles);
	            adapter = new AdapterContainer(qlva, questionType);
	         }
	         
	         else
	         {
	            adapter = new AdapterContainer(null, questionType);
	         }
	         // put replaces any earlier entry, so after a load the map holds exactly one entry per
	         // queried type.
	         _viewAdapters.put(adapter.getQuestionType(), adapter.getViewAdapter());
			}
			return null;
      }

      @Override
      protected void onPostExecute(Void result)
      {         
        	// Ensures that only the first entry with articles becomes the shown list and the
        	// selected tab.
        	boolean isAdapterSet = false;
        	 
         // assign articles to list view
         Iterator<Map.Entry<Integer, ArticleListAdapter>> adapters = _viewAdapters.entrySet().iterator();
         while ( adapters.hasNext() )
         {
        		Map.Entry<Integer, ArticleListAdapter> pairs = adapters.next();
        		int questionType  = pairs.getKey();
        		Object adapterValue = pairs.getValue();      		
        		if ( adapterValue == null )
        		{
        			// No articles of this type: its tab, found at index type minus one, is removed
        			// from the layout.
        			ToggleButton tabButton = _tabs.get(questionType - 1).getButton();
        			tabButton.setVisibility(View.GONE);
        		}
        		else
        		{
        			if ( isAdapterSet == false )
        			{
        				// The tab opened first is the first non-null entry in HashMap iteration
        				// order, not the order of `_questionTypes`.
        				_questionListView.setAdapter(_viewAdapters.get(questionType));
        				_checkedButton = _tabs.get(questionType - 1).getButton();
        				_checkedButton.setChecked(true);
        				_checkedButton.setEnabled(false);
        				isAdapterSet = true;
        			}        			
        		}
         }            
         
         // remove progress dialog
         dismissDialog(LOADING_DIALOG_KEY);
      }
   }

   /*******************************************************************************************************************
    * AdapterContainer
    ******************************************************************************************************************/

   private final class AdapterContainer
   {
      /**
       * May be null, which means the type has no articles.
       */
      private ArticleListAdapter _viewAdapter;
      private int _questionType;

      protected AdapterContainer(ArticleListAdapter viewAdapter, int questionType)
      {
         _viewAdapter = viewAdapter;
         _questionType = questionType;
      }

      protected ArticleListAdapter getViewAdapter()
      {
         return _viewAdapter;
      }
      
      protected int getQuestionType()
      {
         return _questionType;
      }
   }
   
   
}
