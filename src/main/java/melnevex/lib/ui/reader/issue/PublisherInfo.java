/*
 * Holds a publisher's id and name, with a getter and setter for each.
 */
package melnevex.lib.ui.reader.issue;

public interface PublisherInfo {

    String getPublisherId();
    void setPublisherId(String publisherId);

    String getPublisherName();
    void setPublisherName(String publisherName);
}
