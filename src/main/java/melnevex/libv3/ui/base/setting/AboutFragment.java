package melnevex.libv3.ui.base.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.ResourceUtils;

/**
 * The Class AboutFragment.
 */
public class AboutFragment extends BaseAnalyticsFragment {

	private View rootView;
	private TextView appNameView, versionView;
	private RelativeLayout websiteRow, supportRow;
	private FrameLayout container;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		
		// this.container is the cached wrapper field, not the parent ViewGroup parameter of the
		// same name. The parameter is used only as the inflate parent.
		if (this.container == null) // build the layout only once
		{
			rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_about, container,
					false);
			appNameView = (TextView) rootView.findViewById(ResourceIds.ViewIds.about_app_name);
			versionView = (TextView) rootView.findViewById(ResourceIds.ViewIds.about_version);
			websiteRow = (RelativeLayout) rootView.findViewById(ResourceIds.ViewIds.about_website_row);
			supportRow = (RelativeLayout) rootView.findViewById(ResourceIds.ViewIds.about_support_row);

			websiteRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The URL comes from a string resource and is opened with ACTION_VIEW, so
					// whichever app handles it (normally a browser) shows the page.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtils.getString(getActivity(), ResourceIds.StringIds.about_website_url)));
					startActivity(browserIntent);
				}
			});

			supportRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This row opens the same about_website_url resource as the website row.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtils.getString(getActivity(), ResourceIds.StringIds.about_website_url)));
					startActivity(browserIntent);
				}
			});
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			
			
			// The app name comes from the application label in the manifest, not from a string in
			// this layout.
			appNameView.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
			
			String version = "";
			try {
				PackageManager manager = getActivity().getPackageManager();
				PackageInfo info = manager.getPackageInfo(getActivity()
						.getPackageName(), 0);
				// Produces text such as "2.3 (41)" from versionName "2.3" and versionCode 41. If
				// the package lookup throws, version keeps its initial value.
				version = info.versionName + " (" + info.versionCode + ")";

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			versionView.setText(version);

			TextView copyrightTxt = (TextView) rootView.findViewById(ResourceIds.ViewIds.about_copyright_text);
            // The int overload of setText resolves the string resource before showing it.
            copyrightTxt.setText(ResourceIds.StringIds.about_copyright);
			
			this.container = new FrameLayout(getActivity());
			this.container.setLayoutParams(params);
			// A clickable root consumes taps on its empty areas, so they don't reach views behind
			// this fragment.
			rootView.setClickable(true);
			this.container.setLayoutParams(params);

			this.container.addView(rootView);
			return this.container;
		} else {
			return this.container;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        // The screen view is sent on every start, so returning to this fragment counts again.
        sendScreenToTracker();
        getContextTracker().startSession();
	}

	@Override
	protected String getScreenName() {
		return "about";
	}

	@Override
	protected void onRootLayoutCreated() {
		
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}

}
