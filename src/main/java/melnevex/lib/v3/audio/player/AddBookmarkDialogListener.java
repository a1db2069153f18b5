/*
 * Carries the bookmark values captured when the add-bookmark dialog opened. When the dialog
 * reports its input, it closes the dialog, saves a bookmark through SaveBookmarkTask and shows a
 * confirmation toast.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Toast;

import melnevex.lib.AppResources.StringIds;
import melnevex.lib.ui.dialog.DialogHelper;

class AddBookmarkDialogListener implements DialogHelper.OnInputNegativeListener {
    final int audioId;
    final int chapter;
    final BookmarkClickListener listener;
    final long time;

    AddBookmarkDialogListener(final BookmarkClickListener listener, final int audioId, final int chapter, final long time) {
        super();
        this.listener = listener;
        this.audioId = audioId;
        this.chapter = chapter;
        this.time = time;
    }

    @Override
    public void onInputNegative(final EditText editText, final Dialog dialog) {
        dialog.dismiss();
        new Thread(new SaveBookmarkTask(this, editText)).run();
        // The toast takes both its context and its message text from the playback activity,
        // reached through the owning BookmarkClickListener.
        Toast.makeText(this.listener.activity.context, this.listener.activity.getResources().getString(StringIds.bookmark_saved), Toast.LENGTH_SHORT).show();
    }
}
