package melnevex.lib.download;

public class Task<E> extends TaskRequest<E> {

    private ProgressListener<E> listener2;

    @Override
    protected void onCancel() {
        // for subclass
    }

    @Override
    protected void onStart() {
    }

    /**
     * The listener is called through post2. onProgress and onPageRange below call it directly on
     * the caller's thread.
     */
    protected void postResult(final E result, final ListChange.ChangeType status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener2 != null) {
                    listener2.onResult(result, status);
                }
            }
        });
    }

    public void onProgress(double speed) {
        if (listener2 != null) {
            listener2.onSpeed(speed);
        }
    }

    public void onPageRange(int firstPage, int lastPage) {
        if (listener2 != null) {
            listener2.onProgress(firstPage, lastPage);
        }
    }

    /**
     * Stores the listener both in the base field and in listener2. postResult and the progress
     * methods use listener2.
     */
    public void setListener(ProgressListener<E> listener) {
        this.listener = listener;
        listener2 = listener;
    }
}
