/*
 * Mutable record for one playlist entry: its remote and local URLs, key material, type, download
 * and playback state, and course identifiers. Some fields are private behind accessors while
 * others are public and written directly. MediaPlayerView plays playUrl for downloaded items and
 * remoteUrl otherwise. It treats an index above zero as needing a token first, and the type
 * decides whether that token comes from the item or from a key task.
 */
package com.belrefen.media;

/**
 * 播放项
 * 
 */

public class MediaItem
{
	private int					type;
	/**
	 * Items start enabled, and live is explicitly false; the other booleans and all numeric fields
	 * take the language defaults of false and zero.
	 */
	private boolean				enabled = true;
	private int					status;
	private boolean				downloaded;
	private boolean				hidden;
	private boolean				finished;
	public int					sortOrder;
	private String				title;
	/**
	 * Read through hasIndex and getIndex: in MediaPlayerView an index above zero sends playback
	 * through the token or key-task path, while zero or below plays the URL as it is.
	 */
	private int					index;
	public int					currentPosition;
	public int					totalDuration;
	private String				remoteUrl;
	private String				playUrl;
	/**
	 * For type 2 items MediaPlayerView splits this at the first '|' and takes the 32 characters
	 * after it, so a non-empty token must have that shape; an empty token starts nothing.
	 */
	private String				token;
	private String				secretKey;
	public boolean live = false;
	
	/**
	 * coverUrl and cipherHead start as empty strings, while cipherTail and the other reference
	 * fields start as null.
	 */
	public String coverUrl = "";
	public String cipherHead = "";
	public String cipherTail;
	public long loadedBytes;
	public long totalBytes;
	public long lastModified;
	public String path;
	public int version;
	public String sign;
	public String md5;
	public int width;
	public long fileSize;
	public int quality;
	public int retryCount;
	/** The course, or the live course of a replay, the item belongs to. */
	public long courseId;
	public long seriesId;
	public long sectionId;
	/** The replay's series id (type 1 and 3). */
	public long liveSeriesId;
	/** The subscription part (type 7). */
	public int partId;
	public long projectId;
	public long subjectId;
	/** 1 for a lesson of a question-bank course, whose key comes from TkCourse. */
	public int tkSpecific;
	/** The CC video id, or the source id when there is none. */
	public String vid;
	/** The lesson's id, the key of its saved progress and download record. */
	private long videoId;
	
	public boolean isDownloaded()
	{
		return downloaded;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public int getType()
	{
		return type;
	}

	public int getStatus()
	{
		return status;
	}

	public int getIndex()
	{
		return index;
	}

	public int getCurrentPosition()
	{
		return currentPosition;
	}

	public int getTotalDuration()
	{
		return totalDuration;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public String getRemoteUrl() 
	{
		return remoteUrl;
	}
	
	public String getPlayUrl() 
	{
		return playUrl;
	}
	
	public int getSortOrder()
	{
		return sortOrder;
	}
		
	public void setType(int type)
	{
		this.type = type;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
	}

	public void setTotalDuration(int totalDuration)
	{
		this.totalDuration = totalDuration;
	}

	public void setToken(String token)
	{
		this.token = token;
	}	
		
	public void setDownloaded(boolean downloaded) 
	{
		this.downloaded = downloaded;
	}
	
	public void setRemoteUrl(String remoteUrl) 
	{
		this.remoteUrl = remoteUrl;
	}
	
	public void setPlayUrl(String playUrl) 
	{
		this.playUrl = playUrl;
	}
	
	public void setHidden(boolean hidden) 
	{
		this.hidden = hidden;
	}	

	public void setSecretKey(String secretKey) 
	{
		this.secretKey = secretKey;
	}	

	/**
	 * Final, so subclasses cannot change the rule that only a positive index counts as having one.
	 */
	public final boolean hasIndex()
	{
		return index > 0;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public long getVideoId()
	{
		return videoId;
	}

	public void setVideoId(long videoId)
	{
		this.videoId = videoId;
	}

	@Override
	public String toString()
	{
		return "";
	}
}
