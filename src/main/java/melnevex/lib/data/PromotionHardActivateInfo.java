/*
 * Holds one promotion record (name, hash, description, image URL, update time), read from or
 * written to JSON under the same five keys. Because the keys match, parseToJson output can be fed
 * back to the JSON constructor. isNew compares a given hash with the stored one.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHardActivateInfo {
	private static final String HASH = "Hash";
	private static final String NAME = "Name";
	private static final String DESCRIPTION = "Description";
	private static final String IMAGE_URL = "ImageUrl";
	private static final String UPDATE_TIME = "UpdateTime";
	
	private String _hash;
	private String _name;
	private String _description;
	private String _image_url;
	private String _update_time;
	
	/**
	 * Fields are read in the order Name, Hash, Description, ImageUrl, UpdateTime. The first
	 * missing key ends reading and leaves that field and all later fields null, yet the object is
	 * still created.
	 */
	public PromotionHardActivateInfo(JSONObject jso) { 
		try {
			_name = jso.getString(NAME);
			_hash = jso.getString(HASH);
			_description = jso.getString(DESCRIPTION);
			_image_url = jso.getString(IMAGE_URL);
			_update_time = jso.getString(UPDATE_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public PromotionHardActivateInfo(String name, String hash, String description, String image_url, String update_time) {
		_name = name;
		_hash = hash;
		_description = description;
		_image_url = image_url;
		_update_time = update_time;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getHash() {
		return _hash;
	}
	
	public String getImageUrl() {
		return _image_url;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getUpdateTime() {
		return _update_time;
	}
	
	/**
	 * Any difference, including letter case, counts as new; the stored hash must not be null.
	 */
	public boolean isNew(String hash) {
		if(!_hash.equals(hash)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null field is left out, since org.json's put removes the key when given null.
	 */
	public JSONObject parseToJson() {
		  JSONObject data =new JSONObject();
		  try {
			  data.put(NAME, _name);
			  data.put(HASH, _hash);
			  data.put(DESCRIPTION, _description);
			  data.put(IMAGE_URL, _image_url);
			  data.put(UPDATE_TIME, _update_time);
		  }catch(JSONException ex) {
			  ex.printStackTrace();
		  }
		  return data;
	}
	
	@Override
	public String toString() {
		return _name+","+_hash;
	}
	
}
