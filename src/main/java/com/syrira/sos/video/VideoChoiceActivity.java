/*
 * Shows the videos of one multi-video section, which VideoListActivity passes in through the
 * static _videoList before starting this screen. Each row is inflated from a layout and gets a
 * thumbnail bitmap from VideoDescriptor, a title, a subtitle and a centred play icon drawn over
 * the thumbnail. Tapping a thumbnail stores that video in VideoActivity._video and opens the
 * player.
 */
package com.syrira.sos.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.StatusBar;
import com.syrira.sos.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class VideoChoiceActivity extends BaseMenuActivity {
	
	protected static List<Video> _videoList;
	private Context _context;
	private LinearLayout _videoContainer;
	private LayoutInflater _layoutInflater;
	private View _thumbnailContainer;
	private static final String THUMBNAIL_FOLDER = "images/be_prepared_video_thumbnails/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_context = this;
		
		setContentView(R.layout.video_list_choice_view);
		
		StatusBar statusBar = (StatusBar)findViewById(R.id.status_bar_control);
		// The list must hold at least one video; each child carries its section's title, which
		// VideoDescriptor passes as the first constructor argument.
		statusBar.setText(_videoList.get(0).getTitleForTheSection());
		
		_videoContainer = (LinearLayout)findViewById(R.id.choiceContainer);
		_layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		assert _videoList != null;
		
		loadVideoList();
	}
	
	private void loadVideoList() {
		
		
		for (final Video video : _videoList) {
			
			// The field is overwritten on every pass; each click listener captures the loop's
			// final video variable, not this view.
			_thumbnailContainer = _layoutInflater.inflate(R.layout.video_choice_item, null);
			FrameLayout thumbnailContainer = (FrameLayout)_thumbnailContainer.findViewById(R.id.thumbnailContainer);
			TextView title = (TextView)_thumbnailContainer.findViewById(R.id.title);
			TextView subtitle = (TextView)_thumbnailContainer.findViewById(R.id.subtitle);
			
			VideoDescriptor videoDescriptor = VideoDescriptor.getInstance();
			ImageView imageView = new ImageView(this);
			// getBitmapImage returns null when the asset cannot be opened, which leaves the image
			// view empty.
			imageView.setImageBitmap(videoDescriptor.getBitmapImage(video.getThumbnail()));
			thumbnailContainer.addView(imageView);
			title.setText(video.getVideoTitle());
			subtitle.setText(video.getVideoSubtitle());
			
			imageView.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
				
					// Unlike VideoListActivity, this does not reset VideoActivity._playerPosition,
					// so a position saved when another video was closed still applies.
					VideoActivity._video = video;
					
					Intent intent = new Intent(_context, VideoActivity.class);
					_context.startActivity(intent);
				}
			});
			
			ImageView playIconView = new ImageView(this);
			InputStream playIconStream = getVideoThumbnail("video_play.png");
			// createFromStream reads the whole stream, so the stream can be closed right after; a
			// missing asset gives a null stream and no icon.
			Drawable playIcon = Drawable.createFromStream(playIconStream, null);
			if (playIconStream != null) {
				try {
					playIconStream.close();
				} catch (IOException e) {}
			}
			playIconView.setImageDrawable(playIcon);
			// Centre gravity inside the FrameLayout puts the play icon over the middle of the
			// thumbnail added before it.
			playIconView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
			        ViewGroup.LayoutParams.WRAP_CONTENT, 
			        Gravity.CENTER));
			thumbnailContainer.addView(playIconView);
			_videoContainer.addView(_thumbnailContainer);
		}
	}
	
	/**
	 * Opens an asset under the thumbnail folder; it returns null and logs on failure, and the
	 * caller must close the stream it gets back.
	 */
	private InputStream getVideoThumbnail(String thumbnailName) {
		
		InputStream thumbnailInputStream = null;
		
		try {
			thumbnailInputStream = getResources().getAssets().open(THUMBNAIL_FOLDER + thumbnailName);
		} catch (IOException e) {
			Log.d("Video choice: open video thumbnail image fail", e.getStackTrace().toString());
		}
		
		return thumbnailInputStream;
	}
}
