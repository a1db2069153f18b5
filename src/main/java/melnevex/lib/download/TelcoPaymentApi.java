/*
 * Builds JSON requests to a carrier direct-charging service, one for each remote method named by
 * the constants, all against the base URL. Every call rewrites the phone number by replacing its
 * first character with 66, adds the app code from StorageHelper.folderName and parses the reply
 * with SimpleResultParser. The returned request is not started here. The connection manager, HTTP
 * parameters and cookie store are only holders: they stay null until initHttpParams or
 * setCookieStore is called.
 */
package melnevex.lib.download;

import java.net.URL;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.device.StorageHelper;

public class TelcoPaymentApi {

	private static final String CHECK_NUMBER_METHOD = "CheckNumber";
	private static final String GET_PASSKEY_METHOD = "GetPasskey";
	private static final String PURCHASE_ITEM_METHOD = "PurchaseItem";
	private static final String SEND_OTP_METHOD = "SendOTP";
	private static final String RESERVE_PURCHASE_METHOD = "ReservePurchase";

	private URL baseUrl;
	private ThreadSafeClientConnManager connManager;

	private CookieStore cookieStore;
	private HttpParams httpParams;

	public TelcoPaymentApi(URL buquUrl) {
		baseUrl = buquUrl;
	}

	private JSONArray toJsonArray(String[] strings) {
		JSONArray array = new JSONArray();
		for (String str : strings) {
			array.put(str);
		}
		return array;
	}

	public TaskRequest<StringResult> checkNumber(String msisdn) {

		// Drops the first character and prefixes 66, so "0812345678" becomes "66812345678". An
		// empty number throws StringIndexOutOfBoundsException and a null one NullPointerException.
		String msisdn66 = "66" + msisdn.substring(1);
		JSONObject params = new JSONObject();
		// A JSON error here is swallowed, leaving the params without the remaining keys; the
		// request is still built.
		try {
			params.put("msisdn", msisdn66);
			params.put("appCode", StorageHelper.folderName);
		} catch (JSONException e) {
		}
		return new HttpJsonRequest<StringResult>(baseUrl, CHECK_NUMBER_METHOD,
				params, new SimpleResultParser(), null);
	}

	public ThreadSafeClientConnManager getConnManager() {
		return connManager;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public HttpParams getHttpParams() {
		return httpParams;
	}

	public TaskRequest<StringResult> purchaseItem(String msisdn,
			String passkey, String transactionId) {
		String msisdn66 = "66" + msisdn.substring(1);

		JSONObject params = new JSONObject();
		try {
			params.put("msisdn", msisdn66);
			params.put("passkey", passkey);
			params.put("transactionId", transactionId);
			params.put("appCode", StorageHelper.folderName);
		} catch (JSONException e) {
			// Unlike the other calls, this one prints the JSON error.
			e.printStackTrace();
		}
		return new HttpJsonRequest<StringResult>(baseUrl, PURCHASE_ITEM_METHOD,
				params, new SimpleResultParser(), null);
	}

	public TaskRequest<StringResult> getPasskey(String msisdn,
			String transactionId, String otp) {

		String msisdn66 = "66" + msisdn.substring(1);
		JSONObject params = new JSONObject();
		try {
			params.put("msisdn", msisdn66);
			params.put("transactionId", transactionId);
			// The one-time password goes under the key oneTimePass.
			params.put("oneTimePass", otp);
			params.put("appcode", StorageHelper.folderName);
		} catch (JSONException e) {
		}
		return new HttpJsonRequest<StringResult>(baseUrl, GET_PASSKEY_METHOD,
				params, new SimpleResultParser(), null);
	}

	public TaskRequest<StringResult> sendOtp(String msisdn) {
		String msisdn66 = "66" + msisdn.substring(1);
		JSONObject params = new JSONObject();
		try {
			params.put("msisdn", msisdn66);
			// The delivery method is always sms.
			params.put("method", "sms");
			params.put("appCode", StorageHelper.folderName);
		} catch (JSONException e) {
		}
		return new HttpJsonRequest<StringResult>(baseUrl, SEND_OTP_METHOD,
				params, new SimpleResultParser(), null);
	}

	public TaskRequest<StringResult> reservePurchase(String msisdn,
			String passkey, String contentId) {
		String msisdn66 = "66" + msisdn.substring(1);
		JSONObject params = new JSONObject();
		try {
			params.put("msisdn", msisdn66);
			params.put("passkey", passkey);
			// This call carries a content id where purchaseItem carries a transaction id.
			params.put("contentId", contentId);
			params.put("appCode", StorageHelper.folderName);
		} catch (JSONException e) {
		}
		return new HttpJsonRequest<StringResult>(baseUrl,
				RESERVE_PURCHASE_METHOD, params, new SimpleResultParser(), null);
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/**
	 * Package-private; it must run before getConnManager or getHttpParams return anything but
	 * null.
	 */
	void initHttpParams() {
		httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "utf-8");
		// Turning off expect-continue makes the client send a POST body at once, without waiting
		// for a 100 Continue reply.
		httpParams.setBooleanParameter("http.protocol.expect-continue", false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// https uses the default SSL factory with the browser-compatible hostname verifier on port
		// 443, and plain http uses port 80.
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory
				.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		// ThreadSafeClientConnManager pools connections, so one manager can serve requests from
		// several threads.
		connManager = new ThreadSafeClientConnManager(httpParams,
				schemeRegistry);
	}
}
