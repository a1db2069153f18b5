/*
 * GET request for sender details, mapped to SenderCore. MeClientMessageAPIServices creates it with
 * no app code or token and version 0, so only the device id carries a value.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class SenderJsonRequest extends BaseRestRequest<SenderCore> {
	public SenderJsonRequest(String url,String aAppCode,String aToken,int aTokenVersion,String aDeviceId) {
		super(url, SenderCore.class,aAppCode);
		setAuthorzieToken(aToken);
		setTokenVersion(aTokenVersion);
		setDeviceId(aDeviceId);
	}
	
	@Override
	public SenderCore loadDataFromNetwork() throws Exception {
		
		return getCustomHeaderRest().getForObject(getUrl(), SenderCore.class);
	}

}
