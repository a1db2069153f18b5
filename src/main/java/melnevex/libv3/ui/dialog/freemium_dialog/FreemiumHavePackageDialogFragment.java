/*
 * Shows a dialog fragment, extending SignInSuccessDialogFragment, for a user who already has a
 * package. onCreate writes a negative-button text onto the builder, and bindContentViews copies
 * the builder's negative text into the dialog. bindContentViews then reads the signed-in user's
 * package info from UserSessionManager to build a label. The label comes from the package type,
 * with an add-on suffix when the package has one, and is shown in the status text view. Both show
 * methods use the fixed tag "HAS_PACKAGE".
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;

public class FreemiumHavePackageDialogFragment extends SignInSuccessDialogFragment {

    private TextView statusText;

    /**
     * Maps a package type to a label: types 1 and 2 both give the default label, 3 gives its own
     * label, and any other value gives null.
     */
    private String getPackageLabel(int packageType) {
        String label = null;
        switch (packageType) {
            case 1:
                label = getContext().getString(ResourceIds.StringIds.package_label_default);
                break;
            case 2:
                label = getContext().getString(ResourceIds.StringIds.package_label_default);
                break;
            case 3:
                label = getContext().getString(ResourceIds.StringIds.package_label_type_three);
                break;
        }
        return label;
    }

    private static FreemiumHavePackageDialogFragment newInstance(Builder builder) {
        Bundle args = new Bundle();
        FreemiumHavePackageDialogFragment fragment = new FreemiumHavePackageDialogFragment();
        args.putParcelable(BaseModernDialogFragment.BUILDER_KEY, builder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int showAsTransaction(FragmentTransaction transaction) {
        return super.show(transaction, "HAS_PACKAGE");
    }

    @Override
    public void showDialog(FragmentManager supportFragmentManager) {
        super.show(supportFragmentManager, "HAS_PACKAGE");
    }

    @Override
    protected View createContentView(ViewGroup rootView) {
        // Inflates with the context held by AppConfig rather than the fragment's context; the
        // accent color below uses the same context.
        return LayoutInflater.from(AppConfig.getInstance().getContext()).inflate(ResourceIds.LayoutIds.freemium_has_package_content,
                rootView);
    }

    @Override
    public int getAccentColor() {
        return ContextCompat.getColor(AppConfig.getInstance().getContext(), ResourceIds.ColorIds.freemium_primary_accent);
    }

    @Override
    protected void bindContentViews(View rootView) {
        super.bindContentViews(rootView);
        statusText = (TextView) rootView.findViewById(ResourceIds.ViewIds.freemium_package_text);
        // Takes whatever negative text is on the builder, which onCreate sets to the has-package
        // string.
        setNegativeText(builder.getNegativeText());

        // Assumes a signed-in session whose account, profile and package info are all present;
        // each link in the chain is dereferenced directly.
        String packageLabel = getPackageLabel(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getPackageInfo().getPackageType());
        String finalPackageLabel = packageLabel;

        if (UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getPackageInfo().hasAddOn()) {
            // Example: a type 3 package with an add-on shows the type-three label, then "+", then
            // the add-on label, with no spaces between them.
            finalPackageLabel += "+" + getContext().getString(ResourceIds.StringIds.package_addon_label);
        }

        statusText.setText(finalPackageLabel);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored on the builder so bindContentViews can copy it into the dialog.
        builder.setNegativeText(getContext().getString(ResourceIds.StringIds.freemium_has_package_negative));
    }

    public static class Builder extends BaseModernDialogFragment.BaseBuilder<FreemiumHavePackageDialogFragment>
            implements Parcelable {
        @Override
        public FreemiumHavePackageDialogFragment create() {
            return newInstance(this);
        }
    }
}
