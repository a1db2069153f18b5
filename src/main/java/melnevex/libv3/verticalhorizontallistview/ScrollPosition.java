package melnevex.libv3.verticalhorizontallistview;

/**
 * The scroll state of one back-issue row.
 */
public class ScrollPosition extends ScrollState {
    public ScrollPosition(int position, int offset) {
        super(position, offset);
    }
}
