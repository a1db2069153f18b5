/*
 * Shows the reading preferences (page mode, colour theme, table-of-contents flag, lock-screen
 * flag) as a dialog and saves each change to ReadingSettings as soon as the control changes.
 * onCreateView inflates the layout and calls setupViews, which finds the views and then loads the
 * stored values into them before attaching the listeners. The fixedSize and showHighlight flags
 * come from the constructor and are written to the saved-state bundle, so they survive
 * re-creation. When fixedSize is set, updateDialogSize sizes the window from the screen; it runs
 * from onCreateDialog, onActivityCreated and onConfigurationChanged. Both show overrides pick a
 * style before the dialog is built.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Observable;

import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings.ReadingKey;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings.ReadingTheme;

public class ReadingPreferencesDialog extends BaseAnalyticsFragment {

    private View rootView;
    private Context context;

    private RadioGroup pageModeGroup;
    private RadioButton singlePageRadio;
    private RadioButton doublePageRadio;

    private RadioGroup themeGroup;
    private RadioButton themeNormalRadio;
    private RadioButton themeSepiaRadio;
    private RadioButton themeNightRadio;

    private SwitchCompat tocSwitch;
    private SwitchCompat lockScreenSwitch;

    /**
     * Controls whether the header is shown and, with fixedSize, whether show applies the Holo
     * Light style.
     */
    private boolean showHighlight;
    private boolean fixedSize;

    /**
     * -1 means the header keeps its layout background; bindViews applies this colour only when it
     * is not -1.
     */
    private int highlightColor = -1;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;

    /**
     * The flags set here are kept across re-creation through onSaveInstanceState; the context
     * argument is not.
     */
    public ReadingPreferencesDialog(Context context, boolean fixed, boolean showHighlight) {
        this.context = context;
        this.fixedSize = fixed;
        this.showHighlight = showHighlight;
    }

    /**
     * Used when the framework re-creates the fragment; both flags start false until onCreate reads
     * them back from the bundle.
     */
    public ReadingPreferencesDialog() {
    }

    private void setupViews() {
        bindViews();
        initSettings();
    }

    private void initSettings() {
        bindSettings();
    }

    /**
     * Needs rootView to be inflated already, so it can only run from onCreateView.
     */
    private void bindViews() {
        pageModeGroup = rootView.findViewById(AppResources.ViewIds.pageModeGroup);
        singlePageRadio = rootView.findViewById(AppResources.ViewIds.singlePageRadio);
        doublePageRadio = rootView.findViewById(AppResources.ViewIds.doublePageRadio);

        themeGroup = rootView.findViewById(AppResources.ViewIds.themeGroup);
        themeNormalRadio = rootView.findViewById(AppResources.ViewIds.themeNormalRadio);
        themeSepiaRadio = rootView.findViewById(AppResources.ViewIds.themeSepiaRadio);
        themeNightRadio = rootView.findViewById(AppResources.ViewIds.themeNightRadio);

        tocSwitch = rootView.findViewById(AppResources.ViewIds.tocSwitch);
        lockScreenSwitch = rootView.findViewById(AppResources.ViewIds.lockScreenSwitch);

        TextView titleText = rootView.findViewById(AppResources.ViewIds.headerText);
        // When showHighlight is false the header is GONE and takes no space.
        if (showHighlight) {
            if (highlightColor != -1) {
                titleText.setBackgroundColor(highlightColor);
            }
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * The stored values are checked before any listener is attached, so loading them does not
     * write the same values straight back.
     */
    private void bindSettings() {
        // Page mode defaults to SINGLE_PAGE and is stored under KEY_LANDSCAPE; a stored value
        // matching neither option leaves both radios unchecked.
        int pageReadingMode = ReadingSettings.getReadingInt(getActivity(),  ReadingTheme.SINGLE_PAGE, ReadingKey.KEY_LANDSCAPE);
        if (pageReadingMode == ReadingTheme.SINGLE_PAGE.getValue()) {
            singlePageRadio.setChecked(true);
        } else if (pageReadingMode == ReadingTheme.DOUBLE_PAGE.getValue()) {
            doublePageRadio.setChecked(true);
        }

        // Defaults to THEME_NORMAL; an unknown stored value leaves no theme radio checked.
        int theme = ReadingSettings.getReadingInt(getActivity(), ReadingTheme.THEME_NORMAL, ReadingKey.KEY_THEME);
        if (theme== ReadingTheme.THEME_NORMAL.getValue()) {
            themeNormalRadio.setChecked(true);
        } else if (theme == ReadingTheme.THEME_SEPIA.getValue()) {
            themeSepiaRadio.setChecked(true);
        } else if (theme == ReadingTheme.THEME_NIGHT.getValue()) {
            themeNightRadio.setChecked(true);
        }

        boolean enbaleTOC = ReadingSettings.getReadingFlag(getActivity(), ReadingKey.KEY_ENABLE_TOC);
        tocSwitch.setChecked(enbaleTOC);

        boolean lockScreen = ReadingSettings.getReadingFlag(getActivity(), ReadingKey.KEY_LOCK_SCREEN);
        lockScreenSwitch.setChecked(lockScreen);

        // Each selection is saved at once, with no confirm step and no undo when the dialog
        // closes.
        pageModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == AppResources.ViewIds.singlePageRadio) {
                    ReadingSettings.setReadingInt(getActivity(), ReadingTheme.SINGLE_PAGE, ReadingKey.KEY_LANDSCAPE);
                } else if (checkedId == AppResources.ViewIds.doublePageRadio) {
                    ReadingSettings.setReadingInt(getActivity(), ReadingTheme.DOUBLE_PAGE, ReadingKey.KEY_LANDSCAPE);
                }
            }
        });

        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == AppResources.ViewIds.themeNormalRadio) {
                    ReadingSettings.setReadingInt(getActivity(), ReadingTheme.THEME_NORMAL, ReadingKey.KEY_THEME);
                } else if (checkedId == AppResources.ViewIds.themeSepiaRadio) {
                    ReadingSettings.setReadingInt(getActivity(), ReadingTheme.THEME_SEPIA, ReadingKey.KEY_THEME);
                } else if (checkedId == AppResources.ViewIds.themeNightRadio) {
                    ReadingSettings.setReadingInt(getActivity(), ReadingTheme.THEME_NIGHT, ReadingKey.KEY_THEME);
                }
            }
        });

        tocSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReadingSettings.setReadingFlag(getActivity(), isChecked, ReadingKey.KEY_ENABLE_TOC);
            }
        });

        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReadingSettings.setReadingFlag(getActivity(), isChecked, ReadingKey.KEY_LOCK_SCREEN);
            }
        });



    }

    /**
     * Only acts when fixedSize is set and the dialog exists. On a 1000 by 2000 screen it takes 980
     * by 1800 and passes each value through DisplayUtils.scaleDimension before setting the window
     * layout.
     */
    private void updateDialogSize() {
        // set fixed size

        if (fixedSize) {
            if (getDialog() != null) {
                int width = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.98f);
                int height = (int) (DisplayUtils.getScreenHeight(getActivity()) * 0.9f);
                width = DisplayUtils.scaleDimension(width, getActivity());
                height = DisplayUtils.scaleDimension(height, getActivity());
                getDialog().getWindow().setLayout(width, height);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the resize again here, after the dialog has been created.
        updateDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes before calling super so the window matches the screen after rotation.
        updateDialogSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the current field values as defaults, so a bundle without these keys leaves the
        // constructor values unchanged.
        if (savedInstanceState != null) {
            fixedSize = savedInstanceState.getBoolean("fixedSize", fixedSize);
            showHighlight = savedInstanceState.getBoolean("showHighlight", showHighlight);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fixedSize", fixedSize);
        outState.putBoolean("showHighlight", showHighlight);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before any content is set on the window, which is why it runs
        // right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        updateDialogSize();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params are not resolved against any
        // container.
        rootView = inflater.inflate(AppResources.LayoutIds.readingPreferences, null);

        setupViews();

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen view each time the dialog starts, which includes coming back from the
        // background.
        this.sendScreenToTracker();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Below Honeycomb the plain dialog theme is used. Otherwise Holo Light is applied unless
        // showHighlight and fixedSize are both true, and in that case the existing style is kept.
        // setStyle must come before super.show because the dialog is built during show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(2, android.R.style.Theme_Dialog);
        } else if (!showHighlight || !fixedSize) {
            setStyle(2, android.R.style.Theme_Holo_Light);
        }
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Applies the same style choice as the FragmentManager overload, so both ways of showing
        // the dialog look the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(2, android.R.style.Theme_Dialog);
        } else if (!showHighlight || !fixedSize) {
            setStyle(2, android.R.style.Theme_Holo_Light);
        }
        return super.show(transaction, tag);
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected String getScreenName() {
        // The name sent to the analytics tracker in onStart.
        return "reading-preferences";
    }
}
