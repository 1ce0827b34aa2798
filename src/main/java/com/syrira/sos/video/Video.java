/*
 * Holds one video entry, or a group entry whose child videos are attached later through
 * addVideoListChoice. Titles combine an optional category title with the video's own title. Every
 * field except the child list is set only by the constructors.
 */
package com.syrira.sos.video;

import java.util.List;

public class Video
{
	private int _videoId;
	private String _title;
	private String[] _sectionIds;
	private String _subtitle;
	private String _path;
	private String _thumbnail;
	private String _categoryTitle; 
	private List<Video> _videoList;

	/**
	 * Constructor for a numbered video. The category title and subtitle stay null, so
	 * getFullVideoTitle returns just the title.
	 */
	public Video(int videoId, String title, String path, String thumbnail, String[] sectionIds)
	{
		_videoId = videoId;
		_title = title;
		_path = path;
		_videoList = null;
		_sectionIds = sectionIds;
		_thumbnail = thumbnail;
	}

	/**
	 * Constructor for an entry under a category; the id stays 0.
	 */
	public Video(String categoryTitle, String title, String subTitle, String path, String thumbnail, String[] sectionIds)
	{
		_categoryTitle = categoryTitle;
		_title = title;
		_subtitle = subTitle;
		_path = path;
		_videoList = null;
		_thumbnail = thumbnail;
		_sectionIds = sectionIds;
	}
	public Video(int videoId, String title)
	{
		this(videoId, title, null, null, null);
	}
	public String getVideoPath()
	{
		return _path;
	}
	public String getVideoTitle()
	{
		return _title;
	}
	public String getVideoSubtitle()
	{
		return _subtitle;
	}
	public int getVideoId()
	{
		return _videoId;
	}
	public List<Video> getVideoList()
	{
		return _videoList;
	}
	public String getThumbnail()
	{
		return _thumbnail;
	}
	/**
	 * Parses each stored string id to an int; for example {"3","12"} gives {3, 12}. A non-numeric
	 * entry throws NumberFormatException, and the null array left by the two-argument constructor
	 * throws NullPointerException.
	 */
	protected int[] getSectionIds()
	{
		int[] result = new int[_sectionIds.length];
		for(int i=0;i<_sectionIds.length;i++)
		{
			result[i] = Integer.parseInt(_sectionIds[i]);
		}
		return result;
	}
	
	public void addVideoListChoice(List<Video> list)
	{
		_videoList = list;
	}
	
	public boolean hasMultipleVideos()
	{
		return (_videoList != null && _videoList.size()>0);
	}
	
	public String getFullVideoTitle()
	{
		// An empty category title counts as absent here: "Burns" with "Minor" gives "Burns -
		// Minor", but "" with "Minor" gives "Minor".
		if(_categoryTitle != null && _categoryTitle.length()>0)
		{
			return _categoryTitle + " - " + _title;
		}
		else
		{
			return _title;
		}
	}
	
	public String getTitleForTheSection()
	{
		// Unlike getFullVideoTitle, only null counts as absent here, so an empty category title
		// returns "".
		return (_categoryTitle != null)?_categoryTitle:_title;
	}
	
	public String getCategoryTitle()
	{
		return _categoryTitle;
	}
	
	public boolean hasChilds()
	{
		return (_videoList != null && _videoList.size()>0);
	}
	
	/**
	 * Returns 0 for both a null child list and an empty one, so size() > 0 agrees with
	 * hasChilds().
	 */
	public int size()
	{
		int result = 0;
		if(_videoList != null)
		{
			if(_videoList.size()>0)
			{
				result = _videoList.size();
			}
		}
		return result;
	}
}
