/*
 * Shows a full-screen search dialog where the user picks a content kind from a spinner, types a
 * query and browses the matches in a grid. The search button and the keyboard search action both
 * clear the shared results list, bump a search counter and call performSearch. performSearch
 * compares the spinner text with string resources to choose a path. Book, audiobook and Disney
 * book searches fetch nine items per request from the remote catalog API through a SpiceManager
 * and append them to the list the grid adapter reads; scrolling to the end fetches the next page.
 * Magazine search instead filters a cached catalog by title and replaces the list. Each successful
 * search stores the query as a JSON list in shared preferences for autocomplete, and subclasses
 * get the final text and type through onDismissSearch when the dialog closes.
 */
package melnevex.libv3.discover;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.ListMetaAudioInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.ListMetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineCore;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.R;
import melnevex.libv3.buffet.itemview.AudioDiscoverItemView;
import melnevex.libv3.buffet.itemview.DiscoverItemView;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.magazine.MagazineTitleFilter;
import melnevex.libv3.magazine.SeeAllMagazineCache;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.explore.ExploreListenerHolder;
import melnevex.libv3.tabs.search.SearchSuggestionAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The constructor only stores the actions, query, type label and spinner index; all views are
 * bound later in onCreateView, so nothing here may touch the UI.
 */
public abstract class SearchDialogFragment extends BaseAnalyticsFragment {
    public final static String SEARCH_DIALOG_FRAGMENT_TAG = "SEARCH_DIALOG_FRAGMENT_TAG";

    private View rootView;
    private Spinner searchTypeSpinner;
    private ImageButton searchButton;
    private Button dismissButton;
    private AutoCompleteTextView searchEditText;
    private GridView resultGrid;

