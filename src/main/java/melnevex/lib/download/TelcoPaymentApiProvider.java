/*
 * Shared holder that keeps a base URL and creates the telco payment API from it on first request.
 */
package melnevex.lib.download;

import java.net.MalformedURLException;
import java.net.URL;

public class TelcoPaymentApiProvider {
	private TelcoPaymentApi api;
	private URL baseUrl;

	private static TelcoPaymentApiProvider instance = new TelcoPaymentApiProvider();

	/**
	 * The constructor is public, so instances other than the one from getInstance can exist.
	 */
	public TelcoPaymentApiProvider() {
		try {
			baseUrl = new URL("http://203.0.113.10/ais/directcharging.asmx/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static TelcoPaymentApiProvider getInstance() {
		return instance;
	}

	public TelcoPaymentApi getApi() {
		// Create the api lazily on first use
		if (api == null) {
			// The URL is read only here, so calling setBaseUrl after the first getApi leaves the
			// existing API unchanged.
			api = new TelcoPaymentApi(baseUrl);
		}
		return api;
	}

	public void setBaseUrl(URL url) {
		baseUrl = url;
	}

}
