/*
 * Static helpers for stored magazine, book and epub content, sharing, and a few device checks.
 * Most file helpers go through one AES/CBC/PKCS7 cipher pair whose key is chosen by the
 * allowPlainAccess flag. True picks a key built from the resource text, the fallback path and the
 * current username; false picks a key built from the resource text alone. Both keys are cached in
 * static fields. Covers, media and issue folders are laid out under StorageHelper roots with fixed
 * names such as Cover.JPEG, interactive/img and obmagazines. The share helpers build Facebook,
 * Line or chooser intents using shared static state (the last share dialog and the image-share
 * flag), and two loaders start a one-off RoboSpice manager for each request.
 */
package melnevex.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfoResponse;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.lib.app.AppConfig;
import melnevex.lib.util.crypto.AesHelper;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.SharedPreferenceUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.paddings.PKCS7Padding;

import support.device.check.DeviceCheck;

public class ShareAndFileUtils {

    private static long memoryThreshold = 1000 * 1000;
    /**
     * Package checked with isPackageInstalled to choose between the Facebook share path and the
     * store fallback; it is also excluded from platform 3 chooser targets.
     */
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /**
     * Appended to the target's full name to form the scratch file used by the temp-then-rename
     * writes, so issue.dat is first written as issue.dat.obtemp in the same folder.
     */
    private static final String TEMP_SUFFIX = ".obtemp";
    /**
     * Controls whether the share paths attach the image file. When false, the photo options close
     * the dialog and show an explanatory alert, and chooser intents carry only text;
     * resetImageShareFlag clears it.
     */
    private static boolean imageShareEnabled;
    /**
     * Holds the last dialog built by shareToApp. The option listeners dismiss through this field
     * rather than a local reference, so they close whichever dialog was built most recently.
     */
    private static androidx.appcompat.app.AppCompatDialog shareDialog;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_DONE = 2;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    /**
     * Upper-case extensions matched by getMediaFile and hasMediaFile after the source name's
     * extension has been upper-cased. Each one pairs with a SUFFIX_ value below, so the stored
     * copy gets its own extension.
     */
    public static final String EXT_JPG = "JPG";
    public static final String EXT_PDF = "PDF";
    public static final String EXT_MP4 = "MP4";
    public static final String EXT_MP3 = "MP3";
    public static final String EXT_MOV = "MOV";
    public static final String EXT_AVI = "AVI";
    public static final String EXT_PNG = "PNG";
    /**
     * Extensions of the stored copies: objp for JPG, obpn for PNG, ob4 for MP4, ob3 for MP3, obmo
     * for MOV and obav for AVI.
     */
    public static final String SUFFIX_OBJP = "objp";
    public static final String SUFFIX_OBPN = "obpn";
    public static final String SUFFIX_OB4 = "ob4";
    public static final String SUFFIX_OB3 = "ob3";
    public static final String SUFFIX_OBMO = "obmo";
    public static final String SUFFIX_OBAV = "obav";
    private static final String LANG_TH = "th";
    private static final String LANG_EN = "en";
    private static final String PLATFORM_SUFFIX = "_android";
    /**
     * Folder names inside an item's interactive folder: video holds AVI, MP4 and MOV copies, img
     * holds JPG and PNG, and sound holds MP3.
     */
    public static final String DIR_INTERACTIVE = "interactive";
    public static final String DIR_VIDEO = "video";
    public static final String DIR_SOUND = "sound";
    public static final String DIR_IMG = "img";
    /**
     * Passed through EncodingUtils2.decode and read as UTF-8 to give the base key text that both
     * cipher keys start from.
     */
    private static final String ENCODED_RESOURCE_KEY = "b2JyZXNvdXJjZQ==";
    /**
     * Base key text used instead when decoding the resource key throws.
     */
    private static final String SIGNATURE_SEED = "examplesign";
    /**
     * Lazily derived cipher keys. The primary key (allowPlainAccess true) depends on the user and
     * is filled by initKeys; the secondary key (false) is filled on first use by getSecondaryKey.
     * Each stays cached for the life of the process once set.
     */
    private static byte[] primaryKeyBytes;
    private static byte[] secondaryKeyBytes;
    /**
     * Formats with at most one decimal place; used only by formatMegabytes.
     */
    private static DecimalFormat megabyteFormat = new DecimalFormat("#.#");

    /**
     * For each loadIssueInfo request, exactly one of these two methods is called.
     */
    public interface InfoCallback {
        void onInfoLoaded(ZItemListRequest result);

        void onRequestFailure(SpiceException error);
    }

