/*
 * Shows a success dialog after free time has been extended, built on FreemiumBaseDialog. During
 * bindCustomContent, the time from this file's Builder is written through setTime. The same step
 * sets the title, shows the subtitle, puts a neutral label on the builder and, in compact layouts,
 * shows a fixed image. applyButtonStyle then gives the time view the same text color as the
 * buttons.
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialog;

public class FreemiumTimeExtendedSuccessDialog extends FreemiumBaseDialog {
    public FreemiumTimeExtendedSuccessDialog(@NonNull Context context, BaseModernDialog.BaseBuilder builder) {
        super(context, builder);
    }

    /**
     * Public entry that forwards to the inherited setTime.
     */
    public void setTime2(String time) {
        setTime(time);
    }

    @Override
    protected int getAccentColor() {
        return ContextCompat.getColor(getContext(), ResourceIds.ColorIds.freemium_success_accent);
    }

    @Override
    protected void bindCustomContent(View rootView) {
        super.bindCustomContent(rootView);
        setTitle(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_time_extended_title));
        // The cast needs the dialog to have been built by this file's Builder; any other builder
        // type throws ClassCastException here.
        setTime(((Builder) builder).getTime());
        subtitleView.setVisibility(View.VISIBLE);
        builder.setNeutralText(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.freemium_time_extended_neutral));

        // The image is made visible and set only in compact layouts; otherwise it is left as the
        // base class set it.
        if (isCompactLayout()) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(ResourceIds.DrawableIds.freemium_time_extended_image);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyButtonStyle(StateListDrawable bg, int textColor, int bgColor) {
        super.applyButtonStyle(bg, textColor, bgColor);
        // Keeps the time text in the button text color after the base style has been applied.
        timeView.setTextColor(textColor);
    }

    public static class Builder extends BaseModernDialog.BaseBuilder<FreemiumTimeExtendedSuccessDialog>
            implements Parcelable {
        /**
         * Default shown when setTime is never called on the builder.
         */
        private String time = "00:00:00";

        @Override
        public FreemiumTimeExtendedSuccessDialog createDialog(Context context) {
            return new FreemiumTimeExtendedSuccessDialog(context, this);
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    public FreemiumTimeExtendedSuccessDialog(@NonNull Context context, int themeResId, BaseModernDialog.BaseBuilder builder) {
        super(context, themeResId, builder);
    }

    protected FreemiumTimeExtendedSuccessDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, BaseModernDialog.BaseBuilder builder) {
        super(context, cancelable, cancelListener, builder);
    }


}
