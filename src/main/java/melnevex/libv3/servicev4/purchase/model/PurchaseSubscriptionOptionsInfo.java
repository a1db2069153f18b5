/*
 * Groups subscription purchase options as one list per kind: Google, sandbox, others, free and
 * Google one-price. Jackson fills each list from its own JSON key, and each getter hands out a
 * copy.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PurchaseSubscriptionOptionsInfo
{
    /**
     * Every list here starts empty, so a missing key gives an empty result. Each getter wraps its
     * list in a new ArrayList, so a caller can sort or edit what it gets without changing this
     * object.
     */
    @JsonProperty("google")
    private List<GooglePurchaseInfo> google = new ArrayList<>();

    @JsonProperty("sandbox")
    private List<SandboxPurchaseInfo> sandbox = new ArrayList<>();

    @JsonProperty("others")
    private List<OthersPurchaseInfo> others = new ArrayList<>();

    @JsonProperty("free")
    private List<FreePurchaseInfo> free = new ArrayList<>();

    @JsonProperty("googleOnePrice")
    private List<GooglePurchaseInfo> googleOnePrice = new ArrayList<>();

    public List<FreePurchaseInfo> getListFreePurchaseInfos()
    {
        return new ArrayList<>(free);
    }

    public List<GooglePurchaseInfo> getListGoogleOnePrice()
    {
        return new ArrayList<>(googleOnePrice);
    }

    public List<GooglePurchaseInfo> getListGooglePurchaseInfos()
    {
        return new ArrayList<>(google);
    }

    public List<OthersPurchaseInfo> getListOthersPurchaseInfos()
    {
        return new ArrayList<>(others);
    }

    public List<SandboxPurchaseInfo> getListSandboxPurchaseInfos()
    {
        return new ArrayList<>(sandbox);
    }
}
