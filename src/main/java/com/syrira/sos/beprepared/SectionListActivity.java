/*
 * Lists the sections of the chapter held in the static `_chapter`, which must be set before
 * launch. onCreate queries the sections on the main thread, with no progress dialog, and binds
 * them to the list through SectionListViewAdapter. Tapping a section stores it in
 * QuestionListActivity's static `_section` and starts that activity, which reads the section in
 * its own onCreate.
 */
package com.syrira.sos.beprepared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mirerio.toolkit.services.ormlite.AssetOrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.ormlite.IOrmLiteActivity;
import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.data.Chapter;
import com.syrira.sos.data.Section;

import java.util.List;

/***********************************************************************************************************************
 * SectionListActivity
 **********************************************************************************************************************/

public class SectionListActivity extends BaseMenuActivity implements IOrmLiteActivity<AssetOrmLiteSqliteOpenHelper>
{

   /*******************************************************************************************************************
    * IVARS
    ******************************************************************************************************************/

   private AssetOrmLiteSqliteOpenHelper _ormLiteHelper;
   /**
    * Receives focus once filled, so that it is the focused view when the screen opens.
    */
   private ListView          _sectionListView;
   /**
    * Shows the chapter title.
    */
   private StatusBar         _statusBar;

   /*******************************************************************************************************************
    * STATICS
    ******************************************************************************************************************/

   protected static Chapter _chapter;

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
      setContentView(R.layout.chapter_list_view);

      // initialize references
      _sectionListView = (ListView) findViewById(R.id.items_list_view);
      // `_chapter` must be set before this activity starts, because its title and id are read
      // right below.
      _statusBar = (StatusBar) findViewById(R.id.status_bar_control);

      // set status bar    
      _statusBar.setText(_chapter.getTitle());
      
      // load data
      List<Section> queryResult = null;
      // The query runs synchronously on the main thread during onCreate, so `_ormLiteHelper` must
      // already be set here.
      try
      {
         Dao<Section, Integer> sectionDao = BaseDaoImpl.createDao(_ormLiteHelper.getConnectionSource(), Section.class);
         QueryBuilder<Section, Integer> statementBuilder = sectionDao.queryBuilder();
         // Keeps only the sections whose chapterid matches the current chapter.
         statementBuilder.where().eq("chapterid", _chapter.getChapterid());
         queryResult = sectionDao.query(statementBuilder.prepare());
      }
      catch (Exception error)
      {
         // The error is only logged, and `queryResult` keeps its null value.
         Log.d("Section", "Dao access error", error);
      }
      assert queryResult != null;
      // toArray fills the presized array and returns it; for example, 3 sections give an array of
      // length 3 in query order.
      Section[] sections = new Section[queryResult.size()];
      sections = queryResult.toArray(sections);
      SectionListViewAdapter sectionListViewAdapter = new SectionListViewAdapter(this, sections);
      _sectionListView.setAdapter(sectionListViewAdapter);
      
      // request focus
      _sectionListView.requestFocus();
      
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
      getAnalyticsTracker().trackPageView("/chapters/chapter" + _chapter.getChapterid());
   }

   /*******************************************************************************************************************
    * IOrmLiteActivity Implementation
    ******************************************************************************************************************/
   
   @Override
   public AssetOrmLiteSqliteOpenHelper getOrmLiteHelper()
   {
      // onCreate reads this helper immediately, so it has to be set before that query runs.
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
      // The tapped row's item is the Section at that position in the array that the adapter was
      // given.
      _sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
         {            
            Context context = view.getContext();

            // construct intent
            Intent intent = new Intent(context, QuestionListActivity.class);

            // retrieve a section from the list
            Section section = (Section) adapter.getItemAtPosition(position);

            // The static must be written before startActivity, because QuestionListActivity reads
            // it in onCreate to set its title and queries.
            QuestionListActivity._section = section;

            // The view's context is this activity, so the new screen starts from here.
            context.startActivity(intent);
         }
      });
   }
}
