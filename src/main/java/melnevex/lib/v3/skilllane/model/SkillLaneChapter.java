package melnevex.lib.v3.skilllane.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One video lesson of a SkillLane course part. The part and course ids are filled in after
 * loading, from the part that holds the chapter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChapter implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("chapterID")
    private String chapterId;

    @JsonProperty("name")
    private String name;

    private String courseId;
    private String partId;
    private String partName;

    public String getId() {
        return id;
    }

    public String getChapterId() {
        return chapterId != null ? chapterId : id;
    }

    public String getName() {
        return name;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }
}
