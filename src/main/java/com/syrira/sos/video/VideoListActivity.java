/*
 * Shows the top-level entries of the VideoDescriptor catalogue in a list and sends page-view
 * analytics on every resume. Tapping a section with several videos hands its children to
 * VideoChoiceActivity through a static field. Tapping a single video stores it in VideoActivity,
 * resets the saved position and starts playback.
 */
package com.syrira.sos.video;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;

public class VideoListActivity extends BaseMenuActivity {
	
	private ListView _videoList;
	private StatusBar _statusBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video_list_view);
		
		_videoList = (ListView)findViewById(R.id.video_list);
		_statusBar = (StatusBar)findViewById(R.id.status_bar_control);
		
		String title = getResources().getString(R.string.video_list_status_bar_title);
		_statusBar.setText(title);
		
		VideoDescriptor videoDescriptor = VideoDescriptor.getInstance();
		Video[] videos = videoDescriptor.getVideoListAsArray();
		
		if (videos != null) {
			
			// The adapter receives the catalogue's top-level entries only, in the order they were
			// loaded.
			VideoListViewAdapter adapter = new VideoListViewAdapter(this, videos);
			_videoList.setAdapter(adapter);
			_videoList.requestFocus();
		}
		
		wireEvents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getAnalyticsTracker().trackPageView("/videos");
	}
	
	private void wireEvents() {
		_videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				Video video = (Video)adapter.getItemAtPosition(position);
				
				if (video.hasMultipleVideos()) {
					VideoChoiceActivity._videoList = video.getVideoList();
					startActivity(VideoChoiceActivity.class);
				}
				else {
					VideoActivity._video = video;
					// Reset so the chosen video starts at the beginning and not at a position
					// saved when an earlier video was closed.
					VideoActivity._playerPosition = 0;
					startActivity(VideoActivity.class);
				}
			}				
		});
	}
	
}
