/*
 * Launch activity that shows a splash layout, restores a stored sign-in and, when needed, clears
 * stored preferences and tokens and refreshes the token. After a short delay it opens
 * FragmentTabs, passing on a deep-link intent if one started it. It also starts a chain of
 * requests: loginWithCredentials, loginAccount, ConfigCallback, loadConfig, ProfileCallback,
 * loadProfile, ShopCallback, CorpDataCallback. That chain calls back into saveSessionInfo and
 * syncUserProfile. Every request goes through the one spiceManager field, so the callbacks hold
 * this activity and reuse its manager.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.PairResultCallback;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorInfoResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.account2.ProfileRequest;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UserInfoRequest;
import melnevex.lib.ookbeeme.service.auth.TesterFlagsResponse;
import melnevex.lib.ookbeeme.service.membership.MembershipInfoResponse;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.utils.PreferenceStore;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.listener.LoginListener;
import melnevex.libv3.listener.PurchaseListener;
import melnevex.libv3.service.account.AccountSync;
import melnevex.libv3.service.account.ConfigLoader;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.SessionPreferences;
import app.config.AppFeatureFlags;

public class Splashscreen extends Activity {
  public SharedPreferences preferences;
  /**
   * Created with the activity on its thread's looper; delayOpenMain posts the switch to
   * FragmentTabs on it.
   */
  final Handler handler = new Handler();
  final String preferencesName = "SamplePreferences";
  /**
   * Keys in preferences: one for the string set of saved user names, one for the flag set each
   * time a name is saved.
   */
  final String userNameKey = "UserName";
  final String rememberUsernameKey = "RememberUsername";
  /**
   * The single request manager for this activity and the callback classes, which reach it as
   * splashscreen.spiceManager or pass it to loaders.
   */
  JsonErrorSpiceRequest spiceManager =
      new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
  private String currentUserName = "";
  private String authToken;
  /**
   * Set only when onCreate sees a deep-link intent; openMainActivity and onActivityResult copy it
   * so FragmentTabs receives the link data.
   */
  private Intent startIntent;
  private String versionName = "";
  private int versionCode = 0;
  private String accessToken = "";
  private String refreshToken = "";
  private LoginListener accountManager;

  private SessionPreferences sessionManager;
  private PackageInfo packageInfo;


  /**
   * Runs two requests in a row. The first answer marks the login data as a tester when flagged.
   * Then the second request, built with the access token, reports straight to the caller's
   * callback. A failure of the first request goes to that same callback, so the caller has a
   * single failure path. Numeric ids become strings by concatenation.
   */
  final void loadProfile(final AuthorInfoResultWrapper wrapper, final ResultCallback<ProfileRequest> callUserInfoRequest) {
    ApiServices apiServices = UserSessionManager.getInstance().getUserClient();
    SpringAndroidSpiceRequest<TesterFlagsResponse> spiceRequest = apiServices.getAuthApi().requestProfile(wrapper.getData().getNumericId() + "", AppConfig.getInstance().getDataFileName(), wrapper.getData());
    spiceManager.loadWithoutCache(spiceRequest, new ResultCallback<TesterFlagsResponse>(){
      @Override
      public void onRequestSuccess(TesterFlagsResponse response) {
        if (response.getData().isTester()) {
          wrapper.getData().setGlobleTest(true);
        }

        ApiServices apiServices = UserSessionManager.getInstance().getUserClient();
        SpringAndroidSpiceRequest<ProfileRequest> spiceRequest = apiServices.getLibraryApi().requestCheckIsUserTest(wrapper.getData().getNumericId() + "", AppConfig.getInstance().getDataFileName(), wrapper.getData().getAccessToken());

        spiceManager.loadWithoutCache(spiceRequest, callUserInfoRequest);
      }

      @Override
      public void onRequestFailure(ErrorData error) {
        callUserInfoRequest.onRequestFailure(error);
      }
    });


  }

  /**
   * Back is ignored, so the splash leaves only through openMainActivity or onActivityResult.
   */
  @Override
  public void onBackPressed() {
  }

  // call refreshToken function from AccountSync
  private void callRefreshToken(boolean flag) {
    Log.d("20210424","callRefreshToken");
    AccountSync.create()
        .setSpiceManager(spiceManager)
        .setListener(new PurchaseListener() {
          @Override
          public void onPurchaseResult(AuthorRest core) {
            Log.d("20210424","callRefreshToken onRequestSuccess core.toString(): " + core.toString());
            // Success sets the global logged-in flag and asks the settings listener to refresh
            // everything.
            AppFeatureFlags.loggedIn = true;
            SettingManager.getInstance().getListener().refreshAll();

          }

          @Override
          public void onPurchaseRequest(ErrorData error) {
            Log.d("20210424","callRefreshToken onRequestFail error: " + error.getMessage());
            // Only a 401 marks the user logged out; other errors leave the flag as it was.
            if (error.getCode() == 401) {
              AppFeatureFlags.loggedIn = false;
            }
          }

          @Override
          public void onPurchaseCancel() {
            Log.d("20210424","callRefreshToken conRequestNoNetwork");
            AppFeatureFlags.loggedIn = false;
          }

        }).refreshToken(this, flag);
  }

  /**
   * The request uses only the login access token; its answer goes straight to callServerConfig.
   */
  final void loadConfig(final AuthorInfoResultWrapper wrapper, ResourceRequest resourceRequest,
      final ResultCallback<UserInfoRequest> callServerConfig) {
    ApiServices apiServices = UserSessionManager.getInstance().getUserClient();
    SpringAndroidSpiceRequest<UserInfoRequest> spiceRequest =
        apiServices.getAuthApi2().requestResource(wrapper.getData().getAccessToken());
    spiceManager.loadWithoutCache(spiceRequest, callServerConfig);
  }

  /**
   * Only intents with a data URI whose scheme is exactly "melnevex" count, so a null intent, data or
   * scheme gives false.
   */
  private boolean isDeepLinkIntent(Intent getIntent) {
    return getIntent != null
        && getIntent.getData() != null
        && getIntent.getData().getScheme() != null
        && getIntent.getData().getScheme().equals("melnevex");
  }

  /**
   * Start of the post-login chain: the user-data answer goes to a ConfigCallback that holds this
   * activity, the login data and the username.
   */
  private void loginAccount(AuthorInfoResultWrapper wrapper, UserSession<ApiServices> session,
      String username) {
    ApiServices apiServices = session.getState();
    SpringAndroidSpiceRequest<ResourceRequest> spiceRequest =
        apiServices.getAuthApi().requestUserData(wrapper.getData());
    spiceManager.loadWithoutCache(spiceRequest, new ConfigCallback(this, wrapper, username));
  }

  /**
   * All three listener methods are empty, so nothing here reacts to the result.
   */
  private void syncAccount(AuthorInfoResultWrapper wrapper) {
    ConfigLoader.create()
        .configure(wrapper.getData(), spiceManager)
        .setListener(new PairResultCallback<MembershipInfoResponse>() {
          @Override
          public void onRequestSuccess(MembershipInfoResponse core) {

          }

          @Override
          public void onPairSuccess(MembershipInfoResponse core1, MembershipInfoResponse core2) {

          }

          @Override
          public void onRequestFailure(ErrorData error) {

          }
        })
        .load(getApplicationContext());
  }

  private void prepareSession(final AuthorInfoResultWrapper wrapper) {
    // syncAccount runs whatever value the freemium fetch reports.
    FreemiumManager.getInstance().fetchFreemiumInfo(spiceManager, new BooleanListener() {
      @Override
      public void onToggle(boolean value) {
        syncAccount(wrapper);
      }
    });
  }

  /**
   * The value goes to postDelayed as milliseconds, so showSplash's 200 means 200 ms.
   */
  private void delayOpenMain(int sec) {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        openMainActivity();
      }
    }, sec);
  }

  /**
   * Serialises the current account to JSON and stores it with saveObToken; restoreSession reads it
   * back with getObToken in a later process.
   */
  final void saveSessionInfo() {
    final String accountInfo =
        UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
    Context context = AppConfig.getInstance().getContext();
    SharedPreferenceUtils.saveObToken(context, accountInfo);
  }

  private void showSplash() {
    // Phones are held in portrait; tablets keep their default orientation.
    if (!FragmentTabs.isTablet(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    setContentView(ResourceIds.LayoutIds.splashscreen);
    delayOpenMain(200);
  }

  // open FragmentTabs, keeping the deep link intent if there is one
  private void openMainActivity() {
    Intent intent;
    if (startIntent != null) {
      intent = new Intent(startIntent);
      intent.setClass(getApplicationContext(), FragmentTabs.class);
    } else {
      intent = new Intent(getApplicationContext(), FragmentTabs.class);
    }

    // finish takes the splash off the back stack, and overridePendingTransition(0, 0) removes the
    // switch animation.
    startActivity(intent);
    finish();
    overridePendingTransition(0, 0);
  }

  private void loginWithCredentials(final String userName, final String password) {
    final UserSession<ApiServices> session = UserSessionManager.getInstance().getUserSession();
    List<String> servicesId = new ArrayList<>();
    servicesId.add(AppConfig.getInstance().getDeviceId());
    final SpringAndroidSpiceRequest<AuthorInfoResultWrapper> spiceRequest = session.getState()
        .getAuthApi()
        .requestLogin(userName, password, StorageHelper.fallbackPath,
            AppUtils.getDeviceName(), AppConfig.getInstance().getDataFileName(), servicesId);

    spiceManager.loadWithoutCache(spiceRequest, new ResultCallback<AuthorInfoResultWrapper>() {
      @Override
      public void onRequestSuccess(AuthorInfoResultWrapper wrapper) {
        // loginAccount only starts the chain, so the main screen opens before it answers; the
        // chain keeps going through the request manager started on the application context.
        loginAccount(wrapper, session, userName);
        saveUserName();
        openMainActivity();
      }

      @Override
      public void onRequestFailure(ErrorData error) {
        int errorCode = error.getCode();
        // Failures with code 403 or 503 are not shown; every other failure message is toasted.
        if (errorCode != 403 && errorCode != 503) {
          Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  public Set<String> getStoredUserNames() {
    // The set from getStringSet is copied before it is changed; a missing key gives an empty set.
    return new HashSet<String>(preferences.getStringSet(userNameKey, new HashSet<String>()));
  }

  public void saveUserName() {
    final Set<String> userNames = getStoredUserNames();
    // Saving a name that is already stored leaves the set unchanged; the remember flag is still
    // written each time.
    userNames.add(this.currentUserName);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putStringSet(userNameKey, userNames);
    editor.putBoolean(rememberUsernameKey, true);
    editor.apply();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 69 is handled. With OK it opens FragmentTabs as openMainActivity does, but
    // keeps the switch animation. Any other result waits 5000 ms, then finishes and kills the
    // process.
    if (69 == requestCode) {
      if (resultCode == Activity.RESULT_OK) {
        Intent intent;
        if (startIntent != null) {
          intent = new Intent(startIntent);
          intent.setClass(getApplicationContext(), FragmentTabs.class);
        } else {
          intent = new Intent(getApplicationContext(), FragmentTabs.class);
        }
        startActivity(intent);

        finish();
      } else {
        Toast.makeText(getApplication(), "error screen checker will close in 5 sec",
            Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
          }
        }, 5000);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    sessionManager = new SessionPreferences (this);
    restoreSession();
    // If the lookup fails, the exception is swallowed and versionCode stays 0 for the migration
    // step below.
    try {
      packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

      versionName =packageInfo.versionName;
      versionCode = packageInfo.versionCode;
    } catch (Exception e) {

    }
    // clear stored preferences and tokens when a migration is needed
    if (sessionManager.needsMigration()) {
      // The old tokens are copied into fields before any store is cleared.
      accessToken = sessionManager.getAccessToken().toString();
      refreshToken = sessionManager.getRefreshToken().toString();
      sessionManager.setAppVersionCode(versionCode);
      sessionManager.setMigrated(false);
      PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().clear().apply();
      File src = new File("/data/data/androidx.multidex/shared_prefs");
      Log.d("20210424", "src.isDirectory(): " + src.isDirectory());
      if (src.isDirectory()) {

        String[] children = src.list();
        for (int i = 0; i < children.length; i++) {
          if (children[i].contains(".xml")) {
            Log.d("20210424", "file: " + children[i]);

          }

        }

      }

      // remove the default shared preferences file
      String packageName = getPackageName();
      File pFile = new File("/data/data/" + packageName + "/shared_prefs/" + packageName + "_preferences.xml");
      Log.d("20210424", "pFile.isFile(): " + pFile.isFile());
      if (pFile.isFile()) {
        Log.d("20210424", "pFile.delete(): " + pFile.delete());
      }


      // clear the encrypted token preferences
      PreferenceStore encryptSharedPreference =
              PreferenceStore.getInstance(Splashscreen.this,
                      SharedPreferenceUtils.PreferenceFile.OB_TOKEN.toString());
      encryptSharedPreference.clear();
      Log.d("20210424", "encryptSharedPreference.clear()");
      sessionManager.setMigrated(false);

      // The refresh runs after the stores are cleared; its outcome only sets
      // AppFeatureFlags.loggedIn and may refresh settings.
      callRefreshToken(true);
    }

    // Has to come before setContentView, which showSplash calls, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (isDeepLinkIntent(getIntent())) {
      startIntent = getIntent();
    }

    showSplash();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // getIntent() now returns the newer intent, while startIntent keeps what onCreate captured.
    setIntent(intent);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override protected void onStart() {
    super.onStart();
    // Started on the application's context and left running: a migration's token refresh answers
    // after the splash has gone.
    if (!spiceManager.isStarted()) {
      spiceManager.start(getApplicationContext());
    }
  }

  /**
   * A new process starts as a guest: the account the last sign-in stored (saveObToken) is signed
   * in again, before a migration clears the store and refreshes its token.
   */
  private void restoreSession() {
    UserInfo storedAccount = SharedPreferenceUtils.getObToken(this);
    // A session that is already registered is left alone.
    if (!UserSessionManager.getInstance().getUserSession().isRegistered() && storedAccount.getToken().getUserId() != -1) {
      UserSessionManager.getInstance().login(storedAccount, storedAccount.getToken(), true);
    }
  }

  /**
   * Does nothing for a guest session. Otherwise it loads user info with the session token and, on
   * success or failure alike, goes on to prepareSession, the freemium fetch and then syncAccount.
   */
  public void syncUserProfile(Context context, final AuthorInfoResultWrapper wrapper) {
    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) return;

    UserInfoLoader.create()
        .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(),
            spiceManager)
        .setListener(new ResultCallback<PermissionRequest>() {
          @Override
          public void onRequestSuccess(PermissionRequest corpUserInfo) {
            prepareSession(wrapper);
          }

          @Override
          public void onRequestFailure(ErrorData error) {
            prepareSession(wrapper);
          }
        })
        .load(context);
  }
}
