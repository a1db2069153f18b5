package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

/**
 * Base for requests that add app version, optional API key, flag and user agent headers.
 */
public abstract class AppVersionRequest<T> extends BaseRestSpiceRequest<T> {

    public AppVersionRequest(String url, Class<T> clazz) {
        super(url, clazz);
    }

    @Override
    protected void addVersionApp(final org.springframework.http.HttpHeaders headers) {
        headers.set("Melnevex-Auth-App-Version", AppConfig.getInstance().getAppVersion());

        // The API key header is added only when an optional value is configured.
        if (AppConfig.getInstance().getOptionalValue() != null)
        {
            headers.set("Melnevex-Auth-Rest-Api-Key", AppConfig.getInstance().getOptionalValue());
        }

        // True when the app's code is the Me app's own (the default name); a null name is not it.
        boolean isMelnevexMe = AppConfig.defaultName.equals(AppConfig.getInstance().getDataFileName());

        // The flag header follows the current session's authorize info, not any info passed to the
        // request.
        if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isFlagged()) {
            if (isMelnevexMe) {
                headers.set("Melnevex-Me-Flags", "d");
            } else {
                headers.set("Melnevex-Flags", "d");
            }
        }

        String originalUserAgent = headers.getUserAgent();
        String newUserAgent;

        // The agent becomes prefix, version, then any existing agent: version "5.1" with agent
        // "Agent" gives "MelnevexMe/5.1/Agent"; with no existing agent only "MelnevexMe/5.1".
        if (isMelnevexMe) {
            newUserAgent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();

            if (originalUserAgent != null) {
                newUserAgent = newUserAgent + "/" + originalUserAgent;
            }

            headers.setUserAgent(newUserAgent);
        } else {
            newUserAgent = "Melnevex/" + AppConfig.getInstance().getAppVersion();

            if (originalUserAgent != null) {
                newUserAgent = newUserAgent + "/" + originalUserAgent;
            }

            headers.setUserAgent(newUserAgent);
        }
    }
}
