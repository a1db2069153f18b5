/*
 * Reads a magazine's code, revision, hash and sort index from a JSON object and keeps a separately
 * set flag beside them.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineInfo {
	public MetaMagazineInfo(JSONObject json)
	{
		// Keys are read in order and a JSONException stops at the first missing one. For example,
		// a missing Hash keeps code and revision but leaves hash null and sort index 0.
		try {
			_code = json.getString(CODE);
			_revision = json.getInt(REVISION);
			_hash = json.getString(HASH);
			_sortIndex = json.getInt(SORTINDEX);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public String getCode()
	{
		return _code;
	}

	public String getHash()
	{
		return _hash;
	}
	
	public int getRevision()
	{
		return _revision;
	}
	
	public int getSortIndex()
	{
		return _sortIndex;
	}

	public boolean isDisney(){
		return this.isDisney;
	}

	public void setIsDisney(boolean value){
		this.isDisney = value;
	}

	private String _code;
	private static final String CODE = "Code";
	private String _hash;
	private static final String HASH = "Hash";
	private int _revision;
	private static final String REVISION = "Revision";
	private int _sortIndex;
	private static final String SORTINDEX = "SortIndex";
	private boolean isDisney;

}
