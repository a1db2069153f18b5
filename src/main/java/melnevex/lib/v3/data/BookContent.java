/*
 * Holds a book's title and its ordered pages, and turns them into and out of a JSON object with
 * the pages as an array under ListHtmlContent. Each array element is written by PageEntry's toJson
 * and read back by its JSON constructor. JSON errors are printed and swallowed, so a partly read
 * book keeps whatever was parsed before the failure.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContent {

  private static final String
     BOOK_TITLE_KEY = "bookTitle",
     LIST_HTML_CONTENT_KEY = "ListHtmlContent";

  private List<PageEntry> pages = new ArrayList<PageEntry>();
  private String title;

  public BookContent(){};

  public void addPage(PageEntry pageEntry) {
    pages.add(pageEntry);
  }

  public String getTitle() {
    return title;
  }
  public List<PageEntry> getPages() {
    return pages;
  }
  public JSONObject toJson() {

    JSONObject obj = new JSONObject();
    try {
      // A null title drops the key instead of writing JSON null, and reading that JSON back then
      // fails at bookTitle before any page is loaded.
      obj.put(BOOK_TITLE_KEY, title);

      JSONArray arr = new JSONArray();
      for (PageEntry entry : pages) {
        arr.put(entry.toJson());
      }

      obj.put(LIST_HTML_CONTENT_KEY, arr);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * If bookTitle or ListHtmlContent is missing, getString or getJSONArray throws before the loop,
   * so the book keeps an empty page list. A bad element stops the loop and keeps the pages read
   * before it.
   */
  public BookContent(JSONObject java) {
   try {
     title = java.getString(BOOK_TITLE_KEY);
     JSONArray arr = java.getJSONArray(LIST_HTML_CONTENT_KEY);
     for (int i = 0; i < arr.length(); i ++) {
        pages.add(new PageEntry(arr.getJSONObject(i)));
     }
   } catch (JSONException e) {
     e.printStackTrace();
   }
  }
}
