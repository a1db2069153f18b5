/*
 * Holds the result of an external sign-in read from a JSON object: success, message, account and
 * publisher ids, access key, expiry, server and account-type flags. Every field uses an opt read,
 * so missing keys never throw: booleans become false, numbers 0 and strings empty. The email is
 * not read from JSON and comes later through setEmail.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class ExternalAuthenInfo {

    private boolean _isSucess;

    private String _message;

    private int _accountId;

    private boolean _requestUpldateLibrary;

    private boolean _isTestAccount;

    private boolean _isAppleAccount;

    private int _publisherId;

    private String _accessKey;

    private int _expire;

    private int _registServer;

    /**
     * Stays null until setEmail is called.
     */
    private String _email;

    public ExternalAuthenInfo(JSONObject aObj) {
        _isSucess = aObj.optBoolean("IsSuccess");
        _message = aObj.optString("Message", "");
        _accountId = aObj.optInt("AccountId", 0);
        // The JSON key is spelled "RequestUpldateLibrary"; a reply must use that spelling or the
        // flag reads false.
        _requestUpldateLibrary = aObj.optBoolean("RequestUpldateLibrary");
        _isTestAccount = aObj.optBoolean("IsTestAccount");
        _isAppleAccount = aObj.optBoolean("IsAppleAccount");
        _publisherId = aObj.optInt("PublisherId");
        _accessKey = aObj.optString("AccessKey");
        _expire = aObj.optInt("Expire");
        _registServer = aObj.optInt("RegistServer");
    }

    public String getAccessKey() {
        return _accessKey;
    }

    public int getAccountId() {
        return _accountId;
    }

    public String getEmail() {
        return _email;
    }

    public int getExpire() {
        return _expire;
    }

    public String getMessage() {
        return _message;
    }

    public int getPublisherId() {
        return _publisherId;
    }

    public int getRegisServer() {
        return _registServer;
    }

    public boolean isAppleAccount() {
        return _isAppleAccount;
    }

    public boolean isRequestUpdateLibrary() {
        return _requestUpldateLibrary;
    }

    public boolean isSucess() {
        return _isSucess;
    }

    public boolean isTestAcccout() {
        return _isTestAccount;
    }

    public void setEmail(String aEmail) {
        _email = aEmail;
    }
}
