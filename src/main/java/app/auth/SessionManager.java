package app.auth;

import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

/**
 * Gives the current user's {@link Session}, read from the app's signed-in account; a guest gets a
 * session with empty values.
 */
public class SessionManager {

    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public Session getSession() {
        UserSession<?> userSession = UserSessionManager.getInstance().getUserSession();
        UserInfo account = userSession != null ? userSession.getAccount() : null;
        AuthorizeInfo token = account != null ? account.getToken() : null;
        if (token == null) {
            return new Session(new AuthorizeInfo(), "", "", "", "");
        }
        return new Session(token, token.getAccessToken(), account.getUserName(),
                String.valueOf(token.getUserId()), token.getTokenKey());
    }
}
