/*
 * Shows a paged grid of Disney book titles from the catalog service, reusing ExploreListFragment
 * for views, sort buttons and item display. newInstance stores a row position and a link URL in
 * the arguments, and onCreate reads them back. loadPage has two paths. When no filter is set and
 * the row position is nonzero, it reuses the preloaded magazineList and stops paging. Otherwise it
 * requests the next page, using the current item count as the offset, and converts each returned
 * entry into a MagazineInfo for onDataLoaded. The grid's scroll listener calls loadPage, gated by
 * the shared loading, endReached and lastLoadedCount fields.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.ListMetaDisneybookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaDisneybookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaDisneybookInfo;
import melnevex.libv3.catalog.CatalogStore;

public class DisneybookExploreFragment extends ExploreListFragment {
    /**
     * A nonzero value together with an empty filterId means the list comes from magazineList
     * instead of the network; 0 is used when the argument is missing.
     */
    private int rowPosition;
    private String linkUrl = "";

    public static DisneybookExploreFragment newInstance(int rowPosition, String linkUrl) {
        DisneybookExploreFragment result = new DisneybookExploreFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LINK_URL_KEY, linkUrl);
        bundle.putInt(ROW_POSITION_KEY, rowPosition);
        result.setArguments(bundle);
        return result;
    }

    @Override
    protected boolean loadPage() {
        progressBar.setVisibility(View.VISIBLE);
        // A preloaded row is shown once, with titles matched against magazineList, and paging
        // stops. Returning false tells onSortButtonClicked to sort the shown items locally instead
        // of waiting for a response.
        if (isRowPending() && rowPosition != 0) {
            onDataLoaded(magazineList.getList(), isRowPending());
            if (getSortOrder().contains(" desc")) {
                dateButton.setSelected(false);
            } else if (getSortOrder().contains("")) {
                dateButton.setSelected(true);
            }
            endReached = true;
            return false;
        }

        // Falls back to an empty string when no catalog or no country code is selected.
        String countryCode = CatalogStore.getInstance().getSelectedCatalog() != null &&
                CatalogStore.getInstance().getSelectedCatalog().getCountryCode() != null ? CatalogStore.getInstance().getSelectedCatalog().getCountryCode() : "";

        // The offset is the number of items already loaded, so with PAGE_SIZE 30 the third page is
        // requested at offset 60 with size 30.
        getRequestService().requestMetaDisneybook2(AppConfig.getInstance().getDeviceId(), filterId, categoryId, getAllItems().size() + "", PAGE_SIZE + "", countryCode, isMatureEnabled(), getSortOrder(), new ResultCallback<MetaDisneybookCore>() {
            @Override
            public void onRequestSuccess(MetaDisneybookCore data) {
                if (getSortOrder().contains(" desc")) {
                    dateButton.setSelected(true);
                }
                ListMetaDisneybookInfo result = (ListMetaDisneybookInfo) data.getData();
                List<MetaDisneybookInfo> metaDisneybooks = result.getList();
                // An empty page ends paging; the empty view replaces the grid only if nothing has
                // been displayed so far.
                if (metaDisneybooks.isEmpty()) {
                    loading = false;
                    endReached = true;
                    progressBar.setVisibility(View.GONE);
                    if (displayedItems.size() == 0) {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ArrayList<MagazineInfo> items = new ArrayList<MagazineInfo>();
                    for (MetaDisneybookInfo metaDisneybookInfo : metaDisneybooks) {
                        items.add(metaDisneybookInfo.toDisneyBooksInfo());
                    }
                    // Passing isRowPending() here is false on this path, because a preloaded row
                    // never reaches the network request, so pages are not title-matched.
                    onDataLoaded(items, isRowPending());
                    loading = false;
                }
            }

            @Override
            public void onRequestFailure(ErrorData error) {
                // Clearing the flag and lastLoadedCount lets the next scroll to the bottom try
                // again at the same item count.
                loading = false;
                lastLoadedCount = -1;
                progressBar.setVisibility(View.GONE);
            }
        });

        // True means results arrive later through the callback, so callers must not sort yet.
        return true;
    }

    @Override
    protected void updateSortButtons(boolean desc) {
        super.updateSortButtons(desc);
        // A descending order leaves the date button unselected, and an ascending one selects it.
        if (desc) {
            dateButton.setSelected(false);
        } else {
            dateButton.setSelected(true);
        }
    }

    /**
     * Holds only for a preloaded row: filterId has been set to an empty value and the row position
     * is nonzero.
     */
    protected boolean isRowPending() {
        return filterId.isEmpty() && rowPosition != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowPosition = getArguments().getInt(ROW_POSITION_KEY, 0);
        linkUrl = getArguments().getString(LINK_URL_KEY);
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.DISNEYBOOK;
    }

    @Override
    protected String getLinkUrl() {
        // A missing argument becomes an empty string and is stored, so later calls and the
        // analytics dimension never see null.
        if (linkUrl == null) {
            linkUrl = "";
        }
        return linkUrl;
    }

    @Override
    protected boolean hasSortOptions() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (endReached)
                    return;
                if (loading)
                    return;
                // Request the next page once the last item is visible
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // Example: first visible 20 plus 10 visible equals 30 of 30 total. That fires
                    // one load and records 30, so repeated scroll callbacks at the same count do
                    // not request again until the failure handler resets the value to -1.
                    if (lastLoadedCount != lastItem) {
                        lastLoadedCount = lastItem;
                        loading = true;

                        loadPage();
                    }
                }
            }
        });
    }

    /**
     * Sort changes go to the server, so each sort click clears the lists and reloads from offset
     * 0.
     */
    @Override
    protected boolean sortsLocally() {
        return false;
    }

}
