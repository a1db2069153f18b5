package melnevex.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melnevex.server.DataSet.Item;
import melnevex.server.DataSet.Session;
import melnevex.server.StubServer.Request;
import melnevex.server.StubServer.Response;

/**
 * stubs/server: redeeming a special code (POST app/{app}/user/{id}/redeem {appCode,
 * redemptionCode, machineId} of the user service). A code of DataSet's redemption codes puts its
 * item in the library of the first user who redeems it; an unknown or used code is refused with a
 * message for the user. It needs the user's own access token.
 */
class RedeemService {

    static final Pattern PATH = Pattern.compile("^/userapi_service/app/[^/]+/user/(\\d+)/redeem/?$");

    private final DataSet data;

    RedeemService(DataSet data) {
        this.data = data;
    }

    Response handle(Request request) throws Exception {
        Matcher m = PATH.matcher(request.path);
        m.find();
        Session session = data.sessionOf(request.token());
        if (session == null || session.user.id != Integer.parseInt(m.group(1))) {
            return Response.error(401, "the access token does not belong to user " + m.group(1));
        }
        String code = String.valueOf(request.param("redemptionCode")).trim().toUpperCase();
        String itemCode = data.redemptionCodes.get(code);
        if (itemCode == null) {
            return Response.json(Json.data(Json.obj("isSuccess", false, "userMessage", "This code is not valid.")));
        }
        if (!data.redeemedCodes.add(code)) {
            return Response.json(Json.data(Json.obj("isSuccess", false, "userMessage", "This code has already been used.")));
        }
        Item item = data.items.get(itemCode);
        session.user.library.add(itemCode);
        return Response.json(Json.data(Json.obj("isSuccess", true, "userMessage", item.title + " is now in your library.")));
    }
}
