/*
 * Tracks download progress of one library item's cover and content and notifies registered
 * ProgressListener objects. Progress setters store the value and then call onProgress with the
 * current library item position, so setCurrentLibraryItemPos should come first for listeners to
 * get the right position.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.progress.ProgressListener;

public abstract class MagazineIssueInfoReaderCore {
	/**
	 * Calls onComplete on every listener before emptying the list. The loop walks the live list,
	 * so a listener must not add or remove listeners inside onComplete.
	 */
	public void clearProgressDownloadListener()
	{
		for(ProgressListener l: mListWatcherCoverListener)
		{
			l.onComplete();
		}
		mListWatcherCoverListener.clear();
	}

	public int getCurrentContentPercent()
	{
		return mCurrentContentData;
	}
	
	public int getCurrentCoverPercent()
	{
		if(mMaxCoverData == 0)
			return 0;
		// The ratio is truncated, not rounded: 250 of 1000 gives 25, and 999 of 1000 gives 99. A
		// zero maximum returns 0 instead of dividing by zero.
		return (int)(((double)mCurrentCoverData / (double)mMaxCoverData) * 100);
	}
	
	public int getCurrentCoverSize()
	{
		return mCurrentCoverData;
	}
	
	public int getCurrentLibraryItemPos()
	{
		return mCurrentLibraryItemPos;
	}
	
	public int getMaxCoverSize()
	{
		return mMaxCoverData;
	}
	
	public boolean isDownloadedContent()
	{
		return isDownloadedContent;
	}
	
	public boolean isDownloadedCover()
	{
		return isDownloadedCover;
	}
	
	public void removeProgressDownloadCoverListener(ProgressListener l)
	{
		mListWatcherCoverListener.remove(l);
	}
	
	/**
	 * The value is treated as a percentage and capped at 99, so content never shows 100 through
	 * this path. This iterates a copy of the list, so a listener may unregister inside
	 * onProgress.
	 */
	public void setCurrentContentSize(int size)
	{
		if(size < 100)
			mCurrentContentData = size;
		else
			mCurrentContentData = 99;
		
		for(ProgressListener l: new ArrayList<ProgressListener>(mListWatcherCoverListener))
		{
			l.onProgress(mCurrentLibraryItemPos);
		}
	}
	
	public void setCurrentCoverSize(int size)
	{
		mCurrentCoverData = size;
		
		// iterate over a copy so listeners may unregister while being notified
		List<ProgressListener> listener = new ArrayList<ProgressListener>();
		listener.addAll(mListWatcherCoverListener);
		
		for(ProgressListener l: listener)
		{
			l.onProgress(mCurrentLibraryItemPos);
		}
		
		listener.clear();
	}
	
	public void setProgressDownloadCoverListener(ProgressListener l)
	{
		// Duplicates are rejected by equals, so registering the same listener twice still gives
		// one notification per update.
		if(mListWatcherCoverListener.contains(l))
			return;
		mListWatcherCoverListener.add(l);
	}
	
	public void setCurrentLibraryItemPos(int pos)
	{
		mCurrentLibraryItemPos = pos;
	}
	
	/**
	 * Unlike the size setters, this walks the live list, so a listener must not unregister inside
	 * onProgress here.
	 */
	public void setIsDownloadedContent(boolean isDownloadedContent)
	{
		this.isDownloadedContent = isDownloadedContent;
		for(ProgressListener l: mListWatcherCoverListener)
		{
			l.onProgress(mCurrentLibraryItemPos);
		}
	}
	
	/**
	 * Stores the flag without notifying listeners.
	 */
	public void setIsDownloadedCover(boolean isDownloadedCover)
	{
		this.isDownloadedCover = isDownloadedCover;
	}
	
	public void setMaxContentSize(int size)
	{
		mMaxContentData = size;
	}
	
	public void setMaxCoverSize(int size)
	{
		mMaxCoverData = size;
	}
	
	private List<ProgressListener> mListWatcherCoverListener = new ArrayList<ProgressListener>();
	
	private int mCurrentLibraryItemPos;
	
	private int mCurrentCoverData;
	private int mMaxCoverData;
	
	private int mCurrentContentData;
	private int mMaxContentData;
	
	private boolean isDownloadedCover;
	private boolean isDownloadedContent;
	
	private boolean isCoverLoaded;
	private boolean isConentLoaded;
}
