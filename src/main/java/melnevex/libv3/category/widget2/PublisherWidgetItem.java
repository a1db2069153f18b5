/*
 * Presents a publisher entry as the root of a category tree. Its children are the given widget
 * infos, each wrapped as a CategoryWidgetItem, and its text, image and link come from the
 * publisher entity.
 */
package melnevex.libv3.category.widget2;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.servicev4.shop.publisher.PublisherCategoryJson;

public class PublisherWidgetItem implements CategoryItem {
    private final PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity publisherWidget;
    /**
     * The caller's list is kept as given, so later changes to that list show up in getChildren.
     */
    private List<CategoryWidgetInfo> widgets;

    public PublisherWidgetItem(PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity publisherWidget,List<CategoryWidgetInfo> widgets) {
        this.widgets = widgets;
        this.publisherWidget = publisherWidget;
    }

    @Override
    public List<CategoryItem> getChildren() {
        List<CategoryItem> categoryItems =new ArrayList<>();
        for (CategoryWidgetInfo categoryWidgetInfo : widgets) {
            // Children are fixed at level 1, the same level this item reports for itself, and a
            // new list is built on each call.
            categoryItems.add(new CategoryWidgetItem(categoryWidgetInfo,1));
        }
        return categoryItems;
    }

    @Override
    public String getIconImageUrl() {
        // The icon and the main image both return the publisher's single image URL.
        return publisherWidget.getImageUrl();
    }

    @Override
    public String getImageUrl() {
        return publisherWidget.getImageUrl();
    }

    @Override
    public String getTitle() {
        return publisherWidget.getTitle();
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public boolean isWidgetsIncluded() {
        // Always true, so this item reports that it includes widgets even when the widget list is
        // empty.
        return true;
    }

    @Override
    public String getLinkUrl() {
        return publisherWidget.getLinkUrl();
    }
}
