/*
 * Shows the user's subscription packages inside a frameless dialog fragment, in a mode chosen by
 * type. onCreateView inflates and binds the layout once and hides its top bar. onStart starts the
 * request manager, logs the screen view and, for a registered user in the free mode, calls
 * loadPackages. Its callback filters Disney plans by the token's Disney access and merges them
 * with regular plans. showPackages then splits the result by isActive into two labelled ListViews
 * backed by createAdapter. In the paid mode, the header shows the corporate package tier, company
 * and support details instead.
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
import melnevex.lib.ookbeeme.service.subscription.plan.DisneyPlan;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlan;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlansResponse;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.service.account.TrialStatusLoader;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.PackageListener;

public class MyPackagesListFragment extends BaseAnalyticsFragment {

	public static final int FREE_TYPE = 0;
	public static final int PAID_TYPE = 1;
	private ImageView packageImage;
	private TextView expireText, descriptionText, nameText, priceText, typeText, titleText, errorText;
	private LinearLayout packageInfoLayout, emptyLayout, listLayout;
	private RelativeLayout contentLayout;
	/**
	 * Read once in onStart. It defaults to 0, which equals FREE_TYPE, when setType is never
	 * called.
	 */
	private int type;
	private ImageLoader imageLoader;
	private PackageListener listener;
	private FrameLayout rootFrame;
	private View contentView;
	private RelativeLayout freeLayout;
	/**
	 * Used by loadPackages. It is started in onStart before any load and asked to stop in onStop.
	 */
	private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

	/**
	 * The adapter reads the passed list directly for items, count and ids, so that list must stay
	 * unchanged while attached. Every call also sets an empty click listener on disneyList,
	 * whichever list this adapter serves.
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
				// Only a null convertView is inflated. Recycled rows keep old values until every
				// text below is set again.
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
				// An untitled plan shows "Plan 1".
				nameView.setText(name != null ? name : "Plan 1");
				// Unlimited plans show a single symbol character at size 26 in place of the quota.
				// Otherwise the quota count is shown as text, for example 7 becomes "7".
				if (subscriptionPlan.isUnlimited()) {
					countView.setTextSize(26);
					countView.setText(Character.toString((char) 0x221E));
				} else {
					countView.setText(subscriptionPlan.getQuotaDayCount() + "");
				}
				descriptionView.setTextSize(12);
				// Descriptions that fail conversion in decryptOrEmpty show as blank.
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
	 * Applies DateUtils2.convert with its default format. Any exception is printed to standard
	 * output and yields an empty string, so nothing is thrown to the adapter.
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
	 * Needs contentView inflated first and is called once from onCreateView. The top bar is hidden
	 * here, and a label is bound for each list so showPackages can hide a label together with its
	 * list.
	 */
	private void bindListViews() {
		bindHeaderViews();
		freeLayout = (RelativeLayout) contentView.findViewById(ViewIds.free_layout);
		contentLayout = (RelativeLayout) contentView.findViewById(ViewIds.content_layout);
		loadingBar = (ProgressBar) contentView.findViewById(ViewIds.loading_progress);
		emptyLayout = (LinearLayout) contentView.findViewById(ViewIds.empty_layout);
		disneyList = (ListView) contentView.findViewById(ViewIds.disney_list);
		disneyPackagesLabel = (TextView) contentView.findViewById(ViewIds.disney_label);
		regularPackagesLabel = (TextView) contentView.findViewById(ViewIds.regular_label);
		regularList = (ListView) contentView.findViewById(ViewIds.regular_list);
		disneyList.setSelector(android.R.color.transparent);
		regularList.setSelector(android.R.color.transparent);
		listLayout = (LinearLayout) contentView.findViewById(ViewIds.list_layout);
		LinearLayout topBarLayout = (LinearLayout) contentView.findViewById(ViewIds.top_bar_layout);
		topBarLayout.setVisibility(View.GONE);
	}

	/**
	 * expireText is bound to the layout's title view and typeText to the package type view;
	 * onStart's paid branch writes both.
	 */
	private void bindHeaderViews() {
		expireText = (TextView) contentView.findViewById(ViewIds.title_text);
		packageInfoLayout = (LinearLayout) contentView.findViewById(ViewIds.package_info_layout);
		packageImage = (ImageView) contentView.findViewById(ViewIds.package_image);
		errorText = (TextView) contentView.findViewById(ViewIds.error_text);
		nameText = (TextView) contentView.findViewById(ViewIds.company_name_text);
		typeText = (TextView) contentView.findViewById(ViewIds.package_type_text);
		descriptionText = (TextView) contentView.findViewById(ViewIds.support_detail_text);
		priceText = (TextView) contentView.findViewById(ViewIds.support_phone_text);
	}

	private void openStore() {
		// Relies on SettingManager having a listener. It selects tab 0, then closes this dialog.
		SettingManager.getInstance().getListener().selectTab(0);
		dismiss();
	}

	private TextView disneyPackagesLabel, regularPackagesLabel;
	private ListView disneyList, regularList;
	private ProgressBar loadingBar;

	/**
	 * Fetches plans with the account token. Both callbacks touch bound views, so they assume
	 * onCreateView has run. A failure hides the spinner and shows the empty layout.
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
				List<SubscriptionPlan> allPlans = new ArrayList<>();
				loadingBar.setVisibility(View.GONE);
				if (result.getData().getDisneyPlans() != null && !result.getData().getDisneyPlans().isEmpty()) {
					// With Disney access on the token, only inactive Disney plans are kept;
					// without access, all are added. For example, 3 Disney plans with 1 active
					// give 2 with access and 3 without. Plans kept with access are all inactive,
					// so showPackages places them in regularList.
					if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().hasDisneyContentAccess()) {
						for (DisneyPlan disneyPlan : result.getData().getDisneyPlans()) {
							if (!disneyPlan.isActive()) {
								allPlans.add(disneyPlan);
							}
						}
					} else {
						allPlans.addAll(result.getData().getDisneyPlans());
					}
				}
				// Regular plans are appended after the Disney ones, and a null or empty group is
				// skipped.
				if (result.getData().getPlans() != null && !result.getData().getPlans().isEmpty()) {
					allPlans.addAll(result.getData().getPlans());
				}
				// If nothing survives the filtering, only the empty layout is shown.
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
	 * Splits by isActive alone: active plans and their label go to the top list, inactive ones to
	 * the bottom list. A side with no plans hides both its label and its list. For example, 4
	 * plans with 0 active hide the top section and show 4 rows below. A null argument changes
	 * nothing.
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
			disneyPackagesLabel.setVisibility(View.GONE);
			disneyList.setVisibility(View.GONE);
		} else {
			disneyPackagesLabel.setVisibility(View.VISIBLE);
			disneyList.setVisibility(View.VISIBLE);
		}
		if (regularPlans.size() == 0) {
			regularPackagesLabel.setVisibility(View.GONE);
			regularList.setVisibility(View.GONE);
		} else {
			regularPackagesLabel.setVisibility(View.VISIBLE);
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
	 * Must be called before onStart, which reads type once.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setListener(PackageListener pListener) {
		this.listener = pListener;
	}

	public MyPackagesListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set ahead of super.onCreate so the frameless package style applies when the
		// dialog is built.
		setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.PackageDialogStyle);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRootLayoutCreated() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and binding happen once per fragment instance. Later calls hand back the same
		// cached frame and widgets.
		if (rootFrame == null) {
			contentView = inflater.inflate(LayoutIds.fragment_my_package, container, false);
			bindListViews();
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
		// imageLoader is assigned in onStart, which runs before both pause and resume.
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
		// The manager must be running before loadPackages issues its request in the free branch.
		spiceManager.start(getActivity());
		getActivityTracker().trackScreen("My Packages Viewed");
		InsiderTracker.getInstance().trackTag(getActivity(), "My Packages Viewed");
		imageLoader = ImageLoader.getInstance();
		// When offline, a toast is shown, the spinner, free layout and package info are hidden,
		// the error text is shown, and no request is made.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getResources().getString(melnevex.libv3.ResourceIds.StringIds.no_internet_connection), Toast.LENGTH_SHORT).show();
			loadingBar.setVisibility(View.GONE);
			freeLayout.setVisibility(View.GONE);
			packageInfoLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		} else {
			// A registered user in FREE_TYPE loads plans. A registered user with any other type
			// sees corporate info. An unregistered user sees only the empty layout.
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
					// A null corporate info leaves the header as inflated. The logo is requested
					// only for a non-empty URL.
					AuthorInfo authorInfo = UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo();
					if (authorInfo != null) {
						if (authorInfo.getCompanyLogoUrl() != null && !authorInfo.getCompanyLogoUrl().isEmpty())
							imageLoader.displayImage(authorInfo.getCompanyLogoUrl(), packageImage, AppConfig.getInstance().getStorageHelper().getDisplayImageOptions());
						String str = "";
						// Permission levels 0 to 3 map to Free, Value, Basic and Premium. Any
						// other level leaves the tier empty, so the text reads " Package". For
						// example, level 2 with Disney access gives "Basic + Disney Package".
						if (authorInfo.getPermissionLevel() == 0) {
							str = "Free";
						} else if (authorInfo.getPermissionLevel() == 1) {
							str = "Value";
						} else if (authorInfo.getPermissionLevel() == 2) {
							str = "Basic";
						} else if (authorInfo.getPermissionLevel() == 3) {
							str = "Premium";
						}
						if (authorInfo.hasDisneyContentAccess()) {
							typeText.setText(str + " + Disney Package");
						} else {
							typeText.setText(str + " Package");
						}
						nameText.setText(authorInfo.getCompanyName());
						descriptionText.setText(authorInfo.getUserSupportDetails());
						priceText.setText(authorInfo.getUserSupportTelephoneNumber());
						// A remaining day count of 0 or below sets the title to "Expire"; a
						// positive count leaves it as inflated.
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
