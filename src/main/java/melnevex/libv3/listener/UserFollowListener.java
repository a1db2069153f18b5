/*
 * Single-method listener that is passed a GetUserFollowInfo and an int position.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.GetUserFollowInfo;

public interface UserFollowListener {
	void onFollowChanged(GetUserFollowInfo user, int position);
}
