/*
 * Adapts a SkillLane course to ContentInfo, always of type SKILLLANE. The issue name, magazine
 * name and head code all return the course name, and the course id is the issue code. The author
 * is built by joining the instructors' display names.
 */
package melnevex.libv3.purchase.options.content;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

import org.apache.commons.lang3.StringUtils;

public class SkillLaneContentInfo implements ContentInfo {
  SkillLaneInfoServiceV4 skillLane;

  public SkillLaneContentInfo(SkillLaneInfoServiceV4 skillLane) {
    this.skillLane = skillLane;
  }

  @Override public String getIssueName() {
    return skillLane.getName();
  }

  @Override public String getMagazineName() {
    return skillLane.getName();
  }

  @Override public String getIssueCode() {
    return skillLane.getId();
  }

  @Override public String getParentCode() {
    return null;
  }

  @Override public String getHeadCode() {
    return skillLane.getName();
  }

  @Override public String getAuthor() {
    // Appends each name followed by " , ", trims the result, then chop drops its last character.
    // For instructors A and B, "A , B , " becomes "A , B ," and then "A , B " with its trailing
    // space kept. With no instructors the result is "".
    String author = "";
    for (SkillLaneInstructorsInfoServiceV4 instructors : skillLane.getInstructors()) {
      author = author.concat(instructors.getDisplayName()).concat(" , ");
    }
    return StringUtils.chop(author.trim());
  }

  @Override public String getCoverUrl() {
    return skillLane.getHighlightImage();
  }

  @Override public ContentType getContentType() {
    return ContentType.SKILLLANE;
  }

  @Override public boolean isDisney() {
    return false;
  }

  @Override public boolean isMarker() {
    return false;
  }
}
