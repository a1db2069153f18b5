package melnevex.lib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.SpiceTestSupport.Outcome;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.libv3.service.shop.GetUserWishBookInfoResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Data side: the wish list as WishListFragment lists it (GetUserWishBookInfo), an item
 * added the way the detail screen adds it (ApiRequestManager.loadWishListLegacy, the book
 * service's SubmitUserWishBook through ServiceClient's session) and asked for (IsUserWishBook),
 * then removed (loadWishLists, RemoveUserWishBook).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class WishlistTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    private static LoadResult<UserWishListInfo> legacy(boolean submit, String code) throws Exception {
        final List<LoadResult<UserWishListInfo>> results = new ArrayList<>();
        ApiRequestManager.Callback<UserWishListInfo> callback = results::add;
        if (submit) {
            AppContext.getInstance().getApiRequest().loadWishListLegacy(RuntimeEnvironment.getApplication(), callback, code);
        } else {
            AppContext.getInstance().getApiRequest().loadWishLists(RuntimeEnvironment.getApplication(), callback, code);
        }
        SpiceTestSupport.await(() -> !results.isEmpty());
        return results.get(0);
    }

    private static List<String> wished(JsonErrorSpiceRequest spice, AuthorizeInfo info) throws Exception {
        Outcome<GetUserWishBookInfoResult> outcome = SpiceTestSupport.load(spice,
                ObServiceContext.getInstance().requestGetUserWishBookInfo(0, 48, info.getAccessToken(), 2, false));
        List<String> codes = new ArrayList<>();
        for (WidgetInfo widget : outcome.data.getResult()) {
            codes.add(widget.getItemCode());
        }
        return codes;
    }

    @Test
    public void aBookIsWishedListedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        AuthorizeInfo info = SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");
        assertEquals(List.of("B1001"), wished(spice, info));

        LoadResult<UserWishListInfo> added = legacy(true, "B1002");
        assertTrue(added.getMessage(), added.isSuccess());
        Outcome<ObIsUerWishRequestResult> asked = SpiceTestSupport.load(spice,
                ObServiceContext.getInstance().requestGetIsUserWishInfo(ContentType.BOOK.getIntValue(), "B1002"));
        assertTrue(asked.data.getResultBook());
        assertEquals(List.of("B1001", "B1002"), wished(spice, info));

        assertTrue(legacy(false, "B1002").isSuccess());
        assertFalse(SpiceTestSupport.load(spice, ObServiceContext.getInstance()
                .requestGetIsUserWishInfo(ContentType.BOOK.getIntValue(), "B1002")).data.getResultBook());
        assertEquals(List.of("B1001"), wished(spice, info));
    }
}
