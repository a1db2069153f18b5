/*
 * Abstract dialog fragment for a sign-in success message. bindContentViews sets the title from a
 * string resource, hides the close control and registers the fragment as its own callback, so
 * positive, negative and cancel events each just dismiss the dialog. Both show methods use the
 * fixed tag SIGN_IN_SUCCESS.
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;

public abstract class SignInSuccessDialogFragment<T> extends BaseModernDialogFragment implements BaseModernDialogFragment.Callback {

    public int showAsTransaction(FragmentTransaction fragmentTransaction) {
        // Returns the commit identifier that DialogFragment.show gives back.
        return super.show(fragmentTransaction, "SIGN_IN_SUCCESS");
    }

    public void showDialog(FragmentManager supportFragmentManager) {
        super.show(supportFragmentManager, "SIGN_IN_SUCCESS");
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    protected void bindContentViews(View view) {
        setTitle(getContext().getString(ResourceIds.string.sign_in_success_title));
        setCloseVisible(false);
        setCallback(this);
    }
}
