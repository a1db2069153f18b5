/*
 * Adapts an AudioBookInfo2 to ContentInfo, always as AUDIO content. Most values are copied into
 * fields when the object is built, so later changes to the source are not seen. The exception is
 * getAuthor, which reads the source on each call.
 */
package melnevex.libv3.purchase.options.content;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;

public class CachedContentInfo implements ContentInfo {
  private  AudioBookInfo2 sourceInfo;
  /**
   * Package-private, so other classes in this package can overwrite the copied values.
   */
  String coverUrl, magazineName, issueName, issueCode, headCode;
  public CachedContentInfo(AudioBookInfo2 sourceInfo) {
    this.sourceInfo = sourceInfo;
    coverUrl = sourceInfo.getImageUrl();
    magazineName = sourceInfo.getTitle();
    issueName = sourceInfo.getTitle();
    // The link id serves as the issue code, which the purchase flow passes on as the book id.
    issueCode = sourceInfo.getLinkId();
    headCode = sourceInfo.getAuthorName();
  }

  @Override public String getIssueName() {
    return issueName;
  }

  @Override public String getMagazineName() {
    return magazineName;
  }

  @Override public String getIssueCode() {
    return issueCode;
  }

  @Override public String getParentCode() {
    return null;
  }

  @Override public String getHeadCode() {
    return headCode;
  }

  @Override public String getAuthor() {
    return sourceInfo.getAuthorName();
  }

  @Override public String getCoverUrl() {
    return coverUrl;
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
