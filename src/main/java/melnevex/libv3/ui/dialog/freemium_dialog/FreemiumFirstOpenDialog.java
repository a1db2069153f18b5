/*
 * Builds the first-open freemium dialog on top of BaseModernDialog. It inflates its own content
 * layout as the header and uses its own accent color. While binding content, it fills the builder
 * with the close, neutral, message and detail settings. The free-time line comes from a string
 * resource whose placeholder token is replaced with the VIP free time from the FreemiumManager
 * config. The neutral button is restyled bold, with a size taken from a dimension resource.
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.ui.base.dialog.BaseModernDialog;

public class FreemiumFirstOpenDialog extends BaseModernDialog {
    /**
     * Placeholder token looked for in the free-time string; String.replace swaps every occurrence,
     * not only the first.
     */
    private final String unit = "MINUTE";

    private TextView messageView2;

    public FreemiumFirstOpenDialog(@NonNull Context context, BaseBuilder builder) {
        super(context, builder);
    }

    @Override
    protected View buildHeader(ViewGroup rootView) {
        return LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.freemium_first_open_content, rootView);
    }

    @Override
    protected int getAccentColor() {
        return ContextCompat.getColor(getContext(), ResourceIds.ColorIds.freemium_first_open_accent);
    }

    @Override
    protected void bindCustomContent(View rootView) {
        builder.setCloseVisible(false);
        builder.setNeutralText(getContext().getString(ResourceIds.StringIds.freemium_first_open_neutral));
        builder.setMessage(getContext().getString(ResourceIds.StringIds.freemium_first_open_message));
        builder.setDetail(getContext().getString(ResourceIds.StringIds.freemium_first_open_detail));

        messageView2 = (TextView) rootView.findViewById(ResourceIds.ViewIds.freemium_first_open_text);

        final FreemiumConfig config = FreemiumManager.getInstance().getConfig();

        String titleText = getContext().getString(ResourceIds.StringIds.freemium_first_open_free_time);

        // Fill the placeholder with the configured free VIP time, or drop it when no config is loaded
        if (titleText.contains(unit)) {
            if (config != null) {
                // Example: if DateUtils2.format returned "30" and the unit string were "min",
                // "Read MINUTE free" becomes "Read  30 min  free", because the inserted text adds
                // a space on each side of the spaces already there.
                titleText = titleText.replace(unit, " " + DateUtils2.format(config.getDisplayVipFreeTime()) + " " + getContext().getString(ResourceIds.StringIds.freemium_time_unit) + " ");
            } else {
                // With no config loaded the token is removed and the spaces around it stay, so
                // "Read MINUTE free" becomes "Read  free".
                titleText = titleText.replace(unit, "");
            }
        }

        messageView2.setText(titleText);

        // Keeps the button's current typeface family and only adds bold.
        neutralButton.setTypeface(neutralButton.getTypeface(), Typeface.BOLD);
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX and is not scaled a second time as sp.
        neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.freemium_neutral_text_size));
    }

    public static class Builder extends BaseBuilder<FreemiumFirstOpenDialog> {
        @Override
        public FreemiumFirstOpenDialog createDialog(Context context) {
            return new FreemiumFirstOpenDialog(context, this);
        }
    }

    protected FreemiumFirstOpenDialog(@NonNull Context context, int themeResId, BaseBuilder builder) {
        super(context, themeResId, builder);
    }

    protected FreemiumFirstOpenDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, BaseBuilder builder) {
        super(context, cancelable, cancelListener, builder);
    }
}
