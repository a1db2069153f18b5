/*
 * Shows audio books in three filtered lists, recent, top and featured, chosen by a spinner whose
 * positions 0, 1 and 2 match the order of the titles built in onCreateView. A spinner selection
 * calls onSpinnerSelected, which sets page and runs the matching load method. Each load method
 * shows its cached result when one exists, and otherwise requests up to 100 books, caching a valid
 * response and showing it only if the spinner still points at that filter. showList hands the list
 * to one child AudioWidgetFragment, created on first use and updated afterward, while loadData
 * pre-fetches the recent list into its cache without showing it.
 */
package melnevex.libv3.audiowidget.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.baseclass.BaseWidgetFragment;

public class AudioListFragment extends BaseWidgetFragment<AudioBookInfo2> {

  /**
   * Cached responses, one per filter; once set, the load methods reuse them instead of requesting
   * again while finished is false.
   */
  private ObAudioWidgetCoreRequestResult topResult;
  private ObAudioWidgetCoreRequestResult recentResult;
  private ObAudioWidgetCoreRequestResult featuredResult;
  protected ProgressBar progressBar;
  private AudioWidgetFragment contentFragment;

  public AudioListFragment(int category, TabCallbacks tabCallbacks) {
    super(category, tabCallbacks);
  }

  /**
   * The cache and the progress bar are consulted only while finished is false; when it is true the
   * cached result is skipped and a fresh request always runs. A cache hit returns before any
   * request is made.
   */
  private void loadRecent() {
    if (!finished) {
      if (recentResult != null) {
        showList(recentResult.getResult().getList());
        return;
      } else {
        if (!loading) {
          showProgress();
        }
      }
    }

    // The request asks for offset 0 and at most 100 books. A failure hides the progress bar.
    SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppFeatureFlags.RECENT_AUDIO_WIDGET_ID, 0, 100);
    spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
      @Override public void onRequestFailure(final SpiceException error) {
        progressBar.setVisibility(View.GONE);
      }

