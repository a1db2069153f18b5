/*
 * Fills a wish-list grid for books or magazines from a paged web service and opens an item's link
 * when it is tapped. initViewsHook connects the grid to an adapter that reads the inherited items
 * list. It also adds a scroll listener that requests the next page when the end is reached, using
 * the hasLoaded flag so each page is requested only once. loadBook and loadMagazine fetch the
 * first 48 entries with the user's access token and the parental-control setting. They then switch
 * between the empty view and the grid and pass the results to setItems.
 */
package melnevex.libv3.wishlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.Observable;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.AppPreferences;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.SingleActionListener;
import melnevex.libv3.service.shop.GetUserWishBookInfoResult;
import melnevex.libv3.service.shop.GetUserWishMagazineInfoResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseWishlistFragment;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;
import melnevex.libv3.utilities.DeepLinkHandler;

public class WishListFragment extends BaseWishlistFragment<WidgetInfo> {


    /**
     * Android rebuilds fragments through the no-argument constructor; this one defaults to book
     * content with no tab callbacks.
     */
    public WishListFragment() {
        this(ContentType.BOOK.getIntValue(), null);
    }

    public WishListFragment(int contentType , TabCallbacks callbacks) {
        super(contentType , callbacks);
    }


    /**
     * Returns false when the result is null, when its sub-widget list is null, or when reading
     * them throws; an empty list still counts as true.
     */
    private boolean hasSubWidgets(WidgetRequestResult object)
    {
        try
        {
            if(object.getResult() == null)return false;
            List<WidgetInfo> subwidgets = object.getResult().getSubListSubwidgets();
            if(subwidgets == null)return false;
            return true;
        }catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    protected void initViewsHook() {
        super.initViewsHook();

        GridView gridview = (GridView) rootView.findViewById(ResourceIds.ViewIds.wishlistGrid);

        gridview.setAdapter(adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                // The count comes from the inherited items list, not the adapter's own storage,
                // and it is 0 until items are set.
                return items == null ? 0 : items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled convertView is reused as it is and only rebound; a new
                // FeatureBookItemView is built only when there is nothing to recycle.
                FeatureBookItemView itemView = (FeatureBookItemView) (convertView == null ? new FeatureBookItemView(getActivity(), spiceManager, loader, contentType) : convertView);
                itemView.setInfo(new WidgetInfoItem(items.get(position), contentType));
                itemView.setPositionInfo(position);
                return itemView;

            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The whole list and the tapped position are passed along with the item's link and
                // mature flag, so the handler gets the item's context within the list, not just
                // one entry.
                DeepLinkHandler.openWidgets(items.get(position).getLinkUrl(),items ,position ,getActivity() ,spiceManager ,contentType ,items.get(position).isMatureContent());
            }
        });

        FragmentTabs.getInstance().addScrollListener(gridview, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With an empty grid, all three values are 0, so without this return the
                // end-of-list test would pass and request a page at once.
                if(firstVisibleItem+visibleItemCount == 0)
                    return;

                // reached the end of the list: load the next page
                if (firstVisibleItem + visibleItemCount == totalItemCount && !hasLoaded) {
                    hasLoaded = true;
                    onPageSelected(totalItemCount, 48);
                }
            }
        });
    }

    @Override
    public void setListener(SingleActionListener listener) {
        super.setListener(listener);
    }

    @Override
    protected void loadBook() {

        // Needs a logged-in session; the access token is read through the session, account and
        // token objects without null checks.
        String token = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        boolean isParental = false;
        // Parental control is treated as off when no app context is available.
        if(AppConfig.getInstance().getContext() != null) {
            isParental = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        }
        // Always asks for offset 0 and 48 entries, the same page size that the scroll listener
        // uses.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetUserWishBookInfo(0 , 48 , token ,2, isParental);
        spiceManager.execute(request, new RequestListener<GetUserWishBookInfoResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure, only the refresh indicator is stopped; the current items and view
                // are left as they are.
                stopRefresh(true);
            }

            @Override
            public void onRequestSuccess(GetUserWishBookInfoResult getUserWishBookInfoResult) {
                stopRefresh(true);
                // An empty result shows the empty state and leaves the items untouched; a
                // non-empty result shows the grid and replaces the items. When a refresh was
                // requested, the flag is cleared before the items are set.
                loading = true;
                if(getUserWishBookInfoResult.getResult().size() == 0){
                    showEmpty();
                }else{
                    showGrid();
                    if(requesting){
                        requesting = false;
                        setItems(getUserWishBookInfoResult.getResult());
                        stopRefresh(true);
                    }else{
                        setItems(getUserWishBookInfoResult.getResult());
                    }
                }
            }
        });

    }

    @Override
    protected void loadMagazine() {

        String token = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        boolean isParental = false;
        if(AppConfig.getInstance().getContext() != null) {
            isParental = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        }
        // Mirrors loadBook, using the magazine wish-list request with the same offset, page size,
        // token and parental flag.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetUserWishMagazineInfo(0 , 48 , token ,2, isParental);
        spiceManager.execute(request, new RequestListener<GetUserWishMagazineInfoResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                stopRefresh(true);
            }

            @Override
            public void onRequestSuccess(GetUserWishMagazineInfoResult getUserWishMagazineInfoResult) {
                stopRefresh(true);
                // Same handling as the book result: the empty view for zero entries, otherwise the
                // grid and the new items, with any pending refresh flag cleared.
                loading = true;
                if(getUserWishMagazineInfoResult.getResult().size() == 0){
                    showEmpty();
                }else{
                    showGrid();
                    if(requesting){
                        requesting = false;
                        setItems(getUserWishMagazineInfoResult.getResult());
                        stopRefresh(true);
                    }else{
                        setItems(getUserWishMagazineInfoResult.getResult());
                    }
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data){
        super.update(observable,data);
    }

}
