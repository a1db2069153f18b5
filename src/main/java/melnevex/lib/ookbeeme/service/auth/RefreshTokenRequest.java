/*
 * Builds a token refresh body from the stored refresh token, an app code, a device id and a
 * platform name, posts it through the header-bearing REST template and maps the reply into an
 * AuthorRest. setAppCode must be called before the request runs for its value to be sent.
 */
package melnevex.lib.ookbeeme.service.auth;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.ookbeeme.service.account2.AppVersionRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ShareAndFileUtils;

public class RefreshTokenRequest extends AppVersionRequest<AuthorRest> {

	private String refreshToken;
	private String appCode;

	public RefreshTokenRequest(String url,String refreshToken) {
		super(url, AuthorRest.class);
		this.refreshToken = refreshToken;
	}
	
    @Override
    public AuthorRest loadDataFromNetwork() throws Exception {
    	
    	Map<String,Object> properties = new HashMap<String, Object>();
    	properties.put("refreshToken", refreshToken);
    	// TextUtils.isEmpty treats null and "" alike, so either one falls back to the data file
    	// name from AppConfig.
    	if(!TextUtils.isEmpty(appCode))
    	{
    		properties.put("appCode", appCode);
    	}
    	else
    	{
    		properties.put("appCode", AppConfig.getInstance().getDataFileName());
    	}

        properties.put("deviceId", ShareAndFileUtils.getDevaPath());
        properties.put("platform", AppUtils.getDeviceName());
    	return this.getCustomHeaderRest().postForObject(getUrl(), properties, AuthorRest.class);
    }
    
    public void setAppCode(String appCode)
    {
    	this.appCode = appCode;
    }
}
