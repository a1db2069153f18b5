/*
 * Groups the purchase options of one response: a single free, Google, Google one-price and sandbox
 * entry, plus a list of other options. Each is read from its own JSON key.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOptionsInfo
{
    @JsonProperty("free")
    private FreePurchaseInfo free;

    @JsonProperty("google")
    private GooglePurchaseInfo google;

    @JsonProperty("googleOnePrice")
    private GooglePurchaseInfo googleOnePrice;

    @JsonProperty("sandbox")
    private SandboxPurchaseInfo sandbox;

    /**
     * Starts as an empty list, so a response without this key gives an empty result. The getter
     * returns a new ArrayList each time, so changes to it do not reach this field.
     */
    @JsonProperty("others")
    private List<OthersPurchaseInfo> others = new ArrayList<>();

    public FreePurchaseInfo getFreePurchaseInfo()
    {
        return free;
    }

    public GooglePurchaseInfo getGoogleOnePrice()
    {
        return googleOnePrice;
    }

    public GooglePurchaseInfo getGooglePurchaseInfo()
    {
        return google;
    }

    public List<OthersPurchaseInfo> getListOthersPurchaseInfos()
    {
        return new ArrayList<>(others);
    }

    public SandboxPurchaseInfo getSandboxPurchaseInfo()
    {
        return sandbox;
    }
}
