/*
 * Adapts an audio book detail to ContentInfo. Both name getters return the title, the issue code
 * is the audio id as text, and head code and author both return the author. The parent code is
 * null, the type is always AUDIO, and both flags are false.
 */
package melnevex.libv3.purchase.options.content;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;

public class AudioContentInfo implements ContentInfo {
  private AudioBookDetail audioInfo;

  public AudioContentInfo(AudioBookDetail audioInfo) {
    this.audioInfo = audioInfo;
  }

  @Override public String getIssueName() {
    return audioInfo.getTitle();
  }

  @Override public String getMagazineName() {
    return audioInfo.getTitle();
  }

  @Override public String getIssueCode() {
    // Converts the numeric id to text, so an id of 42 becomes "42", the form the purchase flow
    // uses as a book id.
    return String.valueOf(audioInfo.getAudioId());
  }

  @Override public String getParentCode() {
    return null;
  }

  @Override public String getHeadCode() {
    return audioInfo.getAuthor();
  }

  @Override public String getAuthor() {
    return audioInfo.getAuthor();
  }

  @Override public String getCoverUrl() {
    return audioInfo.getCoverUrl();
  }

  @Override public ContentType getContentType() {
    return ContentType.AUDIO;
  }

  @Override public boolean isDisney() {
    return false;
  }

  @Override public boolean isMarker() {
    return false;
  }
}
