/*
 * Builds and runs a navigation drawer. Its ListView shows a sectioned adapter with four parts: a
 * profile card header, a list section of account rows, a section holding a two-column grid, and a
 * second list section. Clicks close the drawer at once and run their action 350 ms later on a
 * lazily created Handler, dispatching on the row's page id to callbacks, dialogs or activities.
 * setItemVisible, usually through loadGuestVisibility or loadLoggedInVisibility, writes per-id
 * flags that are read whenever a row is drawn. refreshMenu must run before the notify and select
 * methods, and the header must render before the membership helpers touch its views.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.debug.BuildEnvironment;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.list.SectionedAdapter;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.membership.MembershipInfo;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.custom.AnchoredPopup;
import melnevex.lib.ui.library.CircleTransform;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.setting.SettingItem;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.OpenWebView;

/**
 * Holds the drawer's state between renders. The header views are re-pointed on every profile
 * render, while the visibility flags and selectedId persist. The grid adapter and its entries are
 * created once and reused across menu rebuilds. All work here touches Android views, so calls
 * belong on the main thread.
 */
public class SettingsDrawer extends SettingItem {
    public static String IMAGE_SIZE_SUFFIX = "?width=300&height=300";
    /**
     * Each delayed click action waits 350 ms after closeDrawer is requested, so the drawer starts
     * closing before the chosen page, dialog or tab switch runs. The infoView click is the one
     * header action that neither closes the drawer nor waits.
     */
    private static final int POST_DELAY_MS = 350;

    /**
     * Membership text view of the most recently inflated profile header. It is null until the
     * first header render; after that, updateMembershipInfo, showInfoText and hideInfoText write
     * to it.
     */
    private TextView infoText;
    private JsonErrorSpiceRequest profileService;

    /**
     * The activity must be a FragmentTabs for grid clicks and page 99065, and its Application must
     * be an AnalyticsApplication for trackScreen, because both paths cast without a check.
     */
    private Activity activity;
    private Context context;

    /**
     * closeDrawer is always handed drawerList, so that list must be the drawer child of this
     * layout. The same list is also the ListView that receives the section adapter.
     */
    private DrawerLayout drawerLayout;
    private TextView statusText;
    private ListView drawerList;


    /**
     * Header counters kept as strings; exactly "0" hides the matching label. They are read only
     * while the profile header is built, so a new value shows once the header is drawn again.
     */
    private String firstCounter = "0";
    private String secondCounter = "0";

    /**
     * Both views come from the latest profile header render. showProgress, hideProgress and the
     * profile layout helpers dereference them, so they need that render to have happened first.
     */
    private ProgressBar progressBar;
    private RelativeLayout profileLayout;

    /**
     * Page id of the highlighted row. applyItemVisibility shows the click state on the row with
     * this id, and grid binding needs it to match the entry's id. It starts at 0, which no list
     * row in buildMenu carries. onMenuItemSelected updates it for a subset of ids, and the new
     * highlight appears when rows are next drawn.
     */
    private int selectedId; //For keep selected id.
    private FragmentActivity fragmentActivity;
    /**
     * Reassigned by every createItemAdapter call, so after buildMenu it holds the third section's
     * adapter and notifyListChanged redraws only that section.
     */
    private ArrayAdapter<ItemInfo> listAdapter;
    /**
     * Created on the first createGridAdapter call and returned by later calls, so the grid, its
     * cached root view and its entries survive refreshMenu. It is null until buildMenu first runs.
     */
    private ArrayAdapter<ItemInfo> gridAdapter;
    /**
     * Replaced by initProfileSection on every buildMenu. It is null before the first build, so
     * notifySectionChanged needs refreshMenu to have run.
     */
    private SectionedAdapter sectionAdapter;
    private boolean isRefreshing;
    /**
     * Created on first use by getHandler and then shared by all delayed click actions.
     */
    private Handler handler;
    private boolean showSpareA = true;
    /**
     * Per-page visibility flags named after the page ids they gate. setItemVisible writes them and
     * applyItemVisibility reads them when a row is drawn. Flags declared without an initializer
     * start false, so their rows stay hidden until set; the others start true.
     */
    private boolean showItem99059;
    private boolean showItem99021 = true;
    private boolean showItem99061;
    private boolean showItem99020 = true;
    private boolean showItem99022 = true;
    private boolean showItem99023 = true;
    private boolean showItem99024 = true;
    private boolean showItem99025 = true;
    private boolean showItem99026 = true;
    private boolean showItem99027 = true;
    private boolean showItem99028 = true;
    private boolean showItem99029 = true;
    private boolean showItem99030 = true;
    private boolean showItem99031 = true;
    private boolean showItem99032 = true;
    private boolean showItem99033 = true;

    private boolean showItem99045 = true;
    private boolean showItem99046 = true;
    private boolean showItem99066 = true;

    private boolean showItem99034 = true;
    private boolean showItem99035 = true;
    private boolean showItem99036 = true;
    private boolean showItem99037 = true;
    private boolean showItem99038 = true;
    private boolean showItem99039 = true;
    private boolean showItem99040 = true;
    private boolean showItem99003 = true;
    private boolean showSpareC = true;
    private boolean showItem99013 = true;
    private boolean showItem99042 = true;
    private boolean showItem99019 = true;
    private boolean showItem99043 = true;
    private boolean showItem99044 = true;
    private boolean showItem99050 = true;
    private boolean showItem99051 = true;
    private boolean showItem99060;
    private boolean showItem99063;
    /**
     * setItemVisible has no branch for 99065, so this flag keeps its initial true. In
     * applyItemVisibility it only decides whether the row gets the counter text "N".
     */
    private boolean showItem99065 = true;
    private boolean showItem99052 = true;

    /**
     * Entries behind the grid's RecyclerView. createGridAdapter adds at most one, the 99058 entry,
     * on its first call. The select methods and ItemHolder clicks flip their selected flags.
     */
    private ArrayList<SettingEntry> entries = new ArrayList<>();
    /**
     * Receives index, name-changed and name-selected callbacks from row, header and grid-cell
     * clicks.
     */
    private ItemCallback listener;
    /**
     * Asked to setLoading(true) when an unregistered user picks a login-gated row, and handed to
     * the profile dialog.
     */
    private TabCallbacks loginHandler;

    /**
     * Stores the collaborators and wires only the drawer shadow, the scrim and the row click
     * listener. The list gets its adapter only when refreshMenu runs buildMenu.
     */
    public SettingsDrawer(Activity activity, Context context, DrawerLayout drawerLayout, ListView drawerList, ItemCallback listener, TabCallbacks loginHandler, FragmentActivity fragmentActivity, JsonErrorSpiceRequest profileService) {
        this.activity = activity;
        this.drawerList = drawerList;
        this.drawerLayout = drawerLayout;
        this.context = context;
        this.listener = listener;
        this.loginHandler = loginHandler;
        this.fragmentActivity = fragmentActivity;
        this.profileService = profileService;
        this.setupDrawer();
    }

    /**
     * Starts false, so row 99062 stays hidden until setItemVisible(99062, true) is called.
     */
    private boolean showItem99062;
    private boolean showSpareB = true;

