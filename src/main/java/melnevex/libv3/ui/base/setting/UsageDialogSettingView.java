/*
 * Inflates the usage-setting layout into this LinearLayout and hands its child views to
 * UsageSettingContract through getters. Each getter calls findViewById again on every call and
 * casts the result, so it returns null if the id is absent and throws ClassCastException if the
 * view has another type.
 */
package melnevex.libv3.ui.base.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import melnevex.libv3.ResourceIds;
import melnevex.lib.v3.setting.UsageSettingContract;

/**
 * The Class UsageDialogSettingView.
 */
public class UsageDialogSettingView extends LinearLayout implements UsageSettingContract{

		public UsageDialogSettingView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		    inflater.inflate(ResourceIds.LayoutIds.view_usage_dialog_setting, this, true);
		}

		@Override
		public TextView getTitleView() {
			return (TextView) findViewById(ResourceIds.ViewIds.usage_title);
		}

		@Override
		public TextView getSubtitleView() {
			return (TextView) findViewById(ResourceIds.ViewIds.usage_subtitle);
		}

		@Override
		public Button getActionButton() {
			return (Button) findViewById(ResourceIds.ViewIds.usage_action_button);
		}

		@Override
		public TextView getLabelView() {
			// The label view is the view with id usage_detail.
			return (TextView) findViewById(ResourceIds.ViewIds.usage_detail);
		}

		@Override
		public SeekBar getVolumeSeekBar() {
			// The volume bar is the view with id usage_volume_slider.
			return (SeekBar) findViewById(ResourceIds.ViewIds.usage_volume_slider);
		}

		@Override
		public TextView getStatusView() {
			// The status view is the view with id usage_value.
			return (TextView) findViewById(ResourceIds.ViewIds.usage_value);
		}

		@Override
		public View getRootView() {
			// Returns this view itself, not the top of the window's view tree that
			// View.getRootView normally returns.
			return this;
		}

		@Override
		public SwitchCompat getFirstSwitch() {
			return (SwitchCompat) findViewById(ResourceIds.ViewIds.usage_enable_switch);
		}

		@Override
		public SwitchCompat getSecondSwitch() {
			return (SwitchCompat) findViewById(ResourceIds.ViewIds.usage_auto_switch);
		}

		@Override
		public LinearLayout getLeftPanel() {
			// The left panel is the view with id usage_section_layout.
			return (LinearLayout) findViewById(ResourceIds.ViewIds.usage_section_layout);
		}

		@Override
		public ProgressBar getProgressBar() {
			return (ProgressBar) findViewById(ResourceIds.ViewIds.usage_progress_bar);
		}

		@Override
		public Spinner getSpinner() {
			return (Spinner) findViewById(ResourceIds.ViewIds.usage_unit_spinner);
		}

		@Override
		public SeekBar getBrightnessSeekBar() {
			// The brightness bar is the view with id usage_level_slider.
			return (SeekBar) findViewById(ResourceIds.ViewIds.usage_level_slider);
		}

		@Override
		public LinearLayout getRightPanel() {
			// The right panel is the view with id usage_footer_layout.
			return (LinearLayout) findViewById(ResourceIds.ViewIds.usage_footer_layout);
		}
	
}
