/*
 * Builds a PaysbuyRequestInfo from the object under key d. Success, ReferencCode and ApproveCode
 * are required, and a missing one throws JSONException; ErrorMessage is optional and null when
 * absent.
 */
package melnevex.lib.download;

import melnevex.lib.data.PaysbuyRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PaysbuyRequestParser extends JsonConverter<PaysbuyRequestInfo>
{

	@Override
	protected PaysbuyRequestInfo parseCore(JSONObject ajson) throws JSONException
	{
		JSONObject jobj = ajson.getJSONObject("d");
		boolean success = jobj.getBoolean("Success");
		String referrenceCode = jobj.getString("ReferencCode");
		String approveCode = jobj.getString("ApproveCode");
		String errorMessage = jobj.has("ErrorMessage") ? jobj.optString("ErrorMessage", null) : null;
		
		PaysbuyRequestInfo pbrInfo = new PaysbuyRequestInfo(success);
		pbrInfo.setApproveCode(approveCode);
		pbrInfo.setReferrencCode(referrenceCode);
		pbrInfo.setErrorMessage(errorMessage);
		
		return pbrInfo;
	}


}
