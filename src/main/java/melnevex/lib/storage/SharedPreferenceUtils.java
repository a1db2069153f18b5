/*
 * Keeps the app's small persistent settings in Android SharedPreferences, with most values in a
 * file of their own whose name is the label of a PreferenceFile constant. Some files hold one
 * scalar under a fixed key, while others hold a JSON map (Gson) keyed by book code, format or URL.
 * Writers of those maps read the whole map, change it and store it back. Per-book data (purchase
 * records, collection sync) lives in a file named after the book code itself. Most public methods
 * accept a null Context and fall back to the application context from AppConfig; the nested
 * settings classes and the download-queue methods do not.
 */
package melnevex.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.utils.PreferenceStore;
import org.springframework.util.CollectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper; each getter/setter pair must use the same PreferenceFile and key constant,
 * or the getter reads a different file and sees only its default.
 */
public class SharedPreferenceUtils {

  /**
   * Keys inside the single-value files; several match the label of the PreferenceFile they are
   * stored in, but the file and the key are looked up separately.
   */
  public static final String APP_VERSION_CODE_KEY = "app_version_code";
  public static final String EPUB_FONT_SIZE_KEY = "epub_font_size";
  public static final String IS_HAS_DISNEY_BUFFET_KEY = "is_has_disney_buffet";
  public static final String CAN_ACCESS_CORP_CONTENT_KEY = "can_access_corp_content";
  public static final String SECOND_BEFORE_EXPIRED_KEY = "second_before_expired";
  public static final String ACCESS_TIME_STAMP_KEY = "access_time_stamp";

  public static final String  SECOND_BEFORE_EXPIRED_AUDIO_KEY = "second_before_expired_audio";
  public static final String  ACCESS_TIME_STAMP_AUDIO_KEY = "access_time_stamp_audio";
  public static final String  CAN_ACCESS_CORP_CONTENT_AUDIO_KEY = "can_access_corp_content_audio";
  public static final String ETAG_MAP_KEY = "hashmap_etag";
  public static final String CATALOG_ETAG_KEY = "catalog_etag";
  public static final String CATALOG_OBJECT_CORE_KEY = "catalog_object_core";
  public static final String CATALOG_LIST_ETAG_KEY = "catalog_list_etag";
  public static final String LIST_CATALOG_OBJECT_KEY = "list_catalog_object";
  public static final String PROFILE_DETAIL_PICTURE_ETAG_KEY = "profile_detail_picture_etag";
  public static final String SHOW_FREEMIUM_BADGE_KEY = "show_Freemium_badge";
  public static final String SHOW_FREEMIUM_KEY = "show_Freemium";
  public static final String SHOW_FREE_KEY = "show_Free";
  public static final String SHOW_BADGE_ARTICLE_KEY = "showBadgeArticle";
  public static final String HASH_AUDIO_KEY = "hashAudio";
  public static final String SYNC_COLLECTION_KEY = "sync_collection";
  public static final String PURCHASE_SUCCESS_KEY = "purchaseSuccess";
  public static final String PURCHASE_GOOGLE_PLAY_SUCCESS_KEY = "purchaseGooglePlaySuccess";
  public static final String PURCHASE_GOOGLE_PLAY_ALACART_SUCCESS_KEY = "purchaseGooglePlayAlacartSuccess";
  public static final String PURCHASE_2C2P_SUCCESS_KEY = "purchase2c2pSuccess";
  /**
   * Private, so the token is reached only through getObToken, saveObToken and clearObToken.
   */
  private static final String OB_TOKEN_KEY ="ob_token_key";
  public static final String OB_TOOLTIP_KEY="ob_tooltip";
  public static final String OB_TIMER_TOOLTIP_KEY="ob_timer_tooltip";
  public static final String OB_SHOW_TIME_BAR_KEY="ob_show_time_bar";
  public static final String OB_PRESS_FREE_BADGE_KEY="ob_press_free_badge";
  public static final String OB_CHECK_FREE_BADGE_KEY="ob_check_free_badge";
  public static final String CHEAP_PRICE_ONE_MONTH_KEY="cheap_price_one_month";
  public static final String CHEAP_CUR_ONE_MONTH_KEY="cheap_cur_one_month";
  public static final String EFFECTIVE_APP_CODE_KEY="effective_app_code";
  public static final String APP_VERSION_KEY="app_version";
  /**
   * Names the preference files; getPreferences opens the file whose name is the constant's label.
   * Changing a label points the app at a new, empty file, and the values stored under the old name
   * are no longer read.
   */
  public static enum PreferenceFile {
    DOWNLOAD_COMPLETE("DOWNLOAD_COMPLETE", 1),
    DOWNLOAD_QUEUE_CACHE("DOWNLOAD_QUEUE_CACHE", 2),
    READING_PREFERENCES("Reading Preferences", 3),
    RTL ("Book_RTL", 4),
    DELETE_AUDIO("audioFlagPreference",5),
    LANGUAGE_SETTING("Language Setting", 6),
    OB_TOKEN("ob token", 7),
    BADGE_ARTICLE("badge article", 8),
    SHOW_FREEMIUM("show freemium", 9),
    SHOW_FREEMIUM_BADGE("show freemium badge", 10),
    SHOW_FREE_BADGE("show free badge", 11),
    SHOW_TOOLTIP("show tooltip", 12),
    PRESS_FREE_BADGE("press free badge", 13),
    CHECK_FREE_BADGE("check free badge", 14),
    SHOW_TIMER_TOOLTIP("show timer tooltip", 15),
    SHOW_TIME_BAR("show time bar", 16),
    CHEAP_PRICE_MONTH("cheap price month", 17),
    CHEAP_CUR_MONTH("cheap cur month", 18),
    EFFECTIVE_APP_CODE("effective_app_code", 19),
    APP_VERSION("app_version", 20),
    APP_VERSION_CODE("app_version_code", 21),
    EPUB_FONT_SIZE("epub_font_size", 22),
    IS_HAS_DISNEY_BUFFET("is_has_disney_buffet", 23),
    IS_CAN_ACCESS_CORP_CONTENT("can_access_corp_content", 24),
    SECOND_BEFORE_EXPIRED("second_before_expired", 25),
    ACCESS_TIME_STAMP("access_time_stamp", 26),
    SECOND_BEFORE_EXPIRED_AUDIO("second_before_expired_audio", 27),
    ACCESS_TIME_STAMP_AUDIO("access_time_stamp_audio", 28),
    IS_CAN_ACCESS_CORP_CONTENT_AUDIO("can_access_corp_content_audio", 24);

    
    /**
     * File name returned by toString and passed to Context.getSharedPreferences.
     */
    private String label;
    private int code;
    private PreferenceFile(String label, int code) {
      this.label = label;
      this.code = code;
    }
    /**
     * The numeric code plays no part in choosing the file; only the label does.
     */
    public int getCode(){
      return code;
    };
    public String toString() {
      return this.label;
    }
  }

