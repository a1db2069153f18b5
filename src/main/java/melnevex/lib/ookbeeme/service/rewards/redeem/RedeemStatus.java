/*
 * Redemption eligibility bound from JSON: the canRedeem and hasRedeemed flags plus a
 * server-supplied cannotRedeemUserMessage. The primitive flags read false when their keys are
 * absent.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RedeemStatus {
	
	@JsonProperty("canRedeem")
	private boolean canRedeem;
	
	@JsonProperty("cannotRedeemUserMessage")
	private String cannotRedeemUserMessage;
	
	@JsonProperty("hasRedeemed")
	private boolean hasRedeemed;
	
	public boolean isCanRedeem() {
		return canRedeem;
	}
	
	public String getCannotRedeemUserMessage() {
		return cannotRedeemUserMessage;
	}
	
	public boolean isHasRedeemed() {
		return hasRedeemed;
	}
	
}
