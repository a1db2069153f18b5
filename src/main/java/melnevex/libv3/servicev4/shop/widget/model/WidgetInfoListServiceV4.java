/*
 * Carries one widget section from a JSON response: its header image, title and the widgets parsed
 * from the "widgets" array. Through ListWrapper, callers read that array as a copy and replace it
 * as a whole.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class WidgetInfoListServiceV4 implements ListWrapper<WidgetInfoServiceV4> {
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("title")
    private String title;

    @JsonProperty("type")
    private int type;

    @JsonProperty("typeName")
    private String typeName;

    @JsonProperty("widgets")
    private List<WidgetInfoServiceV4> widgetInfoServiceV4List = new ArrayList<>();


    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public List<WidgetInfoServiceV4> getList() {
        // Hands out a fresh ArrayList, so adding or removing through the result leaves this
        // section untouched; the widget objects inside are shared, not copied.
        return new ArrayList<>(widgetInfoServiceV4List);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setList(List<WidgetInfoServiceV4> list) {
        // Keeps the caller's list object itself, so later changes to it show here; a null argument
        // makes the next getList throw NullPointerException from the ArrayList copy constructor.
        widgetInfoServiceV4List = list;
    }
}
