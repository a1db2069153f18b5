/*
 * Simple message dialog fragment whose settings travel in a Parcelable Builder. newInstance stores
 * the builder in the arguments bundle under BUILDER_KEY, and onCreate reads it back into builder5.
 * createContentView builds a centred TextView inside a LinearLayout added to the container, and
 * bindContentViews copies the builder's text into it. Because the builder lives in the arguments,
 * the same text and icon return when the fragment is re-created from saved state. builder5 is null
 * until onCreate, so getAccentColor and bindContentViews depend on it having run.
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;

public class NormalModernDialogFragment extends BaseModernDialogFragment {

    private TextView textView;
    private Builder builder5;

    /**
     * A fragment created any other way has no arguments, and onCreate then has nothing to read the
     * builder from.
     */
    public static NormalModernDialogFragment newInstance(final Builder builder) {
        Bundle args = new Bundle();
        NormalModernDialogFragment f = new NormalModernDialogFragment();
        args.putParcelable(BUILDER_KEY, builder);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(ViewGroup container) {

        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        // getDimensionPixelSize already converts the dimension to pixels, so the size is set with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResourceIds.dimen.dialog_message_text_size));
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView);

        container.addView(linearLayout);
        // Returns the container passed in, now holding the layout, rather than the LinearLayout.
        return container;
    }
    @Override
    protected int getAccentColor() {
        // The builder's icon int is handed back unchanged as the accent color.
        return builder5.getIcon();
    }

    @Override
    protected void bindContentViews(View view) {
        textView.setText(builder5.getText());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder5 = getArguments().getParcelable(BUILDER_KEY);
    }
    public static class Builder extends BaseBuilder<NormalModernDialogFragment> implements Parcelable {

        /**
         * Restores a builder read from a parcel (a dialog the system re-creates in a new process) as
         * this type with its text and icon, which onCreate casts it to and reads.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        private String text;
        private int icon;

        public Builder() {
        }

        /**
         * Fields are read in the order writeToParcel writes them: base fields first, then text,
         * then icon. Changing one order without the other misreads the parcel.
         */
        protected Builder(Parcel in) {
            super(in);
            text = in.readString();
            icon = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
            dest.writeInt(icon);
        }

        @Override
        public NormalModernDialogFragment create() {
            // Goes through newInstance so this builder ends up in the fragment's arguments.
            return NormalModernDialogFragment.newInstance(this);
        }

        public String getText() {
            return text;
        }

        public int getIcon() {
            return icon;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }
}
