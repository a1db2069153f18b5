package melnevex.lib.ui.library.node;

/**
 * One row of a library list: the item it shows and its download state (progress bar, status
 * icon, loading and selection).
 */
public class ListItem<T> {

    private final T node;
    private int progress;
    private int secondaryProgress;
    private int max = 100;
    private boolean progressShown;
    private boolean loading;
    private boolean selected;
    /**
     * -1 means no status icon.
     */
    private int statusIcon = -1;

    public ListItem(T node) {
        this.node = node;
    }

    public T getNode() {
        return node;
    }

    public T getData() {
        return node;
    }

    public T getEvent() {
        return node;
    }

    public T getItem() {
        return node;
    }

    public T getValue() {
        return node;
    }

    public int getIconResId() {
        return statusIcon;
    }

    public void setStatusIcon(int resId) {
        statusIcon = resId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }

    public int getMax() {
        return max;
    }

    public void setProgressPercent(int percent) {
        max = 100;
        progress = percent;
    }

    public boolean isProgressShown() {
        return progressShown;
    }

    public void setProgressShown(boolean shown) {
        progressShown = shown;
    }

    /**
     * Whether the row shows its status icon; a row showing download progress does not.
     */
    public boolean hasStatus() {
        return !progressShown;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListItem)) return false;
        Object other = ((ListItem<?>) o).node;
        return node == null ? other == null : node.equals(other);
    }

    @Override
    public int hashCode() {
        return node == null ? 0 : node.hashCode();
    }
}
