/*
 * Holds one process-wide cart configuration. getInstance creates the single CartSession on first
 * call. configure stores the base URL, device id and etc5 tag and rebuilds the CartUrlBuilder from
 * them.
 */
package melnevex.lib.ookbeeme.service.cart;

public class CartSession {

    /**
     * These fields are empty strings, not null, until configure runs.
     */
    private String baseUrl = "";
    private String deviceId = "";
    private String etc5Tag = "";
    private CartUrlBuilder cartUrlBuilder;


    private static CartSession instance = null;

    public static CartSession getInstance() {
        if (instance == null) {
            instance = new CartSession();
        }
        return instance;
    }

    public String getEtc5Tag() {
        return etc5Tag;
    }

    public CartUrlBuilder getCartUrlBuilder() {
        return cartUrlBuilder;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * configure has to run before getCartUrlBuilder is used, because the builder is null until
     * then. The builder gets an empty key part and never receives deviceId, which is kept only for
     * getDeviceId.
     */
    public void configure(String baseUrl, String deviceId, String etc5Tag) {
        this.baseUrl = baseUrl;
        this.deviceId = deviceId;
        this.etc5Tag = etc5Tag;
        cartUrlBuilder = new CartUrlBuilder(baseUrl, "", etc5Tag);
    }

    private CartSession() {
    }

}
