/*
 * Runs a keyword search inside a dialog. The typed text goes through performSearch to a remote
 * shop search, whose items are collected in the shared results list. A background task then merges
 * them with matching items from the user's local library database. The merged list, with a title
 * row before each non-empty section, replaces the child fragment in the result container; when the
 * list is empty, a no-results fragment is shown instead. The spinner sets contentType, which later
 * requests and library queries read, and recent search texts are stored as a JSON array in shared
 * preferences and offered back as suggestions.
 */
package melnevex.libv3.audiolist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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

import common.concurrent.task.BackgroundTask;
import common.concurrent.task.BackgroundTask.ResultCallback;
import common.concurrent.task.BackgroundTask.TaskBody;
import app.config.AppFeatureFlags;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.listener.IndexListener;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.BuffetClientService;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetItemInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetResult;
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

public class SearchFragment extends ManagedDialogFragment {

    /**
     * Created lazily by ensureProgressDialog at the end of initViews, so any search needs
     * initViews to have run first; it is shown while a request or library query runs and dismissed
     * on each completion path.
     */
    private AutoDismissDialog progressDialog;
    /**
     * The child fragment currently in the result container; the clear button removes it.
     */
    private Fragment currentFragment;
    private TextView resultCountView;
    private Spinner spinner;
    protected View rootView;

    public static final String AUDIOBOOK_INFO_EXTRA_KEY = "key_intent_put_extra_obaudiobookinfo";
    public static final String URL_TYPE_LINK_KEY = "key_url_type_link";
    public static final String URL_LINK_KEY = "key_urllink";
    public static final String AUDIO_KEY = "key_audio";

    private AudioBookDetail audioService;
    private AudioBookInfo2 audioController;
    private ContentType contentType = ContentType.BOOK;
    private String keyword = "";
    private String tag = "SearchFragment";
    /**
     * Filled by searchShops or searchBuffets from the network response and read by
     * loadSearchResults, which appends it after the library section; it is cleared at the start of
     * each search so items never carry over from the previous keyword.
     */
    private List<ShopItem> results = new ArrayList<>();

    /**
     * Set on the background task when the merged list received a library title row or a shop title
     * row; updateResultCount subtracts one for each so header rows are not counted as results.
     */
    private boolean hasLibraryResults = false;
    private boolean hasWidgetResults = false;

    /**
     * Started in onStart and asked to stop in onStop; results of requests executed on it arrive
     * through the listener passed to execute.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private JsonErrorSpiceRequest secondarySpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private AudioWidgetApi audioPlayer = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();

    private int selectedIndex = -1;
    /**
     * Assigned in initViews; getRecentSearches and saveRecentSearch both read it, so neither can
     * run before the view has been created.
     */
    public SharedPreferences preferences;
    final String preferencesName = "SamplePreferences";
    final String recentSearchKey = "TextSearchRecent";
    final String rememberSearchKey = "RememberTextSearch";
    private String lastSearchText = "";

    /**
     * Only when this is true does stopPlayback also pause MusicService.
     */
    private boolean musicServiceStarted = false;

    private AutoCompleteTextView searchInput;

    /**
     * Shared by the clear, back and search buttons wired in initViews; it dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.cancel_button || view.getId() == R.id.close_button) {
                // Cancel or close only hides the loading dialog; a request already sent still
                // completes and still calls showResults.
                progressDialog.dismissDialog();
            } else if (view.getId() == R.id.content_type_spinner) {
            } else if (view.getId() == R.id.clear_button) {
                if (currentFragment != null) {
                    // The result fragment is removed only if one has been shown; the text and
                    // count are then cleared so the screen returns to its empty state.
                    getChildFragmentManager().beginTransaction().remove(currentFragment).commit();
                }
                searchInput.setText("");
                hideResultCount();
            } else if(view.getId() == R.id.back_button) {
                // Hides the keyboard first; any exception here, such as getActivity returning null
                // after detaching, is swallowed so the back action still closes the dialog.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                } catch (Exception e) {
                }
                // Pops the child back stack, then dismisses this dialog fragment itself.
                getChildFragmentManager().popBackStack();
                dismissDialogFragment(getActivity());
            } else if(view.getId() == R.id.search_button) {
                performSearch();
            }
        }
    };

    /**
     * Passed to AudioSampleListFragment; whatever number the list reports goes through
     * updateResultCount, which subtracts one per section title present.
     */
    private IndexListener countListener = new IndexListener() {
        @Override
        public void onIndexSelected(int index) {
            updateResultCount(index);
        }
    };

