/*
 * Keeps EPUB bookmarks in three views: a flat list of all of them, a list per chapter, and a
 * page-index map for the chapter being shown. initBookmark loads the list and chapter views from a
 * JSON array and empties the page map. initDisplayBookmark must then run to fill the page map for
 * one chapter. Along the way it re-creates bookmarks saved under a different page count.
 * updateDisplayBookmark does the same but rebuilds the flat list instead of the chapter list.
 * mCurrentBookmarkPagecount holds the saved page count of the last added bookmark, or 0 after a
 * display call finds none.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.TaggedLog;

public class EpubBookmarkStore {

	/**
	 * Every known bookmark, in load or insertion order.
	 */
	private List<BookMarkEpubInfo> _listAll = new ArrayList<BookMarkEpubInfo>();

	/**
	 * Chapter number to that chapter's bookmarks; these lists hold the same objects as _listAll
	 * until a rebuild replaces one.
	 */
	private Map<Integer, List<BookMarkEpubInfo>> _mapChapter = new HashMap<Integer, List<BookMarkEpubInfo>>();

	/**
	 * Page index to bookmark, only for the chapter last prepared for display, plus any added
	 * since; initBookmark empties it.
	 */
	private Map<Integer, BookMarkEpubInfo> _mapPage = new HashMap<Integer, BookMarkEpubInfo>();

	/**
	 * The chapter list picked by the last display call; it is the same object held in _mapChapter,
	 * so set() on it changes the map's entry too.
	 */
	List<BookMarkEpubInfo> listBookmark;

	/**
	 * Remembers the page count the given bookmark was saved with, so after each add it reflects
	 * the newest bookmark.
	 */
	private void setPagecount(BookMarkEpubInfo aInfo) { 
		mCurrentBookmarkPagecount = aInfo.getRememberPageCount();
	}

	/**
	 * Adds to all three views at once; a second bookmark with the same page index replaces the
	 * first in _mapPage, but both stay in the lists.
	 */
	public void addBookmark(BookMarkEpubInfo aInfo) {

		int chap = aInfo.getChapter();

		_listAll.add(aInfo);

		List<BookMarkEpubInfo> list = _mapChapter.get(aInfo.getChapter());

		if (list == null) {
			list = new ArrayList<BookMarkEpubInfo>();
			_mapChapter.put(chap, list);
		}

		list.add(aInfo);

		_mapPage.put(aInfo.getIndex(), aInfo);

		setPagecount(aInfo);
	}
	
	/**
	 * Null until a bookmark is added or a display call finds its chapter empty, which sets it to
	 * 0.
	 */
	private Integer mCurrentBookmarkPagecount;

	public BookMarkEpubInfo getCurrentBookmarkPage(int aIndexPage) {
		return _mapPage.get(aIndexPage);
	}

	public List<BookMarkEpubInfo> getListALL() {
		return _listAll;
	}

	/**
	 * Replaces all contents from a JSON array of bookmark objects. If an element fails to parse,
	 * the bookmarks read before it are kept.
	 */
	public void initBookmark(String aData) {
		_listAll.clear();
		_mapChapter.clear();
		_mapPage.clear();
		try {
			JSONArray ja = new JSONArray(aData);

			int size = ja.length();

			for (int i = 0; i < size; i++) {

				JSONObject jo = ja.getJSONObject(i);

				BookMarkEpubInfo info = new BookMarkEpubInfo(jo);

				List<BookMarkEpubInfo> list = _mapChapter.get(info.getChapter());

				if (list == null) {
					list = new ArrayList<BookMarkEpubInfo>();
					_mapChapter.put(info.getChapter(), list);
				}

				list.add(info);

				_listAll.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds _mapPage for one chapter; preference is not read. A bookmark whose stored page
	 * count differs from pagecount is rebuilt. Its page comes from getCurrentIndexPage(pagecount),
	 * and it gets the new count. For example, one saved with a count of 10 and shown with 12 is
	 * rebuilt holding 12.
	 */
	public void initDisplayBookmark(int chapter, int pagecount, String preference, int aptCurrentIndex) {

		listBookmark = _mapChapter.get(chapter);
		
		_mapPage.clear();
		
		if (listBookmark == null) {
			mCurrentBookmarkPagecount = 0;
			return;
		}
		
		for (BookMarkEpubInfo bookMarkEpubInfo : listBookmark) {

			if (chapter == bookMarkEpubInfo.getChapter()) {
				int num = bookMarkEpubInfo.getRememberPageCount();

				// re-create the bookmark when it was saved with another page count
				if (num != pagecount) {
					// The rebuilt object goes into _mapPage and replaces the old one in the
					// chapter list and _listAll.
					BookMarkEpubInfo original = bookMarkEpubInfo;
					bookMarkEpubInfo = new BookMarkEpubInfo(bookMarkEpubInfo.getChapter(),
							bookMarkEpubInfo.getCurrentIndexPage(pagecount), aptCurrentIndex, pagecount,
							bookMarkEpubInfo.getTitleChapter());
					listBookmark.set(listBookmark.indexOf(original), bookMarkEpubInfo);
					int pos = _listAll.indexOf(original);
					if (pos >= 0) {
						_listAll.set(pos, bookMarkEpubInfo);
					}
				}
			}

			TaggedLog.info("EpubStore mappage", bookMarkEpubInfo.toString());

			// Keyed by the rebuilt object's index, so a lookup uses the page position for the
			// current page count.
			_mapPage.put(bookMarkEpubInfo.getIndex(), bookMarkEpubInfo);
		}

	}

	public boolean removeBookmark(BookMarkEpubInfo aInfo) {

		// Removal first goes by page index, so the bookmark shown on the page leaves the lists too.
		BookMarkEpubInfo info = _mapPage.remove(aInfo.getIndex());

		if (info != null) {
			_listAll.remove(info);

			List<BookMarkEpubInfo> list = _mapChapter.get(info.getChapter());

			if (list != null) {
				list.remove(info);
			}

			return true;
		}

		// For a bookmark not found by page index, removal goes by equals, and true needs both the
		// flat list and the chapter list to have held it.
		boolean res = _listAll.remove(aInfo);

		List<BookMarkEpubInfo> list = _mapChapter.get(aInfo.getChapter());

		boolean res2 = false;

		if (list != null) {
			res2 = list.remove(aInfo);
		}

		return res && res2;
	}

	/**
	 * Rebuilds _listAll and _mapPage for the given chapter and re-creates that chapter's bookmarks
	 * whose page count differs. Other chapters' bookmarks are copied unchanged. The chapter lists
	 * in _mapChapter keep the old objects, and preference is not read.
	 */
	public void updateDisplayBookmark(int chapter, int pagecount, String preference, int aptCurrentIndex) {

		listBookmark = _mapChapter.get(chapter);
		
		List<BookMarkEpubInfo> listAlll = _listAll;
		
		// The old list is walked while a new one fills; if the old list is empty the method
		// returns before _mapPage is cleared, so the map keeps its previous entries.
		_listAll = new ArrayList<BookMarkEpubInfo>();
		
		if(listAlll.isEmpty()){
			return;
		}

		_listAll.clear();
		_mapPage.clear();
		
		for (BookMarkEpubInfo bookMarkEpubInfo : listAlll) {

			if (chapter == bookMarkEpubInfo.getChapter()) {
				int num = bookMarkEpubInfo.getRememberPageCount();

				if (num != pagecount) {
					bookMarkEpubInfo = new BookMarkEpubInfo(bookMarkEpubInfo.getChapter(),
							bookMarkEpubInfo.getCurrentIndexPage(pagecount), aptCurrentIndex, pagecount,
							bookMarkEpubInfo.getTitleChapter());
				}
				
				// Only bookmarks of the given chapter enter _mapPage, while every bookmark goes
				// back into _listAll.
				_mapPage.put(bookMarkEpubInfo.getIndex(), bookMarkEpubInfo);
			}
			
			TaggedLog.info("EpubStore listBookmark", bookMarkEpubInfo.toString());
			
			_listAll.add(bookMarkEpubInfo);
		}
	}

}
