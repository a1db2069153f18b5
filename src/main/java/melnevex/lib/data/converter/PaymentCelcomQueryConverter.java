/*
 * Builds a PaymentCelcomQueryInfo, using the no-argument constructor when the response lacks "d"
 * and otherwise passing the whole response, not just "d", to the model.
 */
package melnevex.lib.data.converter;

import melnevex.lib.data.PaymentCelcomQueryInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCelcomQueryConverter extends JsonConverter<PaymentCelcomQueryInfo> {
    @Override
    protected PaymentCelcomQueryInfo parseCore(JSONObject json) throws JSONException {
        PaymentCelcomQueryInfo pay;
        if (json.has("d")) {
            pay = new PaymentCelcomQueryInfo(json);
        } else {
            pay = new PaymentCelcomQueryInfo();
        }
        return pay;
    }
}