  /**
   * Checks only whether the book has an entry. A book saved through setBookRtl with false still
   * counts here; use getBookRtl for the value itself.
   */
  public static boolean hasBookRtl(Context context, String bookCode) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            PreferenceFile.RTL);
    return sharedPreferences.contains(bookCode);
  }

  /**
   * Defaults to false until setCanAccessCorpContent has stored a value.
   */
  public static boolean isCanAccessCorpContent(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            SharedPreferenceUtils.PreferenceFile.IS_CAN_ACCESS_CORP_CONTENT);
    return sharedPreferences.getBoolean(CAN_ACCESS_CORP_CONTENT_KEY, false);
  }
  /**
   * Audio counterpart with its own file and key, so it is set and read apart from the non-audio
   * flag.
   */
  public static boolean isCanAccessCorpContentAudio(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    SharedPreferenceUtils.PreferenceFile.IS_CAN_ACCESS_CORP_CONTENT_AUDIO);
    return sharedPreferences.getBoolean(CAN_ACCESS_CORP_CONTENT_AUDIO_KEY, false);
  }

  /**
   * Reads the per-book JSON map written by setDownloadComplete, e.g. {"PDF":true}, and looks up
   * the entry keyed by format.toString().
   */
  public static boolean getDownloadComplete(Context mContext, String bookCode,
      ContentFormat2 format) {
    if (mContext == null) {
      mContext = AppConfig.getInstance().getContext();
    }
    SharedPreferences sharedPreferences = getPreferences(mContext, PreferenceFile.DOWNLOAD_COMPLETE);
    // A book that was never recorded has no string here, so the method returns false without
    // parsing.
    String jsonText = sharedPreferences.getString(bookCode, null);
    boolean isCompleted = false;
    if (null != jsonText) {
      // parseHashMap returns an empty map for malformed JSON, which also gives false.
      HashMap<String, Object> hashMap = parseHashMap(jsonText);
      Object value = hashMap.get(format.toString());
      // Gson decodes JSON true/false into Boolean, so the unboxing cast matches what
      // setDownloadComplete stored.
      boolean flag = (value == null) ? false : (boolean) value;
      isCompleted = flag;
    }
    return isCompleted;
  }

  /**
   * Defaults to false until setHasDisneyBuffet stores a value.
   */
  public static boolean isHasDisneyBuffet(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            PreferenceFile.IS_HAS_DISNEY_BUFFET);
    return sharedPreferences.getBoolean(IS_HAS_DISNEY_BUFFET_KEY, false);
  }

  /**
   * Defaults to true, so the badge shows until setShowBadgeArticle(false) has been stored.
   */
  public static boolean isShowBadgeArticle(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            PreferenceFile.BADGE_ARTICLE);
    return sharedPreferences.getBoolean(SHOW_BADGE_ARTICLE_KEY, true);
  }

  /**
   * Like the other isShow* getters, defaults to true when the flag was never written.
   */
  public static boolean isShowFreeBadge(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.SHOW_FREE_BADGE);
    return sharedPreferences.getBoolean(SHOW_FREE_KEY, true);
  }

  public static boolean isShowFreemiumBadge(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.SHOW_FREEMIUM_BADGE);
    return sharedPreferences.getBoolean(SHOW_FREEMIUM_BADGE_KEY, true);
  }
  /**
   * Defaults to true until setShowFreemium stores false.
   */
  public static boolean isShowFreemium(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.SHOW_FREEMIUM);
    return sharedPreferences.getBoolean(SHOW_FREEMIUM_KEY, true);
  }
  /**
   * Defaults to true until setShowTimeBar stores false.
   */
  public static boolean isShowTimeBar(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.SHOW_TIME_BAR);
    return sharedPreferences.getBoolean(OB_SHOW_TIME_BAR_KEY, true);
  }

  /**
   * Defaults to true until setShowTimerTooltip stores false.
   */
  public static boolean isShowTimerTooltip(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.SHOW_TIMER_TOOLTIP);
    return sharedPreferences.getBoolean(OB_TIMER_TOOLTIP_KEY, true);
  }
  /**
   * Defaults to true until setShowTooltip stores false.
   */
  public static boolean isShowTooltip(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.SHOW_TOOLTIP);
    return sharedPreferences.getBoolean(OB_TOOLTIP_KEY, true);
  }
  /**
   * Reader options kept in the READING_PREFERENCES file. Each ReadingKey label is a key there.
   * Context is not null-checked, so callers must pass one.
   */
  public static class ReadingSettings {
    /**
     * The label is the stored key name, so renaming a label leaves the values stored under the old
     * name unread.
     */
    public enum ReadingKey {
      KEY_THEME("KEY_THEME", 1),
      KEY_LANDSCAPE("KEY_LANDSCAPE", 2),
      KEY_ENABLE_TOC("KEY_ENABLE_TOC", 3),
      KEY_LOCK_SCREEN("KEY_LOCK_SCREEN", 4);

      private String label;
      private int value;

      private ReadingKey(String label, int value) {
        this.label = label;
        this.value = value;
      }

      public int getValue() {
        return this.value;
      }

      public String toString() {
        return this.label;
      }
    }

    /**
     * Integer values stored by setReadingInt. The same int space is used for theme and page-layout
     * options, so the key decides how a value is read.
     */
    public enum ReadingTheme {
      ERROR(-404),
      THEME_NORMAL(1),
      THEME_SEPIA(2),
      THEME_NIGHT(3),
      SINGLE_PAGE(4),
      DOUBLE_PAGE(5);

      private int value;

      private ReadingTheme(int value) {
        this.value = value;
      }

      public int getValue() {
        return this.value;
      }
    }

    /**
     * Returns the stored int for the key, or the given enum's value when nothing is stored. For
     * example, passing THEME_NORMAL with KEY_THEME unset yields 1.
     */
    public static int getReadingInt(Context context, ReadingTheme reading, ReadingKey key) {
      SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.READING_PREFERENCES);
      return sharedPreferences.getInt(key.toString(), reading.getValue());
    }

    /**
     * Flags stored under a ReadingKey default to false.
     */
    public static boolean getReadingFlag(Context context, ReadingKey key) {
      SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.READING_PREFERENCES);
      return sharedPreferences.getBoolean(key.toString(), false);
    }

    /**
     * Stores the enum's int value rather than its name, so getReadingInt returns a raw int that
     * callers compare against getValue().
     */
    public static void setReadingInt(@NonNull Context context, @NonNull ReadingTheme reading,
        @NonNull ReadingKey key) {
      SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.READING_PREFERENCES);
      sharedPreferences.edit().putInt(key.toString(), reading.getValue()).apply();
    }

    /**
     * Writes asynchronously with apply(), the same as setReadingInt.
     */
    public static void setReadingFlag(@NonNull Context mContext, boolean flag, @NonNull ReadingKey key) {
      SharedPreferences sharedPreferences = getPreferences(mContext, PreferenceFile.READING_PREFERENCES);
      sharedPreferences.edit().putBoolean(key.toString(), flag).apply();
    }
  }

  /**
   * The single language choice lives in the LANGUAGE_SETTING file under the KEY_LANGUAGE label.
   */
  public static class LanguageSettings {
    public enum LanguageKey {
      KEY_LANGUAGE("KEY_LANGUAGE", 1);


      private String label;
      private int code;

      private LanguageKey(String label, int code) {
        this.label = label;
        this.code = code;
      }

      public String toString() {
        return label;
      }
    }

    /**
     * Only the int code is persisted: 0 for Thai and 1 for English. The two-letter name is never
     * stored.
     */
    public enum Language {
      ERROR(-404, "error"),
      ENGLISH_LANGUAGE(1, "en"),
      THAI_LANGUAGE(0, "th");

      private int code;
      private String name;

      private Language(int code, String name) {
        this.code = code;
        this.name = name;
      }

      public int getCode() {
        return this.code;
      }

      public String getName() {
        return this.name;
      }
    }

    /**
     * Returns the stored code, or the passed language's code when none is stored. For example,
     * with nothing saved, passing ENGLISH_LANGUAGE yields 1.
     */
    public static int getLanguage(@NonNull Context context, Language language, @NonNull LanguageKey key) {
      SharedPreferences preferences = getPreferences(context, PreferenceFile.LANGUAGE_SETTING);
      int languageCode = preferences.getInt(key.toString(), language.getCode());
      return languageCode;
    }

    /**
     * Persists language.getCode(), which getLanguage returns later as a plain int.
     */
    public static void setLanguage(@NonNull Context context, Language language, @NonNull LanguageKey key) {
      SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.LANGUAGE_SETTING);
      sharedPreferences.edit().putInt(key.toString(), language.getCode()).apply();
    }
  }

  /**
   * Central lookup for PreferenceFile-backed files; the file name is file.toString(), the label.
   * It throws on a null context, so callers that allow null resolve it first.
   */
  public static SharedPreferences getPreferences(Context context, PreferenceFile file) {
    return context.getSharedPreferences(file.toString(), Context.MODE_PRIVATE);
  }

  /**
   * Fixed-name file, separate from every PreferenceFile constant.
   */
  public static SharedPreferences getETagPreferences(Context context) {
    return context.getSharedPreferences("eTagPreference", Context.MODE_PRIVATE);
  }

  /**
   * Fixed-name file, separate from every PreferenceFile constant.
   */
  public static SharedPreferences getApplicationSettingsPreferences(Context context) {
    return context.getSharedPreferences("APPLICATION_SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
  }

  /**
   * Whether the issue's bookmarks may be synced, as its download metadata grants.
   */
  public static void setBookmarkAccess(Context context, String issueCode, boolean granted) {
    // Each issue code is its own boolean key in one shared file, so a later call for the same
    // issue replaces the earlier value.
    getPreferencesByName(context, "bookmark_access").edit().putBoolean(issueCode, granted).apply();
  }

  /**
   * Opens any file by a caller-given name. The per-book purchase and sync methods use it with a
   * book code as the file name.
   */
  public static SharedPreferences getPreferencesByName(Context context, String preferenceName) {
    return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
  }

  /**
   * Reads the URL→flag JSON map that setHashAudio maintains under HASH_AUDIO_KEY in the
   * DELETE_AUDIO file.
   */
  public static boolean isDeleteAudio(@Nullable Context context, String audioUrl) {
    if (null == context) {
      context = AppConfig.getInstance().getContext();
    }

    SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.DELETE_AUDIO);
    String json = sharedPreferences.getString(HASH_AUDIO_KEY, null);
    boolean isDelete = false;
    if (null != json) {
      HashMap<String, Object> hashMap = parseHashMap(json);
      Object value = hashMap.get(audioUrl);
      // A URL missing from the map counts as not deleted.
      isDelete = (value == null) ? false : (boolean) value;
    }
    return isDelete;
  }

  /**
   * Reads the purchase JSON from the file named after the given code; savePurchase writes it there
   * under PURCHASE_SUCCESS_KEY.
   */
  public static String getPurchaseSuccess(@Nullable Context context, String bookCode) {
    if (null == context) {
      context = AppConfig.getInstance().getContext();
    }

    // A null code returns "" before any file is opened. An empty string later parses to an empty
    // map in parseHashMap.
    if (null == bookCode) return "";

    // The code is used as a file name, not as a key, so every book has its own preference file.
    SharedPreferences sharedPreferences = getPreferencesByName(context, bookCode);
    String json = sharedPreferences.getString(PURCHASE_SUCCESS_KEY, "");
    return json;
  }

  // Collects the purchase records of every sub-directory, keyed by the directory name.
  public static String getAllPurchaseSuccess(Context context, String folderName) {
    // Lists the storage sub-directories and uses each directory name as a book code for
    // getPurchaseSuccess. The result looks like {"dirA":{...},"dirB":{}}.
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    // Built from AppConfig's storage path plus "/App/" and the folder name. A missing directory
    // gives "".
    File directory = new File(AppConfig.getInstance().getStoragePath() + "/App/" + folderName);
    if (directory.exists()) {
      // Only directories count; plain files in the folder are skipped.
      File[] subDirectories = directory.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          return file.isDirectory();
        }
      });
      Map<String, Object> purchaseMap = new HashMap<>();
      // listFiles returns null on an I/O error, so that case also gives "".
      if (subDirectories == null) {
        return "";
      }
      for (File subDirectory : subDirectories) {
        // A sub-directory with no stored purchases reads "" and contributes an empty map, so it
        // still appears as a key.
        HashMap<String, Object> hashMap = parseHashMap(getPurchaseSuccess(context, subDirectory.getName()));
        purchaseMap.put(subDirectory.getName(), hashMap);
      }
      // Nested maps keep the shape Gson parsed them into, so numbers inside come back as doubles.
      return new Gson().toJson(purchaseMap);
    }
    return "";
  }

  /**
   * Rebuilds the signed-in user from the JSON that saveObToken stored. When nothing usable is
   * stored, it returns a guest user instead of null.
   */
  public static UserInfo getObToken(@Nullable Context context){
    Log.d("20210424", "SharedPreferenceUtils getObToken");
    if(null == context){
      Log.d("20210424","SharedPreferenceUtils getObToken context == null");

      context = AppConfig.getInstance().getContext();
      Log.d("20210424","SharedPreferenceUtils getObToken create context");

    }
    // Goes through PreferenceStore rather than raw SharedPreferences, opening the store by the
    // OB_TOKEN label.
    PreferenceStore tokenStore = PreferenceStore.getInstance(context, PreferenceFile.OB_TOKEN.toString());
    String jsonString =  tokenStore.getString(OB_TOKEN_KEY,"");

    JSONObject jsonObject = null;
    // An absent token is read as "", and new JSONObject("") throws. The exception path therefore
    // covers both a missing and a malformed token.
    try {
      jsonObject = new JSONObject(jsonString);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Reached only when parsing failed, giving the "Guest" fallback.
    if(null == jsonObject){
      Log.d("20210424", "SharedPreferenceUtils getObToken jsonString length: " + jsonString.length());
      Log.d("20210424", "SharedPreferenceUtils getObToken jsonObject == null: " + (jsonObject == null));
      return new UserInfo("Guest");
    }
    return new UserInfo(jsonObject);
  }

  /**
   * Stores the raw string without checking it; getObToken falls back to a guest user later if it
   * does not parse as a JSON object.
   */
  public static void saveObToken(Context context, String obToken){
    if(null == context){
      context = AppConfig.getInstance().getContext();
    }
    PreferenceStore tokenStore = PreferenceStore.getInstance(context, PreferenceFile.OB_TOKEN.toString());
    tokenStore.putString(OB_TOKEN_KEY, obToken);
    // Each change to the store is followed by save(), in both saveObToken and clearObToken.
    tokenStore.save();
  }
  /**
   * After removal, getObToken reads "" and returns the guest user.
   */
  public static void clearObToken(Context context){
    if(null == context){
      context = AppConfig.getInstance().getContext();
    }
    PreferenceStore tokenStore = PreferenceStore.getInstance(context, PreferenceFile.OB_TOKEN.toString());
    tokenStore.remove(OB_TOKEN_KEY);
    tokenStore.save();
  }

  /**
   * Writes each queue entry as its own JSON string under the key the entry supplies; entries
   * already in the file are left alone unless a key matches.
   */
  public static void saveDownloadQueueCache(Context context,List<DownloadQueueCacheInfo> cacheInfoList){
    // A null or empty list returns early without writing.
    if(CollectionUtils.isEmpty(cacheInfoList)){
      return;
    }
    SharedPreferences sharedPreferences = getPreferences(context,PreferenceFile.DOWNLOAD_QUEUE_CACHE);
    for(DownloadQueueCacheInfo info: cacheInfoList){
      // Two entries with the same key overwrite each other, and the later one in the list wins.
      String key = info.getSharePreferencesKey();
      String value = new Gson().toJson(info);
      // Each entry is applied in a separate edit, one apply() per item.
      sharedPreferences.edit().putString(key,value).apply();
    }
  }

  /**
   * Removes every queue entry in the file at once.
   */
  public static void clearDownloadQueueCache(Context context){
    SharedPreferences sharedPreferences = getPreferences(context,PreferenceFile.DOWNLOAD_QUEUE_CACHE);
    sharedPreferences.edit().clear().apply();
  }

  /**
   * Rebuilds the queue from every entry in the file, keyed by issue code rather than by the stored
   * preference key.
   */
  public static androidx.collection.ArrayMap<String, DownloadQueueCacheInfo> getDownloadQueueCache(Context context){
    SharedPreferences sharedPreferences = getPreferences(context,PreferenceFile.DOWNLOAD_QUEUE_CACHE);
    // Uses all keys in the file, so the file must hold only strings written by
    // saveDownloadQueueCache.
    Set<String> keys = sharedPreferences.getAll().keySet();
    androidx.collection.ArrayMap<String, DownloadQueueCacheInfo> cacheMap = new androidx.collection.ArrayMap<>();
    for(String key:keys){
      String value = sharedPreferences.getString(key,"");
      // Empty values are skipped before Gson parsing.
      if(TextUtils.isEmpty(value)) continue;
      DownloadQueueCacheInfo info = new Gson().fromJson(value, DownloadQueueCacheInfo.class);
      // Entries whose status is None are dropped from the result but stay in the file. If two
      // entries share an issue code, the one seen later replaces the other.
      if(info.getDownloadQueueStatus() != DownloadQueueStatus.None){
       cacheMap.put(info.getIssueCode(),info);
      }
    }
    return cacheMap;
  }

  /**
   * Reads the sync flag from the file named after the book code, the same file that holds that
   * book's purchase records.
   */
  public static boolean isSyncCollection(@Nullable Context context, String bookCode) {
    if (null == context) {
      context = AppConfig.getInstance().getContext();
    }

    // A null or empty code returns false without opening a file.
    if (TextUtils.isEmpty(bookCode)) return false;

    SharedPreferences sharedPreferences = getPreferencesByName(context, bookCode);
    // Defaults to true, so a book is synced until setSyncCollection stores false.
    return sharedPreferences.getBoolean(SYNC_COLLECTION_KEY, true);
  }

  /**
   * Read-modify-write of the single URL→flag JSON map that isDeleteAudio reads.
   */
  public static void setHashAudio(Context context, String url, boolean flag) {
    if (null == context) {
      context = AppConfig.getInstance().getContext();
    }

    // A null URL returns without touching the map.
    if (null == url) return;
    SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.DELETE_AUDIO);
    String json = sharedPreferences.getString(HASH_AUDIO_KEY, null);
    HashMap<String, Object> hashMap = new HashMap<>();
    // With no stored map, a fresh one is started, so the first call stores a one-entry map.
    if (null != json) {
      // HashMap already exists, set the value with json to hashMap
      hashMap = parseHashMap(json);
    }
    // Flags are kept per URL, so setting one URL leaves the others in the map unchanged.
    hashMap.put(url, flag);
    json = toJson(hashMap);
    // Replaces the whole stored map with the updated JSON.
    getPreferences(context, PreferenceFile.DELETE_AUDIO).edit().putString(HASH_AUDIO_KEY, json).apply();
  }

  /**
   * Appends one access record to the list kept for bookCode inside the purchase map of the file
   * named key. The stored shape is {"bookCode":[info1, info2, ...]}.
   */
  public static void savePurchase(Context context,String key, String bookCode, Object issueAccessInfo) {
    if (null == context) {
      context = AppConfig.getInstance().getContext();
    }
    // Here key is the file name that getPurchaseSuccess reads, not a key within a file.
    final SharedPreferences sharedPreferences = getPreferencesByName(context, key);
    // The current JSON is read on the calling thread; only parsing and writing run in the
    // background task.
    final String json = getPurchaseSuccess(context, key);

    // The task returns null; it exists only for its side effect of writing the updated map.
    final BackgroundTask<Object> backgroundTask = new BackgroundTask<>();
    backgroundTask.setTaskBody(new BackgroundTask.TaskBody() {
      @Override public Object run() {
        Gson gson = new Gson();
        // Earlier records come back from Gson as generic maps, while the new record is added as
        // the object passed in, so the list can mix types before it is written.
        HashMap hashMap = parseHashMap(json);
        // A book with no records yet gets a new list, so its first call stores a one-element list.
        List<Object> list = (List<Object>) hashMap.get(bookCode);
        if (list == null) {
          list = new ArrayList<>();
        }
        // Nothing is de-duplicated; calling twice with the same info stores it twice.
        list.add(issueAccessInfo);
        hashMap.put(bookCode, list);
        String gsonStr = gson.toJson(hashMap);
        // Replaces the whole purchase map under PURCHASE_SUCCESS_KEY.
        sharedPreferences.edit().putString(PURCHASE_SUCCESS_KEY, gsonStr).apply();
        return null;
      }
    });
    backgroundTask.execute();
  }

  /**
   * Shared decoder for every JSON map in this class. It never returns null, so callers can read
   * the map without checks.
   */
  public static HashMap<String, Object> parseHashMap(@Nullable String json) {
    // A null input returns an empty map before Gson is called.
    if (null == json) return new HashMap<>();
    Gson gson = new Gson();
    HashMap<String, Object> mmap = null;
    Type typeOfHashMap = new TypeToken<HashMap<String, Object>>() {
    }.getType();

    // Malformed JSON is logged and ends up as an empty map. Callers therefore treat a corrupt
    // value as if nothing had been stored.
    try {
      mmap = gson.fromJson(json, typeOfHashMap);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Gson yields null for an empty string, which is also mapped to an empty map here.
    if (null == mmap) mmap = new HashMap<>();

    return mmap;
  }

  /**
   * Counterpart of parseHashMap, used by the map writers before storing.
   */
  public static String toJson(HashMap<String, Object> hashMap) {
    Gson gson = new Gson();
    String json = gson.toJson(hashMap);

    return json;
  }

  /**
   * Writes the flag that isCanAccessCorpContent reads, in its own file.
   */
  public static void setCanAccessCorpContent(Context context,
      boolean canAccessCorpContent) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.IS_CAN_ACCESS_CORP_CONTENT)
        .edit()
        .putBoolean(CAN_ACCESS_CORP_CONTENT_KEY, canAccessCorpContent)
        .apply();
  }
  /**
   * Audio variant; it writes a separate file and key from setCanAccessCorpContent.
   */
  public static void setCanAccessCorpContentAudio(Context context,
                                                boolean canAccessCorpContent) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.IS_CAN_ACCESS_CORP_CONTENT_AUDIO)
            .edit()
            .putBoolean(CAN_ACCESS_CORP_CONTENT_AUDIO_KEY, canAccessCorpContent)
            .apply();
  }

  /**
   * Stored as a long; getAccessTimeStamp returns 0 when nothing was saved.
   */
  public static void setAccessTimeStamp(Context context,
      long accessTimeStamp) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.ACCESS_TIME_STAMP)
        .edit()
        .putLong(ACCESS_TIME_STAMP_KEY, accessTimeStamp)
        .apply();
  }
  public static void setAccessTimeStampAudio(Context context,
                                        long accessTimeStamp) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.ACCESS_TIME_STAMP_AUDIO)
            .edit()
            .putLong(ACCESS_TIME_STAMP_AUDIO_KEY, accessTimeStamp)
            .apply();
  }
  /**
   * Stored as a string; getCheapCurMonth returns "" when nothing was saved.
   */
  public static void setCheapCurMonth(Context context, String curMonth) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.CHEAP_CUR_MONTH)
            .edit()
            .putString(CHEAP_CUR_ONE_MONTH_KEY, curMonth)
            .apply();
  }
  /**
   * SharedPreferences has no double type, so the value's raw bits are stored as a long.
   */
  public static void setCheapPriceMonth(Context context, double priceMonth) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    // getCheapPriceMonth reverses this with longBitsToDouble, giving the exact double back. A
    // missing value decodes from 0L bits to 0.0.
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.CHEAP_PRICE_MONTH)
            .edit()
            .putLong(CHEAP_PRICE_ONE_MONTH_KEY, Double.doubleToRawLongBits(priceMonth))
            .apply();
  }
  /**
   * Stored as a long; when nothing is saved, getCheckFreeBadge returns the time of the call
   * instead.
   */
  public static void setCheckFreeBadge(Context context, long checkFreeBadge) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.CHECK_FREE_BADGE)
            .edit()
            .putLong(OB_CHECK_FREE_BADGE_KEY, checkFreeBadge)
            .apply();
  }
  /**
   * Stored as a long; when nothing is saved, getPressFreeBadge returns the time of the call
   * instead.
   */
  public static void setPressFreeBadge(Context context, long pressFreeBadge) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.PRESS_FREE_BADGE)
            .edit()
            .putLong(OB_PRESS_FREE_BADGE_KEY, pressFreeBadge)
            .apply();
  }
  /**
   * Writes the flag that isHasDisneyBuffet reads.
   */
  public static void setHasDisneyBuffet(Context context,
      boolean hasDisneyBuffet) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.IS_HAS_DISNEY_BUFFET)
        .edit()
        .putBoolean(IS_HAS_DISNEY_BUFFET_KEY, hasDisneyBuffet)
        .apply();
  }

  /**
   * Read-modify-write of the per-book JSON map of format→completed flag that getDownloadComplete
   * reads.
   */
  public static void setDownloadComplete(Context mContext, String bookCode, ContentFormat2 format,
      boolean isCompleted) {
    if (null == mContext) {
      mContext = AppConfig.getInstance().getContext();
    }

    // A null book code has no entry to update, so the call does nothing.
    if (null == bookCode) return;
    // Null or NONE formats are ignored, so NONE never becomes a key in the map.
    if (null == format || format == ContentFormat2.NONE) return;

    SharedPreferences sharedPreferences = getPreferences(mContext, PreferenceFile.DOWNLOAD_COMPLETE);
    // The book code is the key inside the DOWNLOAD_COMPLETE file, unlike the per-book files used
    // for purchases and sync.
    String json = sharedPreferences.getString(bookCode, null);
    HashMap<String, Object> hashMap = new HashMap<>();
    if (null != json) {
      // HashMap already exists, set the value with json to hashMap
      hashMap = parseHashMap(json);
    }
    // Other formats' flags for the same book are kept. Only this format's entry changes.
    hashMap.put(format.toString(), isCompleted);
    json = toJson(hashMap);
    getPreferences(mContext, PreferenceFile.DOWNLOAD_COMPLETE).edit().putString(bookCode, json).apply();
  }

  /**
   * Read by getEffectiveAppCode, which falls back to AppConfig's alternate key when nothing is
   * stored.
   */
  public static void setEffectiveAppCode(Context context, String appCode) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.EFFECTIVE_APP_CODE)
            .edit()
            .putString(EFFECTIVE_APP_CODE_KEY, appCode)
            .apply();
  }

  /**
   * Read by getEpubFontSize, which defaults to 100 when nothing is stored.
   */
  public static void setEpubFontSize(Context context, int fontSize) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.EPUB_FONT_SIZE)
        .edit()
        .putInt(EPUB_FONT_SIZE_KEY, fontSize)
        .apply();
  }

  /**
   * Returns 100 until setEpubFontSize has stored a size.
   */
  public static int getEpubFontSize(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            SharedPreferenceUtils.PreferenceFile.EPUB_FONT_SIZE);
    return sharedPreferences.getInt(EPUB_FONT_SIZE_KEY, 100);
  }

  /**
   * Read by getAppVersionCode, which returns 0 before anything is stored.
   */
  public static void setAppVersionCode(Context context,
      int versionCode) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.APP_VERSION_CODE)
        .edit()
        .putInt(APP_VERSION_CODE_KEY, versionCode)
        .apply();
  }

  /**
   * Read by getAppVersion, which returns "just install" before anything is stored.
   */
  public static void setAppVersion(Context context,
      String version) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.APP_VERSION)
        .edit()
        .putString(APP_VERSION_KEY, version)
        .apply();
  }

  /**
   * Stores milliseconds, not seconds: a call with 300 stores 300000.
   */
  public static void setSecondBeforeExpired(Context context,
      int second) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    // getSecondBeforeExpired returns this stored value unchanged, so callers get 300000 back, not
    // 300.
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.SECOND_BEFORE_EXPIRED)
        .edit()
        .putInt(SECOND_BEFORE_EXPIRED_KEY, 1000* second)
        .apply();
  }
  /**
   * Same seconds-to-milliseconds conversion as setSecondBeforeExpired, written to a separate audio
   * file.
   */
  public static void setSecondBeforeExpiredAudio(Context context,
                                            int second) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.SECOND_BEFORE_EXPIRED_AUDIO)
            .edit()
            .putInt(SECOND_BEFORE_EXPIRED_AUDIO_KEY, 1000* second)
            .apply();
  }
  /**
   * Writes into the file named after the book code, the one isSyncCollection reads.
   */
  public static void setSyncCollection(@Nullable Context context,
      String bookCode, boolean isSync) {
    if (null == context) {
      context = AppConfig.getInstance().getContext();
    }

    // A null or empty code returns without writing.
    if (TextUtils.isEmpty(bookCode)) return;

    SharedPreferences sharedPreferences = getPreferencesByName(context, bookCode);
    sharedPreferences.edit().putBoolean(SYNC_COLLECTION_KEY, isSync).apply();
  }
  /**
   * Writes the flag that isShowBadgeArticle reads; until then that getter returns true.
   */
  public static void setShowBadgeArticle(Context context,
                                         boolean showBadgeArticle) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, SharedPreferenceUtils.PreferenceFile.BADGE_ARTICLE)
            .edit()
            .putBoolean(SHOW_BADGE_ARTICLE_KEY, showBadgeArticle)
            .apply();
  }
  /**
   * Writes the flag that isShowFreeBadge reads; until then that getter returns true.
   */
  public static void setShowFreeBadge(Context context,
                                         boolean showFreeBadge) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.SHOW_FREE_BADGE)
            .edit()
            .putBoolean(SHOW_FREE_KEY, showFreeBadge)
            .apply();
  }
  /**
   * Writes the flag that isShowFreemiumBadge reads; until then that getter returns true.
   */
  public static void setShowFreemiumBadge(Context context,
                                      boolean showFreemiumBadge) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.SHOW_FREEMIUM_BADGE)
            .edit()
            .putBoolean(SHOW_FREEMIUM_BADGE_KEY, showFreemiumBadge)
            .apply();
  }
  /**
   * Writes the flag that isShowFreemium reads; until then that getter returns true.
   */
  public static void setShowFreemium(Context context,
                                          boolean showFreemium) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.SHOW_FREEMIUM)
            .edit()
            .putBoolean(SHOW_FREEMIUM_KEY, showFreemium)
            .apply();
  }
  /**
   * Writes the flag that isShowTimeBar reads; until then that getter returns true.
   */
  public static void setShowTimeBar(Context context,
                                     boolean showTimeBar) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.SHOW_TIME_BAR)
            .edit()
            .putBoolean(OB_SHOW_TIME_BAR_KEY, showTimeBar)
            .apply();
  }

  /**
   * Writes the flag that isShowTimerTooltip reads; until then that getter returns true.
   */
  public static void setShowTimerTooltip(Context context,
                                    boolean showTimeBar) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.SHOW_TIMER_TOOLTIP)
            .edit()
            .putBoolean(OB_TIMER_TOOLTIP_KEY, showTimeBar)
            .apply();
  }
  /**
   * Writes the flag that isShowTooltip reads; until then that getter returns true.
   */
  public static void setShowTooltip(Context context,
                                    boolean showTooltip) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.SHOW_TOOLTIP)
            .edit()
            .putBoolean(OB_TOOLTIP_KEY, showTooltip)
            .apply();
  }

  /**
   * Returns 0 until setAppVersionCode has run, so 0 means no code has been recorded yet.
   */
  public static int getAppVersionCode(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            SharedPreferenceUtils.PreferenceFile.APP_VERSION_CODE);
    return sharedPreferences.getInt(APP_VERSION_CODE_KEY, 0);
  }

  /**
   * Returns "just install" until setAppVersion has stored a version string.
   */
  public static String getAppVersion(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            SharedPreferenceUtils.PreferenceFile.APP_VERSION);
    return sharedPreferences.getString(APP_VERSION_KEY, "just install");
  }

  /**
   * Returns 0 when setAccessTimeStamp has never run.
   */
  public static long getAccessTimeStamp(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            PreferenceFile.ACCESS_TIME_STAMP);
    return sharedPreferences.getLong(ACCESS_TIME_STAMP_KEY, 0);
  }

  /**
   * Audio counterpart of getAccessTimeStamp, read from its own file and also defaulting to 0.
   */
  public static long getAccessTimeStampAudio(Context context) {
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.ACCESS_TIME_STAMP_AUDIO);
    return sharedPreferences.getLong(ACCESS_TIME_STAMP_AUDIO_KEY, 0);
  }
  /**
   * The default is the current time, taken just before the read. A badge check that was never
   * stored therefore reads as happening now.
   */
  public static long getCheckFreeBadge(Context context) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    Date date = new Date(System.currentTimeMillis());
    SharedPreferences sharedPreferences =
            getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                    PreferenceFile.CHECK_FREE_BADGE);
    return sharedPreferences.getLong(OB_CHECK_FREE_BADGE_KEY, date.getTime());
  }
  /**
   * Same default-to-now rule as getCheckFreeBadge, for the PRESS_FREE_BADGE file.
   */
  public static long getPressFreeBadge(Context context) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    Date date = new Date(System.currentTimeMillis());
    SharedPreferences sharedPreferences = getPreferences(context, PreferenceFile.PRESS_FREE_BADGE);
    return sharedPreferences.getLong(OB_PRESS_FREE_BADGE_KEY, date.getTime());
  }
  /**
   * Returns "" when no month string has been stored.
   */
  public static String getCheapCurMonth(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                PreferenceFile.CHEAP_CUR_MONTH);
    return sharedPreferences.getString(CHEAP_CUR_ONE_MONTH_KEY, "");
  }
  /**
   * Decodes the bits stored by setCheapPriceMonth; the missing-value default 0L decodes to 0.0.
   */
  public static double getCheapPriceMonth(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                PreferenceFile.CHEAP_PRICE_MONTH);
    return Double.longBitsToDouble(sharedPreferences.getLong(CHEAP_PRICE_ONE_MONTH_KEY, 0L));
  }
  /**
   * Falls back to AppConfig's alternate key, evaluated on each call, when no code is stored.
   */
  public static String getEffectiveAppCode(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
                PreferenceFile.EFFECTIVE_APP_CODE);
    return sharedPreferences.getString(EFFECTIVE_APP_CODE_KEY, AppConfig.getInstance().getAlternateKey());
  }

  /**
   * The value is in milliseconds, as written by setSecondBeforeExpired, and is 0 when unset.
   */
  public static int getSecondBeforeExpired(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            PreferenceFile.SECOND_BEFORE_EXPIRED);
    return sharedPreferences.getInt(SECOND_BEFORE_EXPIRED_KEY, 0);
  }
  /**
   * Milliseconds as written by setSecondBeforeExpiredAudio, and 0 when unset.
   */
  public static int getSecondBeforeExpiredAudio(Context context) {
    SharedPreferences sharedPreferences =
        getPreferences(context != null ? context : AppConfig.getInstance().getContext(),
            PreferenceFile.SECOND_BEFORE_EXPIRED_AUDIO);
    return sharedPreferences.getInt(SECOND_BEFORE_EXPIRED_AUDIO_KEY, 0);
  }

  /**
   * Stores a per-book boolean keyed by book code in the RTL file. After any call, hasBookRtl
   * reports true for that book.
   */
  public static void setBookRtl(Context context, String bookCode, boolean isRtl) {
    if (context == null) {
      context = AppConfig.getInstance().getContext();
    }
    // commit() writes synchronously, unlike the apply() used elsewhere, so the value is on disk
    // before this method returns.
    SharedPreferenceUtils.getPreferences(context, PreferenceFile.RTL)
        .edit()
        .putBoolean(bookCode, isRtl)
        .commit();
  }

  /**
   * Returns the stored value for the book, or false when the book has no entry.
   */
  public static boolean getBookRtl(Context mContext, String bookCode) {
    if (mContext == null) {
      mContext = AppConfig.getInstance().getContext();
    }
    SharedPreferences sharedPreferences = SharedPreferenceUtils.getPreferences(mContext, PreferenceFile.RTL);
    return sharedPreferences.getBoolean(bookCode, false);
  }
}
