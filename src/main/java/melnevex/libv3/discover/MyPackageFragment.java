/*
 * Shows the user's package screen as a frameless dialog fragment, in one of two modes chosen by
 * the type field. onCreateView inflates the layout once and binds its widgets into fields. onStart
 * then starts the request manager, logs the screen view and branches on network state,
 * registration and type. In the free mode, loadPackages fetches plans and its callback hands the
 * merged list to showPackages, which fills two ListViews through createAdapter. In the paid mode,
 * the account's corporate info fills the header instead. The request manager is started in onStart
 * and asked to stop in onStop.
 */
package melnevex.libv3.discover;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.analytic.event.InsiderTracker;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlan;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlansResponse;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.ui.custom.AutoResizeTextView;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.service.account.TrialStatusLoader;
import melnevex.libv3.ui.base.setting.SettingManager;

public class MyPackageFragment extends BaseAnalyticsFragment {

	public static final int FREE_TYPE = 0;
	public static final int PAID_TYPE = 1;
	private ImageView packageImage;
	private TextView expireText, descriptionText, nameText, priceText, toStoreButton, errorText;
	private LinearLayout packageInfoLayout, emptyLayout, listLayout;
	private RelativeLayout contentLayout;
	/**
	 * Read once in onStart. Left unset it stays 0, which equals FREE_TYPE, so a fragment built
	 * without setType uses the free mode.
	 */
	private int type;
	private ImageLoader imageLoader;
	private FrameLayout rootFrame;
	private View contentView;
	private RelativeLayout freeLayout;
	/**
	 * Shared by loadPackages. It is started in onStart before any load is issued and asked to stop
	 * in onStop.
	 */
	private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

	/**
	 * getItem, getCount and getItemId all read the passed list directly instead of the
	 * ArrayAdapter's own storage, so rows track that list and it must not change while attached.
	 * Each call also puts a do-nothing click listener on disneyList, whichever list the adapter is
	 * for.
	 */
	private ArrayAdapter<SubscriptionPlan> createAdapter(final List<SubscriptionPlan> plans) {
		ArrayAdapter<SubscriptionPlan> adapter = new ArrayAdapter<SubscriptionPlan>(getActivity(), 0) {
			@Override
			public SubscriptionPlan getItem(int position) {
				return plans.get(position);
			}

			@Override
			public int getCount() {
				return plans.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only a null convertView is inflated; recycled rows are reused, so every text
				// below is set again on each call to avoid showing the previous plan's values.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(LayoutIds.item_package_plan, null);
				}
				SubscriptionPlan subscriptionPlan = getItem(position);
				TextView nameView = (TextView) convertView.findViewById(ViewIds.title_text);
				TextView descriptionView = (TextView) convertView.findViewById(ViewIds.description_text);
				TextView countView = (TextView) convertView.findViewById(ViewIds.quota_text);
				((Button) convertView.findViewById(ViewIds.price_button)).setText(subscriptionPlan.getPriceText());
				String name = subscriptionPlan.getTitle();
				// A plan with no title shows the fixed text "Plan 1".
				nameView.setText(name != null ? name : "Plan 1");
				// Unlimited plans show one symbol character at size 26 instead of a number.
				// Otherwise the day quota is made into a string by appending "", so a quota of 30
				// shows "30".
				if (subscriptionPlan.isUnlimited()) {
					countView.setTextSize(26);
					countView.setText(Character.toString((char) 0x221E));
				} else {
					countView.setText(subscriptionPlan.getQuotaDayCount() + "");
				}
				descriptionView.setTextSize(12);
				// The description goes through decryptOrEmpty, so a value that fails to convert
				// shows as blank text.
				descriptionView.setText(decryptOrEmpty(subscriptionPlan.getSubscriptionPlanDescription()));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		};
		disneyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		return adapter;
	}

	/**
	 * Returns DateUtils2.convert of the text with the default format. Any exception is printed to
	 * standard output and turned into an empty string, so callers never see a throw from here.
	 */
	private String decryptOrEmpty(String encrypt) {
		try {
			return DateUtils2.convert(DateUtils2.DEFAULT_FORMAT, encrypt);
		} catch (Exception e) {
			System.out.println(e.toString());
			return "";
		}
	}

