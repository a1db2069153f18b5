/*
 * Receives media-button broadcasts. For a headset hook release, it publishes a media-button
 * analytics event and logs the key event; all other actions and keys are ignored.
 */
package melnevex.lib.v3.audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import app.support.TaggedLog;

public class RemoteControlReceiver extends BroadcastReceiver {

	private final String tag = TaggedLog.tagOf(RemoteControlReceiver.class);
	public static final int REQUEST_CODE = 10237948;

	/**
	 * Runs on each delivered broadcast; a missing key event is treated as no match, not as an
	 * error.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// get the action
		String intentAction = intent.getAction();
		
		// check the intent action
		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

			// get key event
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// only the release of the headset hook button is reported
			if (event != null && KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
				AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.MEDIA_BUTTON, null));
				// Logging happens after publishing, under a tag derived from this class.
				TaggedLog.info(tag, event.toString());
			}
		}
	}
}
