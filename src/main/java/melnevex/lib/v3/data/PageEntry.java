/*
 * Holds one page's index, id, page name and title under lowercase JSON keys. BookContent stores a
 * list of these and uses toJson and the JSON constructor for each element. Errors are swallowed
 * silently.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PageEntry {

  private static final String
    INDEX_KEY = "index",
    ID_KEY = "id",
    PAGE_NAME_KEY = "pagename",
    TITLE_KEY = "title";

  private int index;
  private String pageName;
  private String id;
  private String title;

  public PageEntry(int index, String id, String pageName, String title) {
    this.index = index;
    this.id = id;
    this.pageName = pageName;
    this.title = title;
  }

  public String getId() {
    return id;
  }

  public int getIndex() {
    return index;
  }

  public String getPageName() {
    return pageName;
  }

  public String getTitle() {
    return title;
  }

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();

    try {
      obj.put(INDEX_KEY, index);
      obj.put(ID_KEY, id);
      obj.put(PAGE_NAME_KEY, pageName);
      obj.put(TITLE_KEY, title);
    } catch (JSONException e) {
    }
    return obj;
  }

  /**
   * Keys are read in the order index, id, pagename, title, and the first missing one stops
   * reading. With no id, index is set while id, pageName and title stay null.
   */
  public PageEntry(JSONObject java) {
    try {
      this.index = java.getInt(INDEX_KEY);
      this.id = java.getString(ID_KEY);
      this.pageName = java.getString(PAGE_NAME_KEY);
      this.title = java.getString(TITLE_KEY);
    } catch (JSONException e) {
    }

  }
}
