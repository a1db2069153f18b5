/*
 * Holds one table-of-contents entry: its position, id, page name and title. parseToJson and the
 * JSON constructor use the same lowercase keys, so an entry round-trips through JSON.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the class represent for information of one table of content in the book.
 */
public class TOCItemInfo {

	private static final String INDEX = "index";
	private static final String ID = "id";
	private static final String PAGENAME = "pagename";
	private static final String TITLE = "title";
	private int _index;
	private String _id;
	private String _pageName;
	private String _title;

	public TOCItemInfo(int index, String id, String pageName, String title) {
		_index = index;
		_id = id;
		_pageName = pageName;
		_title = title;
	}

	public String getId() {
		return _id;
	}

	public int getIndex() {
		return _index;
	}

	public String getPageName() {
		return _pageName;
	}

	public String getTitle() {
		return _title;
	}

	public JSONObject parseToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(INDEX, _index);
			json.put(ID, _id);
			json.put(PAGENAME, _pageName);
			json.put(TITLE, _title);
		} catch (JSONException e) {
		}
		return json;
	}

	public TOCItemInfo(JSONObject json) {
		try {
			// Fields are read in this order and a JSONException is caught and ignored. A missing
			// key therefore leaves that field and every later one at its default, 0 or null.
			_index = json.getInt(INDEX);
			_id = json.getString(ID);
			_pageName = json.getString(PAGENAME);
			_title = json.getString(TITLE);
		} catch (JSONException e) {
		}
	}

}