    /**
     * Shared by the free and cash content holders in the profile header. The view id picks the
     * index sent to the listener after the 350 ms delay: 915 for free, 914 for cash. Any other
     * view only closes the drawer.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.ViewIds.free_content_holder) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIndexSelected(915);
                    }
                }, POST_DELAY_MS);

            } else if (v.getId() == ResourceIds.ViewIds.cash_content_holder) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIndexSelected(914);
                    }
                }, POST_DELAY_MS);

            }

            // Runs for every click, so the drawer starts closing before the delayed index callback
            // fires.
            drawerLayout.closeDrawer(drawerList);
        }
    };

    /**
     * Creates a new SectionedAdapter whose header adapter builds each header from scratch,
     * ignoring convertView. Position 0 becomes the profile card; other positions become a plain
     * section title. Because the card is reinflated on every call, infoView, infoText, progressBar
     * and profileLayout are re-pointed to the newest card each time. The helpers that use those
     * fields therefore act on that card.
     */
    private void initProfileSection() {
        sectionAdapter =
                new SectionedAdapter(activity, new ArrayAdapter<String>(activity, ResourceIds.LayoutIds.drawer_section_header) {


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        View mHeaderView = null;

                        // Position 0 is the profile card. The lookups below must come before the
                        // show and hide helpers and the membership updates further down, because
                        // those helpers use the fields assigned here.
                        if (position == 0) {
                            mHeaderView = View.inflate(getContext(), ResourceIds.LayoutIds.drawer_profile_header, null);
                            final ImageView imageView = (ImageView) mHeaderView.findViewById(ResourceIds.ViewIds.profile_image);
                            final TextView userNameText = (TextView) mHeaderView.findViewById(ResourceIds.ViewIds.user_name_text);
                            final TextView userExpLabel = (TextView) mHeaderView.findViewById(ResourceIds.ViewIds.user_exp_text);
                            final TextView userCashLabel = (TextView) mHeaderView.findViewById(ResourceIds.ViewIds.user_cash_text);
                            final TextView nameUnknown = (TextView) mHeaderView.findViewById(ResourceIds.ViewIds.guest_name_text);
                            infoView = mHeaderView.findViewById(ResourceIds.ViewIds.membership_info_layout);
                            // Hidden by default. updateInfoBadge is the only code here that makes
                            // it visible, and this header calls it only on the non-guest branch.
                            infoView.setVisibility(View.GONE);
                            infoText = (TextView) mHeaderView.findViewById(ResourceIds.ViewIds.membership_info_text);

                            // The text posts openDetail with empty strings and closes the drawer.
                            // The infoView listener below instead calls openDetail with nulls
                            // immediately and leaves the drawer open.
                            infoText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            SettingManager.getInstance().getListener().openDetail("", "");
                                        }
                                    }, POST_DELAY_MS);

                                    drawerLayout.closeDrawer(drawerList);
                                }
                            });
                            infoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SettingManager.getInstance().getListener().openDetail(null, null);
                                }
                            });
                            progressBar = (ProgressBar) mHeaderView.findViewById(ResourceIds.ViewIds.profile_progress);
                            profileLayout = (RelativeLayout) mHeaderView.findViewById(ResourceIds.ViewIds.profile_layout);

                            final TextView emailText = (TextView) mHeaderView.findViewById(ResourceIds.ViewIds.user_email_text);
                            final LinearLayout userNameTextLayout = (LinearLayout) mHeaderView.findViewById(ResourceIds.ViewIds.user_name_layout);
                            // Tapping the name row waits 350 ms. It then sends index 901 when the
                            // session is not registered, or opens the profile dialog when it is.
                            userNameTextLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                                                listener.onIndexSelected(901);
                                            } else {
                                                // The dialog is shown on fragmentActivity's support
                                                // fragment manager under the
                                                // USER_PROFILE_DIALOG_FRAGMENT_TAG tag.
                                                UserProfileDialog dialog = new UserProfileDialog(activity, loginHandler, false);
                                                dialog.show(fragmentActivity.getSupportFragmentManager(), "USER_PROFILE_DIALOG_FRAGMENT_TAG");
                                            }
                                        }
                                    }, POST_DELAY_MS);

                                    drawerLayout.closeDrawer(drawerList);
                                }
                            });

                            final RelativeLayout freeContentHolder = (RelativeLayout) mHeaderView.findViewById(ResourceIds.ViewIds.free_content_holder);
                            final RelativeLayout cashContentHolder = (RelativeLayout) mHeaderView.findViewById(ResourceIds.ViewIds.cash_content_holder);

                            // Both holders are shown or hidden from boolean resources of the
                            // AppConfig context, read again on every header render.
                            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_free_content)) {
                                freeContentHolder.setVisibility(View.VISIBLE);
                            } else {
                                freeContentHolder.setVisibility(View.GONE);
                            }

                            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_cash_content)) {
                                cashContentHolder.setVisibility(View.VISIBLE);
                            } else {
                                cashContentHolder.setVisibility(View.GONE);
                            }

                            freeContentHolder.setOnClickListener(itemClickListener);
                            cashContentHolder.setOnClickListener(itemClickListener);

                            // A counter of exactly "0" hides its label: firstCounter "0" gives a
                            // gone label, while "12" gives a visible one reading 12. The text is
                            // written in both cases.
                            if (firstCounter.equals("0")) {
                                userExpLabel.setVisibility(View.GONE);
                                userExpLabel.setText(firstCounter);
                            } else {
                                userExpLabel.setText(firstCounter);
                                userExpLabel.setVisibility(View.VISIBLE);
                            }

                            if (secondCounter.equals("0")) {
                                userCashLabel.setVisibility(View.GONE);
                                userCashLabel.setText(secondCounter);
                            } else {
                                userCashLabel.setText(secondCounter);
                                userCashLabel.setVisibility(View.VISIBLE);
                            }

                            // The guest layout is chosen by comparing the account user name to
                            // "Guest" with case-sensitive equals called on the literal. A null
                            // name therefore goes down the signed-in branch instead of throwing.
                            final String currentUserName = UserSessionManager.getInstance().getUserSession().getAccount().getUserName();
                            String name = currentUserName;
                            String email = "";
                            if ("Guest".equals(currentUserName)) {
                                nameUnknown.setVisibility(View.VISIBLE);
                                emailText.setVisibility(View.GONE);
                                userNameText.setVisibility(View.INVISIBLE);

                                // Guests get the profile layout INVISIBLE and no membership or
                                // badge update, so infoView stays gone in this card.
                                hideProfileLayout();

                            } else {
                                showProfileLayout();

                                // Without profile detail, the full name falls back to "n/a" and
                                // the name view is left invisible. The email likewise falls back
                                // to an empty string below.
                                ProfileDetailInfo activeSession = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail();
                                String fullname;
                                if (activeSession != null) {
                                    fullname = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getFullName();
                                    userNameText.setVisibility(View.VISIBLE);
                                } else {
                                    userNameText.setVisibility(View.INVISIBLE);
                                    fullname = "n/a";
                                }

                                if (UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail() != null) {
                                    email = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getEmail();
                                } else {
                                    email = "";
                                }

                                name = fullname;
                                emailText.setVisibility(View.VISIBLE);
                                nameUnknown.setVisibility(View.GONE);

                                // Both read infoText and infoView, which were assigned earlier in
                                // this same call, so they must stay after those lookups.
                                updateMembershipInfo();
                                updateLevelBadge();
                            }


                            // For guests, name is still the raw user name and email is empty; both
                            // are written into views hidden above.
                            emailText.setText(email);
                            userNameText.setText(name);


                            // The remote avatar loads through Glide with a CircleTransform only
                            // when the session is registered and the profile detail has a
                            // non-empty image URL. Every other case, including a guest, shows the
                            // default avatar.
                            final ProfileDetailInfo profileDetail = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail();
                            if (UserSessionManager.getInstance().getUserSession().isRegistered() && profileDetail != null && profileDetail.getProfileImageUrl() != null && !profileDetail.getProfileImageUrl().isEmpty()) {
                                com.bumptech.glide.Glide.with(imageView.getContext())
                                        .load(profileDetail.getProfileImageUrl())
                                        .transform(new CircleTransform(imageView.getContext()))
                                        .into(imageView);

                            } else {
                                imageView.setImageResource(ResourceIds.DrawableIds.ic_default_avatar);
                            }


                        } else {
                            // Other positions reuse no view and inflate a plain section header
                            // each time.
                            mHeaderView = View.inflate(getContext(), ResourceIds.LayoutIds.drawer_section_header, null);
                        }


                        // Both layouts are searched for section_title and section_line, so the
                        // profile card layout must carry those ids too. An empty title hides the
                        // title and its line. A null title would throw at isEmpty.
                        final String title = getItem(position);


                        final TextView txtTitle = (TextView) mHeaderView.findViewById(ResourceIds.ViewIds.section_title);
                        final LinearLayout lineLayout = (LinearLayout) mHeaderView.findViewById(ResourceIds.ViewIds.section_line);

                        if (!title.isEmpty()) {
                            txtTitle.setText(title);
                        } else {
                            lineLayout.setVisibility(View.GONE);
                            txtTitle.setVisibility(View.GONE);
                        }

                        return mHeaderView;
                    }
                });
    }

    /**
     * Rebuilds the whole menu from three item lists: two list adapters, the cached grid adapter
     * and a fresh SectionedAdapter, which is then set on listView. Sections are added in order:
     * section 1 with rows 99044 and 99021, section 2 with the grid, and section 3 with rows 99037,
     * 99043 and 99019. Which rows actually show is decided later in applyItemVisibility from the
     * flags.
     */
    private ListView buildMenu(final Activity activity, final ListView listView, final Context context) {


        List<ItemInfo> itemMenu = new ArrayList<ItemInfo>();
        itemMenu.add(new ItemInfo(99044,
                ResourceIds.DrawableIds.ic_menu_99044, ResourceIds.DrawableIds.ic_menu_99044_selected,
                context.getResources().getString(ResourceIds.StringIds.menu_99044_title),
                false
        ));
        itemMenu.add(new ItemInfo(99021,
                ResourceIds.DrawableIds.ic_menu_99021, ResourceIds.DrawableIds.ic_menu_99021_selected,
                context.getResources().getString(ResourceIds.StringIds.menu_99021_title),
                false
        ));

        List<ItemInfo> itemMenu2 = new ArrayList<ItemInfo>();
        // A single placeholder with page id 0 and an empty title. The grid adapter's getCount is
        // therefore 1, so the whole RecyclerView occupies one row of the section.
        itemMenu2.add(new ItemInfo(0,
                ResourceIds.DrawableIds.ic_grid_section, ResourceIds.DrawableIds.ic_grid_section_selected, "",
                false
        ));
        List<ItemInfo> itemMenu3 = new ArrayList<ItemInfo>();

        itemMenu3.add(new ItemInfo(99037,
                ResourceIds.DrawableIds.ic_menu_default, context.getResources().getString(ResourceIds.StringIds.menu_99037_title),
                false
        ));

        // This row and the next carry literal titles rather than string resources.
        itemMenu3.add(new ItemInfo(99043,
                ResourceIds.DrawableIds.ic_menu_default, ("Internal Test"),
                false
        ));

        itemMenu3.add(new ItemInfo(99019,
                ResourceIds.DrawableIds.ic_menu_default, ("Debug"),
                false
        ));


        // Each createItemAdapter call overwrites listAdapter, so adapter3, built second, is the
        // one notifyListChanged later reaches.
        ArrayAdapter<ItemInfo> adapter1 = createItemAdapter(activity, itemMenu);
        ArrayAdapter<ItemInfo> adapter3 = createItemAdapter(activity, itemMenu3);

        // Returns the existing grid adapter after the first build, so the itemMenu2 list from
        // later builds is not used by it.
        ArrayAdapter<ItemInfo> adapter2 = createGridAdapter(activity, itemMenu2);
        // Must run before addSection, because it is what creates sectionAdapter for this build.
        initProfileSection();

        sectionAdapter.addSection(context.getResources().getString(ResourceIds.StringIds.section_1_title), adapter1);
        sectionAdapter.addSection(context.getResources().getString(ResourceIds.StringIds.section_2_title), adapter2);
        sectionAdapter.addSection(context.getResources().getString(ResourceIds.StringIds.section_3_title), adapter3);

        // Replaces any adapter from an earlier build, which is how refreshMenu makes new
        // visibility flags and session data take effect.
        listView.setAdapter(sectionAdapter);
        return listView;
    }

    /**
     * Applies the flag for page id j to a possibly recycled row: true gives setVisibleItem, false
     * gives setGoneItem. Several ids also set a content description or an info icon. Ids with no
     * branch fall to the final else and are always shown. The row's click state is then set from
     * selectedId, so every call leaves the highlight matching the current selection.
     */
    private void applyItemVisibility(final SettingItemView settingItemView, int j) {

        if (j == 99020) {
            if (showItem99020)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99021) {
            // Rows 99021 and 99044 also turn on the info icon with their info string and the popup
            // listener, undoing the reset that createItemAdapter applies before calling here.
            if (showItem99021) {
                settingItemView.setVisibleItem();
                settingItemView.setShowInformation(true, context.getString(ResourceIds.StringIds.menu_99021_info));
                settingItemView.setOnChildSettingItemClickListener(childClickListener);
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99021_description));
            } else
                settingItemView.setGoneItem();
        } else if (j == 99044) {
            if (showItem99044) {
                settingItemView.setVisibleItem();
                settingItemView.setShowInformation(true, context.getString(ResourceIds.StringIds.menu_99044_info));
                settingItemView.setOnChildSettingItemClickListener(childClickListener);
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99044_description));
            } else
                settingItemView.setGoneItem();
        } else if (j == 99022) {
            if (showItem99022) {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99022_description));
            } else
                settingItemView.setGoneItem();
        } else if (j == 99023) {
            if (showItem99023){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99023_description));}
            else
                settingItemView.setGoneItem();
        } else if (j == 99024) {
            if (showItem99024)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99025) {
            if (showItem99025)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99026) {
            if (showItem99026)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99027) {
            if (showItem99027)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99028) {
            if (showItem99028){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99028_description));
            }
            else
                settingItemView.setGoneItem();
        } else if (j == 99029) {
            if (showItem99029){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99029_description));}
            else
                settingItemView.setGoneItem();
        } else if (j == 99038) {
            if (showItem99038){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99038_description));}
            else
                settingItemView.setGoneItem();
        } else if (j == 99039) {
            if (showItem99039){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99039_description));}
            else
                settingItemView.setGoneItem();
        } else if (j == 99030) {
            if (showItem99030){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99030_description));
            }else
                settingItemView.setGoneItem();
        } else if (j == 99050) {
            if (showItem99050)
            {
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99050_description));}
            else
                settingItemView.setGoneItem();
        } else if (j == 99031) {
            if (showItem99031)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99040) {
            if (showItem99040)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99032) {
            if (showItem99032) {
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99032_description));}
            else
                settingItemView.setGoneItem();
        } else if (j == 99033) {
            if (showItem99033){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99033_description));
            }else
                settingItemView.setGoneItem();
        } else if (j == 99063){
            if (showItem99063){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99063_description));
            }else
                settingItemView.setGoneItem();
        }else if (j == 99045) {
            if (showItem99045){
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99045_description));
            }

            else
                settingItemView.setGoneItem();
        } else if (j == 99046) {
            if (showItem99046) {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99046_description));
            } else
                settingItemView.setGoneItem();
        } else if (j == 99066) {
            if (showItem99066) {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99066_description));
            } else
                settingItemView.setGoneItem();
        } else if (j == 99062) {
            if (showItem99062) {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99062_description));
            } else
                settingItemView.setGoneItem();
        } else if (j == 99034) {
            if (showItem99034)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99042) {
            if (showItem99042) {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99042_description));
            } else
                settingItemView.setGoneItem();
        } else if (j == 99035) {
            if (showItem99035){
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99035_description));
            }
            else
                settingItemView.setGoneItem();
        } else if (j == 99036) {
            if (showItem99036){
                settingItemView.setVisibleItem();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99036_description));
            }else
                settingItemView.setGoneItem();

        } else if (j == 99037) {
            if (showItem99037)
            {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99037_description));
            }
            else
                settingItemView.setGoneItem();

        } else if (j == 99051) {
            if (showItem99051) {
                settingItemView.setVisibleItem();
                settingItemView.setLanguageIcon();
            settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99051_description));
            } else
                settingItemView.setGoneItem();

        }
        else if (j == 99003) {
            if (showItem99003)
            {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99003_description));
            }
            else
                settingItemView.setGoneItem();

        } else if (j == 99013) {
            if (showItem99013)
            {
                settingItemView.setVisibleItem();
                settingItemView.setContentDescription(context.getString(ResourceIds.StringIds.menu_99013_description));
            }
            else
                settingItemView.setGoneItem();
            // The cart counter is computed whether or not the row is shown: a purchase list of 3
            // sets the counter to "3", and an empty list hides it.
            final int cartItemCount =
                    DiscountCartDialog.PurchaseCartState.getPurchaseList().size();
           /* Dialog Cart*/
            if (cartItemCount != 0) {
                settingItemView.setCounter(String.valueOf(cartItemCount));
            } else
                settingItemView.setHideCounter();
        } else if (j == 99019) {
            if (showItem99019)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();

        } else if (j == 99043) {
            if (showItem99043)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99061) {
            if (showItem99061)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99060) {
            if (showItem99060)
                settingItemView.setVisibleItem();
            else
                settingItemView.setGoneItem();
        } else if (j == 99065){
            // This branch changes no visibility. With the flag true the row gets the counter "N";
            // with it false nothing on the row is touched.
            if (showItem99065){
                settingItemView.setCounter("N");
            }

        } else {
            // Unlisted ids, 99052 among them, are shown unconditionally.
            settingItemView.setVisibleItem();

        }

        // For example, after onMenuItemSelected sets selectedId to 99021, that row shows its click
        // state at the next redraw and every other row clears it.
        if (selectedId == j)
            settingItemView.setVisibleCickState();
        else
            settingItemView.setGoneCickState();

    }

    /**
     * Shows an anchored popup with a row's information text next to the tapped child view; null or
     * empty information does nothing. The Roboto font is loaded from assets on every tap before
     * being applied to the popup text.
     */
    private SettingItemView.ChildClickListener childClickListener = new SettingItemView.ChildClickListener() {
        @Override
        public void onChildClick(View v, String information) {
            if (information != null && !information.isEmpty()) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View parent = inflater.inflate(ResourceIds.LayoutIds.popup_info, null);
                TextView textView = (TextView) parent.findViewById(ResourceIds.ViewIds.popup_info_text);
                textView.setText(information);
                Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto-Regular.ttf");
                textView.setTypeface(typefaceLight);
                AnchoredPopup mAnchoredPopup = new AnchoredPopup(v);
                mAnchoredPopup.setContentView(parent);
                mAnchoredPopup.show();
            }
        }
    };

    /**
     * Builds a list adapter whose getItem and getCount read the given list directly, so the
     * ArrayAdapter's own storage, created empty with layout 0, is never used. getView reuses a
     * SettingItemView when one is passed in and binds the ItemInfo. It then forces a white title,
     * resets the info icon and lets applyItemVisibility decide visibility, info and highlight. The
     * adapter is also stored in listAdapter.
     */
    private ArrayAdapter<ItemInfo> createItemAdapter(final Context context, final List<ItemInfo> itemMenu) {
        listAdapter = new

                ArrayAdapter<ItemInfo>(context, 0) {
                    @Override
                    public ItemInfo getItem(int position) {
                        return itemMenu.get(position);
                    }

                    @Override
                    public int getCount() {
                        return itemMenu.size();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            // A recycled convertView is cast straight to SettingItemView, so every
                            // view offered back to this adapter has to be one.
                            convertView = new SettingItemView(getContext());
                        }
                        final SettingItemView cell = (SettingItemView) convertView;
                        cell.setInfo(getItem(position));
                        final TextView tvDrawerTitle = (TextView) convertView.findViewById(ResourceIds.ViewIds.drawer_item_title);
                        tvDrawerTitle.setTextColor(Color.parseColor("#ffffff"));
                        // Reset first so a recycled view that showed the 99021 or 99044 info icon
                        // loses it on other rows. applyItemVisibility re-enables it only for those
                        // ids.
                        cell.setShowInformation(false, "");
                        applyItemVisibility(cell, itemMenu.get(position).getPageId());
                        return cell;

                    }
                };

        return listAdapter;
    }

    /**
     * Returns the cached grid adapter after the first call. The first call adds the 99058 entry,
     * titled by the grid_entry_title string, when the show_grid_entry resource is true. It then
     * builds an ArrayAdapter whose single view hosts a two-column RecyclerView over entries. With
     * the resource false, entries stays empty and the grid shows no cells.
     */
    private ArrayAdapter<ItemInfo> createGridAdapter(final Context context, final List<ItemInfo> itemMenu) {
        if (gridAdapter != null)
            return gridAdapter;
        Resources rm = activity.getResources();
        String gfResolution = rm.getString(ResourceIds.StringIds.grid_entry_title);
        if (rm.getBoolean(ResourceIds.BoolIds.show_grid_entry))
            entries.add(new SettingEntry(gfResolution, ResourceIds.DrawableIds.ic_grid_entry, 99058, false));

        // The layout and text ids let super.getView inflate drawer_grid_section and write the
        // item's toString into grid_section_text on the first render.
        gridAdapter =
                new ArrayAdapter<ItemInfo>(context, ResourceIds.LayoutIds.drawer_grid_section, ResourceIds.ViewIds.grid_section_text, itemMenu) {
                    // Cached on the first getView and returned for every later position and
                    // convertView, so one RecyclerView lives for the adapter's whole life.
                    private View rootView;
                    private RecyclerView recyclerView;
                    private GridLayoutManager layoutManager;
                    // Reads entries directly. Changes to that list reach the screen only after
                    // notifyDataSetChanged on the outer adapter, which forwards to this one.
                    private RecyclerView.Adapter itemAdapter =
                            new RecyclerView.Adapter<ItemHolder>() {

                                @Override
                                public void onBindViewHolder(ItemHolder holder, int position) {

                                    holder.bind(entries.get(position));
                                }

                                @Override
                                public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                    View v = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.drawer_grid_item, parent, false);
                                    return new ItemHolder(v);
                                }

                                @Override
                                public int getItemCount() {
                                    return entries.size();
                                }

                                @Override
                                public int getItemViewType(int position) {
                                    return super.getItemViewType(position);
                                }
                            };

                    // An odd last entry spans both columns.
                    private void setupSpanLookup(GridLayoutManager layoutManager) {
                        // Spans come from the entries count at lookup time. With 3 entries,
                        // positions 0 and 1 take one column each and position 2 takes both. With 1
                        // entry, position 0 spans both. With an even count, every cell takes one
                        // column.
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                if (entries.size() % 2 != 0 && position == entries.size() - 1) {
                                    return 2;
                                }
                                return 1;
                            }
                        });

                    }

                    // Selected look: selected background drawable, selected text colour and the
                    // given icon. It is skipped entirely when the item view is null, whereas
                    // applyUnselectedStyle has no such guard.
                    private void applySelectedStyle(View v, TextView titleText, ImageView icon, int drawable) {
                        if (v != null) {
                            setBackgroundCompat(v, ContextCompat.getDrawable(context, ResourceIds.DrawableIds.bg_grid_item_selected));
                            titleText.setTextColor(ContextCompat.getColor(context, ResourceIds.ColorIds.grid_text_selected));
                            setIconResource(icon, drawable);
                        }
                    }

                    private void applyUnselectedStyle(View v, TextView titleText, ImageView icon, int drawable) {
                        setBackgroundCompat(v, ContextCompat.getDrawable(getContext(), ResourceIds.DrawableIds.bg_grid_item_normal));
                        titleText.setTextColor(ContextCompat.getColor(context, ResourceIds.ColorIds.grid_text_normal));
                        setIconResource(icon, drawable);
                    }


                    @Override
                    public ItemInfo getItem(int position) {
                        return itemMenu.get(position);
                    }

                    @Override
                    public int getCount() {
                        return itemMenu.size();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // First render only: super.getView inflates the section layout, then the
                        // RecyclerView gets a 2-span GridLayoutManager with the odd-last span rule
                        // and the entries adapter.
                        if (rootView == null) {
                            rootView = super.getView(position, convertView, parent);
                            recyclerView = ((RecyclerView) rootView.findViewById(ResourceIds.ViewIds.grid_recycler));
                            layoutManager = new GridLayoutManager(getContext(), 2);
                            setupSpanLookup(layoutManager);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(itemAdapter);
                        }

                        return rootView;
                    }

                    // Forwards the change to the RecyclerView adapter; selectFirstTab,
                    // selectSecondTab and notifyGridChanged rely on this to rebind the cells.
                    @Override
                    public void notifyDataSetChanged() {
                        super.notifyDataSetChanged();
                        itemAdapter.notifyDataSetChanged();
                    }

                    // View holder for one grid cell, acting as its own click listener. It keeps
                    // the bound entry and the two texts that gate its click action. selectedState
                    // holds the icon resource applied on the last bind, or -1 before any bind.
                    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                        public LinearLayout rowLayout;
                        public ImageView iconView;
                        public TextView titleView;
                        public View itemView;
                        private String titleText = null;
                        private String descriptionText = null;
                        private int selectedState = -1;
                        private SettingEntry entry;

                        public ItemHolder(View itemView) {
                            super(itemView);
                            this.itemView = itemView;
                            this.titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.grid_item_title);
                            this.iconView = (ImageView) itemView.findViewById(ResourceIds.ViewIds.grid_item_icon);
                            this.rowLayout = (LinearLayout) itemView.findViewById(ResourceIds.ViewIds.grid_item_layout);
                            this.itemView.setOnClickListener(this);

                        }

                        public void setIconRes(int icon) {
                            iconView.setImageResource(icon);
                        }

                        /**
                         * Shows the selected style only when the entry's selected flag is set and
                         * selectedId equals its id. For example, after selectSecondTab both hold
                         * for 99058, while a tap alone sets only the flag and leaves the
                         * unselected style. titleText comes from the grid_item_label resource, not
                         * from the entry.
                         */
                        public void bind(SettingEntry entry) {
                            this.entry = entry;
                            descriptionText = entry.getTitle();
                            titleText = getContext().getString(ResourceIds.StringIds.grid_item_label);
                            setTitle(entry.getTitle());
                            if (this.entry.isSelected() && selectedId == entry.getId()) {
                                selectedId = this.entry.getId();
                                selectedState = ResourceIds.DrawableIds.ic_grid_entry_selected;
                                applySelectedStyle(this.itemView, titleView, iconView, selectedState);
                            } else {
                                selectedState = entry.getIcon();
                                applyUnselectedStyle(this.itemView, titleView, iconView, selectedState);
                            }
                            updateContentDescription();
                        }

                        /**
                         * Sets the content description to grid_description_first or
                         * grid_description_second when the entry title equals one of them ignoring
                         * case, and to an empty string otherwise.
                         */
                        private void updateContentDescription() {
                            String contentDesc = "";
                            if (entry.getTitle().equalsIgnoreCase(SettingsDrawer.this.context.getString(ResourceIds.StringIds.grid_description_first)))
                                contentDesc = SettingsDrawer.this.context.getString(ResourceIds.StringIds.grid_description_first);
                            else if (entry.getTitle().equalsIgnoreCase(SettingsDrawer.this.context.getString(ResourceIds.StringIds.grid_description_second)))
                                contentDesc = SettingsDrawer.this.context.getString(ResourceIds.StringIds.grid_description_second);

                            itemView.setContentDescription(contentDesc);

                        }

                        public void setTitle(String text) {
                            titleView.setText(text);
                        }

                        /**
                         * Marks only the tapped entry selected in entries, without changing
                         * selectedId or notifying the adapter. When titleText and descriptionText
                         * are both non-empty, it closes the drawer and posts a switch to item 0 on
                         * getSwitchCompat and tab 0 on the navigation bar. Otherwise the drawer
                         * stays open and nothing is posted.
                         */
                        @Override
                        public void onClick(View view) {
                            for (SettingEntry item : entries) {
                                if (this.entry.getId() == item.getId()) {
                                    item.setSelected(true);
                                } else {
                                    item.setSelected(false);
                                }

                            }
                            if (!TextUtils.isEmpty(titleText) && !TextUtils.isEmpty(descriptionText)) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Casts the activity without a check, so it must be a
                                        // FragmentTabs whenever a grid cell is tapped.
                                        FragmentTabs fragmentTabs = (FragmentTabs) activity;
                                        fragmentTabs.getSwitchCompat().setCurrentItem(0);
                                        fragmentTabs.getNavigationBar().selectTab(0, true);
                                    }
                                }, POST_DELAY_MS);


                                drawerLayout.closeDrawer(drawerList);
                            }
                        }

                    }

                };

        return gridAdapter;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread making the first call. Every
     * caller here is a click listener, so posted actions run on the main thread.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = new Handler();

        return handler;
    }

    /*Hide info to UI*/
    private void hideInfoText() {
        // Requires a rendered profile header, since infoText is assigned there.
        infoText.setVisibility(View.GONE);

    }

    /*Show Info to UI*/
    private void showInfoText(String msg) {
        // updateMembershipInfo calls this after composing the text and hides the spinner right
        // after, so text and spinner do not show together.
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(msg);
    }

    /**
     * Indeterminate mode is switched off together with hiding, and showProgress switches it on
     * together with showing.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void showProfileLayout() {
        profileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout's space in the guest header.
     */
    private void hideProfileLayout() {
        profileLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Gives the drawer a start-edge shadow and a transparent scrim, so the content behind is not
     * dimmed while the drawer is open. Row clicks close the drawer at once and call
     * onMenuItemSelected with the adapter view and position 350 ms later.
     */
    private void setupDrawer() {
        drawerLayout.setDrawerShadow(ResourceIds.DrawableIds.drawer_shadow, GravityCompat.START);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onMenuItemSelected(parent, position);
                    }
                }, POST_DELAY_MS);

                drawerLayout.closeDrawer(drawerList);
            }

        });


    }

    /**
     * Reads the ItemInfo at position from the section adapter and dispatches on its page id. The
     * ids fall into groups: login-gated web pages, web pages that record selectedId and a screen
     * title, index and name callbacks to the listener, an OpenWebView activity, and SettingManager
     * actions. Unmatched ids do nothing. No redraw follows a selectedId change here, so the
     * highlight moves at the next list render.
     */
    private void onMenuItemSelected(AdapterView<?> parent, int position) {
        ItemInfo itemMenu = (ItemInfo) parent.getItemAtPosition(position);
        if (itemMenu.getPageId() == 99020) {
            // Unregistered sessions get a toast, loginHandler.setLoading(true) and an early
            // return, leaving selectedId unchanged. The same gate guards 99044 and 99021.
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                loginHandler.setLoading(true);
                return;
            } else {
                selectedId = 99020;
                FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.account_page_title));
                SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99020_url), activity.getResources().getString(ResourceIds.StringIds.menu_99044_title));

            }

        } else if (itemMenu.getPageId() == 99044) {
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                loginHandler.setLoading(true);
                return;
            } else {
                selectedId = 99044;
                FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.account_page_title));
                SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99044_url), activity.getResources().getString(ResourceIds.StringIds.menu_99044_title));
            }
        } else if (itemMenu.getPageId() == 99021) {
            if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                loginHandler.setLoading(true);
                return;
            } else {
                selectedId = 99021;
                FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.account_page_title));
                SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99021_url), activity.getResources().getString(ResourceIds.StringIds.menu_99021_title));
            }
        } else if (itemMenu.getPageId() == 99022) {
            // 99022, 99060 and 99065 send the promotional-code screen view to analytics before
            // opening their page.
            trackScreen(getPromoScreenName());
            selectedId = 99022;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99022_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99022_url),
                            activity.getResources().getString(ResourceIds.StringIds.web_page_title));
        } else if (itemMenu.getPageId() == 99060) {
            trackScreen(getPromoScreenName());
            selectedId =99060;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99060_title));
            SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99060_url), activity.getResources().getString(ResourceIds.StringIds.menu_99060_title));
        } else if (itemMenu.getPageId() == 99065) {
            trackScreen(getPromoScreenName());
            selectedId = 99065;
            FragmentTabs.setScreenTitle((context.getString(ResourceIds.StringIds.menu_99065_title)));
            SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99065_url),activity.getResources().getString(ResourceIds.StringIds.menu_99065_title));
            // After page 99065 opens, showFreeTabAndSaveDate is called if the activity is not
            // finishing and the shared preference says the free badge should show. The cast
            // requires a FragmentTabs activity.
            if (activity != null && !activity.isFinishing()) {
                boolean showFreeBadge = SharedPreferenceUtils.isShowFreeBadge(activity);
                if (showFreeBadge) {
                        ((FragmentTabs) activity).showFreeTabAndSaveDate();
                    }

            }
        }  else if (itemMenu.getPageId() == 99023) {
            selectedId = 99023;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99023_title));
            SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99023_url), "");
        } else if (itemMenu.getPageId() == 99024) {
            selectedId = 99024;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99024_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99024_url),
                            activity.getResources().getString(ResourceIds.StringIds.web_page_title));
        } else if (itemMenu.getPageId() == 99025) {
            selectedId = 99025;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99025_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99025_url),
                            activity.getResources().getString(ResourceIds.StringIds.web_page_title));
        } else if (itemMenu.getPageId() == 99026) {
            selectedId = 99026;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99026_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99026_url),
                            activity.getResources().getString(ResourceIds.StringIds.web_page_title));
        } else if (itemMenu.getPageId() == 99027) {
            selectedId = 99027;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99027_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99027_url),
                            activity.getResources().getString(ResourceIds.StringIds.web_page_title));
        } else if (itemMenu.getPageId() == 99028) {
            selectedId = 99028;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99028_title));
            SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99028_url), "");
        } else if (itemMenu.getPageId() == 99029) {
            selectedId = 99029;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99029_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99029_url),
                            "");
        } else if (itemMenu.getPageId() == 99038) {
            selectedId = 99038;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99038_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99038_url),
                            "");
        } else if (itemMenu.getPageId() == 99039) {
            selectedId = 99039;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99039_title));
            SettingManager.getInstance().getListener().
                    openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99039_url),
                            "");
        } else if (itemMenu.getPageId() == 99030) {
            // From here several ids only forward a fixed index or a resource name to the listener
            // and leave selectedId as it is.
            listener.onIndexSelected(909);
        } else if (itemMenu.getPageId() == 99050) {
            listener.onIndexSelected(920);
        } else if (itemMenu.getPageId() == 99031) {
            // Only records the selection; no page is opened for this id here.
            selectedId = 99031;
        } else if (itemMenu.getPageId() == 99032) {
            listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99032_name));
        } else if (itemMenu.getPageId() == 99040) {
            listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99040_name));
        } else if (itemMenu.getPageId() == 99033) {
            listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99033_name));
        } else if (itemMenu.getPageId() == 99063) {
            listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99063_name));
        } else if (itemMenu.getPageId() == 99045) {
            listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99045_name));
        } else if (itemMenu.getPageId() == 99046) {
            listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99046_name));
        } else if (itemMenu.getPageId() == 99066) {
           listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99066_name));
        } else if (itemMenu.getPageId() == 99062) {
            listener.onNameChanged(context.getResources().getString(ResourceIds.StringIds.menu_99062_name));
        } else if (itemMenu.getPageId() == 99061) {
            // Passes the literal courses_online where other branches pass a URL resource.
            SettingManager.getInstance().getListener().openWebPage("courses_online", "");
        } else if (itemMenu.getPageId() == 99034) {
            // Starts OpenWebView directly with url and title extras instead of going through
            // SettingManager, and records no selection.
            String url = activity.getResources().getString(ResourceIds.StringIds.menu_99034_url);
            Intent intent = new Intent(activity, OpenWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", activity.getApplicationContext().getResources().getString(ResourceIds.StringIds.menu_99034_title));
            activity.startActivity(intent);
        } else if (itemMenu.getPageId() == 99042) {
            listener.onIndexSelected(918);
        } else if (itemMenu.getPageId() == 99035) {
            trackScreen(getFaqScreenName());
            // The static StorageHelper.syncing flag picks the path: while it is true the listener
            // gets index 916, otherwise the name resource. 99036 below follows the same pattern
            // with 917.
            if (StorageHelper.syncing)
                listener.onIndexSelected(916);
            else
                listener.onNameSelected(activity.getResources().getString(ResourceIds.StringIds.menu_99035_name));
        } else if (itemMenu.getPageId() == 99036) {
            trackScreen(getSupportScreenName());
            if (StorageHelper.syncing)
                listener.onIndexSelected(917);
            else
                listener.onNameSelected(activity.getResources().getString(ResourceIds.StringIds.menu_99036_name));
        } else if (itemMenu.getPageId() == 99003) {
            listener.onIndexSelected(907);
        } else if (itemMenu.getPageId() == 99037) {
            trackScreen(getSettingsScreenName());
            // Tracks the settings screen, then asks SettingManager's listener to show an empty
            // message.
            SettingManager.getInstance().getListener().showMessage("");
        } else if (itemMenu.getPageId() == 99051) {
            listener.onIndexSelected(921);
        }  else if (itemMenu.getPageId() == 99013) {
            listener.onIndexSelected(912);
        } else if (itemMenu.getPageId() == 99019) {
            listener.onIndexSelected(911);
        } else if (itemMenu.getPageId() == 99043) {
            selectedId = 99043;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99043_title));
            SettingManager.getInstance().getListener()
                    .openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99043_url)
                            , activity.getResources().getString(ResourceIds.StringIds.menu_99043_title));
        } else if (itemMenu.getPageId() == 99052) {
            selectedId = 99052;
            FragmentTabs.setScreenTitle(context.getString(ResourceIds.StringIds.menu_99052_title));
            SettingManager.getInstance().getListener().openWebPage(context.getResources().getString(ResourceIds.StringIds.menu_99052_url), "");
        } else if (itemMenu.getPageId()==99053)
        {
            // 99053 triggers a full refresh, 99055 opens the magazine content type, and 99059
            // opens the detail view with empty strings, all through SettingManager's listener.
            SettingManager.getInstance().getListener().refreshAll();
        }else if (itemMenu.getPageId()==99055){
            SettingManager.getInstance().getListener().openContentType(ContentType.MAGAZINE);
        }else if (itemMenu.getPageId()==99059)
        {
            SettingManager.getInstance().getListener().openDetail("","");
        }
    }

    /**
     * Requires the Application to be an AnalyticsApplication. The screen name is set on the app
     * tracker before a screen-view hit from HitBuilders is sent, so the hit carries that name, and
     * the tracker keeps it for later hits.
     */
    private void trackScreen(String screen) {
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public String getSecondCounter() {
        return secondCounter;
    }

    public String getFirstCounter() {
        return firstCounter;
    }

    /**
     * Stored as given and shown on the next header render; "0" hides the label.
     */
    public void setFirstCounter(String firstCounter) {
        this.firstCounter = firstCounter;
    }

    /**
     * Maps "-1" to "0", so that value hides the label like zero; any other string is kept. The
     * argument is dereferenced, so null throws NullPointerException.
     */
    public void setSecondCounter(String secondCounter) {
        this.secondCounter = secondCounter
                .equals("-1") ? "0" : secondCounter;

    }

    /**
     * Marks the 99058 entry selected and all others not, sets selectedId to match, and redraws the
     * grid. When that entry exists, both conditions in ItemHolder.bind then hold for it.
     * gridAdapter must already exist, so refreshMenu has to have run.
     */
    public void selectSecondTab() {
        for (SettingEntry view : entries) {
            if (view.getId() == 99058)
                view.setSelected(true);
            else
                view.setSelected(false);
        }
        selectedId = 99058;
        // The override of notifyDataSetChanged forwards this call to the RecyclerView, so the
        // cells rebind with the new flags.
        gridAdapter.setNotifyOnChange(true);
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Same steps for id 99057. entries only ever receives the 99058 entry in this class, so this
     * clears every entry's selected flag and no cell shows the selected style.
     */
    public void selectFirstTab() {
        for (SettingEntry view : entries) {
            if (view.getId() == 99057)
                view.setSelected(true);
            else
                view.setSelected(false);
        }
        selectedId = 99057;
        gridAdapter.setNotifyOnChange(true);
        gridAdapter.notifyDataSetChanged();


    }

    /**
     * Reaches only the adapter stored last in listAdapter, which is the third section's after
     * buildMenu. It throws if buildMenu has not run.
     */
    public void notifyListChanged() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Notifies the SectionedAdapter set on the list; sectionAdapter is null until refreshMenu has
     * run.
     */
    public void notifySectionChanged() {

        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Null-checked, so calling before the grid adapter exists does nothing. Otherwise the override
     * forwards the change to the RecyclerView.
     */
    public void notifyGridChanged() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Uses setBackground from API 16 (JELLY_BEAN) on, and the older setBackgroundDrawable below
     * it.
     */
    private void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public void setIconResource(ImageView view, int drawable) {
        view.setImageResource(drawable);
    }

    /**
     * Only stores the id; rows and grid cells show the new highlight when next drawn.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    /**
     * Sets whether the menu item with the given page id is shown.
     **/

    public void setItemVisible(int id, boolean visible) {
        // Ids without a branch, 99065 among them, are ignored. Nothing is redrawn here, so a
        // change shows after refreshMenu or another redraw of the affected section.
        if (id == 99020) {
            showItem99020 = visible;
        } else if (id == 99021) {
            showItem99021 = visible;
        } else if (id == 99044) {
            showItem99044 = visible;
        } else if (id == 99022) {
            showItem99022 = visible;
        } else if (id == 99023) {
            showItem99023 = visible;
        } else if (id == 99024) {
            showItem99024 = visible;
        } else if (id == 99025) {
            showItem99025 = visible;
        } else if (id == 99026) {
            showItem99026 = visible;
        } else if (id == 99027) {
            showItem99027 = visible;
        } else if (id == 99028) {
            showItem99028 = visible;
        } else if (id == 99029) {
            showItem99029 = visible;
        } else if (id == 99038) {
            showItem99038 = visible;
        } else if (id == 99039) {
            showItem99039 = visible;
        } else if (id == 99030) {
            showItem99030 = visible;
        } else if (id == 99050) {
            showItem99050 = visible;
        } else if (id == 99031) {
            showItem99031 = visible;
        } else if (id == 99032) {
            showItem99032 = visible;
        } else if (id == 99040) {
            showItem99040 = visible;
        } else if (id == 99033) {
            showItem99033 = visible;
        } else if (id == 99063) {
            showItem99063 = visible;
        } else if (id == 99045) {
            showItem99045 = visible;
        } else if (id == 99046) {
            showItem99046 = visible;
        } else if (id == 99066) {
            showItem99066 = visible;

        } else if (id == 99062) {
            showItem99062 = visible;
        } else if (id == 99034) {
            showItem99034 = visible;
        } else if (id == 99042) {
            showItem99042 = visible;
        } else if (id == 99035) {
            showItem99035 = visible;
        } else if (id == 99036) {
            showItem99036 = visible;
        } else if (id == 99037) {
            showItem99037 = visible;
        } else if (id == 99051) {
            showItem99051 = visible;
        } else if (id == 99013) {
            showItem99013 = visible;
        }  else if (id == 99003) {
            showItem99003 = visible;
        } else if (id == 99019) {
            showItem99019 = visible;
        } else if (id == 99043) {
            showItem99043 = visible;
        } else if (id == 99052) {
            showItem99052 = visible;
        } else if (id == 99053) {
            showItem99053 = visible;
        } else if (id == 99059) {
            showItem99059 = visible;
        }else if (id == 99061) {
            showItem99061 = visible;
        }else if (id == 99060){
            showItem99060 = visible;
        }

    }

    /**
     * Sets visibility for guests. Most rows follow the show_menu boolean resource named after
     * their id. 99020, 99044, 99031, 99037 and 99003 are forced on, and 99043 is forced off. It
     * writes flags only, so refreshMenu is needed for the list to reflect them.
     */
    public void loadGuestVisibility() {

        setItemVisible(99027, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99027));
        setItemVisible(99024, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99024));
        setItemVisible(99038, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99038));
        setItemVisible(99039, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99039));
        setItemVisible(99025, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99025));
        setItemVisible(99026, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99026));
        setItemVisible(99023, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99023));
        setItemVisible(99060, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99060));
        setItemVisible(99028, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99028));
        setItemVisible(99022, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99022));
        setItemVisible(99029, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99029));
        setItemVisible(99020, true);
        setItemVisible(99021, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99021));
        setItemVisible(99044, true);

        setItemVisible(99030, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99030));
        setItemVisible(99050, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99050));
        setItemVisible(99031, true);
        setItemVisible(99040, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99040));
        setItemVisible(99032, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99032));
        setItemVisible(99033, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99033));
        setItemVisible(99063, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99063));
        setItemVisible(99045, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99045));
        setItemVisible(99046, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99046));
        setItemVisible(99066, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99066));
        setItemVisible(99062, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99062));
        setItemVisible(99061, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99061));
        setItemVisible(99034, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99034));
        setItemVisible(99042, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99042));
        setItemVisible(99035, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99035));
        setItemVisible(99036, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99036));
        setItemVisible(99037, true);
        setItemVisible(99051, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99051));
        setItemVisible(99003, true);
        setItemVisible(99013, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99013));

        // The environment is read once per comparison; 99019 shows only when it returns 0 or 1,
        // and any other value hides it.
        if(BuildEnvironment.Environment2.getEnvironment(AppConfig.getInstance().getContext()) == 0
                || BuildEnvironment.Environment2.getEnvironment(AppConfig.getInstance().getContext()) == 1){
            setItemVisible(99019, true);

        }else
            setItemVisible(99019, false);
        setItemVisible(99043, false);

    }

    /**
     * Sets the same resource-driven flags and forced rows as loadGuestVisibility, except that
     * 99019 follows the account's test-mode permission and 99043 the token's tester flag. The
     * session's account, token and permission object are all dereferenced. Only flags are written;
     * nothing is redrawn.
     */
    public void loadLoggedInVisibility() {
        boolean isTester;
        setItemVisible(99027, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99027));
        setItemVisible(99024, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99024));
        setItemVisible(99038, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99038));
        setItemVisible(99039, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99039));
        setItemVisible(99025, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99025));
        AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_extra_menu);
         setItemVisible(99026, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99026));
        setItemVisible(99023, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99023));
        setItemVisible(99060, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99060));
        setItemVisible(99028, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99028));
        setItemVisible(99022, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99022));
        setItemVisible(99029, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99029));
        setItemVisible(99020, true);
        setItemVisible(99021, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99021));
        setItemVisible(99044, true);

        setItemVisible(99030, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99030));
        setItemVisible(99050, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99050));
        setItemVisible(99031, true);
        setItemVisible(99040, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99040));
        setItemVisible(99032, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99032));
        setItemVisible(99033, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99033));
        setItemVisible(99063, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99063));
        setItemVisible(99045, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99045));
        setItemVisible(99046, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99046));
        setItemVisible(99066, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99066));
        setItemVisible(99062, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99062));
        setItemVisible(99061, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99061));
        setItemVisible(99034, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99034));
        setItemVisible(99042, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99042));
        setItemVisible(99035, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99035));
        setItemVisible(99036, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99036));
        setItemVisible(99037, true);
        setItemVisible(99051, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99051));
        setItemVisible(99003, true);
        setItemVisible(99013, AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_menu_99013));
        isTester = UserSessionManager.getInstance().getUserSession().getAccount().getToken().isTester();
        setItemVisible(99019, UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode());
        setItemVisible(99043,isTester);
    }

    /**
     * Rebuilds the adapters and sets them on drawerList. The grid adapter is reused, while the
     * list rows and header are recreated, so new flags and session data show.
     */
    public void refreshMenu() {
        buildMenu(activity, drawerList, context);
    }

    private boolean showItem99053 = true;

    /**
     * Maps the account's permission level to a status label and passes it with the expired flag to
     * updateInfoBadge. infoView must exist, so the profile header has to have rendered.
     */
    public void updateLevelBadge() {
        int status = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        boolean isExpired = UserSessionManager.getInstance().getUserSession().getAccount().isExpired();
        updateInfoBadge(getStatusLabel(status), isExpired);
    }

    /**
     * Composes the badge text from the label and expiry. Label plus expired gives label, "+" and
     * the expired string; label alone gives the label; expired alone gives the expired string.
     * Neither hides infoView and returns. For example, level 3 expired reads the
     * member_status_level_3 string, "+", then member_expired_label.
     */
    private void updateInfoBadge(final String statusLabel, final boolean isExpired) {
        final boolean isEmptyMembershipLabel = TextUtils.isEmpty(statusLabel);
        StringBuilder sb = new StringBuilder("");

        TextView infoContentView = (TextView) infoView.findViewById(ResourceIds.ViewIds.membership_status_text);
        if (!isEmptyMembershipLabel && isExpired) {
            sb.append(statusLabel);
            sb.append("+");
            sb.append(context.getString(ResourceIds.StringIds.member_expired_label));
        } else if (!isEmptyMembershipLabel) {
            sb.append(statusLabel);
        } else {

            if (isExpired) {
                sb.append(context.getString(ResourceIds.StringIds.member_expired_label));
            } else {
                infoView.setVisibility(View.GONE);
                return;
            }
        }

        // Even a composed label stays hidden when the show_membership_status resource is false.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.show_membership_status)) {
            infoContentView.setText(sb.toString());
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }


    }

    private View infoView;

    /**
     * Fills the membership line from the session info. Null info shows the spinner and leaves the
     * text gone. Hidden info hides the text but leaves the spinner as it was. Otherwise the text
     * is set and shown and the spinner hidden.
     */
    private void updateMembershipInfo() {
        MembershipInfo membershipInfo = UserSessionManager.getInstance().getUserSession().getAccount().getSessionInfo();

        if (membershipInfo != null) {
            if (membershipInfo.isHidden()) {
                infoText.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                // A value of 1 or less shows the expire label, a line break and the formatted
                // expiry date. A value of 5 instead shows the remaining label, the value text and
                // the lower-cased unit label joined by spaces.
                if (membershipInfo.getValue() <= 1) {
                    sb.append(context.getString(ResourceIds.StringIds.membership_expire_label));
                    sb.append("\n");
                    sb.append(membershipInfo.getFormattedExpireDate());
                } else {
                    sb.append(activity.getString(ResourceIds.StringIds.membership_remaining_label));
                    sb.append(" ");
                    sb.append(membershipInfo.getValueText());
                    sb.append(" ");
                    sb.append(context.getString(ResourceIds.StringIds.membership_unit_label).toLowerCase());
                }
                showInfoText(sb.toString());
                infoText.setVisibility(View.VISIBLE);
                hideProgress();
            }

        } else {
            // Making the text visible is undone by hideInfoText two lines down, so the net effect
            // is a visible spinner and a gone text.
            infoText.setVisibility(View.VISIBLE);
            showProgress();
            hideInfoText();
        }
    }

    /**
     * Levels 1 and 2 both map to member_status_level_1, 3 maps to member_status_level_3, and any
     * other level maps to null, which updateInfoBadge treats as no label.
     */
    private String getStatusLabel(final int status) {
        final String statusText;
        switch (status) {
            case 1:
                statusText = context.getString(ResourceIds.StringIds.member_status_level_1);
                break;
            case 2:
                statusText = context.getString(ResourceIds.StringIds.member_status_level_1);
                break;
            case 3:
                statusText = context.getString(ResourceIds.StringIds.member_status_level_3);
                break;
            default:
                statusText = null;

        }
        return statusText;

    }

    /**
     * Fixed analytics screen names, passed to trackScreen from onMenuItemSelected.
     */
    private String getPromoScreenName() {
        return "promotional-code";
    }

    private String getSettingsScreenName() {
        return "settings";
    }

    private String getFaqScreenName() {
        return "faq";
    }

    private String getSupportScreenName() {
        return "support";
    }

    /**
     * Mutable model of one grid cell. The title is displayed and matched for the content
     * description, and the icon is used in the unselected style. The id is compared with
     * selectedId, and the selected flag is flipped by clicks and the select methods.
     */
    private class SettingEntry {
        private String title;
        private Integer icon;
        private Integer id;
        private boolean selected;

        public SettingEntry(String title, Integer icon, Integer id, boolean selected) {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.selected = selected;
        }

        /**
         * Unboxes the Integer id, so an entry built with a null id throws here.
         */
        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Integer getIcon() {
            return icon;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }
    }

}
