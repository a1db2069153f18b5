package melnevex.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: the payments of the app's server replacement. The payment center redeems a Google
 * Play receipt for the item it names (payment/vendor/googleplay/purchase, and purchase/product for
 * the item code given) into the signed-in user's library. The card payment (payment_omise_service
 * .../user/{id}/charge) gives the web checkout's page for the item it is asked for. The web
 * checkout (a stand-in of the payment page, payment_center_service/checkout/{product}?userId=&url=,
 * for a buffet package, an item, a course, or a magazine's issues "CODE-N") answers unpaid: it sends the
 * browser to the callback url with result=fail, unless a test's own call set the product paid for
 * the user (DataSet.setPaid), when the product is the user's and the result is success. The
 * book service's carrier operations are a stand-in of the carrier's billing: no mobile number is
 * detected on this host and no number may be billed. RedeemPromotion (promotionCode) and Redeem
 * (productCode, channel "Redeem": the app's redeem link) redeem a special code of DataSet (the code
 * is the last part of "version;type;code"); Redeem's carrier channels bill no one.
 */
class PaymentService {

    private static final Pattern REDEEM = Pattern.compile("^/payment_center_api_service/+payment/vendor/googleplay/purchase(/product)?/?$");
    private static final Pattern CHECKOUT = Pattern.compile("^/payment_center_service/+checkout/([^/]+)/?$");
    private static final Pattern PRICE = Pattern.compile("^/payment_center_service/+payment/products/price/request/?$");
    private static final Pattern CHARGE = Pattern.compile("^/payment_omise_service/+payment/app/[^/]+/user/(\\d+)/charge/?$");
    private static final Pattern SUBSCRIPTION = Pattern.compile("^(.+)-(\\d+)$");
    private static final Pattern BOOK = Pattern.compile("^/bookservice_service/(?:.*/)?(RedeemPromotion|Redeem|DetectMobileClient|CheckMobileNumber)$");
    private static final AtomicInteger INVOICES = new AtomicInteger(1000);

    private final DataSet data;

    PaymentService(DataSet data) {
        this.data = data;
    }

    static boolean handles(Request request) {
        return REDEEM.matcher(request.path).find() || CHECKOUT.matcher(request.path).find() || BOOK.matcher(request.path).find()
                || CHARGE.matcher(request.path).find() || PRICE.matcher(request.path).find();
    }

    /**
     * The payment center's prices of the products a JSON array asks for ({productId, type}: a
     * course's id for "skilllane", else an item's code): each known one with its price and text.
     */
    private Response prices(Request request) throws Exception {
        List<Object> prices = new ArrayList<>();
        for (Object asked : StubServer.JSON.readValue(request.rawBody.isEmpty() ? "[]" : request.rawBody, List.class)) {
            String id = String.valueOf(((Map<?, ?>) asked).get("productId"));
            SkillLaneService.Course course = "skilllane".equals(((Map<?, ?>) asked).get("type")) ? data.courses.get(id) : null;
            Item item = course == null ? data.items.get(id) : null;
            if (course != null || item != null) {
                double price = course != null ? course.price : item.price;
                prices.add(Json.obj("productCode", id, "currencyCode", "THB", "price", (int) price,
                        "priceText", price == 0 ? "Free" : String.format(java.util.Locale.ROOT, "%.2f THB", price), "purchaseCode", id));
            }
        }
        return Response.json(Json.data(Json.obj("items", prices)));
    }

    /** A list widget's card payment of a priced item: the product the payment center prices it by (none for a free one). */
    static List<Object> cardMethods(String code, double price) {
        return price == 0 ? Json.list() : Json.list(Json.obj("methodCode", "OMISE", "productId", code));
    }

    Response handle(Request request) throws Exception {
        if (PRICE.matcher(request.path).find()) {
            return prices(request);
        }
        Matcher m = CHECKOUT.matcher(request.path);
        if (m.find()) {
            return checkout(request, m.group(1));
        }
        m = BOOK.matcher(request.path);
        if (m.find()) {
            return book(request, m.group(1));
        }
        Session session = data.sessionOf(request.token());
        if (session == null) {
            return Response.error(401, "not signed in");
        }
        m = CHARGE.matcher(request.path);
        if (m.find() && session.user.id != Integer.parseInt(m.group(1))) {
            return Response.error(401, "the access token does not belong to user " + m.group(1));
        } else if (m.matches()) {
            // the card payment's page for the first item asked (the app pays one item at a time)
            Object items = request.body.get("items");
            Object code = items instanceof List && !((List<?>) items).isEmpty() ? ((Map<?, ?>) ((List<?>) items).get(0)).get("code") : null;
            String page = request.root() + "payment_center_service/checkout/" + code + "?userId=" + m.group(1)
                    + "&url=" + URLEncoder.encode(String.valueOf(request.param("redirectUrl")), StandardCharsets.UTF_8.name());
            return Response.json(Json.data(Json.obj("isSuccess", code != null, "url", page,
                    "invoiceNumber", "INV-" + INVOICES.incrementAndGet(), "message", "")));
        }
        m = REDEEM.matcher(request.path);
        m.find();
        Map<?, ?> receipt;
        try {
            receipt = StubServer.JSON.readValue(String.valueOf(request.param("purchaseData")), Map.class);
        } catch (Exception e) {
            receipt = new java.util.HashMap<>();
        }
        String product = String.valueOf(receipt.get("productId"));
        Item item = null;
        for (Item candidate : data.items.values()) {
            if (CatalogService.productId(candidate).equals(product)
                    && (m.group(1) == null || candidate.code.equals(request.param("productCode")))) {
                item = candidate;
            }
        }
        boolean valid = Integer.valueOf(0).equals(receipt.get("purchaseState")) && receipt.get("purchaseToken") != null;
        if (!valid || item == null) {
            return Response.json(Json.obj("isSuccess", false, "message", valid ? "the receipt is for no item of the store" : "the receipt is not a completed purchase"));
        }
        session.user.playPurchases.add(product);
        session.user.library.add(item.code);
        return Response.json(Json.obj("isSuccess", true, "message", item.title + " is now in your library."));
    }

    /** The card payment (the app's payment group OMISE, channel OM) of an item bought on the web. */
    static Map<String, Object> cardPayment(Request request, Item item, String purchaseCode, String title, int issues, long price) {
        return cardPayment(request, item.code, purchaseCode, title, issues, price);
    }

    /** The card payment of an item or a course, by its code. */
    static Map<String, Object> cardPayment(Request request, String code, String purchaseCode, String title, int issues, long price) {
        return Json.obj("purchaseCode", purchaseCode, "title", title, "imageUrl", request.root() + "images/" + code + ".png",
                "issueAmount", issues, "price", price, "priceText", price + " THB", "currencyCode", "THB", "method", "OMISE",
                "promotionText", "Credit card: " + title,
                "channel", Json.list(Json.obj("code", "OM", "name", "Credit card", "imageUrl", request.root() + "images/OM.png")));
    }

    /** The payment page: it sends the browser on to the callback url with the payment's result. */
    private Response checkout(Request request, String product) throws Exception {
        DataSet.User user = data.users.get(request.intParam("userId", -1));
        String callback = request.param("url");
        Matcher subscription = SUBSCRIPTION.matcher(product);
        boolean issues = subscription.matches() && data.items.containsKey(subscription.group(1));
        boolean course = data.courses.containsKey(product);
        if (user == null || callback == null || !(data.buffetPrices.containsKey(product) || data.items.containsKey(product) || issues || course)) {
            return Response.error(404, "no such payment: " + product);
        }
        boolean paid = data.isPaid(user.id, product);
        if (paid && (data.items.containsKey(product) || course)) {
            user.library.add(product);
        } else if (paid && issues) {
            Map<String, Integer> subscriptions = new HashMap<>(data.subscriptions.getOrDefault(user.id, new HashMap<String, Integer>()));
            subscriptions.merge(subscription.group(1), Integer.parseInt(subscription.group(2)), Integer::sum);
            data.subscriptions.put(user.id, subscriptions);
        } else if (paid) {
            user.playPurchases.add(DataSet.BUFFET_PLAY_PREFIX + product);
        }
        String message = paid ? "Paid" : "The payment was not made";
        return Response.redirect(callback + "?result=" + (paid ? "success" : "fail") + "&inv=INV-" + INVOICES.incrementAndGet()
                + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8.name()));
    }

    private Response book(Request request, String op) throws Exception {
        if (op.equals("DetectMobileClient")) {
            return Response.json(Json.obj("d", Json.obj("MSISDN", "", "MobileOperator", "")));
        }
        if (op.equals("CheckMobileNumber") || op.equals("Redeem") && !"Redeem".equals(request.param("channel"))) {
            return Response.json(Json.obj("d", Json.obj("IsSuccess", false, "ResultCode", 400,
                    "Message", "Carrier billing is not available for " + request.param(op.equals("Redeem") ? "productCode" : "mobileNumber"))));
        }
        Session session = data.sessionOf(request.token());
        String promotion = String.valueOf(request.param(op.equals("Redeem") ? "productCode" : "promotionCode"));
        String code = promotion.substring(promotion.lastIndexOf(';') + 1).trim().toUpperCase();
        String itemCode = data.redemptionCodes.get(code);
        String message;
        if (session == null) {
            message = "Please sign in to redeem a code.";
        } else if (itemCode == null) {
            message = "This code is not valid.";
        } else if (!data.redeemedCodes.add(code)) {
            message = "This code has already been used.";
        } else {
            session.user.library.add(itemCode);
            return Response.json(Json.obj("d", Json.obj("IsSuccess", true, "ResultCode", 200,
                    "Message", data.items.get(itemCode).title + " is now in your library.")));
        }
        return Response.json(Json.obj("d", Json.obj("IsSuccess", false, "ResultCode", 400, "Message", message)));
    }
}
