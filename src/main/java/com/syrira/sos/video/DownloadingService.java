package com.syrira.sos.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.syrira.sos.HomeActivity;
import com.syrira.sos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Downloads every video listed by VideoDescriptor to external storage on its own thread, shows
 * progress in one ongoing notification, and stops itself after the last file or the first error.
 */
public class DownloadingService extends Service
{
	/**
	 * A layout id is reused as the notification id. Progress and error notifications share it, so
	 * each replaces the one before.
	 */
	private static int NOTIFICATION_ID = R.layout.about_view;

	// ErrorType
	private enum ErrorType
	{
		// no working internet connection
		NO_INTERNET_CONNECTION,
		// SdCard cannot be used
		SDCARD_NOT_AVAILABLE,
	}
	/**
	 * Set by the worker thread on the first failure. Once it is non-null, the loop stops and the
	 * matching error notification is shown after the progress one is cancelled.
	 */
	private ErrorType _errorType = null;
	// downloading flag operations
	private enum DownloadingFlag
	{
		SET,
		REMOVE
	}

	// Medias folder on sdcard
	private File _videoFolder;
	private String _videoUrlPrefix = null;

	// notification
	private Notification _notification;
	private NotificationManager _notificationManager;
	/**
	 * Read whenever a notification view is built, so it must hold the current item's title before
	 * downloadFile is called.
	 */
	private String _downloadTitle;

	// context
	protected static Context _context;

	// this string is marker that video download process is run.
	public final static String DOWNLOADING_PROCESS_FLAG = "video.downloadingContent";

	// data
	private VideoDescriptor _videoDescriptor;

	// Worker thread.
	private Runnable mTask = new Runnable()
	{
		public void run()
		{
			// this flag is used to check whether the video downloading is run.
			setDownloadingFlag(DownloadingFlag.SET);
			// The preference flag is set before any work and cleared only at the end of run(). If
			// the process dies mid-run, it stays true.
			List<Video> videos = _videoDescriptor.getVideoList();
			// j is the 1-based position across all files, child videos included, and c is the
			// total, e.g. "3 of 7". j only advances when a file finishes or already exists.
			int j = 1;
			int c = _videoDescriptor.getVideoCount();
			for (Video video : videos)
			{
				if(_errorType != null)
					break;

				// A video with children downloads only its children; the parent's own path is
				// never fetched.
				if(video.size() > 0)
				{
					List<Video> childVideos = video.getVideoList();
					for(Video childVideo : childVideos)
					{
						_downloadTitle = String.format(getResources().getString(R.string.download_videos_notification_title), childVideo.getFullVideoTitle(), j, c);
						downloadFile(childVideo.getVideoPath());
						if(_errorType != null)
							break;
						j++;
					}
				}
				else
				{
					_downloadTitle = String.format(getResources().getString(R.string.download_videos_notification_title), video.getVideoTitle(), j, c);
					downloadFile(video.getVideoPath());
					if(_errorType != null)
						break;
					j++;
				}
			}

			// Done with our work... stop the service!
			_notificationManager.cancel(NOTIFICATION_ID);

			// if error occur show thr reason.
			if(_errorType != null)
				showErrorNotification();

			// write in preferences that downloading if finished
			setDownloadingFlag(DownloadingFlag.REMOVE);
			// The flag is cleared before stopping, so readers see false once a run ends this way.
			DownloadingService.this.stopSelf();
		}
	};

	// download files from internet
	private void downloadFile(String filename)
	{
		// Files that VideoDescriptor already reports as present are skipped with no network check
		// and no notification.
		if(_videoDescriptor.isVideoFileExists(filename) == false)
		{
			// the target file inside the video folder
			File file = new File(_videoFolder, filename);

			// check if SD card exists for write
			if(_videoFolder.exists() == false)
			{
				// If the folder cannot be created, external storage is treated as unavailable.
				if(_videoFolder.mkdirs() == false)
				{
					_errorType = ErrorType.SDCARD_NOT_AVAILABLE;
					return;
				}
			}

            // check if the internet connection is working 
            boolean isConnected = false;
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            // With no active network, the error is set before any connection is attempted.
            if (netInfo != null)
            	isConnected = netInfo.isConnectedOrConnecting();

            if( isConnected == false )
            {
    			_errorType = ErrorType.NO_INTERNET_CONNECTION;
    			return;
            }

			// Starts this file's notification at 0 of 100, replacing the previous file's.
			startNotification(100, 0);

			// try graph media data fron URL and save it to SD card file
			InputStream input = null;
			OutputStream output = null;
			try
			{
				URL mediaUrl = new URL(_videoUrlPrefix+filename);
				Log.e("DownloadService", "downloading video: "+mediaUrl.toString());

                URLConnection conn = mediaUrl.openConnection();
                // Can be -1 when the server sends no length. Percentages then stay negative and no
                // progress is posted.
                int lengthOfFile = conn.getContentLength();

                if (!file.exists()) {
                	file.createNewFile();
                }
                input = conn.getInputStream();
                output = new FileOutputStream(file);
    			byte data[] = new byte[1024];
    			long total = 0;
    			int lastPercentage = 0;
    			int count = 0;
    			// read() returns -1 only at end of stream; a zero-length read keeps looping.
    			while ((count = input.read(data, 0, data.length)) >= 0)
    			{
    				total += count;
    				output.write(data, 0, count);
    				// publishing the progress
    				int percentage = (int) ((total * 100) / lengthOfFile);
    				// Posts only when the whole percentage rises, e.g. 512000 of 1024000 bytes
    				// gives 50. That means at most 100 updates per file.
    				if(percentage > 0 && percentage > lastPercentage)
    				{
    					lastPercentage = percentage;
    					_notification.contentView = getNotificationContentView(100, percentage);
    					_notificationManager.notify(NOTIFICATION_ID, _notification);
    				}
    			}
			}
			catch(Exception e)
			{
				 Log.d("Video downloader", "Error: "+e);
				 // Any failure in the transfer, including URL, file or length errors, is reported
				 // as a connection problem. The file, empty or cut short, is deleted so that it is
				 // not taken as downloaded.
				 _errorType = ErrorType.NO_INTERNET_CONNECTION;
				 file.delete();
			}
			finally
			{
				// Close failures are ignored so the error type set above is not changed.
				try
				{
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
				}
				catch (Exception e) {}
			}
		}
	}

