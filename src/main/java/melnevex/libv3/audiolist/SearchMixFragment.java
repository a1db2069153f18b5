/*
 * Runs a two-stage keyword search inside a dialog and shows the combined results in a child
 * fragment. performSearch first queries the shop service from AlacarteClientService. searchLibrary
 * then merges the registered user's matching local library items with those shop items on a
 * background thread, and its callback starts one BuffetClientService search chosen by the
 * spinner's content type. Once that second search is reached, success, failure and no network all
 * end in showResultFragment, which shows either a tabbed results fragment or a no-result message.
 * The stages share state through fields such as keyword, shopItems, libraryItems, featureItems and
 * magazineInfos, and each stage clears the lists it refills. Recent queries are stored as a JSON
 * array in shared preferences and feed the search box's suggestions.
 */
package melnevex.libv3.audiolist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.IndexListener;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.BuffetClientService;
import melnevex.libv3.servicev4.shop.search.model.MetaMagazineInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetAudioItemInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetAudioResult;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetItemInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetMagResult2;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetResult;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneItemInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import melnevex.libv3.tabs.search.SearchSuggestionAdapter;
import melnevex.libv3.shop.item.LibraryItem;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.shop.item.ShopSearchItem;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.utilities.AppUtilities;

import org.json.JSONArray;
import org.json.JSONException;

import app.config.AppFeatureFlags;
import common.concurrent.task.BackgroundTask;
import common.util.collection.CollectionUtils;

/**
 * A dialog fragment whose view is built once in onCreateView. Its request managers run between
 * onStart and onStop, and update reacts to Observable notifications by rerunning the search.
 */
public class SearchMixFragment extends ManagedDialogFragment {

    /**
     * Type sent to the shop and library queries and used to pick the second-stage search. It
     * starts as BOOK and is replaced each time the spinner reports a selection.
     */
    private ContentType contentType;

    /**
     * Query of the current search, set by each search method only after the text passes the empty
     * check; it is also shown in the no-result message.
     */
    private String keyword;

    private String tag;

    private Fragment currentFragment;
    /**
     * Child fragment now in the result container, kept so the clear button can remove it.
     */
    private Fragment resultFragment;
    /**
     * Created once by ensureProgressDialog during initViews, so the click handler and search
     * methods expect initViews to have run before they use it.
     */
    private AutoDismissDialog progressDialog;
    /**
     * Results of the first-stage shop query. searchShop clears it at the start of every search,
     * and searchLibrary later appends it under a shop header.
     */
    private List<ShopItem> shopItems;

    private AutoCompleteTextView searchText;

    /**
     * Executes every shop request in this class. It is started in onStart and told to stop in
     * onStop.
     */
    private SpiceManager spiceManager;
    /**
     * Set by the library merge when it adds a header row, on the background thread, and read by
     * resultCountListener so that header rows are left out of the count.
     */
    private boolean hasLibraryResults;
    private boolean hasShopResults;

    /**
     * Merged list handed to the result tabs: library header and rows, then shop header and shop
     * rows. For an unregistered user it is the shopItems list object itself, with no headers.
     */
    private List<ShopItem> libraryItems;

    /**
     * Assigned the featureItems reference in showResultFragment, so both names point at the same
     * list.
     */
    private List<ShopItem> displayItems;

    /**
     * Second-stage results in MagazineInfo form. Every second-stage search clears it before its
     * request, and its emptiness, together with libraryItems, decides between tabs and the
     * no-result text.
     */
    private List<MagazineInfo> magazineInfos;
    private List<MetaMagazineInfo> metaMagazines;

    /**
     * Started and stopped together with spiceManager in onStart and onStop.
     */
    private JsonErrorSpiceRequest audioSpiceManager;
    private AudioWidgetApi audioService;
    public static final String KEY_URL_LINK = "key_urllink";
    public static final String KEY_URL_TYPE_LINK = "key_url_type_link";
    public static final String KEY_AUDIO = "key_audio";
    private Spinner typeSpinner;
    private int selectedIndex;
    final String prefsName = "SamplePreferences";
    final String recentSearchKey = "TextSearchRecent";
    final String rememberSearchKey = "RememberTextSearch";

