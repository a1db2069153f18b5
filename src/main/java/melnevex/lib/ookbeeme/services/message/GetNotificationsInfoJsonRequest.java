/*
 * GET request for a user's notifications, set up like GetMessageJsonRequest with token, token
 * version and device id and mapped to GetNotificationsCore. The URL, holding date, type and limit,
 * comes prebuilt from MeClientMessageAPIServices.requestGetUserNotificationsInfo.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class GetNotificationsInfoJsonRequest  extends BaseRestRequest<GetNotificationsCore>{
	private String mToken;
	private String mAppCode;
	public GetNotificationsInfoJsonRequest(String url,String aAppCode,String aToken,int aTokenVersion,String aDeviceId) {
		super(url,GetNotificationsCore.class,aAppCode);
		setAuthorzieToken(aToken);
		setTokenVersion(aTokenVersion);
		setDeviceId(aDeviceId);
	}
	
	@Override
	public GetNotificationsCore loadDataFromNetwork() throws Exception {
		
		return getCustomHeaderRest().getForObject(getUrl(), GetNotificationsCore.class);
	}
	
}
