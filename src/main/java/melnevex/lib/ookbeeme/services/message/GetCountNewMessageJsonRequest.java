/*
 * GET request for a new-message count: the constructor sets token, token version and device id on
 * the base class, then loadDataFromNetwork fetches the prebuilt URL and maps it to
 * GetCountNewMessageCore. MeClientMessageAPIServices creates it with a null token and version 0
 * for the anonymous count.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class GetCountNewMessageJsonRequest  extends BaseRestRequest<GetCountNewMessageCore>{
	public GetCountNewMessageJsonRequest(String url,String aAppCode,String aToken,int aTokenVersion,String aDeviceId) {
		super(url,GetCountNewMessageCore.class,aAppCode);
		setAuthorzieToken(aToken);
		setTokenVersion(aTokenVersion);
		setDeviceId(aDeviceId);
	}
	
	@Override
	public GetCountNewMessageCore loadDataFromNetwork() throws Exception {
		
		return getCustomHeaderRest().getForObject(getUrl(), GetCountNewMessageCore.class);
	}
	
}
