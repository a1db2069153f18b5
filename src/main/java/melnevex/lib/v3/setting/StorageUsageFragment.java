/*
 * Shows a screen that lists downloaded content with a storage summary, a per-user storage limit
 * and a category filter. onCreate builds the filter labels and checks the storage permission.
 * onCreateView inflates the layout and wires the header's views in setupLayout. loadStorageUsage
 * then reads the downloaded items and sizes through the subclass's storage manager. populateItems
 * sorts the items into category lists, and applyFilter copies the chosen category into the list
 * the adapter shows. Settings are stored in preferences keyed by the signed-in user's id. If the
 * permission is granted later, update() starts the first load.
 */
package melnevex.lib.v3.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.MenuRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executors;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.AppResources;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.runtime.permission.PermissionResult;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.progress.DataLoadListener;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import common.util.collection.CollectionUtils;

/**
 * Subclasses supply the header view, the embedding mode, the deletion rule, the storage manager
 * and the toolbar menu. Everything else (loading, filtering, pinning and the limit controls) is
 * handled here.
 */
public abstract class StorageUsageFragment extends BaseAnalyticsFragment {

    /**
     * Activity captured in onAttach, kept as the second fallback in getSafeActivity when
     * getActivity() returns null.
     */
    private Activity activity;
    private View rootView;
    private FrameLayout container;

    // Creates the header view shown above the item list
    public abstract UsageSettingContract createHeaderLayout(Context ctx);

    // When embedded, show(FragmentTransaction, String) keeps the current style
    public abstract boolean isEmbedded();

    public abstract boolean canDeleteItem(UsageItemTarget _item);

    public abstract LibraryStorageManager getStorageManager();

    public abstract ToolbarMenu getToolbarMenu();

    /**
     * Holds an optional toolbar menu resource and a callback for each menu item id. initViews
     * inflates the menu only when menuId is not NO_MENU and at least one callback is present.
     */
    public class ToolbarMenu {
        /**
         * Default meaning "no menu". initViews compares menuId against it before inflating
         * anything.
         */
        @MenuRes
        public static final int NO_MENU = -404;
        @MenuRes
        private int menuId = NO_MENU;
        /**
         * Keyed by menu item id. The insertion order of the LinkedHashMap is kept. A click on an
         * item calls the matching callback with a null result.
         */
        LinkedHashMap<Integer, BackgroundTask.ResultCallback<Void>> menuCallbacks = new LinkedHashMap<>();

        /**
         * The given entries are copied into this instance's own map, so later changes to the
         * caller's map are not seen here.
         */
        public ToolbarMenu(int menuId, LinkedHashMap<Integer, BackgroundTask.ResultCallback<Void>> menuCallbacks) {
            this.menuId = menuId;
            this.menuCallbacks.clear();
            this.menuCallbacks.putAll(menuCallbacks);
        }
    }

    /**
     * Header placeholder followed by every item read from storage. It is rebuilt by populateItems
     * and is the source for the category lists.
     */
    List<UsageItemTarget> allItems = new ArrayList<>();
    /**
     * This is the same list object handed to the adapter in initViews. applyFilter refills it in
     * place so the adapter sees the change; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<UsageItemTarget> visibleItems = new ArrayList<>();
    /**
     * Union of all categorised items. It backs the "all" filter and excludes the header
     * placeholder.
     */
    private List<UsageItemTarget> contentItems = new ArrayList<>();
    private List<UsageItemTarget> magazineItems = new ArrayList<>();
    private List<UsageItemTarget> bookItems = new ArrayList<>();
    private List<UsageItemTarget> libraryItems = new ArrayList<>();
    private List<UsageItemTarget> disneyItems = new ArrayList<>();
    /**
     * Label strings loaded in onCreate. applyFilter picks a category by comparing the selected
     * label's text with these, so if two labels resolve to equal text, the first branch that
     * matches wins.
     */
    private String allFilterLabel = "";
    private String bookFilterLabel = "";
    private String magazineFilterLabel = "";
    private String libraryFilterLabel = "";
    private String disneyFilterLabel = "";
    /**
     * Spinner entries, built once in onCreate. Which labels appear, and in what order, depends on
     * the boolean resources checked there.
     */
    private List<String> filterLabels;
    /**
     * Position chosen in the spinner. applyFilter does nothing while this is outside filterLabels,
     * which includes the case where the list is empty.
     */
    private int selectedFilterIndex = 0;

    private ListView listView;
    UsageItemAdapter adapter;
    private TextView emptyText;

    private TextView usedSizeText, appSizeText, freeSizeText, limitText;
    private SeekBar storageBar, limitSeekBar;

    private SwitchCompat askBeforeDeleteSwitch, autoDeleteSwitch;

    private LinearLayout loadingLayout;

