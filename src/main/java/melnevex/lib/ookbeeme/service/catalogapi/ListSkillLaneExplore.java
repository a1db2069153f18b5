/*
 * Holds skill-lane widgets read from the JSON "widgets" array and turns them into explore entries,
 * either as a plain list or wrapped in a magazine group labelled "Explore". Each call converts the
 * widgets again with toExploreItem, so it returns new ExploreItems objects.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ListSkillLaneExplore {

    @JsonProperty("widgets")
    private List<SkillLaneExplore> widgets;

    /**
     * widgets is not created here, so getList and toMagazineGroupInfo need it deserialized or set
     * first; both call size() on it.
     */
    public ListSkillLaneExplore() {

    }
    /**
     * Keeps widget order: three widgets give three ExploreItems in the same positions.
     */
    public List<ExploreItems> getList() {
        List<ExploreItems> list = new ArrayList<>();
        for(int i=0; i< getWidgets().size(); i++){
            list.add(getWidgets().get(i).toExploreItem());
        }
        return list;
    }

    public List<SkillLaneExplore> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<SkillLaneExplore> widgets) {
        this.widgets = widgets;
    }

    /**
     * Builds the same converted list as getList, then wraps it in a group whose display text is
     * "Explore".
     */
    public MagazineGroupInfo toMagazineGroupInfo() {
        MagazineGroupInfo magazineGroupInfo = new MagazineGroupInfo();
        List<ExploreItems> exploreItemsList = new ArrayList<>();
        for(int i=0; i< getWidgets().size(); i++){
            exploreItemsList.add(getWidgets().get(i).toExploreItem());
        }
        magazineGroupInfo.setList(exploreItemsList);
        magazineGroupInfo.setDisplayText("Explore");
        return magazineGroupInfo;
    }
}
