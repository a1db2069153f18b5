/*
 * Carries one freemium widget section from JSON: its header image, its title and the items of the
 * "widgets" array as WidgetFreemiumInfo. Unlike the widget list wrapper, it hands out and refills
 * a single list instance.
 */
package melnevex.libv3.servicev4.shop.widget.model.freemium;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;

public class FreemiumInfoListServiceV4 implements ListWrapper<WidgetFreemiumInfo> {
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("title")
    private String title;

    @JsonProperty("type")
    private int type;

    @JsonProperty("typeName")
    private String typeName;

    @JsonProperty("widgets")
    private List<WidgetFreemiumInfo> freemiumInfoV4List = new ArrayList<>();


    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public List<WidgetFreemiumInfo> getList() {
        // Returns the held list itself, so changes made by the caller change this section.
        return freemiumInfoV4List;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setList(List<WidgetFreemiumInfo> freemiumInfoV4List) {
        // Clearing before addAll keeps the same list object; passing the list from getList
        // therefore leaves it empty, because clear empties it before it is read, and a null
        // argument throws only after the clear.
        this.freemiumInfoV4List.clear();
        this.freemiumInfoV4List.addAll(freemiumInfoV4List);
    }
}
