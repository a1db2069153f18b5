package melnevex.libv3.ui.follow.model;

/**
 * One followable link of a detail page (publisher, author, category or subcategory). The follow
 * status is the link's ObFollowView type code: 1 publisher, 2 author, 3 category, 4 subcategory.
 */
public class FollowUserItem {

    private final int id;
    private final String name;
    private final String linkSortUrl;
    private final String imageUrl;
    private final int followStatus;

    public FollowUserItem(int id, String name, String linkSortUrl, String imageUrl, int followStatus) {
        this.id = id;
        this.name = name;
        this.linkSortUrl = linkSortUrl;
        this.imageUrl = imageUrl;
        this.followStatus = followStatus;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLinkSortUrl() {
        return linkSortUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getFollowStatus() {
        return followStatus;
    }
}
