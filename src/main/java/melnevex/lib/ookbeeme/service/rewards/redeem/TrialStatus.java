/*
 * Trial quota state bound from JSON: when the trial began and its initial quota in seconds, and
 * when the current session started and how many seconds remained at that start.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TrialStatus {
	
	/**
	 * Dates are kept as the strings the server sends. The JSON keys end in UTC, which the field
	 * and getter names drop, and nothing here parses the strings.
	 */
	@JsonProperty("trialInitialDateUTC")
	private String trialInitialDate;
	
	@JsonProperty("trialInitialQuotaSeconds")
	private int trialInitialQuotaSeconds;
	
	@JsonProperty("trialSessionStartRemainingQuotaSeconds")
	private int trialSessionStartRemainingQuotaSeconds;
	
	@JsonProperty("trialSessionStartDateUTC")
	private String trialSessionStartDate;
	
	public String getTrialInitialDate() {
		return trialInitialDate;
	}
	
	public int getTrialInitialQuotaSeconds() {
		return trialInitialQuotaSeconds;
	}
	
	public int getTrialSessionStartRemainingQuotaSeconds() {
		return trialSessionStartRemainingQuotaSeconds;
	}
	
	public String getTrialSessionStartDate() {
		return trialSessionStartDate;
	}
	
}
