package app.auth;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

/**
 * A REST request to the library and audio services, sent with the app's code and the signed-in
 * user's token headers that BaseRestRequest adds.
 */
public abstract class AuthenticatedRequest<T> extends BaseRestRequest<T> {

    public AuthenticatedRequest(String url, Class<T> clazz) {
        super(url, clazz, AppConfig.getInstance().getAppCode());
    }
}
