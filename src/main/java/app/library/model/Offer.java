/*
 * Pairs a product SKU with its price and currency, all set once through the constructor.
 */
package app.library.model;

public class Offer {

    public String sku;
    public float price;
    public String currency;

    public Offer(String sku, float price, String currency) {
        this.sku = sku;
        this.price = price;
        this.currency = currency;
    }
}
