/*
 * Builds catalog-side requests for audio details, widgets, categories, search and share info
 * against the catalog base URL. Apart from getAudioDetailRequest, which takes its app key from the
 * caller, the app segment is AppConfig's alternate key read at each call; the notUsed and menuId
 * arguments take no part in any URL. Only the search request reads a preference, to add the mature
 * filter.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import melnevex.lib.app.AppConfig;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.storage.AppPreferences;

public class AudioWidgetApi {
    
    private String getBaseUrl() {
    	return ServiceUrls.getAuCatalogUrl();
    }
    
	/**
	 * Get a specific audio book
	 */
	public SpringAndroidSpiceRequest<AudioBookDetailList> getAudioDetailRequest(String uniqueKey, final String audioId) {
        // The caller's uniqueKey forms the app segment here instead of the alternate key.
        String url = getBaseUrl() + "/app/" + uniqueKey + "/audio/" + audioId;
		SpringAndroidSpiceRequest<AudioBookDetailList> spiceRequest = new AudioBookDetailListLoader(url);
		
        return spiceRequest;
	}

	/**
	 * Get specific widget of a catalog
	 * @param widgetId
	 */
	public SpringAndroidSpiceRequest<CatalogListResponse> getWidgetRequest(String menuId, String widgetId) {
		String appName = AppConfig.getInstance().getAlternateKey();

        String url = getBaseUrl() + "/app/" + appName + "/widget/" + widgetId;

		final SpringAndroidSpiceRequest<CatalogListResponse> spice = new AudioInfoLoader(url);
		
        return spice;
	}

	/**
	 * Get list of category  
	 */
	public SpringAndroidSpiceRequest<AudioWidgetList> getCategoryListRequest(String notUsed) {
		String appName = AppConfig.getInstance().getAlternateKey();

        String url = getBaseUrl() + "/app/" + appName + "/widget/category";
		final SpringAndroidSpiceRequest<AudioWidgetList> spice = new AudioWidgetListLoader(url);
		
        return spice;
	}

	/**
	 * Get list json of catalog
	 * @param categoryId
	 */
	public SpringAndroidSpiceRequest<PromoPanelListLoader> getCategoryWidgetRequest(String notUsed, String categoryId) {
		String appName = AppConfig.getInstance().getAlternateKey();

        String url = getBaseUrl() + "/app/" + appName + "/widget/category/" + categoryId;
		final SpringAndroidSpiceRequest<PromoPanelListLoader> spice = new PromoPanelLoader(url);
		
        return spice;
	}

	/**
	 * @param keyword
	 * @param position
	 * @param length
	 */
	public SpringAndroidSpiceRequest<AudioBookInfoList> getSearchRequest(String keyword, String notUsed, int position, int length) {
		String appName = AppConfig.getInstance().getAlternateKey();

        // The keyword is appended unescaped, so spaces or & in it reach the URL as is; position 20
        // and length 10 give "&start=20&length=10".
        String url = getBaseUrl()
                + "app/" + appName
                + "/widget/search?keyword=" + keyword + "&start=" + position
                + "&length=" + length;

        // Stays false when no context is set, so the filter is added only when a context exists
        // and parental control is on.
        boolean isHideMatureOn = false;
        if (AppConfig.getInstance().getContext() != null) {
            isHideMatureOn = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        }
        if (isHideMatureOn) {
            url += "&hideMature=true";
        }

    	SpringAndroidSpiceRequest<AudioBookInfoList> spice = new AudioInfoRequest(url);
        return spice;
	}

	public SpringAndroidSpiceRequest<ShareInfoResponse> getShareInfoRequest(String audioId, String notUsed) {
		String appName = AppConfig.getInstance().getAlternateKey();
        final String url = getBaseUrl()
                + "app/" + appName
                + "/audio/share/" + audioId;

        // Uses the plain template from SpringAndroidSpiceRequest, not a custom-header one; url is
        // final so the anonymous class can capture it.
        SpringAndroidSpiceRequest<ShareInfoResponse> spice = new SpringAndroidSpiceRequest<ShareInfoResponse>(ShareInfoResponse.class) {

			@Override
			public ShareInfoResponse loadDataFromNetwork() throws Exception {
				return this.getRestTemplate().getForObject(url, ShareInfoResponse.class);
			}

        };
		return spice;
	}
}
