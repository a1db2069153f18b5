/*
 * Read-only result of a claim call as filled by Jackson: whether it succeeded, whether it ran in
 * sandbox mode, and a message.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartClaimInfo {
  @JsonProperty("isSandbox")
  private boolean mIsSandbox;
  @JsonProperty("isSuccess")
  private boolean mIsSuccess;
  @JsonProperty("message")
  private String mMessage;

  public String getMessage() {
    return mMessage;
  }

  public boolean isSandbox() {
    return mIsSandbox;
  }

  public boolean isSuccess() {
    return mIsSuccess;
  }
}
