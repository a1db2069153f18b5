/*
 * Sends a JSON body with Apache HttpClient and returns the reply parsed as a JSONObject. A
 * subclass stores the body with setJsonObject and then calls executeForJson. That method builds a
 * DeleteRequest for getUrl() carrying the inherited header fields and executes it. It rejects any
 * status but 200, and unzips the body when the response entity reports gzip encoding.
 */
package melnevex.lib.ookbeeme.service;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import melnevex.lib.ShareAndFileUtils;

/**
 * request for service post json
 * 
 * 
 */

public abstract class BasePostJsonRequest<T> extends BaseRestRequest<T> {

	/**
	 * Body to send; it must be set through setJsonObject before executeForJson runs, or
	 * mObj.toString() throws a NullPointerException.
	 */
	private JSONObject mObj;

	public BasePostJsonRequest(String url, Class<T> clazz, String appCode) {
		super(url, clazz, appCode);
	}

	private DeleteRequest getHttpData(HttpEntity entity) {
		DeleteRequest httpRequest = new DeleteRequest(getUrl());

		// Each optional header is sent only when its field is set, so a token version of 0 or a
		// null token, app code or device id leaves that header out.
		if (mAuthorizeToken != null) {
			httpRequest.addHeader("Authorization", "Token token=\"" + mAuthorizeToken + "\"");
		}
		if (mAppCode != null) {
			httpRequest.addHeader("Melnevex-AppCode", mAppCode);
		}
		if (mTokenVersion > 0) {
			httpRequest.addHeader("TokenVersion", "" + mTokenVersion);
		}
		if (mDeviceId != null) {
			httpRequest.addHeader("DeviceId", mDeviceId);
		}

		httpRequest.setHeader("Accept", "application/json");
		httpRequest.setHeader("Content-type", "application/json");
		// Asking for gzip lets the server compress the reply, which isResultGzip then detects from
		// the response entity.
		httpRequest.setHeader("Accept-Encoding", "gzip");
		httpRequest.setEntity(entity);
		return httpRequest;
	}

	/**
	 * Returns false when the entity has no Content-Encoding header or that header has no value;
	 * only the exact value gzip returns true.
	 */
	private boolean isResultGzip(HttpEntity entity) {
		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding == null) {
			return false;
		}

		String contentEncodingType = contentEncoding.getValue();
		if (contentEncodingType == null) {
			return false;
		}

		return contentEncodingType.equals("gzip");
	}

	protected JSONObject executeForJson() throws Exception {
		// A new client is created for every call.
		HttpClient client = new DefaultHttpClient();
		DeleteRequest request = getHttpData(new StringEntity(mObj.toString(), "UTF-8"));

		HttpResponse response = client.execute(request);

		// Any status other than 200 ends the call with a plain Exception before the body is read.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception();
		}

		HttpEntity responseEntity = response.getEntity();
		InputStream responseInputStream = responseEntity.getContent();
		if (isResultGzip(responseEntity)) {
			responseInputStream = new GZIPInputStream(responseInputStream);
		}

		byte[] dataByteArray = ShareAndFileUtils.readAllBytes(responseInputStream);
		responseInputStream.close();
		String data;
		try {
			// The bytes are decoded as UTF-8 after any gunzip; a body that is not a JSON object
			// makes the JSONObject constructor throw.
			data = new String(dataByteArray, "UTF-8");
			return new JSONObject(data);
		} catch (UnsupportedEncodingException e) {
			throw e;
		}
	}

	protected void setJsonObject(JSONObject obj) {
		mObj = obj;
	}

}
