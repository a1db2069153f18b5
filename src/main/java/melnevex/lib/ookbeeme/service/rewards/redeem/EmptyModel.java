/*
 * Declares no fields or methods, so an instance carries no data.
 */
package melnevex.lib.ookbeeme.service.rewards.redeem;

public class EmptyModel {
	
}
