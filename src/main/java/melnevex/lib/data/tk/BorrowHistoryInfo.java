/*
 * Builds a read-only borrow record from one JSON object; the constructor is the only place the
 * fields are set, and the getters just return them.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowHistoryInfo {
	private String _bookCode;
	private String _bookName;
	private String _borrowDate;
	private String _returnDate;
	private String _bookType;
	
	/**
	 * BookCode and BookName use getString, which throws when the key is absent, so a missing
	 * BookCode leaves every field null; the date and type keys use optString and become "" when
	 * absent.
	 */
	public BorrowHistoryInfo(JSONObject obj) {
		try {
			this._bookCode = obj.getString("BookCode");
			this._bookName = obj.getString("BookName");
			this._borrowDate = obj.optString("BorrowDateStr");
			this._returnDate = obj.optString("ReturnDateString");
			this._bookType = obj.optString("BookType");
		} catch(JSONException e) {}
	}

	public String getBookName() {
		return _bookName;
	}

	public String getBookType() {
		return _bookType;
	}

	public String getBorrowDate() {
		return _borrowDate;
	}

	public String getCode() {
		return _bookCode;
	}

	public String getReturnDate() {
		return _returnDate;
	}

	
}
