package melnevex.libv3.utilities;

import java.io.Serializable;

/**
 * One attachment of a help report: its media type and where it is, as a local path before upload
 * or as the server URL after it.
 */
public class MediaPreviewModel implements Serializable {
    private String path;
    private String url;
    private MediaType type;

    public MediaPreviewModel() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The server URL when there is one, else the local file path, so a preview can load either.
     */
    public String getUrl() {
        if (url != null) {
            return url;
        }
        return path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }
}
