/*
 * Fetches notifications with a GET built on BaseRestSpiceRequest rather than BaseRestRequest,
 * keeping app code and token in its own fields. loadDataFromNetwork passes them to getForObject as
 * the named URI variables "AppCode" and "TokenKey", which only change the request if the URL holds
 * matching {AppCode} and {TokenKey} placeholders.
 */
package melnevex.lib.ookbeeme.services.message;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class GetGetNotificationsInfoJsonRequest extends BaseRestSpiceRequest<GetNotificationsCore>{
	private String mAppCode;
	private String mToken;
	public GetGetNotificationsInfoJsonRequest(String url,String aAppCode,String aToken) {
		super(url,GetNotificationsCore.class);
		mAppCode = aAppCode;
		mToken = aToken;
	}
	
	@Override
	public GetNotificationsCore loadDataFromNetwork() throws Exception {
		Map<String,String> p = new HashMap<String, String>();
		p.put("AppCode", mAppCode);
		p.put("TokenKey", mToken);
		return getCustomHeaderRest().getForObject(getUrl(),GetNotificationsCore.class,p);
	}
	
}
