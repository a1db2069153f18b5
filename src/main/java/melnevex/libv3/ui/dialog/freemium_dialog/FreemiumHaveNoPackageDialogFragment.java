/*
 * Shows a dialog fragment, extending SignInSuccessDialogFragment, for a user without a package.
 * newInstance parcels a Builder into the fragment arguments, and onCreate reads it back to put a
 * default negative text on it. bindContentViews binds the status text view, sets this dialog's own
 * negative text and hides the header. The status text gets the message from setMessage2, and the
 * button text color, only when setButtonStyle runs, so the message has to be set before styling
 * happens. Both show methods use the fixed tag "NO_PACKAGE".
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;

public class FreemiumHaveNoPackageDialogFragment extends SignInSuccessDialogFragment {
    /**
     * Bound in bindContentViews; setButtonStyle writes to it, so it must be bound before the style
     * is applied.
     */
    private TextView statusText;
    /**
     * Stays null until setMessage2 is called; setButtonStyle shows it.
     */
    private String message;

    /**
     * Private, so instances come from Builder.create; the builder travels in the arguments Bundle
     * under BUILDER_KEY so it survives the fragment being re-created.
     */
    private static FreemiumHaveNoPackageDialogFragment newInstance(Builder builder) {
        Bundle args = new Bundle();
        FreemiumHaveNoPackageDialogFragment fragment = new FreemiumHaveNoPackageDialogFragment();
        args.putParcelable(BaseModernDialogFragment.BUILDER_KEY, builder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int showAsTransaction(FragmentTransaction transaction) {
        return super.show(transaction, "NO_PACKAGE");
    }

    @Override
    public void showDialog(FragmentManager supportFragmentManager) {
        super.show(supportFragmentManager, "NO_PACKAGE");
    }

    public void setMessage2(String message) {
        this.message = message;
    }

    @Override
    protected View createContentView(ViewGroup rootView) {
        return LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.freemium_no_package_content, rootView);
    }

    @Override
    public int getAccentColor() {
        return ContextCompat.getColor(getContext(), ResourceIds.ColorIds.freemium_success_accent);
    }

    @Override
    protected void bindContentViews(View rootView) {
        super.bindContentViews(rootView);
        statusText = (TextView) rootView.findViewById(ResourceIds.ViewIds.freemium_no_package_text);
        // Sets the dialog's own negative label directly; this is separate from the default that
        // onCreate puts on the parceled builder.
        setNegativeText(getContext().getString(ResourceIds.StringIds.freemium_no_package_negative));
        builder.setHeaderVisible(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Builder builder = getArguments().getParcelable(BaseModernDialogFragment.BUILDER_KEY);
        // The builder may be absent from the arguments, hence the null check.
        if (builder != null) {
            builder.setNegativeText(getContext().getString(ResourceIds.StringIds.freemium_no_package_default_negative));
        }
    }

    @Override
    protected void setButtonStyle(StateListDrawable bg, int textColor, int bgColor) {
        super.setButtonStyle(bg, textColor, bgColor);
        // Colors the status text like the buttons so it matches the style just applied.
        statusText.setTextColor(textColor);
        statusText.setText(message);
    }

    public static class Builder extends BaseModernDialogFragment.BaseBuilder<FreemiumHaveNoPackageDialogFragment> implements Parcelable {
        /**
         * Restores a builder read from a parcel (a dialog the system re-creates in a new process) as
         * this type, which onCreate casts it to.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        public Builder() {
        }

        /**
         * Reads only the base state, since this Builder adds no fields of its own.
         */
        protected Builder(Parcel in) {
            super(in);
        }

        @Override
        public FreemiumHaveNoPackageDialogFragment create() {
            return newInstance(this);
        }
    }
}
