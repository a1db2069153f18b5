/*
 * Shows a browse tab for books or magazines in which a two-entry spinner picks one of four server
 * lists: book authors, book publishers, magazine titles or magazine publishers. Picking an entry
 * sets page and calls the matching loader. The loader reuses a cached WidgetRequestResult when one
 * is held; otherwise it runs a spice request whose listener may cache the result and passes the
 * sub-widgets to populateList. Follow and unfollow actions go to the follow API and end in
 * onFollowResult. The loaders rely on the inherited flags finished, loading and refreshing, and on
 * progressBar, which onCreateView sets.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.account.UserFollowManager;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseWidgetFragment;

public class BrowseTabFragment extends BaseWidgetFragment<WidgetInfo> {
   /**
    * Cached responses, one per spinner entry. Each is null until a request or preload stores a
    * result; after that, the matching loader shows the cached result without sending a new
    * request.
    */
   private WidgetRequestResult bookAuthorResult;
   private WidgetRequestResult bookPublisherResult;
   private WidgetRequestResult magazineTitleResult;
   private WidgetRequestResult magazinePublisherResult;
   /**
    * Child fragment that shows the list. It is created on the first populateList call and reused
    * afterwards.
    */
   private BrowseWidgetAdapter listAdapter;
   protected ProgressBar progressBar;

   public BrowseTabFragment(int category, TabCallbacks callbacks) {
      super(category, callbacks);
   }

   /**
    * Stores the list in items, which onFollowResult indexes by position. The first call builds the
    * adapter fragment and places it in the book or magazine container chosen by category. Later
    * calls only hand the new data, category and page to that fragment, so the container is picked
    * only once.
    */
   private void populateList(List<WidgetInfo> data) {
      items = data;
      if (listAdapter == null) {
         listAdapter = new BrowseWidgetAdapter(data, category, page, widgetListener);
         FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
         if (category == ContentType.BOOK.getIntValue()) {
            transaction.replace(ResourceIds.ViewIds.book_browse_container, listAdapter);
         } else {
            transaction.replace(ResourceIds.ViewIds.magazine_browse_container, listAdapter);
         }
         transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
         transaction.commit();
      } else {
         listAdapter.setWidgets(data, category, page);
      }
   }

   /**
    * Sends a follow request for the widget on behalf of userId and hands the response to
    * onFollowResult with shouldFollow true and type 3, the value every author path uses.
    */
   private void followBookAuthor(final WidgetInfo widget, final boolean flag, final int position, int userId) {
      AppContext.getInstance().getApiRequest().loadFollowing(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
         @Override public void onResult(LoadResult<UserFollowInfo> result) {
            onFollowResult(result, widget, flag, true, position, 3);
         }
      }, widget.getId(), userId);
   }

   /**
    * When finished is false, a cached author result is shown at once and no request is sent.
    * Without a cache, the progress bar is shown unless a loading pass is already running. When
    * finished is true the cache check is skipped and a fresh request always goes out, without
    * showing progress.
    */
   private void loadBookAuthors() {
      if (!finished) {
         if (bookAuthorResult != null) {
            populateList(bookAuthorResult.getResult().getSubListSubwidgets());
            return;
         } else if (!loading) {
            showProgress();
         }
      }
      SpringAndroidSpiceRequest<WidgetRequestResult> spiceRequest = ObServiceContext.getInstance().requestBrowseBookAuthor();
      spiceManager.execute(spiceRequest, new RequestListener<WidgetRequestResult>() {
         // The progress bar is hidden first. Outside a refresh, the response is cached before the
         // code decides whether to show it.
         @Override public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
            progressBar.setVisibility(View.GONE);
            if (!finished) {
               bookAuthorResult = widgetRequestResult;
               // During a loading pass the response is shown only if the book authors entry is
               // still selected (book category, page 0). Otherwise it stays in the cache for the
               // next selection of that entry.
               if (loading) {
                  loading = false;
                  if (category == ContentType.BOOK.getIntValue() && page == 0) {
                     populateList(widgetRequestResult.getResult().getSubListSubwidgets());
                  }
               } else {
                  populateList(widgetRequestResult.getResult().getSubListSubwidgets());
                  // A direct author load also starts loadData to preload the other lists. Setting
                  // refreshing afterwards stops later author loads from preloading again.
                  if (!refreshing) {
                     loadData();
                     refreshing = true;
                  }
               }
            } else {
               // Refresh path: the new list replaces items and the adapter's list, and finished is
               // cleared so the next load takes the normal branch.
               items = widgetRequestResult.getResult().getSubListSubwidgets();
               listAdapter.setWidgetList(items);
               finished = false;
            }
         }

         // Failures hide the progress bar and leave the cache empty, so the next selection retries.
         @Override public void onRequestFailure(SpiceException e) {
            progressBar.setVisibility(View.GONE);
         }
      });
   }

   /**
    * Same as followBookAuthor, but through loadFollowCount and with type 4, the value the
    * publisher paths use; magazine follows also come through here.
    */
   private void followBookPublisher(final WidgetInfo widget, final boolean flag, final int position, int userId) {
      AppContext.getInstance().getApiRequest().loadFollowCount(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
         @Override public void onResult(LoadResult<UserFollowInfo> result) {
            onFollowResult(result, widget, flag, true, position, 4);
         }
      }, widget.getId(), userId);
   }

   /**
    * Same flow as loadBookAuthors for the publisher list. The cache field it reads is filled by
    * preloadBookPublishers, not by this listener.
    */
   private void loadBookPublishers() {
      if (!finished) {
         if (bookPublisherResult != null) {
            populateList(bookPublisherResult.getResult().getSubListSubwidgets());
            return;
         } else if (!loading) {
            showProgress();
         }
      }
      SpringAndroidSpiceRequest<WidgetRequestResult> spiceRequest = ObServiceContext.getInstance().requestBrowseBookPublisher();
      spiceManager.execute(spiceRequest, new RequestListener<WidgetRequestResult>() {
         public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
         }

         public void onRequestSuccess(WidgetRequestResult result) {
            if (!finished) {
               progressBar.setVisibility(View.GONE);
               if (loading) {
                  loading = false;
                  // During a loading pass the list is shown only if the book publishers entry
                  // (page 1) is still selected.
                  if (category == ContentType.BOOK.getIntValue() && page == 1) {
                     populateList(result.getResult().getSubListSubwidgets());
                  }
               } else {
                  populateList(result.getResult().getSubListSubwidgets());
               }
            } else {
               items = result.getResult().getSubListSubwidgets();
               listAdapter.setWidgetList(items);
               finished = false;
            }
         }
      });
   }

   /**
    * Sends an unfollow request for the widget and reports the response with shouldFollow false and
    * type 3.
    */
   private void unfollowBookAuthor(final WidgetInfo widget, final boolean flag, final int position, int userId) {
      AppContext.getInstance().getApiRequest().loadUnfollowAuthor(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
         @Override public void onResult(LoadResult<UserFollowInfo> result) {
            onFollowResult(result, widget, flag, false, position, 3);
         }
      }, widget.getId(), userId);
   }

   /**
    * Maps the spinner position to a page and a loader for each category. For example, on a book
    * tab position 1 sets page 1 and loads publishers, while on a magazine tab position 0 sets page
    * 0 and loads titles. Positions other than 0 and 1 do nothing, which fits the two-entry
    * adapters built in onCreateView.
    */
   private void onTabSelected() {
      if (category == ContentType.BOOK.getIntValue()) {
         switch (filterSpinner.getSelectedItemPosition()) {
            case 0: {
               page = 0;
               loadBookAuthors();
               break;
            }
            case 1: {
               page = 1;
               loadBookPublishers();
               break;
            }
         }
      } else {
         switch (filterSpinner.getSelectedItemPosition()) {
            case 0: {
               page = 0;
               loadMagazineTitles();
               break;
            }
            case 1: {
               page = 1;
               loadMagazinePublishers();
               break;
            }
         }
      }
   }

   /**
    * Unfollow counterpart of followBookPublisher, reported with shouldFollow false and type 4;
    * magazine unfollows also come through here.
    */
   private void unfollowBookPublisher(final WidgetInfo widget, final boolean flag, final int position, int userId) {
      AppContext.getInstance().getApiRequest().loadFollowData(getActivity(), new ApiRequestManager.Callback<UserFollowInfo>() {
         @Override public void onResult(LoadResult<UserFollowInfo> result) {
            onFollowResult(result, widget, flag, false, position, 4);
         }
      }, widget.getId(), userId);
   }

   /**
    * Magazine publisher loader with the same cache, progress and refresh logic as the other
    * loaders. Its loading-pass check is for magazine category and page 1.
    */
   private void loadMagazinePublishers() {
      if (!finished) {
         if (magazinePublisherResult != null) {
            populateList(magazinePublisherResult.getResult().getSubListSubwidgets());
            return;
         } else if (!loading) {
            showProgress();
         }
      }
      SpringAndroidSpiceRequest<WidgetRequestResult> spiceRequest = ObServiceContext.getInstance().requestBrowseMagazinePublisher();
      spiceManager.execute(spiceRequest, new RequestListener<WidgetRequestResult>() {
         public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
         }

         public void onRequestSuccess(WidgetRequestResult result) {
            if (!finished) {
               progressBar.setVisibility(View.GONE);
               magazinePublisherResult = result;
               if (loading) {
                  loading = false;
                  if (category == ContentType.MAGAZINE.getIntValue() && page == 1) {
                     populateList(result.getResult().getSubListSubwidgets());
                  }
               } else {
                  populateList(result.getResult().getSubListSubwidgets());
               }
            } else {
               items = result.getResult().getSubListSubwidgets();
               listAdapter.setWidgetList(items);
               finished = false;
            }
         }
      });
   }

   /**
    * Fills the publisher cache in the background, with no progress bar and no list update, so a
    * later selection of that entry can show it at once. Failures are ignored and leave the cache
    * null, so the selection then makes its own request.
    */
   private void preloadBookPublishers() {
      SpringAndroidSpiceRequest<WidgetRequestResult> spiceRequest = ObServiceContext.getInstance().requestBrowseBookPublisher();
      spiceManager.execute(spiceRequest, new RequestListener<WidgetRequestResult>() {
         public void onRequestFailure(SpiceException spiceException) {
         }

         public void onRequestSuccess(WidgetRequestResult result) {
            bookPublisherResult = result;
         }
      });
   }

   /**
    * Magazine title loader. Its loading-pass check matches page 0 of a magazine tab.
    */
   private void loadMagazineTitles() {
      if (!finished) {
         if (magazineTitleResult != null) {
            populateList(magazineTitleResult.getResult().getSubListSubwidgets());
            return;
         } else if (!loading) {
            showProgress();
         }
      }
      SpringAndroidSpiceRequest<WidgetRequestResult> spiceRequest = ObServiceContext.getInstance().requestBrowseMagazineTitle();
      spiceManager.execute(spiceRequest, new RequestListener<WidgetRequestResult>() {
         public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
         }

         public void onRequestSuccess(WidgetRequestResult result) {
            if (!finished) {
               progressBar.setVisibility(View.GONE);
               magazineTitleResult = result;
               if (loading) {
                  loading = false;
                  if (category == ContentType.MAGAZINE.getIntValue() && page == 0) {
                     populateList(result.getResult().getSubListSubwidgets());
                  }
               } else {
                  populateList(result.getResult().getSubListSubwidgets());
               }
            } else {
               items = result.getResult().getSubListSubwidgets();
               listAdapter.setWidgetList(items);
               finished = false;
            }
         }
      });
   }

   /**
    * Background fill of magazinePublisherResult, as preloadBookPublishers does for books; failures
    * are ignored.
    */
   private void preloadMagazinePublishers() {
      SpringAndroidSpiceRequest<WidgetRequestResult> spiceRequest = ObServiceContext.getInstance().requestBrowseMagazinePublisher();
      spiceManager.execute(spiceRequest, new RequestListener<WidgetRequestResult>() {
         public void onRequestFailure(SpiceException spiceException) {
         }

         public void onRequestSuccess(WidgetRequestResult result) {
            magazinePublisherResult = result;
         }
      });
   }

   /**
    * On success, the adapter is told the new follow state and a follow-page event is recorded; on
    * failure, the server message is shown as a toast. In both cases the follow manager gets the
    * widget id and the title of items at position, so position must index the list currently in
    * items.
    */
   private void onFollowResult(LoadResult<UserFollowInfo> result, WidgetInfo widget, boolean requested, boolean shouldFollow, int position, int type) {
      if (result.isSuccess()) {
         listAdapter.setRefreshing(shouldFollow);
         UserFollowManager.getInstance().trackFollowPage();
      } else {
         Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
      }
      UserFollowManager.getInstance().followItem(type, category, widget.getId(), items.get(position).getTitle(), shouldFollow);
      UserFollowManager.getInstance().trackFollowPage();
   }

   /**
    * Background fill of magazineTitleResult; failures are ignored.
    */
   private void preloadMagazineTitles() {
      SpringAndroidSpiceRequest<WidgetRequestResult> spiceRequest = ObServiceContext.getInstance().requestBrowseMagazineTitle();
      spiceManager.execute(spiceRequest, new RequestListener<WidgetRequestResult>() {
         public void onRequestFailure(SpiceException spiceException) {
         }

         public void onRequestSuccess(WidgetRequestResult result) {
            magazineTitleResult = result;
         }
      });
   }

   /**
    * Follow entry point from the base class. The signed-in user's id is read through the session
    * chain, and every link in that chain must be non-null. For books, position 0 follows the
    * author and 1 the publisher; every magazine widget goes to the publisher follow. tabIndex is
    * what reaches onFollowResult as the list index.
    */
   @Override protected void onWidgetAction(int contentType, int position, WidgetInfo widget, int tabIndex) {
      int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
      widget.getId();
      if (contentType == ContentType.BOOK.getIntValue()) {
         if (position == 0) {
            followBookAuthor(widget, true, tabIndex, userId);
         } else if (position == 1) {
            followBookPublisher(widget, true, tabIndex, userId);
         }
      } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
         followBookPublisher(widget, true, tabIndex, userId);
      }
   }

   /**
    * Unfollow counterpart of onWidgetAction, with the same routing by content type and position.
    */
   @Override protected void onWidgetSelected(int contentType, int position, WidgetInfo widget, int tabIndex) {
      int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
      widget.getId();
      if (contentType == ContentType.BOOK.getIntValue()) {
         if (position == 0) {
            unfollowBookAuthor(widget, true, tabIndex, userId);
         } else if (position == 1) {
            unfollowBookPublisher(widget, true, tabIndex, userId);
         }
      } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
         unfollowBookPublisher(widget, true, tabIndex, userId);
      }
   }

   /**
    * Preloads the lists that the app's boolean resources enable: book publishers when
    * book_publisher_browse_enabled is true, and both magazine lists when either magazine flag is
    * true. Authors are not preloaded here, because the author loader is what calls this method.
    */
   @Override protected void loadData() {
      if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.book_publisher_browse_enabled)) {
         preloadBookPublishers();
      }
      if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.magazine_enabled) || AppConfig.getInstance().getContext().getResources()
          .getBoolean(ResourceIds.BoolIds.magazine_browse_enabled)) {
         preloadMagazineTitles();
         preloadMagazinePublishers();
      }
   }

   /**
    * The request listeners hide the bar with GONE, while hideProgress uses INVISIBLE, which keeps
    * the bar's layout space.
    */
   protected void showProgress() {
      progressBar.setVisibility(View.VISIBLE);
   }

   protected void hideProgress() {
      progressBar.setVisibility(View.INVISIBLE);
   }

   /**
    * The view is built only once. A retained rootView is returned as is, so the spinner adapter
    * and listener are not set up twice.
    */
   @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      if (rootView == null) {
         if (category == ContentType.BOOK.getIntValue()) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_browse_book, container, false);
         } else {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_browse_magazine, container, false);
         }
         // Book tabs label the entries authors and publishers; magazine tabs label them titles and
         // publishers. Both have two entries, matching the two cases in onTabSelected.
         titles =
             new String[] { getActivity().getResources().getString(ResourceIds.StringIds.browse_authors), getActivity().getResources().getString(ResourceIds.StringIds.browse_publishers) };
         values = new String[] { getActivity().getResources().getString(ResourceIds.StringIds.browse_titles), getActivity().getResources().getString(ResourceIds.StringIds.browse_publishers) };
         filterSpinner = (Spinner) rootView.findViewById(ResourceIds.ViewIds.browse_filter_spinner);
         progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.browse_progress);
         if (category == ContentType.BOOK.getIntValue()) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, titles);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filterSpinner.setAdapter(dataAdapter);
         } else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, values);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filterSpinner.setAdapter(dataAdapter);
         }
         filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // onTabSelected reads the spinner's current selection itself, so the position argument
            // here is not needed.
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               onTabSelected();
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
         });
      }
      return rootView;
   }
}