    /**
     * Assigned in initViews. getRecentSearches and saveRecentSearch dereference it, so both need
     * initViews to have run first.
     */
    public SharedPreferences prefs;

    /**
     * Text that saveRecentSearch records. It is set by performSearch and by the keyboard search
     * action.
     */
    private String lastQuery;
    /**
     * Field initializers declared further down, such as the listeners and stopMusicOnExit, have
     * already run when this body starts, whatever their position in the file; featureItems is
     * declared later but is still assigned here. Construction also reads the audio API from the
     * current user session, so UserSessionManager must already hold a user client.
     */
    public SearchMixFragment(){
        this.contentType = ContentType.BOOK;

        this.keyword = "";
        this.tag = "SearchMixFragment";
        this.shopItems = new ArrayList<>();
        this.featureItems = new ArrayList<>();

        this.libraryItems = new ArrayList<>();

        this.displayItems = new ArrayList<>();
        this.magazineInfos = new ArrayList<>();
        this.metaMagazines = new ArrayList<>();

        this.hasLibraryResults = false;
        this.hasShopResults = false;


        this.spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        this.audioSpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

        this.audioService = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();

        this.selectedIndex = -1;


        this.lastQuery = "";
    }
    protected View rootView;
    private TextView resultCountView;
    private AudioBookDetail audioPlayerManager;
    private AudioBookInfo2 musicController;
    public static final String KEY_AUDIO_BOOK_INFO = "key_intent_put_extra_obaudiobookinfo";
    /**
     * Passed to TabsFragment. It records the page the user moved to, so the next result fragment
     * is created on that same page through currentPage.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * One listener serves every button; it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.ViewIds.btn_dismiss || v.getId() == ResourceIds.ViewIds.btn_cancel) {
                progressDialog.dismissDialog();
            } else if (v.getId() == ResourceIds.ViewIds.spinner_content_type) {

            } else if (v.getId() == ResourceIds.ViewIds.btn_clear_search) {
                // The null check covers a clear before any search has placed a result fragment.
                // The count is hidden as well, because the count belongs to the removed results.
                if(resultFragment != null)
                    getChildFragmentManager().beginTransaction().remove(resultFragment).commit();
                searchText.setText("");
                hideResultCount();
            } else if (v.getId() == ResourceIds.ViewIds.btn_close) {
                // Any exception while hiding the keyboard, for example getActivity() returning
                // null, is swallowed so the close still goes ahead.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                } catch (Exception ex) {
                }
                // Child fragments are popped before the dialog itself is dismissed.
                getChildFragmentManager().popBackStack();
                dismissDialogFragment(getActivity());
            } else if (v.getId() == ResourceIds.ViewIds.btn_search) {
                performSearch();
            }
        }
    };
    /**
     * Page index shared between pageChangeListener and the next TabsFragment; initViews resets it
     * to 0.
     */
    private int currentPage;

