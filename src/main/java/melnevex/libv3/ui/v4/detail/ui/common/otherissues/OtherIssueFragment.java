/*
 * Shows the secondary shelves on a product detail screen: a horizontal "also bought" strip, and a
 * tabbed list that holds back issues for magazines and newspapers or same-author titles for other
 * types, plus related books for book-like types. newInstance stores the content type and codes.
 * onViewCreated binds the views and click handlers, then onActivityCreated starts the requests in
 * loadData. Each request callback fills one of three list fields and redraws through
 * showAlsoBought or showList. showList first runs updateTabs, so tab visibility reflects both
 * lists as they stand at that moment. Requests go through a spice manager that is started in
 * onStart and stopped in onStop.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.storage.AppPreferences;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueInfo;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueList;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueResult;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueList;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.data.BackIssueData;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.data.BookOtherIssueData;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.data.IssueData;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.data.OtherIssueData;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.list.OtherIssuesFragment;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.item.WrappedOtherIssueItem;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.discover.InfoDialog;

public class OtherIssueFragment extends BaseAnalyticsFragment {

    private static final String TAG = app.util.Logger.tagFor(OtherIssueFragment.class);
    private static final String KEY_ISSUE_CODE = "ARG_KEY_ISSUECODE";
    private static final String KEY_HEAD_CODE = "ARG_KEY_HEADCODE";
    private static final String KEY_AUTHORS_ID = "ARG_KEY_AUTHORS_ID";
    private static final String KEY_CONTENT_TYPE = "ARG_KEY_CONTENTTYPE";

    /**
     * Values for showList's type; back issue and same author both highlight tabBackIssue, whose
     * label bindViews switches by content type.
     */
    public static final int TYPE_BACK_ISSUE = 1;
    public static final int TYPE_SAME_AUTHOR = 2;
    public static final int TYPE_RELATED = 3;

    private LinearLayout sectionLayout;
    private LinearLayout listLayout;
    private LinearLayout alsoBoughtLayout;
    private LinearLayout tabLayout;
    private TextView tabMore;
    private TextView tabBackIssue;
    private TextView tabSameAuthor;
    private TextView tabRelated;

    /**
     * Runs the shop requests whose callbacks fill the list fields below; onStart and onStop tie
     * its running state to the fragment's started lifetime.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    /**
     * Reads the author id stored by newInstance; the key is only written when a non-null id was
     * given, so a missing id and missing arguments both yield -404.
     */
    private Integer getAuthorId() {
        if (getArguments() != null) {
            return getArguments().getInt(KEY_AUTHORS_ID, -404);
        }
        return -404;
    }

    /**
     * Result caches kept on the instance: the loaders for also-bought, back issues and related
     * books skip their request while their list is non-empty, so a second loadData on the same
     * instance redraws from these.
     */
    private List<DetailOtherIssueInfo> alsoBoughtInfos = new ArrayList<>();
    private List<IssueData> issueItems = new ArrayList<>();
    private List<IssueData> relatedItems = new ArrayList<>();

    /**
     * Restricts showList's type argument to the three constants at compile time; with source
     * retention nothing of it remains at run time.
     */
    @IntDef({TYPE_BACK_ISSUE, TYPE_SAME_AUTHOR, TYPE_RELATED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OtherIssueMarker {
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Runs after onViewCreated in the fragment lifecycle, so bindViews has already set every view
     * field the request callbacks will touch.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * Each tab handler first checks connectivity through LibraryUtils.ensureOnline and only then
     * swaps the list; tabBackIssue shows issueItems whichever loader filled it, back issues or
     * same-author titles, and tabSameAuthor gets no handler here.
     */
    private void bindClickListeners() {
        tabBackIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LibraryUtils.ensureOnline(getActivity())) {
                    showList(TYPE_BACK_ISSUE, issueItems);
                }
            }
        });

        tabRelated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LibraryUtils.ensureOnline(getActivity())) {
                    showList(TYPE_RELATED, relatedItems);
                }
            }
        });

        // Only magazines and newspapers get a More handler: it wraps every entry of issueItems as
        // a WrappedOtherIssueItem and opens them in a dialog hosting OtherIssuesFragment under the
        // back-issues title; other types hide the tab outright.
        if (getContentType() == ContentType.NEWSPAPER || getContentType() == ContentType.MAGAZINE) {
            tabMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LibraryUtils.ensureOnline(getActivity())) {
                        List<ShopItem> moreList = new ArrayList<>();
                        for (IssueData data : issueItems) {
                            moreList.add(new WrappedOtherIssueItem(data, getContentType()));
                        }
                        new InfoDialog(getContext(), OtherIssuesFragment.newInstance(moreList, getContentType()), getString(ResourceIds.StringIds.backIssues), null, false, true).show(getChildFragmentManager(), "");
                    }
                }
            });
        } else {
            tabMore.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragmentOtherIssue, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isStarted guard keeps a second onStart from starting the manager twice; onStop
        // mirrors it with shouldStop.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before listeners are attached because bindClickListeners dereferences
        // the tab fields.
        bindViews(view);
        bindClickListeners();
    }

    private ContentType getContentType() {
        // Falls back to BOOK when no content type was stored.
        return ContentType.parseType(getArguments().getInt(KEY_CONTENT_TYPE, ContentType.BOOK.getIntValue()));
    }

    /**
     * Up to three requests are issued: also-bought for BOOK, MAGAZINE and NEWSPAPER only; back
     * issues for magazines and newspapers or same-author titles for every other type; and related
     * books for BOOK, NOVEL and DISNEYBOOK. For a BOOK the same-author and related callbacks both
     * call showList, so whichever answers last decides which list is shown and which tab is
     * highlighted.
     */
    private void loadData() {

        loadAlsoBought(getHeadCode(), getIssueCode());
        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            loadBackIssues(getHeadCode());
        } else {
            loadIssuesByAuthor(getIssueCode(), getAuthorId());
        }

        if (getContentType() == ContentType.BOOK || getContentType() == ContentType.NOVEL || getContentType() == ContentType.DISNEYBOOK) {
            loadRelatedBooks(getIssueCode());
        }

    }

    private void bindViews(View view) {
        this.sectionLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.alsoBoughtSection);
        this.alsoBoughtLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.alsoBoughtContainer);
        this.tabLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.otherIssueTabs);
        this.listLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.otherIssueListContainer);
        this.tabMore = (TextView) view.findViewById(ResourceIds.ViewIds.tabMore);
        this.tabRelated = (TextView) view.findViewById(ResourceIds.ViewIds.tabRelated);
        this.tabBackIssue = (TextView) view.findViewById(ResourceIds.ViewIds.tabBackIssue);
        this.tabSameAuthor = (TextView) view.findViewById(ResourceIds.ViewIds.tabSameAuthor);
        // Magazines and newspapers label this tab as back issues; every other type reuses it as
        // the same-author tab, matching what loadData puts into issueItems.
        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            this.tabBackIssue.setText(getString(ResourceIds.StringIds.backIssues));
        } else {
            this.tabBackIssue.setText(getString(ResourceIds.StringIds.sameAuthor));
        }
    }

    /**
     * The click listener is set directly on the instance rather than in the arguments bundle, and
     * the author id is stored only when non-null so getAuthorId can fall back.
     */
    public static OtherIssueFragment newInstance(@NonNull String issuedCode, @Nullable Integer authorsId, @Nullable String headCode, @NonNull ContentType contentType, common.concurrent.task.BackgroundTask.ResultCallback<IssueData> itemClickListener) {
        Bundle args = new Bundle();
        OtherIssueFragment fragment = new OtherIssueFragment();
        fragment.setItemClickListener(itemClickListener);
        args.putString(KEY_ISSUE_CODE, issuedCode);
        args.putString(KEY_HEAD_CODE, headCode);
        args.putInt(KEY_CONTENT_TYPE, contentType.getIntValue());
        if (authorsId != null) {
            args.putInt(KEY_AUTHORS_ID, authorsId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void loadBackIssues(String headCode) {
        // A non-empty issueItems means an earlier load on this instance succeeded, so the list is
        // redrawn without a new request.
        if (!org.springframework.util.CollectionUtils.isEmpty(issueItems)) {
            showList(TYPE_BACK_ISSUE, issueItems);
            return;
        }
        BaseRestRequest builder = AlacarteClientService.INSTANCE.getShopApi().requestBackIssue(headCode, 0, 100);
        spiceManager.execute(builder, new RequestListener<DetailBackIssueResult>() {
            @Override
            public void onRequestSuccess(DetailBackIssueResult response) {
                // A null response or an empty item list leaves the current list and tabs
                // untouched; only a non-empty result replaces issueItems, which is cleared first
                // so repeated loads do not append duplicates.
                if (response != null && response.getData() != null) {
                    if (!org.springframework.util.CollectionUtils.isEmpty(((DetailBackIssueList) response.getData()).getItems())) {
                        app.util.Logger.debug(TAG, response.toString());
                        issueItems.clear();
                        for (DetailBackIssueInfo issueInfo : ((DetailBackIssueList) response.getData()).getItems()) {
                            issueItems.add(new BackIssueData(issueInfo));
                        }
                        showList(TYPE_BACK_ISSUE, issueItems);
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                app.util.Logger.error(TAG, spiceException.toString());
                issueItems.clear();
                showList(TYPE_BACK_ISSUE, issueItems);
            }
        });
    }

    /**
     * Unlike the other two list loaders this one has no cache check, so each loadData call sends
     * the request again; results land in the same issueItems field as back issues and are shown as
     * TYPE_SAME_AUTHOR.
     */
    private void loadIssuesByAuthor(String issueCode, int authorId) {
        BaseRestRequest builder = AlacarteClientService.INSTANCE.getShopApi().requestIssueByAuthor(issueCode, authorId, getContentType());
        spiceManager.execute(builder, new RequestListener<DetailOtherIssueResult>() {
            @Override
            public void onRequestSuccess(DetailOtherIssueResult response) {
                if (response != null && response.getData() != null) {
                    if (!org.springframework.util.CollectionUtils.isEmpty(((DetailOtherIssueList) response.getData()).getItems())) {
                        app.util.Logger.debug(TAG, response.toString());
                        issueItems.clear();
                        for (DetailOtherIssueInfo otherIssueInfo : ((DetailOtherIssueList) response.getData()).getItems()) {
                            issueItems.add(new BookOtherIssueData(otherIssueInfo));
                        }
                        showList(TYPE_SAME_AUTHOR, issueItems);
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failure is only logged, so whatever the tab area showed before stays as it is.
                app.util.Logger.error(TAG, spiceException.toString());
            }
        });
    }

    private void loadRelatedBooks(String issueCode) {
        // Same cache rule as for back issues: related items already held on this instance are
        // redrawn without a request.
        if (!org.springframework.util.CollectionUtils.isEmpty(relatedItems)) {
            showList(TYPE_RELATED, relatedItems);
            return;
        }

        BaseRestRequest builder = AlacarteClientService.INSTANCE.getShopApi().requestRelatedBook(issueCode);
        spiceManager.execute(builder, new RequestListener<DetailOtherIssueResult>() {
            @Override
            public void onRequestSuccess(DetailOtherIssueResult response) {
                //update data
                if (response != null && response.getData() != null) {
                    // An empty or missing result leaves relatedItems and the tabs as they were.
                    if (!org.springframework.util.CollectionUtils.isEmpty(((DetailOtherIssueList) response.getData()).getItems())) {
                        app.util.Logger.debug(TAG, response.toString());
                        relatedItems.clear();
                        for (DetailOtherIssueInfo otherIssueInfo : ((DetailOtherIssueList) response.getData()).getItems()) {

                            relatedItems.add(new BookOtherIssueData(otherIssueInfo));
                        }
                        showList(TYPE_RELATED, relatedItems);
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                app.util.Logger.error(TAG, spiceException.toString());
            }
        });
    }

    /**
     * Only BOOK, MAGAZINE and NEWSPAPER have an also-bought request; for any other type builder
     * stays null and nothing is requested or shown. Both requests pass the parental-control
     * preference, and the magazine one also needs the head code and content type.
     */
    private void loadAlsoBought(@Nullable String headCode, @NonNull String issueCode) {
        if (!alsoBoughtInfos.isEmpty()) {
            showAlsoBought(alsoBoughtInfos);
            return;
        }
        BaseRestRequest builder = null;
        if (getContentType() == ContentType.BOOK) {
            builder = AlacarteClientService.INSTANCE.getShopApi().requestBookDetailUserAlsoBought(issueCode, AppPreferences.isParentalControlOn(getActivity()));
        } else if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            builder = AlacarteClientService.INSTANCE.getShopApi().requestMagazineUserAlsoBought(headCode, issueCode, AppPreferences.isParentalControlOn(getActivity()), getContentType());
        }

        if (builder == null) return;
        spiceManager.execute(builder, new RequestListener<DetailOtherIssueResult>() {
            @Override
            public void onRequestSuccess(DetailOtherIssueResult response) {
                if (response != null && response.getData() != null && ((DetailOtherIssueList) response.getData()).getItems() != null) {
                    // Items are appended rather than replaced; the early return above means a
                    // request is only made while this list is empty.
                    alsoBoughtInfos.addAll(((DetailOtherIssueList) response.getData()).getItems());
                    showAlsoBought(alsoBoughtInfos);
                    app.util.Logger.debug("UserAlsoBoughtRequest", "success");
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                app.util.Logger.info(TAG, spiceException.toString());
            }
        });
    }

    private String getHeadCode() {
        if (getArguments() != null) {
            // Bundle.getString returns the default both for an absent key and for a stored null,
            // so a null headCode passed to newInstance comes back here as an empty string.
            return getArguments().getString(KEY_HEAD_CODE, "");
        }
        return "";
    }

    private String getIssueCode() {
        if (getArguments() != null) {
            return getArguments().getString(KEY_ISSUE_CODE, "");
        }
        return "";
    }

    /**
     * Receives the IssueData of any tapped item, from both the also-bought strip and the tab list;
     * it is set only through newInstance.
     */
    private common.concurrent.task.BackgroundTask.ResultCallback<IssueData> itemClickListener;

    private void setItemClickListener(common.concurrent.task.BackgroundTask.ResultCallback<IssueData> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Builds a fresh strip on every call and replaces the container's children, so repeated calls
     * never stack strips; an empty or null list hides the whole section instead.
     */
    private void showAlsoBought(List<DetailOtherIssueInfo> alsoBoughtList) {
        if (!org.springframework.util.CollectionUtils.isEmpty(alsoBoughtList)) {
            List<IssueData> items = new ArrayList<>();
            for (DetailOtherIssueInfo info : alsoBoughtList) {
                items.add(new OtherIssueData(info));
            }

            OtherIssueRecyclerView v = new OtherIssueRecyclerView(getContext()) {
                @Override
                public void onItemClick(View view, IssueData data) {
                    itemClickListener.onResult(data);
                }
            };

            v.setInfo(items, getContentType());
            sectionLayout.setVisibility(View.VISIBLE);
            alsoBoughtLayout.setVisibility(View.VISIBLE);
            alsoBoughtLayout.removeAllViews();
            alsoBoughtLayout.addView(v);

            sectionLayout.requestLayout();
            alsoBoughtLayout.requestLayout();
            sectionLayout.invalidate();
            alsoBoughtLayout.invalidate();
        } else {
            sectionLayout.setVisibility(View.GONE);
        }


    }

    /**
     * updateTabs runs first so tab visibility matches both lists as they are now; then the active
     * tab is drawn at full opacity and the other at half. For example, a related-books result
     * gives tabRelated alpha 1 and tabBackIssue alpha 0.5. The old list view is removed before the
     * new one is added, so listLayout holds a single list.
     */
    private void showList(@OtherIssueMarker int type, List<IssueData> users) {
        updateTabs();
        if (type == TYPE_BACK_ISSUE || type == TYPE_SAME_AUTHOR) {
            tabBackIssue.setAlpha(1f);
            tabRelated.setAlpha(.5f);
        } else {
            tabBackIssue.setAlpha(.5f);
            tabRelated.setAlpha(1f);
        }
        listLayout.removeAllViews();

        OtherIssueRecyclerView v = new OtherIssueRecyclerView(getContext()) {
            @Override
            public void onItemClick(View view, IssueData data) {
                itemClickListener.onResult(data);
            }
        };
        v.setInfo(users, getContentType());
        listLayout.addView(v);
    }

    /**
     * Picks tab visibility from which of relatedItems and issueItems are non-empty: both shows
     * every tab, only related shows just tabRelated, only issueItems shows tabBackIssue, and
     * neither hides the whole row.
     */
    private void updateTabs() {
        boolean relatedEmpty = org.springframework.util.CollectionUtils.isEmpty(relatedItems);
        boolean resultEmpty = org.springframework.util.CollectionUtils.isEmpty(issueItems);
        tabLayout.setVisibility(View.VISIBLE);

        if (!relatedEmpty && !resultEmpty) {
            tabRelated.setVisibility(View.VISIBLE);
            tabBackIssue.setVisibility(View.VISIBLE);
            tabSameAuthor.setVisibility(View.VISIBLE);
            tabMore.setVisibility(View.VISIBLE);
        } else if (!relatedEmpty) {
            tabRelated.setVisibility(View.VISIBLE);
            tabSameAuthor.setVisibility(View.GONE);
            tabBackIssue.setVisibility(View.GONE);
            tabMore.setVisibility(View.GONE);
        } else if (!resultEmpty) {
            tabBackIssue.setVisibility(View.VISIBLE);
            tabSameAuthor.setVisibility(View.GONE);
            tabRelated.setVisibility(View.GONE);
            tabMore.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            tabSameAuthor.setVisibility(View.GONE);
        }

        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            tabMore.setVisibility(View.VISIBLE);
        } else {
            tabMore.setVisibility(View.GONE);
        }

        // the more tab always ends up hidden
        tabMore.setVisibility(View.GONE);
    }

}
