package melnevex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the buffet (reading membership) packages of the buy-package screen, from
 * DataSet.buffetPrices: their prices and web checkout at the payment service (2c2p vendor/me/app/{app}/
 * purchasableItems), which packages a user may still buy (catalog user/{id}/uihelper/
 * purchasablePlans: every package the store knows, visible when on sale and not bought on Google
 * Play by the user) and each package period's Google Play product (catalog app/{app}/playstore/
 * products/withdisney).
 */
class BuffetService {

    private static final Pattern ITEMS = Pattern.compile("^/2c2p_payment_service/+vendor/me/app/[^/]+/purchasableItems/?$");
    private static final Pattern PLANS = Pattern.compile("^/catalog_service/+user/(\\d+)/uihelper/purchasablePlans/?$");
    private static final Pattern PLAY = Pattern.compile("^/catalog_service/+app/[^/]+/playstore/products/withdisney/?$");

    /** The packages the store knows; DataSet.buffetPrices says which are on sale. */
    static final String[] PACKAGES = {"full", "prem", "dsny", "dsny-topf", "dsny-topp", "dsny-full", "dsny-prem"};

    private final DataSet data;

    BuffetService(DataSet data) {
        this.data = data;
    }

    static boolean handles(Request request) {
        return ITEMS.matcher(request.path).find() || PLANS.matcher(request.path).find() || PLAY.matcher(request.path).find();
    }

    Response handle(Request request) throws Exception {
        List<Object> items = new ArrayList<>();
        if (ITEMS.matcher(request.path).find()) {
            for (Map.Entry<String, Double> e : data.buffetPrices.entrySet()) {
                boolean yearly = e.getKey().endsWith(".1y");
                items.add(Json.obj("productCode", e.getKey(), "purchaseCode", "2c2p-" + e.getKey(),
                        "description", e.getKey().replaceAll("\\..*", "") + (yearly ? " yearly" : " monthly"),
                        "price", e.getValue(), "priceCurrency", "THB", "isAutoRecurring", true,
                        "subscriptionLength", yearly ? 12 : 1, "paymentUrl", request.root() + "payment_center_service/checkout/" + e.getKey()));
            }
            return Response.json(Json.data(Json.obj("items", items)));
        }
        Matcher m = PLANS.matcher(request.path);
        if (m.find()) {
            int userId = Integer.parseInt(m.group(1));
            Session session = data.sessionOf(request.token());
            if (session == null || session.user.id != userId) {
                return Response.error(401, "the access token does not belong to user " + userId);
            }
            Map<String, Object> plans = Json.obj();
            for (String code : PACKAGES) {
                boolean bought = session.user.playPurchases.contains(DataSet.BUFFET_PLAY_PREFIX + code + ".1m")
                        || session.user.playPurchases.contains(DataSet.BUFFET_PLAY_PREFIX + code + ".1y");
                plans.put(code, Json.obj("isVisible", data.buffetPrices.containsKey(code + ".1m") && !bought));
            }
            return Response.json(Json.data(Json.obj("productMap", plans)));
        }
        for (String id : data.buffetPrices.keySet()) {
            items.add(Json.obj("packageId", id, "packagePlanCode", id.replaceAll("\\..*", ""),
                    "productId", DataSet.BUFFET_PLAY_PREFIX + id));
        }
        return Response.json(Json.data(Json.obj("items", items)));
    }
}
