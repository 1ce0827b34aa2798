/*
 * Plays one video that another screen selects by setting the static _video before launching, using
 * a local copy in the VideoDescriptor folder when one exists and otherwise streaming from a server
 * address taken from a string resource. When there is no local file and no network, it posts a
 * notification that opens Wi‑Fi settings and finishes. The playback position is kept in the static
 * _playerPosition across pause and resume, and it is restored by seeking once the player is
 * prepared. When playback completes, the video path goes to PostVideoActivity through its static
 * fields and this screen closes.
 */
package com.syrira.sos.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.syrira.sos.BaseMenuActivity;
import com.syrira.sos.R;
import com.syrira.sos.widget.NascentVideoView;

import java.io.File;
import java.net.URLEncoder;

public class VideoActivity extends BaseMenuActivity {
	protected static Video _video;
	private NascentVideoView _videoView;
	private MediaController _mediaController;
	
	protected static int _playerPosition = 0;
	private ImageView _closeBtn;
	private Context _context;
	private boolean _isVideoAvailable = true;
	private boolean _backButtonPressed = false;
	private String _urlVideoSource;
	private static final String ROOT_VIDEO_FOLDER = "videos";
	/**
	 * Fixed id, so each failed-streaming notification replaces the previous one instead of
	 * stacking.
	 */
	private static int NOTIFICATION_ID = R.id.content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;
		_urlVideoSource = getResources().getString(R.string.video_source_server);
		
		setContentView(R.layout.video_view);
		
		_videoView = (NascentVideoView)findViewById(R.id.videoView);
		_closeBtn = (ImageView)findViewById(R.id.close_video_btn);
		
		// The media controller and all listeners, including completion and seek-on-prepare, are
		// attached only when the selected video has a path.
		if (_video.getVideoPath() != null) {
			String videoFilePath = getAssetVideoPath();
			assert videoFilePath != null;
			
			_mediaController = new MediaController(this);
			_mediaController.setAnchorView(_videoView);
			_videoView.setMediaController(_mediaController);
			
			wireEvents();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The source is set again on every resume because onPause stops playback; this call also
		// decides _isVideoAvailable.
		setVideoSource();
		
		// False only when setVideoSource found no local file and no active or connecting network.
		if (_isVideoAvailable) {
			_videoView.requestFocus();
			_videoView.start();
			
			// The single-argument URLEncoder.encode uses the platform default charset, so the path
			// is escaped before it is added as a query parameter.
			getAnalyticsTracker().trackPageView("/videos/video?path=" + URLEncoder.encode(_video.getVideoPath()));
		}
		else {
			finish();
		}
	}

	@Override
	public void onPause() {
		
		// Back navigation and natural completion both set the flag, so the next open starts at 0;
		// closing any other way saves the position so onPrepared can seek back to it.
		if (_backButtonPressed) {
			// Start for beginning.
			_playerPosition = 0;
		}
		else {
			// Start in the player position after returning from back navigation.
			_playerPosition = _videoView.getCurrentPosition();
		}
		
		// Stop video when the activity is pause.
		_videoView.stopPlayback();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	    if (_videoView != null) {
	    	_videoView = null;
	    }
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and onPause then reads the flag set on the
		// next line.
		super.onBackPressed();
		_backButtonPressed = true;
	}
	
	private void wireEvents() {
		_videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Makes onPause store 0, so replaying this video starts from the beginning.
				_backButtonPressed = true;
				// PostVideoActivity reads these static fields, so they must be set before it
				// starts.
				PostVideoActivity._videoPath = _video.getVideoPath();
				PostVideoActivity._isEmergencyVideo = false;
				Intent intent = new Intent(_context, PostVideoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Zero means start from the beginning, so no seek is needed.
				if (_playerPosition > 0) {
					_videoView.seekTo(_playerPosition);
				}
			}
		});
		
		// The back flag is not set here, so onPause keeps the current position in the static field
		// for the next launch.
		_closeBtn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}		
		});
	}
	
	/**
	 * Joins the relative folder name with the video path, for example "intro.mp4" becomes
	 * "videos/intro.mp4"; the result is used only by the assert in onCreate.
	 */
	private String getAssetVideoPath() {
		File root = new File(ROOT_VIDEO_FOLDER);
		File file = new File(root, _video.getVideoPath());
		return file.getPath();
	}
	
	private void setVideoSource() {
		
		VideoDescriptor videoDescriptor = VideoDescriptor.getInstance();
		// A local copy is looked up by the same relative path under the external-storage folder
		// kept by VideoDescriptor.
		File internalVideoPath = new File(videoDescriptor.getVideoFolderPath(), _video.getVideoPath());
		
		if (!internalVideoPath.exists()) {
			// Check network connection validity.
			ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			boolean isConnected = false;
			
			// getActiveNetworkInfo returns null when there is no default network, and that case
			// counts as not connected.
			if (networkinfo != null) {
				isConnected = networkinfo.isConnectedOrConnecting();
			}
			
			if (!isConnected) {
				showErrorNotification();
				_isVideoAvailable = false;
			}
			else {
				// The address is a plain concatenation, so any separator between server and path
				// has to come from the string resource.
				_videoView.setVideoURI( Uri.parse( _urlVideoSource + _video.getVideoPath() ));
			}
		}
		else {
			_videoView.setVideoPath(internalVideoPath.toString());
		}
	}
	
	private void showErrorNotification() {
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.alert_dialog_icon;        // icon from resources
		CharSequence tickerText = getString(R.string.streaming_fail);              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		
		// The icon, ticker text, timestamp and auto-cancel flag set on this legacy notification
		// carry over when it is rebuilt below.
		Notification notification = new Notification(icon, tickerText, when);
		
		// hide the notification after its selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent notificationIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);
		
		CharSequence contentTitle = getString(R.string.streaming_fail); 	// message title
		CharSequence contentText = getString(R.string.check_internet_connection);	// message text
		
		// recoverBuilder turns the existing notification back into a builder, so the title, text
		// and the Wi‑Fi settings intent are added on top of the fields already set.
		notification = Notification.Builder.recoverBuilder(_context, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
