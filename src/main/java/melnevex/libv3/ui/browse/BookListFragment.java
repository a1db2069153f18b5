/*
 * Hosts a book list inside a fragment. When built with a preset view, it inflates its layout once
 * and puts that view into a preset container. showBookList then swaps a FeaturedWidgetFragment
 * into the book list container. The fragment keeps a reference to that list so setRefreshing can
 * forward to it and removeBookList can take it out.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.service.shop.WidgetInfo;

public class BookListFragment extends Fragment {
    private LinearLayout container;
    private View rootView;
    private Fragment childFragment;
    private FeaturedWidgetFragment listFragment;
    private WidgetActionListener shopListener;
    private View presetView;

    public BookListFragment() {
    }

    public BookListFragment(View presetView) {
        this.presetView = presetView;
    }

    private void attachPresetView() {
        container = (LinearLayout) rootView.findViewById(ViewIds.preset_container);
        container.addView(presetView);
    }

    /**
     * Requires a list shown by showBookList and not yet removed, because listFragment is null
     * before the first show and after a removal.
     */
    public void setRefreshing(boolean isRefreshing) {
        listFragment.updateFollowState(isRefreshing);
    }

    public void showBookList(List<WidgetInfo> subList, WidgetInfo widgetInfo, final String widgetId, final int subtype, int pageId, int position, WidgetActionListener shopListener, WidgetInfo preWidget) {
        this.shopListener = shopListener;
        // The list is built as book content with the boolean argument false. Using replace rather
        // than add means a second call swaps out the earlier list in the same container.
        listFragment = new FeaturedWidgetFragment(subList, widgetInfo, widgetId, ContentType.BOOK.getIntValue(), subtype, false, shopListener, position);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(ViewIds.book_list_container, listFragment, "fragmentbooktag");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public boolean removeBookList() {
        // Returns true only when a list was present and got removed. Clearing listFragment makes a
        // second call return false.
        if (listFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(listFragment);
            transaction.commit();
            listFragment = null;
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a preset view, the layout is inflated only on the first call and reused afterwards,
        // so the preset view is added to its container once. Without one, null is returned and the
        // fragment has no view of its own.
        if (presetView != null) {
            if (rootView != null)
                return rootView;
            rootView = inflater.inflate(LayoutIds.fragment_book_list, container, false);
            attachPresetView();
            return rootView;
        }
        return presetView;
    }
}
