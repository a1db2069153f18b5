/*
 * Turns the download manager's queue and completed lists into three sections for a drag-and-drop
 * list. The first section holds only the head of the queue list, the second holds the rest of the
 * queue, and the third holds the completed list. reloadData copies the manager's lists and
 * rebuilds groups with fresh child ids; the constructor calls it, so groups exists before any
 * accessor runs. moveItem changes the section lists first, then syncMovedItem repeats the same
 * move on the manager's lists, so both keep the same order until the next reload. insertItem and
 * removeSection take a child or a whole section out of groups and record it in the removed fields.
 */
package melnevex.lib.ui.downloadqueue;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.app.AppConfig;

public class DownloadQueueAdapter2 extends DownloadQueueAdapter
{
    /**
     * Section indices; they match the loop order in reloadData and the cases of its switch.
     */
    public static final int GROUP_FIRST = 0;
    public static final int GROUP_SECOND = 1;
    public static final int GROUP_THIRD = 2;
    /**
     * Record of the last child or section taken out by insertItem or removeSection; each of those
     * calls fills one record and resets the other to null or -1.
     */
    private int removedGroupPosition;
    private long removedChildId;
    private int removedChildPosition;
    private Pair<SectionEntry, List<ItemEntry>> removedGroup;
    private ItemEntry removedChild;
    /**
     * Snapshots filled by reloadData. They hold the same item objects as the manager but in
     * separate lists, so later changes in the manager show up only after the next reload.
     */
    private List<IssueQueueItem> firstItems;
    private List<IssueQueueItem> queueItems;
    private List<IssueQueueItem> completedItems;
    private final ArrayList<String> groupTitles;
    /**
     * Sections in display order, each paired with its children. reloadData reuses a non-empty list
     * and replaces a null or empty one with a new LinkedList.
     */
    public List<Pair<SectionEntry, List<ItemEntry>>> groups;

    public DownloadQueueAdapter2(){
        super();
        this.removedGroupPosition = -1;
        this.removedChildId = -1L;
        this.removedChildPosition = -1;
        this.firstItems = new ArrayList<IssueQueueItem>();
        this.queueItems = new ArrayList<IssueQueueItem>();
        this.completedItems = new ArrayList<IssueQueueItem>();
        this.groupTitles = new ArrayList<String>();
        this.reloadData();
    }

    // Mirrors a move between the groups into the manager's lists; the first group shows
    // the head of the queue list, so positions in the second group are offset by one.
    private void syncMovedItem(final int fromGroupIndex, final int fromChildIndex, final int toGroupIndex, final int toChildIndex){
        // This is read after moveItem has already changed the sections, so it tells whether the
        // first section is empty after the move. When it is, child n of the second section is
        // queue index n; otherwise it is n + 1. Example: queue [A,B,C] shows as first [A] and
        // second [B,C]. Moving C from child 1 to child 0 removes queue index 2 and inserts at 1,
        // giving [A,C,B].
        final boolean isAllQueue = groups.get(GROUP_FIRST).second.size() == 0;
        if(fromGroupIndex == toGroupIndex){
            if(fromGroupIndex == GROUP_SECOND){
                if(isAllQueue){
                    final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getQueueList().remove(fromChildIndex);
                    DownloadQueueManager.getInstance().getQueueList().add(toChildIndex, downloadItem);
                } else{
                    final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getQueueList().remove(fromChildIndex + 1);
                    DownloadQueueManager.getInstance().getQueueList().add(toChildIndex + 1, downloadItem);
                }
            } else if(fromGroupIndex == GROUP_THIRD){
                // The third section maps one to one onto the completed list, so no offset is
                // applied.
                final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getCompletedList().remove(fromChildIndex);
                DownloadQueueManager.getInstance().getCompletedList().add(toChildIndex, downloadItem);
            }
        } else {
            if (toGroupIndex == GROUP_THIRD && fromGroupIndex == GROUP_SECOND) {
                IssueQueueItem downloadItem;
                if(isAllQueue) {
                    downloadItem = DownloadQueueManager.getInstance().getQueueList().get(fromChildIndex);
                    DownloadQueueManager.getInstance().getQueueList().remove(fromChildIndex);
                } else {
                    downloadItem = DownloadQueueManager.getInstance().getQueueList().get(fromChildIndex + 1);
                    DownloadQueueManager.getInstance().getQueueList().remove(fromChildIndex + 1);
                }
                DownloadQueueManager.getInstance().getCompletedList().add(toChildIndex, downloadItem);
            } else if (toGroupIndex == GROUP_THIRD && fromGroupIndex == GROUP_FIRST) {
                // The first section's only item is queue index 0, so no child index is needed to
                // find it.
                final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getQueueList().remove(0);
                DownloadQueueManager.getInstance().getCompletedList().add(toChildIndex, downloadItem);
            } else if (toGroupIndex == GROUP_SECOND && fromGroupIndex == GROUP_THIRD) {
                final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getCompletedList().remove(fromChildIndex);
                if(isAllQueue)DownloadQueueManager.getInstance().getQueueList().add(toChildIndex, downloadItem);
                else DownloadQueueManager.getInstance().getQueueList().add(toChildIndex + 1, downloadItem);
            } else if (toGroupIndex == GROUP_SECOND && fromGroupIndex == GROUP_FIRST) {
                // Once the head is removed, the second section's children line up with queue
                // indices from 0, so toChildIndex is used unchanged.
                final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getQueueList().get(0);
                DownloadQueueManager.getInstance().getQueueList().remove(0);
                DownloadQueueManager.getInstance().getQueueList().add(toChildIndex, downloadItem);
            } else if (toGroupIndex == GROUP_FIRST && fromGroupIndex == GROUP_THIRD) {
                final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getCompletedList().get(fromChildIndex);
                DownloadQueueManager.getInstance().getCompletedList().remove(fromChildIndex);
                // Inserting at queue index 0 makes the item the new head, matching its place in
                // the first section.
                DownloadQueueManager.getInstance().getQueueList().add(0, downloadItem);
            } else if (toGroupIndex == GROUP_FIRST && fromGroupIndex == GROUP_SECOND) {
                // The group already holds the moved child at this point, so a size above one means
                // a head existed; with the group empty before the move, item n of the second group
                // was queue index n.
                final int queueIndex = groups.get(GROUP_FIRST).second.size() > 1 ? fromChildIndex + 1 : fromChildIndex;
                // Index 0 means the item is already the head, so the queue list is left as it is.
                if(queueIndex != 0){
                    final IssueQueueItem downloadItem = DownloadQueueManager.getInstance().getQueueList().get(queueIndex);
                    DownloadQueueManager.getInstance().getQueueList().remove(queueIndex);
                    DownloadQueueManager.getInstance().getQueueList().add(0, downloadItem);
                }
            }
        }
    }

