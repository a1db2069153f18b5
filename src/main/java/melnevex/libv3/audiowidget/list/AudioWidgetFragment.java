/*
 * Shows a title-sorted list of audio books under sticky headers, and when a row is tapped, fetches
 * that book's audio widget through a RoboSpice manager and opens the returned list in a
 * FeatureAudioFragment. Items, content type and tab position arrive through the constructor or
 * setItems and are handed to an AudioListAdapter. onItemClick records selectedPosition and starts
 * the request, and the success callback later reads selectedPosition to pick which book goes to
 * the playlist fragment. On tablet layout the playlist lives in a side container and is reused; on
 * phones a new one is added over the list each time. The spice manager is started in onStart and
 * told to stop in onStop, and the loading dialog is built in onCreate before any request shows it.
 */
package melnevex.libv3.audiowidget.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppFeatureFlags;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.support.TaggedLog;

public class AudioWidgetFragment extends Fragment implements AdapterView.OnItemClickListener,
    StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
    private View rootView;
    private AudioListAdapter adapter;
    /**
     * Starts empty so onCreateView works after the no-argument constructor; the constructor and
     * setItems replace it with the caller's own list rather than a copy.
     */
    private List<AudioBookInfo2> items = new ArrayList<>();
    private WidgetActionListener callback;
    private int contentType;
    private int tabPosition;
    /**
     * Null while no playlist is shown; set in showAudioWidget and cleared in removePlaylist.
     */
    private FeatureAudioFragment playlistFragment;
    private AutoDismissDialog loadingDialog;
    /**
     * Empty until loadWidget sets it; it is passed to every FeatureAudioFragment created here.
     */
    private String widgetId = "";
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private FragmentManager fragmentManager;
    /**
     * Index into items of the row whose widget is loading or shown, or -1 for none; the failure
     * callback, the phone path of showAudioWidget and setItems reset it to -1.
     */
    private int selectedPosition = -1;
    public static final int POSITION_FIRST = 0;
    private LinearLayout bottomBar;

    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;

    public AudioWidgetFragment() {
    }

    public AudioWidgetFragment(FragmentActivity yourActivity) {

    }

    public AudioWidgetFragment(List<AudioBookInfo2> items, int contentType, int tabPosition, WidgetActionListener callback) {
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(items, AppFeatureFlags.TitleComparator.INSTANCE);
        this.items = items;
        this.contentType = contentType;
        this.tabPosition = tabPosition;
        this.callback = callback;
    }

    private void loadAudioWidget(AudioBookInfo2 audioBook) {
        // The dialog is dismissed when the request succeeds or fails.
        loadingDialog.show(false, getActivity().getString(ResourceIds.StringIds.loading));
        SpringAndroidSpiceRequest spiceRequest = ObServiceContext.getInstance().requestAudioWidget(audioBook.getLinkUrl(), 0, 100);
        spiceManager.execute(spiceRequest, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult objectRequestResult) {
                loadingDialog.dismissDialog();
                // If setItems ran while the request was in flight, selectedPosition is -1 and the
                // result is dropped instead of calling items.get(-1).
                if (selectedPosition >= 0) {
                    showAudioWidget(objectRequestResult);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingDialog.dismissDialog();
                // Clearing the selection lets the same row be tapped again, since onItemClick
                // ignores a tap on the row already selected.
                selectedPosition = -1;
            }
        });
    }

    private void showAudioWidget(ObAudioWidgetCoreRequestResult requestResult) {
        List<AudioBookInfo2> audioItems = requestResult.getResult().getList();
        // The transaction is begun up front but only committed when a fragment is added or
        // replaced; on the tablet reuse path it is left with no operations and no commit.
        FragmentTransaction transactionTmp = fragmentManager.beginTransaction();
        if(AppFeatureFlags.isTabletLayout){
            // the side panel is created once and then refreshed with the new list
            if(playlistFragment == null){
                playlistFragment = new FeatureAudioFragment(audioItems, items.get(selectedPosition), widgetId, contentType, tabPosition, false, callback, selectedPosition);
                transactionTmp.replace(ResourceIds.ViewIds.playlist_container, playlistFragment);
                transactionTmp.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transactionTmp.commit();
            }else{
                // Playback is stopped before the new list is set on the existing side panel.
                playlistFragment.stopPlayback();
                playlistFragment.setItems(audioItems);
            }
        }else{
            playlistFragment = new FeatureAudioFragment(audioItems, items.get(selectedPosition), widgetId, contentType, tabPosition, false, callback, selectedPosition);
            transactionTmp.add(ResourceIds.ViewIds.overlay_container, playlistFragment);
            // On phones the selection is cleared once the overlay is added, so tapping the same
            // row later opens a fresh overlay; on tablets it stays set, so tapping the current row
            // again does nothing.
            selectedPosition = -1;
            transactionTmp.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transactionTmp.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureDialog();
        // showAudioWidget and removePlaylist use this manager, so they depend on onCreate having
        // run first.
        fragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_audio_widget, container, false);
        adapter = new AudioListAdapter(getActivity(), items, callback, contentType, tabPosition, false);
        // Passes the same items, type and tab the adapter was just built with.
        adapter.updateItems(items, contentType, tabPosition);
        StickyListHeadersListView stickyListHeadersListView =
            (StickyListHeadersListView) rootView.findViewById(ResourceIds.ViewIds.sticky_list);
        stickyListHeadersListView.setOnItemClickListener(this);
        stickyListHeadersListView.setOnHeaderClickListener(this);
        stickyListHeadersListView.setOnStickyHeaderOffsetChangedListener(this);
        stickyListHeadersListView.setEmptyView(rootView.findViewById(ResourceIds.ViewIds.empty_view));
        stickyListHeadersListView.setDrawingListUnderStickyHeader(true);
        stickyListHeadersListView.setAreHeadersSticky(true);
        stickyListHeadersListView.setAdapter(adapter);
        // Any exception from registering the scroll listener is swallowed so the view is still
        // returned.
        try {
            FragmentTabs.getInstance().addScrollListener(stickyListHeadersListView, null);
        } catch (Exception ignored) {
        }

        // The bottom bar is only looked up on phone layout, so bottomBar stays null on tablets; it
        // is hidden for AUDIO content and shown for any other type.
        if (!AppFeatureFlags.isTabletLayout) {
            bottomBar = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.bottom_bar);
            if (contentType == ContentType.AUDIO.getIntValue()) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TaggedLog.debug("browselist", "2");
    }

    private void loadWidget(final String widgetId) {
        // Stored before the request, so later playlist fragments get this id even if the request
        // fails.
        this.widgetId = widgetId;
        SpringAndroidSpiceRequest widgetRequest = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        // The widget id is part of the cache key, so each widget's result is cached separately for
        // the default expiry.
        spiceManager.execute(widgetRequest, "key_v3_melnevex_get_by_widget" + widgetId, AppFeatureFlags.CachePolicy.DEFAULT_EXPIRY, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult widgetRequestResult) {
                loadingDialog.dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    private void loadMagazineInfo(WidgetRequestResult requestResult) {
        String magazineLink = requestResult.getResult().getLinkUrl();
        // the magazine id is the value after "?id=" in the link
        String id = magazineLink.substring(magazineLink.indexOf("?id=") + 4, magazineLink.length());
        SpringAndroidSpiceRequest spiceRequest = ObServiceContext.getInstance().requestMagazineInfo(id);
        spiceManager.execute(spiceRequest, "key_v3_melnevex_page_detial" + id, AppFeatureFlags.CachePolicy.DEFAULT_EXPIRY, new RequestListener<MagazineRequestResult>() {
            @Override
            public void onRequestSuccess(MagazineRequestResult magazineRequestResult) {
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Builds the dialog only once; it is reused by every request that shows or dismisses it.
     */
    private void ensureDialog() {
        if (loadingDialog == null) {
            loadingDialog = new AutoDismissDialog(getActivity());
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int i, long l,
                   boolean b) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap on the row already selected is ignored, so its widget is not requested twice;
        // selectedPosition is set after the request is issued, and the listener only reads it when
        // the response arrives.
        if (selectedPosition != position) {
            loadAudioWidget(items.get(position));
            selectedPosition = position;
        }
    }

    public void setItems(List<AudioBookInfo2> items, int contentType, int tabPosition) {
        Collections.sort(items, AppFeatureFlags.TitleComparator.INSTANCE);
        this.items = items;
        this.contentType = contentType;
        this.tabPosition = tabPosition;
        // Resetting the selection makes a response still in flight be ignored and lets any row be
        // tapped afresh; adapter must already exist, so this needs onCreateView to have run.
        selectedPosition = -1;
        // The adapter gets the same sorted list reference held in items.
        adapter.updateItems(items, contentType, tabPosition);
    }

    /**
     * Returns true when a playlist fragment was removed and false when none was shown; after
     * removal the next widget response creates a new fragment even on tablets.
     */
    public boolean removePlaylist() {
        if (playlistFragment != null) {
            FragmentTransaction transactionTmp = fragmentManager.beginTransaction();
            transactionTmp.remove(playlistFragment);
            transactionTmp.commit();
            playlistFragment = null;
            return true;
        }
        return false;
    }

    public void stopPlayback() {
        if (playlistFragment != null) {
            playlistFragment.stopPlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started with the activity as context each time the fragment starts, pairing with
        // shouldStop in onStop.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        // Clears the image loader's shared memory cache every time this fragment stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    static class RowHolder {
        public TextView title;
    }
}
