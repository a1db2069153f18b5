package melnevex.lib.ookbeeme.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.SpiceRequest;

import java.time.Duration;

import melnevex.StartSupport;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

/**
 * For the service tests: the app's own spice manager (JsonErrorSpiceRequest over the bound
 * RoboSpice service, as the screens make it) and a wait for one request's callback while the main
 * looper runs.
 */
public final class SpiceTestSupport {

    /** What a callback received: the result, or the error. */
    public static final class Outcome<T> {
        public T data;
        public ErrorData error;
        volatile boolean done;

        /** The result, or a failure naming the error received. */
        public T ok() {
            if (error != null) {
                throw new AssertionError("request failed: " + error.getCode() + " " + error.getMessage());
            }
            return data;
        }
    }

    private SpiceTestSupport() {
    }

    /** Binds the services as StartSupport does and starts a spice manager the way screens do. */
    public static JsonErrorSpiceRequest start(Application app) {
        StartSupport.bindServices(app);
        JsonErrorSpiceRequest spice = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        spice.start(app);
        return spice;
    }

    public static <T> Outcome<T> load(JsonErrorSpiceRequest spice, SpiceRequest<T> request) throws InterruptedException {
        final Outcome<T> outcome = new Outcome<>();
        spice.loadWithoutCache(request, new ResultCallback<T>() {
            @Override
            public void onRequestSuccess(T data) {
                outcome.data = data;
                outcome.done = true;
            }

            @Override
            public void onRequestFailure(ErrorData data) {
                outcome.error = data;
                outcome.done = true;
            }
        });
        await(() -> outcome.done);
        return outcome;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("no answer within 10 s");
        }
    }

    /**
     * Signs out to the guest session, as the data reset does: the session (a static singleton)
     * outlives the test, so a test that signs in calls this afterwards.
     */
    public static void signOut() {
        UserSessionManager.getInstance().login(new UserInfo("Guest"), new AuthorizeInfo(), false);
    }

    /** Signs in through the account API with the values SignInDialog sends, and logs the session in. */
    public static AuthorizeInfo signIn(JsonErrorSpiceRequest spice, String userName, String password) throws InterruptedException {
        Outcome<AuthorInfoResultWrapper> outcome = load(spice, UserSessionManager.getInstance().getUserSession().getState()
                .getAuthApi().signIn(userName, password, StorageHelper.fallbackPath, AppUtils.getDeviceName(),
                        AppConfig.getInstance().getDataFileName(), null));
        if (outcome.error != null) {
            throw new AssertionError("sign-in failed: " + outcome.error.getMessage());
        }
        AuthorizeInfo info = outcome.data.getData();
        UserSessionManager.getInstance().login(new UserInfo(userName, true), info, false);
        return info;
    }
}
