/*
 * Generic callback that is passed a value of type T together with an int count.
 */
package melnevex.libv3.callback;

public interface ProgressCallback<T extends Object> {
	void onProgress(T data, int count);
}
