/*
 * Creates a single PaysbuyApi on the first getApi call, using the baseUrl set at that moment.
 * Later setBaseUrl calls leave that instance unchanged.
 */
package melnevex.lib.download;

import java.net.URL;

public class PaysbuyApiProvider {
	private PaysbuyApi api;
    private URL baseUrl;

    public PaysbuyApi getApi() {
        if (this.api == null) {
            this.api = new PaysbuyApi(this.baseUrl);
        }
        return this.api;
    }

    public void setBaseUrl(URL baseUrl) {
        this.baseUrl = baseUrl;
    }
}
