/*
 * Records an EPUB's archive path, the pp and ps strings, and progress and format flags, and
 * converts them to and from JSON under fixed keys. The string constructor reads the keys
 * parseToJson writes. extracted and complete can only be switched on, through their methods.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class EpubInfo {

	private static final String FILEZIP = "fileZip";
	private static final String PP = "pp";
	private static final String PS = "ps";
	private static final String EXTRACT = "extracted";
	private static final String COMPLETE = "complete";
	private static final String ISEPUB3 = "isepub3";
	private static final String PAGEGINATE = "pre-paginated";
	private static final String MEDIA_OVERLAY = "media_overlay";

	private String _fileZip;
	private String _pp;
	private String _ps;
	private boolean _extracted;
	private boolean _complete;
	private boolean isEpub3;
	private boolean isPaginate;
	private boolean mMediaOverlay;

	/**
	 * All flags start false and are switched on by complete, extracted and the setters.
	 */
	public EpubInfo(String aFilePath, String aPP, String aPS) {
		_fileZip = aFilePath;
		_pp = aPP;
		_ps = aPS;
	}

	public void complete() {
		_complete = true;
	}

	public void extracted() {
		_extracted = true;
	}

	public String getFilePath() {
		return _fileZip;
	}

	public String getPP() {
		return _pp;
	}

	public String getPS() {
		return _ps;
	}

	public boolean isComplete() {
		return _complete;
	}

	public boolean isEpub3() {
		return isEpub3;
	}

	public boolean isExtracted() {
		return _extracted;
	}

	public boolean isMediaOverLay() {
		return mMediaOverlay;
	}

	public boolean isPaginate() {
		return isPaginate;
	}

	/**
	 * With org.json, put with a null value removes the key, so a null path, pp or ps is left out
	 * of the result.
	 */
	public JSONObject parseToJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put(FILEZIP, _fileZip);
			jo.put(PP, _pp);
			jo.put(PS, _ps);

			jo.put(EXTRACT, _extracted);
			jo.put(COMPLETE, _complete);

			jo.put(ISEPUB3, isEpub3);

			jo.put(MEDIA_OVERLAY, mMediaOverlay);

			// Stored under the key "pre-paginated", unlike the field name.
			jo.put(PAGEGINATE, isPaginate);
		} catch (JSONException e) {
		}
		return jo;
	}

	public void setIsEpub3(boolean aIsEpub3) {
		this.isEpub3 = aIsEpub3;
	}

	public void setMediaOverlay() {
		mMediaOverlay = true;
	}

	public void setPageginate() {
		isPaginate = true;
	}

	/**
	 * fileZip, pp, ps, extracted and complete are required: if one is missing, reading stops there
	 * and that field and later ones keep their defaults. The three format flags are optional and
	 * default to false, so records without them still load.
	 */
	public EpubInfo(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			_fileZip = jo.getString(FILEZIP);
			_pp = jo.getString(PP);
			_ps = jo.getString(PS);
			_extracted = jo.getBoolean(EXTRACT);
			_complete = jo.getBoolean(COMPLETE);

			isEpub3 = jo.optBoolean(ISEPUB3);

			mMediaOverlay = jo.optBoolean(MEDIA_OVERLAY, false);

			isPaginate = jo.optBoolean(PAGEGINATE, false);
		} catch (JSONException e) {
		}
	}
}
