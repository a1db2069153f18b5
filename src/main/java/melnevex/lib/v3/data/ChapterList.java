/*
 * Keeps reading positions in three views: an insertion-ordered list, a map from chapter to that
 * chapter's positions, and a map from index to position. add fills all three views. loadFromJson
 * fills only the list and the chapter map, so getChapterByIndex finds loaded positions only after
 * selectChapter has been called for their chapter. remove works through the index map, so it can
 * only remove positions that are visible there.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterList {

  private List<ReadingPosition> items = new ArrayList<ReadingPosition>();
  private Map<Integer, List<ReadingPosition>> byChapter = new HashMap<Integer, List<ReadingPosition>>();
  /**
   * Keyed by index alone, so a second position with the same index replaces the first, even when
   * it comes from a different chapter.
   */
  private Map<Integer, ReadingPosition> byIndex = new HashMap<Integer, ReadingPosition>();

  public void add(ReadingPosition position) {
    int key = position.getChapter();
    items.add(position);
    List<ReadingPosition> chapterList = byChapter.get(position.getChapter());

    if(chapterList == null) {
      chapterList = new ArrayList<ReadingPosition>();
      byChapter.put(key, chapterList);
    }

    chapterList.add(position);
    byIndex.put(position.getIndex(), position);
  }

  public void clear() {
    items.clear();
    byChapter.clear();
    byIndex.clear();
  }

  public ReadingPosition getChapterByIndex(int index) {
    return byIndex.get(index);
  }

  public List<ReadingPosition> getAll() {
    return items;
  }

  /**
   * Appends to what is already held rather than replacing it, so call clear before a reload. A
   * JSON error stops the loop and keeps the elements read before it. A string that is not an array
   * adds nothing.
   */
  public void loadFromJson(String jsonString) {

    try {

      JSONArray arr = new JSONArray(jsonString);

      for (int i = 0, l = arr.length(); i < l; i ++) {
        JSONObject o = arr.getJSONObject(i);
        ReadingPosition rp = new ReadingPosition(o);
        List<ReadingPosition> list = byChapter.get(rp.getChapter());
        if(list == null) {
          list = new ArrayList<ReadingPosition>();
          byChapter.put(rp.getChapter(), list);
        }
        list.add(rp);
        items.add(rp);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  public void selectChapter(int chapter) {
    List<ReadingPosition> positions = byChapter.get(chapter);

    // The map is replaced even when the chapter is unknown. selectChapter(7) with no chapter 7
    // makes every getChapterByIndex return null.
    byIndex.clear();
    byIndex = new HashMap<Integer, ReadingPosition>();

    if(positions == null) {
      return;
    }

    for (ReadingPosition readingPosition : positions) {
      byIndex.put(readingPosition.getIndex(), readingPosition);
    }
  }

  /**
   * The lookup is by the argument's index, not by identity, so the entry removed is whatever is
   * stored under that index. The method returns false when that index is not in the current map.
   */
  public boolean remove(ReadingPosition position) {
    ReadingPosition pos = byIndex.remove(position.getIndex());
    if(pos != null) {
      items.remove(pos);
      List<ReadingPosition> posList = byChapter.get(pos.getChapter());
      if(posList != null) {
        posList.remove(pos);
      }
      return true;
    }
    return false;
  }
}
