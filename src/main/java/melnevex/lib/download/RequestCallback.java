/*
 * Receives a request's outcome, either as a LoadResult or as a cancellation notice.
 */
package melnevex.lib.download;

public interface RequestCallback<E> {
	
	void onResult(LoadResult<E> result);
	void onCancelled();
	
}
