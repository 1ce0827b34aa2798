/*
 * Builds the app's catalogue of videos once, from a raw JSON resource whose "videolist" object
 * maps numeric sort keys to either a single video or a section with a "links" array of child
 * videos. The singleton is created on the first getInstance call, and its constructor parses the
 * resource straight away, so every later caller sees the same list. Other screens use it to find
 * thumbnails in the assets, locate downloaded copies in a fixed external-storage folder, check
 * that all local files exist, count videos and find a video by its path.
 */
package com.syrira.sos.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrira.sos.R;
import com.syrira.sos.SOSApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoDescriptor {
	
	private static final String VIDEO_LIST = "videolist";
	private static final String VIDEO_TITLE = "title";
	private static final String VIDEO_SUBTITLE = "subtitle";
	private static final String VIDEO_PATH = "videoPath";
	private static final String VIDEO_SECTION_ID = "sectionid";
	private static final String VIDEO_LINKS = "links";
	private static final String VIDEO_THUMBNAIL = "videoThumbnail";
	private Context _context;
	private List<Video> _videoList;
	private static VideoDescriptor _instance;
	private static final String THUMBNAIL_FOLDER = "images/be_prepared_video_thumbnails/";
	
	/**
	 * Resolved once, when the class loads, to a fixed sub-path of external storage; local playback
	 * and the existence checks both use it.
	 */
	private static final File _videoFolder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.syrira.sos/videos");	
	
	/**
     * Creates a new Video Descriptor instance (Singleton)
     */
	private VideoDescriptor() {
		_context = SOSApplication.getContext();
		// Needs the application context to be set already; if the load fails it is only logged,
		// leaving the list null or partly filled.
		readConfigVideoList();
	}
	
	public static VideoDescriptor getInstance() {
		
		if (_instance == null) {
			_instance = new VideoDescriptor();			
		}
		
		return _instance;
	}
	
	public List<Video> getVideoList() {
		return _videoList;
	}
	
	public File getVideoFolderPath() {
		return _videoFolder;
	}

	private void readConfigVideoList() {
		
		Reader reader = null;
	    
	    try {
	        InputStream stream = _context.getResources().openRawResource(R.raw.video_list);
	        // The reader is buffered with a size of 8092 characters and is closed in the finally
	        // block even when parsing fails.
	        reader = new BufferedReader(new InputStreamReader(stream), 8092);
	        
	        // Read the video list configuration from the raw JSON resource
	        JsonParser parser = new JsonParser();
	        // The casts throw ClassCastException when the root or "videolist" is not a JSON
	        // object; the catch below handles that case too.
	        JsonObject reference = (JsonObject) parser.parse(reader);
	        // Extract the video list object
	        JsonObject referenceLinks = (JsonObject) reference.get(VIDEO_LIST);
	        loadVideoList(referenceLinks);
	        
	    } catch (Exception ex) {
	        Log.e("VideoList", "Unable to load video gonfig file", ex);
	    } finally {
	        if (reader != null) {
	            try {
	                reader.close();
	            } catch (IOException ex) {
	                Log.e("VideoList", "Unable to close reader", ex);
	            }
	        }
	    }
	}
	
	private void loadVideoList(JsonObject videoListJson) {
		
		// Entries are added in the order the JSON object iterates its keys, and the parsed key is
		// passed to each Video as its sort order.
		_videoList = new ArrayList<Video>();
		
		// Loop through all properties and use them to build the list
        for (Map.Entry<String, JsonElement> item : videoListJson.entrySet()) {
        	// Each key must be an integer string; any other key throws NumberFormatException and
        	// stops the whole load.
        	int sortOrder = Integer.parseInt(item.getKey());
        	JsonObject linkObj = item.getValue().getAsJsonObject();
        	String title = linkObj.get(VIDEO_TITLE).getAsString();
        	List<Video> videoChoiceList = null;
        	
        	// An entry that has "links" becomes a section holding child videos; any other entry
        	// must carry its own "videoPath".
        	if (linkObj.has(VIDEO_LINKS)) {
        		JsonArray linkArr = linkObj.getAsJsonArray(VIDEO_LINKS);
        		
        		for(JsonElement linkEl : linkArr) {
        			JsonObject choiceObj = linkEl.getAsJsonObject();
        			String choiceTitle = choiceObj.get(VIDEO_TITLE).getAsString();
        			String choiceSubtitle;
        			String choiceThumbnail = null;
        			
        			if (choiceObj.has(VIDEO_SUBTITLE)) {
        				choiceSubtitle = choiceObj.get(VIDEO_SUBTITLE).getAsString();
        			}
        			else {
        				choiceSubtitle = "";
        			}
        			
        			if (choiceObj.has(VIDEO_THUMBNAIL)) {
        				choiceThumbnail = choiceObj.get(VIDEO_THUMBNAIL).getAsString();
        			}
        			else {
        				choiceThumbnail = "video_default_thumbnail.jpg";
        			}
        			
        			String choiceVideoPath = choiceObj.get(VIDEO_PATH).getAsString();
        			
        			// Sized to the links array; when that array is empty the list stays null and
        			// null goes to addVideoListChoice.
        			if (videoChoiceList == null) {
        				videoChoiceList = new ArrayList<Video>(linkArr.size());
        			}
        			
        			String videoSectionIds;
        			
        			if (choiceObj.has(VIDEO_SECTION_ID)) {
        				videoSectionIds = choiceObj.get(VIDEO_SECTION_ID).getAsString();
        			}
        			else {
        				videoSectionIds = null;
        			}
        			
        			String[] videoSectionIdArr = null;
        			
        			if (videoSectionIds != null) {
        				// Splits on commas without trimming, so "3,7" gives ["3","7"] and "3, 7"
        				// gives ["3"," 7"].
        				videoSectionIdArr = videoSectionIds.split(",");
        			}
        			
        			// A child gets its section's title as the first argument, and
        			// VideoChoiceActivity shows that title in its status bar.
        			Video child = new Video(title, choiceTitle, choiceSubtitle, choiceVideoPath, choiceThumbnail, videoSectionIdArr);
					videoChoiceList.add(child);
        		}
        		
        		Video video = new Video(sortOrder, title);
				video.addVideoListChoice(videoChoiceList);
				_videoList.add(video);
        	}
        	else {
	        	String videoPath = linkObj.get(VIDEO_PATH).getAsString();
	        	String videoSectionIds;
				
				if (linkObj.has(VIDEO_SECTION_ID)) {
					videoSectionIds = linkObj.get(VIDEO_SECTION_ID).getAsString();
				}
				else {
					videoSectionIds = null;
				}
				
				String videoThumbnail = null;
				
				if (linkObj.has(VIDEO_THUMBNAIL)) {
					videoThumbnail = linkObj.get(VIDEO_THUMBNAIL).getAsString();
				}
				else {
					// Entries without a thumbnail fall back to a default image name inside the
					// thumbnail asset folder.
					videoThumbnail = "video_default_thumbnail.jpg";
				}
				
				String[] videoSectionIdArr = null;
				
				if (videoSectionIds != null) {
					videoSectionIdArr = videoSectionIds.split(",");
				}
				
	        	Video video = new Video(sortOrder, title, videoPath, videoThumbnail, videoSectionIdArr);
	        	_videoList.add(video);
        	}
        }
	}
	
	/**
	 * Requires a loaded list; after a failed load, _videoList is null and size() throws.
	 */
	public Video[] getVideoListAsArray() {
		assert _videoList != null;
		
		Video[] array = new Video[_videoList.size()];
		return _videoList.toArray(array);
	}
	
	/**
	 * Returns null when the asset cannot be opened or BitmapFactory cannot decode it, and closes
	 * the stream after decoding.
	 */
	public Bitmap getBitmapImage(String thumbnailName) {
		
		Bitmap bitmap = null;
		InputStream thumbnailInputStream = null;
		
		try {
			thumbnailInputStream = _context.getResources().getAssets().open(THUMBNAIL_FOLDER + thumbnailName);
		} catch (IOException e) {
			Log.d("Video choice: opening video thumbnail image has failed", e.getStackTrace().toString());
		}
		
		if (thumbnailInputStream != null) {
			bitmap = BitmapFactory.decodeStream(thumbnailInputStream);
			try {
				thumbnailInputStream.close();
			} catch (IOException e) {}
		}
		
		return bitmap;
	}
	
	public boolean isVideoFileExists(String fileName) {
		boolean isExists = false;
		File videoFile = new File(_videoFolder, fileName);
		
		if (videoFile.exists()) {
			isExists = true;
		}
		
		return isExists;
	}
	
	/**
	 * True only when external storage is mounted, even read-only, and every listed video has a
	 * local file; it returns false at the first missing file, and also for an empty list or when
	 * no single video has a path.
	 */
	public boolean isVideoContentAvailable() {
		boolean videoAvailable = false;
		boolean externalMemoryAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
			externalMemoryAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			externalMemoryAvailable = true;
		}

		if (externalMemoryAvailable) {
			List<Video> videoList = getVideoList();
			
			for (Video video : videoList) {
				
				if (video.hasChilds()) {
					for (Video childVideo : video.getVideoList()) {
						videoAvailable = isVideoFileExists(childVideo.getVideoPath());
						
						if (!videoAvailable) {
							return videoAvailable;
						}
					}
				}
				else {
					if (video.getVideoPath() != null) {
						videoAvailable = isVideoFileExists(video.getVideoPath());
						
						if (!videoAvailable) {
							return videoAvailable;
						}
					}
				}
			}
		}
		
		return videoAvailable;
	}
	
	/**
	 * A section counts as its number of children and a single video counts as one; for example,
	 * one section of 3 plus two single videos gives 5.
	 */
	public int getVideoCount() {
		
		int videoCount = 0;
		
		if (_videoList != null && _videoList.size() > 0) {
			for (Video video : _videoList) {
				if (video.size() > 0) {
					videoCount += video.size();
				}
				else {
					videoCount++;
				}
			}
		}
		
		return videoCount;
	}
	
	/**
	 * Searches single videos and the children of sections and returns the first match, or null
	 * when none matches.
	 */
	public Video getVideoByPath(String videoPath) {
		
		Video videoResult = null;
		List<Video> videoList = getVideoList();
		
		assert videoPath != null;
		
		for (Video video : videoList) {
			
			if (video.hasChilds()) {
				for (Video childVideo : video.getVideoList()) {
					if (childVideo.getVideoPath().equals(videoPath)) {
						videoResult = childVideo;
						// This break leaves only the child loop; the check below then stops the
						// outer loop.
						break;
					}
				}
			}
			else {
				if (video.getVideoPath().equals(videoPath)) {
					videoResult = video;
				}
			}
			
			if (videoResult != null) {
				break;
			}
		}
		
		return videoResult;
	}
}
