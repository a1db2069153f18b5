package melnevex.lib.ookbeeme.service.subscription;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.download.ServiceUrls;

public class SubscriptionApi {
    private static final String ROOT_PATH = "melnevex/";
    private static final String ME_PATH = "me/";
    private static final String API_PATH = "api/";

    private String baseUrl() {
        return ServiceUrls.getAnalyticsUrl();
    }

    /**
     * Builds the URL base + "api/melnevex/" + field + "/me/". For example, field "x" gives base +
     * "api/melnevex/x/me/". The base is expected to end with a slash.
     */
    public SpringAndroidSpiceRequest<SubscriptionResponse> fetchSubscription(String field) {
        String analyticsUrl = baseUrl();

        String url = analyticsUrl + API_PATH + ROOT_PATH + field + "/" + ME_PATH;

        SubscriptionRequest request = new SubscriptionRequest(url);

        return request;
    }
}
