/*
 * Builds a PaymentCelcomInfo from the nested "d" object of a JSON response. When "d" is absent, it
 * returns an empty model from the no-argument constructor instead.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCelcomConverter extends JsonConverter<PaymentCelcomInfo> {
    @Override
    protected PaymentCelcomInfo parseCore(JSONObject json) throws JSONException {
        PaymentCelcomInfo pay = null;
        if (json.has("d")) {
            try {
                // A "d" that exists but is not an object is printed and leaves the result null.
                JSONObject jsonObj = json.getJSONObject("d");
                pay = new PaymentCelcomInfo(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            pay = new PaymentCelcomInfo();
        }
        return pay;
    }
}
