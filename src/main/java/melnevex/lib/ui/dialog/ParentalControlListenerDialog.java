/*
 * A concrete ParentalControlDialog that forwards to an optional ParentalControlListener. Password
 * check results go to onVerified, onRootLayoutCreated goes to onDismissed, and update calls pass
 * through unchanged. Each forward is skipped while no listener is set.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;

import java.util.Observable;

public class ParentalControlListenerDialog extends ParentalControlDialog {

    public ParentalControlListenerDialog(Context context, boolean isTablet, boolean showHeader) {
        super(context, isTablet, showHeader);
    }

    public interface ParentalControlListener {
        void onVerified(boolean result);
        void onDismissed();
        void update(Observable observable, Object o);
    }
    private ParentalControlListener listener;

    @Override
    protected void onRootLayoutCreated() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onPasswordChecked(boolean result) {
        if (listener != null) {
            listener.onVerified(result);
        }
    }

    /**
     * Can be replaced at any time; passing null stops forwarding.
     */
    public void setListener(ParentalControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (listener != null) {
            listener.update(observable, o);
        }
    }
}
