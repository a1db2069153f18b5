/*
 * Declares the cover image URL and issue name that displayable content supplies.
 */
package melnevex.libv3.service.content;

public interface ContentInfo {
    String getCoverUrl();

    String getIssueName();
}
