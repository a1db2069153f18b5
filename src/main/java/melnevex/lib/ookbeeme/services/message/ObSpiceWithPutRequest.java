/*
 * Base for requests that send a PUT with no body through Apache HttpClient and return the raw JSON
 * for subclasses to map. getHttp builds the request from the header fields held by
 * BaseRestRequest. executeForJson runs it, unzips the body when the response declares gzip,
 * decodes it as UTF-8 and parses it.
 */
package melnevex.lib.ookbeeme.services.message;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ShareAndFileUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class ObSpiceWithPutRequest <T> extends BaseRestRequest<T>{
	

	private HttpPut getHttp() {
		
		
		HttpPut put = new HttpPut(getUrl());
		// Each header is added only when its value is set: token "abc" becomes Authorization:
		// Token token="abc", and a token version of 0 or less is left out.
		if (mAuthorizeToken!=null) {
			put.addHeader("Authorization","Token token=\""+mAuthorizeToken+"\"");
		}
		if (mAppCode!=null) {
			put.addHeader("Melnevex-AppCode", mAppCode);
		}
		if (mTokenVersion > 0)
			put.addHeader("TokenVersion", "" + mTokenVersion);
		if (mDeviceId!=null)
			put.addHeader("DeviceId", mDeviceId);
		return put;
	}
	
	private boolean isResultGzip(HttpEntity aEntity) {
		Header contentEncoding = aEntity.getContentEncoding();
		if (contentEncoding==null)
			return false;
		String value = contentEncoding.getValue();
		return (value!=null && value.equals("gzip"));
	}
	
	public ObSpiceWithPutRequest(String url, Class<T> clazz,String aAppCode) {
		super(url, clazz, aAppCode);
	}
	
	

	/**
	 * Only status 200 is accepted; any other code, other 2xx included, ends in an Exception with
	 * no message. A new client is made on each call.
	 */
	protected JSONObject executeForJson() throws Exception{
		DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(getHttp());
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        	HttpEntity entity = httpResponse.getEntity();
	    	InputStream inputStream = entity.getContent();
			if (isResultGzip(entity))
				inputStream = new GZIPInputStream(inputStream);
			byte[] bData = ShareAndFileUtils.readAllBytes(inputStream);
	        inputStream.close();
	        String result = new String(bData, "UTF-8");
	        JSONObject json = new JSONObject(result);
	        return json;
        }
        throw new Exception();
        
	}

}
