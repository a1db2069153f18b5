package melnevex.lib.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarksInfo {

	/* Field of bookMarks */
	private static final String INDEX = "sourceIndex";

	private static final String PRESENTINDEX = "presentIndex";

	private static final String SAVENAME = "SaveName";

	private static final String MARKDATE = "MarkDate";

	/* index of page */
	private int _sourceIndex;

	private int _presentIndex;

	/* name of BookMarks */
	private String _saveName;

	/* Date of bookMarks */
	private Date _markDate;

	/* for editing bookmarks */
	private boolean isEdit;

	/* BookMarks constuctor */
	public BookMarksInfo(JSONObject aData) {
		// Fields are read in order and any failure is caught, so a bad entry leaves the later
		// fields at their defaults (0 or null) instead of throwing.
		try {
			_sourceIndex = aData.getInt(INDEX);

			_presentIndex = aData.getInt(PRESENTINDEX);

			_saveName = aData.getString(SAVENAME);

			String dateArray = aData.getString(MARKDATE);

			// The pattern uses "HH", the 24-hour field, so an afternoon time reads back as written;
			// this format must match parseToJson.
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			_markDate = dfm.parse(dateArray);
		} catch (Exception e) {
			System.out.println("error parseing bookmark");
		}

	}

	public BookMarksInfo(int aSourceIndex, int aPresentIndex, String apSaveName) {
		_sourceIndex = aSourceIndex;

		_presentIndex = aPresentIndex;

		_saveName = apSaveName;

		SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try {
			// Formatting then parsing drops the milliseconds, so a new mark holds the same value
			// it will have after a JSON round trip.
			_markDate = dfm.parse(dfm.format(new Date(System
					.currentTimeMillis())));
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public void changeName(String apName) {
		_saveName = apName;
	}

	public Date getDate() {
		return _markDate;
	}

	public int getPresentInfex() {
		return _presentIndex;
	}

	public String getSaveName() {
		return _saveName;
	}

	public int getSourceIndex() {
		return _sourceIndex;
	}

	public boolean isEdit() {
		return isEdit;
	}

	/*
	 * use for parsing value from BookMarksInfo object to JSONobject
	 */
	public JSONObject parseToJson() {

		JSONObject apResult = new JSONObject();

		try {
			apResult.put(INDEX, _sourceIndex);
			apResult.put(PRESENTINDEX, _presentIndex);
			apResult.put(SAVENAME, _saveName);

			// Same pattern as the constructors; changing one without the others makes stored dates
			// unreadable.
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			// _markDate stays null if parsing failed in the JSON constructor; the date is then
			// left out.
			if (_markDate != null) {
				String str = dfm.format(_markDate);

				apResult.put(MARKDATE, str);
			}

		} catch (JSONException e) {
			System.out.println("error parseing bookmark");
		}
		return apResult;
	}

	public void setIsedit(boolean aIsEdit) {
		isEdit = aIsEdit;
	}
}
