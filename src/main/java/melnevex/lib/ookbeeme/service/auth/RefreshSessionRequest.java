/*
 * Posts the stored refresh token as a one-field JSON map under the key refreshToken to the given
 * URL. It uses the header-bearing REST template from AppVersionRequest and maps the reply into a
 * RefreshSessionResponse.
 */
package melnevex.lib.ookbeeme.service.auth;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AppVersionRequest;
import melnevex.lib.ookbeeme.service.account2.response.RefreshSessionResponse;

public class RefreshSessionRequest extends AppVersionRequest<RefreshSessionResponse> {

	private String refreshToken;
	private String appCode;
	
	public RefreshSessionRequest(String url,String refreshToken) {
		super(url, RefreshSessionResponse.class);
		this.refreshToken = refreshToken;
	}
	
    @Override
    public RefreshSessionResponse loadDataFromNetwork() throws Exception {
    	
    	Map<String,Object> properties = new HashMap<String, Object>();
    	properties.put("refreshToken", refreshToken);
    	
    	// Any exception from postForObject reaches the caller unchanged.
    	return this.getCustomHeaderRest().postForObject(getUrl(), properties, RefreshSessionResponse.class);
    }
    
    public void setAppCode(String appCode)
    {
    	this.appCode = appCode;
    }
}
