/*
 * Instructor record filled by Jackson from JSON and read through getters only; getDisplayName
 * builds a full name from the two name parts.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SkillLaneInstructorsInfoServiceV4 implements Serializable {

    @JsonProperty("biography")
    private String biography;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("highlight_desc")
    private String highlightDesc;
    @JsonProperty("id")
    private String id;
    @JsonProperty("image")
    private String image;
    @JsonProperty("lastName")
    private String lastName;

    public String getBiography() {
        return biography;
    }

    /**
     * Joins firstName, one space and lastName, so "first" and "last" give "first last";
     * String.concat throws NullPointerException if either part is null.
     */
    public String getDisplayName() {
        return firstName.concat(" ").concat(lastName);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHighlightDesc() {
        return highlightDesc;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLastName() {
        return lastName;
    }
}
