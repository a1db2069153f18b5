/*
 * GET request for a message list: the constructor sets token, token version and device id on the
 * base class, and loadDataFromNetwork maps the body at the prebuilt URL to GetMessageCore. Both
 * the anonymous and the user message calls in MeClientMessageAPIServices create it.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class GetMessageJsonRequest  extends BaseRestRequest<GetMessageCore>{
	private String mToken;
	private String mAppCode;
	public GetMessageJsonRequest(String url,String aAppCode,String aToken,int aTokenVersion,String aDeviceId) {
		super(url,GetMessageCore.class,aAppCode);
		setAuthorzieToken(aToken);
		setTokenVersion(aTokenVersion);
		setDeviceId(aDeviceId);
	}
	
	@Override
	public GetMessageCore loadDataFromNetwork() throws Exception {
		
		return getCustomHeaderRest().getForObject(getUrl(), GetMessageCore.class);
	}
	
}
