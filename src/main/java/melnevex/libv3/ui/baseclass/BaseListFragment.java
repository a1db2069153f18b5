/*
 * Abstract base for list screens: it inflates a shared list layout, lets the subclass wire its
 * views through setupViews, and ties two RoboSpice managers to the fragment's start and stop. The
 * constructor stores the items, type, category and listener, and builds a ContentActionHandler
 * around the same spiceManager this class starts and stops. Subclasses supply loadData,
 * onLoadMore, onDataLoaded and onRefresh. Within this class, only setupViews is ever called.
 */
package melnevex.libv3.ui.baseclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.R;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.listener.IndexListener;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;

public abstract class BaseListFragment<T> extends Fragment {

  protected ArrayAdapter<T> adapter;
  protected List<T> items = new ArrayList<T>();
  protected View rootView;
  protected boolean loaded = false;
  protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  /**
   * A second manager, typed JsonErrorSpiceRequest, is started and stopped together with
   * spiceManager and handed to collaborators through getCacheSpiceManager.
   */
  private JsonErrorSpiceRequest cacheSpiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
  protected List<MetaMagazineIssueInfo> issues = new ArrayList<MetaMagazineIssueInfo>();
  protected List<String> names = new ArrayList<String>();
  protected IndexListener listener;
  protected int type;
  protected ContentActionHandler presenter;
  /**
   * Static, so every instance sees the category passed to whichever fragment was constructed last.
   */
  protected static String categoryTitle;

  public BaseListFragment(List<T> objects, int type, String category,
                          IndexListener listener) {
    this.items = objects;
    this.type = type;
    this.categoryTitle = category;
    this.listener = listener;
    // The presenter gets the same spiceManager instance whose lifecycle onStart and onStop control
    // here.
    presenter = new ContentActionHandler(this, spiceManager, type);
  }

  public JsonErrorSpiceRequest getCacheSpiceManager() {
    return cacheSpiceManager;
  }

  protected abstract void setupViews();

  protected abstract void loadData();

  protected abstract void onLoadMore(int offset, int count);

  protected abstract void onDataLoaded(List<T> r);

  protected abstract void onRefresh();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.list_fragment,
      container, false);

    // Runs after rootView is assigned, so subclass setup can look up children on rootView.
    setupViews();
    return rootView;
  }


  @Override
  public void onStart() {
    super.onStart();
    spiceManager.start(getActivity());
    // Both managers start with the host activity and are paired with the shouldStop calls in
    // onStop.
    cacheSpiceManager.start(getActivity());
  }

  @Override
  public void onStop() {
    spiceManager.shouldStop();
    cacheSpiceManager.shouldStop();
    // Clears the Universal Image Loader singleton's memory cache on every stop, which affects
    // every screen using that loader.
    ImageLoader.getInstance().clearMemoryCache();
    super.onStop();
  }
}
