/*
 * Builds JSON requests for a payment service. Each request builder fills a JSONObject, converts
 * the item list with toJsonItems, and returns an HttpJsonRequest. That request targets baseUrl,
 * names its method with a constant and parses replies with a PaysbuyRequestParser. The class also
 * holds Apache HttpClient settings, a connection manager and a cookie store. initHttpParams and
 * setCookieStore fill these in, and the getters expose them.
 */
package melnevex.lib.download;

import java.net.URL;
import java.util.List;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;
import melnevex.lib.device.StorageHelper;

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

public class PaysbuyApi {
    private static final String PAY_WITH_PAYSBUY = "PayWithPaysbuy";
    private static final String PAY_WITH_PAYSBUY_EX = "PayWithPaysbuyEx";
    private static final String CHECK_OUT_FREE_BOOKS = "CheckOutFreeBooks";
    private static final String CHECK_OUT_FREE_BOOKS_EX = "CheckOutFreeBooksEx";
    private static final String CHECK_PHONE_NUMBER = "checkphoneNumber";
    private static final String REQUEST_PASSKEY_BY_SMS = "reqyestpasskeybySMS";
    private static final String CONFIRM_GET_PASSKEY = "confirmgetpasskey";
    private static final String CHARGING = "chargeing";
    private CookieStore cookieStore;
    private HttpParams httpParams;
    private ThreadSafeClientConnManager connManager;
    private String appVersion;
    private URL baseUrl;

    public PaysbuyApi(URL baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    /**
     * Each PayItemInfo becomes an object with Code, IssueCount and ProductType, kept in list
     * order. A put that throws is logged and the partly filled object is still added, so the array
     * length equals items.size().
     */
    private JSONArray toJsonItems(List<PayItemInfo> items){
    	JSONArray array = new JSONArray();
    	
    	int count = items.size();
    	
    	for (int index = 0;index < count;index++) {

			JSONObject obj = new JSONObject();
			try {
				
				obj.put("Code", items.get(index).getPurchaseCode());
				obj.put("IssueCount", items.get(index).getIssueCount());
				obj.put("ProductType", items.get(index).getProductType());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			array.put(obj);
		}
    	
    	return array;
    }


    public TaskRequest<ObjectResult> buildEmptyRequest() {
        new JSONObject();
        return null;
    }

    /**
     * connManager and httpParams stay null until initHttpParams runs, and cookieStore stays null
     * until setCookieStore is called.
     */
    public ThreadSafeClientConnManager getConnManager() {
        return this.connManager;
    }

    public CookieStore getCookieStore() {
        return this.cookieStore;
    }

    public HttpParams getHttpParams() {
        return this.httpParams;
    }

    public TaskRequest<ObjectResult> buildStatusRequest() {
        return null;
    }


	/**
	 * The body holds the account name under accountName, the items, and StorageHelper.folderName
	 * as appCode. A JSON error is only printed, and the request is still built from whatever was
	 * put.
	 */
	public TaskRequest<PaysbuyRequestInfo> checkOutFreeBooksEx(String UUID,
			List<PayItemInfo> payItemList) {
		
		JSONObject obj = new JSONObject();
    	
    	try {
    		
			obj.put("accountName", UUID);
			obj.put("items", toJsonItems(payItemList));
			obj.put("appCode", StorageHelper.folderName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return new HttpJsonRequest<PaysbuyRequestInfo>(this.baseUrl, CHECK_OUT_FREE_BOOKS_EX ,obj,new PaysbuyRequestParser(), null);
	}

	/**
	 * Same body shape as the free checkout, plus amount passed through as a string and the method
	 * code under method.
	 */
	public TaskRequest<PaysbuyRequestInfo> payWithPaysbuyEx(String accountName,String amount,
			List<PayItemInfo> payItemList, String methodCode) {
		
		JSONObject obj = new JSONObject();
    	
		try {
			obj.put("accountName", accountName);
			obj.put("amount", amount);
			obj.put("items", toJsonItems(payItemList));
			obj.put("method", methodCode);
			obj.put("appCode", StorageHelper.folderName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return new HttpJsonRequest<PaysbuyRequestInfo>(this.baseUrl, PAY_WITH_PAYSBUY_EX ,obj,new PaysbuyRequestParser(), null);
	}
	public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    /**
     * The params object must exist before the connection manager, which is built from it last.
     */
    void initHttpParams() {
        this.httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(this.httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(this.httpParams, "utf-8");
        // With expect-continue off, requests send their body without first waiting for a 100
        // Continue reply.
        this.httpParams.setBooleanParameter("http.protocol.expect-continue", false);
        // Plain http is registered on port 80 and https on port 443 with the default SSL socket
        // factory.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sf, 443));
        this.connManager = new ThreadSafeClientConnManager(this.httpParams, schemeRegistry);
    }

    public TaskRequest<ObjectResult> buildPendingRequest() {
        return null;
    }

    public TaskRequest<ObjectResult> buildCancelledRequest() {
        return null;
    }
}
