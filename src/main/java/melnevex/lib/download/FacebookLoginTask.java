/*
 * A TaskRequest typed for AuthenUserInfo that holds the Activity and ServiceClient given to its
 * constructor and exposes an access token.
 */
package melnevex.lib.download;

import android.app.Activity;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.AuthenUserInfo;

public class FacebookLoginTask extends TaskRequest<AuthenUserInfo>{
	
	private Activity activity;
	private ServiceClient service;
	private TaskRequest<AuthenUserInfo> loginListener;
	private String accessToken;
	
	public FacebookLoginTask(Activity activity, ServiceClient service){
		
		this.activity = activity;
		this.service = service;
		
	}
	
	@Override
	protected void onCancel() {
		
	}
	
	/**
	 * Joins a fixed prefix, the uuid and the token with | and hashes the result through
	 * ShareAndFileUtils.hashSha256.
	 */
	private String hashCredentials(String uuid, String token){
		return ShareAndFileUtils.hashSha256("HASH_SALT_PLACEHOLDER|" + uuid + "|" + token);
	}
	
	public String getAccessToken(){
		return accessToken;
	}

	@Override
	protected void onStart() {
		
	}
	
}
