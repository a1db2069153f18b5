/*
 * Runs an expandable RecyclerView of download queue sections (groups) and queued issue downloads
 * (children). Every count, id and entry comes from a DownloadQueueAdapter provider, looked up by
 * position. Binding a child either shows a drag handle with no button actions (editMode), or wires
 * a delete button behind a confirm dialog and an action button that re-enqueues the item through
 * DownloadQueueManager. Only children can be dragged, starting from a touch inside the drag
 * handle, and every drop position is accepted; each move goes to the provider's moveItem. Groups
 * cannot be dragged or dropped on, and every swipe callback returns 0 or null.
 */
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

import androidx.core.view.ViewCompat;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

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

public class DownloadQueueAdapter3 extends AbstractExpandableItemAdapter<DownloadQueueAdapter3.GroupViewHolder, DownloadQueueAdapter3.ChildViewHolder>
        implements ExpandableDraggableItemAdapter<DownloadQueueAdapter3.GroupViewHolder, DownloadQueueAdapter3.ChildViewHolder>,
            ExpandableSwipeableItemAdapter<DownloadQueueAdapter3.GroupViewHolder, DownloadQueueAdapter3.ChildViewHolder> {
    private final RecyclerViewExpandableItemManager expandableItemManager;
    /**
     * Every count, id and bind call reads this provider by position, so its contents must match
     * what the item manager was last notified of.
     */
    private DownloadQueueAdapter dataProvider;
    private Handler handler = new Handler();
    /**
     * Read only while a child row is bound, so a change appears on visible rows only after they
     * are rebound.
     */
    public boolean editMode = false;
    /**
     * Used to look up the button descriptions and dialog strings, and passed to DialogHelper as
     * the dialog's context.
     */
    private Context context;

    public DownloadQueueAdapter3(Context context,  RecyclerViewExpandableItemManager expandableItemManager, DownloadQueueAdapter dataProvider) {
        this.context = context;
        this.expandableItemManager = expandableItemManager;
        this.dataProvider = dataProvider;
        // Ids come from getGroupId and getChildId, which return the provider entries' getId
        // values. RecyclerView's stable-id contract needs each value to stay fixed for its entry.
        setHasStableIds(true);
    }

    /**
     * Base for both row kinds. It keeps the expand flags that the expandable item manager writes
     * and reads, and gives itemContainer to the library as the view that moves during a swipe.
     */
    public abstract static class ExpandableViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
        public ViewGroup itemContainer;
        public View dragTarget;
        private final ExpandableItemState expandState = new ExpandableItemState();

        public ExpandableViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the inflated layout lacks an id; of the drag checks
            // below, only the group check tests dragTarget for null.
            itemContainer = itemView.findViewById(AppResources.Ids.itemContainer);
            dragTarget = itemView.findViewById(AppResources.Ids.dragTarget);
        }

        @Override
        public void setExpandStateFlags(int flags) {
            expandState.setFlags(flags);
        }

        @Override
        public View getSwipeableContainerView() {
            return itemContainer;
        }

        @Override
        public int getExpandStateFlags() {
            return expandState.getFlags();
        }

        @Override
        public ExpandableItemState getExpandState() {
            return expandState;
        }
    }

    public static class GroupViewHolder extends ExpandableViewHolder {
        public TextView titleText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(AppResources.Ids.titleText);
        }
    }

    /**
     * Caches the child row's views. The action button's icon and content description always change
     * together through the two state methods below.
     */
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

        /**
         * The content description is also used as state: the action button's click handler
         * compares it with the cancel string to decide which enqueue call to make.
         */
        public void setDownloadState(Context context) {
            actionButton.setImageResource(AppResources.DrawableIds.reader_download);
            actionButton.setContentDescription(context.getString(AppResources.StringIds.download_btn_desc));

        }

        /**
         * Sets the cancel description that the click handler tests for, so a later tap on this
         * button takes the cancel branch.
         */
        public void setCancelState(Context context) {
            actionButton.setImageResource(AppResources.DrawableIds.reader_cancel);
            actionButton.setContentDescription(context.getString(AppResources.StringIds.download_queue_cancel));
        }
    }

    /**
     * Matches the entry's download against the manager's active item. It then sets listeners for
     * edit or normal mode, followed by the cover, title lines, badge, progress, action icon,
     * status text and drag background.
     */
    @Override
    public void onBindChildViewHolder(final ChildViewHolder holder, int groupPosition, int childPosition, int flatPosition) {
        // A null entry clears the recycled row's text, cover and button listeners.
        DownloadQueueAdapter.QueueEntry item = dataProvider.getItemAt(groupPosition, childPosition);
        if (item == null) {
            clearChildRow(holder);
            return;
        }

        final IssueQueueItem queueItem = item.getDownload();
        // This is a reference comparison, so a different IssueQueueItem object for the same issue
        // does not count as active.
        boolean active = queueItem == DownloadQueueManager.getInstance().getActive();

        // Rows with no issue info have the recycled holder's listeners, text and images cleared.
        if (queueItem != null && queueItem.getViewer().getIssueInfo() != null) {
            // In edit mode the handle is shown and both button listeners are removed, so taps on
            // the buttons do nothing while rows are reordered.
            if (editMode) {

                holder.dragTarget.setVisibility(View.VISIBLE);
                // This listener only changes the background. Any event shows the drag-active
                // background, and UP or CANCEL restores the normal one. Returning true consumes
                // every touch on the handle.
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
                holder.deleteButton.setOnClickListener(null);
                holder.actionButton.setOnClickListener(null);
            } else {
                holder.dragTarget.setVisibility(View.GONE);
                holder.itemContainer.setOnTouchListener(null);
                // Only the positive listener acts: it removes the item from the manager. The other
                // listener does nothing.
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
                                        // queueItem is the item captured when this listener was
                                        // made, even if the holder has since been rebound to
                                        // another row.
                                        DownloadQueueManager.getInstance().removeQueue(queueItem);
                                    }
                                });


                    }
                });
                // Both branches build a new IssueQueueItem from the same issue code, content type,
                // viewer and format. Only the second argument to enqueue differs (false when
                // cancelling, true when starting). The icon is flipped at once rather than after
                // the manager reports back.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentFormat2 format = queueItem.getFormat();
                        // The decision rests on the description set by setCancelState or
                        // setDownloadState, not on the manager's current active item.
                        if (holder.actionButton.getContentDescription().toString().equals(context.getString(AppResources.StringIds.download_queue_cancel))) {
                            DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(queueItem.getViewer().getIssueInfo().
                                    getIssueCode(), queueItem.getContentType(), queueItem.getViewer(), format), false);
                            holder.setDownloadState(context);
                        } else {
                            queueItem.getViewer().setStopping(false);
                            DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(queueItem.getViewer().getIssueInfo().
                                    getIssueCode(), queueItem.getContentType(), queueItem.getViewer(), format), true);
                            holder.setCancelState(context);
                        }
                    }
                });
            }

            // Clearing the cover first keeps a recycled row from showing the previous item's
            // picture while ImageLoader fetches this one.
            holder.cover.setImageBitmap(null);
            IssueInfo info = queueItem.getViewer().getIssueInfo();
            ImageLoader.getInstance().displayImage(info.getCoverUrl(), holder.cover, AppConfig.getInstance().getStorageHelper().getDisplayOptions());
            // Issue types 0 and 2 show the magazine name and name; any other type shows title and
            // author. Type 3 also reveals the badge below. For example, type 1 shows "title
            // (format)" over the author.
            if (info.getMagazineIssueType() != 0 && info.getMagazineIssueType() != 2) {
                holder.titleText.setText(info.getTitle() + " (" + queueItem.getFormat().getDisplayName() + ")");
                holder.authorText.setText(info.getAuthor());
            } else {
                holder.titleText.setText(info.getMagazineName() + " (" + queueItem.getFormat().getDisplayName() + ")");
                holder.authorText.setText(info.getName());
            }
            if (info.getMagazineIssueType() == 3) {
                holder.typeBadge.setVisibility(View.VISIBLE);
            } else {
                holder.typeBadge.setVisibility(View.GONE);
            }
            // The bar's max is fixed at 100 and the percent is truncated by the int cast, so 42.9
            // becomes 42.
            ProgressTracker tracker = ProgressRegistry.getInstance().getTracker(queueItem);
            holder.progressText.setText(tracker.getPercentText());
            holder.progressBar.setMax(100);
            int val = (int) tracker.getPercent();
            holder.progressBar.setProgress(val);

            // The active item shows the cancel icon, whose tap stops it and moves it to the back of
            // the queue; every other item, parked in the completed list or queued, shows the
            // download icon, whose tap starts it first.
            if (active) {
                holder.setCancelState(context);
            } else {
                if (DownloadQueueManager.getInstance().getCompletedList().contains(queueItem)) {
                    holder.setDownloadState(context);
                } else {
                    holder.setDownloadState(context);
                }
            }

            // In LoadInteractive the page count is appended straight after the state text with no
            // separator; page 3 of 10 adds "3/10".
            String statustext = queueItem.getViewer().getState().toString();
            if (queueItem.getViewer().getState() == BaseLoader.DownloadState.LoadInteractive) {
                statustext += queueItem.getViewer().getCurrentPage() + "/" + queueItem.getViewer().getTotal();

            }
            holder.statusText.setText(statustext);


            final int expandState = holder.getDragStateFlags();

            // the highest bit marks updated state flags
            if ((expandState & 0x80000000) != 0) {
                int bgResId;

                // The background only changes when the update bit is set; otherwise the recycled
                // row keeps its last background. For example, 0x80000002 gives the drag-active
                // background, while 0x80000001 or 0x80000000 give the normal one.
                if ((expandState & 2) != 0) {
                    bgResId = AppResources.DrawableIds.bg_item_drag_active;
                } else if ((expandState & 1) != 0) {
                    bgResId = AppResources.BackgroundIds.bg_item_normal;
                } else {
                    bgResId = AppResources.BackgroundIds.bg_item_normal;
                }

                holder.itemContainer.setBackgroundResource(bgResId);
            }
        } else {
            clearChildRow(holder);
        }
    }

    /**
     * Cancelling the display task stops an unfinished ImageLoader request from later filling this
     * reused cover. The progress bar, badge, drag handle and action icon are left as they were.
     */
    private void clearChildRow(ChildViewHolder holder) {
        holder.deleteButton.setOnClickListener(null);
        holder.actionButton.setOnClickListener(null);
        ImageLoader.getInstance().cancelDisplayTask(holder.cover);
        holder.cover.setImageBitmap(null);
        holder.titleText.setText(null);
        holder.authorText.setText(null);
        holder.progressText.setText(null);
        holder.statusText.setText(null);
    }


    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        DownloadQueueAdapter.QueueEntry group = dataProvider.getSectionAt(groupPosition);
        holder.titleText.setText(group.getTitle());
    }

    /**
     * Returns false for a selected section, a disabled or unclickable row, or a missing drag
     * handle. Otherwise it returns true only when the touch is outside the handle, so a tap on the
     * handle does not toggle the group.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {

        if (dataProvider.getSectionAt(groupPosition).isSelected()) {
            // group is marked as non-draggable -> no drag
            return false;
        } else if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            // group or child is not clickable -> no drag
            return false;
        } else {
            View container = holder.itemContainer;
            View dragTarget = holder.dragTarget;

            if (dragTarget == null) {
                // drag target does not found -> no drag
                return false;
            }

            // x and y are shifted into the container's space by subtracting its left/top plus its
            // translation. Adding 0.5 before the int cast rounds a non-negative translation: 2.6
            // becomes 3.
            final int offsetX = container.getLeft() + (int) (ViewCompat.getTranslationX(container) + 0.5f);
            final int offsetY = container.getTop() + (int) (ViewCompat.getTranslationY(container) + 0.5f);

            return !isPointInsideView(dragTarget, (x - offsetX), (y - offsetY));
        }
    }

    /**
     * Uses the same coordinate shift as the group check but returns true only inside the handle.
     * dragTarget is not null-checked here, so the child layout must contain it.
     */
    @Override
    public boolean onCheckChildCanStartDrag(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        View container = holder.itemContainer;
        View dragTarget = holder.dragTarget;


        final int offsetX = container.getLeft() + (int) (ViewCompat.getTranslationX(container) + 0.5f);
        final int offsetY = container.getTop() + (int) (ViewCompat.getTranslationY(container) + 0.5f);

        return isPointInsideView(dragTarget, (x - offsetX), (y - offsetY));

    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View v = inflater.inflate(AppResources.LayoutIds.download_queue_child_item, parent, false);
        return new ChildViewHolder(v);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(AppResources.LayoutIds.download_queue_group_item, parent, false);
        return new GroupViewHolder(v);
    }


    @Override
    public void onSwipeChildItemStarted(ChildViewHolder holder, int groupPosition, int childPosition) {
    }


    @Override
    public void onSwipeGroupItemStarted(GroupViewHolder holder, int groupPosition) {
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {

    }

    /**
     * The entry is dereferenced directly, so unlike onBindChildViewHolder this needs a non-null
     * entry at every valid position.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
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
    public void onSetChildItemSwipeBackground(ChildViewHolder childViewHolder, int groupPosition, int childPosition, int swipeResult) {

    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return false;
    }

    /**
     * Any target is accepted, including a position in another group, so onMoveChildItem can
     * receive differing group positions.
     */
    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        return true;
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // The provider must reorder its data here, so that later getItemAt and getChildId calls
        // reflect the move.
        dataProvider.moveItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(DownloadQueueAdapter3.ChildViewHolder childViewHolder, int groupPosition, int childPosition) {
        // Returning null places no range limit on where a child can be dragged.
        return null;
    }

    @Override
    public SwipeResultAction onSwipeChildItem(DownloadQueueAdapter3.ChildViewHolder childViewHolder, int groupPosition, int childPosition, int x) {
        return null;
    }

    @Override
    public int getChildCount(int i) {
        return dataProvider.getSectionSize(i);
    }


    @Override
    public boolean onCheckGroupCanStartDrag(DownloadQueueAdapter3.GroupViewHolder groupViewHolder, int itemPositionX, int itemPositionY, int groupPositionY) {
        return false;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(DownloadQueueAdapter3.GroupViewHolder groupViewHolder, int groupPosition) {
        return null;
    }

    @Override
    public int onGetGroupItemSwipeReactionType(DownloadQueueAdapter3.GroupViewHolder groupViewHolder, int groupPosition, int childPosition, int rightResId) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int i, int i2) {
        return 0;
    }

    @Override
    public int onGetChildItemSwipeReactionType(ChildViewHolder childViewHolder, int i, int i2, int i3, int i4) {
        return 0;
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(GroupViewHolder groupViewHolder, int i, int i2) {
        return null;
    }


    @Override
    public void onSetGroupItemSwipeBackground(GroupViewHolder groupViewHolder, int i, int i2) {

    }

    /**
     * Builds the view's bounds from its layout position in its parent plus its rounded
     * translation. The test is inclusive on every edge: with left 10, right 58 and no translation,
     * x 58 is inside and 59 is outside.
     */
    private boolean isPointInsideView(View view, int localX, int localY) {
        final int translationX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        final int translationY = (int) (ViewCompat.getTranslationY(view) + 0.5f);
        final int left = view.getLeft() + translationX;
        final int right = view.getRight() + translationX;
        final int top = view.getTop() + translationY;
        final int bottom = view.getBottom() + translationY;

        return ((localX >= left) && (localX <= right) && (localY >= top) && (localY <= bottom));
    }
}
