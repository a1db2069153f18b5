/*
 * Configures a BaseDialog2 with a title, a screen name taken from the subtitle, a left button
 * shown only with a load footer, and an optional right button that opens a SearchDialogFragment.
 * The full constructor applies these settings at once and also saves them in the arguments.
 * onCreate reads those arguments and applies them a second time. The content fragment handed to
 * BaseDialog2 is the analyticsScreen given to the constructor.
 */
package melnevex.libv3.discover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.Observable;

import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.ui.dialog.BaseDialog2;
import melnevex.libv3.R;
import melnevex.libv3.audiolist.SearchDialogFragment;

public class InfoDialog extends BaseDialog2 {

    /**
     * These keys are shared by the constructor and onCreate; changing one side alone breaks the
     * restore in onCreate.
     */
    private static final String TITLE_KEY = "TITLE";
    private static final String SUBTITLE_KEY = "SUBTITLE";
    private static final String SHOW_LOGO_KEY = "SHOW_LOGO";
    private static final String LOAD_FOOTER_KEY = "LOAD_FOOTER";
    /**
     * Kept in a field because getScreenName returns it.
     */
    private String subtitle;
    protected ManagedDialogFragment analyticsScreen;

    /**
     * For the system to re-create the dialog: onCreate sets it up again from the arguments, and the
     * content fragment comes back in the child fragment manager.
     */
    public InfoDialog() {
        super(R.color.colorSecondary, true);
    }

    public InfoDialog(
        Context context,
        ManagedDialogFragment analyticsScreen,
        String title,
        String subtitle,
        boolean showLogo,
        boolean hasLoadFooter
    ) {
        super(R.color.colorSecondary, true);

        this.subtitle = subtitle;
        this.analyticsScreen = analyticsScreen;
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(SUBTITLE_KEY, subtitle);
        args.putBoolean(SHOW_LOGO_KEY, showLogo);
        args.putBoolean(LOAD_FOOTER_KEY, hasLoadFooter);
        setArguments(args);

        // With this constructor, setupDialog runs here and again in onCreate with the same values.
        setupDialog(context, title, showLogo, hasLoadFooter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restores subtitle, which the empty constructor leaves null, before the settings are
        // applied.
        subtitle = args.getString(SUBTITLE_KEY);
        setupDialog(getContext(), args.getString(TITLE_KEY), args.getBoolean(SHOW_LOGO_KEY), args.getBoolean(LOAD_FOOTER_KEY));
    }

    private void setupDialog(Context context, String title, boolean showLogo, boolean hasLoadFooter) {
        setTitle(title);
        setTitleColor(ContextCompat.getColor(context, R.color.colorDimBlue));
        // The left button is visible only when hasLoadFooter is true.
        setLeftButtonVisible(hasLoadFooter);

        if(showLogo) {
            showRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchDialogFragment searchDialogFragment = new SearchDialogFragment();
                    // The search dialog goes into this dialog's child fragment manager with an
                    // empty tag.
                    searchDialogFragment.show(getChildFragmentManager(), "");
                }
            });
        } else {
            hideRightButton();
        }
    }

    @Override
    protected String getScreenName() {
        // Null when no subtitle was given or restored.
        return subtitle;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected ManagedDialogFragment createContentFragment() {
        // analyticsScreen is set only by the full constructor.
        return analyticsScreen;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