    /**
     * Requests are executed through this manager once onStart has started it, and cancelling the
     * progress dialog cancels every request it holds.
     */
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);
    /**
     * Passed to the magazine cache refresh; it is started in onStart and stopped in onStop.
     */
    private ServiceObserveManager sessionTracker = new ServiceObserveManager();
    /**
     * Backing list for the grid: paged searches append to it, magazine search replaces its
     * contents, and a new search clears it. The adapter reads it directly, so any change must be
     * followed by a notify call.
     */
    private List<MagazineInfo> results = new ArrayList<>();

    private AutoDismissDialog progressDialog;
    private ArrayAdapter<MagazineInfo> resultAdapter;
    /**
     * Given to every item view and called on audio item clicks and after dismiss;
     * refreshAfterDismiss checks it for null.
     */
    private MagazineActions quickActionListener;
    /**
     * Set by performSearch before a request starts. The adapter reads it to choose the item view
     * class, and the scroll listener reads it to decide which paged search continues.
     */
    private int contentType = ContentType.BOOK.getIntValue();

    /**
     * Holds the spinner label in use at the last search; it is what onDismissSearch receives as
     * the type.
     */
    private String searchType = "";
    /**
     * Query of the current search. Scroll paging reuses it so later pages ask for the same text
     * even if the edit box has changed since.
     */
    private String searchQuery = "";
    /**
     * Items requested per page. The next offset grows by the number of items actually returned,
     * not by this value.
     */
    private final int pageSize = 9;
    /**
     * Reset to true for each new search and set false when a page fails or comes back empty; the
     * scroll listener fetches more only while it is true.
     */
    private boolean hasMoreResults = true;
    private List<String> searchTypeNames;
    /**
     * Must be a valid position in the list built by buildSearchTypes, whose length depends on the
     * selected catalog.
     */
    private int initialSearchTypeIndex;
    /**
     * Assigned in initViews; saveRecentSearch and loadRecentSearches dereference it, so they only
     * work after the view has been created.
     */
    public SharedPreferences prefs;

    final String prefsName = "SamplePreferences";
    final String recentSearchesKey = "TextSearchRecent";
    final String rememberSearchKey = "RememberTextSearch";
    /**
     * Edit box text captured when a search is triggered; saveRecentSearch stores this value rather
     * than searchQuery.
     */
    private String lastQuery = "";

    public SearchDialogFragment(MagazineActions actions, String query, String searchType, int initSearchType) {
        quickActionListener = actions;
        this.searchType = searchType;
        searchQuery = query;
        initialSearchTypeIndex = initSearchType;
    }

    @Override protected void onRootLayoutCreated() {
    }

    /**
     * Requires rootView to be inflated and an attached activity. It is called from onCreateView,
     * and again from onConfigurationChanged when the grid is missing. statusText is bound here
     * too.
     */
    private void initViews() {
        searchTypeSpinner = (Spinner) rootView.findViewById(R.id.search_type_spinner);
        prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        searchEditText = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit_text);
        searchButton = (ImageButton) rootView.findViewById(R.id.search_button);
        statusText = (TextView) rootView.findViewById(R.id.search_status_text);
        resultGrid = (GridView) rootView.findViewById(R.id.search_result_grid);

        searchTypeNames = buildSearchTypes();
        ArrayAdapter typeAdapter = new ArrayAdapter<>(getActivity(), R.layout.search_type_spinner_item, searchTypeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchTypeSpinner.setAdapter(typeAdapter);
        // Applied after the adapter is set, because the selection indexes into searchTypeNames.
        searchTypeSpinner.setSelection(initialSearchTypeIndex);

        ImageView clearButton = (ImageView) rootView.findViewById(R.id.clear_search_button);
        clearButton.setOnClickListener(clearTextListener);

        dismissButton = (Button) rootView.findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private View.OnClickListener clearTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            searchEditText.setText("");
        }
    };

    /**
     * Makes the grid visible only when there are results. The adapter is created lazily and only
     * while the activity is alive and the fragment attached; otherwise the new rows are left for a
     * later notify.
     */
    private void showResults() {
        statusText.setVisibility(View.GONE);
        if (results != null && results.size() > 0) {
            resultGrid.setVisibility(View.VISIBLE);
            if(getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                if (resultAdapter == null) {
                    setupResultAdapter();
                } else {
                    resultAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Derives the issue code from the item's link before handing the item to the global explore
     * listener; contentType tells that listener which kind of item it is opening.
     */
    private void openItem(MagazineInfo magazine) {
        magazine.setIssueCode(BookFileStorage.extractRelativePath(magazine.getLink()));
        ExploreListenerHolder.getInstance().getListener().openMagazine(contentType,
                magazine.getMagazineCode(), magazine);
    }

    /**
     * The loading flag guards against overlapping page requests, since scroll callbacks fire many
     * times while the end of the grid is visible.
     */
    private void searchAudio(final String query) {
        if (results == null) {
            results = new ArrayList<>();
        }
        if (loading) {
            return;
        }
        loading = true;
        // The offset is the current result count, or 0 when there are none. With 9
        // results loaded the next page request starts at 9, then at 18 after 18 results.
        int start = (results.size() > 0) ? results.size() : 0;
        // Captures the search generation. The search button increments searchId, so a reply for an
        // older search is dropped: if search 1 is in flight and the user presses search again,
        // searchId becomes 2 and the reply tagged 1 returns without touching the list or the
        // flags.
        final int requestId = searchId;
        // Parental control state and device id are read at request time, so a setting change
        // applies from the next page on.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance()
                .getUserClient().getCatalogApi()
                .requestSearchAudio(start, pageSize, null, AppPreferences.isParentalControlOn(getActivity())
                        , query, AppConfig.getInstance().getDeviceId());
        spiceManager.execute(request, new RequestListener<MetaAudioCore>() {

            // Sets the status text to the query title; showResults hides this view whenever it
            // renders items.
            private void showQueryTitle() {
                String title = "Search results for \"" + query + "\"";
                statusText.setText(title);
            }

            @Override
            public void onRequestSuccess(MetaAudioCore core) {
                if (requestId != searchId) {
                    return;
                }
                loading = false;
                hideProgress();

                showQueryTitle();

                // The cast assumes the reply data is a ListMetaAudioInfo.
                List<MetaAudioInfo> audios = ((ListMetaAudioInfo) core.getData()).getList();
                // An empty page ends paging but leaves the results already shown, and the
                // recent-search list, unchanged.
                if (audios == null || audios.size() <= 0) {
                    hasMoreResults = false;
                } else {
                    if (results == null) {
                        results = new ArrayList<>();
                    }
                    for (MetaAudioInfo audio : audios) {
                        results.add(audio.toMagazineInfo());
                    }

                    // Rendering is posted 100 ms later on the current thread's looper rather than
                    // run inline.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResults();
                        }
                    }, 100);

                    // The query is saved only when a page brought items, so a search with no hits
                    // never becomes a suggestion. Later pages save it again, which moves it to the
                    // end of the list.
                    saveRecentSearch();
                    setRecentSearchAdapter(searchEditText);
                }
            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                if (requestId != searchId) {
                    return;
                }
                // A failed page also stops paging, so scrolling will not retry until a new search
                // resets the flag.
                hasMoreResults = false;
                loading = false;
                hideProgress();

                showQueryTitle();
            }
        });
    }

    /**
     * Mirrors the audio search, converting each MetaBookInfo with toMagazineInfo into the shared
     * list.
     */
    private void searchBook(final String query) {
        if (results == null) {
            results = new ArrayList<>();
        }
        if (loading) {
            return;
        }
        loading = true;
        // This uses the same offset rule as audio search: the result count, or 0 for the first page.
        int start = (results.size() > 0) ? results.size() : 0;
        final int requestId = searchId;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance()
                .getUserClient().getCatalogApi()
                .requestSearchBook(start, pageSize, null, AppPreferences.isParentalControlOn(getActivity())
                        , query, AppConfig.getInstance().getDeviceId());
        spiceManager.execute(request, new RequestListener<MetaBookCore>() {

            private void showQueryTitle() {
                String title = "Search results for \"" + query + "\"";
                statusText.setText(title);
            }

            @Override
            public void onRequestSuccess(MetaBookCore core) {
                if (requestId != searchId) {
                    return;
                }
                loading = false;
                hideProgress();

                showQueryTitle();

                List<MetaBookInfo> books = ((ListMetaBookInfo) core.getData()).getList();
                if (books == null || books.size() <= 0) {
                    hasMoreResults = false;
                } else {
                    if (results == null) {
                        results = new ArrayList<>();
                    }
                    for (MetaBookInfo book : books) {
                        results.add(book.toMagazineInfo());
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResults();
                        }
                    }, 100);

                    saveRecentSearch();
                    setRecentSearchAdapter(searchEditText);
                }
            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                if (requestId != searchId) {
                    return;
                }
                loading = false;
                hasMoreResults = false;
                hideProgress();

                showQueryTitle();
            }
        });
    }

    /**
     * Same paging and stale-reply handling as the book search, but it calls the Disney book
     * endpoint and converts items with toDisneyBooksInfo.
     */
    private void searchDisneyBook(final String query) {
        if (results == null) {
            results = new ArrayList<>();
        }
        if (loading) {
            return;
        }
        loading = true;
        int start = (results.size() > 0) ? results.size() : 0;
        final int requestId = searchId;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance()
                .getUserClient().getCatalogApi()
                .requestSearchDisneyBook(start, pageSize, null, AppPreferences.isParentalControlOn(getActivity())
                        , query, AppConfig.getInstance().getDeviceId());
        spiceManager.execute(request, new RequestListener<MetaBookCore>() {

            private void showQueryTitle() {
                String title = "Search results for \"" + query + "\"";
                statusText.setText(title);
            }

            @Override
            public void onRequestSuccess(MetaBookCore core) {
                if (requestId != searchId) {
                    return;
                }
                loading = false;
                hideProgress();

                showQueryTitle();

                List<MetaBookInfo> books = ((ListMetaBookInfo) core.getData()).getList();
                if (books != null && books.size() > 0) {
                    if (results == null) {
                        results = new ArrayList<>();
                    }
                    for (MetaBookInfo book : books) {
                        results.add(book.toDisneyBooksInfo());
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResults();
                        }
                    }, 100);

                    saveRecentSearch();
                    setRecentSearchAdapter(searchEditText);
                }
            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                if (requestId != searchId) {
                    return;
                }
                loading = false;

                hideProgress();

                showQueryTitle();
            }
        });
    }

    /**
     * Does not page: it refreshes the shared magazine cache using sessionTracker and keeps only
     * the titles that MagazineTitleFilter accepts for the query. The listener is set on the object
     * returned by refresh.
     */
    private void searchMagazine(final String query) {
        final MagazineTitleFilter filter = new MagazineTitleFilter(query, CatalogStore.CatalogType.MAGAZINES);
        SeeAllMagazineCache.getInstance().refresh(sessionTracker).setListener(new ResultCallback<MetaMagazineCore>() {

            @Override
            public void onRequestFailure(ErrorData error) {
                hasMoreResults = false;
                hideProgress();
            }

            // Replaces the list contents instead of appending, because each reply covers the whole
            // filtered catalog.
            private void showMagazines(List<MagazineInfo> magazines) {
                hideProgress();
                results.clear();
                results.addAll(magazines);

                if (results == null) {
                    return;
                }

                // With no matches paging is switched off; the scroll listener has no magazine
                // branch in any case.
                if (results.size() == 0) { // end of search query
                    hasMoreResults = false;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other searches, the status shows the bare query text rather
                        // than the quoted title.
                        statusText.setText(searchQuery);
                        showResults();
                    }
                }, 100);

            }

            @Override
            public void onRequestSuccess(MetaMagazineCore magazineCore) {
                List<MagazineInfo> magazines = filter.filterMagazines(magazineCore);
                showMagazines(magazines);

                saveRecentSearch();
                setRecentSearchAdapter(searchEditText);
            }
        });
    }

    /**
     * A new adapter is built for every search, and the storage helper is cleared first. The
     * adapter is given resource 0 and no items of its own; every override reads the results field
     * directly.
     */
    private void setupResultAdapter() {
        AppConfig.getInstance().getStorageHelper().clear();

        resultAdapter = new ArrayAdapter<MagazineInfo>(getActivity(), 0) {

            @Override
            public MagazineInfo getItem(int position) {
                return results.get(position);
            }

            @Override
            public int getCount() {
                return (results != null ? results.size() : 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                // A view is made only when none is recycled, and its class follows contentType at
                // that moment. Audio results get an AudioDiscoverItemView that overrides click
                // handling.
                if (convertView == null) {
                    if (ContentType.AUDIO.getIntValue() == contentType) {
                        convertView = new AudioDiscoverItemView(getContext(), contentType, getActivity()) {

                            @Override
                            public void onItemClick(MagazineInfo info) {
                                // An item whose sample is playing triggers the network check; any
                                // other item is refreshed through the listener. Both the inner
                                // adapter and the field are then notified.
                                if (info.isActivePlaySample()) {
                                    quickActionListener.isNetworkAvailable();
                                } else {
                                    quickActionListener.refreshView(info, resultAdapter);
                                }
                                notifyDataSetChanged();
                                resultAdapter.notifyDataSetChanged();
                            }
                        };
                    } else {
                        convertView = (new DiscoverItemView(getActivity(), contentType));
                    }
                }
                // The cast relies on both view kinds being DiscoverItemView. The listener and the
                // data are rebound on every call because recycled views carry the previous item.
                final DiscoverItemView itemView = (DiscoverItemView) convertView;
                itemView.setQuickActionListener(quickActionListener);
                itemView.setInfo(results.get(position));
                return convertView;
            }

        };
        resultGrid.setAdapter(resultAdapter);
    }

    /**
     * Turns the content warning off so later mature items open without the checkbox dialog.
     */
    private void setAdultContentAllowed(Context context) {
        AppPreferences.setContentWarning(context, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SearchDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = melnevex.lib.R.style.DialogAnimation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not applied against a
        // container.
        rootView = inflater.inflate(R.layout.dialog_search, null);
        initViews();
        return rootView;
    }

    /**
     * Runs on a refresh event while parental control is on: magazine results lose their mature
     * entries, and then the adapter is invalidated. It needs resultAdapter to exist.
     */
    private void onAnalyticsUpdate() {
        if (contentType == ContentType.MAGAZINE.getIntValue()) {
            removeMatureContent();
        }
        resultAdapter.notifyDataSetInvalidated();
    }

    private void setupGridListeners() {
        // Four columns on tablets and three otherwise; onConfigurationChanged later replaces this
        // with the integer resource.
        if (FragmentTabs.isTablet(getContext())) {
            resultGrid.setNumColumns(4);
        } else {
            resultGrid.setNumColumns(3);
        }

        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long arg3) {
                final MagazineInfo item = (MagazineInfo) parent.getAdapter().getItem(position);
                // A mature item shows a checkbox dialog when warnings are enabled; otherwise it
                // opens directly, like any other item.
                if (item.isMatureContent()) {
                    if (AppPreferences.shouldShowContentWarning(getActivity())) {
                        Resources res = getResources();
                        DialogHelper.getInstance().showCheckboxDialog(getActivity(), true,
                                res.getString(R.string.mature_content_title),
                                res.getString(R.string.mature_content_message),
                                res.getString(R.string.mature_content_positive),
                                res.getString(R.string.mature_content_negative),
                                new DialogHelper.OnCheckedListener() {

                                    // A ticked box turns future warnings off, and the item opens
                                    // either way.
                                    @Override
                                    public void onChecked(boolean isChecked) {
                                        if (isChecked) {
                                            setAdultContentAllowed(getActivity());
                                        }
                                        openItem(item);
                                    }
                                }, new DialogHelper.OnCheckedConfirmListener() {

                                    // This path opens nothing. It turns parental control on and
                                    // publishes a refresh event, which reaches update and strips
                                    // mature magazines from the list.
                                    @Override
                                    public void onCheckedConfirm(boolean isChecked) {
                                        if (isChecked) {
                                            setAdultContentAllowed(getActivity());
                                        }
                                        AppPreferences.setParentalControl(getActivity(), true);
                                        AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.EVENT_REFRESH, null));
                                    }
                                });
                    } else {
                        openItem(item);
                    }
                } else {
                    openItem(item);
                }
            }
        });
        resultGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. For example, with 9 items loaded, a first
                // visible index of 3 and 6 visible gives 3 + 6 = 9, so the next page is requested.
                // The loading guard inside each search stops repeats.
                if (firstVisibleItem + visibleItemCount == totalItemCount && hasMoreResults) {
                    // Only the three paged kinds continue, and only after a first page has filled
                    // the list.
                    if (contentType == ContentType.BOOK.getIntValue()
                            && results != null && results.size() > 0) {
                        searchBook(searchQuery);
                    } else if (contentType == ContentType.AUDIO.getIntValue()
                            && results != null && results.size() > 0) {
                        searchAudio(searchQuery);
                    } else if (contentType == ContentType.DISNEYBOOK.getIntValue()
                            && results != null && results.size() > 0) {
                        searchDisneyBook(searchQuery);
                    }

                }
            }
        });
    }

    /**
     * Bound in initViews with the other views; it shows the query title and is hidden once results
     * render.
     */
    private TextView statusText;
    /**
     * True while a page request is outstanding. Replies, failures and a new search clear it.
     */
    private boolean loading;
    /**
     * Generation counter compared by every reply; only the search button changes it.
     */
    private int searchId;

    /**
     * Safe to call before any search has run, since the dialog is created lazily.
     */
    private void hideProgress() {
        if (progressDialog == null)
            return;
        progressDialog.dismissDialog();
    }

    private void refreshAfterDismiss() {
        // Does nothing unless the spinner is at position 2. Positions depend on which catalog
        // sections exist.
        if (searchTypeSpinner.getSelectedItemPosition() != 2) return;

        boolean flag = false;
        if (quickActionListener != null) {
            quickActionListener.isNetworkAvailable();
            flag = true;
        }

        if (resultAdapter != null && flag) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty input only clears the loading flag. Otherwise the order is: show progress, build a
     * fresh adapter, then set contentType before starting the request, so views created for the
     * new rows use the matching class.
     */
    private void performSearch(String query) {
        if (query == null || query.isEmpty()) {
            loading = false;
            return;
        }

        searchQuery = query;

        showProgress();

        setupResultAdapter();

        searchType = searchTypeSpinner.getSelectedItem().toString();

        // The spinner label is matched against localized strings. The final else covers the
        // audiobook label and any other label.
        if (searchType.equals(getResources().getString(R.string.tab_search_magazine))) {
            contentType = ContentType.MAGAZINE.getIntValue();
            searchMagazine(query);
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("search", "search-magazine", query, getActivity());
        } else if (searchType.equals(getResources().getString(R.string.tab_search_book))) {
            contentType = ContentType.BOOK.getIntValue();
            searchBook(query);
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("search", "search-book", query, getActivity());
        } else if (searchType.equals(getResources().getString(R.string.tab_search_disneybook)) ) {
            contentType = ContentType.DISNEYBOOK.getIntValue();
            searchDisneyBook(query);
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("search", "search-disney", query, getActivity());
        } else { // audiobooks
            contentType = ContentType.AUDIO.getIntValue();
            searchAudio(query);
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("search", "search-audiobook", query, getActivity());
        }
    }

    /**
     * Called from onStart, so the listeners are set again each time the fragment starts.
     */
    private void setupListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // capture the search action key here
                boolean handled = false;
                // The keyboard search action goes through the button's click so both paths share
                // the same reset.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lastQuery = searchEditText.getText().toString();
                    setRecentSearchAdapter(searchEditText);
                    searchButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        setRecentSearchAdapter(searchEditText);

        // Order matters here. Clearing and notifying drops stale rows, resetting the flags reopens
        // paging, and incrementing searchId invalidates replies still in flight before the new
        // request starts.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear previous results
                if (results != null) {
                    results.clear();
                }

                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }

                loading = false;
                hasMoreResults = true;
                searchId++;

                lastQuery = searchEditText.getText().toString();
                setRecentSearchAdapter(searchEditText);

                performSearch(searchEditText.getText().toString());
            }
        });
        setRecentSearchAdapter(searchEditText);

        setupGridListeners();
    }

    /**
     * Adds labels in a fixed order (magazine, book, audiobook, Disney book), but only for sections
     * the selected catalog has. A catalog with only book and audio gives [book, audiobook], so
     * spinner positions vary from catalog to catalog.
     */
    private List<String> buildSearchTypes() {
        List<String> types = new ArrayList<>();
        CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

        if (catalog.getCatalogMagazine() != null) {
            types.add(getResources().getString(R.string.tab_search_magazine));
        }
        if (catalog.getCatalogBook() != null) {
            types.add(getResources().getString(R.string.tab_search_book));
        }
        if (catalog.getCatalogAudio() != null) {
            types.add(getResources().getString(R.string.tab_search_audiobook));
        }
        if (catalog.getCatalogDisneyBooks() != null) {
            types.add(getResources().getString(R.string.tab_search_disneybook));
        }
        return types;
    }

    /**
     * Filters in place and keeps order, so the existing adapter stays bound to the same list
     * object.
     */
    private void removeMatureContent() {
        List<MagazineInfo> tmp = new ArrayList<>();
        for (MagazineInfo magaInfo : results) {
            if (!magaInfo.isMatureContent()) {
                tmp.add(magaInfo);
            }
        }

        results.clear();
        results.addAll(tmp);
    }

    /**
     * One dialog is created lazily and reused. Cancelling it cancels every pending request in the
     * SpiceManager.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new AutoDismissDialog(getActivity());
        }
        progressDialog.showWithCancelListener(true, getResources().getString(R.string.loading),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        spiceManager.cancelAllRequests();
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Views are rebuilt if the grid has not been bound yet, so that setting the column count
        // does not fail.
        if (resultGrid == null) {
            initViews();
        }

        resultGrid.setNumColumns(getResources().getInteger(R.integer.search_grid_columns));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Picks a frameless theme by API level; setStyle must run before super.show creates the
        // dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Pre Honeycomb
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            // Honeycomb+
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        // The manager is started only once, even though onStart can run several times.
        if (spiceManager != null && !spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        sessionTracker.start(getContext());
        getActivityTracker().trackScreen("Search");
        setupListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        sessionTracker.stop();
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        if (!(arg1 instanceof AnalyticEvent)) {
            return;
        }
        AnalyticEvent event = (AnalyticEvent) arg1;
        if (event.getType() == AnalyticEvent.EVENT_REFRESH) {
            if (AppPreferences.isParentalControlOn(getActivity())) {
                onAnalyticsUpdate();
            }
        }
    }

    @Override protected String getScreenName() {
        return "search";
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads the live edit box text, which may differ from the last searched query, and passes
        // it with the type used by the last search. refreshAfterDismiss then runs before the base
        // class dismisses.
        FragmentTabs.isAppInForeground = false;
        String query = searchEditText.getText().toString();
        onDismissSearch(query, searchType);

        refreshAfterDismiss();

        super.onDismiss(dialog);
    }

    public abstract void onDismissSearch(String query, String searchType);

    /**
     * Moves a repeated query to the end instead of duplicating it. For example, stored
     * ["a","b","c"] with lastQuery "b" becomes ["a","c","b"]. The list has no size limit.
     */
    public void saveRecentSearch() {
        ArrayList<String> recentSearches = new ArrayList<>();
        recentSearches.addAll(loadRecentSearches());

        int found = -1;

        for (int i = 0; i < recentSearches.size(); i++) {
            String search = recentSearches.get(i);
            if (search.equals(lastQuery)) {
                found = i;
                break;
            }
        }

        if (found != -1) {
            try {
                recentSearches.remove(found);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        recentSearches.add(lastQuery);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // The list is stored as the JSON array's string form, and the remember flag is set
        // alongside it.
        prefsEditor.putString(recentSearchesKey, "" + new JSONArray(recentSearches));
        prefsEditor.putBoolean(rememberSearchKey, true);

        prefsEditor.apply();
    }

    /**
     * Rebuilds the suggestion adapter from preferences on every call, so a newly saved query
     * appears at once. It is skipped once the activity is gone or finishing.
     */
    private void setRecentSearchAdapter(AutoCompleteTextView searchBar) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            ArrayList<String> temp = new ArrayList<>();
            temp.addAll(loadRecentSearches());
            searchBar.setAdapter(new SearchSuggestionAdapter(getActivity(), temp));
        }
    }

    public ArrayList<String> loadRecentSearches() {
        ArrayList<String> recentSearches = new ArrayList<>();
        String jsonText = prefs.getString(recentSearchesKey, "");
        try {
            // When nothing is stored, or the stored text is not a JSON array, parsing throws, the
            // exception is printed, and the method returns whatever was collected, which is an
            // empty list.
            JSONArray jsonArray = new JSONArray(jsonText);
            for (int i = 0; i < jsonArray.length(); i++) {
                recentSearches.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recentSearches;
    }
}
