/*
 * Single-method generic callback that is passed one value of type T.
 */
package melnevex.libv3.callback;

public interface ValueCallback<T extends Object> {
	void onSuccess(T data);
}
