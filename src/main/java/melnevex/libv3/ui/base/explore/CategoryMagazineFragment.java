/*
 * Loads the shared magazine list from SeeAllMagazineCache and narrows it in two passes before
 * handing it to onDataLoaded. The first pass keeps magazines whose category ids include filterId,
 * or all of them when filterId is empty or "-1". The second pass keeps only those from the
 * selected catalog's country. newInstance stores the row position and link URL in the arguments,
 * and onCreate reads them back, so the fragment must be built through newInstance. Results arrive
 * only in the asynchronous callback: loadPage returns true as soon as the listener is registered.
 */
package melnevex.libv3.ui.base.explore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.catalogapi.meta.ListMetaMagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.libv3.magazine.SeeAllMagazineCache;
import melnevex.libv3.catalog.CatalogStore;

public class CategoryMagazineFragment extends ExploreListFragment {
    private int rowPosition;
    private String linkUrl = "";

    public static CategoryMagazineFragment newInstance(int rowPosition, String linkUrl) {
        CategoryMagazineFragment fragment = new CategoryMagazineFragment();
        Bundle args = new Bundle();
        args.putString("link_url", linkUrl);
        args.putInt("row_position", rowPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean loadPage() {
        // The listener is the only route by which data reaches the list. Success filters and
        // displays the data; failure only hides the loading indicator.
        SeeAllMagazineCache.getInstance().refresh(getRequestService()).setListener(new ResultCallback<MetaMagazineCore>() {
            @Override
            public void onRequestSuccess(MetaMagazineCore result) {

                dateButton.setSelected(true);

                ListMetaMagazineInfo magList = result.getData();
                List<MetaMagazineInfo> listItem = new ArrayList<>();
                listItem.addAll(magList.getList());
                // With an empty source list the callback leaves at once, without touching the
                // progress bar, the toast or onDataLoaded.
                if (listItem.isEmpty()) {
                    return;
                }

                List<MetaMagazineInfo> listMagCategory = new ArrayList<>();

                // Empty or "-1" means no category filter. Otherwise each magazine is added at most
                // once, because the inner loop breaks on the first match. For example, filterId
                // "12" keeps a magazine with ids ["3","12"] once and drops one with ["3"] or with
                // a null id list.
                if (TextUtils.isEmpty(filterId) || "-1".equals(filterId)) {
                    listMagCategory.addAll(listItem);
                } else {
                    if (listItem.size() > 0) {
                        for (int i = 0; i < listItem.size(); i++) {
                            List<String> listCat = listItem.get(i).getCategoryIdsList();
                            if (listCat != null && listCat.size() > 0) {
                                for (String str : listCat) {
                                    if (str.equals(filterId)) {
                                        listMagCategory.add(listItem.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // When no magazine matches, the indicator is hidden. The toast appears only if
                // nothing is displayed yet, so a list already on screen is left as it was.
                if (listMagCategory.isEmpty()) {
                    CategoryMagazineFragment.this.progressBar.setVisibility(View.GONE);
                    if (CategoryMagazineFragment.this.displayedItems.size() == 0) {
                        Toast.makeText(CategoryMagazineFragment.this.getActivity(), "There is no items found.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                }


                List listFilter = new ArrayList<>();

                // Only magazines from the selected catalog's country are shown
                String countryCode = CatalogStore.getInstance().getSelectedCatalog() != null ? CatalogStore.getInstance().getSelectedCatalog().getCountryCode() : "";
                // With no selected catalog, countryCode is "". TextUtils.equals then matches only
                // magazines whose country code is also "", and never one whose code is null.
                for (MetaMagazineInfo magCat : listMagCategory) {
                    if (TextUtils.equals(countryCode, magCat.getCountryOfOriginCode())) {
                        listFilter.add(magCat.toMagazineInfo());
                    }
                }
                // The second argument is false only for row 0. For example, rowPosition 2 passes
                // true.
                onDataLoaded(listFilter, !(rowPosition == 0?true:false));
            }



            @Override
            public void onRequestFailure(ErrorData error) {
                // A failed request shows no message and leaves the displayed items as they were.
                CategoryMagazineFragment.this.hideLoading();
            }
        });
        return true;
    }

    @Override
    protected boolean sortsLocally() {
        return true;
    }

    @Override
    protected boolean hasSortOptions() {
        // The result is always true, whatever the category filter.
        if (isFilteredByCategory()) {
        }
        return true;
    }

    protected boolean isFilteredByCategory() {
        // True only when there is no filter text and the row is not the first one. For example,
        // filterId "" with rowPosition 3 gives true, and filterId "-1" gives false here, although
        // loadPage treats "-1" as "no filter".
        if (filterId.isEmpty() && rowPosition != 0) {
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment came from newInstance or the system
        // recreated it from those arguments.
        rowPosition = getArguments().getInt("row_position", 0);
        linkUrl = getArguments().getString("link_url");
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.MAGAZINE;
    }

    @Override
    protected String getLinkUrl() {
        // A missing "link_url" argument leaves linkUrl null, so it is turned into "" here and
        // callers never get null.
        if (linkUrl == null) {
            linkUrl = "";
        }
        return linkUrl;
    }
}
