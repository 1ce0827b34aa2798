/*
 * Shows the screen after a video ends: its title, its thumbnail and links to replay it, learn
 * more, or go back home. Input comes through public static fields (_videoPath, _isEmergencyVideo,
 * _screenId) that the caller sets before launch, not through intent extras. The path is resolved
 * to a Video through the VideoDescriptor singleton. Clicking the thumbnail either continues the
 * emergency flow through EmergencyEngine or replays the video by filling VideoActivity's static
 * fields, and this screen then finishes.
 */
package com.syrira.sos.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mirerio.toolkit.services.ormlite.AssetOrmLiteSqliteOpenHelper;
import com.mirerio.toolkit.services.ormlite.IOrmLiteActivity;
import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.HomeActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.beprepared.SectionLearnMoreActivity;
import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.widget.TextView;

import java.net.URLEncoder;

/** Activity providing video management to the user. */
public class PostVideoActivity extends BaseMenuActivity implements IOrmLiteActivity<AssetOrmLiteSqliteOpenHelper>
{
  /**
   * These static inputs keep their values after the activity finishes, so a caller must set all of
   * them before each start. _screenId is only read when _isEmergencyVideo is true.
   */
  public static boolean _isEmergencyVideo = false;
  public static String _screenId;
  public static String _videoPath;

  private Context _context;
  private Video _video;
  private ImageView _videoThumbnail;
  private TextView _learnMore;
  private TextView _reassess;

  // Orm lite helper
  private AssetOrmLiteSqliteOpenHelper _ormLiteHelper;
  private VideoDescriptor _videoDescriptor;

  // activity state
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    _context = this;
    
    setContentView(R.layout.video_post_view);

    // The rest of onCreate reads _video directly, so callers must set _videoPath to a path the
    // descriptor knows before starting this activity.
    if(_videoPath != null)
    {
      _videoDescriptor = VideoDescriptor.getInstance();
      _video = _videoDescriptor.getVideoByPath(_videoPath);
    }

    StatusBar topbar = (StatusBar)findViewById(R.id.status_bar_control);
    String title = _video.getFullVideoTitle();
    // A null full title leaves the bar empty instead of showing the text "null".
    topbar.setText(title != null ? title.toUpperCase() : "");

    TextView videoTitle = (TextView)findViewById(R.id.videoTitle);

    // Init the thumbnail image
    _videoThumbnail = (ImageView)findViewById(R.id.videoThumbnail);
    Bitmap bm = VideoDescriptor.getInstance().getBitmapImage(_video.getThumbnail());
    _videoThumbnail.setImageBitmap(bm);

    // learn more and reassess links
    _learnMore = (TextView)findViewById(R.id.learnMore);
    // The link text uses the category title when there is one and otherwise the video's own title,
    // matching the section that the learn-more click opens.
    _learnMore.setText("Learn more about "+_video.getTitleForTheSection());
    _reassess = (TextView)findViewById(R.id.reassess);

    videoTitle.setText(_video.getFullVideoTitle());

    wireEvents();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if(_video!=null)
    {
      // The path is URL-encoded so that spaces or other reserved characters do not break the query
      // string of the tracked page; for example "a b.mp4" becomes "a+b.mp4".
      getAnalyticsTracker().trackPageView("/videos/postVideo"+"?path="+URLEncoder.encode(_video.getVideoPath()));
    }
  }
  private void wireEvents()
  {
    _videoThumbnail.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Emergency videos hand control back to the engine at the saved screen id instead of
        // replaying.
        if( _isEmergencyVideo == true )
        {
          EmergencyEngine engine = EmergencyEngine.getInstance();
          engine.navigate(PostVideoActivity.this, _screenId);
        }
        else
        {
          // VideoActivity reads its video and start position from static fields. The position is
          // reset to 0 so the replay starts from the beginning rather than from an earlier
          // position.
          VideoActivity._video = _video;
          VideoActivity._playerPosition = 0;
          getAnalyticsTracker().trackEvent("Video", "Replay", _video.getVideoPath(), -1);
          Intent activityIntent = new Intent(_context, VideoActivity.class);
          _context.startActivity(activityIntent);          
        }
        // Runs in both branches, so this screen does not stay on the back stack under the replay
        // or the next emergency screen.
        finish();
      }
    });

    _learnMore.setOnClickListener(new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		// The section ids are parsed from the video's string ids; a non-numeric id makes
    		// getSectionIds throw NumberFormatException here.
    		SectionLearnMoreActivity._sectionIds = _video.getSectionIds();
    		SectionLearnMoreActivity._sectionTitle = _video.getTitleForTheSection();
    		getAnalyticsTracker().trackEvent("Link", "Clicked", "Learn More", -1);
            Intent activityIntent = new Intent(_context, SectionLearnMoreActivity.class);
            _context.startActivity(activityIntent);
    	}
    });

    _reassess.setOnClickListener(new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		getAnalyticsTracker().trackEvent("Link", "Clicked", "Reassess", -1);
            Intent activityIntent = new Intent(_context, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomeActivity in the task and closes
            // the activities above it, this one included, instead of stacking another home screen.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _context.startActivity(activityIntent);
    	}
    });
  }

  // ormlite helper
  @Override
  public AssetOrmLiteSqliteOpenHelper getOrmLiteHelper()
  {
    // The getter and setter only store the helper; nothing in this class opens or releases it.
    return _ormLiteHelper;
  }
  @Override
  public void setOrmLiteHelper(AssetOrmLiteSqliteOpenHelper helper)
  {
    _ormLiteHelper = helper;
  }
}
