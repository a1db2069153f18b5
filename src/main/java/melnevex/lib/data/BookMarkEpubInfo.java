/*
 * Records a reading position in an EPUB book: the chapter, the page index, the page count and font
 * size it was measured at, the chapter title and a save date. Built from live state, it stamps
 * today's date; built from JSON, it reads the same keys that parseToJson writes.
 * getCurrentIndexPage rescales the saved index through the DisplayUtils proportion helpers when
 * the page count has changed.
 */
package melnevex.lib.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkEpubInfo {
	
	private static final String CHAPTER = "Chapter";
	private static final String INDEX = "Index";
	private static final String FONTSIZE = "Fonsize";
	private static final String TITLECHAPTER = "titleChapter";
	private static final String MODIFIEDATE = "MODIFIEDDATE";
	private static final String PAGECOUNT = "PageCount";
	private static final String PROPORTION = "Proportion";
	
	private int _chapter;
	private int _index;
	private int _pageCount;
	private int _fontSize;
	private String _titleChapter;
	private String _modifiedDate;
	
	/**
	 * The modified date comes from the current clock, so two bookmarks made on the same day get
	 * identical date text.
	 */
	public BookMarkEpubInfo(int chapter , int index , int fontsize , int pageCount , String tmp_title_resume_chapter) {
		_chapter = chapter;
		_index = index;
		_pageCount = pageCount;
		_fontSize = fontsize;
		_titleChapter = tmp_title_resume_chapter;
		saveDate();
	}
	/**
	 * Keys are read in order and the first missing one ends the try, so fields after it keep 0 or
	 * null. PageCount comes last, so a record without it still restores chapter and index.
	 */
	public BookMarkEpubInfo(JSONObject jobj) {
		try {
			_chapter = jobj.getInt(CHAPTER);
			_index = jobj.getInt(INDEX);
			_fontSize = jobj.getInt(FONTSIZE);
			_titleChapter = jobj.getString(TITLECHAPTER);
			_modifiedDate = jobj.getString(MODIFIEDATE);
			_pageCount = jobj.getInt(PAGECOUNT);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the day, the full month name and the year in the default locale. The text is kept
	 * only for display and serialisation and is never parsed back into a Date here.
	 */
	private void saveDate() {
		Date currentDatetime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
		_modifiedDate = formatter.format(currentDatetime);
	}
	
	public int getChapter() {
		return _chapter;
	}
	
	/**
	 * With an equal page count the result is _index - 1, matching getSourceIndex. Otherwise the
	 * rescaled value is truncated to an int, and a result of 0 is replaced by 1.
	 */
	public int getCurrentIndexPage(int pCurrentPage) {
		if(_pageCount == pCurrentPage){
			return (_index - 1);
		}
		// map the saved position onto the current page count
		double curProportion = DisplayUtils.getProportion(_index, _pageCount);
		double currentPage = DisplayUtils.getPageFromProportion(curProportion, pCurrentPage);
		return ((currentPage != 0) ? (int) currentPage  : 1);
	}

	public int getFontSize() {
		return _fontSize;
	}
	
	public int getIndex() {
		return _index;
	}
	
	public String getModifiedDate() {
		return _modifiedDate;
	}

	public int getRememberPageCount() {
		return _pageCount;
	}

	public int getSourceIndex(){
		return (_index - 1);
	}
	
	public String getTitleChapter() {
		return _titleChapter;
	}
	
	public JSONObject parseToJson(){
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(CHAPTER, _chapter);
			jObject.put(INDEX, _index);
			jObject.put(FONTSIZE, _fontSize);
			jObject.put(TITLECHAPTER, _titleChapter);
			jObject.put(MODIFIEDATE, _modifiedDate);
			jObject.put(PAGECOUNT, _pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jObject;
		
	}

	@Override
	public String toString() {
		return "BookMarkEpubInfo [_chapter=" + _chapter + ", _index=" + _index
				+ ", _fontSize=" + _fontSize + ", _titleChapter="
				+ _titleChapter + ", _modifiedDate=" + _modifiedDate
				+ ", _pageCount=" + _pageCount + "]";
	}

}
