package com.syrira.sos.emergency;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.google.gson.JsonObject;
import com.mirerio.toolkit.services.IFullscreenActivity;
import com.syrira.sos.R;
import com.syrira.sos.video.PostVideoActivity;
import com.syrira.sos.widget.NascentVideoView;

import java.io.File;

/**
 * Represents a screen that plays a video based on the configuration settings.
 * 
 * Visual details: 
 *  - link (optional, defaults to none) 
 *  - video (mandatory)
 */

public class VideoMessageActivity extends EmergencyActivity implements
		IFullscreenActivity {

	// //////////////////////////////////////////////////////////////////////////
	// MEMBERS
	// //////////////////////////////////////////////////////////////////////////

	// notification id
	private static int NOTIFICATION_ID = R.id.footer;

	// intent timestamp
	private static long _intentTimestamp = 0;

	// video view player
	private NascentVideoView _videoView;

	// player position
	private static int _playerPosition = 0;

	// Flag that controls an onPause() behavior
	private boolean _backButtonPressed = false;

	// Flag to know if the video can be played, either from the SD card folder or streamed.
	private boolean _isVideoAvailable = true;
	
	//URL MP4 VIDEO
	private String _urlVideoSource;
	
	// Video Path
	private String _videoPath;
	
	// SD card folder holding the downloaded videos
	private File _videoFolder;

	// //////////////////////////////////////////////////////////////////////////
	// IMPLEMENT METHODS - EmergencyActivity
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreateWithScreen(final EmergencyEngine.Screen screen) {

		// reset player position for a new video
		long intentTimestamp = this.getIntent().getLongExtra("timestamp", 0);
		// The saved position is held in static fields so it survives this activity being
		// recreated. Only a different launch timestamp resets it. Launches without the extra all
		// read 0 and so share one saved position.
		if (intentTimestamp != _intentTimestamp) {
			// set new timestamp
			_intentTimestamp = intentTimestamp;
			_playerPosition = 0;
		}

		// A downloaded copy in this external storage folder is preferred over streaming from the
		// server.
		_videoFolder = new File(Environment.getExternalStorageDirectory(),
				getResources().getString(R.string.local_video_folder));

		_urlVideoSource = getResources().getString(R.string.video_source_server);

		// set view
		setContentView(R.layout.wf_video_msg_view);

		// get configuration
		JsonObject configuration = screen._configuration;

		// determine if we have to create a link bar
		if (configuration.has("link")) {
			// get the json for the link bar
			JsonObject linkJson = configuration.getAsJsonObject("link");

			// initialize link bar
			this.initializeLinkBar(linkJson, R.id.link);

		}

		// Get the video path
		if (_videoPath == null) {
			_videoPath = this.getConfigString(configuration, "video");

			// Instantiate the video player
			_videoView = (NascentVideoView) findViewById(R.id.video);

			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(_videoView);
			_videoView.setMediaController(mediaController);

			// start the video from the last position.
			_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Seeking has to wait until the player is prepared. Position 0 needs no seek.
					if (_playerPosition > 0)
						_videoView.seekTo(_playerPosition);
				}
			});
		}

		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// reset the position on the next pause and hand over to the post video screen
				_backButtonPressed = true;
				// The post video screen reads these static fields, so they are set before its
				// intent is started.
				PostVideoActivity._videoPath = _videoPath;
				PostVideoActivity._isEmergencyVideo = true;
				PostVideoActivity._screenId = screen._id;
				
				Intent intent = new Intent(VideoMessageActivity.this, PostVideoActivity.class);
				VideoMessageActivity.this.startActivity(intent);
				// Resetting here lets a later launch with the same timestamp start from the
				// beginning.
				_playerPosition = 0;
				// finish the activity to avoid the back button
				VideoMessageActivity.this.finish();
			}
		});
		
		// assign behavior to close button
		ImageView closeButton = (ImageView) findViewById(R.id.close_video_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Undo breadcrumb
				EmergencyEngine.getInstance().popBreadcrumb(screen._id);
				// Closing removes this screen's breadcrumb before finishing. Completion instead
				// hands over to the post video screen.
				VideoMessageActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The source is set on every resume because onPause stops playback and the player must be
		// given its video again.
		setVideoSource();
		// Once streaming was found unavailable, this flag stays false for this instance, so later
		// resumes do not start playback.
		if (_isVideoAvailable) {
			_videoView.requestFocus();
			_videoView.start();
		}
	}

	@Override
	protected void onPause() {
		// After completion or a back press, the position is discarded. Otherwise the current
		// position is saved, and the prepared listener seeks back to it on resume.
		if (_backButtonPressed) {
			_playerPosition = 0;
		} else {
			_playerPosition = _videoView.getCurrentPosition();
		}
		_videoView.stopPlayback();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// onPause reads this flag to discard the saved position instead of keeping it.
		_backButtonPressed = true;
	}

	@Override
	protected void onDestroy() {
		if (_videoView != null) {
			_videoView = null;
		}
		super.onDestroy();
	}

	private void setVideoSource() {
		File internalVideoPath = new File(this._videoFolder, _videoPath);
		
		// The local file wins. Streaming is tried only without it and with a network that is
		// connected or connecting. The stream address is the server string with the video path
		// appended unchanged.
		if (!internalVideoPath.exists()) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isConnected = false;
			// With no active network this is null, which counts as not connected.
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				isConnected = networkInfo.isConnectedOrConnecting();
			}
			if (!isConnected) {
				showErrorNotification();
				_isVideoAvailable = false;
			}else{
				_videoView.setVideoURI(Uri.parse(_urlVideoSource + _videoPath));
			}
		} else {
			_videoView.setVideoPath(internalVideoPath.toString());
		}
	}


	private void showErrorNotification() {     
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);    
		Notification notification = new Notification(R.drawable.alert_dialog_icon, getString(R.string.streaming_fail), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		String errorMessage = getString(R.string.check_internet_connection);  
		Intent notificationIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		// Tapping the notification opens the Wi-Fi settings, and FLAG_AUTO_CANCEL removes the
		// notification on that tap.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(getString(R.string.streaming_fail)).setContentText(errorMessage).setContentIntent(contentIntent).build();
		// A fixed id means a repeated failure replaces the earlier error notification instead of
		// adding another one.
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
