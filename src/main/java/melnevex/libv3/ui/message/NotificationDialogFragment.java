/*
 * Shows the user's notifications in a dialog list that pages in more entries from the service as
 * the user scrolls. The list starts from the arguments given to newInstance or, failing that, from
 * a JSON copy kept in per-user preferences. Each successful page is appended, saved back to that
 * copy and used to recount unread items for the listener. Scrolling marks rows read and lowers the
 * listener's unread count. Each scroll-idle event and onDestroy push the whole list to the
 * listener and save it.
 */
package melnevex.libv3.ui.message;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

import melnevex.lib.PreferenceHelper;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.ookbeeme.services.message.NotificationsInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ResourceIds.AnimIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StyleIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.service.shop.ObServiceContext;

public class NotificationDialogFragment extends BaseAnalyticsFragment
{
	public static final int    PAGE_SIZE                  = 25;	//notification page size

	/**
	 * Arguments key that newInstance writes and onCreate reads.
	 */
	private static final String NOTIFICATION_INFO_KEY     = "list_notification_info";

	/**
	 * Gates paging in onScroll. It is set while a request is in flight and cleared only by a
	 * successful non-empty page, so an empty page or a failure stops further loads.
	 */
	private boolean                     loadBlocked;
	private ImageView                   closeButton;
	/**
	 * Inclusive visible range last seen by onScroll, together with lastVisiblePosition below.
	 */
	private int                         firstVisiblePosition;
	private ArrayAdapter<NotificationsInfo> adapter;
	private DisplayImageOptions         imageOptions           = AppConfig.getInstance().getStorageHelper().getDisplayImageOptions();
	private int                         lastVisiblePosition    = 0;
	private ListView                    listView;
	private RelativeLayout              loadingLayout;
	private NotificationDialogListener  listener;
	/**
	 * Paging cursor. lastId starts as "n" and is replaced by the last item's id whenever the list
	 * is non-empty; lastTime is sent unchanged with each request.
	 */
	private String                      lastId                 = "n";
	private String                      lastTime               = "0";
	/**
	 * Backing list read directly by the adapter. It is replaced wholesale in onCreate and on
	 * request failure, and the adapter sees this because it reads the field on each call.
	 */
	private List<NotificationsInfo>     notifications          = new ArrayList<NotificationsInfo>();
	/**
	 * First visible position at the last scroll-idle event, used to find rows scrolled past since
	 * then.
	 */
	private int                         previousFirstVisiblePosition = 0;
	protected SwipeRefreshLayout.OnRefreshListener refreshListener;
	protected SwipeRefreshLayout        swipeRefreshLayout;
	/**
	 * Selects the per-user preference file for the offline copy; it is 0 until onCreate reads the
	 * session.
	 */
	private long                        userId                = 0;
	private SpiceManager                spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	public NotificationDialogFragment()
	{
		super();
	}

	private String formatTimeAgo(String date)
	{
		String   result     = "";
		Calendar curCalendar = Calendar.getInstance();
		// The current time is formatted and parsed back so both dates go through the same parser.
		String   month       = DateUtils2.DATE_TIME_FORMAT.format(curCalendar.getTime());
		System.out.print("\n" + month + " time ");

		// The result is read as days at index 0, hours at 1 and minutes at 2; an empty list yields
		// an empty string.
		List<Long> times = DateUtils2.getTimeDifference(DateUtils2.parseDate(date), DateUtils2.parseDate(month));
		if (times.size() == 0)
			return "";

		System.out.print("\n" + times.get(0) / 30 + " month ");

		// Examples by days: 800 gives 2 year ago, 400 gives Last year, 75 gives 2 month ago (75 /
		// 30 = 2), 45 gives Last month and 10 gives 10 day ago. With 0 days, 3 hours gives 3 hour
		// ago, and 0 hours falls through to minutes.
		if (times.get(0) >= 365 && times.get(0) / 365 >= 2)
			result = (times.get(0) / 365 + " year ago");
		else if (times.get(0) >= 365 && times.get(0) / 365 < 2)
			result = (" Last year ");
		else if (times.get(0) / 30 >= 2)
			result = (times.get(0) / 30 + " month ago");
		else if (times.get(0) / 30 == 1)
			result = (" Last month");
		else if (times.get(0) != 0)
			result = (times.get(0) + " day ago");
		else if (times.get(0) == 0 && times.get(1) != 0)
			result = (times.get(1) + " hour ago");
		else if (times.get(1) == 0)
			result = (times.get(2) + " minute ago");

		return result;
	}

