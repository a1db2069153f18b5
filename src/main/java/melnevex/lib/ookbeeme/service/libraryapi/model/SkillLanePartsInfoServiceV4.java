package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.v3.skilllane.model.SkillLaneChapter;

/**
 * One part of a SkillLane course: its id and name, the course it belongs to, and its chapters.
 */
public class SkillLanePartsInfoServiceV4 implements Serializable {

	@JsonProperty("id")
	private String id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("courseID")
	private String courseID;
	@JsonProperty("chapters")
	private List<SkillLaneChapter> chapters;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCourseID() {
		return courseID;
	}

	public List<SkillLaneChapter> getChapters() {
		return chapters;
	}
}
