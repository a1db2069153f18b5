/*
 * Read-only token result filled by Jackson: success and sandbox flags, a message, the token with
 * its type, an expiry time and an msisdn, all kept as strings except the two flags.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartPaymentAccessTokenInfo {
  @JsonProperty("expireDateTime")
  private String mExpireDateTime;
  @JsonProperty("isSandbox")
  private boolean mIsSandbox;
  @JsonProperty("isSuccess")
  private boolean mIsSuccess;
  @JsonProperty("message")
  private String mMessage;
  @JsonProperty("msisdn")
  private String mMsisdn;
  @JsonProperty("token")
  private String mToken;
  @JsonProperty("tokenType")
  private String mTokenType;

  /**
   * Returns the JSON "expireDateTime" value as the unparsed string the server sent.
   */
  public String getExpireTokenTime() {
    return mExpireDateTime;
  }

  public String getMessage() {
    return mMessage;
  }

  public String getMsisdn() {
    return mMsisdn;
  }

  public String getToken() {
    return mToken;
  }

  public String getTokenType() {
    return mTokenType;
  }

  public boolean isSandbox() {
    return mIsSandbox;
  }

  public boolean isSuccess() {
    return mIsSuccess;
  }
}
