/*
 * Common view of a content item used by the purchase flow and the price dialog. Because it extends
 * Serializable, implementations are only serializable if the objects they hold are as well.
 */
package melnevex.libv3.purchase.options.content;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;

public interface ContentInfo extends Serializable {
  String getIssueName();

  String getMagazineName();

  String getIssueCode();

  String getParentCode();

  String getHeadCode();

  String getAuthor();

  String getCoverUrl();

  ContentType getContentType();

  boolean isDisney();

  boolean isMarker();
}
