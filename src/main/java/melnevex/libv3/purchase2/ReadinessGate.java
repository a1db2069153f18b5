/*
 * Collects two boolean results, a primary and a secondary, and tells a listener when to finish.
 * onPrimaryReady and onSecondaryReady only record a result and fire the matching change callback.
 * Nothing is decided until the caller invokes tryComplete, which keeps no finished flag and fires
 * again on each qualifying call.
 */
package melnevex.libv3.purchase2;

public class ReadinessGate {
	private boolean primaryResult = false;
	private boolean secondaryResult = false;
	private boolean secondaryReady = false;
	private boolean primaryReady = false;
	private GateListener listener;

	public interface GateListener {
		void onResultReady();

		void refreshView();

		void onSecondaryChanged();

		void onFinished();

		void onPrimaryChanged();

		void dismiss();
	}

	public ReadinessGate(GateListener listener) {
		this.listener = listener;
	}

	// Finishes once both sides reported, or early when the secondary side reported a positive result.
	public void tryComplete() {
		// Example: primary false and secondary true gives result, refresh and dismiss, then
		// finished. Both false gives only finished. Primary reported alone gives nothing.
		if (secondaryReady && primaryReady) {
			if (primaryResult || secondaryResult) {
				if (listener != null) {
					listener.onResultReady();
					listener.refreshView();
					listener.dismiss();
				}
			}
			if (listener != null) {
				listener.onFinished();
			}
		} else if (secondaryReady && secondaryResult) {
			if (listener != null) {
				listener.onFinished();
			}
		}
	}

	public boolean getPrimaryResult() {
		return primaryResult;
	}

	public boolean getSecondaryResult() {
		return secondaryResult;
	}

	public void onPrimaryReady(boolean result) {
		primaryReady = true;
		primaryResult = result;
		if (listener != null) {
			listener.onPrimaryChanged();
		}
	}

	public void onSecondaryReady(boolean result) {
		secondaryReady = true;
		secondaryResult = result;
		if (listener != null) {
			listener.onSecondaryChanged();
		}
	}

}
