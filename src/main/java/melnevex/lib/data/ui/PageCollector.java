/*
 * Tracks which magazine pages are entered and left, both for single pages and for left/right
 * landscape pairs, and counts the distinct source page indexes read. collect handles single pages
 * and collectLand handles pairs, each with its own remembered previous page or pair. On a change,
 * the page tracker gets onPageChanged for each old page and onPageSelected for each new one. The
 * analytics listener gets onIndex, and the read set records the index.
 */
package melnevex.lib.data.ui;

import java.util.HashSet;
import java.util.Set;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.progress.IndexListener;
import melnevex.lib.ui.progress.PageNavListener;
import app.support.TaggedLog;

public class PageCollector {

	private int mPageCounter = 0;
	private PageInfo mOldPageInfo;
	private PageNavListener mTracker = null;
	private IndexListener mGATracker = null;
	
	private PageInfo mOldPageInfoL;
	private PageInfo mOldPageInfoR;
	
	/**
	 * A set, so returning to a page does not raise the count: entering pages 3, 4 and 3 gives a
	 * size of 2.
	 */
	private Set<Integer> listReadPage = new HashSet<Integer>();
	
	/**
	 * Set GATracker listener (add magazine index)
	 * 
	 * @param indexlistener tracker
	 */
	public void setGoogleAnalyticListener (IndexListener indexlistener) {
		mGATracker = indexlistener;
	}

	/**
	 * Notifies the tracker that the previously shown page was left
	 * 
	 * @param pageinfo page that is entered
	 */
	private void setOnPageExit(PageInfo pageinfo) {
		// There is nothing to report before the first page has been entered.
		if (mOldPageInfo == null){ 
			return;
		}

		TaggedLog.debug("exit", "mOldPageInfo " + pageinfo);
		if (mTracker !=null) {
			mTracker.onPageChanged(mOldPageInfo.getSourcePageIndex());
			TaggedLog.debug("exit", "onPageExitIndex " + mOldPageInfo.getSourcePageIndex());
			TaggedLog.debug("exit", "onPageExit");
		}		
	}
	
	/**
	 * Marks the source page index as read and notifies the trackers
	 * 
	 * @param pageInfo page to tag
	 */
	private void tagSoucePageindex(PageInfo pageInfo) {
		// A null page is skipped, so collectLand can pass in a missing side.
		if (pageInfo == null) {
			return;
		}
		
		int readIndex = pageInfo.getSourcePageIndex();
		if (mTracker!=null) {
			mTracker.onPageSelected(pageInfo.getSourcePageIndex());
			TaggedLog.debug("enter", "onPageEnter " + pageInfo.getSourcePageIndex());
		}
		
		// Recorded whether or not any listener is set.
		listReadPage.add(readIndex);
		
		if (mGATracker != null) {
			mGATracker.onIndex(pageInfo.getSourcePageIndex());	
		}
	}

	/**
	 * Records that a page is entered, unless it is the page already shown
	 * 
	 * @param pageInfo page to enter
	 */	
	public void collect(PageInfo pageInfo) {
		if (pageInfo == null) {
			return;
		}
		
		pageInfo.getSourcePageIndex();
		
		if (mOldPageInfo!=null) {
			// Entering the page that is already current is ignored entirely, so no exit, enter or
			// analytics calls are made.
			if (pageInfo.getSourcePageIndex()==mOldPageInfo.getSourcePageIndex()) {
				return;
			}else{
				setOnPageExit(pageInfo);
			}
		}
		
		mOldPageInfo = pageInfo;
		
		TaggedLog.debug("enter", "mOldPageInfo " + mOldPageInfo.getSourcePageIndex());
		if (mTracker != null) {
			TaggedLog.debug("enter","onpageEnter");
		}
		
		
		tagSoucePageindex(pageInfo);
	}
	
	/**
	 * Keeps its own left/right state, separate from the single-page state used by collect.
	 */
	public void collectLand(PageInfo leftInfo,PageInfo rightInfo){
		boolean isSetLeftNull = false;
		boolean isSetRightNull = false;
		
		if (leftInfo == null) {
			isSetLeftNull = true;
		}
		if (rightInfo == null) {
			isSetRightNull =true;
		}
		
		if ((isSetLeftNull) && (isSetRightNull)) {
			return;
		}
		
		boolean hadLeftInfo = (mOldPageInfoL!=null);
		boolean hadRightInfo = (mOldPageInfoR!=null);
		
		
		// Only one side is compared. The left side is used when both old and new left exist;
		// otherwise the right side is used. Old pair (2,3) and new (2,5) return early because the
		// left pages match. Old (null,3) and new (4,3) return early because the right pages match.
		if (hadLeftInfo || hadRightInfo) {
			if ((hadLeftInfo) && (isSetLeftNull == false)) {
				if (leftInfo.getSourcePageIndex()==mOldPageInfoL.getSourcePageIndex()) {
					return;
				}				
			}else if ((hadRightInfo) && (isSetRightNull == false)){
				if (rightInfo.getSourcePageIndex()==mOldPageInfoR.getSourcePageIndex()) {
					return;
				}
			}
			
			// Has to run before the assignments below, since it reports exits from the stored old
			// pair.
			setOnPageExitLand(leftInfo,rightInfo);
		}
		
		// A null side is stored as null, so the next comparison for that side is skipped.
		mOldPageInfoL = leftInfo;
		mOldPageInfoR =rightInfo;
		
		if (leftInfo != null){
			TaggedLog.debug("enter","onpageEnter Left");
			TaggedLog.debug("enter", "mOldPageInfoL " + mOldPageInfoL);			
		}		
		if (rightInfo != null){
			TaggedLog.debug("enter","onpageEnter Right");
			TaggedLog.debug("enter", "mOldPageInfoR " + mOldPageInfoR);			
		}
		// Each side is tagged on its own, and the null check in tagSoucePageindex skips a missing
		// side.
		tagSoucePageindex(leftInfo);
		tagSoucePageindex(rightInfo);

	}
	
	public void setOnPageExitLand(PageInfo left,PageInfo right){
		// Without a tracker nothing is reported, but the old pair is still replaced by the caller.
		if (mTracker !=null) {
			
			if (mOldPageInfoL!=null) {
				mTracker.onPageChanged(mOldPageInfoL.getSourcePageIndex());
				TaggedLog.debug("exit", "onPageExitIndexL " + mOldPageInfoL.getSourcePageIndex());				
			}
			if (mOldPageInfoR!=null) {
				mTracker.onPageChanged(mOldPageInfoR.getSourcePageIndex());
				TaggedLog.debug("exit", "onPageExitIndexR " + mOldPageInfoR.getSourcePageIndex());	
			}
			
		}			
	}
	
	/**
	 * Sets the listener notified when pages are entered and left
	 * 
	 * @param tracker page tracker
	 */
	public void setTrackerListener(PageNavListener tracker) {
		mTracker = tracker;
	}
	
	/**
	 * Counts distinct source indexes recorded by both collect and collectLand.
	 */
	public int size() {
		return listReadPage.size();
	}
}
