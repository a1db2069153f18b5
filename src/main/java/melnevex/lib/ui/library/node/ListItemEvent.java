package melnevex.lib.ui.library.node;

/**
 * A library entry with the shelf it belongs to.
 */
public class ListItemEvent<T> {

    public enum ShelfItemType {
        BOOK, MAGAZINE, NEWSPAPER, AUDIO, WRITER, DISNEY, SKILLLANE, NONE
    }

    private final T data;
    private final ShelfItemType type;

    public ListItemEvent(T data, ShelfItemType type) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public T getItem() {
        return data;
    }

    public ShelfItemType getType() {
        return type;
    }

    public ShelfItemType getShelfType() {
        return type;
    }

    public ShelfItemType getItemType() {
        return type;
    }
}