    /**
     * The quality argument does not change the path. The file name comes from the enum constant's
     * toString, so the result is Cover.JPEG inside the issue folder, the same literal name that
     * resetDirectoryKeepCover preserves.
     */
    public static File getCoverFile(MagazineIssueInfo magazineIssueInfo, int compress_quality) {
        return new File(BookFileStorage.getIssueDir(magazineIssueInfo), "Cover".concat(".").concat(Bitmap.CompressFormat.JPEG.toString()));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null path returns false instead of throwing, and a directory at the path counts as
     * existing.
     */
    public static boolean fileExists(String path) {
        if (path == null) return false;
        File file = new File(path);
        if (file.exists() == false) {
            return false;
        }
        return true;
    }

    /**
     * Returns true, and shows a toast when asked, if the requested byte count is larger than the
     * native heap size Debug reports as allocated. For example, asking for 4000000 while 3000000
     * is allocated returns true. decodeBitmapSampled uses this to force coarse sampling.
     */
    public static boolean checkMemoryAndWarn(Context context, long assignedMemory, boolean showToast) {
        long memoryAllocated = Debug.getNativeHeapAllocatedSize();
        if (assignedMemory > memoryAllocated) {
            if (showToast)
                showToastRes(context, R.string.toast_memory_lack);
            return true;
        }
        return false;
    }

    /**
     * Same check, but the toast is always shown.
     */
    public static boolean isMemoryLow(Context context, long assignedMemory) {
        return checkMemoryAndWarn(context, assignedMemory, true);
    }

    /**
     * Reads from the application settings store through the AppConfig context, so AppConfig must
     * hold a context first; value is returned when the key is absent.
     */
    public static String getPreference(String key, String value) {
        String resultValue = SharedPreferenceUtils.getApplicationSettingsPreferences(AppConfig.getInstance().getContext()).getString(key, value);
        return resultValue;
    }

    /**
     * apply() queues the disk write without waiting, so an immediate getPreference sees the new
     * value while the file may not yet be updated.
     */
    public static void savePreference(String key, String value) {
        Context context = AppConfig.getInstance().getContext();
        SharedPreferenceUtils.getApplicationSettingsPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Entity tags for all dates are kept in one serialized map under hashmap_etag, and this
     * returns the entry for date. A date with no entry gives null, and defValue is the text that
     * gets parsed when no map has been saved yet.
     */
    public static String getCachedEtag(String date, String defValue) {
        String hashMapResponse = "hashmap_etag";
        String response = getPreference(hashMapResponse, defValue);
        Map mapResponse = SharedPreferenceUtils.parseHashMap(response);
        return (String) mapResponse.get(date);
    }

    /**
     * Encrypts with the secondary key (allowPlainAccess false), so readers must decrypt with
     * false. Parent folders are created only when the cover file does not exist yet. Any exception
     * is printed and reported as false.
     */
    public static boolean saveCover(MagazineIssueInfo header, byte[] data, int compress_quality) {
        File file = getCoverFile(header, compress_quality);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            org.bouncycastle.crypto.io.CipherOutputStream outCipher = new org.bouncycastle.crypto.io.CipherOutputStream(out, ShareAndFileUtils.createEncryptCipher(false));
            outCipher.write(data);
            // The cipher stream must be closed before the file stream, because closing it writes
            // the final padded block; without that the file ends before a whole block.
            outCipher.close();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Deprecated
    public static File getLegacyIssueDir(MagazineIssueInfo header, int expectedHeight) {
        return BookFileStorage.getIssueDir(header);
    }

    /**
     * Returns false when header is null, when no cover file exists, or when the delete itself
     * fails. expectedHeight only fills getCoverFile's quality argument, which does not affect the
     * path.
     */
    public static boolean deleteCover(MagazineIssueInfo header, int expectedHeight) {
        if (header == null) return false;
        File coverFile = getCoverFile(header, expectedHeight);
        if (coverFile.exists()) {
            return coverFile.delete();
        }
        return false;
    }


    /**
     * Writes the encrypted cover once to obmagazines/<magazine code>/Cover.JPEG under the storage
     * root, then copies those encrypted bytes into the latest issue's folder. Both the magazine
     * and its latest issue have their cover path set to the magazine-level file, not to the issue
     * copy. Failures are printed and return false.
     */
    public static boolean saveMagazineCover(MagazineInfo magazineInfo, byte[] data) {
        File dir = new File(StorageHelper.getRootDir(), "obmagazines");
        // mkdir creates only one level, so the chain obmagazines, magazine code, issue code is
        // built step by step in this order; each step needs the one before it to exist.
        if (dir.isDirectory() == true || dir.exists()) {
        } else {
            dir.mkdir();
        }
        File magDir = new File(dir, magazineInfo.getMagazineCode());
        if (magDir.isDirectory() == true && magDir.exists()) {
        } else {
            magDir.mkdir();
        }
        File imgTemp = new File(magDir, "Cover".concat(".").concat(Bitmap.CompressFormat.JPEG.toString()));

        File dirIssue = new File(magDir, magazineInfo.getLastedMagazineIssueInfo().getMagazineIssueCode());
        if (dirIssue.exists() || dirIssue.isDirectory() == true) {
        } else {
            dirIssue.mkdir();
        }
        File issueCover = new File(dirIssue, "Cover".concat(".").concat(Bitmap.CompressFormat.JPEG.toString()));
        try {
            FileOutputStream out = new FileOutputStream(imgTemp);
            org.bouncycastle.crypto.io.CipherOutputStream outCipher = new org.bouncycastle.crypto.io.CipherOutputStream(out, ShareAndFileUtils.createEncryptCipher(false));
            outCipher.write(data);
            outCipher.close();
            out.close();
            // copyFile copies raw bytes, so the issue copy stays encrypted with the same secondary
            // key.
            ShareAndFileUtils.copyFile(imgTemp, issueCover);
            magazineInfo.setCoverPath(imgTemp.getPath());
            magazineInfo.getLastedMagazineIssueInfo().setCoverPath(imgTemp.getPath());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * pageIndex does not change the result; the lookup depends only on the file name.
     */
    public static File getMediaFileAt(File rootDir, String originShort, int pageIndex) {
        return getMediaFile(rootDir, originShort);
    }

    /**
     * pageIndex does not change the result; the check depends only on the file name.
     */
    public static boolean hasMediaFileAt(File rootDir, String originShort, int pageIndex) {
        return hasMediaFile(rootDir, originShort);
    }

    private static String cacheDirPath;

    /**
     * Decrypts originFile through openFile and writes the plain bytes into the app cache under the
     * same file name, replacing any earlier copy. The cache path is taken from the first context
     * passed in and reused after that. The returned File is the target path whether or not the
     * copy finished.
     */
    public static File copyToCache(File originFile, Context context, boolean allowPlainAccess) {
        if (cacheDirPath == null) {
            cacheDirPath = context.getCacheDir().getPath();
        }
        File outDir = new File(cacheDirPath, originFile.getName());
        InputStream in = ShareAndFileUtils.openFile(originFile, allowPlainAccess);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outDir);
            IOUtils.copy(in, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed quietly in finally, so a failed copy still releases its file
            // handles.
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
        return outDir;
    }

    /**
     * Copies raw bytes without decrypting or encrypting, which is how an encrypted cover is
     * duplicated.
     */
    private static void copyFile(File src, File dest) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dest);
        copyStream(inStream, outStream);
        inStream.close();
        outStream.close();
    }


    /**
     * Maps the numeric ContentType value to a text label. SKILLLANE maps to video, and any value
     * matching none of the listed types gives unknown.
     */
    public static String getContentTypeNameByValue(int type) {
        if (type == ContentType.MAGAZINE.getIntValue()) {
            return "magazine";
        }

        if (type == ContentType.NEWSPAPER.getIntValue()) {
            return "newspaper";
        }

        if (type == ContentType.BOOK.getIntValue()) {
            return "book";
        }

        if (type == ContentType.DISNEYBOOK.getIntValue()) {
            return "disney";
        }

        if (type == ContentType.AUDIO.getIntValue()) {
            return "audio";
        }

        if (type == ContentType.COMIC.getIntValue()) {
            return "comic";
        }

        if (type == ContentType.NOVEL.getIntValue()) {
            return "novel";
        }

        if (type == ContentType.WRITER.getIntValue()) {
            return "writer";
        }

        if (type == ContentType.SKILLLANE.getIntValue()) {
            return "video";
        }

        if (type == ContentType.ARTICLE.getIntValue()) {
            return "article";
        }
        return "unknown";

    }

    /**
     * Enum version of getContentTypeNameByValue with the same labels. A null type throws
     * NullPointerException at the first equals call.
     */
    public static String getContentTypeName(ContentType type) {
        if (type.equals(ContentType.MAGAZINE)) {
            return "magazine";
        }

        if (type.equals(ContentType.NEWSPAPER)) {
            return "newspaper";
        }

        if (type.equals(ContentType.BOOK)) {
            return "book";
        }

        if (type.equals(ContentType.DISNEYBOOK)) {
            return "disney";
        }

        if (type.equals(ContentType.AUDIO)) {
            return "audio";
        }

        if (type.equals(ContentType.COMIC)) {
            return "comic";
        }

        if (type.equals(ContentType.NOVEL)) {
            return "novel";
        }

        if (type.equals(ContentType.WRITER)) {
            return "writer";
        }

        if (type.equals(ContentType.SKILLLANE)) {
            return "video";
        }

        if (type.equals(ContentType.ARTICLE)) {
            return "article";
        }
        return "unknown";
    }

    /**
     * Resolved through BookFileStorage.ensureEpubDir using only the issue code.
     */
    public static File getIssueDir(IssueInfo issueInfo) {
        return BookFileStorage.ensureEpubDir(issueInfo.getIssueCode());
    }

    /**
     * pageNum does not affect the folder returned.
     */
    public static File getItemDir(IssueInfo issueInfo, int pageNum) {
        return BookFileStorage.getIssueDir(issueInfo);
    }

    /**
     * Splits origin at its last dot, upper-cases the part after it, and keeps the part up to and
     * including the dot. So clip.mp4 becomes interactive/video/clip.ob4 and photo.Png becomes
     * interactive/img/photo.obpn. The interactive folder and the chosen type folder are created
     * when missing. An unrecognised extension returns the interactive folder itself instead of a
     * file.
     */
    public static File getMediaFile(File dir, String origin) {
        File interactDir = new File(dir, "interactive");
        if (interactDir.exists() == false) interactDir.mkdir();
        // With no dot, dotIndex is -1: the whole name becomes the extension and originShort is
        // empty, so a bare name JPG maps to a file named objp in img.
        int dotIndex = origin.lastIndexOf('.');
        String extension = origin.substring(dotIndex + 1).toUpperCase();
        String originShort;
        originShort = origin.substring(0, dotIndex + 1);
        if (extension.equals(EXT_AVI)) {
            File mediaDir = new File(interactDir, DIR_VIDEO);
            if (mediaDir.exists() == false) mediaDir.mkdir();
            String fileName;
            fileName = originShort + SUFFIX_OBAV;
            return new File(mediaDir, fileName);
        } else if (extension.equals(EXT_JPG)) {
            File mediaDir = new File(interactDir, DIR_IMG);
            if (mediaDir.exists() == false) mediaDir.mkdir();
            String fileName = originShort + SUFFIX_OBJP;
            return new File(mediaDir, fileName);
        } else if (extension.equals(EXT_PNG)) {
            File mediaDir = new File(interactDir, DIR_IMG);
            if (mediaDir.exists() == false) mediaDir.mkdir();
            String fileName = originShort + SUFFIX_OBPN;
            return new File(mediaDir, fileName);
        } else if (extension.equals(EXT_MP4)) {
            File mediaDir = new File(interactDir, DIR_VIDEO);
            if (mediaDir.exists() == false) mediaDir.mkdir();
            String fileName = originShort + SUFFIX_OB4;
            return new File(mediaDir, fileName);
        } else if (extension.equals(EXT_MOV)) {
            File mediaDir = new File(interactDir, DIR_VIDEO);
            if (mediaDir.exists() == false) mediaDir.mkdir();
            String fileName = originShort + SUFFIX_OBMO;
            return new File(mediaDir, fileName);
        } else if (extension.equals(EXT_MP3)) {
            File mediaDir = new File(interactDir, DIR_SOUND);
            if (mediaDir.exists() == false) mediaDir.mkdir();
            String fileName = originShort + SUFFIX_OB3;
            return new File(mediaDir, fileName);
        }
        return interactDir;
    }

    /**
     * Uses the same name mapping as getMediaFile but only tests whether the file exists. It
     * creates the interactive folder but never the type folders, and any unrecognised extension
     * returns false.
     */
    public static boolean hasMediaFile(File dir, String origin) {
        File interactDir = new File(dir, "interactive");
        if (interactDir.exists() == false)
            interactDir.mkdir();
        int dotIndex = origin.lastIndexOf('.');
        String extension = origin.substring(dotIndex + 1).toUpperCase();
        String originShort;
        originShort = origin.substring(0, dotIndex + 1);
        if (extension.equals(EXT_AVI)) {
            String fileName;
            fileName = originShort + SUFFIX_OBAV;
            File mediaDir = new File(interactDir, DIR_VIDEO);
            return new File(mediaDir, fileName).exists();
        } else if (extension.equals(EXT_JPG)) {
            String fileName = originShort + SUFFIX_OBJP;
            File mediaDir = new File(interactDir, DIR_IMG);
            return (new File(mediaDir, fileName)).exists();
        } else if (extension.equals(EXT_PNG)) {
            String fileName = originShort + SUFFIX_OBPN;
            File mediaDir = new File(interactDir, DIR_IMG);
            return (new File(mediaDir, fileName)).exists();
        } else if (extension.equals(EXT_MP4)) {
            String fileName = originShort + SUFFIX_OB4;
            File mediaDir = new File(interactDir, DIR_VIDEO);
            return (new File(mediaDir, fileName)).exists();
        } else if (extension.equals(EXT_MOV)) {
            String fileName = originShort + SUFFIX_OBMO;
            File mediaDir = new File(interactDir, DIR_VIDEO);
            return (new File(mediaDir, fileName)).exists();
        } else if (extension.equals(EXT_MP3)) {
            String fileName = originShort + SUFFIX_OB3;
            File mediaDir = new File(interactDir, DIR_SOUND);
            return (new File(mediaDir, fileName)).exists();
        }
        return false;
    }

    /**
     * Always passes false as encrypted to openStream, which means the returned stream decrypts.
     * Returns null when the file cannot be opened or the cipher cannot be built.
     */
    public static InputStream openFile(File file, boolean allowPlainAccess) {
        return openStream(file, false, allowPlainAccess);
    }

    /**
     * Places the temp file next to orig so the final rename stays within one folder.
     */
    private static File getTempFile(File orig) {
        return new File(orig.getParent(), orig.getName() + TEMP_SUFFIX);
    }

    /**
     * Writes plain bytes to the temp file, closes it and renames it over file; the result is
     * exactly what renameTo returns. On an IOException the result stays false and any partly
     * written temp file is left behind.
     */
    public static boolean writeFileViaTemp(File file, byte[] content) {
        boolean succ = false;
        try {
            File temp = getTempFile(file);
            FileOutputStream out = new FileOutputStream(temp);
            out.write(content);
            out.flush();
            out.close();
            succ = temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * Same temp-then-rename scheme as writeFileViaTemp, optionally wrapping the temp stream in the
     * cipher chosen by allowPlainAccess. The target name is touched only by the final rename,
     * after the content is fully written under the .obtemp name. Every failure is printed and
     * returns false.
     */
    public static boolean writeFileAtomic(File file, byte[] content, boolean encrypted, boolean allowPlainAccess) {
        boolean succ = false;
        try {
            File temp = getTempFile(file);
            FileOutputStream out = new FileOutputStream(temp);
            OutputStream myOut;
            if (encrypted) {
                org.bouncycastle.crypto.io.CipherOutputStream outCipher = new org.bouncycastle.crypto.io.CipherOutputStream(out, ShareAndFileUtils.createEncryptCipher(allowPlainAccess));
                myOut = outCipher;
            } else {
                myOut = out;
            }
            myOut.write(content);
            myOut.flush();
            // Closing the cipher stream writes the final padded block before the rename, so the
            // renamed file holds whole cipher blocks.
            myOut.close();
            succ = temp.renameTo(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * Always encrypts; only the key choice comes from allowPlainAccess.
     */
    public static void copyStreamEncrypted(FileOutputStream fos, InputStream in, ProgressListener listener, boolean allowPlainAccess) throws IOException {
        copyStreamWithProgress(fos, in, listener, true, allowPlainAccess);
    }

    /**
     * Copies in 1 KB chunks, optionally through the encrypting cipher, then closes both fos and in
     * itself, so callers must not reuse either. After each chunk the listener gets the running
     * byte total, for example 1024, 2048, 2548 for a 2548-byte input read in full chunks, and then
     * onComplete once after closing. If an IOException is thrown, the method exits before the
     * close calls and onComplete is not called.
     */
    public static void copyStreamWithProgress(FileOutputStream fos, InputStream in, ProgressListener listener, boolean encrypted, boolean allowPlainAccess) throws IOException {
        int len;

        byte[] buffer = new byte[1024];

        if (encrypted) {
            org.bouncycastle.crypto.io.CipherOutputStream outCipher = new org.bouncycastle.crypto.io.CipherOutputStream(fos, ShareAndFileUtils.createEncryptCipher(allowPlainAccess));
            if (listener != null) {
                int cnt = 0;
                // The loop stops when read returns 0 as well as at end of stream (-1).
                while ((len = in.read(buffer)) > 0) {
                    outCipher.write(buffer, 0, len);
                    cnt += len;
                    listener.onProgress(cnt);
                }
            } else {
                while ((len = in.read(buffer)) > 0) {
                    outCipher.write(buffer, 0, len);
                }
            }
            // Closing the cipher stream writes the padded final block; fos is then closed directly
            // as well.
            outCipher.close();
            fos.close();
            in.close();
        } else {
            if (listener != null) {
                int cnt = 0;
                while ((len = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    cnt += len;
                    listener.onProgress(cnt);
                }
            } else {
                while ((len = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            }
            fos.close();
            in.close();
        }

        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Copies until end of stream and leaves both streams open; the caller must close them.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        int len;

        byte[] buffer = new byte[1024];

        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        return readAllBytes(in, null);
    }

    /**
     * Reads everything into memory in 1000-byte chunks until read returns 0 or -1. The listener
     * gets the total bytes gathered so far after each chunk, then onComplete once. The input
     * stream is not closed here.
     */
    public static byte[] readAllBytes(InputStream in, ProgressListener listener) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1000];
        int read;

        if (listener == null) {
            while ((read = in.read(data, 0, data.length)) > 0) {
                buffer.write(data, 0, read);
            }
        } else {
            while ((read = in.read(data, 0, data.length)) > 0) {
                buffer.write(data, 0, read);
                listener.onProgress(buffer.size());
            }
            listener.onComplete();
        }

        byte[] ret = buffer.toByteArray();
        buffer.close();
        return ret;
    }


    /**
     * Decrypts a whole buffer with the key chosen by allowPlainAccess. The output buffer is sized
     * for the worst case and then trimmed to the count that processBytes and doFinal report,
     * because doFinal removes the PKCS7 padding. For example, 32 bytes of ciphertext for a 20-byte
     * plaintext give a 32-byte buffer trimmed to 20. A wrong key or broken padding makes doFinal
     * throw.
     */
    public static byte[] decryptBytes(byte[] encrypt, boolean allowPlainAccess) throws Exception {
        org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = createDecryptCipher(allowPlainAccess);
        byte[] out = new byte[cipher.getOutputSize(encrypt.length)];
        int outLen = cipher.processBytes(encrypt, 0, encrypt.length, out, 0);
        outLen += cipher.doFinal(out, outLen);

        byte[] result = new byte[outLen];
        System.arraycopy(out, 0, result, 0, outLen);
        return result;
    }

    /**
     * The returned array is exactly getOutputSize long, and PKCS7 always rounds up to the next
     * whole 16-byte block: 20 bytes in gives 32 out, and 16 bytes in also gives 32 because a full
     * padding block is added.
     */
    public static byte[] encryptBytes(byte[] in, boolean allowPlainAccess) throws Exception {
        org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = createEncryptCipher(allowPlainAccess);
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        cipher.doFinal(out, cipher.processBytes(in, 0, in.length, out, 0));
        return out;
    }

    /**
     * Decryption is applied when encrypted is false; with true, the raw file stream is returned
     * unchanged. Any failure, including a missing file or a failure while building the cipher, is
     * printed and gives null.
     */
    public static InputStream openStream(File file, boolean encrypted, boolean allowPlainAccess) {
        InputStream fin = null;
        try {
            fin = new FileInputStream(file);
            if (!encrypted) {
                fin = new org.bouncycastle.crypto.io.CipherInputStream(fin, createDecryptCipher(allowPlainAccess));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fin = null;
        }

        return fin;
    }

    /**
     * Atomic write with encryption always on; allowPlainAccess only chooses the key.
     */
    public static boolean writeEncryptedFile(File file, byte[] content, boolean allowPlainAccess) {
        return writeFileAtomic(file, content, true, allowPlainAccess);
    }

    /**
     * Reads the whole file into memory and, unless plainText is set, decrypts it in one pass. An
     * exception during the read gives null. If decryption itself throws, the exception is printed
     * and the still-encrypted bytes already read are returned.
     */
    public static byte[] readFileBytes(File file, boolean plainText, boolean allowPlainAccess) {


        byte[] result = null;

        try {
            InputStream fin = new FileInputStream(file);

            result = readAllBytes(fin);
            fin.close();

            if (!plainText) {
                result = decryptBytes(result, allowPlainAccess);
                fin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] readFileDecrypted(File file, boolean allowPlainAccess) {
        return readFileBytes(file, false, allowPlainAccess);
    }

    /**
     * Stores the four StorageHelper screen sizes as unencrypted JSON in screen_config.dat at the
     * storage root. deleteRecursive skips files with that name, so the saved sizes survive when
     * content folders are wiped.
     */
    public static boolean saveScreenConfig() {
        File cfgFile = new File(StorageHelper.getRootDir(), "screen_config.dat");
        JSONObject jsonScreenConfig = new JSONObject();
        try {
            jsonScreenConfig.put("verti_screen_width", StorageHelper.portraitWidth);
            jsonScreenConfig.put("verti_screen_height", StorageHelper.portraitHeight);
            jsonScreenConfig.put("hori_screen_width", StorageHelper.landscapeWidth);
            jsonScreenConfig.put("hori_screen_height", StorageHelper.landscapeHeight);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        byte[] contentFile = jsonScreenConfig.toString().getBytes();
        writeFileAtomic(cfgFile, contentFile, false, false);
        return true;
    }

    /**
     * Reads the file as plain text and copies the four sizes back into StorageHelper. A missing or
     * unreadable file returns false. Malformed JSON or any missing key throws JSONException, which
     * deletes the file, so the next load finds no file and returns false.
     */
    public static boolean loadScreenConfig(File cfgFile) {
        byte[] jsonBytes = readFileBytes(cfgFile, true, false);
        if (jsonBytes != null) {
            try {
                String jsonStr = new String(jsonBytes);
                JSONObject jsonConfig = new JSONObject(jsonStr);
                StorageHelper.landscapeWidth = jsonConfig.getInt("hori_screen_width");
                StorageHelper.landscapeHeight = jsonConfig.getInt("hori_screen_height");
                StorageHelper.portraitWidth = jsonConfig.getInt("verti_screen_width");
                StorageHelper.portraitHeight = jsonConfig.getInt("verti_screen_height");
                return true;
            } catch (JSONException e) {
                cfgFile.delete();
                e.printStackTrace();
                return false;
            }

        }
        return false;
    }

    // Moves a token stored in the old "token.ob" file into the preferences and removes the file.
    public static void migrateLegacyToken(Context context) {
        File tokenFile = new File(context.getFilesDir(), "token.ob");
        if (tokenFile.exists()) {
            byte[] content = LibraryFileUtils.readFileBytes(tokenFile);
            try {
                JSONObject json = new JSONObject(new String(content));
                // The JSON goes through UserInfo and back to JSON before it is saved, and the file
                // is deleted only after that step succeeds; a parse failure leaves token.ob in
                // place for a later attempt.
                SharedPreferenceUtils.saveObToken(context, new UserInfo(json).toJson().toString());
                tokenFile.delete();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resetImageShareFlag(boolean val) {
        imageShareEnabled = false;
    }

    /**
     * Deletes depth first but skips any child whose path contains screen_config.dat. A folder
     * holding that file keeps it, and the folder's own final delete then does nothing because the
     * folder is not empty. A null argument, or a directory whose listing returns null, returns
     * without deleting anything.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null)
            return;

        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.listFiles() == null)
                return;
            for (File child : fileOrDirectory.listFiles()) {
                if (!child.toString().contains("screen_config.dat")) {
                    deleteRecursive(child);
                }
            }

        }
        fileOrDirectory.delete();
    }


    /**
     * Opens the system chooser for a plain-text ACTION_SEND with a fixed chooser title; context
     * must be able to start activities.
     */
    public static void shareText(Context context, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(share, "Your Chooser Title"));
    }


    /**
     * Returns true only when an active network exists and its type is mobile; no active network
     * gives false.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }

        boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        return isMobile;
    }

    /**
     * Decodes with sampling toward the requested size (override false).
     */
    public static Bitmap decodeBitmap(Context context, String filePathCache, int scaleWidth, int scaleHeight) {
        return decodeBitmapSampled(context, filePathCache, scaleWidth, scaleHeight, false);
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the image size, then the real decode uses
     * the sample size chosen from it. override true skips the first pass and decodes with sample
     * size 1. Pixels are decoded as RGB_565, two bytes each.
     */
    public static Bitmap decodeBitmapSampled(Context context, String filePath, int scaleWidth, int scaleHeight, boolean override) {
        int inSimpleSize = 1;
        if (override == false) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inScaled = true;
            BitmapFactory.decodeFile(filePath, opts);

            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            // Integer ratio for the side that needs less reduction: a 2000x3000 image for a
            // 500x1000 target gives min(4, 3) = 3. A scaleWidth or scaleHeight of zero throws
            // ArithmeticException here.
            inSimpleSize = Math.min(srcWidth / scaleWidth, srcHeight / scaleHeight);
            // Estimates the decoded size at two bytes per pixel. When checkMemoryAndWarn reports
            // that this exceeds the allocated native heap, sampling is forced to 8 and a toast is
            // shown.
            if (checkMemoryAndWarn(context, srcWidth * srcHeight * 2, true))
                inSimpleSize = 8;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSimpleSize;
        opts.inScaled = false;
        opts.inPurgeable = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(filePath, opts);
    }

    /**
     * Tries the store app through the market scheme first, and opens the web store page when no
     * activity handles that scheme.
     */
    public static void openPlayStoreApp(Context context, String appPackageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Free space is available blocks times block size, formatted with Formatter's localised units.
     */
    public static String formatAvailableSpace(String rootPathStr, Context context) {
        StatFs stat = new StatFs(rootPathStr);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * Total size is block count times block size, formatted the same way as the free space.
     */
    public static String formatTotalSize(String rootPathStr, Context context) {
        StatFs stat = new StatFs(rootPathStr);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    /**
     * Builds one label per root: the tablet label for the primary external storage path, the
     * other-storage label for anything else. Each label is followed by free space and total size
     * in the form free/(total).
     */
    public static String[] buildStorageLabels(String[] rootDirs, Context context) {
        String[] outputs = new String[rootDirs.length];
        for (int i = 0; i < rootDirs.length; i++) {
            String dir = rootDirs[i];
            DecimalFormat df = new DecimalFormat("%#.##");
            if (dir.equals(Environment.getExternalStorageDirectory().getPath())) {
                outputs[i] = context.getString(R.string.setting_tablet_storage) + " " + formatAvailableSpace(dir, context) + "/" + "(" + formatTotalSize(dir, context) + ")";
            } else {
                outputs[i] = context.getString(R.string.setting_other_storage) + " " + formatAvailableSpace(dir, context) + "/" + "(" + formatTotalSize(dir, context) + ")";
            }
        }
        return outputs;
    }

    /**
     * Divides by 1048576 in long arithmetic before formatting, so the fraction is dropped before
     * DecimalFormat sees it: 1572864 bytes gives 1 Mb, not 1.5 Mb.
     */
    public static final String formatMegabytes(long bytes) {
        return megabyteFormat.format(bytes / (1024 * 1024)) + " Mb";
    }

    /**
     * Converts to whole megabytes with long division, then divides by 1024 as a double; a 64000 MB
     * volume gives 62.5.
     */
    public static double getTotalStorageGb(String rootPathStr) {
        StatFs stat = new StatFs(rootPathStr);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return ((blockSize * totalBlocks) / (1024 * 1024) / (double) 1024);
    }

    public static void showToastRes(Context context, int strId) {
        Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts any string of at least ten characters whose first character is 0, with no check on
     * the others. 0812345678 passes; 812345678 fails on length.
     */
    public static boolean isLocalPhoneNumber(String phonenumber) {
        if (phonenumber == null) return false;
        if (phonenumber.length() < 10) return false;
        if (phonenumber.subSequence(0, 1).equals("0")) return true;
        return false;
    }

    /**
     * Hashes the UTF-8 bytes and renders the digest with EncodingUtils2.bytesToString. Returns an
     * empty string if SHA-256 or UTF-8 is unavailable; a null s throws NullPointerException.
     */
    public static String hashSha256(String s) {
        final String SHA256 = "SHA-256";

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(SHA256);
            digest.update(s.getBytes("UTF-8"));
            return EncodingUtils2.bytesToString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException use) {
            use.printStackTrace();
        }

        return "";
    }

    /**
     * Derives the user-bound key through initKeys on first use. The cached value is reused until
     * initKeys runs again, so a key derived for one username stays in use after the username
     * changes unless initKeys is called.
     */
    public static byte[] getPrimaryKey() {
        if (primaryKeyBytes == null) {
            initKeys();
        }
        return primaryKeyBytes;
    }

    /**
     * Built only from the resource key text, so it is the same for every user. If derivation
     * throws, the field stays null and the next call tries again.
     */
    public static byte[] getSecondaryKey() {
        if (secondaryKeyBytes == null) {
            String keyStr;
            try {
                keyStr = new String(EncodingUtils2.decode(ENCODED_RESOURCE_KEY), "UTF-8");
            } catch (UnsupportedEncodingException ee) {
                ee.printStackTrace();
                keyStr = SIGNATURE_SEED;
            } catch (IOException ee) {
                ee.printStackTrace();
                keyStr = SIGNATURE_SEED;
            }
            try {
                secondaryKeyBytes = deriveKeyBytes(keyStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return secondaryKeyBytes;
    }

    // The user-bound key is derived from the resource key, the fallback path and the current user id.
    public static void initKeys() {
        String keyStr;
        try {
            keyStr = new String(EncodingUtils2.decode(ENCODED_RESOURCE_KEY), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            keyStr = SIGNATURE_SEED;
        } catch (IOException e) {
            e.printStackTrace();
            keyStr = SIGNATURE_SEED;
        }
        // The key text is the base text, then StorageHelper.fallbackPath, then the current
        // username. AppContext must already hold an API request, because its username is read
        // here; a different path or username gives different key text.
        keyStr = keyStr + StorageHelper.fallbackPath + AppContext.getInstance().getApiRequest().getUsername();
        try {
            primaryKeyBytes = deriveKeyBytes(keyStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the text's bytes in the platform default charset to AesHelper.toKeyBytes, with 16 as
     * the length argument.
     */
    private static byte[] deriveKeyBytes(String keyStr) throws Exception {
        return AesHelper.toKeyBytes(keyStr.getBytes(), 16);
    }

    /**
     * AES in CBC mode with PKCS7 padding, initialised with the key alone. allowPlainAccess true
     * selects the user-bound primary key and false the shared secondary key. Each call returns a
     * new cipher, so a cipher is never shared between two streams.
     */
    public static org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher createEncryptCipher(boolean allowPlainAccess) {
        org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()), new PKCS7Padding());

        byte[] keyVal = allowPlainAccess ? getPrimaryKey() : getSecondaryKey();

        cipher.init(true, new KeyParameter(keyVal));
        return cipher;

    }

    /**
     * Built the same way with the direction flag false, so data can be decrypted only with the
     * same allowPlainAccess value used to encrypt it.
     */
    public static org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher createDecryptCipher(boolean allowPlainAccess) {
        org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()), new PKCS7Padding());

        byte[] keyVal = allowPlainAccess ? getPrimaryKey() : getSecondaryKey();

        cipher.init(false, new KeyParameter(keyVal));
        return cipher;
    }

    /**
     * Fits the width to dstWidth and scales the height to keep the source ratio: 800x600 to width
     * 400 gives 400x300. Integer division truncates, and srcWidth 0 throws ArithmeticException.
     */
    public static int[] calculateScaledWidth(int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean useOriginal) {
        int[] scaledSize = {0, 0};
        scaledSize[0] = dstWidth;
        scaledSize[1] = scaledSize[0] * srcHeight / srcWidth;
        return scaledSize;
    }

    /**
     * useOriginal true fixes the width to dstWidth; false fixes the height to dstHeight. The other
     * side follows the source ratio, so 800x600 with dstHeight 300 gives 400x300. A zero source
     * dimension used as divisor throws.
     */
    public static int[] calculateScaledSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean useOriginal) {
        int[] scaledSize = {0, 0};
        if (useOriginal) {
            scaledSize[0] = dstWidth;
            scaledSize[1] = scaledSize[0] * srcHeight / srcWidth;
        } else {
            scaledSize[1] = dstHeight;
            scaledSize[0] = scaledSize[1] * srcWidth / srcHeight;
        }
        return scaledSize;
    }

    /**
     * Compares srcWidth/srcHeight with dstWidth/dstHeight by cross-multiplying integers instead of
     * dividing: 1600x900 against 4x3 compares 4800 with 3600 and returns true. Very large sizes
     * can overflow int.
     */
    public static boolean isWiderAspect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return srcWidth * dstHeight > srcHeight * dstWidth;
    }

    /**
     * Each colour row subtracts its channel from alpha, so an opaque pixel maps every channel to
     * 255 minus itself; for example red 55 becomes 200. The alpha row sums all four channels and
     * is clamped at 255, so opaque pixels stay opaque.
     */
    public static ColorMatrixColorFilter getInvertFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{-1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f,
                0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Turns the image grey first, then scales red by 1.0, green by 0.95 and blue by 0.82.
     * setConcat(tint, matrix) applies the saturation step before the tint, so a grey level of 200
     * ends as 200, 190, 164.
     */
    public static ColorMatrixColorFilter getSepiaFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1.0f, 0.95f, 0.82f, 1.0f);
        matrix.setConcat(tint, matrix);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Appends to the existing log instead of starting a new one.
     */
    public static void logToFile(String fileName, String message) {
        writeLogFile(fileName, message, false);
    }

    /**
     * Appends one line to <fileName>.txt at the root of external storage, creating the file if
     * needed. force deletes the file first so this message begins a new log. Write errors are
     * printed, not thrown.
     */
    public static void writeLogFile(String fileName, String message, boolean force) {
        File logFile = new File(Environment.getExternalStorageDirectory(), fileName + ".txt");
        if (force) {
            logFile.delete();
        }
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(message);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void traverseDirectory(File parentFile, File startFile) {
        if (parentFile == null) {
            return;
        }


        if (parentFile.isDirectory()) {
            if (parentFile.listFiles() == null)
                return;
            for (File file : parentFile.listFiles()) {
                traverseDirectory(file, startFile);
            }
        }
    }

    /**
     * Empties coverDir but keeps its Cover.JPEG. The cover is copied to temp/Cover.JPEG under the
     * storage root, the folder is wiped and recreated, and the cover is copied back byte for byte,
     * so its encryption is unchanged. mkdir recreates only the last level, so the parent must
     * still exist.
     */
    private static void resetDirectoryKeepCover(File coverDir) {
        try {
            File origCover = new File(coverDir, "Cover.JPEG");
            File tempCover = null;
            if (origCover.exists()) {
                FileInputStream inStream = new FileInputStream(origCover);
                File tempDir = new File(StorageHelper.getRootDir(), "temp");
                if (tempDir.exists() == false) {
                    tempDir.mkdir();
                }
                tempCover = new File(tempDir, "Cover.JPEG");
                FileOutputStream outStream = new FileOutputStream(tempCover);
                copyStream(inStream, outStream);

                inStream.close();
                outStream.close();
                outStream.flush();
            }
            deleteRecursive(coverDir);
            coverDir.mkdir();
            if (tempCover != null) {
                FileInputStream inStream = new FileInputStream(tempCover);
                FileOutputStream outStream = new FileOutputStream(origCover);
                copyStream(inStream, outStream);

                inStream.close();
                outStream.close();
                outStream.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Relative path keyed by StorageHelper.fallbackPath, read when the method is called.
     */
    public static String getDevaPath() {
        return "deva/" + StorageHelper.fallbackPath;
    }

    /**
     * Reads the profile id from the current user session each time it is called, so the path
     * follows whichever account is signed in.
     */
    public static String getMePath() {
        return "me/" + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexId();
    }

    /**
     * Same session lookup as getMePath, with a different leading folder.
     */
    public static String getAccountPath() {
        return "melnevex/" + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexId();
    }

    /**
     * Sends an image URI through the chooser with request code 14. The other share paths use the
     * same code, so onActivityResult cannot tell them apart by code alone.
     */
    public static void shareImageUri(Activity activity, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivityForResult(Intent.createChooser(share, "Choose Application"), 14);
    }

    /**
     * Lists the share_option strings and routes taps by comparing the tapped text with the post
     * and photo strings, so an option whose text matches neither does nothing. Either listener may
     * be null. An empty title hides the title view.
     */
    private static androidx.appcompat.app.AppCompatDialog buildShareDialog(final Context context, String title, final View.OnClickListener postListener, final View.OnClickListener photoListener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_share_option, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        ListView lv_share_option = (ListView) layout.findViewById(R.id.lv_share_option);
        lv_share_option.setDivider(null);
        lv_share_option.setDividerHeight(0);
        final String[] options = context.getResources().getStringArray(R.array.share_option);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_share_list, android.R.id.text1, options);
        lv_share_option.setAdapter(adapter);

        lv_share_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (options[position].equals(context.getString(R.string.share_facebook_post))) {
                    if (postListener != null) {
                        postListener.onClick(view);
                    }
                } else if (options[position].equals(context.getString(R.string.share_facebook_photo))) {
                    if (photoListener != null) {
                        photoListener.onClick(view);
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        builder.setView(layout);
        return builder.create();
    }

    /**
     * Sets each tab label's content description from tabs by index, and does nothing unless the
     * list size equals the adapter count. It expects the strip's first child to be the
     * LinearLayout of tabs, with each tab holding tviTabLabel. Any exception, such as a missing
     * adapter, is swallowed.
     */
    public static void setTabDescriptions(ViewPager pager, ArrayList<String> tabs, PagerSlidingTabStrip tabStrip) {
        try {
            int cnt = pager.getAdapter().getCount();
            if (tabs.size() == cnt) {
                for (int i = 0; i < cnt; i++) {
                    LinearLayout tabsContainer = (LinearLayout) tabStrip.getChildAt(0);
                    TextView textView = (TextView) tabsContainer.getChildAt(i).findViewById(R.id.tviTabLabel);
                    if (textView != null)
                        textView.setContentDescription(tabs.get(i));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * platform 0 takes the Facebook path. Any other value scans ACTION_SEND image/jpeg handlers
     * whose package or activity name, in lower case, contains app, so app must be passed in lower
     * case. platform 2 opens a Line dialog at the first match and returns; platform 3 keeps
     * matches except twitter, Facebook and Line packages; other values keep every match. The kept
     * intents feed a single chooser started with request code 14.
     */
    public static void shareToApp(final String app, final String imagePath, final String shareText, final String shareUrl, final Activity activity, final int platform) {
        if (platform == 0) {
            // With the Facebook app installed, the photo option shares the image file only while
            // imageShareEnabled is set; otherwise it closes the dialog and explains with a
            // two-button alert.
            if (isPackageInstalled(activity, FACEBOOK_PACKAGE)) {
                shareDialog = buildShareDialog(activity, activity.getString(R.string.choose_pic_facebook_desc), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareLinkContent content = null;
                        // A non-empty shareUrl becomes the shared link; otherwise shareText is
                        // used as the link content's title.
                        if (!TextUtils.isEmpty(shareUrl)) {
                            content = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(shareUrl)).build();
                        } else {
                            content = new ShareLinkContent.Builder()
                                    .setContentTitle(shareText).build();
                        }
                        ShareDialog.show(activity, content);
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageShareEnabled) {
                            SharePhoto.Builder builder = new SharePhoto.Builder()
                                    .setImageUrl(Uri.fromFile(new File(imagePath)));
                            if (!TextUtils.isEmpty(shareText)) {
                                builder.setCaption(shareText);
                            }
                            SharePhoto sharePhoto = builder.build();
                            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                                    .addPhoto(sharePhoto).build();
                            ShareDialog.show(activity, photoContent);
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                        } else {
                            shareDialog.dismiss();
                            Dialog alert = DialogHelper.createTwoButtonDialog(activity, false, activity.getString(R.string.facebook_photo_share_message), activity.getString(R.string.common_ok),
                                    activity.getString(R.string.common_cancel), null, true, true, null, null, null);
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        }
                    }
                });
                shareDialog.show();
            } else {
                // Without the Facebook app, the post option still goes through ShareDialog, while
                // the photo option opens the store page for FACEBOOK_PACKAGE.
                shareDialog = buildShareDialog(activity, activity.getString(R.string.choose_pic_facebook_desc), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareLinkContent content = null;
                        if (!TextUtils.isEmpty(shareUrl)) {
                            content = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(shareUrl)).build();
                        } else {
                            content = new ShareLinkContent.Builder()
                                    .setContentTitle(shareText).build();
                        }
                        ShareDialog.show(activity, content);
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        openPlayStoreApp(activity, FACEBOOK_PACKAGE);
                    }
                });
                shareDialog.show();
            }
        } else {
            try {
                String packageName = null;
                final List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                PackageManager pm = activity.getPackageManager();
                // Lists every activity that accepts a JPEG ACTION_SEND; an empty list skips the
                // chooser and the method ends after logging.
                List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (final ResolveInfo info : resInfo) {
                        final Intent targetedShare = new Intent(Intent.ACTION_SEND);
                        targetedShare.setType("image/jpeg"); // put here your mime type
                        // Matching is a substring test on lower-cased names, so a short app value
                        // can match several unrelated handlers.
                        if (info.activityInfo.packageName.toLowerCase().contains(app) || info.activityInfo.name.toLowerCase().contains(app)) {

                            // A null shareText throws here and sends control to the catch block
                            // below.
                            if (!shareText.isEmpty()) {
                                targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            // Excluded packages are skipped without being added, so the chooser
                            // lists only the other matching handlers.
                            if (platform == 3) {
                                packageName = info.activityInfo.packageName;
                                if (packageName.contains("twitter")  ||
                                    packageName.contains("com.facebook.katana") || packageName.contains("line")) {
                                } else {
                                    if (imageShareEnabled) {
                                        // The image is sent as a content URI from FileProvider
                                        // with this authority, not as a file path.
                                        targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.melnevex.genericfile.provider", new File(imagePath)));
                                    }
                                    targetedShare.setPackage(info.activityInfo.packageName);
                                    targetedShareIntents.add(targetedShare);
                                }


                            } else if (platform == 2) {
                                TaggedLog.info("dbg30", "app != 3");
                                TaggedLog.info("dbg30", "shared line");
                                // Line is detected by its package; when it is not installed, the
                                // user is sent to its store page instead.
                                if (isPackageInstalled(activity, "jp.naver.line.android")) {
                                    TaggedLog.info("dbg30", "shared line install");
                                    shareDialog = buildShareDialog(activity, activity.getString(R.string.choose_pic_line_desc), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TaggedLog.info("dbg30", "shared line on click");
                                            TaggedLog.info("dbg30", "package " + info.activityInfo.packageName);
                                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                            // The text option sends plain text directly to Line
                                            // with NEW_TASK, without going through the chooser.
                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            sharingIntent.setType("text/plain");
                                            try {
                                                sharingIntent.setPackage("jp.naver.line.android");
                                                activity.startActivity(sharingIntent);
                                            } catch (ActivityNotFoundException ex) {
                                                ex.printStackTrace();
                                            }
                                            if (shareDialog != null && shareDialog.isShowing()) {
                                                shareDialog.dismiss();
                                            }
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TaggedLog.info("dbg30", "allow shared image eoeo");
                                            if (imageShareEnabled) {
                                                TaggedLog.info("dbg30", "shared line eiei");
                                                // The loop returned at the first match, so the list
                                                // is empty before this add; the chooser is built
                                                // around this single intent and gets no extra
                                                // initial intents.
                                                targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.melnevex.genericfile.provider", new File(imagePath)));

                                                targetedShare.setPackage("jp.naver.line.android");
                                                targetedShareIntents.add(targetedShare);
                                                Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                                                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                                                try {
                                                    activity.startActivityForResult(chooser, 14);
                                                } catch (ActivityNotFoundException ex) {
                                                    ex.printStackTrace();
                                                }
                                                if (shareDialog != null && shareDialog.isShowing()) {
                                                    shareDialog.dismiss();
                                                }
                                            } else {
                                                TaggedLog.info("dbg30", "shared line wtf");
                                                shareDialog.dismiss();
                                                Dialog alert = DialogHelper.createTwoButtonDialog(activity, false, activity.getString(R.string.facebook_photo_share_message), activity.getString(R.string.common_ok),
                                                        activity.getString(R.string.common_cancel), null, true, true, null, null, null);
                                                alert.setCanceledOnTouchOutside(false);
                                                alert.show();
                                            }
                                        }
                                    });

                                    shareDialog.show();
                                } else {
                                    openPlayStoreApp(activity, "jp.naver.line.android");
                                }
                                // Returns at the first matching handler, so later handlers are
                                // never checked and the chooser below is not built.
                                return;
                            } else {
                                TaggedLog.info("dbg30", "app != 3");
                                TaggedLog.info("dbg30", "package " + info.activityInfo.packageName);
                                if (imageShareEnabled) {
                                    targetedShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.melnevex.genericfile.provider", new File(imagePath)));
                                }
                                targetedShare.setPackage(info.activityInfo.packageName);
                                targetedShareIntents.add(targetedShare);
                            }


                        }


                        TaggedLog.debug("BuffetUtils", "" + info.toString());
                    }




                    // The first kept intent becomes the chooser's target and the rest are offered
                    // as extra initial intents. With no kept intent, remove(0) throws and control
                    // goes to the catch block.
                    Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                    activity.startActivityForResult(chooser, 14);
                }

                TaggedLog.info("BuffetUtils ALL", resInfo.toString());

            } catch (Exception e) {
                // On failure, platform 1 opens the Twitter store page and platform 2 the Line
                // store page; any other value shows an application-not-found dialog whose
                // listeners do nothing.
                TaggedLog.verbose("VM", "Exception while sending image on " + app + " " + e.getMessage());
                String appName = "";
                if (platform == 0) {
                    appName = "Facebook";
                } else if (platform == 1) {
                    openPlayStoreApp(activity, "com.twitter.android");
                    return;
                } else if (platform == 2) {
                    openPlayStoreApp(activity, "jp.naver.line.android");
                    return;
                }

                Resources resources = activity.getResources();
                DialogHelper.showTwoButtonDialog(activity, false, "Application not found",
                        resources.getString(R.string.common_content_not_support) + " " + appName + " app", resources.getString(R.string.dialog_ok), "", true,
                        false, new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {

                            }
                        }, new DialogHelper.OnPositiveListener() {

                            @Override
                            public void onConfirm() {

                            }
                        });

            }
        }
    }

    /**
     * Asks PackageManager for the package; NameNotFoundException means it is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Returns the text of /proc/cpuinfo with a newline after each line. Returns an empty string
     * when the file is absent; if reading fails partway, it returns the lines read so far.
     */
    public static String readCpuInfo() {
        StringBuffer sb = new StringBuffer();
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(
                        new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = reader.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns false for devices that DeviceCheck excludes. Otherwise returns true only if cpuinfo
     * contains both Intel and Atom, each in capitalised or lower-case form, anywhere in the text
     * and not necessarily on the same line. Any exception gives false.
     */
    public static boolean isIntelAtomCpu(){
        try {
            if (DeviceCheck.isExcludedDevice()) {
                return false;
            }
            String cpuInfo = readCpuInfo();
            boolean hasIntel = cpuInfo.contains("Intel") || cpuInfo.contains("intel");
            boolean hasAtom = cpuInfo.contains("Atom") || cpuInfo.contains("atom");
            if ((hasIntel && hasAtom)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds a TextCipher for algo with the given filter name and returns its decryption of
     * message, or null after printing the exception if anything fails.
     */
    public static String decryptText(String message, String algo, String filterName) {
        TextCipher cipher = new TextCipher(algo);
        cipher.setFilterName(filterName);
        String out;
        try {
            out = cipher.decrypt(message);
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    /**
     * Creates and starts a separate SpiceManager for this single request; the request comes from
     * the current user's item service.
     */
    public static void loadIssueInfo(Context context, String uuid, int ctype, final InfoCallback callback) {
        final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        spiceManager.start(context);
        spiceManager.execute(UserSessionManager.getInstance().getUserClient().getItemService().createItemRequest(uuid, ctype), new RequestListener<ZItemListRequest>() {
            @Override
            public void onRequestSuccess(ZItemListRequest response) {
                // stopped once this answer is done: a stop with the request still pending drops every answer waiting on the main thread
                new android.os.Handler(android.os.Looper.getMainLooper()).post(spiceManager::shouldStop);
                callback.onInfoLoaded(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(spiceManager::shouldStop);
                callback.onRequestFailure(spiceException);
            }
        });
    }

    /**
     * Same one-request manager pattern, but the result is cached under a key made of a fixed
     * prefix plus id, with a 300000 ms (five minute) expiry, so repeat calls for one id within
     * that time can be answered from the cache. The manager is stopped inside the callback, and a
     * null listener is allowed.
     */
    public static void loadAudioShareDetail(Context context, String id, final RequestListener<ShareInfoResponse> listener) {
        final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        spiceManager.start(context);
        spiceManager.execute(UserSessionManager.getInstance().getUserClient().getAudioApi().getAudioDetail(id, StorageHelper.folderName),
                "key_v3_melnevex_audio_share_detial" + id, 300000L, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onRequestSuccess(ShareInfoResponse response) {
                spiceManager.shouldStop();
                if (listener != null)
                    listener.onRequestSuccess(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceManager.shouldStop();
                if (listener != null)
                    listener.onRequestFailure(spiceException);
            }
        });

    }

    /**
     * Passes an empty URL, so on the Facebook path the post option shares shareText as the link
     * title.
     */
    public static void shareContent(String app, String filePath, String shareText, Activity activity, int platform) {
        shareToApp(app, filePath, shareText, "", activity, platform);
    }

    /**
     * Removes both the per-issue format folder from LibraryFileUtils and the format folder from
     * BookFileStorage; if deleting one fails, the error is printed and the other is still
     * attempted.
     */
    public static void deleteIssueFiles(ContentFormat2 formatEpub, String ext, String issueCode) {
        File epubDir = LibraryFileUtils.getOrCreateFormatDir(formatEpub, ext, issueCode);
        File oldDir = BookFileStorage.getFormatDir(formatEpub, ext);

        if (epubDir != null && epubDir.exists()) {
            try {
                FileUtils.deleteDirectory(epubDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (oldDir != null && oldDir.exists()) {
            try {
                FileUtils.deleteDirectory(oldDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears an issue's files across several layouts: the root magazine or books folder, the
     * per-user folders under the app folder on main and, when present, alternate storage, and for
     * epub issues the per-user epub folder and the epub issue folder. Issue folders under
     * obmagazines or obbooks are emptied but keep their Cover.JPEG.
     */
    public static void deleteMagazineIssue(MagazineIssueInfo issueInfo) {
        File oldItemDir = getIssueFolder(issueInfo);
        if (oldItemDir.exists()) {
            oldItemDir.delete();
        }
        if (issueInfo.getMagazineType() == MagazineIssueInfo.TYPE_MAGAZINE || issueInfo.getMagazineType() == MagazineIssueInfo.TYPE_NEWSPAPER) {
            // Per-user path under the app folder: <username>/magazine/<issue code>; other types
            // use <username>/books/ instead.
            File magDir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/magazine/" + issueInfo.getMagazineIssueCode());
            if (magDir.exists()) deleteRecursive(magDir);
            resetDirectoryKeepCover(buildIssuePath(StorageHelper.getRootDir(), issueInfo));
            // Alternate storage is cleared only when StorageHelper reports an alternate root.
            if (StorageHelper.getAltRootDir() != null) {
                magDir = new File(StorageHelper.getAltAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/magazine/" + issueInfo.getMagazineIssueCode());
                if (magDir.exists()) deleteRecursive(magDir);
                resetDirectoryKeepCover(buildIssuePath(StorageHelper.getAltRootDir(), issueInfo));
            }
        } else {
            File bookDir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/books/" + issueInfo.getMagazineIssueCode());
            if (bookDir.exists()) deleteRecursive(bookDir);
            resetDirectoryKeepCover(buildIssuePath(StorageHelper.getRootDir(), issueInfo));
            File altRootDir = StorageHelper.getAltRootDir();
            if (altRootDir != null) {
                bookDir = new File(StorageHelper.getAltAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/books/" + issueInfo.getMagazineIssueCode());
                if (bookDir.exists()) deleteRecursive(bookDir);
                resetDirectoryKeepCover(buildIssuePath(altRootDir, issueInfo));
            }
        }
        // Epub issues also lose their per-user epub folder and the folder given by getIssueDir,
        // which is keyed by issue code.
        if (issueInfo.isEpubFormat()) {
            File dir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/epub/" + issueInfo.getMagazineIssueCode());
            if (dir.exists()) deleteRecursive(dir);
            deleteRecursive(getIssueDir(issueInfo));
        }
    }

    /**
     * Magazine and newspaper issues live under obmagazines/<head code>/<issue code> and everything
     * else under obbooks. rootDir lets the same layout be built on main or alternate storage.
     */
    private static File buildIssuePath(File rootDir, MagazineIssueInfo issueInfo) {
        if (issueInfo.getMagazineType() == MagazineIssueInfo.TYPE_MAGAZINE || issueInfo.getMagazineIssueType() == MagazineIssueInfo.TYPE_NEWSPAPER)
            return new File(rootDir, "obmagazines" + "/" + issueInfo.getHeadCode() + "/" + issueInfo.getMagazineIssueCode());
        else
            return new File(rootDir, "obbooks" + "/" + issueInfo.getHeadCode() + "/" + issueInfo.getMagazineIssueCode());
    }


    /**
     * Same split as buildIssuePath, but uses the magazine and books folders at the main storage
     * root only.
     */
    public static File getIssueFolder(MagazineIssueInfo issueInfo) {
        if (issueInfo.getMagazineType() == MagazineIssueInfo.TYPE_MAGAZINE || issueInfo.getMagazineIssueType() == MagazineIssueInfo.TYPE_NEWSPAPER)
            return new File(StorageHelper.getRootDir(), "magazine" + "/" + issueInfo.getHeadCode() + "/" + issueInfo.getMagazineIssueCode());
        else
            return new File(StorageHelper.getRootDir(), "books" + "/" + issueInfo.getHeadCode() + "/" + issueInfo.getMagazineIssueCode());
    }
}
