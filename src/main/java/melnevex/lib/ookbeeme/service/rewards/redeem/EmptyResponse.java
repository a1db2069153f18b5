/*
 * Declares no fields; it is the payload type of EmptyResponseRequest.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

public class EmptyResponse {
	
}
