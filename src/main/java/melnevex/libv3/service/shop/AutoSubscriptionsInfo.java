package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One subscription option of a magazine: its product code, name, period and price.
 */
public class AutoSubscriptionsInfo implements Serializable {

    @JsonProperty("Code")
    private String _code;

    @JsonProperty("Name")
    private String _name;

    @JsonProperty("Duration")
    private int _duration;

    @JsonProperty("Price")
    private double _price;

    @JsonProperty("PriceCurrency")
    private String _pricecurrency;

    public String getCode() {
        return _code;
    }

    public String getName() {
        return _name;
    }

    public int getDuration() {
        return _duration;
    }

    public double getPrice() {
        return _price;
    }

    public String getPriceCurrency() {
        return _pricecurrency;
    }
}
