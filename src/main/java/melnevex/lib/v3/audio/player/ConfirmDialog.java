/*
 * Shows a two-button alert that runs the supplied Runnable for whichever button is pressed. A new
 * AlertDialog is built on each show. By default it cannot be closed with back or an outside touch,
 * and setDismissable can relax that. dismiss and setDismissable act on the dialog from the last
 * show, so they need show to have run first.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Represents a confirm dialog view.
 */
public class ConfirmDialog {
    AlertDialog dialog;
    public Runnable positiveAction = null;
    public Runnable negativeAction = null;

    /**
     * Shows the dialog.
     */
    public void show(Context context, String title, String message, String negativeTitle, String positiveTitle, Runnable positive, Runnable negative) {
        // The buttons read these public fields when clicked, so reassigning them after show
        // changes what runs; the one for the pressed button must not be null.
        positiveAction = positive;
        negativeAction = negative;

        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setTitle(title);
        dialog.setMessage(message);
        // With setCancelable(false) and no outside-touch cancel, the user has to press one of the
        // two buttons unless setDismissable(true) is called later.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                positiveAction.run();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                negativeAction.run();
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        dialog.show();
    }

    /**
     * Closes the dialog.
     */
    public void dismiss() {
        // Needs a prior show, since dialog is only created there.
        dialog.dismiss();
    }

    public void setDismissable(boolean flag) {
        dialog.setCancelable(flag);
        dialog.setCanceledOnTouchOutside(flag);
    }
}
