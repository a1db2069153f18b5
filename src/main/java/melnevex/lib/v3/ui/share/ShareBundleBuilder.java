/*
 * Collects share parameters as string entries in one Bundle that lives as long as the builder.
 * Each build method writes only its non-null arguments through the setters and returns that same
 * Bundle. Keys from an earlier call therefore stay unless overwritten, and a clean set needs a new
 * builder.
 */
package melnevex.lib.v3.ui.share;

import android.os.Bundle;

public class ShareBundleBuilder {
    private Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Example: buildFeed("d", null, null, "m", null) adds only description and message; a caption
     * set by an earlier call would still be present.
     */
    public Bundle buildFeed(String description, String caption, String link, String message, String picture) {
        if (description != null)
            setDescription(description);

        if (picture != null)
            setPicture(picture);

        if (caption != null)
            setCaption(caption);

        if (link != null)
            setLink(link);

        if (message != null)
            setMessage(message);

        return bundle;
    }

    public Bundle buildFeedWithName(String description, String caption, String link, String message, String picture, String name) {
        if (description != null)
            setDescription(description);

        if (picture != null)
            setPicture(picture);

        if (caption != null)
            setCaption(caption);

        if (link != null)
            setLink(link);

        if (message != null)
            setMessage(message);

        if (name != null)
            setName(name);

        return bundle;
    }

    public Bundle buildUrlShare(String url, String message, String place) {
        if (url != null)
            setUrl(url);

        if (message != null)
            setMessage(message);

        if (place != null)
            setPlace(place);

        return bundle;
    }

    public Bundle buildUrlShareNoStory(String url, String message, String place, boolean isNoStory) {
        if (url != null)
            setUrl(url);

        if (message != null)
            setMessage(message);

        if (place != null)
            setPlace(place);

        // Unlike the other arguments, this flag is written on every call, whether true or false.
        setNoStory(isNoStory);

        return bundle;
    }

    /**
     * Setters store whatever they receive, including null, under a fixed key and replace any
     * earlier value.
     */
    public void setCaption(String caption) {
        bundle.putString("caption", caption);
    }

    public void setDescription(String description) {
        bundle.putString("description", description);
    }

    public void setLink(String link) {
        bundle.putString("link", link);
    }

    public void setMessage(String message) {
        bundle.putString("message", message);
    }

    public void setName(String name) {
        bundle.putString("name", name);
    }

    public void setNoStory(boolean noStory) {
        // Stored as the text "true" or "false" rather than a boolean entry, so readers must use
        // getString.
        bundle.putString("noStory", noStory + "");
    }

    public void setPicture(String picture) {
        bundle.putString("picture", picture);
    }

    public void setPlace(String place) {
        bundle.putString("place", place);
    }

    public void setUrl(String url) {
        bundle.putString("url", url);
    }
}
