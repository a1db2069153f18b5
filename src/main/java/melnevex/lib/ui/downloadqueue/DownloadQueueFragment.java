/*
 * Shows the download queue in a dialog as three expandable, draggable sections backed by
 * DownloadQueueAdapter2. onViewCreated builds the adapter chain and expands every section. onStart
 * registers for manager changes and starts a background task that triggers a reload on the UI
 * thread every 300 ms. onStop unregisters, stops that task and calls pauseQueue. The edit button
 * switches between modes by comparing its own text, and the clear and pause-all buttons ask for
 * confirmation before calling the manager; onDestroy releases the list managers and adapters.
 */
package melnevex.lib.ui.downloadqueue;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.Observable;

import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.progress.ThrottledClickListener;

@SuppressLint("ValidFragment")
public class DownloadQueueFragment extends BaseAnalyticsFragment {

    /**
     * initViews reads the saved expansion state under this same string, written there as a
     * literal.
     */
    private static final String EXPANDABLE_STATE_KEY = "RecyclerViewExpandableItemManager";

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter wrappedAdapter;
    private com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager dragDropManager;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager swipeManager;
    private RecyclerViewExpandableItemManager expandableManager;
    private TextView clearButton;
    private TextView removeAllButton;
    /**
     * Reloads the adapter and redraws on each manager change; it is registered only between
     * onStart and onStop.
     */
    private DownloadQueueManager.QueueListener dataChangeListener;
    private DownloadQueueAdapter2 adapter;
    private DownloadQueueAdapter3 draggableAdapter;
    private TextView editButton;
    /**
     * -1 means the layout's own colour is kept. The setters take effect only if called before
     * initViews runs.
     */
    private int headerBackgroundColor = -1;
    private int headerTextColor = -1;
    /**
     * resizable gates updateDialogSize; together with showHeader it also picks the theme in both
     * show methods.
     */
    private final boolean resizable;
    private final boolean showHeader;
    /**
     * Null until the first onStart, and replaced in onStart after it has been stopped.
     */
    private ProgressPollTask pollTask;

    public DownloadQueueFragment(final boolean resizable, final boolean showHeader) {
        super();
        // The listener uses adapter, which initViews assigns in onViewCreated. It is registered
        // only in onStart, which follows view creation, so adapter is already set when it fires.
        this.dataChangeListener = new DownloadQueueManager.QueueListener() {
            @Override
            public void onChanged() {
                DownloadQueueFragment.this.adapter.reloadData();
                DownloadQueueFragment.this.refreshAdapter();
            }
        };

        this.resizable = resizable;
        this.showHeader = showHeader;
    }

