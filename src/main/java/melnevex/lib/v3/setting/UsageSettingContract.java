/*
 * Defines the views a usage-settings screen must expose so callers can bind them without knowing
 * the layout. These run from the root and two side panels through text fields, a progress bar, a
 * spinner, two switches, brightness and volume seek bars, to an action button.
 */
package melnevex.lib.v3.setting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public interface UsageSettingContract {
    public View getRootView();

    public LinearLayout getLeftPanel();

    public LinearLayout getRightPanel();

    public TextView getTitleView();

    public TextView getSubtitleView();

    public TextView getLabelView();

    public TextView getStatusView();

    public ProgressBar getProgressBar();

    public Spinner getSpinner();

    public SwitchCompat getFirstSwitch();

    public SwitchCompat getSecondSwitch();

    public SeekBar getBrightnessSeekBar();

    public SeekBar getVolumeSeekBar();

    public Button getActionButton();
}
