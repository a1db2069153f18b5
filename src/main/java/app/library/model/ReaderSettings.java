package app.library.model;

/**
 * An image region of an article page, as the page script reports it. Fields without an
 * initializer start at 0 or null; priority defaults to 10 and handled to false.
 */
public class ReaderSettings {
    private String src;
    private int x;
    private int y;
    private int width;
    private int height;
    private int index;
    private int priority = 10;
    boolean handled = false;

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public int getPriority() {
        return priority;
    }

    public String getSrc() {
        return src;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isHandled() {
        return handled;
    }
    public void setHeight(int height) {
        this.height = height;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    public void setHandled(boolean handled) {
        this.handled = handled;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
