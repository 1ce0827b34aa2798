/*
 * Home screen that wires its buttons to the emergency flow, a dial911 call and the about, video
 * and chapter screens, and offers to download video content. On each start,
 * shouldDownloadDialogBeShown reads two preferences and the VideoDescriptor singleton; if it
 * returns true, the managed dialog built in onCreateDialog is shown. The dialog's download button
 * starts DownloadingService, and its ask-later button stores the declined flag. onDestroy clears
 * that flag together with the accepted flag, so the prompt can return when the activity is next
 * created.
 */
package com.syrira.sos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.syrira.sos.about.AboutActivity;
import com.syrira.sos.beprepared.ChapterListActivity;
import com.syrira.sos.emergency.EmergencyEngine;
import com.syrira.sos.video.DownloadingService;
import com.syrira.sos.video.VideoDescriptor;
import com.syrira.sos.video.VideoListActivity;
import com.syrira.sos.widget.Button;

public class HomeActivity extends BaseMenuActivity {
	
	/**
	 * In this class the accepted key is only reset to false in onDestroy, while the declined key
	 * is set by the ask-later button and read by shouldDownloadDialogBeShown.
	 */
	protected static final String DOWNLOAD_ACCEPTED_FLAG = "video.downloadAcceptVideoPref";
	protected static final String DOWNLOAD_DECLINED_FLAG = "video.downloadDeclineVideoPref";
	
	private static final int DOWNLOAD_DIALOG_ID = 0;
	
	private Button _btnEmergency;
	private Button _btnEmergencyTop;
	private Button _btnVideos;
	private Button _btnResource;
	private Button _btnInfo;
	private Button _btnCall911;
	private Context _context;
	
    // post download video dialog listener
    private DialogInterface.OnClickListener _downloadVideoContent = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	getAnalyticsTracker().trackEvent("Link", "Clicked", "Download Videos", -1);
        	
    		// Records no preference itself; whether the prompt appears again depends only on the
    		// checks in shouldDownloadDialogBeShown.
    		startService(new Intent(_context, DownloadingService.class));
        }
    };

    // cancel dialog listener
    private DialogInterface.OnClickListener _cancelDialogListener = new DialogInterface.OnClickListener () {
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
	        Editor prefEditor = pref.edit();
	        // Marks the prompt as declined so later onStart calls skip it until onDestroy resets
	        // the flag.
	        prefEditor.putBoolean(DOWNLOAD_DECLINED_FLAG, true);
	        prefEditor.commit();
		}
	};
    
	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The dialog listeners are created with the instance, before this assignment, but they
        // only read _context when clicked, which is after onCreate.
        _context = this;
        
        // Show the home view
        setContentView(R.layout.home_view);
        
        // Get UI elements
        _btnEmergency = (Button) findViewById(R.id.btn_emergency);
        _btnEmergencyTop = (Button) findViewById(R.id.btn_emergency_top);
        _btnVideos = (Button) findViewById(R.id.btn_videos);
        _btnResource = (Button) findViewById(R.id.btn_resource);
        _btnInfo = (Button) findViewById(R.id.btn_info);
        _btnCall911 = (Button) findViewById(R.id.btn_dial_911);
        
        wireEvents();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// Runs on every start, including returns from other screens, so the prompt reappears as
    	// long as the conditions still hold.
    	if (shouldDownloadDialogBeShown()) {        
    		showDialog(DOWNLOAD_DIALOG_ID);
    	}  
	}  
	
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DOWNLOAD_DIALOG_ID:
			// Built once per id by showDialog and then reused; ids other than DOWNLOAD_DIALOG_ID
			// yield null.
			dialog = new AlertDialog.Builder(HomeActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.download_videos_title_msg)
					.setMessage(R.string.download_videos_main_msg)
					.setPositiveButton(R.string.download_videos_download_btn,
							_downloadVideoContent)
					.setNegativeButton(R.string.download_videos_ask_later_btn,
							_cancelDialogListener).create();
			break;
		}
		
		return dialog;
	}     
    
    @Override
    protected void onResume() {    	
    	super.onResume();
		
		getAnalyticsTracker().trackPageView("/home");
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Editor prefEditor = pref.edit();
        // Clearing both flags means a decline lasts only while this activity instance exists.
        prefEditor.putBoolean(DOWNLOAD_ACCEPTED_FLAG, false);
        prefEditor.putBoolean(DOWNLOAD_DECLINED_FLAG, false);
        prefEditor.commit();
	}   
	
	private void wireEvents() {
		_btnEmergency.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runEmergencyWorkflow();
			}
		});
		
		_btnEmergencyTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runEmergencyWorkflow();
				
			}
		});
		
		_btnCall911.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
		        emergencyEngine.dial911(HomeActivity.this);
			}
		});
		
		_btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// These calls use BaseMenuActivity's startActivity(Class), whose own context was
				// set by super.onCreate, not this class's _context.
				startActivity(AboutActivity.class);
			}
		});	
		
		_btnVideos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(VideoListActivity.class);
			}
		});
		
		_btnResource.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				startActivity(ChapterListActivity.class);
			}
		});
	}
	
	private void runEmergencyWorkflow() {
		EmergencyEngine emergencyEngine = EmergencyEngine.getInstance();
        // The engine decides which screen the emergency flow opens; this activity only starts the
        // Intent it returns.
        Intent starterIntent = emergencyEngine.getRootScreenIntent(HomeActivity.this);
        startActivity(starterIntent);         
	}

    private boolean shouldDownloadDialogBeShown() {
    	boolean response = false;
    	
        // check the Shared Preferences 
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        VideoDescriptor videoDescriptor = VideoDescriptor.getInstance();
        
        boolean prefDownloadDecline = pref.getBoolean(DOWNLOAD_DECLINED_FLAG, false);
        // Key read as a literal; a missing entry counts as no download in progress.
        boolean downloadInProgress = pref.getBoolean("video.downloadingContent", false);  
 
    	// download not declined, not already in progress and the video content isn't available -
		// then prompt a dialog to offer the download
        if  (prefDownloadDecline == false && downloadInProgress == false)        
             if (videoDescriptor.isVideoContentAvailable() == false) {
            	 response = true;
             }
    	
    	return response;
    }
}
