/*
 * Result callback that also receives a pair of same-typed values on success.
 */
package melnevex.lib.ookbeeme.service;

public interface PairResultCallback<T> extends ResultCallback<T> {
    public void onPairSuccess(T data1, T data2);
    @Override
    public void onRequestFailure(ErrorData data);
}
