package melnevex.lib.download;

import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.device.StorageHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the carrier billing service: purchases charged to the mobile account, confirmed with a
 * pass key or a PIN sent to the phone. Every answer is a result status the caller checks.
 */
public class CarrierBillingContext {

	private static final String PURCHASE_METHOD = "Purchase";
	private static final String CHECK_PURCHASE_METHOD = "CheckPurchase";
	private static final String GET_STATUS_METHOD = "GetStatus";
	private static final String REQUEST_PENDING_CODE_METHOD = "RequestPendingCode";
	private static final String CONFIRM_PIN_METHOD = "ConfirmPin";

	private static CarrierBillingContext instance = new CarrierBillingContext();

	private Service service;

	public static CarrierBillingContext getInstance() {
		return instance;
	}

	/**
	 * Built on first use from the operator account service URL set at start.
	 */
	public Service getService() {
		if (service == null) {
			URL baseUrl = null;
			try {
				baseUrl = new URL(ServiceUrls.getOperatorAccountServiceUrl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			service = new Service(baseUrl);
		}
		return service;
	}

	public static class Service {
		private final URL baseUrl;

		Service(URL baseUrl) {
			this.baseUrl = baseUrl;
		}

		private TaskRequest<StringResult> post(String method, String... keysAndValues) {
			JSONObject params = new JSONObject();
			try {
				for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
					params.put(keysAndValues[i], keysAndValues[i + 1]);
				}
				params.put("appCode", StorageHelper.folderName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new HttpJsonRequest<StringResult>(baseUrl, method, params, new SimpleResultParser(), null);
		}

		public TaskRequest<StringResult> purchase(String bookCode, String passKey, String transactionId) {
			return post(PURCHASE_METHOD, "bookCode", bookCode, "passKey", passKey, "transactionId", transactionId);
		}

		public TaskRequest<StringResult> checkPurchase(String bookCode, String passKey, String transactionId) {
			return post(CHECK_PURCHASE_METHOD, "bookCode", bookCode, "passKey", passKey, "transactionId", transactionId);
		}

		public TaskRequest<StringResult> getStatus(String bookCode) {
			return post(GET_STATUS_METHOD, "bookCode", bookCode);
		}

		public TaskRequest<StringResult> requestPendingCode(String bookCode) {
			return post(REQUEST_PENDING_CODE_METHOD, "bookCode", bookCode);
		}

		public TaskRequest<StringResult> confirmPin(String bookCode, String pendingCode, String pin) {
			return post(CONFIRM_PIN_METHOD, "bookCode", bookCode, "pendingCode", pendingCode, "pin", pin);
		}
	}
}
