/*
 * Lists the user's magazine subscriptions with remaining issue counts and an auto-renew switch per
 * row. Switch states live in a per-user SharedPreferences file, where a magazine is on when its
 * code is a key. Each onStart takes the host's SpiceManager and runs loadSubscriptions, which
 * checks sign-in, restores switch states on the current list, checks the network, then fetches the
 * list, replaces it and restores the states again. The adapter reads the devices field on every
 * call, so replacing that list needs only notifyDataSetChanged.
 */
package melnevex.libv3.ui.base.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.PreferenceHelper;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.subscription.model.MagazineSubscription;
import melnevex.libv3.service.subscription.model.SubscriptionResponse;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SubscribedMagazinesFragment extends BaseAnalyticsFragment
{
	private ProgressBar									progressBar;
	private ListView									listView;
	private ArrayAdapter<MagazineSubscription>			adapter;
	private FrameLayout									container;
	private View										contentView;
	private SpiceManager								spiceManager;
	/**
	 * Starts empty and is replaced wholesale by a successful fetch; the adapter's overrides read
	 * this field, not the list it was built with.
	 */
	private List<MagazineSubscription>					devices			= new ArrayList<>();

	@Override
	protected String getScreenName()
	{
		return "subscribed-magazines";
	}

	@Override
	protected void onRootLayoutCreated()
	{

	}

	/**
	 * Takes the SpiceManager from outside, and this fragment never starts or stops it. As it starts
	 * it takes its host activity's instead: the system re-creates this fragment through the
	 * no-argument constructor with none, and a rotation keeps it (retained) with the old screen's,
	 * stopped, so neither would load the fresh list.
	 */
	public SubscribedMagazinesFragment(SpiceManager spiceManager)
	{
		this.spiceManager = spiceManager;
	}

	public SubscribedMagazinesFragment()
	{
	}

	/**
	 * The file is named after the numeric user id as text, e.g. id 42 reads file "42"; each item's
	 * selected flag is set from whether its magazine code is a key, whatever value is stored.
	 */
	private void restoreCheckedState()
	{
		SharedPreferences sp = PreferenceHelper.getPreferences(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMelnevexNumericId() + "");

		for (MagazineSubscription info : devices)
		{
			info.setSelected(sp.contains(info.getMagazineCode()));
		}
	}

	private void setupList(View view)
	{
		listView = (ListView) view.findViewById(ResourceIds.ViewIds.subscription_list);

		adapter = new ArrayAdapter<MagazineSubscription>(getActivity(), 0, devices)
		{

			@Override
			public int getCount()
			{
				return devices.size();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				final MagazineSubscription info = devices.get(position);
				View viewItem = convertView;

				if (viewItem == null)
				{
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewItem = inflater.inflate(ResourceIds.LayoutIds.item_subscribed_magazine, null, true);
				}

				TextView magName = (TextView) viewItem.findViewById(ResourceIds.ViewIds.magazine_name_text);
				TextView remainingBalance = (TextView) viewItem.findViewById(ResourceIds.ViewIds.remaining_issue_text);
				Switch autoRenew = (Switch) viewItem.findViewById(ResourceIds.ViewIds.auto_renew_switch);

				magName.setText(info.getMagazineName());
				// Concatenated with empty text so setText gets a string rather than an int, which
				// it would treat as a resource id.
				remainingBalance.setText("" + info.getRemainingIssueCount());

				// The old listener is cleared before setChecked, otherwise a recycled row's
				// listener would fire and write the previous magazine's preference.
				autoRenew.setOnCheckedChangeListener(null);
				autoRenew.setChecked(info.isSelected());

				autoRenew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						SharedPreferences sp = PreferenceHelper.getPreferences(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken()
								.getMelnevexNumericId() + "");

						if (isChecked == false)
						{
							sp.edit().remove(info.getMagazineCode()).apply();
							info.setSelected(false);
						}
						else
						{
							// The stored time is never read here; restoreCheckedState only checks
							// that the key exists.
							sp.edit().putLong(info.getMagazineCode(), System.currentTimeMillis()).apply();
							info.setSelected(true);
						}
					}
				});

				return viewItem;
			}
		};

		listView.setAdapter(adapter);
	}

	private void loadSubscriptions()
	{
		// An unregistered session only gets the login message; nothing is restored or fetched.
		if (UserSessionManager.getInstance().getUserSession().isRegistered() == false)
		{
			TextView message = (TextView) contentView.findViewById(ResourceIds.ViewIds.login_required_text);
			message.setVisibility(View.VISIBLE);

			return;
		}

		// States are restored and shown on the list already held before any network work, so a
		// restarted fragment shows stored switches at once.
		restoreCheckedState();

		adapter.notifyDataSetChanged();

		// Without a spice manager the method stops after that local refresh.
		if (spiceManager == null)
		{
			return;
		}

		// The progress bar is shown only when a request is about to be sent.
		if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext()))
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();

			return;
		}

		// The user id and access token both come from the session account's token.
		int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMelnevexNumericId();

		String packageName = StorageHelper.appId;
		String token = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();

		SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestSubscriptionList(userId, packageName, token);
		spiceManager.execute(request, new RequestListener<SubscriptionResponse>()
		{

			@Override
			public void onRequestFailure(SpiceException spiceException)
			{
				// A failure only hides the progress bar and keeps the current rows.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onRequestSuccess(SubscriptionResponse subscriptionResponse)
			{
				progressBar.setVisibility(View.GONE);

				devices = subscriptionResponse.getData().getItems();

				// Restoring must follow the replacement, since the fetched items carry their own
				// selected flags.
				restoreCheckedState();

				adapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The content is built once and the same container is returned on later calls, so the list
		// and adapter are set up once.
		if (this.container == null)
		{
            contentView = inflater.inflate(ResourceIds.LayoutIds.fragment_subscribed_magazines, container, false);
			progressBar = (ProgressBar) contentView.findViewById(ResourceIds.ViewIds.subscription_progress);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			this.container = new FrameLayout(getActivity());
			this.container.setLayoutParams(params);
			contentView.setLayoutParams(params);
			setupList(contentView);
			this.container.addView(contentView);
			return this.container;
		}

		return this.container;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Taken afresh on each start; the host must be a FragmentTabs or this cast fails.
		spiceManager = ((FragmentTabs) getActivity()).getSpiceManager();
		sendScreenToTracker();
		loadSubscriptions();
	}

	@Override
	public void update(Observable observable, Object data)
	{

	}
}
