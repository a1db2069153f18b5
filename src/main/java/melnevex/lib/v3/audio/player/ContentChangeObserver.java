/*
 * Turns ContentObserver callbacks into one no-argument ChangeListener call and drops the
 * selfChange flag; callbacks are delivered on the Handler given to the constructor.
 */
package melnevex.lib.v3.audio.player;

import android.database.ContentObserver;
import android.os.Handler;

public class ContentChangeObserver extends ContentObserver {

    private ChangeListener listener;

    public ContentChangeObserver(Handler handler, ChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // With a null listener, change notifications do nothing.
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    public interface ChangeListener {
        void onContentChanged();
    }
}
