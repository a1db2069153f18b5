package melnevex.lib.v3.ui.custom.option;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an OptionDialog; an entry with children opens them as the next level.
 */
public class DialogOption {
    private final int id;
    private final String title;
    private final Drawable icon;
    private List<DialogOption> children = new ArrayList<>();

    public DialogOption(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public List<DialogOption> getChildren() {
        return children;
    }

    public void setChildren(List<DialogOption> children) {
        this.children = children;
    }
}