    public SearchFragment()
    {
    }

    /**
     * Validates the keyword, clears the previous results, then either lists local matches only
     * when offline or sends the shop search. Both request callbacks dismiss the dialog and call
     * showResults, so the library section still appears when the request fails.
     */
    private void searchShops(String key) {
        // An empty or null key sets an error on the input and returns before keyword or results
        // change.
        if(TextUtils.isEmpty(key)) {
            searchInput.setError("Please enter keyword");
            return;
        } else {
            searchInput.setError(null);
        }

        keyword = key;
        results.clear();
        // Perform offline search here if network is unavailable
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            // With no network, results stays empty, so only local library matches can be listed.
            showResults();
            return;
        }
        progressDialog.show(false, getString(R.string.loading));
        // The request carries the selected contentType, the parental-control setting, the keyword
        // and the account access token.
        BaseRestRequest searchRequest = AlacarteClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(contentType, AppPreferences.isParentalControlOn(getActivity()), keyword, 0, 50, StorageHelper.folderName,
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        spiceManager.execute(searchRequest, new RequestListener<SearchShopResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.dismissDialog();
                showResults();
            }

            @Override
            public void onRequestSuccess(SearchShopResult getShopResult) {
                progressDialog.dismissDialog();
                if (getShopResult != null) {
                    // Each widget is converted to a list item and appended in response order; a
                    // null result, or one with no widgets, leaves results empty.
                    if (!CollectionUtils.isEmpty(getShopResult.getData().getWidgets())) {
                        for (SearchShopWidgetInfo searchShopWidgetInfo : getShopResult.getData().getWidgets()) {
                            results.add(searchShopWidgetInfo.toFeatureItemInfo());
                        }
                    }
                }
                showResults();
            }
        });
    }

    /**
     * Same flow as searchShops, but against the buffet client service and its item list, filling
     * the same results list.
     */
    private void searchBuffets(String key) {
        if(TextUtils.isEmpty(key)) {
            searchInput.setError("Please enter keyword");
            return;
        } else {
            searchInput.setError(null);
        }

        keyword = key;
        results.clear();
        // Perform offline search here if network is unavailable
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showResults();
            return;
        }
        progressDialog.show(false, getString(R.string.loading));
        BaseRestRequest searchRequest = BuffetClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(contentType, AppPreferences.isParentalControlOn(getActivity()), keyword, 0, 50, StorageHelper.folderName,
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        spiceManager.execute(searchRequest, new RequestListener<SearchBuffetResult>() {
            @Override
            public void onRequestSuccess(SearchBuffetResult buffetResult) {
                progressDialog.dismissDialog();
                if (buffetResult != null) {
                    if (!CollectionUtils.isEmpty(buffetResult.getData().getItems())) {
                        for (SearchBuffetItemInfo buffetItemInfo : buffetResult.getData().getItems()) {
                            results.add(buffetItemInfo.toFeatureItemInfo());
                        }
                    }
                }
                showResults();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.dismissDialog();
                showResults();
            }
        });
    }

    /**
     * Used when the merged list is empty: clears the count, dismisses the dialog and replaces the
     * result container with a message naming the keyword.
     */
    private void showTextSearchFragment() {
        // Clear the result info
        hideResultCount();
        progressDialog.dismissDialog();

        // Show the no-results message for the keyword
        currentFragment = SearchTextFragment.newInstance(keyword);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.result_container, currentFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Rebuilds the suggestion adapter from stored searches; performSearch calls it after saving so
     * the new entry shows up as a suggestion.
     */
    private void populateRecentSearches(AutoCompleteTextView inputView) {
        ArrayList<String> recentSearches = new ArrayList<>();
        recentSearches.addAll(getRecentSearches());
        inputView.setAdapter(new SearchSuggestionAdapter(getActivity(), recentSearches));
    }

    /**
     * Unregistered users get the shop items as they are, with no title rows and no library lookup.
     * For registered users a background task builds the merged list; for example, 3 library
     * matches and 2 shop items give Library title, 3 items, Shop title, 2 items, which is 7 rows
     * in all.
     */
    private void loadSearchResults(final String text, final ResultCallback<List<ShopItem>> callback) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            callback.onResult(results);
            return;
        }
        progressDialog.show(false, getString(R.string.loading));
        BackgroundTask<List<ShopItem>> backgroundTask = new BackgroundTask.Builder<List<ShopItem>>()
                .setTask(new TaskBody<List<ShopItem>>() {
                    @Override
                    public List<ShopItem> doInBackground() {
                        List<ShopItem> listItemInfoClient = new ArrayList<>();
                        List<ShopItem> searchedItems = new ArrayList<>();
                        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());
                        // The library is opened per user id, and the query uses the selected
                        // contentType and parental control; this result decides whether the
                        // library section is added.
                        ArrayList<UserLibraryInfo> info = new ArrayList<>(manager.searchLibraryInfoByName(text, contentType, AppPreferences.isParentalControlOn(getActivity())));
                        // Add LIBRARY content here
                        if (!CollectionUtils.isEmpty(info)) {
                            listItemInfoClient.add(0, ShopSearchItem.ofTitle("Library"));
                            for(UserLibraryInfo userLibraryInfo : manager.searchLibraryInfoByName(text, contentType, AppPreferences.isParentalControlOn(getActivity()))) {
                                listItemInfoClient.add(new LibraryItem(userLibraryInfo));
                            }
                            searchedItems.addAll(listItemInfoClient);
                            hasLibraryResults = true;
                        } else {
                            hasLibraryResults = false;
                        }
                        // results was filled in the request callback before showResults started
                        // this task, so the shop section reflects the finished response.
                        if (!CollectionUtils.isEmpty(results)) {
                            searchedItems.add(ShopSearchItem.ofTitle(getResources().getString(R.string.shop)));
                            // Add SHOP content here
                            searchedItems.addAll(results);
                            hasWidgetResults = true;
                        } else {
                            hasWidgetResults = false;
                        }
                        return searchedItems;
                    }
                })
                .setCallback(new ResultCallback<List<ShopItem>>() {
                    @Override
                    public void onResult(List<ShopItem> result) {
                        // Dismisses the loading dialog before handing the merged list to the
                        // caller's callback.
                        progressDialog.dismissDialog();
                        callback.onResult(result);
                    }
                })
                .build();

        backgroundTask.execute();
    }

    /**
     * The player is the shared instance held by AppUtilities, fetched on each call.
     */
    private MediaPlayer getMusicPlayer() {
        return AppUtilities.getInstance().getPlayer();
    }

    private void hideResultCount() {
        resultCountView.setText("");
        resultCountView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from onStop so audio stops when the search screen goes away; stop and reset run only
     * while the player is playing.
     */
    public void stopPlayback() {
        if (audioController != null) {
            audioController.setActiveSample(false);
        }
        if (getMusicPlayer().isPlaying()) {
            getMusicPlayer().stop();
            getMusicPlayer().reset();
            if (musicServiceStarted) {
                MusicService.pauseMusic();
            }
        }
    }

    /**
     * All is always the first option; each other option is added only when its boolean resource is
     * enabled, so positions vary by build. A selection maps back to a ContentType by comparing the
     * label text, not the position.
     */
    private void setupContentTypeSpinner() {
        final ArrayList spinnerOptions = new ArrayList<String>();
        Resources res = getResources();
        final String bookOption = res.getString(R.string.book);
        final String magazineOption = res.getString(R.string.magazine);
        final String audioOption = res.getString(R.string.audio);
        final String disneyOption = res.getString(R.string.disney_book);
        final String allOption = res.getString(R.string.all);
        final String skillLaneOption = res.getString(R.string.skilllane);

        spinnerOptions.add(allOption);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.book_enabled)) {
            spinnerOptions.add(bookOption);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.magazine_enabled)) {
            spinnerOptions.add(magazineOption);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.audio_enabled)) {
            spinnerOptions.add(audioOption);
        }
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.skilllane_enabled)) {
            spinnerOptions.add(skillLaneOption);
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, spinnerOptions);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedOption = (String)spinnerOptions.get(position);
                if (TextUtils.equals(selectedOption, allOption)) {
                    // All maps to ContentType.NONE, which is then passed both to the shop request
                    // and to the library query.
                    contentType = ContentType.NONE;
                } else if (TextUtils.equals(selectedOption, bookOption)) {
                    contentType = ContentType.BOOK;
                } else if (TextUtils.equals(selectedOption, magazineOption)) {
                    contentType = ContentType.MAGAZINE;
                } else if (TextUtils.equals(selectedOption, audioOption)) {
                    contentType = ContentType.AUDIO;
                } else if (TextUtils.equals(selectedOption, disneyOption)) {
                    contentType = ContentType.DISNEYBOOK;
                } else if (TextUtils.equals(selectedOption, skillLaneOption)) {
                    contentType = ContentType.SKILLLANE;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onRootLayoutCreated() {
        // intentionally empty
    }

    /**
     * Creates the dialog once; later calls keep the existing instance.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AutoDismissDialog(getActivity());
        }
    }

    private void initViews() {

        // Locks the host activity to portrait unless the feature flag allows rotation.
        if (!AppFeatureFlags.allowRotation) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        spinner = (Spinner) rootView.findViewById(R.id.content_type_spinner);
        spinner.getBackground().setColorFilter(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.spinner_tint), PorterDuff.Mode.SRC_ATOP);

        ImageView clearButton = (ImageView) rootView.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(clickListener);

        Button backButton = (Button) rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(clickListener);

        resultCountView = (TextView) rootView.findViewById(R.id.result_count_text);

        final ImageView searchButton = (ImageView) rootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(clickListener);

        // Must be set before populateRecentSearches below, which reads it through
        // getRecentSearches.
        preferences = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.search_input);
        searchInput.setCursorVisible(true);

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so a single press does not search
                // twice; returning true consumes the event.
                if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Records the text and refreshes suggestions, then clicks the search button,
                    // which reaches performSearch through clickListener.
                    lastSearchText = searchInput.getText().toString();
                    populateRecentSearches(searchInput);
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });

        populateRecentSearches(searchInput);

        setupContentTypeSpinner();
        ensureProgressDialog();
    }

    /**
     * Takes the merged list from loadSearchResults; an empty list shows the no-results fragment,
     * otherwise the count is updated and a list fragment over the merged items replaces the result
     * container.
     */
    private void showResults() {
        loadSearchResults(keyword, new ResultCallback<List<ShopItem>>() {
            @Override
            public void onResult(List<ShopItem> result) {
                if (CollectionUtils.isEmpty(result)) {
                    showTextSearchFragment();
                } else {
                    updateResultCount(result.size());
                    progressDialog.dismissDialog();
                    currentFragment = AudioSampleListFragment.newInstance(result, contentType, keyword, countListener);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.result_container, currentFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Subtracts one per section title present; for example, 7 rows with both a library and a shop
     * title give 5 results.
     */
    private void updateResultCount(int count) {
        if (hasLibraryResults) {
            count--;
        }
        if (hasWidgetResults) {
            count--;
        }
        resultCountView.setText(count + " " + getResources().getString(R.string.results));
        resultCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated and initialised only once and reused on later calls, so listeners,
        // adapters and preferences are not set up again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            // An empty click handler on the root consumes taps so they do not pass through to
            // views behind the dialog.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // this prevents the click to proceed to the background
                }
            });
            initViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected String getScreenName() {
        return "search";
    }

    @Override
    public void onStart() {
        // Both request managers are started here, before any search can be sent from this screen.
        spiceManager.start(getActivity());
        secondarySpiceManager.start(getActivity());
        getContextTracker().logScreenView("Screen - Search");
        super.onStart();
    }

    @Override
    public void onStop() {
        // Playback stops first, then both request managers are asked to stop.
        stopPlayback();
        secondarySpiceManager.shouldStop();
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Shows the no-results message; the keyword travels in the argument bundle so it is restored
     * when the fragment is recreated.
     */
    public static class SearchTextFragment extends Fragment {
        private static final String TEXT_SEARCH_KEY = "TEXT_SEARCH";

        private String searchText;

        public static SearchTextFragment newInstance(String text) {
            Bundle args = new Bundle();
            SearchTextFragment fragment = new SearchTextFragment();
            args.putString(TEXT_SEARCH_KEY, text);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                searchText = getArguments().getString(TEXT_SEARCH_KEY);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_search_text, container, false);

            TextView SearchTextView = (TextView) rootView.findViewById(R.id.search_text);
            // Appends the keyword in double quotes after the localized no-results text.
            SearchTextView.setText(getResources().getString(R.string.no_results_for) + "\"" + searchText + "\"");

            return rootView;
        }

    }

    /**
     * Reads at most the last 20 stored entries. If the stored value cannot be parsed as a JSON
     * array, the exception is caught and an empty list is returned, so the suggestion adapter
     * always gets a list.
     */
    public ArrayList<String> getRecentSearches(){
        ArrayList<String> recentSearches = new ArrayList<>();

        String jsonSearchRaw = preferences.getString(recentSearchKey, "");

        JSONArray jsonSearch;

        try {
            jsonSearch = new JSONArray(jsonSearchRaw);

            for (int i = 0; i < jsonSearch.length(); i++) {
                // Keeps only the last 20 entries: with 25 stored, indices 0 to 4 are skipped and 5
                // to 24 are returned, oldest first.
                if(i < jsonSearch.length() - 20) {
                    continue;
                }
                recentSearches.add(jsonSearch.get(i).toString());
            }

        } catch (JSONException j) {
            j.printStackTrace();
        }

        return recentSearches;
    }

    /**
     * Searches the shop with the current text, then records that same text as the most recent
     * search and refreshes suggestions. lastSearchText must be set before saveRecentSearch, which
     * reads it, and the text is saved whether or not searchShops accepted it.
     */
    public void performSearch() {
        searchShops(searchInput.getText().toString());
        lastSearchText = searchInput.getText().toString();
        saveRecentSearch();
        populateRecentSearches(searchInput);
    }

    @Override
    public void update(Observable obs, Object data) {
        if (data instanceof AnalyticEvent) {
            AnalyticEvent event = (AnalyticEvent)data;
            if (event.getType() == AnalyticEvent.SEARCH) {
                performSearch();
            }
        }
    }

    /**
     * Reads the last 20 entries, moves lastSearchText to the end and writes the whole list back;
     * for example, stored a, b, c with text a becomes b, c, a. Because only 20 are read back, the
     * written array holds at most 21 entries.
     */
    public void saveRecentSearch() {

        ArrayList<String> recentSearches = new ArrayList<>();

        recentSearches.addAll(getRecentSearches());

        int removeIndex = -1;
        // If current search is already in collection of recent searches, remove the old one and push the current one at the end of the array
        for(int i = 0; i < recentSearches.size(); i++) {
            if(recentSearches.get(i).equals(lastSearchText)) {
                removeIndex = i;
                break;
            }
        }

        if(removeIndex != -1) {
            try {
                recentSearches.remove(removeIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recentSearches.add(lastSearchText);

        SharedPreferences.Editor editor = preferences.edit();
        JSONArray newJsonSearch = new JSONArray(recentSearches);

        // The array's string form is its JSON text, which getRecentSearches parses back.
        String jsonSearch = "" + newJsonSearch;

        editor.putString(recentSearchKey, jsonSearch);
        editor.putBoolean(rememberSearchKey, true);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value for the next read.
        editor.apply();

    }
}