      @Override public void onRequestSuccess(final ObAudioWidgetCoreRequestResult result) {
        progressBar.setVisibility(View.GONE);

        if (!isValidResult(result)) {
          return;
        }

        recentResult = result;
        started = true;

        // Position 0 is the recent filter; a response that arrives after the user switched filters
        // is kept in the cache but not shown, so it cannot replace the list now on screen.
        if (filterSpinner.getSelectedItemPosition() != 0) {
          return;
        }

        showList(result.getResult().getList());
      }
    });
  }

  /**
   * Same flow as loadRecent for the featured widget, which the spinner selects at position 2.
   */
  private void loadFeatured() {
    if (!finished) {
      if (featuredResult != null) {
        showList(featuredResult.getResult().getList());
        return;
      } else {
        if (!loading) {
          showProgress();
        }
      }
    }

    SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppFeatureFlags.FEATURED_AUDIO_WIDGET_ID, 0, 100);
    spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
      @Override public void onRequestFailure(final SpiceException error) {
        progressBar.setVisibility(View.GONE);
      }

      @Override public void onRequestSuccess(final ObAudioWidgetCoreRequestResult result) {
        progressBar.setVisibility(View.GONE);

        if (!isValidResult(result)) {
          return;
        }

        featuredResult = result;
        started = true;

        if (filterSpinner.getSelectedItemPosition() != 2) {
          return;
        }

        showList(result.getResult().getList());
      }
    });
  }

  /**
   * Same flow as loadRecent for the top widget, at spinner position 1.
   */
  private void loadTop() {
    if (!finished) {
      if (topResult != null) {
        showList(topResult.getResult().getList());
        return;
      } else {
        if (!loading) {
          showProgress();
        }
      }
    }

    SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppFeatureFlags.TOP_AUDIO_WIDGET_ID, 0, 100);
    spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
      @Override public void onRequestFailure(final SpiceException error) {
        progressBar.setVisibility(View.GONE);
      }

      @Override public void onRequestSuccess(final ObAudioWidgetCoreRequestResult result) {
        progressBar.setVisibility(View.GONE);

        if (!isValidResult(result)) {
          return;
        }

        topResult = result;
        started = true;

        if (filterSpinner.getSelectedItemPosition() != 1) {
          return;
        }

        showList(result.getResult().getList());
      }
    });
  }

  /**
   * page is set before the load so showList passes the filter index on to the child fragment;
   * positions outside 0 to 2 do nothing.
   */
  private void onSpinnerSelected() {
    int position = filterSpinner.getSelectedItemPosition();
    switch (position) {
      case 0:
        page = 0;
        loadRecent();
        break;
      case 1:
        page = 1;
        loadTop();
        break;
      case 2:
        page = 2;
        loadFeatured();
        break;
      default:
        break;
    }
  }

  /**
   * The first call creates the child fragment and swaps it into content_container with an open
   * transition; later calls pass the new list, category and page to setItems instead of adding
   * another fragment.
   */
  private void showList(List<AudioBookInfo2> items) {
    this.items = items;
    if (contentFragment == null) {
      contentFragment = new AudioWidgetFragment(items, category, page, widgetListener);
      FragmentTransaction fm = getFragmentManager().beginTransaction();
      fm.replace(ResourceIds.ViewIds.content_container, contentFragment);
      fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      fm.commit();
    } else {
      contentFragment.setItems(items, category, page);
    }
  }

  /**
   * A null result throws when getResult is called and, like any other exception here, is reported
   * as invalid, as is a null result body or a null list.
   */
  private boolean isValidResult(ObAudioWidgetCoreRequestResult result) {
    try {
      if (result.getResult() == null) {
        return false;
      }

      List<AudioBookInfo2> actualList = result.getResult().getList();
      if (actualList == null) {
        return false;
      }

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Fills the recent cache ahead of any selection without calling showList; on failure nothing is
   * done, so the progress bar stays as showProgress left it.
   */
  @Override protected void loadData() {
    showProgress();

    SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppFeatureFlags.RECENT_AUDIO_WIDGET_ID, 0, 100);
    spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
      @Override public void onRequestFailure(final SpiceException error) {
      }

      @Override public void onRequestSuccess(final ObAudioWidgetCoreRequestResult result) {
        progressBar.setVisibility(View.GONE);

        if (!isValidResult(result)) {
          return;
        }

        recentResult = result;
        started = true;
      }
    });
  }

  @Override protected void onWidgetAction(int category, int page, WidgetInfo info, int index) {

  }

  @Override protected void onWidgetSelected(int category, int page, WidgetInfo info, int index) {
  }

  /**
   * Returns true, consuming the back press, only when the child fragment reports that it removed
   * its playlist, after stopping and clearing playback through AppUtilities.
   */
  public boolean handleBackPressed() {
    if (contentFragment != null) {
      if (contentFragment.removePlaylist()) {
        AppUtilities.getInstance().stopAndClear();
        return true;
      }
    }
    return false;
  }

  protected void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Uses INVISIBLE, which keeps the bar's space in the layout, while the request callbacks use
   * GONE.
   */
  protected void hideProgress() {
    progressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * Does nothing until showList has created the child fragment.
   */
  public void collapsePlayer() {
    if (contentFragment != null) {
      contentFragment.stopPlayback();
    }
  }

  /**
   * Returns the existing view when one was already built, so the spinner, its adapter and its
   * listener are set up only once per fragment instance.
   */
  @Override public View onCreateView(final LayoutInflater inflater,
    @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate(ResourceIds.LayoutIds.audio_list_fragment, container, false);
    // The order of these titles fixes the spinner positions that onSpinnerSelected and the load
    // callbacks test: recent 0, top 1, featured 2.
    titles = new String[] {
      getActivity().getResources().getString(ResourceIds.StringIds.filter_recent),
      getActivity().getResources().getString(ResourceIds.StringIds.filter_top),
      getActivity().getResources().getString(ResourceIds.StringIds.filter_featured)
    };

    loadingLayout = rootView.findViewById(ResourceIds.ViewIds.filter_bar);
    filterSpinner = rootView.findViewById(ResourceIds.ViewIds.filter_spinner);
    progressBar = rootView.findViewById(ResourceIds.ViewIds.progress_bar);

    final ArrayAdapter<String> adapter =
      new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, titles);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    filterSpinner.setAdapter(adapter);
    loadingLayout = rootView.findViewById(ResourceIds.ViewIds.loading_layout);
    filterSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
      @Override public void onItemSelected(final AdapterView<?> parent, final View view,
        final int position, final long id) {
        onSpinnerSelected();
      }

      @Override public void onNothingSelected(final AdapterView<?> parent) {
      }
    });

    return rootView;
  }
}
