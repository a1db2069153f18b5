package melnevex.lib.download;

public class Task<E> extends TaskRequest<E> {

    private ProgressListener<E> progressListener;

    @Override
    protected void onCancel() {
        // for subclass
    }

    @Override
    protected void onStart() {
    }

    /**
     * The listener is called through post. onProgress and onPageRange below call it directly on
     * the caller's thread.
     */
    protected void postResult(final E result, final ListChange.ChangeType status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onResult(result, status);
                }
            }
        });
    }

    public void onProgress(double speed) {
        if (progressListener != null) {
            progressListener.onSpeed(speed);
        }
    }

    public void onPageRange(int firstPage, int lastPage) {
        if (progressListener != null) {
            progressListener.onProgress(firstPage, lastPage);
        }
    }

    /**
     * Stores the listener both in the base field and in progressListener. postResult and the progress
     * methods use progressListener.
     */
    public void setListener(ProgressListener<E> listener) {
        this.listener = listener;
        progressListener = listener;
    }
}
