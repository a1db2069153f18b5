/*
 * Abstract model of a two-level download queue: sections that hold items, each addressed by
 * (section, item) index pairs. Subclasses supply counts, entries and structural edits (remove,
 * insert, move). Every entry exposes a title, a progress percent, a selection flag and its
 * IssueQueueItem.
 */
package melnevex.lib.ui.downloadqueue;

import melnevex.lib.content.IssueQueueItem;

public abstract class DownloadQueueAdapter {
	
	public abstract SectionEntry getSectionAt(int section);
	
	public abstract ItemEntry getItemAt(int section, int item);
	
	public abstract int getSectionCount();
	
	public abstract int getSectionSize(int section);
	
	public abstract void removeSection(int section);

	public abstract void removeItem(int section, int item);

	public abstract void insertItem(int section, int item);

	public abstract void moveItem(int fromSection, int fromItem, int toSection, int toItem);

	public abstract static class QueueEntry {

		public abstract String getTitle();

		public abstract int getCurrentPercent();

		public abstract boolean isSelected();

		public abstract void setSelected(boolean selected);

		public abstract IssueQueueItem getDownload();
	}
	
	/**
	 * Sections add a stable id and an expanded flag; item entries add only an id.
	 */
	public abstract static class SectionEntry extends QueueEntry {
		
		public abstract long getId();

		public abstract boolean isExpanded();
		
	}
	
	public abstract static class ItemEntry extends QueueEntry {
		
		public abstract long getId();
		
	}

}
