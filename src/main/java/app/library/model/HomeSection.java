/*
 * Models a tree of home-screen sections read from JSON by Gson, each with a name tag, a title, an
 * image and nested subsections. Two fields are filled outside JSON: the featured flag and the
 * section's lanes. getAllLanes walks the whole tree depth-first to gather lanes, while
 * getFeaturedTitles and getSubsectionNames look only at the direct subsections.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeSection implements Serializable {

    public static final String TAG_ALL = "#all";
    public static final String TAG_PROMOTE = "##promote";
    public static final String TAG_HERO = "#hero";
    public static final String TAG_PICK = "#pick";
    public static final String TAG_NEW_RELEASE = "#new-release";

    @SerializedName(value="name")
    public String name;

    @SerializedName(value="ttl")
    public String title;

    @SerializedName(value="img")
    public String image;

    @SerializedName(value="subs")
    public List<HomeSection> subsections;

    //not from json object
    public boolean featured;

    //the following fields are not for JSON object
    private List<Lane> lanes;

    public HomeSection(){

    }

    public HomeSection(String name, String title, boolean fLane){
        this.name = name;
        this.title = title;
        this.featured = fLane;
    }

    /**
     * Compares names exactly and case-sensitively; the caller must already have checked
     * subsections for null.
     */
    private boolean hasSubsection(String name){
        for (HomeSection sub: subsections){
            if (sub.name.equals(name))
                return true;
        }
        return false;
    }
    /**
     * Adds this section's lanes before recursing into each subsection in list order, so a parent's
     * lanes come before its children's.
     */
    private void collectLanes(HomeSection section, List<Lane> allLanes){
        if (section.lanes != null)
            allLanes.addAll(section.lanes);
        if (section.subsections == null)
            return;
        for (HomeSection subs: section.subsections)
            collectLanes(subs, allLanes);
    }

    public List<Lane> getAllLanes(){
        List<Lane> allLanes = new ArrayList<>();
        collectLanes(this, allLanes);
        return allLanes;
    }
    /**
     * Returns the titles of the featured direct subsections. It changes the list: when no "#hero"
     * subsection exists, it inserts one at index 0 with this section's featured flag and the title
     * name + " #hero", so "news" gives "news #hero". Later calls find that entry and add nothing
     * more.
     */
    public List<String> getFeaturedTitles(){
        if (subsections == null)
            return null;

        //if #hero is not in subsections, we has a main section would be default #hero
        if (!hasSubsection(TAG_HERO)){
            subsections.add(0, new HomeSection(TAG_HERO, name +" "+TAG_HERO, featured));
        }

        List<String> subTitles = new ArrayList<>();
        for (HomeSection subsection : subsections)
            if (subsection.featured)
                subTitles.add(subsection.title);
        return subTitles;
    }

    public List<Lane> getLanes() {
        return lanes;
    }

    public List<String> getSubsectionNames(){
        if (subsections == null)
            return null;
        List<String> tags = new ArrayList<>();
        for (HomeSection subsection : subsections)
            tags.add(subsection.name);
        return tags;
    }

    public void setLanes(List<Lane> lanes) {
        this.lanes = lanes;
    }

    @Override
    public String toString() {
        return name;
    }

}
