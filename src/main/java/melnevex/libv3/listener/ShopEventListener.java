/*
 * Declares a broad set of shop screen events. These cover attach and detach, paging and scrolling,
 * and load states from loading through empty or error. They also cover taps on tabs, widgets,
 * books and tags, search, swipe and menu changes, follow and share, and resume or pause. The eight
 * click methods from onTitleClick to onBannerClick share one signature of item view, url, header
 * and position, so a single implementation can route all of them the same way.
 */
package melnevex.libv3.listener;

import android.view.View;

import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;

public interface ShopEventListener {
    void onAttach();
    void onDetach();

    void onNextPage();
    void onPreviousPage();
    void onPageChanged();
    void onScrollTop();

    void onRetry();
    void onRefreshStart();
    void onEmpty();
    void onLoading();
    void onLoaded();
    void onErrorShown();

    void onTabSelected(int position);
    void onWidgetClick(WidgetInfo info, int position);
    void onBookClick(BookInfo info, int position);
    void onTagClick(String url);
    void onSearchOpen();
    void onCloseSearch();

    void onSwipeStart();
    void onSwipeEnd();
    void onShowMenu();
    void onHideMenu();
    void onMoreClick();
    void onScrolled(int index, int position);

    void onTitleClick(View itemView, String url, String header, int position);
    void onImageClick(View itemView, String url, String header, int position);
    void onLikeClick(View itemView,String url, String header, int position);
    void onCommentClick(View itemView,String url, String header, int position);
    void onPriceClick(View itemView,String url, String header, int position);
    void onCoverClick(View itemView,String url, String header, int position);
    void onActionClick(View itemView,String url, String header, int position);
    void onBannerClick(View itemView, String url, String header, int position);

    void onFollowToggle(String userId, boolean followed);
    void onShareClick(String url, String header, int position);

    void onResume();
    void onPause();
}
