/*
 * Generic request callback: onComplete is passed a T, and onFailure is passed an ErrorData.
 */
package melnevex.libv3.callback;

import melnevex.lib.ookbeeme.service.ErrorData;

public interface RequestCallback<T extends Object> {
	void onComplete(T data);
	void onFailure(ErrorData error);
}
