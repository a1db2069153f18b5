/*
 * Creates and saves one bookmark from the audio id, chapter and time captured in the dialog
 * listener, named by the dialog text as it reads when the task runs.
 */
package melnevex.lib.v3.audio.player;

import android.widget.EditText;

import melnevex.lib.v3.audio.model.ObAudioBookmark;

class SaveBookmarkTask implements Runnable {
    final EditText text;
    final AddBookmarkDialogListener listener;

    SaveBookmarkTask(final AddBookmarkDialogListener listener, final EditText text) {
        super();
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        // Empty text saves a bookmark with an empty name.
        new ObAudioBookmark(this.listener.audioId, this.listener.chapter, this.listener.time, this.text.getText().toString()).save(this.listener.listener.activity.context);
    }
}
