/*
 * Describes one section of an issue's contents as Gson reads it from JSON. The type field marks
 * the section public or private, and layout chooses how it is shown. The predicate methods turn
 * these string fields into display decisions, comparing layout and type without regard to case.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentSection implements Serializable {

    public static final String TYPE_PUBLIC = "public";
    public static final String TYPE_PRIVATE = "private";

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "subtitle")
    public String subtitle;

    @SerializedName(value = "author")
    public String author;

    @SerializedName(value = "cover")
    public String cover;

    @SerializedName(value = "hero")
    public String hero;

    @SerializedName(value = "media")
    public String media;

    @SerializedName(value = "layout")
    public String layout;
    
    /**
     * Copies only type, name, title, subtitle and layout, so cover, hero, media and author stay
     * null in the new object.
     */
    public ContentSection(String type, String name, String title,
                          String subtitle, String layout) {
        this.type = type;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.layout = layout;
    }
    
    /**
     * True for a "photo-motion" layout, or for a "hero" layout whose cover holds non-blank text. A
     * null layout, or a hero layout with a blank cover, yields false.
     */
    public boolean hasVisualCover() {
        if (layout != null){
            if (layout.equalsIgnoreCase("photo-motion"))
                return true;
            else if (layout.equalsIgnoreCase("hero")
                    && cover != null
                    && cover.trim().length() > 0)
                return true;
        }
        return false;
    }
    
    /**
     * Needs title or subtitle to hold something other than whitespace; "  " in both counts as no
     * title text.
     */
    public boolean hasTitleText() {
        if (title != null && title.trim().length() > 0)
            return true;

        if (subtitle != null && subtitle.trim().length() > 0)
            return true;
        
        return false;
    }
    
    /**
     * Both type checks assume type is non-null; a section whose JSON omits "type" throws
     * NullPointerException here.
     */
    public boolean isPrivate() {
        return type.equalsIgnoreCase (TYPE_PRIVATE);
    }
    
    public boolean isPublic() {
        return type.equalsIgnoreCase(TYPE_PUBLIC);
    }

    /**
     * Photo layouts ("photo", "photo-motion") show an image page instead of an article.
     */
    public boolean isPhoto() {
        return layout != null && layout.toLowerCase().startsWith("photo");
    }

    public boolean hasMedia() {
        return media != null && media.trim().length() > 0;
    }

}
