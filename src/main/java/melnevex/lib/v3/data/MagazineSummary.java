/*
 * Carries a magazine's code, name and remaining issue count, read from and written to JSON under
 * the same three keys. JSON errors are ignored silently.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineSummary {

  private String magazineCode;
  private String magazineName;
  private int remainingIssueCount;
  
  private static final String
      MAGAZINE_CODE_KEY = "MagazineCode",
      MAGAZINE_NAME_KEY = "MagazineName",
      REMAINING_ISSUE_COUNT_KEY = "RemainingIssueCount";
  
  /**
   * Keys are read in order, so a missing MagazineCode leaves all three fields at null or 0. A
   * missing RemainingIssueCount leaves the count at 0 while both strings are set.
   */
  public MagazineSummary(JSONObject jsonObject) {
    try {
      magazineCode = jsonObject.getString(MAGAZINE_CODE_KEY);
      magazineName = jsonObject.getString(MAGAZINE_NAME_KEY);
      remainingIssueCount = jsonObject.getInt(REMAINING_ISSUE_COUNT_KEY);
    } catch (JSONException e) {
    }
  }
  
  public String getMagazineCode() {
    return magazineCode;
  }
  public String getMagazineName() {
    return magazineName;
  }
  public int getRemainingIssueCount() {
    return remainingIssueCount;
  }
  
  /**
   * A null code or name drops its key rather than writing JSON null, so a summary built from
   * incomplete JSON writes fewer keys.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();

    try {
      obj.put(MAGAZINE_CODE_KEY, magazineCode);
      obj.put(MAGAZINE_NAME_KEY, magazineName);
      obj.put(REMAINING_ISSUE_COUNT_KEY, remainingIssueCount);

    } catch (JSONException e) {
    }

    return obj;
  }
  

}
