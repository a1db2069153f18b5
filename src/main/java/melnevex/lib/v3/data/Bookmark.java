/*
 * Stores a saved place as source and present indices, a name and a timestamp, and round-trips them
 * through JSON with the date written as yyyy/MM/dd HH:mm:ss text. Both constructors give dates at
 * whole-second precision, and all three date conversions use the default time zone.
 */
package melnevex.lib.v3.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookmark dates use the 24-hour hour field, so a mark made at 14:00 is written as 14:00 and reads
 * back as 14:00.
 */
public class Bookmark {

  private static final String
  SOURCE_INDEX_KEY = "sourceIndex",
  PRESENT_INDEX_KEY = "presentIndex",
  SAVE_NAME_KEY = "SaveName",
  MARK_DATE_KEY = "MarkDate";

  private int sourceIndex;
  private int presentIndex;
  private String saveName;
  private Date markDate;

  /**
   * Exception is caught broadly, so a missing key or an unparseable date stops reading at that
   * point. Later fields keep 0 or null, and only a message is printed.
   */
  public Bookmark(JSONObject obj) {

   try {
       this.sourceIndex = obj.getInt(SOURCE_INDEX_KEY);
       this.presentIndex = obj.getInt(PRESENT_INDEX_KEY);
       this.saveName = obj.getString(SAVE_NAME_KEY);

       String str = obj.getString(MARK_DATE_KEY);

       // No zone is set, so the default time zone applies, the same as toJson and the other
       // constructor. Text written in one zone and read in another shifts the time.
       SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
       markDate = format.parse(str);
   } catch (Exception e) {
     System.out.println("error parseing bookmark");
   }

  }

  public void setSaveName(String saveName) {
      this.saveName = saveName;
  }

  public Date getMarkDate() {
    return markDate;
  }

  public int getPresentIndex() {
    return presentIndex;
  }

  public String getSaveName() {
    return saveName;
  }

  public int getSourceIndex() {
    return sourceIndex;
  }

  public JSONObject toJson() {

    JSONObject obj = new JSONObject();
    try {
      obj.put(SOURCE_INDEX_KEY, sourceIndex);
      obj.put(PRESENT_INDEX_KEY, presentIndex);
      obj.put(SAVE_NAME_KEY, saveName);
      // The date is omitted when markDate is null, for example after a failed parse; only
      // JSONException is caught.
      if (markDate != null) {
        obj.put(MARK_DATE_KEY, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(markDate));
      }
    } catch (JSONException e) {
      System.out.println("error parseing bookmark");
    }

    return obj;
  }

  public Bookmark(int sourceIndex, int presentIndex, String saveName) {
    this.sourceIndex = sourceIndex;
    this.presentIndex = presentIndex;
    this.saveName = saveName;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    Date now = new Date(System.currentTimeMillis());
    try {
    	// Formatting and then parsing drops milliseconds: a time of 12:00:05.789 becomes
    	// 12:00:05.000, the same precision a bookmark read back from JSON has.
    	this.markDate = sdf.parse(sdf.format(now));
	} catch (ParseException e) {
		e.printStackTrace();
	}
  }
}
