/*
 * Base for freemium dialogs built on BaseModernDialog. The header layout is inflated into the
 * given container and the content area is an empty placeholder View. bindCustomContent looks up
 * the title, time, image and subtitle views in the view it receives and hides the footer through
 * the builder. Subclasses then fill those views with setTitle and setTime, which use the bound
 * fields and so only work after bindCustomContent has run. refreshDelayed reapplies the image size
 * half a second after the base refresh.
 */
package melnevex.libv3.ui.dialog.freemium_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.BaseModernDialog;

public abstract class FreemiumBaseDialog extends BaseModernDialog {

    protected TextView titleView;
    protected ImageView imageView;
    protected TextView subtitleView;
    protected TextView timeView;

    public FreemiumBaseDialog(@NonNull Context context, BaseBuilder builder) {
        super(context, builder);
    }

    /**
     * The raw string goes through DateUtils2.formatTime before display; timeView stays null until
     * bindCustomContent binds it.
     */
    protected void setTime(String time){
        timeView.setText(DateUtils2.formatTime(time));
    }

    @Override
    protected View buildHeader(final ViewGroup view) {
        // With a non-null root and no attach flag, inflate attaches the header to view and returns
        // view itself, not the header's own root.
        return LayoutInflater.from(view.getContext()).inflate(ResourceIds.layout.freemium_dialog_header, view);
    }

    @Override
    protected View inflateContent(ViewGroup container) {
        // An empty View fills the content slot, so all visible widgets come from the header.
        return new View(container.getContext());
    }

    @Override
    protected void bindCustomContent(final View view) {
        titleView = view.findViewById(ResourceIds.id.title_text);
        timeView = view.findViewById(ResourceIds.id.time_text);
        imageView = view.findViewById(ResourceIds.id.image);
        subtitleView = view.findViewById(ResourceIds.id.subtitle_text);
        // Placeholder shown until a subclass calls setTime.
        timeView.setText("00:00");
        builder.setFooterVisible(false);
    }

    @Override
    public void refreshDelayed() {
        super.refreshDelayed();
        // Handler() uses the calling thread's Looper, and the task runs 500 ms after the base
        // refresh. imageView is null before binding and has no layout params before it is
        // attached, so both are checked before width and height get the same dimension, making the
        // image square.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (imageView != null && imageView.getLayoutParams() != null) {
                    imageView.getLayoutParams().width = (int) getContext().getResources().getDimension(ResourceIds.dimen.freemium_image_size);
                    imageView.getLayoutParams().height = (int) getContext().getResources().getDimension(ResourceIds.dimen.freemium_image_size);
                    imageView.requestLayout();
                    imageView.invalidate();
                }
            }
        }, 500L);
    }

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void bindViews(View view) {
    }

    public FreemiumBaseDialog(@NonNull Context context, int themeResId, BaseBuilder builder) {
        super(context, themeResId, builder);
    }

    protected FreemiumBaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, BaseBuilder builder) {
        super(context, cancelable, cancelListener, builder);
    }
}
