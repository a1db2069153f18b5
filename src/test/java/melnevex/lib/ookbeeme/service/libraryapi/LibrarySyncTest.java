package melnevex.lib.ookbeeme.service.libraryapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.StartSupport;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SpiceTestSupport;
import melnevex.lib.ookbeeme.service.SpiceTestSupport.Outcome;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ListGetMagazineLibrary;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.test.LibrarySync;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shelf's data, through the user-library requests AllMyLibraryFragment and
 * LibrarySync make: the whole library, a removal synced back, the removed list, and a restore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LibrarySyncTest {

    @After
    public void signOut() {
        SpiceTestSupport.signOut();
    }

    private static List<GetMagazineLibraryInfo> load(JsonErrorSpiceRequest spice, boolean removed) throws Exception {
        AuthorizeInfo token = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        ClientLibraryAPIService api = UserSessionManager.getInstance().getUserClient().getLibraryApi();
        String appCode = AppContext.getInstance().getAppCode();
        Outcome<GetMagazineLibraryCore> outcome = SpiceTestSupport.load(spice, removed
                ? api.requestGetDeleteItem(String.valueOf(token.getUserId()), appCode, token.getAccessToken())
                : api.requestGetAllLibrary(String.valueOf(token.getUserId()), appCode, token.getAccessToken()));
        return ((ListGetMagazineLibrary) outcome.data.getData()).getList();
    }

    private static boolean sync(JsonErrorSpiceRequest spice, String code, boolean remove) throws Exception {
        AuthorizeInfo token = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        List<SyncLibraryRequestIncludeAudioInfo> items = new ArrayList<>(Collections.singletonList(
                new SyncLibraryRequestIncludeAudioInfo(code, remove, "2024-05-01 10:00:00", "Book")));
        Outcome<ValueBooleanCore> outcome = SpiceTestSupport.load(spice, UserSessionManager.getInstance().getUserClient()
                .getLibraryApi().requestSyncLibrary(AppContext.getInstance().getAppCode(), token.getUserId(), items));
        return outcome.data.getData().getValue();
    }

    @Test
    public void theShelfListsTheOwnedBookAndARemovalSyncsBackAndIsRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");

        List<GetMagazineLibraryInfo> shelf = load(spice, false);
        assertEquals(1, shelf.size());
        assertEquals("B1003", shelf.get(0).getCode());
        assertEquals(StartSupport.server().getData().items.get("B1003").title, shelf.get(0).getDisplayName());
        assertTrue(shelf.get(0).getContentFormats().isSupportsEpub());

        // a removed item stays on the shelf list, flagged, for the app's restore
        assertTrue(sync(spice, "B1003", true));
        assertTrue(load(spice, false).get(0).isRemove());
        assertEquals("B1003", load(spice, true).get(0).getCode());

        assertTrue(sync(spice, "B1003", false));
        assertEquals(1, load(spice, false).size());
        assertFalse(load(spice, false).get(0).isRemove());
        assertTrue(load(spice, true).isEmpty());
    }

    @Test
    public void theLibraryRefreshFillsTheShelfWithOwnedAndBuffetItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        SpiceTestSupport.signIn(spice, "staff@corp.example", "staff-pass");
        StartSupport.server().getData().users.get(3).library.add("B1004");
        try {
            // as the library tab starts it: its service manager handed to LibrarySync, then the refresh
            ServiceObserveManager manager = new ServiceObserveManager();
            manager.start(app);
            LibrarySync.setLibraryService(manager);
            final Boolean[] done = new Boolean[1];
            LibrarySync.refreshLibrary(app, result -> done[0] = (Boolean) result);
            SpiceTestSupport.await(() -> done[0] != null);

            assertTrue(done[0]);
            List<String> shelf = new ArrayList<>();
            for (UserLibraryInfo info : LibrarySync.getAllUserLibraryInfos(app, false)) {
                shelf.add(info.getIssueCode());
            }
            // the shelf database is the app's, shared with earlier tests' users: the user's items are in it
            assertTrue(shelf.toString(), shelf.containsAll(List.of("B1004", "M2001", "M2002")));

            // the buffet shelves failing, the last of them to answer saves the owned items and answers the refresh
            LibrarySync.setLibraryService(new ServiceObserveManager() {
                @Override
                public void requestLibraryData(RequestListener<LibraryCore> listener, String key, boolean evict, int orderBy) {
                    listener.onRequestFailure(new SpiceException("the shelf service is down"));
                }
            });
            done[0] = null;
            LibrarySync.refreshLibrary(app, result -> done[0] = (Boolean) result);
            SpiceTestSupport.await(() -> done[0] != null);
            assertTrue(done[0]);
        } finally {
            StartSupport.server().getData().users.get(3).library.remove("B1004");
        }
    }

    @Test
    public void aSyncOfAnItemNotOwnedChangesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonErrorSpiceRequest spice = SpiceTestSupport.start(app);
        SpiceTestSupport.signIn(spice, "reader@example.com", "reader-pass");

        assertFalse(sync(spice, "B1001", false));
        assertEquals(1, load(spice, false).size());
    }
}
