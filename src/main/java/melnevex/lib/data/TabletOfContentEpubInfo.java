/*
 * Groups a book title with an ordered list of TOCItemInfo entries and round-trips them through
 * JSON, with the entries stored as an array under ListHtmlContent. Entries come either one at a
 * time from addTOCInfo or from the JSON constructor. getListHTMLName hands back the list field
 * itself.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabletOfContentEpubInfo {

	private static final String BOOK_TITLE = "bookTitle";
	private static final String LIST_HTML_CONTENT = "ListHtmlContent";
	private String _bookTitle;

	private List<TOCItemInfo> _listHtmlName = new ArrayList<TOCItemInfo>();

	public TabletOfContentEpubInfo() {
	}

	public void addTOCInfo(TOCItemInfo tocinfo) {
		_listHtmlName.add(tocinfo);
	}

	public String getBooKTitle() {
		return _bookTitle;
	}

	public List<TOCItemInfo> getListHTMLName() {
		return _listHtmlName;
	}

	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();

		try {
			json.put(BOOK_TITLE, _bookTitle);
			JSONArray jsonArr = new JSONArray();
			for (TOCItemInfo tocItem : _listHtmlName)
				jsonArr.put(tocItem.parseToJson());

			json.put(LIST_HTML_CONTENT, jsonArr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setBookTitle(String title) {
		_bookTitle = title;
	}

	public TabletOfContentEpubInfo(JSONObject json) {
		try {
			_bookTitle = json.getString(BOOK_TITLE);
			// If the title or the array is missing, the exception is printed and the list stays
			// empty. An error partway through the array keeps the entries added so far.
			JSONArray jsonArr = json.getJSONArray(LIST_HTML_CONTENT);
			for (int i = 0; i < jsonArr.length(); i++) {
				_listHtmlName.add(new TOCItemInfo(jsonArr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
