/*
 * Full-screen, frameless dialog fragment: both show overloads set its style first, onStart sets
 * the window's animation and background, and a back-key release goes through dismissDialog so
 * subclasses can change what closing means.
 */
package melnevex.libv3.helpshift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.libv3.ResourceIds;

public abstract class FullScreenDialogFragment extends BaseDialogFragment {

    /**
     * Hook called by the back-key listener; ReportDetailFragment overrides it to finish the host
     * activity instead.
     */
    protected void dismissDialog() {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog or its window can be null here, in which case no animation or background is
        // set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(ResourceIds.StyleIds.dialog_animation);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), ResourceIds.ColorIds.dialog_background));
            getDialog().getWindow().setBackgroundDrawable(colorDrawable);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Acting only on ACTION_UP means one back press dismisses once; the matching
                // ACTION_DOWN and every other key return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismissDialog();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // setStyle has to run before the dialog is created, so it is set here ahead of super.show.
        setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.full_screen_dialog);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.full_screen_dialog);
        return super.show(transaction, tag);
    }
}
