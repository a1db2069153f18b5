/*
 * Holds the price, text, image and flag data for one buffet package as a mutable bean with plain
 * getters and setters and no checks. Each value stays at its Java default (0, null or false) until
 * its setter runs. BuffetPackageViewHolder hands an instance to the row's item view through
 * setInfo, and that view shows the data.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package.c;

public class BuffetPackageInfo {
    /**
     * Price and discount are floats, so amounts that are not exact binary fractions, such as 0.1,
     * are stored approximately.
     */
    private float price;
    private String currency;
    private String packageId;
    private String sku;
    private String name;
    private String imageUrl;
    private String coverUrl;
    private String description;
    private float discount;
    /**
     * The five flags are independent, and nothing here keeps them consistent: for example,
     * purchased can be true while enabled is false.
     */
    private boolean visible;
    private boolean featured;
    private boolean enabled;
    private boolean purchased;
    private boolean active;

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public float getPrice() {
        return price;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public float getDiscount() {
        return discount;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isActive() {
        return active;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
