/*
 * Holds one manifest entry's id, href and duration, set once in the constructor and read through
 * getters.
 */
package melnevex.lib.epub;

public class ManifestItem {

    private String href;
    private String id;
    private long duration;

    public ManifestItem(String id, String href, long duration) {
        this.id = id;
        this.href = href;
        this.duration = duration;
    }

    public String getHref() {
        return href;
    }

    public String getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }
}
