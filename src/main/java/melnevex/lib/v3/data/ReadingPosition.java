/*
 * Records a place in a chaptered text as chapter, index, font size, page count, title and a
 * modification date kept only as display text. Positions built in code stamp the current day.
 * Positions read from JSON keep the stored text. ChapterList groups them by chapter and looks them
 * up by index.
 */
package melnevex.lib.v3.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingPosition {

  private static final String
    CHAPTER_KEY = "Chapter",
    INDEX_KEY = "Index",
    FONT_SIZE_KEY = "Fonsize",
    TITLE_KEY = "titleChapter",
    MODIFIED_DATE_KEY = "MODIFIEDDATE",
    PAGE_COUNT_KEY = "PageCount";

  private int index;
  private int chapter;
  private String title;
  private int fontSize;
  private int pageCount;
  private String modifiedDate;

  public ReadingPosition(int chapter, int index, int fontSize, int pageCount,
                         String title) {
    this.chapter = chapter;
    this.index = index;
    this.pageCount = pageCount;
    this.fontSize = fontSize;
    this.title = title;

    stampModifiedDate();
  }

  private void stampModifiedDate() {
    Date now = new Date(System.currentTimeMillis());
    // The pattern gives a two-digit day, the full month name in the default locale, and the year.
    // The text is stored as is and never parsed back.
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    this.modifiedDate = sdf.format(now);
  }

  public int getChapter() {
    return chapter;
  }

  public int getIndex() {
    return index;
  }

  public String getModifiedDate() {
    return modifiedDate;
  }

  public int getPageCount() {
    return pageCount;
  }

  /**
   * Simply index minus one with no lower bound, so index 0 gives -1.
   */
  public int getPreviousIndex() {
    return index - 1;
  }

  public String getTitle() {
    return title;
  }

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    try {
      obj.put(CHAPTER_KEY, chapter);
      obj.put(INDEX_KEY, index);
      obj.put(FONT_SIZE_KEY, fontSize);
      obj.put(TITLE_KEY, title);
      obj.put(MODIFIED_DATE_KEY, modifiedDate);
      obj.put(PAGE_COUNT_KEY, pageCount);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj;
  }

  /**
   * Keys are read in order, and a missing one leaves later fields at 0 or null. modifiedDate is
   * taken from the stored text rather than restamped.
   */
  public ReadingPosition(JSONObject obj) {
    try {
      this.chapter = obj.getInt(CHAPTER_KEY);
      this.index = obj.getInt(INDEX_KEY);
      this.fontSize = obj.getInt(FONT_SIZE_KEY);
      this.title = obj.getString(TITLE_KEY);
      this.modifiedDate = obj.getString(MODIFIED_DATE_KEY);
      this.pageCount = obj.getInt(PAGE_COUNT_KEY);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
