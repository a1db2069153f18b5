/*
 * Loads the audio widget with a plain GET on the configured URL. It sends no body or parameters of
 * its own. It relies only on what the constructor set on the base class: the mature-content flag,
 * the authorization token and the token version. The reply is parsed as
 * ObAudioWidgetCoreRequestResult.
 */
package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;

public class ObserviceAudioWidget extends BaseRestRequest<ObAudioWidgetCoreRequestResult> {

    public ObserviceAudioWidget(String url, String appCode, String authorzieToken, int apiVersion,boolean isMatureContent) {
        super(url, ObAudioWidgetCoreRequestResult.class, appCode);
        setHideMature(isMatureContent);
        setAuthorzieToken(authorzieToken);
        setTokenVersion(apiVersion);
    }

    @Override
    public ObAudioWidgetCoreRequestResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl() , ObAudioWidgetCoreRequestResult.class);
    }

}
