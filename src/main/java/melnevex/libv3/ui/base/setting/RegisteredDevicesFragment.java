/*
 * Shows the user's registered devices as a dialog and lets rows be removed. On start it starts
 * requestManager, stops early if there is no sign-in or network, picks the signed-in session or
 * one built for a custom user, then requests the device list and fills a DeviceAdapter. A
 * confirmed row removal calls removeDevice, whose successful result sets changed, and dismissing
 * the dialog reports that flag to the DismissListener. setCustomUser has to be called before
 * onStart, and onStart relies on the views bound in onCreateView.
 */
package melnevex.libv3.ui.base.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Observable;

import app.config.AppFeatureFlags;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account.device.DeviceInfo;
import melnevex.lib.ookbeeme.service.account.device.DeviceListResponse;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.session.ServiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class RegisteredDevicesFragment extends BaseAnalyticsFragment
{
	private ProgressBar		progressBar;
	private ImageView		closeButton;
	/**
	 * Package-private so the confirm listener can show it when the last row is removed.
	 */
	TextView				emptyText;
	/**
	 * Started in onStart and stopped in onStop; both the list request and removal requests are
	 * loaded through its spice manager.
	 */
	private ServiceManager	requestManager	= new ServiceManager();

	public interface DismissListener
	{
		/**
		 * changed is true once any removal request returned true during this fragment's life.
		 */
		void onResult(boolean changed);
	}

	@Override
	protected String getScreenName()
	{
		return "registered-devices";
	}

	/**
	 * The list may be null, which DeviceAdapter shows as zero rows; the item click listener set
	 * here does nothing, so rows act only through their delete buttons.
	 */
	private ArrayAdapter<DeviceInfo> createAdapter(List<DeviceInfo> list)
	{
		final DeviceAdapter adapter = new DeviceAdapter(RegisteredDevicesFragment.this, getActivity(), 0, list);
		listView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		return adapter;
	}

	/**
	 * Only sends the server request; the caller has already taken the device out of the list. The
	 * custom user's token replaces the session token when set, though the session account is still
	 * read first.
	 */
	final void removeDevice(DeviceInfo device)
	{
		AuthorizeInfo tokenInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();

		if (hasCustomUser)
			tokenInfo = customUser;

		String packageName = StorageHelper.appId;

		SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi().requestRemoveDevice(tokenInfo, tokenInfo.getMelnevexNumericId(), device.getDeviceClass(), device.getDeviceLocalId(), packageName);

		requestManager.getSpiceManager().loadWithoutCache(request, new ResultCallback<Boolean>()
		{

			@Override
			public void onRequestSuccess(Boolean result)
			{
				// Only a true result sets changed, and nothing sets it back, so one successful
				// removal is enough for onDismiss to report true.
				if (result)
					changed = true;
			}

			@Override
			public void onRequestFailure(ErrorData error)
			{
			}

		});
	}

	private void requestDevices(final ResultCallback<DeviceListResponse> callback)
	{
		AuthorizeInfo tokenInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();

		if (hasCustomUser)
			tokenInfo = customUser;

		String packageName = StorageHelper.appId;
		SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAuthApi().requestDeviceList(tokenInfo, tokenInfo.getMelnevexNumericId(), packageName);
		requestManager.getSpiceManager().loadWithoutCache(request, callback);
	}

	/**
	 * Static, so it is shared by every instance: the last newInstance call decides whether
	 * bindViews shows the header.
	 */
	private static boolean		showLayout;
	public static RegisteredDevicesFragment newInstance(boolean isManageDevices)
	{
		RegisteredDevicesFragment registeredDevicesFragment = new RegisteredDevicesFragment();

		showLayout = isManageDevices;

		return registeredDevicesFragment;
	}

	private ListView		listView;
	private FrameLayout		container;
	private View			contentView;
	private DismissListener	dismissListener;
	private TextView 		hintText;

	public void setCustomUser(AuthorizeInfo user)
	{
		hasCustomUser = true;
		customUser = user;
	}

	public void setDismissListener(DismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void update(Observable observable, Object o)
	{

	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialogthread = null;

		// With the flag false a dedicated dialog style is used; otherwise the fragment theme is
		// used and the title feature is requested, which has to happen before the dialog gets its
		// content.
		if (AppFeatureFlags.useDefaultDialogTheme == false)
		{
			dialogthread = new Dialog(getActivity(), ResourceIds.StyleIds.registered_devices_dialog);
		}
		else
		{
			dialogthread = new Dialog(getActivity(), getTheme());
			dialogthread.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		dialogthread.getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.dialog_animation;

		return dialogthread;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The view tree is built and bound once and the same container is returned on later calls,
		// so bindViews never runs twice.
		if (this.container == null)
		{
			contentView = inflater.inflate(ResourceIds.LayoutIds.dialog_registered_devices, container, false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			this.container = new FrameLayout(getActivity());
			this.container.setLayoutParams(params);
			contentView.setClickable(true);
			bindViews(contentView);
			this.container.addView(contentView);
			return this.container;
		}

		return this.container;
	}

	@Override
	protected void onRootLayoutCreated()
	{

	}

	private void bindViews(View view)
	{
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceIds.ViewIds.header_layout);

		// The header is only ever made visible here; when showLayout is false it keeps the
		// layout's own visibility.
		if (showLayout)
			relativeLayout.setVisibility(View.VISIBLE);

        listView = (ListView) view.findViewById(ResourceIds.ViewIds.device_list);

		emptyText = (TextView) view.findViewById(ResourceIds.ViewIds.empty_text);

		progressBar = (ProgressBar) view.findViewById(ResourceIds.ViewIds.progress_bar);

		hintText = (TextView) view.findViewById(ResourceIds.ViewIds.hint_text);

		closeButton = (ImageView) view.findViewById(ResourceIds.ViewIds.close_button);

		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if (dismissListener != null)
			dismissListener.onResult(changed);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		sendScreenToTracker();

		requestManager.start(getActivity());

		boolean needLogin = !UserSessionManager.getInstance().getUserSession().isRegistered();

		// A custom user needs no signed-in session, so only an unregistered session without one
		// stops here, with the progress bar hidden and no list.
		if (hasCustomUser)
		{
			needLogin = false;
		}

		if (needLogin)
		{
			progressBar.setVisibility(View.GONE);

			return;
		}

		if (AppUtils.isNetworkAvailable(getActivity()))
		{
		}
		else
		{
			// Without network a toast is shown and no request is made; the progress bar keeps its
			// state.
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();

			return;
		}

		UserSession<ApiServices> userSession = UserSessionManager.getInstance().getUserSession();

		if (hasCustomUser)
		{
			// Requests for a managed user run in a session of their own
			customUser.setUserId(-2);

			// The custom user's id is overwritten with a fixed value, and the new session gets a
			// copy of the shared client's state plus a refreshed expiry on the same token.
			UserInfo userInfo = new UserInfo("ManageUser");
			userSession = new UserSession<>(userInfo, customUser);

			userSession.setState(UserSessionManager.getInstance().getUserClient().copy());

			customUser.updateExpireTime();
			userInfo.setToken(customUser);
		}

		// Set before requestDevices, which loads through this manager.
		requestManager.setServiceHolder(userSession);

		requestDevices(new ResultCallback<DeviceListResponse>()
		{
			@Override
			public void onRequestSuccess(DeviceListResponse deviceListResponse)
			{
				// A null or empty list hides the progress bar and shows the empty text, yet the
				// adapter is still set; a null list then gives zero rows.
				if (deviceListResponse.getData().getList() == null || deviceListResponse.getData().getList().size() == 0)
				{

					progressBar.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}

				listView.setAdapter(createAdapter(deviceListResponse.getData().getList()));

				progressBar.setVisibility(View.GONE);

            	// Every branch here hides the hint text.
            	if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
                	hintText.setVisibility(View.GONE);
            	} else {
               		if(showLayout)
            			hintText.setVisibility(View.GONE);
                    else
            			hintText.setVisibility(View.GONE);
            	}
			}

			@Override
			public void onRequestFailure(ErrorData error)
			{
				progressBar.setVisibility(View.GONE);

				// A failure hides the progress bar and shows the error's text as a long toast only
				// when there is one.
				if (error != null && error.toString() != null)
				{
					DialogUtils.showToast(getActivity(), error.toString(), Toast.LENGTH_LONG);
				}
			}

		});
	}

	@Override
	public void onStop()
	{
		requestManager.stop();
		super.onStop();
	}

	private boolean	changed;
	/**
	 * Set only by setCustomUser; together with customUser it picks the token in both requests and
	 * the session built in onStart.
	 */
	private boolean	hasCustomUser;
	private AuthorizeInfo	customUser;
}
