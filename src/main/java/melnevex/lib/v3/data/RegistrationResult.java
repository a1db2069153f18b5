/*
 * Reads the result of one of two calls by unwrapping a RegisterNewUserResult or ConfirmTACResult
 * object and taking its Message and ResultCode. Success means a ResultCode of 0.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationResult {

  private int resultCode;
  private String message;

  public RegistrationResult(JSONObject obj) {

    JSONObject refined = obj;

    // When neither key is present, message stays null and resultCode stays 0, so isSuccess returns
    // true. If the inner value is not an object, refined stays the outer object and is read from
    // directly.
    if(obj.has("RegisterNewUserResult")) {
      try {
        refined = obj.getJSONObject("RegisterNewUserResult");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      this.message = refined.optString("Message");
      // A missing ResultCode gives -1, so an absent code does not count as success.
      this.resultCode = refined.optInt("ResultCode",-1);
    }

    else if(obj.has("ConfirmTACResult")) {
      try {
        refined = obj.getJSONObject("ConfirmTACResult");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      this.message = refined.optString("Message");
      this.resultCode = refined.optInt("ResultCode",-1);
      }
  }

  public String getMessage() {
    return message;
  }
  public boolean isSuccess() {
    return resultCode == 0;
  }
}