    /**
     * "All" is always the first label, and each other label is added, in fixed order, only when
     * its enable flag is set. A position therefore has no fixed type, so the listener maps the
     * chosen label's text back to a ContentType.
     */
    private void setupTypeSpinner() {
        List<String> typeLabels = new ArrayList<String>();
        String book = getResources().getString(ResourceIds.StringIds.book);
        String mag = getResources().getString(ResourceIds.StringIds.magazine);
        String audio = getResources().getString(ResourceIds.StringIds.audio);
        String disney = getResources().getString(ResourceIds.StringIds.disney_book);
        String all = getResources().getString(ResourceIds.StringIds.all);
        String skilllane = getResources().getString(ResourceIds.StringIds.skilllane);
        typeLabels.add(all);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_book))
            typeLabels.add(book);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_magazine))
            typeLabels.add(mag);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_audio))
            typeLabels.add(audio);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_disney_book))
            typeLabels.add(disney);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.enable_skilllane))
            typeLabels.add(skilllane);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), ResourceIds.LayoutIds.spinner_item, typeLabels);
        dataAdapter.setDropDownViewResource(ResourceIds.LayoutIds.spinner_dropdown_item);
        typeSpinner.setAdapter(dataAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This local keyword holds the label text and hides the keyword field inside the
                // listener. Example: with magazine disabled the labels are all, book, audio, and
                // so on, so position 2 gives AUDIO. If two labels had equal text, the earlier
                // branch would win.
                String keyword = typeLabels.get(position);
                if (TextUtils.equals(keyword, all)) {
                    contentType = ContentType.NONE;
                } else if (TextUtils.equals(keyword, book)) {
                    contentType = ContentType.BOOK;
                } else if (TextUtils.equals(keyword, mag)) {
                    contentType = ContentType.MAGAZINE;
                } else if (TextUtils.equals(keyword, audio)) {
                    contentType = ContentType.AUDIO;
                } else if (TextUtils.equals(keyword, disney)) {
                    contentType = ContentType.DISNEYBOOK;
                } else if (TextUtils.equals(keyword, skilllane)) {
                    contentType = ContentType.SKILLLANE;
                }
                // A type change reruns the search only when the box holds text; with an empty box
                // it just updates contentType for the next search.
                if (!searchText.getText().toString().equals(""))
                    performSearch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Lazy creation keeps a single dialog instance for the life of the fragment, which is shared
     * by every search stage.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AutoDismissDialog(getActivity());
        }
    }


    /**
     * Order matters here: prefs and searchText must be assigned before setRecentSearchAdapter and
     * setupTypeSpinner, because those read them. The progress dialog comes last, which works
     * because the spinner listener searches only when the text box is non-empty.
     */
    private void initViews() {
        currentPage = 0;

        // With rotation not allowed, the host activity is locked to portrait while this view is
        // set up.
        if (!AppFeatureFlags.ALLOW_ROTATION) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        typeSpinner = (Spinner) rootView.findViewById(ResourceIds.ViewIds.spinner_content_type);
        // SRC_ATOP tints the spinner background's drawn pixels with the configured colour.
        typeSpinner.getBackground().setColorFilter(ContextCompat.getColor(AppConfig.getInstance().getContext(), ResourceIds.ColorIds.spinner_tint), PorterDuff.Mode.SRC_ATOP);


        ImageView searchFragAction = (ImageView) rootView
                .findViewById(ResourceIds.ViewIds.btn_clear_search);
        searchFragAction.setOnClickListener(clickListener);

        // close fragment
        Button closeFragmentBtn = (Button) rootView.findViewById(ResourceIds.ViewIds.btn_close);
        closeFragmentBtn.setOnClickListener(clickListener);


        //result count
        resultCountView = (TextView) rootView.findViewById(ResourceIds.ViewIds.tv_result_count);

        //search btn
        ImageView searchButton = (ImageView) rootView
                .findViewById(ResourceIds.ViewIds.btn_search);
        searchButton.setOnClickListener(clickListener);


        // Must come before the first setRecentSearchAdapter call below, which reads stored
        // searches through prefs.
        prefs = getActivity().getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);

        searchText = (AutoCompleteTextView) rootView
                .findViewById(ResourceIds.ViewIds.actv_search);
        searchText.setCursorVisible(true);
        // Only the key-down of Enter starts a search and is consumed, so the matching key-up does
        // not start a second one.
        searchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Records the query and refreshes the suggestions, then goes through the search
                // button's click path, which calls performSearch.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lastQuery = searchText.getText().toString();
                    setRecentSearchAdapter(searchText);
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // Fills the suggestions from stored searches as soon as the view exists.
        setRecentSearchAdapter(searchText);

        // Runs after searchText is assigned, because the selection listener reads the box text.
        setupTypeSpinner();

        ensureProgressDialog();


    }


    /**
     * Shop-card items from the book and magazine searches. The audio and skill-lane searches clear
     * it but add nothing, and showResultFragment passes it to the tabs as displayItems.
     */
    private List<ShopItem> featureItems;
    /**
     * Receives a position from the result tabs and shows it as a count, less one for each header
     * row present. Example: 7 with both library and shop headers present shows 5.
     */
    private IndexListener resultCountListener = new IndexListener() {
        @Override
        public void onIndexSelected(int position) {
            // Section header rows are not counted as results
            if (hasLibraryResults) {
                position -= 1;
            }
            if (hasShopResults)
                position -= 1;

            // The count is made visible here, and hideResultCount reverses this.
            resultCountView.setText(position + " " +
                    getResources().getString(ResourceIds.StringIds.result_count_suffix));
            resultCountView.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Chooses between the tabbed results and the no-result text. It is called after every
     * second-stage outcome, so it also dismisses the progress dialog.
     */
    private void showResultFragment() {
        displayItems = featureItems;

        // featureItems is not tested here, because each search that fills it also fills
        // magazineInfos. With no library rows and no second-stage items, the no-result fragment is
        // shown.
        if (!CollectionUtils.isEmpty(libraryItems) || !CollectionUtils.isEmpty(magazineInfos)) {
            progressDialog.dismissDialog();
            // currentPage and pageChangeListener let the new tabs start on the page the user last
            // viewed.
            resultFragment = TabsFragment.newInstance(libraryItems, displayItems, contentType, keyword,
                    resultCountListener,currentPage,pageChangeListener,magazineInfos);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(ResourceIds.ViewIds.search_result_container, resultFragment);
            fragmentTransaction.setTransition(4097);
            fragmentTransaction.commit();
        } else {
            progressDialog.dismissDialog();
            showTextSearchFragment();
        }
    }

    /**
     * Joins the two stages: the merged library and shop list becomes libraryItems, and only then
     * does the second-stage search start, so it always sees the merge result.
     */
    private void loadAndShowResults() {
        searchLibrary(keyword, new BackgroundTask.ResultCallback<List<ShopItem>>() {
            @Override
            public void onResult(List<ShopItem> result) {
                libraryItems = result;
                if (contentType == ContentType.MAGAZINE) {
                    searchMagazines(keyword);
                } else if (contentType == ContentType.AUDIO) {
                    searchAudio(keyword);
                } else if(contentType == ContentType.SKILLLANE){
                    searchSkillLanes(keyword);
                }else {
                    searchBooks(keyword);
                }
            }
        });
    }

    /**
     * Second-stage search for audio; its results go only into magazineInfos.
     */
    private void searchAudio(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchText.setError(null);
        } else {
            searchText.setError("Please enter keyword");
            return;
        }
        keyword = query;

        // Both lists are cleared first, so an offline or failed search cannot show items from an
        // earlier query.
        featureItems.clear();
        magazineInfos.clear();

        boolean isConnected = AppUtils.isNetworkAvailable(getActivity());
        if (isConnected) {
            progressDialog.show(false, getString(ResourceIds.StringIds.loading));

            // Uses the same parental-control flag, paging arguments 0 and 50, folder name and
            // access token as the other searches.
            BaseRestRequest request = BuffetClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByAudioType(contentType
                    , AppPreferences.isParentalControlOn(getActivity()), keyword, 0, 50, StorageHelper.folderName, UserSessionManager
                            .getInstance().getUserSession().getAccount().getToken().getAccessToken());
            spiceManager.execute(request,
                    new RequestListener<SearchBuffetAudioResult>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // A failed request still shows whatever the library merge produced.
                            progressDialog.dismissDialog();

                            showResultFragment();


                        }

                        @Override
                        public void onRequestSuccess(SearchBuffetAudioResult buffetSearchResult) {
                            if (buffetSearchResult != null) {
                                // getData() is used without a null check; only an empty item list
                                // is skipped.
                                if (!CollectionUtils.isEmpty(buffetSearchResult.getData().getItems())) {
                                    for (SearchBuffetAudioItemInfo item : buffetSearchResult.getData().getItems()) {
                                        magazineInfos.add(item.toMagazineInfo());
                                    }
                                }
                            }
                            showResultFragment();
                        }
                    });
        } else {
            // Without network no dialog is shown, and the cleared lists leave only library
            // results.
            showResultFragment();
        }
    }

    /**
     * Second-stage search for books, the "all" type and Disney books; each result fills both
     * featureItems and magazineInfos.
     */
    private void searchBooks(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchText.setError(null);
        } else {
            searchText.setError("Please enter keyword");
            return;
        }

        keyword = query;

        featureItems.clear();
        magazineInfos.clear();

        boolean isConnected = AppUtils.isNetworkAvailable(getActivity());
        if (isConnected) {
            progressDialog.show(false, getString(ResourceIds.StringIds.loading));

            BaseRestRequest request = BuffetClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(contentType
                    , AppPreferences.isParentalControlOn(getActivity()), keyword, 0, 50, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
            spiceManager.execute(request,
                    new RequestListener<SearchBuffetResult>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            progressDialog.dismissDialog();

                            showResultFragment();


                        }

                        @Override
                        public void onRequestSuccess(SearchBuffetResult buffetSearchResult) {
                            if (buffetSearchResult != null) {
                                if (!CollectionUtils.isEmpty(buffetSearchResult.getData().getItems())) {
                                    for (SearchBuffetItemInfo item : buffetSearchResult.getData().getItems()) {
                                        // The selected type is stamped on each item before
                                        // conversion, so both converted forms carry it.
                                        item.setKind(contentType);
                                        featureItems.add(item.toFeatureItemInfo());
                                        magazineInfos.add(item.toMagazineInfo());
                                    }
                                }
                            }

                            showResultFragment();

                        }
                    });
        } else {
            showResultFragment();
        }
    }

    /**
     * Second-stage search for magazines. It also refills metaMagazines, and the server list is
     * filtered and deduplicated here on the client.
     */
    private void searchMagazines(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchText.setError(null);
        } else {
            searchText.setError("Please enter keyword");
            return;
        }

        keyword = query;

        featureItems.clear();
        metaMagazines.clear();
        magazineInfos.clear();

        boolean isConnected = AppUtils.isNetworkAvailable(getActivity());
        if (isConnected) {
            progressDialog.show(false, getString(ResourceIds.StringIds.loading));

            BaseRestRequest request = BuffetClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByMag(contentType
                    , AppPreferences.isParentalControlOn(getActivity()), keyword, 0, 50, StorageHelper.folderName, UserSessionManager.getInstance()
                            .getUserSession().getAccount().getToken().getAccessToken());
            spiceManager.execute(request,
                    new RequestListener<SearchBuffetMagResult2>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            progressDialog.dismissDialog();

                            showResultFragment();


                        }

                        @Override
                        public void onRequestSuccess(SearchBuffetMagResult2 buffetSearchResult) {
                            // Keyed by magazine code, so only the first matching entry per code is
                            // kept. Example: two issues with code "X" whose titles both match add
                            // one row.
                            Map<String, MetaMagazineInfo> map = new HashMap<>();
                            if (buffetSearchResult != null && buffetSearchResult.getData() != null) {
                                for (MetaMagazineInfo item : buffetSearchResult.getData().getList()) {
                                    // Keeps items whose title contains the query, ignoring case.
                                    // Example: query "Cook" keeps the title "Easy cooking".
                                    if (item.getTitle().toLowerCase().contains(query.toLowerCase()) &&
                                            !map.containsKey(item.getCode())) {
                                        map.put(item.getCode(), item);
                                        featureItems.add(item.toFeatureItemInfo());
                                        metaMagazines.add(item);
                                        magazineInfos.add(item.toMagazineInfo());
                                    }
                                }

                            }

                            showResultFragment();

                        }
                    });
        } else {
            showResultFragment();

        }
    }
    /**
     * Second-stage search for the skill-lane type; its widgets fill magazineInfos only.
     */
    private void searchSkillLanes(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchText.setError(null);
        } else {
            searchText.setError("Please enter keyword");
            return;
        }

        keyword = query;

        featureItems.clear();
        magazineInfos.clear();

        boolean isConnected = AppUtils.isNetworkAvailable(getActivity());
        if (isConnected) {
            progressDialog.show(false, getString(ResourceIds.StringIds.loading));

            // Unlike the other searches, this request takes no content type argument.
            BaseRestRequest request = BuffetClientService.INSTANCE.getShopApi().requestGetSearchShopInfoBySkillLaneType(AppPreferences.isParentalControlOn(getActivity()), keyword, 0, 50, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
            spiceManager.execute(request,
                    new RequestListener<SearchBuffetSkillLaneResult>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            progressDialog.dismissDialog();

                            showResultFragment();


                        }

                        @Override
                        public void onRequestSuccess(SearchBuffetSkillLaneResult buffetSearchResult) {
                            // Both a null result and an empty widget list leave magazineInfos
                            // empty, which leads to the no-result text unless library rows exist.
                            if (buffetSearchResult != null
                                    && !CollectionUtils.isEmpty(buffetSearchResult.getData().getWidgets())) {
                                for (SearchBuffetSkillLaneItemInfo item : buffetSearchResult.getData().getWidgets()) {
                                    magazineInfos.add(item.toMagazineInfo());
                                }
                            }

                            showResultFragment();

                        }
                    });
        } else {
            showResultFragment();

        }
    }
    /**
     * First stage. Success, failure and no network all continue to loadAndShowResults; only an
     * empty query stops here, after flagging the text box.
     */
    private void searchShop(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchText.setError(null);
        } else {
            searchText.setError("Please enter keyword");
            return;
        }
        keyword = query;
        // Cleared before the request, so on failure or offline the merge sees no shop rows.
        shopItems.clear();

        boolean isConnected = AppUtils.isNetworkAvailable(getActivity());
        if (isConnected) {
            progressDialog.show(false, getString(ResourceIds.StringIds.loading));
            BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(contentType
                    , AppPreferences.isParentalControlOn(getActivity()), keyword, 0, 50, StorageHelper.folderName,
                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
            spiceManager.execute(request,
                    new RequestListener<SearchShopResult>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            progressDialog.dismissDialog();
                            // The progress dialog is closed here, and the second-stage search
                            // shows it again if it goes online.
                            loadAndShowResults();

                        }

                        @Override
                        public void onRequestSuccess(SearchShopResult buffetSearchResult) {
                            if (buffetSearchResult != null) {
                                if (!CollectionUtils.isEmpty(buffetSearchResult.getData().getWidgets())) {
                                    for (SearchShopWidgetInfo item : buffetSearchResult.getData().getWidgets()) {
                                        shopItems.add(item.toFeatureItemInfo());
                                    }
                                }

                            }
                            loadAndShowResults();
                        }
                    });
        } else {
            loadAndShowResults();
        }
    }

    /**
     * Replaces the results with a message that includes keyword and clears any count left from
     * earlier results.
     */
    private void showTextSearchFragment() {
        hideResultCount();
        progressDialog.dismissDialog();
        resultFragment = SearchTextFragment.newInstance(keyword);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(ResourceIds.ViewIds.search_result_container, resultFragment);
        fragmentTransaction.setTransition(4097);
        fragmentTransaction.commit();

    }

    /**
     * Builds a new adapter from the stored list on every call, so a just-saved query appears at
     * once.
     */
    private void setRecentSearchAdapter(AutoCompleteTextView SearchAutoCompleteTextView) {
        ArrayList<String> strignList = new ArrayList<>();
        strignList.addAll(getRecentSearches());
        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(getActivity(), strignList);
        SearchAutoCompleteTextView.setAdapter(adapter);
    }

    /**
     * Delivers, through callback, the list that becomes libraryItems. An unregistered user gets
     * shopItems at once on the calling thread. Otherwise the merge runs in the background, and the
     * callback is skipped if the fragment has been detached by then.
     */
    private void searchLibrary(final String keyword, final BackgroundTask.ResultCallback<List<ShopItem>> callback) {
        boolean isLogin = UserSessionManager
                .getInstance().getUserSession().isRegistered();
        if (!isLogin) {
            // The header flags are not touched on this path, so they keep the values from an
            // earlier merge.
            callback.onResult(shopItems);
        } else {
            // What the background body needs of the fragment is taken here, on the main thread:
            // the dialog may be closed (the fragment detached) before the body runs.
            final Context context = getActivity();
            final String shopTitle = getResources().getString(ResourceIds.StringIds.section_shop);

            BackgroundTask.Builder<List<ShopItem>> task = new BackgroundTask.Builder<>();
            task.setTaskBody(new BackgroundTask.TaskBody<List<ShopItem>>() {
                @Override
                public List<ShopItem> doInBackground() {
                    List<ShopItem> result = new ArrayList<>();
                    List<ShopItem> books = new ArrayList<>();
                    OrmUserLibraryDatabaseManager dbManager = OrmUserLibraryDatabaseManager.getInstance(context,
                            UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
                    // The database search runs once to test for matches and again to build the
                    // rows, each time with the current type and parental-control setting.
                    if (!CollectionUtils.isEmpty(new ArrayList<>(
                            dbManager.searchLibraryInfoByName(keyword, contentType,
                                    AppPreferences.isParentalControlOn(context))))) {
                        // The library header goes at index 0, ahead of its LibraryItem rows.
                        books.add(0, ShopSearchItem.ofTitle("Library"));
                        for (UserLibraryInfo lib : dbManager.searchLibraryInfoByName(keyword, contentType,
                                AppPreferences.isParentalControlOn(context))) {
                            books.add(new LibraryItem(lib));
                        }

                        result.addAll(books);
                        hasLibraryResults = true;
                    }else{
                        hasLibraryResults = false;
                    }
                    // shopItems and contentType are read from the fields on the background thread,
                    // after searchShop has finished filling shopItems.
                    if(!CollectionUtils.isEmpty(shopItems)){
                        result.add(ShopSearchItem.ofTitle(shopTitle));
                        result.addAll(shopItems);
                        hasShopResults = true;
                    }else{
                        hasShopResults = false;
                    }
                    return result;
                }
            }).setCallback(new BackgroundTask.ResultCallback<List<ShopItem>>() {
                @Override
                public void onResult(List<ShopItem> shopItems) {
                    // A dialog closed meanwhile shows no results.
                    if (isAdded()) {
                        // The parameter shopItems here is the merged list and hides the field of
                        // the same name.
                        callback.onResult(shopItems);
                    }
                }
            }).build().execute();

        }
    }

    /**
     * The view is inflated and initViews runs only when rootView is still null; later calls return
     * the same view, so listeners and the spinner are set up once per instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_search_mix, container,
                    false);
            // An empty click listener makes the root clickable, so taps on its blank area are
            // handled by the root itself.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            initViews();
            return rootView;
        }
        return rootView;
    }


    /**
     * Looked up from AppUtilities on every call, so each use gets whatever player that instance
     * holds at that moment.
     */
    private MediaPlayer getMediaPlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the layout does not shift when the count
     * appears.
     */
    private void hideResultCount() {
        resultCountView.setText("");
        resultCountView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getScreenName() {
        return "search";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The request managers are started with the activity before any search runs, and the screen
     * view is logged on every start.
     */
    @Override
    public void onStart() {
        spiceManager.start(getActivity());
        audioSpiceManager.start(getActivity());
        getContextTracker().logScreenView("Screen - Search");
        super.onStart();
    }
    @Override
    public void onStop() {
        // Playback is stopped before the request managers are told to stop.
        stopPlayback();
        audioSpiceManager.shouldStop();
        spiceManager.shouldStop();

        super.onStop();
    }

    /**
     * Turns off the sample flag on musicController if one is set, and stops and resets the shared
     * player only if it is playing. MusicService.stopMusic runs only when stopMusicOnExit is true.
     */
    public void stopPlayback() {
        if (musicController != null) {
            musicController.setActiveSample(false);
        }
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            // reset returns the player to its idle state, so the next user must set a data source
            // again.
            getMediaPlayer().reset();
            if (stopMusicOnExit) {
                MusicService.stopMusic();
            }
        }
    }

    @Override
    protected void onRootLayoutCreated() {
    }



    /**
     * Any other notification is ignored; only an AnalyticEvent of type SEARCH reruns the search
     * with the current box text.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            if (((AnalyticEvent) data).getType() == AnalyticEvent.SEARCH) {
                performSearch();
            }
        }
    }

    /**
     * Moves lastQuery to the end of the stored list. Example: stored ["a","b","c"] with lastQuery
     * "a" becomes ["b","c","a"]. Because the read keeps at most 20 entries, the saved list holds
     * at most 21.
     */
    public void saveRecentSearch() {

        List<String> strignList = new ArrayList<>();
        strignList.addAll(getRecentSearches());
        int found = -1;
        for (int i = 0; i < strignList.size(); i++) {
            if (strignList.get(i).equals(lastQuery)) {
                found = i;
                break;
            }
        }
        if (found != -1) {
            try {
                strignList.remove(found);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        strignList.add(lastQuery);

        SharedPreferences.Editor editor = prefs.edit();
        // The list is stored as the JSON array text, and apply writes it asynchronously.
        editor.putString(recentSearchKey, "" + new JSONArray(strignList));
        editor.putBoolean(rememberSearchKey, true);
        editor.apply();
    }

    /**
     * Returns at most the last 20 stored entries. A missing or malformed value gives an empty
     * list, because parsing "" throws JSONException, which is caught here. Since new queries are
     * appended, once there are more than 20 the newest ones are shown and older ones are dropped.
     */
    public ArrayList<String> getRecentSearches() {
        ArrayList<String> listdata = new ArrayList<>();

        String jsonListString = prefs.getString(recentSearchKey, "");

        try {

            JSONArray jArray = new JSONArray(jsonListString);
            for (int i = 0; i < jArray.length(); i++) {
                // Example: with 25 entries only indexes 5 to 24 pass, which are the 20 newest.
                if (i >= jArray.length() - 20) {
                    listdata.add(jArray.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listdata;
    }

    /**
     * searchShop is given the box text before lastQuery changes. The recent list is saved right
     * after the call returns, so for an online search this happens before any response arrives.
     */
    public void performSearch() {
        searchShop(searchText.getText().toString());
        lastQuery = searchText.getText().toString();
        saveRecentSearch();
        setRecentSearchAdapter(searchText);
    }

    /**
     * False as initialized; stopPlayback checks it before stopping MusicService.
     */
    private boolean stopMusicOnExit = false;

    /**
     * Shows the no-result message. The keyword travels in the arguments Bundle, so it is restored
     * when the system recreates the fragment.
     */
    public static class SearchTextFragment extends Fragment {
        private static final String ARG_TEXT_SEARCH = "TEXT_SEARCH";
        private String searchText;


        public static SearchTextFragment newInstance(String text) {
            Bundle args = new Bundle();
            SearchTextFragment fragment = new SearchTextFragment();
            args.putString(ARG_TEXT_SEARCH, text);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                searchText = getArguments().getString(ARG_TEXT_SEARCH);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(ResourceIds.LayoutIds.fragment_search_text, container, false);
            TextView tvResult = (TextView) v.findViewById(ResourceIds.ViewIds.tv_search_result);
            // Appends the keyword in quotes to the no-result text. Example: keyword cat adds "cat"
            // in quotes after the message.
            tvResult.setText(getResources().getString(ResourceIds.StringIds.search_no_result) + "\"" + searchText + "\"");
            return v;
        }
    }
}
