/*
 * Holds a user's coin balance. It is read either from a stored object with username and Coins
 * keys, or from a response wrapped under d that also carries Message and ResultCode. toJson writes
 * only username and coins, so message and result code are lost on a save.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCoins {

  private static final String
    USERNAME_KEY = "username",
    COINS_KEY = "Coins";

  private int resultCode;
  private String message;

  private int coins;
  private String username;

  /**
   * A missing username stops reading before Coins, leaving coins at 0. Errors are ignored.
   */
  public UserCoins(JSONObject jsonObject) {
      try {
        this.username = jsonObject.getString(USERNAME_KEY);
        this.coins = jsonObject.getInt(COINS_KEY);
      } catch (JSONException e) {
      }
  }

  public UserCoins(String username) {
    this.username = username;
  }

  public int getCoins() {
    return coins;
  }

  public String getMessage() {
    return message;
  }


  public int getResultCode() {
    return resultCode;
  }

  public String getUsername() {
    return username;
  }


  public JSONObject toJson() {

    JSONObject result = new JSONObject();

    try {
      result.put(USERNAME_KEY, this.username);
      result.put(COINS_KEY, this.coins);
    } catch (JSONException e) {
    }

    return result;
  }

  public void setCoins(int coins) {
    this.coins = coins;
  }

  /**
   * Fields are set in the order Coins, Message, ResultCode. A response missing Message updates
   * coins but keeps the earlier message and result code, and a missing d changes nothing.
   */
  public void parseCoinResponse(JSONObject obj) {
    JSONObject d = null;

    try {
      d = obj.getJSONObject("d");
      this.coins = d.getInt("Coins");
      this.message = d.getString("Message");
      this.resultCode = d.getInt("ResultCode");
    } catch (JSONException e) {
    }

  }
}