    @Override
    public int getSectionSize(int groupPosition) {
        // No bounds check here, unlike getItemAt; an out-of-range position fails in the list's own
        // get.
        return groups.get(groupPosition).second.size();
    }

    @Override
    public ItemEntry getItemAt(int groupPosition, int childPosition) {
        // Both indices are checked so that the exception message names the bad position.
        if (groupPosition < 0 || groupPosition >= getSectionCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        final List<ItemEntry> children = groups.get(groupPosition).second;

        if (childPosition < 0 || childPosition >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }
        return children.get(childPosition);
    }

    @Override
    public int getSectionCount() {
        return this.groups.size();
    }

    @Override
    public SectionEntry getSectionAt(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getSectionCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return groups.get(groupPosition).first;
    }

    @Override
    public void moveItem(int fromGroupIndex, int fromChildIndex, int toGroupIndex, int toChildIndex) {
        // A drop onto its own place changes nothing, so neither the sections nor the manager are
        // touched.
        if(fromGroupIndex == toGroupIndex && fromChildIndex == toChildIndex)
            return;

        final Pair<SectionEntry, List<ItemEntry>> from = groups.get(fromGroupIndex);
        final Pair<SectionEntry, List<ItemEntry>> to = groups.get(toGroupIndex);
        // The cast holds for children built by reloadData, which adds only QueueChildItem objects.
        final QueueChildItem item = (QueueChildItem) from.second.remove(fromChildIndex);

        if(toGroupIndex != fromGroupIndex){
            // A child entering another section takes the next value of that section's counter.
            // That value is past every id already handed out there, so ids within a section stay
            // distinct.
            item.setItemId(((QueueGroupItem)to.first).nextChildId());
        }

        // The child is removed before it is added, so toChildIndex counts positions in the list
        // without the moved child.
        to.second.add(toChildIndex, item);

        // This must run after the sections change, because syncMovedItem reads the first section's
        // size after the move.
        syncMovedItem(fromGroupIndex, fromChildIndex, toGroupIndex, toChildIndex);
    }

    @Override
    public void removeItem(int fromGroupIndex, int toGroupIndex) {
        if(fromGroupIndex== toGroupIndex)
            return;

        // Moves a whole section, children included, to another position in groups; the manager's
        // lists are not changed.
        final Pair<SectionEntry, List<ItemEntry>> removedGroup = groups.remove(fromGroupIndex);
        groups.add(toGroupIndex, removedGroup);
    }

    @Override
    public void insertItem(int groupPosition, int position) {
        // Takes the child out of its section. The recorded id is the section's id, not the
        // child's, and the recorded section fields are cleared.
        removedChild = groups.get(groupPosition).second.remove(position);
        removedChildId = groups.get(groupPosition).first.getId();
        removedChildPosition = position;
        removedGroup = null;
        removedGroupPosition = -1;
    }

    @Override
    public void removeSection(int groupPosition) {
        // Takes the whole section out and records it with its former position; the child record is
        // cleared.
        removedGroup = groups.remove(groupPosition);
        removedGroupPosition = groupPosition;
        removedChild = null;
        removedChildId = -1L;
        removedChildPosition = -1;
    }

    public void reloadData() {

        this.firstItems.clear();
        this.queueItems.clear();
        this.completedItems.clear();
        this.groupTitles.clear();
        final int queueCount = DownloadQueueManager.getInstance().getQueueList().size();

        // An empty queue leaves the first and second sections empty; a single queued item fills
        // only the first.
        if(queueCount > 0){
            firstItems.add(DownloadQueueManager.getInstance().getQueueList().get(0));
            if(queueCount > 1){
                queueItems.addAll(DownloadQueueManager.getInstance().getQueueList().subList(1, queueCount));
            }
        }

        completedItems.addAll(DownloadQueueManager.getInstance().getCompletedList());

        // Clearing in place keeps the same list object for callers that hold groups.
        if(groups != null && groups.size() > 0) {
            groups.clear();
        }  else
            groups = new LinkedList<Pair<SectionEntry, List<ItemEntry>>>();

        // The titles are added in the same order as the section constants, so title i belongs to
        // section i.
        groupTitles.add(AppConfig.getInstance().getContext().getResources().getString(AppResources.StringIds.currentGroupTitle));
        groupTitles.add(AppConfig.getInstance().getContext().getResources().getString(AppResources.StringIds.queuedGroupTitle));
        groupTitles.add(AppConfig.getInstance().getContext().getResources().getString(AppResources.StringIds.completedGroupTitle));

        for (int i = 0; i < groupTitles.size(); i++) {
            final String title = groupTitles.get(i);
            // The section id equals its index. 8194 is passed to both sections and children, and
            // getCurrentPercent returns it.
            final QueueGroupItem group = new QueueGroupItem(i, title, 8194);
            final List<ItemEntry> children = new ArrayList<ItemEntry>();

            // the first child id of each group is left unused
            group.nextChildId();
            List<IssueQueueItem> downloads = null;
            switch (i) {
                case GROUP_FIRST:
                    downloads = firstItems;
                    break;
                case GROUP_SECOND:
                    downloads = queueItems;
                    break;
                case GROUP_THIRD:
                    downloads = completedItems;
                    break;
                default:
                    break;
            }
            // Each of the three indices maps to a list, so this return is reached only if more
            // titles are added.
            if(downloads == null) return;

            for (int j = 0; j < downloads.size(); j++) {
                final IssueQueueItem download = downloads.get(j);
                // Child ids start at 1 because the counter was advanced once above, and they
                // restart on every reload.
                children.add(new QueueChildItem(group.nextChildId(), download, 8194));
            }
            groups.add(new Pair(group, children));
        }
    }

    /**
     * Section header holding its id, title, the int returned by getCurrentPercent, a selection
     * flag and the child id counter. isExpanded always returns false, and getDownload always
     * returns null.
     */
    public static final class QueueGroupItem extends SectionEntry {
        private final long groupId;
        private final String title;
        private final int viewType;
        private boolean expanded;
        private long childIdCounter;

        QueueGroupItem(final long groupId, final String title, final int viewType) {
            this.groupId = groupId;
            this.title = title;
            this.viewType = viewType;
            this.childIdCounter = 0;
        }

        @Override
        public long getId() {
            return groupId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getCurrentPercent() {
            return viewType;
        }

        @Override
        public boolean isSelected() {
            return expanded;
        }

        @Override
        public void setSelected(boolean pinned) {
            this.expanded = pinned;
        }

        @Override
        public boolean isExpanded() {
            return false;
        }

        /**
         * Post-increment returns the current value and then adds one, so the first call returns 0.
         */
        public long nextChildId() {
            return childIdCounter++;
        }

        @Override
        public IssueQueueItem getDownload() {
            return null;
        }
    }

    /**
     * List row wrapping one IssueQueueItem. Its id can be changed so that moveItem can renumber it
     * in a new section, and its title is always empty.
     */
    public static final class QueueChildItem extends ItemEntry {

        private long itemId;
        private boolean pinned;
        private final IssueQueueItem downloadItem;
        private final int viewType;

        QueueChildItem(final long itemId, final IssueQueueItem downloadItem, final int viewType) {
            this.itemId = itemId;
            this.downloadItem = downloadItem;
            this.viewType = viewType;
        }

        @Override
        public IssueQueueItem getDownload() {
            return downloadItem;
        }

        @Override
        public int getCurrentPercent() {
            return viewType;
        }

        @Override
        public boolean isSelected() {
            return pinned;
        }

        @Override
        public void setSelected(boolean pinned) {
            this.pinned = pinned;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public long getId() {
            return itemId;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }
    }
}
