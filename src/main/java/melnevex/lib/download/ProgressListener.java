/*
 * Request callback that also reports speed, progress position and typed list changes.
 */
package melnevex.lib.download;

public interface ProgressListener<E> extends RequestCallback<E>
{
	void onSpeed(double aBPS);
	void onProgress(int idx, int aCount);
	
	void onResult(E value, ListChange.ChangeType aType);
}