	private ArrayAdapter<NotificationsInfo> createAdapter()
	{
		// The resource id 0 goes unused because getView inflates item_notification itself. getItem
		// and getCount read notifications directly instead of ArrayAdapter's own storage, so
		// notifyDataSetChanged is enough after the list changes.
		return new ArrayAdapter<NotificationsInfo>(getActivity(), 0)
		{
			@Override
			public NotificationsInfo getItem(int position)
			{
				return notifications.get(position);
			}

			@Override
			public int getCount()
			{
				return notifications.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				NotificationsInfo notificationsInfo;
				if (convertView == null)
					convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.item_notification, null);
				notificationsInfo = getItem(position);
				final ImageView imageView = (ImageView) convertView.findViewById(ViewIds.notification_icon);
                final TextView title = (TextView)convertView.findViewById(ViewIds.title);
                title.setText(notificationsInfo.getTitle());
                final TextView detail = (TextView) convertView.findViewById(ViewIds.notification_detail);
                detail.setText(notificationsInfo.getDetail());
                final TextView timeAgo = (TextView) convertView.findViewById(ViewIds.notification_time);
                if(notificationsInfo.getSendDate() != null)
                	timeAgo.setText(formatTimeAgo(notificationsInfo.getSendDate()));
				return convertView;
			}
		};
	}

	@Override
	protected String getScreenName()
	{
		return "notifications";
	}

	private List<NotificationsInfo> loadSavedNotifications()
	{
		final SharedPreferences pref = PreferenceHelper.getUserPreferences(getActivity(), userId);
		// An empty string yields an empty list; a parse error is swallowed and also leaves the
		// list empty.
		String                  json = pref.getString("key_offline_notification", "");
		List<NotificationsInfo> notificationList = new ArrayList<NotificationsInfo>();
		if (!json.isEmpty())
		{
			com.google.gson.Gson gson     = new com.google.gson.Gson();
			// The anonymous TypeToken subclass carries the generic List<NotificationsInfo> type so
			// Gson builds the right element class.
			Type                               token    = new com.google.gson.reflect.TypeToken<List<NotificationsInfo>>()
			{
			}.getType();
			try
			{
				notificationList = (List<NotificationsInfo>) gson.fromJson(json, token);
			}
			catch(Exception ignored)
			{}
			app.util.Logger.debug("database", "get data from SharedPreferences in dialog");
		}
		return notificationList;
	}

	private void requestNotifications(String id, String time, int pageSize) {
		// The session key sent is the logged-in user's id as text.
		final String   sessionKey      = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
		// Blocked before execute so onScroll cannot start a second load while this one is pending.
		loadBlocked = true;
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetUserNotificationInfo(StorageHelper.folderName, sessionKey, id, time, pageSize, userId);
		spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener<GetNotificationsCore>()
		{
			@Override
			public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
				// On failure the list is replaced by the saved offline copy and loading stays
				// blocked.
				notifications = loadSavedNotifications();
				adapter.notifyDataSetChanged();
				loadBlocked = true;
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onRequestSuccess(GetNotificationsCore response)
			{
				if (((ListNotificationInfo) response.getData()).getList().size() > 0)
					NotificationDialogFragment.this.loadBlocked = false;
				loadingLayout.setVisibility(View.GONE);
				notifications.addAll(((ListNotificationInfo) response.getData()).getList());
				// Unread items are recounted over the whole accumulated list, not just this page,
				// and the total is sent to the listener as a string.
				int unread = 0;
				for (NotificationsInfo info : notifications)
					if (!info.isRead())
						unread++;
				listener.setUnreadCount("" + unread);
				saveNotifications(notifications);
				adapter.notifyDataSetChanged();
			}
		});

	}

	public static NotificationDialogFragment newInstance(ListNotificationInfo infos, NotificationDialogListener listener)
	{
		// The listener is held in a field rather than the arguments bundle; only the initial list
		// is serialized.
		NotificationDialogFragment frag = new NotificationDialogFragment(listener);
		Bundle                    args = new Bundle();
		args.putSerializable(NOTIFICATION_INFO_KEY, infos);
		frag.setArguments(args);
		return frag;
	}

	private void syncNotifications()
	{
		// Wraps the current list so the listener can mirror it, then saves the same list as the
		// offline copy.
		final ListNotificationInfo info = new ListNotificationInfo();
		info.setList(notifications);
		listener.syncNotificationList(info);
		saveNotifications(notifications);
	}

	private void saveNotifications(List<NotificationsInfo> notificationsInfoList)
	{
		final SharedPreferences sharedPreferences = PreferenceHelper.getUserPreferences(getActivity(), userId);
		final com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(notificationsInfoList);
		app.util.Logger.debug("database", "save notification in dialog");
		// commit writes synchronously, under the same key loadSavedNotifications reads.
		sharedPreferences.edit().putString("key_offline_notification", json).commit();
	}

	private void markItemRead(int i)
	{
		// Only an unread item changes, so marking a row twice lowers the count once; the
		// listener's count must be a decimal string for parseInt.
		if (!adapter.getItem(i).isRead())
		{
			adapter.getItem(i).setRead(true);
			app.util.Logger.debug("scroll", "i " + i + " :" + adapter.getItem(i).isRead());
			int count = Integer.parseInt(listener.getUnreadCount()) - 1;
			listener.setUnreadCount("" + count);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// userId is set before the offline copy is read and the first page is requested.
		userId = UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId();
		// Requires the arguments bundle that newInstance sets; a null list there falls back to the
		// offline copy.
		ListNotificationInfo infos = (ListNotificationInfo) getArguments().getSerializable(NOTIFICATION_INFO_KEY);
		if (infos != null)
			notifications = infos.getList();
		else
			notifications = loadSavedNotifications();
		// Retaining the instance keeps the list and listener across activity recreation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(1);
		dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.dialog_notifications, container);
		loadingLayout = ((RelativeLayout) view.findViewById(ViewIds.loading_layout));
		listView = ((ListView) view.findViewById(ViewIds.notification_list));
		listView.setBackgroundColor(Color.WHITE);
		closeButton = ((ImageView) view.findViewById(ViewIds.close_button));
		swipeRefreshLayout = ((SwipeRefreshLayout) view.findViewById(ViewIds.swipe_refresh_layout));
		swipeRefreshLayout.setColorSchemeResources(17170459);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh only redraws the current list and stops the spinner; it sends no
				// request.
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Marks the range recorded by the previous call, before the new range is stored at
				// the end of this method.
				for (int i = NotificationDialogFragment.this.firstVisiblePosition; i <= NotificationDialogFragment.this.lastVisiblePosition; ++i)
				{
					if (notifications.size() > 0)
						markItemRead(i);
				}

				// Example: first 20, 5 visible and 25 total give 20 + 5 = 25, the bottom, so the
				// next page is requested after the last item's id.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !NotificationDialogFragment.this.loadBlocked)
				{
					NotificationDialogFragment.this.loadingLayout.setVisibility(View.VISIBLE);
					if (notifications.size() != 0)
						lastId = String.valueOf((adapter.getItem(notifications.size() - 1)).getId());
					requestNotifications(lastId, lastTime, PAGE_SIZE);
					app.util.Logger.debug("scroll", "load");
				}
				NotificationDialogFragment.this.firstVisiblePosition = firstVisibleItem;
				// Inclusive end: 20 + 5 - 1 = 24.
				NotificationDialogFragment.this.lastVisiblePosition = (firstVisibleItem + visibleItemCount - 1);
				app.util.Logger.debug("scroll", "mCurrentFirstVisiblePosition :" + NotificationDialogFragment.this.firstVisiblePosition);
				app.util.Logger.debug("scroll", "mLastInScreenPosition :" + NotificationDialogFragment.this.lastVisiblePosition);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE)
				{
					// Rows are marked only after a downward scroll since the last idle. For
					// example, previous first 0, first 10 and last 16 mark rows 0 to 9, then 10 to
					// 15, since the second loop stops before last.
					if (NotificationDialogFragment.this.previousFirstVisiblePosition < NotificationDialogFragment.this.firstVisiblePosition)
					{
						for (int i = NotificationDialogFragment.this.previousFirstVisiblePosition; i < NotificationDialogFragment.this.firstVisiblePosition; ++i)
							markItemRead(i);
						for (int j = NotificationDialogFragment.this.firstVisiblePosition; j < NotificationDialogFragment.this.lastVisiblePosition; ++j)
							markItemRead(j);
					}
					NotificationDialogFragment.this.previousFirstVisiblePosition = NotificationDialogFragment.this.firstVisiblePosition;
					app.util.Logger.debug("scroll", "mPreviousFirstVisiblePosition :" + NotificationDialogFragment.this.previousFirstVisiblePosition);
					app.util.Logger.debug("scroll", "idle");
					// Syncs on every idle event, whether or not anything was marked.
					syncNotifications();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Rows without a link do nothing. A linked row opens as book content with its
				// title, then closes the dialog.
				String linkUrl = ((NotificationsInfo) adapterView.getItemAtPosition(i)).getLinkUrl();
            	if(linkUrl != null)
            	{
            		listener.openContent(ContentType.BOOK.getIntValue(), linkUrl, ((NotificationsInfo) adapterView.getItemAtPosition(i)).getTitle(), null);
        			dismiss();
            	}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), AnimIds.push));
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onDestroy()
	{
		// Sync runs before super.onDestroy so the final read state reaches the listener and the
		// offline copy.
		syncNotifications();
		super.onDestroy();
	}

	@Override
	protected void onRootLayoutCreated()
	{
	}

	@Override
	public void onStart()
	{
		super.onStart();
		sendScreenToTracker();
		spiceManager.start(getActivity());
	}

	@Override
	public void onStop()
	{
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag)
	{
		// Unless the tablet flag is set, the style is switched to a full-screen theme without an
		// action bar before showing. Both show overloads do this, so either entry point gets it.
		if (!app.config.AppFeatureFlags.isTablet)
			setStyle(2, android.R.style.Theme_Material_NoActionBar_Fullscreen);
		return super.show(transaction, tag);
	}

	@Override
	public void show(androidx.fragment.app.FragmentManager manager, String tag)
	{
		if (!app.config.AppFeatureFlags.isTablet)
			setStyle(2, android.R.style.Theme_Material_NoActionBar_Fullscreen);
		super.show(manager, tag);
	}

	@Override
	public void update(Observable observable, Object data)
	{
	}

	/**
	 * Used by newInstance; the no-argument constructor leaves the listener unset.
	 */
	public NotificationDialogFragment(NotificationDialogListener listener)
	{
		this.listener = listener;
	}
}
