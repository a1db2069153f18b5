/*
 * Holds a course's id, name and parts as read from JSON. parts has no initializer, so it stays
 * null when the JSON omits it.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SkillLaneCourseInfo implements Serializable {
	
	@JsonProperty("id")
	private int id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("parts")
	private List<SkillLanePartsInfoServiceV4> parts;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<SkillLanePartsInfoServiceV4> getParts() {
		return parts;
	}
	
}
