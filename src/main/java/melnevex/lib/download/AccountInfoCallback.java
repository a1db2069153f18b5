/*
 * Receives the outcome of an account-info load, whether it succeeded or failed.
 */
package melnevex.lib.download;

import melnevex.lib.data.AccountInfo;

public interface AccountInfoCallback {
	public void onAccountInfo(LoadResult<AccountInfo> itemLoadResult);
	

}