	// View for showing downloading status.
	private RemoteViews getNotificationContentView(int maxValue, int currentValue)
	{
		// A fresh RemoteViews is built each time because contentView is replaced whole on every
		// update.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.statusbar_download);
		contentView.setImageViewResource(R.id.downloadIcon, R.drawable.download_arrow);
		contentView.setTextViewText(R.id.downloadTitle, _downloadTitle);
		contentView.setTextViewText(R.id.progresValue, currentValue+"%");

		contentView.setProgressBar(R.id.status_progres, maxValue, currentValue, false);
		return contentView;
	}

	// Use this method to start notification
	private void startNotification(int maxValue, int currentValue)
	{
		_notificationManager.cancel(NOTIFICATION_ID);

		// Ongoing flag below keeps it from being swiped away while files download.
		_notification = new Notification(R.drawable.download_arrow, _downloadTitle, System.currentTimeMillis());

		// Flag. This notification is out if going. It cannot be cansel.
		_notification.flags |= Notification.FLAG_ONGOING_EVENT;

		_notification.contentView = getNotificationContentView(maxValue, currentValue);

		// This intent used for sending event to the tarket activity if the nptification item is selected.
		Intent notificationIntent = new Intent(_context, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);
		_notification.contentIntent = contentIntent;

		_notificationManager.notify(NOTIFICATION_ID, _notification);
	}

	// Hook to write data into SharedPreferences
	private void setDownloadingFlag(DownloadingFlag flag)
	{
	    // Default shared preferences; commit() writes synchronously on the worker thread.
	    SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(_context).edit();
	    switch(flag)
	    {
	    	case REMOVE:
	    		prefEditor.putBoolean(DownloadingService.DOWNLOADING_PROCESS_FLAG, false);
	    		break;
	    	case SET:
	    		prefEditor.putBoolean(DownloadingService.DOWNLOADING_PROCESS_FLAG, true);
	    		break;
	    }
	    prefEditor.commit();
	}

	// Show the reason of a failed download
	private void showErrorNotification()
	{
		Intent notificationIntent = null;
		String message = "";
		switch(_errorType)
		{
			case NO_INTERNET_CONNECTION:
				message = getString(R.string.check_internet_connection);
				notificationIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				break;
			case SDCARD_NOT_AVAILABLE:
				message = getString(R.string.check_sdcard);
				notificationIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
				break;
			default:
				notificationIntent = new Intent(Settings.ACTION_SETTINGS);
		}

		// Same id as the progress notification, so it takes its place. Auto-cancel removes it once
		// tapped.
		_notification = new Notification(R.drawable.alert_dialog_icon, "Downloading fail", System.currentTimeMillis());

		_notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);
		_notification = Notification.Builder.recoverBuilder(_context, _notification).setContentTitle("Downloading Error").setContentText(message).setContentIntent(contentIntent).build();
		//show error on status bar
        _notificationManager.notify(NOTIFICATION_ID, _notification);
	}


	// base service methods
	@Override
	public void onCreate()
	{
		// Static, and overwritten by every new instance.
		_context = getApplicationContext();
		_videoDescriptor = VideoDescriptor.getInstance();
		_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		_videoFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.local_video_folder));

		_videoUrlPrefix = _context.getString(R.string.video_source_server);

		// Start up the thread running the service. Note that we create a separate thread because the service normally runs in the process's main thread, which we don't want to block.
		Thread thr = new Thread(null, mTask, "DownloadingService");
		// The run starts as soon as the service is created, whatever intent started it.
		thr.start();
	}
	@Override
	public void onDestroy()
	{
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		// The binder adds no behaviour of its own.
		return _binder;
	}
	private final IBinder _binder = new Binder()
	{
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			return super.onTransact(code, data, reply, flags);
		}
	};
}
