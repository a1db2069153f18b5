/*
 * Creates a Material Snackbar with no timeout, a themed single-line scrolling message and a
 * dismiss action, and keeps the latest one in a static field.
 */
package melnevex.libv3.buffet.custom;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import melnevex.lib.app.AppConfig;
import melnevex.libv3.ResourceIds;

public class SnackbarHelper {
    /**
     * Holds the most recently created snackbar. Dismiss clicks act on whatever this field holds
     * when the click happens.
     */
    private static Snackbar currentSnackbar;

    public static Snackbar makeSnackbar(View view, CharSequence message) {
        if (view == null
                || message == null) {
            // Returns null for a null view or message and leaves the stored snackbar unchanged.
            return null;
        }
        // LENGTH_INDEFINITE keeps the bar visible until its action is tapped or it is dismissed
        // elsewhere.
        currentSnackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = currentSnackbar.getView();
        TextView textView = snackbarView.findViewById(ResourceIds.ViewIds.snackbar_text);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee only scrolls while its TextView is selected, so long messages scroll on one
        // line instead of being cut.
        textView.setSelected(true);
        textView.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), ResourceIds.ColorIds.snackbar_text));
        snackbarView.setBackgroundColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), ResourceIds.ColorIds.snackbar_background));
        currentSnackbar.setAction(AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.snackbar_dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              currentSnackbar.dismiss();
            }
        });
        currentSnackbar.setText(message);
        return currentSnackbar;
    }
}
