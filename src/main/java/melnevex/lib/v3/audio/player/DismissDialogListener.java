/*
 * Input-dialog listener that only closes the dialog and discards whatever text was entered, so no
 * bookmark is saved on this path.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.widget.EditText;

import melnevex.lib.ui.dialog.DialogHelper;

class DismissDialogListener implements DialogHelper.OnInputListener {
    final BookmarkClickListener listener;

    DismissDialogListener(final BookmarkClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onInput(final EditText editText, final Dialog dialog) {
        dialog.dismiss();
    }
}