    /**
     * Both values are in bytes. usedSize is the last total reported by the clear-cache read, and
     * selectedLimit is the limit captured when the clear button was pressed.
     */
    private long usedSize, selectedLimit;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment take part in the options menu.
        this.setHasOptionsMenu(true);
    }

    @Override
    protected String getScreenName() {
        return "storage-usage";
    }

    @Override
    protected void onRootLayoutCreated() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;
    }

    /**
     * Resolves the five label strings, then builds filterLabels only if it is still null. It also
     * records whether storage permission is already held.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //        filterLabels
        allFilterLabel = this.getResources().getString(AppResources.StringIds.filterAll);
        bookFilterLabel = this.getResources().getString(AppResources.StringIds.filterBook);
        magazineFilterLabel = this.getResources().getString(AppResources.StringIds.filterMagazine);
        libraryFilterLabel = this.getResources().getString(AppResources.StringIds.filterLibrary);
        disneyFilterLabel = this.getResources().getString(AppResources.StringIds.filterDisney);
        // Each category label is added only when its boolean resource is true. For example, with
        // only the book and magazine flags set, the spinner shows those two entries at positions 0
        // and 1.
        if (null == filterLabels) {
            filterLabels = new ArrayList<>();
            if (AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.showFilterAll)) {
                filterLabels.add(allFilterLabel);
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.showFilterBook)) {
                filterLabels.add(bookFilterLabel);
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.showFilterMagazine)) {
                filterLabels.add(magazineFilterLabel);
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.showFilterLibrary)) {
                filterLabels.add(libraryFilterLabel);
            }
            if (AppConfig.getInstance().getContext().getResources().getBoolean(AppResources.BooleanIds.showFilterDisney)) {
                filterLabels.add(disneyFilterLabel);
            }
        }

        // check if write external permission is ready or not
        if (checkStoragePermission()) {
            // When permission is missing, checkStoragePermission has already started the request.
            // Loading then waits for update() to receive the result, because setupLayout only
            // calls loadStorageUsage when this flag is set.
            permissionGranted = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is wrapped in a freshly built FrameLayout, and that wrapper is what
        // the fragment returns as its view.
        rootView = inflater.inflate(AppResources.LayoutIds.fragmentStorageUsage, container, false);
        initViews(rootView);

        createContainer();
        this.container.addView(rootView);

        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.sendScreenToTracker();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Shown through a FragmentManager, the fragment always uses the frameless dialog style.
        this.setStyle(STYLE_NO_FRAME, AppResources.StyleIds.dialogTheme);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Shown through a transaction, an embedded fragment keeps its current style. Any other
        // fragment switches to the frameless dialog style.
        if (!this.isEmbedded()) {
            this.setStyle(STYLE_NO_FRAME, AppResources.StyleIds.dialogTheme);
        }
        return super.show(transaction, tag);
    }

    /**
     * Set in onCreate or in update(). It gates the first call to loadStorageUsage from
     * setupLayout.
     */
    private boolean permissionGranted = false;
    /**
     * False while a load is in progress and true once populateItems has run. applyFilter shows the
     * "No Contents" toast only when this is true.
     */
    private boolean dataLoaded = false;

    /**
     * Finds the list and empty view, sets up the toolbar, creates the adapter and adds the
     * subclass header once. It then seeds allItems with the header placeholder.
     */
    private void initViews(View rootView) {
        emptyText = (TextView) rootView.findViewById(AppResources.ViewIds.emptyView);
        listView = (ListView) rootView.findViewById(AppResources.ViewIds.listView);

        //  toolbar menu: with click   ---------------------
        Toolbar toolbar = (Toolbar) rootView.findViewById(AppResources.ViewIds.toolbar);
        // getToolbarMenu() is called again on each check, so it should return a consistent object
        // for these conditions to hold together.
        if (null != getToolbarMenu() && getToolbarMenu().menuId != getToolbarMenu().NO_MENU) {
            if (null != getToolbarMenu().menuCallbacks && !getToolbarMenu().menuCallbacks.isEmpty()) {
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The callback is looked up by the clicked item's id, and the click is
                        // always reported as handled.
                        getToolbarMenu().menuCallbacks.get(item.getItemId()).onResult(null);
                        return true;
                    }
                });
                // The listener is installed before the menu is inflated. Both steps are skipped
                // when the callback map is empty.
                toolbar.inflateMenu(getToolbarMenu().menuId);
            }
        }
        toolbar.setTitle(this.getString(AppResources.StringIds.storageUsageTitle));


        // bindDetails and loadCover are overridden to attach this fragment's click-to-remove and
        // pin handling to each row the adapter binds.
        adapter = new UsageItemAdapter(this.getActivity(), visibleItems) {
            @Override
            public void bindDetails(UsageItemTarget _item, UsageItemView _view) {

                // Every open row is closed before the new row's click handler is set.
                adapter.closeAllItems();
                bindItemClick( _item, _view);
            }

            @Override
            public void loadCover(UsageItemTarget _item, ImageView imageView) {
                // The image view passed to loadCover is used here as the pin toggle for the item.
                bindPinButton(_item,imageView);
            }
        };

        if (null != listView) {
            // The header is only added while the list has none, which keeps one header and one
            // setupLayout call per ListView. The adapter is set after the header is added.
            if (listView.getHeaderViewsCount() <= 0) {
                UsageSettingContract contract = createHeaderLayout( this.getSafeActivity() );
                listView.addHeaderView(contract.getRootView());
                setupLayout( contract );
                listView.setAdapter(adapter);

            }
        }

        // Resets allItems to just the placeholder so a new view never shows stale entries before
        // populateItems runs.
        allItems.clear();       // at least once per init
        allItems.add(createHeaderItem());
    }

    /**
     * Both switch settings default to true when the current user has never changed them.
     */
    private boolean askBeforeDelete() {
        return PreferenceHelper.getPreferences(getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()).getBoolean("key_user_storage_ask_before_delete", true);
    }

    private boolean autoDelete() {
        return PreferenceHelper.getPreferences(getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()).getBoolean("key_user_storage_auto_delete", true);
    }

    /**
     * Refills visibleItems from the category list that matches the selected label, then refreshes
     * the adapter.
     */
    private void applyFilter() {
        // If filterLabels is null or the index is out of range, the method returns before
        // clearing, so the visible rows stay unchanged.
        if (null == filterLabels || selectedFilterIndex >= filterLabels.size()) {
            return;
        }

        visibleItems.clear();
        // A selected label that matches none of the five known labels leaves visibleItems empty.
        if (filterLabels.get(selectedFilterIndex).equals(allFilterLabel)) {
            visibleItems.addAll(contentItems);
        } else if (filterLabels.get(selectedFilterIndex).equals(bookFilterLabel)) {
            visibleItems.addAll(bookItems);
        } else if (filterLabels.get(selectedFilterIndex).equals(magazineFilterLabel)) {
            visibleItems.addAll(magazineItems);
        } else if (filterLabels.get(selectedFilterIndex).equals(libraryFilterLabel)) {
            visibleItems.addAll(libraryItems);
        } else if (filterLabels.get(selectedFilterIndex).equals(disneyFilterLabel)) {
            visibleItems.addAll(disneyItems);
        }

        // The toast is suppressed while dataLoaded is false, so an empty list during loading does
        // not trigger it.
        if (visibleItems.size() <= 0 && dataLoaded) {
            Toast.makeText(getActivity(), "No Contents", Toast.LENGTH_SHORT).show();
        }

        // Called on every filter pass, including the one populateItems triggers after a reload.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the header's text views, seek bars, switches, button and spinner to the fields used by
     * the rest of the fragment. It then starts the first load when permission is already held.
     */
    private void setupLayout(final UsageSettingContract contract) {
        usedSizeText = contract.getTitleView();
        appSizeText = contract.getSubtitleView();
        freeSizeText = contract.getLabelView();
        limitText = contract.getStatusView();
        storageBar = contract.getBrightnessSeekBar();
        limitSeekBar = contract.getVolumeSeekBar();
        limitSeekBar
                .getProgressDrawable()
                .setColorFilter(
                        Color.parseColor("#808080"),
                        android.graphics.PorterDuff.Mode.SRC_IN);
        loadingLayout = contract.getLeftPanel();
        usedSizeText.setText(getResources().getString(AppResources.StringIds.totalUsage) + ": - ");
        askBeforeDeleteSwitch = contract.getFirstSwitch();
        autoDeleteSwitch = contract.getSecondSwitch();

        // One listener serves both switches. It tells them apart by view id and writes the new
        // value to the user's preferences. Turning off auto delete also hides the right panel
        // through setLayoutVisible.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == askBeforeDeleteSwitch.getId()) {
                    PreferenceHelper.getPreferences(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                            .edit()
                            .putBoolean("key_user_storage_ask_before_delete", isChecked)
                            .apply();
                } else if (buttonView.getId() == autoDeleteSwitch.getId()) {
                    PreferenceHelper.getPreferences(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                            .edit()
                            .putBoolean("key_user_storage_auto_delete", isChecked)
                            .apply();
                    setLayoutVisible(isChecked, contract);
                }
                buttonView.setChecked(isChecked);
            }
        };
        // The switches are given their stored values before the listener is attached, so this
        // initial setChecked does not write preferences or toggle the panel.
        askBeforeDeleteSwitch.setChecked(this.askBeforeDelete());
        autoDeleteSwitch.setChecked(this.autoDelete());

        askBeforeDeleteSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        autoDeleteSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        Button bt = contract.getActionButton();
        final ProgressBar bar = contract.getProgressBar();
        // Runs after the clear button starts a size read. If the reported total exceeds
        // selectedLimit, the cache is cleared. When "ask before delete" is on, the user confirms
        // in a dialog first; otherwise clearing starts at once.
        final DataLoadListener listener = new DataLoadListener() {
            @Override
            public void onFinishReadData(long totalSize) {
                // The limit is read again here for the dialog text. For example, a 2000 MB limit
                // gives 2000 * 1024 * 1024 = 2097152000 bytes, which Formatter shows as a readable
                // size.
                long autoDeleteLimitInByte = getAppStorageMB() * 1024L * 1024;
                bar.setVisibility(View.GONE);
                usedSize = totalSize;
                // Example: with selectedLimit at 2097152000 bytes and a reported total of
                // 2500000000, the total is larger, so clearing is offered.
                if (usedSize > selectedLimit) {
                    if (askBeforeDelete()) {
                        if (getActivity() != null) {
                            DialogHelper.showTwoButtonDialog(getActivity(),
                                    true,
                                    getResources().getString(AppResources.StringIds.clearCacheDialogTitle) + "",
                                    getResources().getString(AppResources.StringIds.clearCacheMessagePrefix) + "" + Formatter.formatFileSize(getActivity(), autoDeleteLimitInByte) + "" + getResources().getString(AppResources.StringIds.clearCacheMessageSuffix),
                                    getResources().getString(AppResources.StringIds.buttonConfirm),
                                    getResources().getString(AppResources.StringIds.buttonCancel),
                                    true, true, new DialogHelper.OnConfirmListener() {
                                        @Override
                                        public void onConfirmClick() {
                                            clearCacheAsync();
                                        }
                                    }, null);
                        }

                    } else {
                        clearCacheAsync();
                    }
                }
            }

            @Override
            public void onPrepareUI() {
                bar.setVisibility(View.VISIBLE);
            }
        };
        // Captures the current limit in bytes, then asks the LibraryStorageManager singleton for
        // the used size. The check happens in the listener above.
        View.OnClickListener clearCacheBt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int autoDeleteLimitInMB = getAppStorageMB();
                // The multiplication is done in long (1024L) so that large MB values do not
                // overflow int.
                selectedLimit = autoDeleteLimitInMB * 1024L * 1024;
                LibraryStorageManager.getInstance().readUsedSize(listener);
            }
        };
        filterSpinner = contract.getSpinner();

        // The spinner shows filterLabels directly. A selected position maps straight to
        // selectedFilterIndex.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterLabels);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerArrayAdapter);
        // Each selection re-runs applyFilter on the lists already in memory. No new read from
        // storage takes place.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFilterIndex = position;
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bt.setOnClickListener(clearCacheBt);
        // The right panel's initial visibility follows the stored auto-delete setting.
        setLayoutVisible(this.autoDelete(), contract);
        // Without permission, loading is left to update() once the request is granted.
        if (permissionGranted) {
            loadStorageUsage();
        }

        setupSeekBarListeners();
    }

    private Spinner filterSpinner;

    /**
     * limitSeekBar progress is MB above the minimum limit (LibraryStorageManager.storageLimitMB).
     * storageBar shows that value plus the minimum as its primary progress and ignores touches.
     */
    private void setupSeekBarListeners() {
        limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Example: with a 500 MB minimum and progress 1500, the storage bar moves to 2000.
                storageBar.setProgress((int) (progress + LibraryStorageManager.storageLimitMB));
                // While dragging, the label is only rewritten when progress is a multiple of 5.
                // onStopTrackingTouch always writes the final value.
                if (progress % 5 == 0) {
                    limitText.setText(Formatter.formatFileSize(getSafeActivity(), progress * 1024L * 1024 + LibraryStorageManager.storageLimitBytes));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The label shows progress in bytes plus storageLimitBytes. For example, progress
                // 1500 with a 500 MB minimum gives 1572864000 + 524288000 = 2097152000 bytes, i.e.
                // 2000 MB.
                limitText.setText(Formatter.formatFileSize(getSafeActivity(), seekBar.getProgress() * 1024L * 1024 + LibraryStorageManager.storageLimitBytes));
                storageBar.setProgress((int) (seekBar.getProgress() + LibraryStorageManager.storageLimitMB));
                // Only releasing the bar saves the limit, stored in MB as progress plus the
                // minimum. Intermediate drag positions are never saved.
                PreferenceHelper.getPreferences(getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                        .edit()
                        .putInt(
                                "key_user_storage_limit",
                                (int) (seekBar.getProgress() +
                                        LibraryStorageManager.storageLimitMB))
                        .apply();
            }
        });
        // the storage bar only displays values and ignores touches
        storageBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Builds a new match-parent FrameLayout each time. onCreateView puts the inflated root inside
     * it.
     */
    private void createContainer() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container = new FrameLayout(getActivity());
        container.setLayoutParams(params);
    }

    /**
     * Placeholder placed at the start of allItems. Its item type is 0, so populateItems puts it
     * into no category list, and it never reaches visibleItems.
     */
    private UsageItemTarget createHeaderItem() {
        return new UsageItemTarget() {
            @Override
            public String getText() {
                return null;
            }

            @Override
            public String getPathPic() {
                return null;
            }

            @Override
            public String getCode() {
                return null;
            }

            @Override
            public String getDownload() {
                return null;
            }

            @Override
            public String getPinKeyCode() {
                return null;
            }

            @Override
            public String getSizeText() {
                return null;
            }

            @Override
            public long getDataSizeMB() {
                return 0;
            }

            @Override
            public Date getDateTime() {
                return null;
            }

            @Override
            public MagazineIssueInfo getIssueInfo() {
                return null;
            }

            @Override
            public LibraryIssueInfo getLibraryIssueInfo() {
                return null;
            }

            @Override
            public int getMagazineIssueType() {
                return 0;
            }

            @Override
            public ContentFormat2 getFormat() {
                return ContentFormat2.NONE;
            }

            @Override
            public ObAudioUserData getAudioUserData() {
                return null;
            }

            @Override
            public List<UsageItemTarget> getListChild() {
                return null;
            }

            @Override
            public boolean isLibraryItem() {
                return false;
            }

            @Override
            public int getItemType() {
                return 0;
            }

            @Override
            public boolean isDisney() {
                return false;
            }

            @Override
            public int compareTo(UsageItemTarget _target) {
                return 0;
            }
        };
    }

    /**
     * Normalises the stored limits, loads the minimum limit, then reads the downloaded items. The
     * listener first shows estimated figures in onPrepareUI and then replaces them with the
     * measured total.
     */
    private void loadStorageUsage() {
        updateStorageLimits();
        // Copies the stored minimum (default 500 MB) into the shared static that the seek bar
        // offset and the labels rely on.
        LibraryStorageManager.storageLimitMB = PreferenceHelper.getPreferences(
                getSafeActivity(),
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()
        ).getLong("key_user_storage_min_data_limit", 500);
        // The listener's fields (savedLimitMB, availableMB and the others) carry values from
        // onPrepareUI to onFinishReadData. onFinishReadData uses availableMB, which is only set in
        // onPrepareUI.
        getStorageManager().readDownloadedItems(new ReadDownloadedBookListener() {

            // Read when the listener is created, which is after updateStorageLimits has rewritten
            // the stored limit.
            int savedLimitMB = getStorageManager().getStorageLimitMB(getSafeActivity());
            long savedLimitBytes = savedLimitMB * 1024L * 1024;
            long usedBytes, usedMB, maxProgress;
            long availableBytes, availableMB;

            // Recomputes the bar ranges using the measured used size in place of the cached
            // estimate, then sets the limit position, empty view and used-size text.
            @Override
            public void onFinishReadData(long totalSize) {
                loadingLayout.setVisibility( View.GONE );
                this.usedBytes = totalSize;
                this.usedMB = this.usedBytes / (1024 * 1024);
                // Example: 3000 MB available, 1200 MB used and a 500 MB minimum give a seek range
                // of 3700, while the storage bar's maximum is 4200 with 1200 as secondary
                // progress.
                this.maxProgress = (this.availableMB + this.usedMB) - LibraryStorageManager.storageLimitMB;
                limitSeekBar.setMax((int) this.maxProgress);
                storageBar.setMax((int) (this.availableMB + this.usedMB));

                storageBar.setSecondaryProgress((int) this.usedMB);

                // A saved limit places the seek bar at its offset from the minimum. Otherwise the
                // minimum is shown and saved as the limit.
                if (savedLimitMB > -1) {
                    limitSeekBar.setProgress((int) (savedLimitMB - LibraryStorageManager.storageLimitMB));
                    storageBar.setProgress((int) (limitSeekBar.getProgress() + LibraryStorageManager.storageLimitMB));

                    limitText.setText(
                            Formatter.formatFileSize( getSafeActivity(), savedLimitBytes));
                }
                else {
                    limitText.setText(Formatter.formatFileSize( getSafeActivity(), LibraryStorageManager.storageLimitBytes));

                    // The value is stored as an int even though the minimum is held as a long.
                    PreferenceHelper.getPreferences(getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                            .edit()
                            .putInt( "key_user_storage_limit", (int) LibraryStorageManager.storageLimitMB)
                            .apply();
                }

                // The empty view follows the total byte size, not the number of items read.
                if (totalSize > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                if (this.usedBytes > 0) {
                    usedSizeText.setText(Formatter.formatFileSize(getSafeActivity(), this.usedBytes));
                } else {
                    usedSizeText.setText(getResources().getString(AppResources.StringIds.totalUsage) + ": - ");
                }
            }

            @Override
            public void onFinishReadDownloadUsageItem(List<UsageItemTarget> dataList) {
                populateItems(dataList);
            }

            // Marks loading as in progress, disables the list and shows the loading panel. It then
            // sets up the bars from the available space and a cached used-size value so they show
            // something before the real read ends.
            @Override
            public void onPrepareUI() {
                // Cleared so that applyFilter skips the "No Contents" toast until populateItems
                // delivers data.
                dataLoaded = false;
                listView.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);

                // Cached used bytes from the preferences, 0 when absent. Integer division rounds
                // down to whole MB, so anything under 1048576 bytes counts as 0.
                long keppVal = PreferenceHelper.getPreferences(getSafeActivity(),
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()).getLong("key_user_storage_cache_space_used", 0);
                long cacheUsedMB = keppVal / (1024 * 1024);
                this.availableBytes = getStorageManager().getAvailableSize(Environment.getExternalStorageDirectory().getPath());
                this.availableMB = availableBytes / (1024 * 1024);
                // Same range rule as in onFinishReadData, but using the cached figure. For
                // example, 3000 MB available, 800 MB cached and a 500 MB minimum give a seek range
                // of 3300.
                this.maxProgress = (this.availableMB + cacheUsedMB) - LibraryStorageManager.storageLimitMB;
                limitSeekBar.setMax((int) this.maxProgress);
                storageBar.setMax((int) (this.availableMB + cacheUsedMB));
                storageBar.setSecondaryProgress((int) cacheUsedMB);

                if (savedLimitMB > -1) {
                    limitSeekBar.setProgress((int) (savedLimitMB - LibraryStorageManager.storageLimitMB));
                    storageBar.setProgress((int) (limitSeekBar.getProgress() + LibraryStorageManager.storageLimitMB));
                    limitText.setText(
                            Formatter.formatFileSize( getSafeActivity(), savedLimitBytes));
                }
                else {
                    limitText.setText(Formatter.formatFileSize(getSafeActivity(), LibraryStorageManager.storageLimitBytes));
                    PreferenceHelper.getPreferences(getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                            .edit()
                            .putInt(
                                    "key_user_storage_limit",
                                    (int) LibraryStorageManager.storageLimitMB)
                            .apply();
                }

                // A cached value of 0 or less shows the "total usage" placeholder text instead of
                // a size.
                if (keppVal > 0) {
                    usedSizeText.setText(Formatter.formatFileSize(getSafeActivity(), keppVal));
                } else {
                    usedSizeText.setText(getResources().getString(AppResources.StringIds.totalUsage) + ": - ");
                }
                if (savedLimitMB == -1) {
                    PreferenceHelper.getPreferences(getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                            .edit()
                            .putInt("key_user_storage_limit", (int) LibraryStorageManager.storageLimitMB)
                            .apply();
                }

                // appSizeText gets the free space on external storage, and freeSizeText gets the
                // minimum limit in bytes.
                String availableSize = Formatter.formatFileSize(getSafeActivity(), availableBytes);

                appSizeText.setText(availableSize);
                freeSizeText.setText(
                        Formatter.formatFileSize(
                                getSafeActivity(),
                                LibraryStorageManager.storageLimitBytes));
            }
        });
    }

    /**
     * Re-reads the item list and total size without touching the limit seek bar. Only the used
     * indicator, the text and the lists are refreshed. It runs after a cache clear.
     */
    public void reloadUsage() {
        // The empty view is decided by whether the returned list has items, unlike
        // loadStorageUsage, which uses the byte total.
        getStorageManager().readDownloadedItems(new ReadDownloadedBookListener() {
            long totalBytes, totalMB;

            @Override
            public void onFinishReadDownloadUsageItem(List<UsageItemTarget> dataList) {
                if (!CollectionUtils.isEmpty(dataList)) {
                    emptyText.setVisibility(View.GONE);
                }
                else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                populateItems(dataList);
            }

            @Override
            public void onPrepareUI() {
                listView.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinishReadData(long totalSize) {

                loadingLayout.setVisibility(View.GONE);
                this.totalBytes = totalSize;
                this.totalMB = this.totalBytes / (1024 * 1024);

                // Re-normalises the stored limits against the current free space before the
                // secondary progress is set.
                StorageUsageFragment.this.updateStorageLimits();
                //  set used-indicator
                storageBar.setSecondaryProgress((int) this.totalMB);

                if (this.totalBytes > 0) {
                    usedSizeText.setText(Formatter.formatFileSize( getSafeActivity(), this.totalBytes));
                }
                else {
                    usedSizeText.setText( getResources().getString( AppResources.StringIds.totalUsage) + ": - ");
                }
            }
        });
    }

    /**
     * Clamps the stored user limit to the free space and sets the minimum limit to 500 MB, or to
     * the free space when that is smaller. It then updates both static minimum fields. It does
     * nothing when the fragment is not added.
     */
    private void updateStorageLimits(){
        if( !this.isAdded() )
        {
            return ;
        }

        {
            {
                {
                    long availableSize = this.getStorageManager().getAvailableSize( Environment.getExternalStorageDirectory().getPath());
                    int appMaxMB = this.getStorageManager().getStorageLimitMB( this.getSafeActivity());
                    long availableMB = availableSize / (1024 * 1024);

                    //                    limit in user-setting is larger than ( phone-storage-size + storageMin) - > reset setting
                    if (appMaxMB >= availableMB + LibraryStorageManager.storageLimitMB) {
                            // Reached when the saved limit is at least free space plus the current
                            // minimum. Example: limit 5000, free 3000, minimum 500 gives 5000 >=
                            // 3500, so the limit is reset to 3000. This write uses commit, so it
                            // finishes before the next read.
                            PreferenceHelper.getPreferences(this.getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()
                            ).edit().putInt("key_user_storage_limit", (int) availableMB).commit();
                        } else if (appMaxMB < availableMB + LibraryStorageManager.storageLimitMB) {
                            PreferenceHelper.getPreferences(
                                    this.getSafeActivity(),
                                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()
                            ).edit()
                                    .putInt(
                                            "key_user_storage_limit",
                                            appMaxMB)
                                    .apply();
                    }

                    //  minimum storageLimit:  ( still must be within availableSize )
                    if (availableMB < 500) {
                        // Example: 300 MB free stores a minimum of 300. 2000 MB free stores 500.
                        PreferenceHelper.getPreferences(this.getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                                .edit()
                                .putLong("key_user_storage_min_data_limit", availableMB)
                                .apply();
                    } else {
                        PreferenceHelper.getPreferences(this.getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId())
                                .edit()
                                .putLong("key_user_storage_min_data_limit", 500)
                                .apply();
                    }
                    // The statics are filled from the value just stored, so the MB and byte fields
                    // always agree after this method runs.
                    LibraryStorageManager.storageLimitMB = PreferenceHelper.getPreferences(
                            this.getSafeActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()
                    ).getLong("key_user_storage_min_data_limit", 500);
                    // storageLimitMB is a long, so this product is computed in long arithmetic.
                    LibraryStorageManager.storageLimitBytes = LibraryStorageManager.storageLimitMB * 1024 * 1024;
                }
            }
        }
    }

    /**
     * Rebuilds all lists from a fresh read: header plus data into allItems, then into category
     * lists sorted in descending order. Finally it applies the current filter and re-enables the
     * list.
     */
    protected void populateItems(List<UsageItemTarget> datalist) {
        dataLoaded = true;
        allItems.clear();
        contentItems.clear();
        magazineItems.clear();
        bookItems.clear();
        libraryItems.clear();
        disneyItems.clear();

        // The header placeholder goes back in first, matching what initViews sets up.
        allItems.add(createHeaderItem());
        allItems.addAll(datalist);

        int type;
        //            set visibles
        for (UsageItemTarget item : allItems) {
            // Items of type 2 go to the library list. Type 1 items are placed by issue type. Any
            // other type, including the header's 0, is skipped.
            type = item.getItemType();
            switch (type) {
                case 1: {       // issue items: magazine, book or Disney
                    // Branches are tried in order, so a Disney-flagged item whose type is magazine
                    // or newspaper lands in the magazine list. An item of type 1 that matches no
                    // branch appears in no list.
                    if (item.getMagazineIssueType() == ContentType.MAGAZINE.getIntValue() || item.getMagazineIssueType() == ContentType.NEWSPAPER.getIntValue()) {
                        magazineItems.add(item);
                        contentItems.add(item);
                    } else if (item.isDisney() || item.getMagazineIssueType() == ContentType.DISNEYBOOK.getIntValue()) {
                        disneyItems.add(item);
                        contentItems.add(item);
                    } else if (item.getMagazineIssueType() == ContentType.BOOK.getIntValue() && !item.isDisney()) {
                        bookItems.add(item);
                        contentItems.add(item);
                    } else if (item.getMagazineIssueType() == ContentType.DISNEYBOOK.getIntValue() && item.isDisney()) {
                        disneyItems.add(item);
                        contentItems.add(item);
                    }
                    break;
                }
                case 2: {       // library items
                    libraryItems.add(item);
                    contentItems.add(item);
                    break;
                }
                default:
                    break;
            }
        }

        // Each list is sorted by the items' compareTo.
        Collections.sort(magazineItems);
        Collections.sort(bookItems);
        Collections.sort(libraryItems);
        Collections.sort(disneyItems);
        Collections.sort(contentItems);
        // Reversing after sorting leaves each list in descending order.
        Collections.reverse(magazineItems);
        Collections.reverse(bookItems);
        Collections.reverse(libraryItems);
        Collections.reverse(disneyItems);
        Collections.reverse(contentItems);
        // Refreshes visibleItems for the current spinner selection, and the list is enabled only
        // once that is done.
        applyFilter();
        listView.setEnabled(true);
    }


    /**
     * A click on the row's info area goes to a RemoveClickListener given this fragment and the
     * item.
     */
    private void bindItemClick(UsageItemTarget item, UsageItemView itemView) {

        itemView.getInfoLayout().setOnClickListener(
                new RemoveClickListener( this, item )
        );
    }

    /**
     * Sets the pin icon from the stored state. On click, it flips that state and sets the icon
     * again from a fresh isPinned read.
     */
    private void bindPinButton(UsageItemTarget item, ImageView pinButton) {
        if (this.getStorageManager().isPinned(item.getPinKeyCode())) {
            pinButton.setImageDrawable(ContextCompat.getDrawable( pinButton.getContext(), AppResources.DrawableIds.icPinned ));
        }
        else {
            pinButton.setImageDrawable(ContextCompat.getDrawable( pinButton.getContext(), AppResources.DrawableIds.icUnpinned ));
        }

        final String pinKey = item.getPinKeyCode();
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin key was captured when the row was bound, so the click acts on that item
                // even if the row view is later rebound.
                StorageUsageFragment.this.getStorageManager().setPinned(pinKey, !StorageUsageFragment.this.getStorageManager().isPinned(pinKey));
                if (StorageUsageFragment.this.getStorageManager().isPinned(pinKey)) {
                    pinButton.setImageDrawable(ContextCompat.getDrawable(v.getContext(), AppResources.DrawableIds.icPinned));
                } else {
                    pinButton.setImageDrawable(ContextCompat.getDrawable(v.getContext(), AppResources.DrawableIds.icUnpinned));
                }
            }
        });
    }

    // set layout visible
    private void setLayoutVisible(boolean visible, UsageSettingContract contract) {
        // Showing fades the right panel in. Hiding sets it to GONE immediately, with no animation.
        LinearLayout layout = contract.getRightPanel();
        if (visible) {
            layout.startAnimation(
                    AnimationUtils.loadAnimation(
                            this.getSafeActivity(),
                            android.R.anim.fade_in
                    )
            );
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * A progress dialog stays up while clearCache runs through BackgroundTask on a new
     * single-thread executor. The callback reloads the usage and then dismisses the dialog.
     */
    private void clearCacheAsync() {
        final ProgressDialog dialog = new ProgressDialog( this.getSafeActivity() );
        dialog.show();
        (new BackgroundTask.Builder<Object>()
                .setTask(new BackgroundTask.TaskBody<Object>() {
                    @Override
                    public Object doWork() {
                        // This goes to the LibraryStorageManager singleton, not to the subclass's
                        // getStorageManager().
                        LibraryStorageManager.getInstance().clearCache();
                        return null;
                    }
                })
                .setCallback(new BackgroundTask.ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        // The reload runs before the dialog is dismissed, so the list is disabled
                        // and the loading panel is shown before the dialog closes.
                        StorageUsageFragment.this.reloadUsage();
                        dialog.dismiss();
                    }
                })
                .setExecutor(Executors.newSingleThreadExecutor())
                .build())
                .execute();
    }

    /**
     * Returns true when the storage permissions are already held. Otherwise it starts the request
     * and returns false, and the result later arrives in update().
     */
    private boolean checkStoragePermission() {
        PermissionRequest permissionRequestAgent = new PermissionRequest(
                getActivity(),
                getActivity().getResources().getString(AppResources.StringIds.storagePermissionMessage),
                PermissionRequest.STORAGE_PERMISSIONS
        );
        // getActivity() must be non-null here. onCreate, the only caller, runs after onAttach.
        if (!permissionRequestAgent.hasPermissions()) {
            permissionRequestAgent.start();
            return false;
        }

        return true;
    }

    /**
     * Stored storage limit in MB, taken from the subclass's manager.
     */
    private int getAppStorageMB() {
        return getStorageManager().getStorageLimitMB(getSafeActivity());
    }

    // Falls back to the attached or app-level activity when getActivity() is null
    protected Activity getSafeActivity(){
        // Tried in order: getActivity(), the activity saved in onAttach, the app context cast to
        // Activity, then the current activity from AppConfig.
        if( null != this.getActivity() )
        {
            return this.getActivity();
        }
        else if( null != this.activity)
        {
            return this.activity;
        }
        Activity appActivity = (Activity) AppConfig.getInstance().getContext();
        if (null != appActivity) {
            return appActivity;
        }
        return AppConfig.getInstance().getCurrentActivity();
    }

    @Override
    public void update(Observable o, Object item) {
        // The storage request started in onCreate answers with event 14; once granted, the usage
        // that onCreate held back is loaded.
        if (!permissionGranted && item instanceof AnalyticEvent && ((AnalyticEvent) item).getType() == 14) {
            // The permissions in the result must equal STORAGE_PERMISSIONS element by element and
            // in the same order. A grant for any other set leaves loading untouched.
            PermissionResult result = (PermissionResult) ((AnalyticEvent) item).getData();
            if (result.isGranted() && Arrays.equals(result.getPermissions(), PermissionRequest.STORAGE_PERMISSIONS)) {
                permissionGranted = true;
                loadStorageUsage();
            }
        }
    }
}
