/*
 * Parses one reserved item from JSON into string fields and a claimable flag, which are set once
 * in the constructor and read back through getters.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveItemInfo {
	private String _itemCode;
	private String _bookCode;
	private String _name;
	private String _description;
	private String _coverUrl;
	private String _isbn;
	private String _itemType;
	private String _reserveDate;
	private String _claimValidDate;
	/**
	 * Kept as the raw JSON string, not converted to a number.
	 */
	private String _remainingPeople;
	private boolean _isClamable;
	
	/**
	 * Every key is required and read in sequence, and the first missing or mistyped key silently
	 * stops parsing. For example, a missing CoverUrl leaves CoverUrl, ISBN, both dates,
	 * RemainingPeople and ItemType null and the flag false. IsClaimable must be a JSON boolean or
	 * the string "true"/"false" for getBoolean to accept it.
	 */
	public ReserveItemInfo(JSONObject obj) {
		try {
			this._itemCode = obj.getString("ItemCode");
			this._bookCode = obj.getString("BookCode");
			this._name = obj.getString("Name");
			this._description = obj.getString("Description");
			this._coverUrl = obj.getString("CoverUrl");
			this._isbn = obj.getString("ISBN");
			this._reserveDate = obj.getString("ReserveDate");
			this._claimValidDate = obj.getString("ClaimValidDate");
			this._remainingPeople = obj.getString("RemainingPeople");
			this._isClamable = obj.getBoolean("IsClaimable");
			this._itemType = obj.getString("ItemType");
		} catch(JSONException e) {}
	}

	public String getBookCode() {
		return _bookCode;
	}

	public String getClaimValidDate() {
		return _claimValidDate;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}

	public String getDescription() {
		return _description;
	}

	public String getISBN() {
		return _isbn;
	}

	public String getItemCode() {
		return _itemCode;
	}

	public String getName() {
		return _name;
	}

	public String getRemainingPeople() {
		return _remainingPeople;
	}

	public String getReserveDate() {
		return _reserveDate;
	}
}
