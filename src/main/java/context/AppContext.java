/*
 * Exposes the Context API as static methods that each forward to the application context from
 * ApplicationHolder.getContext. Callers need no Context reference, but ApplicationHolder must be
 * initialized first. Most methods are one-line delegations. Some go through ContextCompat for
 * older platform levels, and the wallpaper methods go through WallpaperManager. Activity starts
 * add FLAG_ACTIVITY_NEW_TASK, except the options overload of startActivity. Registrations and
 * bindings made here live on the application context, so they must be undone explicitly.
 */
package context;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.core.content.ContextCompat;

import static base.ApplicationHolder.getContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppContext {

    /**
     * Protected so subclasses such as AppContextBase can extend this class and expose its static
     * methods.
     */
    protected AppContext() {
        // This class is not publicly instantiable.
    }

    /**
     * Changes the caller's intent in place: FLAG_ACTIVITY_NEW_TASK stays set after the call.
     * Without that flag, starting an Activity from a non-Activity context fails.
     */
    public static void startActivity(@NonNull Intent intent) {
        // Added FLAG_ACTIVITY_NEW_TASK for getContext()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    /**
     * Gives the same resources as ApplicationHolder.getResources, since both read from the
     * application context rather than from any Activity.
     */
    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    @TargetApi(8)
    public static String getPackageCodePath() {
        return getContext().getPackageCodePath();
    }

    @TargetApi(8)
    public static String getPackageResourcePath() {
        return getContext().getPackageResourcePath();
    }

    /**
     * Binds on the application context, so the binding outlives any Activity until unbindService
     * is called with the same connection.
     */
    public static boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Returns false when the system could not find or bind the requested service.
        return getContext().bindService(service, conn, flags);
    }

    public static void unbindService(ServiceConnection conn) {
        // Needs the same ServiceConnection that was passed to bindService here. The platform
        // throws IllegalArgumentException for a connection it does not know.
        getContext().unbindService(conn);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        // The receiver must have been registered through registerReceiver on this application
        // context, or the platform throws IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
    }

    public static int checkCallingOrSelfPermission(String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. When no IPC call is
        // being handled, it checks this app's own process.
        return getContext().checkCallingOrSelfPermission(permission);
    }

    public static int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return getContext().checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    public static int checkCallingPermission(String permission) {
        // Returns a denial whenever no IPC call is being handled, unlike the CallingOrSelf
        // variant, so it cannot check the app's own permissions.
        return getContext().checkCallingPermission(permission);
    }

    public static int checkCallingUriPermission(Uri uri, int modeFlags) {
        return getContext().checkCallingUriPermission(uri, modeFlags);
    }

    public static void setTheme(@StyleRes int resId) {
        // Sets the theme on the shared application context, so it affects every later getTheme and
        // obtainStyledAttributes caller in the process, not a single screen.
        getContext().setTheme(resId);
    }

    public static int checkPermission(String permission, int pid, int uid) {
        return getContext().checkPermission(permission, pid, uid);
    }

    public static int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return getContext().checkUriPermission(uri, pid, uid, modeFlags);
    }

    public static int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        return getContext().checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    public static void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        getContext().grantUriPermission(toPackage, uri, modeFlags);
    }

    public static Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when no package with that name is installed or visible.
        return getContext().createPackageContext(packageName, flags);
    }

    public static boolean isRestricted() {
        return getContext().isRestricted();
    }

    public static String[] databaseList() {
        return getContext().databaseList();
    }

    public static boolean deleteDatabase(String name) {
        // Returns false when no database with that name could be deleted. The name is a bare file
        // name, as listed by databaseList.
        return getContext().deleteDatabase(name);
    }

    public static TypedArray obtainStyledAttributes(@StyleRes int resid, @StyleableRes int[] attrs) {
        // Resolves against the application context's theme. The caller must recycle the returned
        // TypedArray.
        return getContext().obtainStyledAttributes(resid, attrs);
    }

    public static boolean deleteFile(String name) {
        // Only affects files in the app's private files directory, as created by openFileOutput.
        // Returns false if nothing was deleted.
        return getContext().deleteFile(name);
    }

    public static TypedArray obtainStyledAttributes(AttributeSet set, @StyleableRes int[] attrs) {
        return getContext().obtainStyledAttributes(set, attrs);
    }

    public static void enforceCallingOrSelfPermission(String permission, String message) {
        // The enforce methods mirror the check methods, but instead of returning a denial code
        // they throw SecurityException carrying message.
        getContext().enforceCallingOrSelfPermission(permission, message);
    }

    public static TypedArray obtainStyledAttributes(AttributeSet set, @StyleableRes int[] attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        return getContext().obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
    }

    public static void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        getContext().enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    public static TypedArray obtainStyledAttributes(@StyleableRes int[] attrs) {
        return getContext().obtainStyledAttributes(attrs);
    }

    public static void enforceCallingPermission(String permission, String message) {
        getContext().enforceCallingPermission(permission, message);
    }

    public static FileInputStream openFileInput(String name) throws FileNotFoundException {
        // Opens name inside getFilesDir. The name must be a plain file name with no path
        // separators, and a missing file throws FileNotFoundException.
        return getContext().openFileInput(name);
    }

    public static void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        getContext().enforceCallingUriPermission(uri, modeFlags, message);
    }

    public static FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        // Creates or truncates the file in getFilesDir unless mode includes Context.MODE_APPEND.
        // The caller owns the returned stream and must close it.
        return getContext().openFileOutput(name, mode);
    }

    public static void enforcePermission(String permission, int pid, int uid, String message) {
        getContext().enforcePermission(permission, pid, uid, message);
    }

    public static SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Creates the database file at getDatabasePath(name) if it is absent. The caller must
        // close the returned database.
        return getContext().openOrCreateDatabase(name, mode, factory);
    }

    public static void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        getContext().enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    @TargetApi(11)
    public static SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return getContext().openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    public static void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        getContext().enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }

    public static String[] fileList() {
        // Lists names from the same private directory used by openFileInput, openFileOutput and
        // deleteFile. An empty directory gives an empty array.
        return getContext().fileList();
    }

    /**
     * Callbacks stay registered on the application context until unregisterComponentCallbacks.
     */
    @TargetApi(14)
    public static void registerComponentCallbacks(ComponentCallbacks callback) {
        getContext().registerComponentCallbacks(callback);
    }

    public static Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    /**
     * Registered on the application context, the receiver stays active until unregisterReceiver;
     * the return is the first sticky intent matching filter, or null.
     */
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return getContext().registerReceiver(receiver, filter);
    }

    public static ApplicationInfo getApplicationInfo() {
        return getContext().getApplicationInfo();
    }

    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        // Only broadcasters holding broadcastPermission reach the receiver. A null scheduler runs
        // onReceive on the main thread.
        return getContext().registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @TargetApi(14)
    public static void unregisterComponentCallbacks(ComponentCallbacks callback) {
        getContext().unregisterComponentCallbacks(callback);
    }

    public static void revokeUriPermission(Uri uri, int modeFlags) {
        // Removes grants made with grantUriPermission for this uri and the given modeFlags, across
        // all packages that received them.
        getContext().revokeUriPermission(uri, modeFlags);
    }

    public static void sendBroadcast(Intent intent) {
        // Delivers asynchronously to all matching receivers. No NEW_TASK flag is needed, since no
        // Activity is started.
        getContext().sendBroadcast(intent);
    }

    public static AssetManager getAssets() {
        return getContext().getAssets();
    }

    public static void sendBroadcast(Intent intent, String receiverPermission) {
        getContext().sendBroadcast(intent, receiverPermission);
    }

    public static Resources.Theme getTheme() {
        return getContext().getTheme();
    }

    public static void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        // Receivers run one at a time in priority order, and each may abort or change the result.
        // The longer overload hands the final result to resultReceiver, starting from initialCode,
        // initialData and initialExtras.
        getContext().sendOrderedBroadcast(intent, receiverPermission);
    }

    public static ClassLoader getClassLoader() {
        return getContext().getClassLoader();
    }

    public static void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        getContext().sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    @TargetApi(17)
    public static void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        // Delivers to receivers running as the given user, which requires the
        // INTERACT_ACROSS_USERS permission.
        getContext().sendBroadcastAsUser(intent, user, receiverPermission);
    }

    public static Looper getMainLooper() {
        return getContext().getMainLooper();
    }

    @TargetApi(17)
    public static void sendBroadcastAsUser(Intent intent, UserHandle user) {
        getContext().sendBroadcastAsUser(intent, user);
    }

    @TargetApi(17)
    public static void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        getContext().sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @TargetApi(21)
    public static File[] getExternalMediaDirs() {
        return getContext().getExternalMediaDirs();
    }

    public static CharSequence getText(@StringRes int resId) {
        return getContext().getText(resId);
    }

    public static File getFilesDir() {
        return getContext().getFilesDir();
    }

    public static String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    public static File getNoBackupFilesDir() {
        // ContextCompat supplies this directory on platform levels where Context lacks the method,
        // so no level check is needed here, unlike the @TargetApi methods.
        return ContextCompat.getNoBackupFilesDir(getContext());
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    @TargetApi(8)
    public static @Nullable File getExternalFilesDir(String type) {
        // Returns null when shared storage is unavailable. A null type gives the root of the app's
        // external files directory.
        return getContext().getExternalFilesDir(type);
    }

    public static Object getSystemService(String name) {
        // Returns null for an unknown service name. The caller casts the result to the manager
        // type matching name.
        return getContext().getSystemService(name);
    }

    public static File[] getExternalFilesDirs(String type) {
        // The first entry is the same directory as getExternalFilesDir(type). Entries may be null
        // for storage that is currently unavailable.
        return ContextCompat.getExternalFilesDirs(getContext(), type);
    }

    @TargetApi(23)
    public static String getSystemServiceName(Class<?> serviceClass) {
        return getContext().getSystemServiceName(serviceClass);
    }

    @TargetApi(23)
    public static <T> T getSystemService(Class<T> serviceClass) {
        // Typed lookup that returns null when serviceClass is not a supported system service.
        return getContext().getSystemService(serviceClass);
    }

    public static File[] getObbDirs() {
        return ContextCompat.getObbDirs(getContext());
    }

    public static File getCacheDir() {
        // The system may delete files here when storage runs low, so their contents must be
        // recreatable.
        return getContext().getCacheDir();
    }

    public static File getCodeCacheDir() {
        return ContextCompat.getCodeCacheDir(getContext());
    }

    @TargetApi(8)
    @Nullable
    public static File getExternalCacheDir() {
        return getContext().getExternalCacheDir();
    }

    public static File[] getExternalCacheDirs() {
        return ContextCompat.getExternalCacheDirs(getContext());
    }

    @ColorInt
    public static int getColor(@ColorRes int id) {
        // Resolves the color through the application context's theme, so theme attribute
        // references inside a color state list use that theme rather than an Activity's.
        return ContextCompat.getColor(getContext(), id);
    }

    public static ColorStateList getColorStateList(@ColorRes int id) {
        return ContextCompat.getColorStateList(getContext(), id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        // Each call returns a new Drawable whose state may be shared with others from the same
        // resource, so call mutate before altering it.
        return ContextCompat.getDrawable(getContext(), id);
    }

    public static File getFileStreamPath(String name) {
        return getContext().getFileStreamPath(name);
    }

    public static File getDatabasePath(String name) {
        return getContext().getDatabasePath(name);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        // The same name gives the same SharedPreferences instance within the process, so edits are
        // visible to all callers.
        return getContext().getSharedPreferences(name, mode);
    }

    public static ComponentName startService(Intent service) {
        // Returns the started service's component, or null if no matching service was found.
        return getContext().startService(service);
    }

    public static boolean stopService(Intent service) {
        // Returns true if a running service was stopped, false if none was running.
        return getContext().stopService(service);
    }

    public static boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return getContext().startInstrumentation(className, profileFile, arguments);
    }

    public static File getDir(String name, int mode) {
        return getContext().getDir(name, mode);
    }

    @TargetApi(16)
    public static void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        // Sends through the application context rather than an Activity, so no result comes back
        // to a caller. Throws SendIntentException if the sender was cancelled.
        getContext().startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public static void setWallpaper(Bitmap bitmap) throws IOException {
        // Each wallpaper method fetches WallpaperManager for the application context. Setting
        // needs the SET_WALLPAPER permission and throws IOException if the write fails.
        WallpaperManager.getInstance(getContext()).setBitmap(bitmap);
    }

    /**
     * Unlike startActivity(Intent) this adds no FLAG_ACTIVITY_NEW_TASK, so the intent must carry it
     * already.
     */
    @TargetApi(16)
    public static void startActivity(Intent intent, Bundle options) {
        getContext().startActivity(intent, options);
    }

    public static void setWallpaperStream(InputStream stream) throws IOException {
        WallpaperManager.getInstance(getContext()).setStream(stream);
    }

    @TargetApi(11)
    public static File getObbDir() {
        return getContext().getObbDir();
    }

    @SuppressWarnings("deprecation")
    public static Drawable getWallpaperDrawable() {
        return WallpaperManager.getInstance(getContext()).getDrawable();
    }

    public static void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        getContext().startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @SuppressWarnings("deprecation")
    public static Drawable peekWallpaperDrawable() {
        // Unlike getWallpaperDrawable, this returns null instead of the system default when no
        // wallpaper is set.
        return WallpaperManager.getInstance(getContext()).peekDrawable();
    }

    public static int checkSelfPermission(@NonNull String permission) {
        // Checks this app's own grant through ContextCompat and returns PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(getContext(), permission);
    }

    public static int getWallpaperDesiredMinimumWidth() {
        // A value of zero or less means the launcher has stated no preference.
        return WallpaperManager.getInstance(getContext()).getDesiredMinimumWidth();
    }

    public static int getWallpaperDesiredMinimumHeight() {
        return WallpaperManager.getInstance(getContext()).getDesiredMinimumHeight();
    }

    public static boolean startActivities(Intent[] intents) {
        // Adds FLAG_ACTIVITY_NEW_TASK in place to every non-null intent so the batch can start
        // from the application context. Null entries are left untouched, and a null array throws
        // NullPointerException here.
        for (Intent intent : intents) {
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        return ContextCompat.startActivities(getContext(), intents);
    }

    public static boolean startActivities(Intent[] intents, Bundle options) {
        // Flags the intents the same way as the one-argument overload, then passes options to
        // ContextCompat unchanged.
        for (Intent intent : intents) {
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        return ContextCompat.startActivities(getContext(), intents, options);
    }

}
