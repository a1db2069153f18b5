package melnevex.lib.ui.downloadqueue;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.h.q.c0;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.d_2;
import com.h6ah4i.android.widget.advrecyclerview.expandable.g_2;
import com.h6ah4i.android.widget.advrecyclerview.expandable.n_2;
import com.nostra13.universalimageloader.core.ImageLoader;

import f.m.a.a.a.e.j_2;
import f.m.a.a.a.i.b_2;
import f.m.a.a.a.i.c_2;

import melnevex.lib.AppResources;
import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.progress.ProgressTracker;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.reader.issue.IssueInfo;

/**
 * Binds download queue entries from the data provider into group (section) rows and child (item)
 * rows, and handles dragging children to reorder them.
 */
public class DownloadQueueAdapter3 extends c_2<DownloadQueueAdapter3.GroupViewHolder, DownloadQueueAdapter3.ChildViewHolder>
        implements d_2<DownloadQueueAdapter3.GroupViewHolder, DownloadQueueAdapter3.ChildViewHolder>,
            n_2<DownloadQueueAdapter3.GroupViewHolder, DownloadQueueAdapter3.ChildViewHolder> {
    private final RecyclerViewExpandableItemManager expandableItemManager;
    private DownloadQueueAdapter dataProvider;
    private Handler handler = new Handler();
    public boolean editMode = false;
    private Context context;

    public DownloadQueueAdapter3(Context context,  RecyclerViewExpandableItemManager expandableItemManager, DownloadQueueAdapter dataProvider) {
        this.context = context;
        this.expandableItemManager = expandableItemManager;
        this.dataProvider = dataProvider;
        // Turns on stable ids, so getGroupId and getChildId must return ids that stay unique and
        // fixed for an entry while it is in the list.
        y0(true);
    }

    /**
     * Shared holder for both row kinds; itemContainer and dragTarget must exist in both layouts
     * because the drag checks read them.
     */
    public abstract static class ExpandableViewHolder extends b_2 implements g_2 {
        public ViewGroup itemContainer;
        public View dragTarget;
        private int itemPosition;

        public ExpandableViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(AppResources.Ids.itemContainer);
            dragTarget = itemView.findViewById(AppResources.Ids.dragTarget);
        }

        @Override
        public void f(int position) {
            itemPosition = position;
        }

        @Override
        public View o() {
            return itemContainer;
        }

        @Override
        public int x() {
            return itemPosition;
        }
    }

    public static class GroupViewHolder extends ExpandableViewHolder {
        public TextView titleText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(AppResources.Ids.titleText);
        }
    }

    public static class ChildViewHolder extends ExpandableViewHolder {
        private ImageView cover;
        private ImageView typeBadge;
        private TextView titleText;
        private TextView authorText;
        private TextView progressText;
        private ProgressBar progressBar;
        private ImageButton actionButton;
        private ImageButton deleteButton;
        private TextView statusText;

        public ChildViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.Ids.cover);
            typeBadge = (ImageView) itemView.findViewById(AppResources.Ids.downloadQueueBadgeFixedLayout);
            titleText = (TextView) itemView.findViewById(AppResources.Ids.downloadQueueTitleNameTextView);
            authorText = (TextView) itemView.findViewById(AppResources.Ids.downloadQueueArtistNameTextView);
            progressText = (TextView) itemView.findViewById(AppResources.Ids.downloadQueueFileSizeLabel);
            progressBar = (ProgressBar) itemView.findViewById(AppResources.Ids.downloadQueueProgressBar);
            actionButton = (ImageButton) itemView.findViewById(AppResources.Ids.actionImageButton);
            deleteButton = (ImageButton) itemView.findViewById(AppResources.Ids.deleteButton);
            statusText = (TextView) itemView.findViewById(AppResources.Ids.statusText);
        }

        public void setDownloadState(Context context) {
            actionButton.setImageResource(AppResources.DrawableIds.reader_download);
            actionButton.setContentDescription(context.getString(AppResources.StringIds.download_btn_desc));

        }

        public void setCancelState(Context context) {
            actionButton.setImageResource(AppResources.DrawableIds.reader_cancel);
            actionButton.setContentDescription(context.getString(AppResources.StringIds.download_queue_cancel));
        }
    }

    @Override
    public void n(final ChildViewHolder holder, int groupPosition, int childPosition, int flatPosition) {
        // A null entry leaves the recycled row exactly as it was last bound.
        DownloadQueueAdapter.QueueEntry item = dataProvider.getItemAt(groupPosition, childPosition);
        if (item == null) {
            return;
        }

        final IssueQueueItem queueItem = item.getDownload();
        // Compared by reference, so only the very object the manager reports as active counts, not
        // an equal copy.
        boolean active = queueItem == DownloadQueueManager.getInstance().getActive();

        // Rows with no issue info keep whatever listeners, text and images the recycled holder
        // already had.
        if (queueItem != null && queueItem.getViewer().getIssueInfo() != null) {
            if (editMode) {

                holder.dragTarget.setVisibility(View.VISIBLE);
                // Only the background changes here; returning true consumes every touch on the
                // handle, so it never reaches the row's other listeners.
                holder.dragTarget.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        int backgroundId = AppResources.DrawableIds.bg_item_drag_active;
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            backgroundId = AppResources.BackgroundIds.bg_item_normal;
                        }
                        holder.itemContainer.setBackgroundResource(backgroundId);
                        return true;
                    }
                });
                // Clears the buttons' listeners in edit mode so a recycled holder cannot still
                // delete or toggle an entry.
                holder.deleteButton.setOnClickListener(null);
                holder.actionButton.setOnClickListener(null);
            } else {
                holder.dragTarget.setVisibility(View.GONE);
                // This clears the container's listener, not the one set on dragTarget; dragTarget
                // is hidden in this mode, so its old listener gets no touches.
                holder.itemContainer.setOnTouchListener(null);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DialogHelper.showTwoButtonDialog(context, true, context.getString(AppResources.StringIds.remove_item_title), context.getString(AppResources.StringIds.remove_item_message),
                                context.getString(AppResources.StringIds.remove_item_negative), context.getString(AppResources.StringIds.remove_item_positive), true, false, new DialogHelper.OnConfirmListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        // dont care
                                    }
                                }, new DialogHelper.OnPositiveListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Only the positive button removes the entry; the negative
                                        // callback does nothing.
                                        DownloadQueueManager.getInstance().remove(queueItem);
                                    }
                                });


                    }
                });
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentFormat2 format = queueItem.getFormat();
                        // The button's content description holds its current state, so
                        // setCancelState and setDownloadState must keep using these same strings.
                        if (holder.actionButton.getContentDescription().toString().equals(context.getString(AppResources.StringIds.download_queue_cancel))) {
                            // Each branch builds a new IssueQueueItem from the same issue code,
                            // type, viewer and format instead of passing the bound item.
                            DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(queueItem.getViewer().getIssueInfo().
                                    getIssueCode(), queueItem.getContentType(), queueItem.getViewer(), format), false);
                            holder.setDownloadState(context);
                        } else {
                            // The viewer is reset before the item is dequeued.
                            queueItem.getViewer().reset();
                            DownloadQueueManager.getInstance().dequeue(new IssueQueueItem(queueItem.getViewer().getIssueInfo().
                                    getIssueCode(), queueItem.getContentType(), queueItem.getViewer(), format), true);
                            holder.setCancelState(context);
                        }
                    }
                });
            }

            // Clears the old cover first, so a recycled row does not show the previous cover while
            // the new one loads.
            holder.cover.setImageBitmap(null);
            IssueInfo info = queueItem.getViewer().getIssueInfo();
            ImageLoader.getInstance().displayImage(info.getCoverUrl(), holder.cover, AppConfig.getInstance().getStorageHelper().getDisplayOptions());
            // Types 0 and 2 show the magazine name and issue name; every other type shows title
            // and author. Both forms append the format name in brackets.
            if (info.getMagazineIssueType() != 0 && info.getMagazineIssueType() != 2) {
                holder.titleText.setText(info.getTitle() + " (" + queueItem.getFormat().getDisplayName() + ")");
                holder.authorText.setText(info.getAuthor());
            } else {
                holder.titleText.setText(info.getMagazineName() + " (" + queueItem.getFormat().getDisplayName() + ")");
                holder.authorText.setText(info.getName());
            }
            // The badge shows only for type 3 and is hidden for all others, so a recycled row
            // never keeps a stale badge.
            if (info.getMagazineIssueType() == 3) {
                holder.typeBadge.setVisibility(View.VISIBLE);
            } else {
                holder.typeBadge.setVisibility(View.GONE);
            }
            ProgressTracker tracker = ProgressRegistry.getInstance().getTracker(queueItem);
            holder.progressText.setText(tracker.getPercentText());
            // The bar's range is 0 to 100, so getPercent is treated as a percentage. The cast cuts
            // off the fraction, so 42.9 shows as 42.
            holder.progressBar.setMax(100);
            int val = (int) tracker.getPercent();
            holder.progressBar.setProgress(val);

            // The active item always shows the download icon. Other items show the cancel icon
            // only when they are in the completed list.
            if (active) {
                holder.setDownloadState(context);
            } else {
                if (DownloadQueueManager.getInstance().getCompletedList().contains(queueItem)) {
                    holder.setCancelState(context);
                } else {
                    holder.setDownloadState(context);
                }
            }

            String statustext = queueItem.getViewer().getLoadType().toString();
            if (queueItem.getViewer().getState() == BaseLoader.DownloadState.LoadInteractive) {
                // The text is added straight after the load type name with no space, for example a
                // load type name followed by "3/10".
                statustext += queueItem.getViewer().getCurrent() + "/" + queueItem.getViewer().getMax();

            }
            holder.statusText.setText(statustext);


            final int expandState = holder.n();

            // the highest bit marks updated state flags
            if ((expandState & 0x80000000) != 0) {
                int bgResId;

                if ((expandState & 2) != 0) {
                    bgResId = AppResources.DrawableIds.bg_item_drag_active;
                } else if ((expandState & 1) != 0) {
                    bgResId = AppResources.BackgroundIds.bg_item_normal;
                } else {
                    bgResId = AppResources.BackgroundIds.bg_item_normal;
                }

                holder.itemContainer.setBackgroundResource(bgResId);
            }
        }
    }


    @Override
    public void g(GroupViewHolder holder, int groupPosition, int viewType) {
        DownloadQueueAdapter.QueueEntry group = dataProvider.getSectionAt(groupPosition);
        holder.titleText.setText(group.getTitle());
    }

    @Override
    public boolean D(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {

        // Sections that are selected can never be dragged.
        if (dataProvider.getSectionAt(groupPosition).isSelected()) {
            // group is marked as non-draggable -> no drag
            return false;
        } else if (!holder.a_5.isEnabled() || !holder.a_5.isClickable()) {
            // group or child is not clickable -> no drag
            return false;
        } else {
            View container = holder.itemContainer;
            View dragTarget = holder.dragTarget;

            if (dragTarget == null) {
                // drag target does not found -> no drag
                return false;
            }

            // Turns the item manager's x/y into container-local coordinates. The translation is
            // rounded to the nearest pixel: 2.6 becomes 3.
            final int offsetX = container.getLeft() + (int) (c0.f0(container) + 0.5f);
            final int offsetY = container.getTop() + (int) (c0.g0(container) + 0.5f);

            // The result is inverted compared with the child check, so for groups this returns
            // true only when the touch lies outside the handle.
            return !isPointInsideView(dragTarget, (x - offsetX), (y - offsetY));
        }
    }

    @Override
    public boolean w(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        View container = holder.itemContainer;
        View dragTarget = holder.dragTarget;


        final int offsetX = container.getLeft() + (int) (c0.f0(container) + 0.5f);
        final int offsetY = container.getTop() + (int) (c0.g0(container) + 0.5f);

        // A child can start a drag only from inside its dragTarget. Unlike the group check, this
        // one does no null check on dragTarget.
        return isPointInsideView(dragTarget, (x - offsetX), (y - offsetY));

    }

    @Override
    public ChildViewHolder i(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(AppResources.LayoutIds.download_queue_child_item, parent, false);
        return new ChildViewHolder(v);
    }

    @Override
    public GroupViewHolder y(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(AppResources.LayoutIds.download_queue_group_item, parent, false);
        return new GroupViewHolder(v);
    }


    @Override
    public void H(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
    }


    @Override
    public void T(GroupViewHolder holder, int groupPosition, int x, int y) {
    }

    @Override
    public void P(int fromGroupPosition, int toGroupPosition) {

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from the provider entries, so they must be unique across all groups for the
        // stable ids turned on in the constructor.
        return dataProvider.getItemAt(groupPosition, childPosition).getId();
    }

    @Override
    public int getGroupCount() {
        return dataProvider.getSectionCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return dataProvider.getSectionAt(groupPosition).getId();
    }

    @Override
    public void A(ChildViewHolder childViewHolder, int groupPosition, int childPosition, int swipeResult) {

    }

    @Override
    public void t(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Only child moves are passed to the provider; the group move callback above does nothing.
        dataProvider.moveItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public j_2 x(DownloadQueueAdapter3.ChildViewHolder childViewHolder, int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int b(DownloadQueueAdapter3.ChildViewHolder childViewHolder, int groupPosition, int childPosition, int x) {
        return 0;
    }

    @Override
    public int u(int i) {
        return dataProvider.getSectionSize(i);
    }


    @Override
    public boolean m(DownloadQueueAdapter3.GroupViewHolder groupViewHolder, int itemPositionX, int itemPositionY, int groupPositionY) {
        return false;
    }

    @Override
    public int I(int groupPosition) {
        return 0;
    }

    @Override
    public j_2 s(DownloadQueueAdapter3.GroupViewHolder groupViewHolder, int groupPosition) {
        return null;
    }

    @Override
    public int C(DownloadQueueAdapter3.GroupViewHolder groupViewHolder, int groupPosition, int childPosition, int rightResId) {
        return 0;
    }

    @Override
    public int l(int i, int i2) {
        return 0;
    }

    @Override
    public int e(ChildViewHolder childViewHolder, int i, int i2, int i3, int i4) {
        return 0;
    }

    @Override
    public int d(GroupViewHolder groupViewHolder, int i, int i2) {
        return 0;
    }


    @Override
    public void Q(GroupViewHolder groupViewHolder, int i, int i2) {

    }

    /**
     * Hit test against the view's bounds in its parent plus its rounded translation. The test is
     * inclusive, so a point on the right or bottom edge still counts as inside.
     */
    private boolean isPointInsideView(View view, int localX, int localY) {
        final int translationX = (int) (c0.f0(view) + 0.5f);
        final int translationY = (int) (c0.g0(view) + 0.5f);
        final int left = view.getLeft() + translationX;
        final int right = view.getRight() + translationX;
        final int top = view.getTop() + translationY;
        final int bottom = view.getBottom() + translationY;

        return ((localX >= left) && (localX <= right) && (localY >= top) && (localY <= bottom));
    }
}