	/**
	 * Every lookup goes through contentView, so this must run after it is inflated; onCreateView
	 * calls it once per fragment instance.
	 */
	private void bindViews() {
		bindHeaderViews();
		freeLayout = (RelativeLayout) contentView.findViewById(ViewIds.free_layout);
		AutoResizeTextView autoResizeTextView = (AutoResizeTextView) contentView.findViewById(ViewIds.header_title_text);
		contentLayout = (RelativeLayout) contentView.findViewById(ViewIds.content_layout);
		loadingBar = (ProgressBar) contentView.findViewById(ViewIds.loading_progress);
		emptyLayout = (LinearLayout) contentView.findViewById(ViewIds.empty_layout);
		disneyList = (ListView) contentView.findViewById(ViewIds.disney_list);
		regularList = (ListView) contentView.findViewById(ViewIds.regular_list);
		// Transparent selectors mean a tapped row shows no highlight.
		disneyList.setSelector(android.R.color.transparent);
		regularList.setSelector(android.R.color.transparent);
		listLayout = (LinearLayout) contentView.findViewById(ViewIds.list_layout);
		toStoreButton = (TextView) contentView.findViewById(ViewIds.to_store_button);
		toStoreButton.setVisibility(View.VISIBLE);
		// Logs the tap to Crashlytics, then openStore switches tabs and closes this dialog.
		toStoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crashlytics.log("ToStore From MyPackage");
				openStore();
			}
		});
		// The header title comes from the my_package_title string resource.
		autoResizeTextView.setText(getResources().getString(melnevex.libv3.ResourceIds.StringIds.my_package_title));
	}

	private void bindHeaderViews() {
		// expireText is the layout's title view; the paid branch of onStart sets it to "Expire"
		// when no days remain.
		expireText = (TextView) contentView.findViewById(ViewIds.title_text);
		packageInfoLayout = (LinearLayout) contentView.findViewById(ViewIds.package_info_layout);
		packageImage = (ImageView) contentView.findViewById(ViewIds.package_image);
		errorText = (TextView) contentView.findViewById(ViewIds.error_text);
		nameText = (TextView) contentView.findViewById(ViewIds.company_name_text);
		descriptionText = (TextView) contentView.findViewById(ViewIds.support_detail_text);
		priceText = (TextView) contentView.findViewById(ViewIds.support_phone_text);
	}

	public static MyPackageFragment newInstance() {
		return new MyPackageFragment();
	}

	private void openStore() {
		// Needs SettingManager's listener to be set already. Tab 0 is selected before dismiss
		// closes this dialog.
		SettingManager.getInstance().getListener().selectTab(0);
		dismiss();
	}

	private ListView disneyList, regularList;
	private ProgressBar loadingBar;

	/**
	 * Requests plans with the current account token. The callbacks update bound views, so they
	 * rely on onCreateView having run. On failure the spinner is hidden and the empty layout is
	 * shown.
	 */
	private void loadPackages() {
		TrialStatusLoader.create().configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager).load(getContext()).setListener(new ResultCallback<SubscriptionPlansResponse>() {
			@Override
			public void onRequestFailure(ErrorData error) {
				emptyLayout.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onRequestSuccess(SubscriptionPlansResponse result) {
				// Disney plans are added before regular ones, and a null or empty group is
				// skipped. For example, 2 Disney and 3 regular plans give a list of 5. If both
				// groups are missing, only the empty layout shows.
				List<SubscriptionPlan> allPlans = new ArrayList<>();
				loadingBar.setVisibility(View.GONE);
				if (result.getData().getDisneyPlans() != null && !result.getData().getDisneyPlans().isEmpty()) {
					allPlans.addAll(result.getData().getDisneyPlans());
				}
				if (result.getData().getPlans() != null && !result.getData().getPlans().isEmpty()) {
					allPlans.addAll(result.getData().getPlans());
				}
				if (!allPlans.isEmpty()) {
					showPackages(allPlans);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingBar.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Splits by isActive alone, whatever group a plan came from: active plans go to disneyList and
	 * inactive ones to regularList. For example, 5 plans with 1 active give 1 row above and 4
	 * below, and an empty side hides its list. A null argument leaves every view as it was.
	 */
	private void showPackages(List<SubscriptionPlan> plans) {
		if (plans == null) {
			return;
		}
		List<SubscriptionPlan> disneyPlans = new ArrayList<>();
		List<SubscriptionPlan> regularPlans = new ArrayList<>();
		for (SubscriptionPlan subscriptionPlan : plans) {
			if (subscriptionPlan.isActive()) {
				disneyPlans.add(subscriptionPlan);
			} else {
				regularPlans.add(subscriptionPlan);
			}
		}
		if (disneyPlans.size() == 0) {
			disneyList.setVisibility(View.GONE);
		} else {
			disneyList.setVisibility(View.VISIBLE);
		}
		if (regularPlans.size() == 0) {
			regularList.setVisibility(View.GONE);
		} else {
			regularList.setVisibility(View.VISIBLE);
		}
		if (plans.size() == 0) {
			loadingBar.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listLayout.setVisibility(View.VISIBLE);
			// Each list gets its own adapter over its own sublist.
			disneyList.setAdapter(createAdapter(disneyPlans));
			regularList.setAdapter(createAdapter(regularPlans));
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes effect only if called before onStart, which is where type is read.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public MyPackageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate so the frameless package style is in place when
		// the dialog is built.
		setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.PackageDialogStyle);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRootLayoutCreated() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The content is inflated and bound once per fragment instance; later calls return the
		// same cached frame with its widgets and their current state.
		if (rootFrame == null) {
			contentView = inflater.inflate(LayoutIds.fragment_my_package, container, false);
			bindViews();
			rootFrame = new FrameLayout(getActivity());
			rootFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			rootFrame.addView(contentView);
		} else {
			// we've created the view once. we don't need to again.
		}
		return rootFrame;
	}

	@Override
	public void onPause() {
		// imageLoader is assigned in onStart, which runs before onPause and onResume, so it is set
		// by the time these run.
		imageLoader.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The manager must be started here, before the free branch below calls loadPackages.
		spiceManager.start(getActivity());
		getActivityTracker().trackScreen("My Packages Viewed");
		InsiderTracker.getInstance().trackTag(getActivity(), "My Packages Viewed");
		imageLoader = ImageLoader.getInstance();
		// When offline, a toast is shown, the spinner and both package sections are hidden, the
		// error text is shown, and no request is sent.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getResources().getString(melnevex.libv3.ResourceIds.StringIds.no_internet_connection), Toast.LENGTH_SHORT).show();
			loadingBar.setVisibility(View.GONE);
			freeLayout.setVisibility(View.GONE);
			packageInfoLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		} else {
			// A registered user in FREE_TYPE gets the plan lists. A registered user with any other
			// type value gets corporate info. An unregistered user sees only the empty layout.
			if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
				if (type == FREE_TYPE) {
					freeLayout.setVisibility(View.VISIBLE);
					packageInfoLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					loadPackages();
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					freeLayout.setVisibility(View.GONE);
					packageInfoLayout.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
					// If corporate info is null, the header widgets keep their inflated content.
					// The logo loads only for a non-empty URL. A remaining day count of 0 or below
					// sets "Expire"; a positive count leaves the title untouched.
					AuthorInfo authorInfo = UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo();
					if (authorInfo != null) {
						if (authorInfo.getCompanyLogoUrl() != null && !authorInfo.getCompanyLogoUrl().isEmpty())
							imageLoader.displayImage(authorInfo.getCompanyLogoUrl(), packageImage, AppConfig.getInstance().getStorageHelper().getDisplayImageOptions());
						nameText.setText(authorInfo.getCompanyName());
						descriptionText.setText(authorInfo.getUserSupportDetails());
						priceText.setText(authorInfo.getUserSupportTelephoneNumber());
						if (authorInfo.getRemainingDayCount() <= 0) {
							expireText.setText("Expire");
						}
					}
				}
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStop() {
		// Pairs with the start call in onStart.
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	public void update(Observable observable, Object o) {

	}
}
