/*
 * Sends a GET to an already complete URL through the template from getCustomHeaderRest and maps
 * the JSON body to GetCountMessageCore. Token and token version are set on the base class in the
 * constructor, since loadDataFromNetwork adds no headers or parameters itself.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class GetCountMessageJsonRequest  extends BaseRestRequest<GetCountMessageCore>{
	private String mToken;
	private String mAppCode;
	public GetCountMessageJsonRequest(String url,String aAppCode,String aToken,int aTokenVersion) {
		super(url,GetCountMessageCore.class,aAppCode);
		setAuthorzieToken(aToken);
		setTokenVersion(aTokenVersion);
	}
	
	@Override
	public GetCountMessageCore loadDataFromNetwork() throws Exception {
		
		return getCustomHeaderRest().getForObject(getUrl(), GetCountMessageCore.class);
	}
	
}
