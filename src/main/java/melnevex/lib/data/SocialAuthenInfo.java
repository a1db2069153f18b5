/*
 * Holds social-login credentials and signs them. getSignature hashes the secret code, access token
 * and salt with SHA-256 and returns the hex form of the digest.
 */
package melnevex.lib.data;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import melnevex.lib.EncodingUtils2;
import melnevex.lib.download.ServiceClient;

public class SocialAuthenInfo {
	private String _accessToken;
	private String _secretCode;
	private String _salt;
	private ServiceClient.LoginMethod _loginType;
	
	public SocialAuthenInfo(String salt, String accessToken, String secretCode, ServiceClient.LoginMethod loginType) {
		_salt = salt;
		_accessToken = accessToken;
		_secretCode = secretCode;
		_loginType = loginType;
	}
	
	/**
	 * Returns an empty string if SHA-256 or UTF-8 is unavailable, although both are required on
	 * every Java platform.
	 */
	private String computeHash(String value) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
			byte[] bytes = md.digest(value.getBytes("UTF-8"));
			return EncodingUtils2.toHexString(bytes);
		}catch(NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	
	}

	private String getFullDetail() {
		// Order and separator matter for the signature: secret s, token t and salt x give s|t|x,
		// and a null field prints as null.
		return String.format("%s|%s|%s", _secretCode, _accessToken, _salt);
	}
	
	public String getAccessToken() {
		return _accessToken; 
	}
	
	public String getSecretCode() {
		return _secretCode;
	}
	
	public String getSignature() {
		String str = computeHash(getFullDetail());
		return str;
	}
}
