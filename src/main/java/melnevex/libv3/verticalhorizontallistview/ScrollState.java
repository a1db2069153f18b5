package melnevex.libv3.verticalhorizontallistview;

/**
 * Where a horizontal row is scrolled to: the first visible item and its pixel offset, kept per
 * row so a recycled row can be put back where the user left it.
 */
public class ScrollState {
    private int position;
    private int offset;

    public ScrollState(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
