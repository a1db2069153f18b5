/*
 * Adapts a CategoryWidgetInfo to the CategoryItem tree. Title, images, link and widget flag come
 * straight from the wrapped info, and the level is the one given at construction.
 */
package melnevex.libv3.category.widget2;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;

public class CategoryWidgetItem implements CategoryItem {

    private CategoryWidgetInfo widgetInfo;
    private int level;

    public CategoryWidgetItem(CategoryWidgetInfo widgetInfo, int level) {
        this.widgetInfo = widgetInfo;
        this.level = level;
    }

    @Override
    public String getLinkUrl() {
        return widgetInfo.getLinkUrl();
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public List<CategoryItem> getChildren() {
        // Builds a new list on each call from the info's sub-widgets. Each child gets this item's
        // level rather than one deeper, so a whole subtree reports the same level.
        List<CategoryItem> categories = new ArrayList<>();
        for(CategoryWidgetInfo item : widgetInfo.getSubWidgets()) {
            categories.add(new CategoryWidgetItem(item,level));
        }
        return categories;
    }

    @Override
    public boolean isWidgetsIncluded() {
        return widgetInfo.isWidgetsIncluded();
    }

    @Override
    public String getIconImageUrl() {
        return widgetInfo.getIconImageUrl();
    }

    @Override
    public String getImageUrl() {
        return widgetInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return widgetInfo.getTitle();
    }
}
