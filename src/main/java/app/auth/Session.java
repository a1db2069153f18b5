package app.auth;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

/**
 * The signed-in user's session as the library and borrow services need it: the access token, the
 * user's code and id, the id of the token the borrow service issued, and the account's token.
 */
public class Session {

    private final AuthorizeInfo authorizeInfo;
    private final Credential credential;
    private final Token token;
    private final User user;
    private final UserInfo userInfo;
    private final TkInfo tkInfo;

    public Session(AuthorizeInfo authorizeInfo, String accessToken, String userCode, String userId, String tokenId) {
        this.authorizeInfo = authorizeInfo;
        credential = new Credential(accessToken);
        token = new Token(accessToken);
        user = new User(userCode);
        userInfo = new UserInfo(userId);
        tkInfo = new TkInfo(tokenId);
    }

    public AuthorizeInfo getAuthorizeInfo() {
        return authorizeInfo;
    }

    public Credential getCredential() {
        return credential;
    }

    public Token getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public TkInfo getTkInfo() {
        return tkInfo;
    }

    public static class Credential {
        private final String accessToken;

        Credential(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    public static class Token {
        private final String value;

        Token(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class User {
        private final String userCode;

        User(String userCode) {
            this.userCode = userCode;
        }

        public String getUserCode() {
            return userCode;
        }
    }

    public static class UserInfo {
        private final String userId;

        UserInfo(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class TkInfo {
        private final String tokenId;

        TkInfo(String tokenId) {
            this.tokenId = tokenId;
        }

        public String getTokenId() {
            return tokenId;
        }
    }
}