    private final ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSafeClick(final View view) {
            // Only the edit button is handled; refreshAdapter redraws the rows so they reflect the
            // new editMode.
            if (view.getId() == AppResources.ViewIds.editButton) {
                toggleEditMode();
                refreshAdapter();
            }
        }
    };

    private void toggleEditMode() {
        // The button's text serves as the mode state: while it shows the start label, editing has
        // not begun.
        if (getString(AppResources.StringIds.startEditLabel).equals(editButton.getText())) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    private void setupClickListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The cancel callback is empty, so only confirming clears the manager's lists.
                DialogHelper.showTwoButtonDialog(getActivity(), true, getString(AppResources.StringIds.clearQueueDialogTitle), getString(AppResources.StringIds.clearQueueDialogMessage), getString(AppResources.StringIds.cancelLabel), getString(AppResources.StringIds.confirmLabel), true, false, new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                    }
                }, new DialogHelper.OnPositiveListener() {
                    @Override
                    public void onConfirm() {
                        DownloadQueueManager.getInstance().clearAll();
                    }
                });
            }
        });
        removeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // As with the clear button, only confirming acts, here by calling pauseAll.
                DialogHelper.showTwoButtonDialog(getActivity(), true, getString(AppResources.StringIds.pauseAllDialogTitle), getString(AppResources.StringIds.pauseAllDialogMessage), getString(AppResources.StringIds.cancelLabel), getString(AppResources.StringIds.confirmLabel), true, false, new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                    }
                }, new DialogHelper.OnPositiveListener() {
                    @Override
                    public void onConfirm() {
                        DownloadQueueManager.getInstance().pauseAll();
                    }
                });
            }
        });
        // Runs on every onStart, but the poll task is created here only once; after stop() onStart
        // starts a new task, since a task whose doInBackground has returned cannot loop again.
        if (pollTask == null) {
            pollTask = new ProgressPollTask();
            pollTask.execute();
        }
    }

    private void initViews(final Bundle savedInstanceState) {
        clearButton = (TextView) getView().findViewById(AppResources.ViewIds.clearButton);
        removeAllButton = (TextView) getView().findViewById(AppResources.ViewIds.removeAllButton);
        editButton = (TextView) getView().findViewById(AppResources.ViewIds.editButton);
        editButton.setOnClickListener(clickListener);
        recyclerView = (RecyclerView) getView().findViewById(AppResources.ViewIds.recyclerView);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        Parcelable eimSavedState = null;
        if (savedInstanceState != null) {
            // Restores the section expansion state saved under this key, if any.
            eimSavedState = savedInstanceState.getParcelable("RecyclerViewExpandableItemManager");
        }
        expandableManager = new RecyclerViewExpandableItemManager(eimSavedState);
        swipeManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        swipeManager.setEnabled(true);
        dragDropManager = new com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager();
        adapter = new DownloadQueueAdapter2();
        draggableAdapter = new DownloadQueueAdapter3(getActivity(), expandableManager, adapter);
        // The order matters: the expandable wrapper goes around the draggable adapter, the
        // drag-drop wrapper goes around that, and the outermost wrapper is the one given to the
        // RecyclerView.
        wrappedAdapter = expandableManager.createWrappedAdapter(draggableAdapter);
        wrappedAdapter = dragDropManager.createWrappedAdapter(wrappedAdapter);
        final com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);
        // The managers are attached only after the adapter and animator are set on the view.
        swipeManager.attachRecyclerView(recyclerView);
        dragDropManager.attachRecyclerView(recyclerView);
        expandableManager.attachRecyclerView(recyclerView);
        TextView headerText = (TextView) getView().findViewById(AppResources.ViewIds.headerText);
        // The header colours are applied only when the header is shown and a colour was set.
        if (showHeader) {
            if (headerBackgroundColor != -1) {
                headerText.setBackgroundColor(headerBackgroundColor);
            }
            if (headerTextColor != -1) {
                headerText.setTextColor(headerTextColor);
            }
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
        }

        // Every section starts expanded; reloadData always builds three sections.
        for (int i= 0; i < adapter.getSectionCount(); ++i) {
            expandableManager.expandGroup(i);
        }
    }

    private void enterEditMode() {
        // Stops the active download before reordering is allowed; the editMode flag is read by
        // DownloadQueueAdapter3.
        DownloadQueueManager.getInstance().stopActive();
        editButton.setText(getActivity().getResources().getString( AppResources.StringIds.finishEditLabel));
        draggableAdapter.editMode = true;
    }

    private void exitEditMode() {
        editButton.setText(getActivity().getResources().getString( AppResources.StringIds.startEditLabel));
        draggableAdapter.editMode = false;
        // Leaving edit mode hands control back to the manager through setDownloading.
        DownloadQueueManager.getInstance().setDownloading();
    }

    private void pauseQueue() {
        // Calls setDownloading only when the manager reports queued items; an empty queue does
        // nothing.
        if (DownloadQueueManager.getInstance().getQueuedCount() > 0) {
            DownloadQueueManager.getInstance().setDownloading();
        }
    }

    private void updateDialogSize() {
        if (resizable && getDialog() != null) {
            // Example: a 400 × 700 dp screen gives 392 dp by 630 dp, each converted to pixels.
            // This runs from onCreateDialog, onActivityCreated and onConfigurationChanged so the
            // size follows rotation, and only when resizable is set and a dialog exists.
            final int width = DisplayUtils.dpToPx((int) (DisplayUtils.getScreenWidthDp(this.getActivity()) * 0.98f), this.getActivity());
            final int height = DisplayUtils.dpToPx((int) (DisplayUtils.getScreenHeightDp(this.getActivity()) * 0.9f), this.getActivity());
            getDialog().getWindow().setLayout(width, height);
        }
    }

    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogSize();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the window receives content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        updateDialogSize();
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutIds.downloadQueueFragment, container, false);
        return view;
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop only clears the flag, so the background loop ends after its current sleep.
        pollTask.stop();

        // The managers are released first; the view then drops its animator and adapter before the
        // wrapper chain is released.
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        draggableAdapter = null;
        layoutManager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenToTracker();
        setupClickListeners();
        DownloadQueueManager.getInstance().addQueueListener(dataChangeListener);
        // A stopped task cannot run again, so a fresh one is started after onStop.
        if (pollTask != null) {
            if (!pollTask.running) {
                pollTask = new ProgressPollTask();
                pollTask.execute();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        DownloadQueueManager.getInstance().removeQueueListener(dataChangeListener);
        // Stopping here also keeps the task from reloading while the fragment is not visible.
        if (pollTask.running) {
            pollTask.stop();
        }
        pauseQueue();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // Below Honeycomb the dialog theme is always used. Otherwise the Holo light theme is set
        // only when the header is hidden or the dialog is not resizable, and in the remaining case
        // the style is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(2, android.R.style.Theme_Dialog);
        } else {
            if (!showHeader || !resizable) {
                setStyle(2, android.R.style.Theme_Holo_Light);
            }
        }
        super.show(manager, tag);
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(2, android.R.style.Theme_Dialog);
        } else {
            if (!showHeader || !resizable) {
                setStyle(2, android.R.style.Theme_Holo_Light);
            }
        }
        return super.show(transaction, tag);
    }

    @Override
    public void update(final Observable observable, final Object data) {

    }

    public void refreshAdapter() {
        if (this.draggableAdapter != null)
            this.draggableAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getScreenName() {
        return "download-queue";
    }

    private class ProgressPollTask extends AsyncTask<Void, Void, Void> {
        boolean running = true;

        @Override
        protected Void doInBackground(Void... voids) {
            // Each pass asks for a UI-thread update and then sleeps 300 ms. An interruption is
            // only printed, and the loop continues while running is true.
            while (running) {
                publishProgress();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... obj) {
            super.onProgressUpdate();
            // The reload is skipped while an item is being dragged, because reloadData rebuilds
            // groups and would replace the sections the drag is moving through. It also stops once
            // onDestroy has set dragDropManager to null.
            if (dragDropManager != null && !dragDropManager.isDragging()) {
                adapter.reloadData();
                refreshAdapter();
            }
        }

        public void stop() {
            // Only clears the flag; doInBackground then returns after at most one more sleep.
            this.running = false;
        }

    }
}
