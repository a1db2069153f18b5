/*
 * Adapts the JSON parser base to coin replies by filling a UserCoins object supplied by the caller
 * instead of building a new one.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.parse.json.JsonParser;

public class AccountResultParser extends JsonParser<UserCoins> {

	private UserCoins result;

	public AccountResultParser(UserCoins result) {
		this.result = result;
	}

	@Override
	protected UserCoins parseObject(JSONObject o) throws JSONException {
		// Each parse hands the reply to the held instance and returns that same instance.
		result.parseCoinResponse(o);
		return result;
	}
}
