/*
 * Per-user session holding the account, a CipherProvider keyed by the account's user name, and a
 * state value of type CS set by the owner. Registration comes from the account's token: no token,
 * or a user id of -1, means guest.
 */
package melnevex.lib.ookbeeme.service;

import melnevex.lib.crypto.CipherProvider;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

public class UserSession <CS>{
    private CipherProvider cache;
    private UserInfo account;
    private CS state;

    /**
     * The token argument is not stored; the session reads the token from the account, so callers
     * set it there first.
     */
    public UserSession(UserInfo account, AuthorizeInfo token) {
        this(account);
    }

    /**
     * account must be non-null, because its user name is read immediately to set the cipher's
     * machine id.
     */
    public UserSession(UserInfo account) {
        this.account = account;
        cache = new CipherProvider();
        cache.setMachineId(this.account.getUserName());
    }

    public CS getState() {
        return state;
    }

    public CipherProvider getCache() {
        return cache;
    }

    @Deprecated
    public int getLevel() // -1 means guest
    {
        if (isRegistered()) {
            // Registered users get the token's permission level; guests get -1.
            return account.getToken().getPermissionLevel();
        }
        return -1;
    }

    public UserInfo getAccount() {
        return account;


    }

    public boolean isRegistered() {
        AuthorizeInfo token = account.getToken();
        if (token == null)
            return false;

        return token.getUserId() != -1;
    }

    public void setState(CS state) {
        this.state = state;
    }
}
