/*
 * Static helpers for an Android reading app. They build on-disk directory paths for issues, map
 * interactive media files to renamed extensions under per-page folders, query network and storage
 * state, copy streams, decode subsampled bitmaps, fire share intents and toasts, and append debug
 * text to a file on external storage. Issue paths are chosen by issueInfo.getPriority() (or an
 * explicit kind), then head code, then code. Most path builders create each missing level with
 * mkdir as they go, so every level must be made in parent-to-child order. The only mutable shared
 * state is the static throttle timestamp and the static size formatter.
 */
package melnevex.lib.storage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import app.support.TaggedLog;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.data.MagazineInfo;
import melnevex.lib.v3.data.MagazineIssueInfo;

public class AppUtils {

    /**
     * Sleep limit in milliseconds; no method here reads it.
     */
    private static final int sleepLimit = 2000;
    private static long bytesPerMb = 1000 * 1000;

    /**
     * Relative root folder name, kept with its trailing slash so a child name can be appended
     * directly.
     */
    public static final String rootDirName = "melnevex/";

    /**
     * Content type codes: 0 for magazine, 1 for book.
     */
    public static final int TYPE_MAGAZINE = 0;
    public static final int TYPE_BOOK = 1;

    /**
     * Upper-case file extensions; incoming names are upper-cased before being compared with these.
     */
    public static final String EXT_JPG = "JPG";
    public static final String EXT_PDF = "PDF";
    public static final String EXT_MP4 = "MP4";
    public static final String EXT_MP3 = "MP3";
    public static final String EXT_MOV = "MOV";
    public static final String EXT_AVI = "AVI";
    public static final String EXT_PNG = "PNG";

    /**
     * Each SUFFIX replaces the matching EXT when an interactive file is stored, e.g. a JPG is kept
     * with the ending objp.
     */
    public static final String SUFFIX_JPG = "objp";
    public static final String SUFFIX_PNG = "obpn";
    public static final String SUFFIX_MP4 = "ob4";
    public static final String SUFFIX_MP3 = "ob3";
    public static final String SUFFIX_MOV = "obmo";
    public static final String SUFFIX_AVI = "obav";
    /**
     * Not used by the interactive-file mapping in this class.
     */
    public static final String SUFFIX_ANDROID = "_android";

    /**
     * Subfolder names under an issue's storage directory: interactive holds video, sound and img.
     */
    public static final String DIR_INTERACTIVE = "interactive";
    public static final String DIR_VIDEO = "video";
    public static final String DIR_SOUND = "sound";
    public static final String DIR_IMG = "img";

    /**
     * Kind codes that getTypeLabel turns into display labels.
     */
    public static final int KIND_NEWSPAPER = 0;
    public static final int KIND_BOOK = 1;
    public static final int KIND_MAGAZINE = 2;
    public static final int KIND_COMIC = 3;
    public static final int KIND_VIDEO = 4;

    private static String cachedValue;

    /**
     * Pattern "#.#" shows at most one decimal digit and drops a trailing zero.
     */
    private static DecimalFormat sizeFormat = new DecimalFormat("#.#");

    /**
     * Number printed in the header of each memory dump.
     */
    private static int memInfoIndex = 1;

    public static void clearIssueCache(MagazineIssueInfo issueInfo) {
    }

    /**
     * Elapsed-realtime millis of the last allowed action; -1 means no action has been allowed yet.
     */
    private static long lastActionTime = -1;

    /**
     * Resolves mediaDir/magazine/<headCode>/<code> for priority 0 and mediaDir/books/... for any
     * other priority, without creating anything.
     */
    private static File getIssueStorageDir(MagazineIssueInfo issueInfo) {
        File issueDir;
        if (issueInfo.getPriority() == 0) {
            issueDir = new File(AppConfig.getInstance().getMediaDir(), "magazine/" + issueInfo.getHeadCode() + "/" + issueInfo.getCode());
        } else {
            issueDir = new File(AppConfig.getInstance().getMediaDir(), "books/" + issueInfo.getHeadCode() + "/" + issueInfo.getCode());
        }
        return issueDir;
    }

    /**
     * Same head-code/code layout as getIssueStorageDir, but under the given base and the
     * obmagazines/obbooks roots. Nothing is created on disk.
     */
    private static File getIssueDir(File baseDir, MagazineIssueInfo issueInfo) {
        File issueDir;
        if (issueInfo.getPriority() == 0) {
            issueDir = new File(baseDir, "obmagazines/" + issueInfo.getHeadCode() + "/" + issueInfo.getCode());
        } else {
            issueDir = new File(baseDir, "obbooks/" + issueInfo.getHeadCode() + "/" + issueInfo.getCode());
        }
        return issueDir;
    }

    /**
     * Registered sessions get a folder named after the customer id. Everyone else shares the
     * device folder "deva/" plus StorageHelper.fallbackPath.
     */
    public static String getUserFolder() {
        String defaultName;
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            defaultName = getCustomerId();
        } else {
            defaultName = getDeviceFolder();
        }
        return defaultName;
    }

    public static String getDeviceFolder() {
        String path = "deva/" + StorageHelper.fallbackPath;
        return path;
    }

    public static String getMemberFolder() {
        // Walks the session, account and profile getters, so every link in that chain must be
        // non-null here.
        String path = "me/" + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getMelnevexId();
        return path;
    }

    public static String getCustomerId() {
        String deviceId = "";
        // Appending to "" turns the customer id into a String before it is returned.
        deviceId += UserSessionManager.getInstance().getUserSession().getAccount().getToken().getCustomerId();
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Reports whether the renamed copy of fileName exists directly in
     * storageDir/interactive/<video|img|sound>, without a page-index level. Creates the
     * interactive folder as a side effect.
     */
    public static boolean hasInteractiveFile(File storageDir, String fileName) {
        File interActiveDir = new File(storageDir, DIR_INTERACTIVE);
        if (!interActiveDir.exists()) {
            interActiveDir.mkdir();
        }
        // extDotI is the index just after the last dot, so namePart keeps the dot. For "clip.mp4",
        // extDotI=5, ext="MP4" and namePart="clip.", so the file looked for is "clip.ob4". With no
        // dot, extDotI is 0, ext is the whole upper-cased name and namePart is empty.
        int extDotI = fileName.lastIndexOf('.') + 1;
        String ext = fileName.substring(extDotI).toUpperCase();
        boolean result = false;
        String namePart = fileName.substring(0, extDotI);
        if (ext.equals(EXT_AVI)) {
            String newName = namePart + SUFFIX_AVI;
            File interactiveFileSubDir = new File(interActiveDir, DIR_VIDEO);
            File interactiveFile = new File(interactiveFileSubDir, newName);
            if (interactiveFile.exists()) {
                result = true;
            } else {
                result = false;
            }
        } else if (ext.equals(EXT_JPG)) {
            String newName = namePart + SUFFIX_JPG;
            File interactiveFileSubDir = new File(interActiveDir, DIR_IMG);
            File interactiveFile = new File(interactiveFileSubDir, newName);
            if (interactiveFile.exists()) {
                result = true;
            } else {
                result = false;
            }
        } else if (ext.equals(EXT_PNG)) {
            String newName = namePart + SUFFIX_PNG;
            File interactiveFileSubDir = new File(interActiveDir, DIR_IMG);
            File interactiveFile = new File(interactiveFileSubDir, newName);
            if (interactiveFile.exists()) {
                result = true;
            } else {
                result = false;
            }
        } else if (ext.equals(EXT_MP4)) {
            String newName = namePart + SUFFIX_MP4;
            File interactiveFileSubDir = new File(interActiveDir, DIR_VIDEO);
            File interactiveFile = new File(interactiveFileSubDir, newName);
            if (interactiveFile.exists()) {
                result = true;
            } else {
                result = false;
            }
        } else if (ext.equals(EXT_MOV)) {
            String newName = namePart + SUFFIX_MOV;
            File interactiveFileSubDir = new File(interActiveDir, DIR_VIDEO);
            File interactiveFile = new File(interactiveFileSubDir, newName);
            if (interactiveFile.exists()) {
                result = true;
            } else {
                result = false;
            }
        } else if (ext.equals(EXT_MP3)) {
            String newName = namePart + SUFFIX_MP3;
            File interactiveFileSubDir = new File(interActiveDir, DIR_SOUND);
            File interactiveFile = new File(interactiveFileSubDir, newName);
            if (interactiveFile.exists()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * A null path counts as absent instead of throwing.
     */
    public static boolean fileExists(String filePath) {
        if (filePath == null)
            return false;
        if (!new File(filePath).exists())
            return false;
        return true;
    }

    /**
     * True only for a cellular-type active network. Wi-Fi, any other type, or no network gives
     * false.
     */
    public static boolean isOnMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Treats any string of 10 or more characters starting with '0' as a local number, e.g.
     * "0812345678" gives true. Null or shorter input gives false.
     */
    public static boolean isLocalPhoneNumber(String username) {
        if (username != null) {
            if (username.length() >= 10) {
                if (username.subSequence(0, 1).equals("0")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null context falls back to the app-wide context from AppConfig. If that is also null, the
     * answer is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            context = AppConfig.getInstance().getContext();
            if (context == null) {
                return false;
            }
        }
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only the presence of an active network entry is tested.
        return activeNetwork != null;
    }

    /**
     * Convenience form of isMemoryLow that always includes the native heap in the check.
     */
    public static boolean checkMemoryLow(Context c, long memRequired) {
        return isMemoryLow(c, memRequired, true);
    }

    public static boolean isMemoryLow(Context c, long memRequired, boolean checkNativeHeap) {
        return false;
    }

    // Allows an action at most once per second.
    public static boolean canPerformAction() {
        // The very first call is always allowed and starts the one-second window.
        if (lastActionTime == -1) {
            lastActionTime = SystemClock.elapsedRealtime();
            return true;
        }
        // Denied calls leave lastActionTime untouched, so repeated tapping does not push the next
        // allowed time further out. SystemClock.elapsedRealtime is monotonic, so wall-clock
        // changes cannot open or close the window.
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000) {
            return false;
        }
        lastActionTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Shows a short toast with native heap figures, then logs a multi-line dump of Debug, Runtime,
     * ActivityManager and Debug.MemoryInfo values under the "MemInfo" tag. Each value goes through
     * formatMegabytes.
     */
    private static void logMemInfo(final Activity context) {
        Toast.makeText(context, "nativeHelp =   " + formatMegabytes(Debug.getNativeHeapSize()) + "nativeAllocSize = " + formatMegabytes(Debug.getNativeHeapAllocatedSize()), Toast.LENGTH_SHORT).show();
        String memInfoStr = "================================= MemInfo" + memInfoIndex + " =====================";
        memInfoStr += "\nLoadedClassCount=" + formatMegabytes(Debug.getLoadedClassCount());
        memInfoStr += "\nGlobalAllocSize=" + formatMegabytes(Debug.getGlobalAllocSize());
        memInfoStr += "\nGlobalFreedSize=" + formatMegabytes(Debug.getGlobalFreedSize());
        memInfoStr += "\nGlobalExternalAllocSize=" + formatMegabytes(Debug.getGlobalExternalAllocSize());
        memInfoStr += "\nGlobalExternalFreedSize=" + formatMegabytes(Debug.getGlobalExternalFreedSize());
        memInfoStr += "\nNativeHeapSize=" + formatMegabytes(Debug.getNativeHeapSize());
        memInfoStr += "\nNativeHeapFree=" + formatMegabytes(Debug.getNativeHeapFreeSize());
        memInfoStr += "\nNativeHeapAllocSize=" + formatMegabytes(Debug.getNativeHeapAllocatedSize());
        memInfoStr += "\nThreadAllocSize=" + formatMegabytes(Debug.getThreadAllocSize());
        memInfoStr += "\ntotalMemory()=" + formatMegabytes(Runtime.getRuntime().totalMemory());
        memInfoStr += "\nmaxMemory()=" + formatMegabytes(Runtime.getRuntime().maxMemory());
        memInfoStr += "\nfreeMemory()=" + formatMegabytes(Runtime.getRuntime().freeMemory());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // ActivityManager fills the MemoryInfo in place; availMem, threshold and lowMemory are
        // read from it afterwards.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        memInfoStr += "\napp.mi.availMem=" + formatMegabytes(mi.availMem);
        memInfoStr += "\napp.mi.threshold=" + formatMegabytes(mi.threshold);
        memInfoStr += "\napp.mi.lowMemory=" + mi.lowMemory;

        Debug.MemoryInfo dmi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(dmi);
        memInfoStr += "\ndbg.mi.dalvikPrivateDirty=" + formatMegabytes(dmi.dalvikPrivateDirty);
        memInfoStr += "\ndbg.mi.dalvikPss=" + formatMegabytes(dmi.dalvikPss);
        memInfoStr += "\ndbg.mi.dalvikSharedDirty=" + formatMegabytes(dmi.dalvikSharedDirty);
        memInfoStr += "\ndbg.mi.nativePrivateDirty=" + formatMegabytes(dmi.nativePrivateDirty);
        memInfoStr += "\ndbg.mi.nativePss=" + formatMegabytes(dmi.nativePss);
        memInfoStr += "\ndbg.mi.nativeSharedDirty=" + formatMegabytes(dmi.nativeSharedDirty);
        memInfoStr += "\ndbg.mi.otherPrivateDirty=" + formatMegabytes(dmi.otherPrivateDirty);
        memInfoStr += "\ndbg.mi.otherPss" + formatMegabytes(dmi.otherPss);
        memInfoStr += "\ndbg.mi.otherSharedDirty=" + formatMegabytes(dmi.otherSharedDirty);

        TaggedLog.debug("MemInfo", memInfoStr);
    }

    /**
     * Overlays a wrap-content "Log MemInfo" button on the activity's content. Each tap runs
     * logMemInfo with the same activity.
     */
    private static void addLogButton(final Activity context) {
        Button logMemInfo = new Button(context);
        logMemInfo.setText("Log MemInfo");
        logMemInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logMemInfo(context);
            }
        });
        context.addContentView(logMemInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Appends msg as one line to <external storage>/<fileName>.txt, keeping any earlier content.
     */
    public static void log(String fileName, String msg) {
        appendToLogFile(fileName, msg, false);
    }

    /**
     * With newLog true the file is deleted first, so the log restarts with msg as its only line.
     */
    public static void appendToLogFile(String fileName, String msg, boolean newLog) {
        File logFile = new File(Environment.getExternalStorageDirectory(), fileName + ".txt");

        if (newLog) {
            logFile.delete();
        }
        if (!logFile.exists()) {
            try {
                // A failed create is only printed. The FileWriter below still tries to open, and
                // therefore create, the file.
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(msg);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the stream into memory with no progress reporting. The caller still owns and closes
     * the stream.
     */
    public static byte[] readAllBytes(InputStream stream) throws IOException {

        byte[] result = readAllBytesWithProgress(stream, null);

        return result;
    }

    public static void writeStreamWithProgress(FileOutputStream fileOutputStream, InputStream stream, DownloadListener dlLstnr, boolean checkZip) throws IOException {
    }

    /**
     * Reads in 1000-byte chunks into a growing buffer. With a listener, onProgress receives the
     * running total after each chunk (e.g. 1000, 2000, 2500 for a 2500-byte stream), and
     * onComplete fires once after the loop ends. An IOException from read propagates before
     * onComplete.
     */
    public static byte[] readAllBytesWithProgress(InputStream stream, DownloadListener dlLstnr) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int nRead;
        byte[] buffer = new byte[1000];
        if (dlLstnr == null) {
            while ((nRead = stream.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, nRead);
            }
        } else {
            while ((nRead = stream.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, nRead);
                dlLstnr.onProgress(bos.size());
            }
            dlLstnr.onComplete();
        }
        byte[] result = bos.toByteArray();
        // Closing a ByteArrayOutputStream has no effect; the array was already copied out above.
        bos.close();
        return result;
    }

    public static String resolveUrl(String url) {
        return null;
    }

    public static byte[] readFileBytesDecoded(File fpath, boolean isCover, boolean toDecode) {
        return null;
    }

    /**
     * Passes cover through as the toDecode argument and always false as isCover.
     */
    public static byte[] readFileBytes(File fpath, boolean cover) {
        return readFileBytesDecoded(fpath, false, cover);
    }

    /**
     * The chooser is started for result with request code 14, so the outcome arrives in that
     * activity's onActivityResult under that code.
     */
    public static void shareImage(Activity activity, Uri imageUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);

        activity.startActivityForResult(
                Intent.createChooser(share, "Choose Application"), 14);
    }

    /**
     * Plain startActivity with a chooser, so any Context is enough and no result comes back.
     */
    public static void shareText(final Context activity, final String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, "Your Chooser Title"));
    }

    public static String buildPath(String rootDir, String namePart) {
        return null;
    }

    public static void showToastResId(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * bytes is integer-divided by 1,048,576 before formatting, so the fraction is cut off first.
     * For example, 1,572,864 bytes gives 1 and prints "1 Mb".
     */
    public static final String formatMegabytes(long bytes) {
        return sizeFormat.format(bytes / (1024 * 1024)) + " Mb";
    }

    /**
     * The (long) cast applies to the block count before the multiply, so the product is computed
     * in 64 bits. Bytes are first cut to whole megabytes, then divided by 1024.0. For example,
     * 16,106,127,360 bytes gives 15,360 MB and returns 15.0.
     */
    public static double getTotalStorageGb(String pathName) {
        StatFs stat = new StatFs(pathName);
        long corSize = (long) stat.getBlockCount() * stat.getBlockSize();
        long mbAvail = corSize / 1048576;
        return (mbAvail / 1024.0);
    }

    /**
     * blockSize is widened to long before the multiply, so large volumes do not overflow.
     * Formatter.formatFileSize turns the byte total into a locale-aware string such as "15 GB".
     */
    public static String getTotalStorageSize(String pathName, Context context) {
        StatFs stat = new StatFs(pathName);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long size = totalBlocks * blockSize;
        String totalSize = Formatter.formatFileSize(context, size);
        return totalSize;
    }

    /**
     * Same as getTotalStorageSize but counts only blocks available to the app, not the whole
     * volume.
     */
    public static String getAvailableStorageSize(String pathName, Context context) {
        StatFs stat = new StatFs(pathName);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long size = availableBlocks * blockSize;
        String availableSize = Formatter.formatFileSize(context, size);
        return availableSize;
    }

    /**
     * Fits the original size inside the target box while keeping its aspect ratio, and returns
     * {width, height}.
     */
    public static int[] getScaledSize(int origWidth, int origHeight, int scaledWidth, int scaledHeight) {
        boolean wider = isWiderThan(origWidth, origHeight, scaledWidth, scaledHeight);
        return calculateScaledSize(origWidth, origHeight, scaledWidth, scaledHeight, wider);
    }

    /**
     * The wider branch pins width to scaledWidth and derives height; the other pins height. For
     * example, 1200x800 into 600x600 gives {600, 400}, and 800x1200 into the same box gives {400,
     * 600}. Integer division truncates, and a zero divisor in the chosen branch throws
     * ArithmeticException.
     */
    public static int[] calculateScaledSize(int origWidth, int origHeight, int scaledWidth, int scaledHeight, boolean wider) {
        int[] result = new int[2];
        if (wider) {
            result[0] = scaledWidth;
            result[1] = origHeight * result[0] / origWidth;
        } else {
            result[1] = scaledHeight;
            result[0] = origWidth * result[1] / origHeight;
        }
        return result;
    }

    public static boolean isWiderThan(int origWidth, int origHeight, int scaledWidth, int scaledHeight) {
        // Compares origWidth/origHeight with scaledWidth/scaledHeight by cross-multiplying, so no
        // division or floating point is needed. Equal ratios count as not wider.
        return origWidth * scaledHeight > origHeight * scaledWidth;
    }

    /**
     * FileOutputStream truncates or creates target before the copy; both streams are closed after
     * copying.
     */
    private static void copyFile(File source, File target) throws IOException {
        FileInputStream fis = new FileInputStream(source);
        FileOutputStream fos = new FileOutputStream(target);
        copyStream(fis, fos);
        fis.close();
        fos.close();
    }

    /**
     * Copies in 1 KB chunks until end of stream. It neither closes nor flushes either stream; that
     * is left to the caller.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
    }

    public static boolean verifyIssueData(MagazineIssueInfo issueInfo, byte[] data, int elementFlags) {
        return false;
    }

    /**
     * Returns an array of the same length whose every element is null.
     */
    public static String[] createEmptyStrings(String[] fileNames, Context context) {
        return new String[fileNames.length];
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean verifyMagazineData(MagazineInfo messdata, byte[] bookArr) {
        return false;
    }

    public static boolean isEncryptedFile(File fpath) {
        return false;
    }

    /**
     * Default form that lets decodeScaledBitmap subsample to the requested box.
     */
    public static Bitmap decodeSampledBitmap(Context ctx, String filePath, int w, int h) {
        return decodeScaledBitmap(ctx, filePath, w, h, false);
    }

    /**
     * Uses two passes. The first reads only the bounds to pick an integer sample size, and the
     * second decodes as RGB_565 with that size. With noScale true, the bounds pass is skipped and
     * the image decodes at full resolution.
     */
    public static Bitmap decodeScaledBitmap(Context ctx, String filePath, int w, int h, boolean noScale) {
        int iw, ih;
        int scale = 1;

        if (!noScale) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            options.inScaled = true;

            BitmapFactory.decodeFile(filePath, options);
            iw = options.outWidth;
            ih = options.outHeight;

            // Integer division takes the smaller whole-number reduction factor. For example,
            // 2000x1500 into 500x500 gives min(4, 3) = 3, which BitmapFactory rounds down to a
            // power of two, 2. An image smaller than the box gives 0, which BitmapFactory treats
            // as 1. A zero w or h throws ArithmeticException.
            scale = Math.min(iw / w, ih / h);
            // The estimate is pixel count times 2 bytes, matching RGB_565. When isMemoryLow
            // reports low memory, decoding is forced to one eighth per side.
            if (isMemoryLow(ctx, (iw * ih) * 2, true)) {
                scale = 8;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inScaled = false;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Empties storageDir while keeping Cover.JPEG. The cover is first copied to mediaDir/temp, the
     * directory is deleted and recreated, then the cover is copied back. The temp copy must exist
     * before deleteRecursively runs.
     */
    private static void backupCover(File storageDir) {
        File coverFile = new File(storageDir, "Cover.JPEG");
        File tempCover = null;
        try {
            if (coverFile.exists()) {
                FileInputStream coverIs = new FileInputStream(coverFile);
                File tempDir = new File(AppConfig.getInstance().getMediaDir(), "temp");
                if (!tempDir.exists())
                    tempDir.mkdir();
                tempCover = new File(tempDir, "Cover.JPEG");
                FileOutputStream coverOs = new FileOutputStream(tempCover);
                copyStream(coverIs, coverOs);
                coverIs.close();
                coverOs.close();
                coverOs.flush();
            }
            // Runs even when no cover existed, leaving an empty storageDir.
            deleteRecursively(storageDir);
            storageDir.mkdir();
            if (tempCover != null) {
                FileInputStream coverIs = new FileInputStream(tempCover);
                FileOutputStream coverOs = new FileOutputStream(coverFile);
                copyStream(coverIs, coverOs);
                coverIs.close();
                coverOs.close();
                coverOs.flush();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Children are deleted depth-first before their parent, because File.delete only removes a
     * directory once it is empty.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * When the AppContext flag is set, the API username is appended to name. Otherwise name is
     * ignored and the shared device folder is returned.
     */
    public static String appendUserTag(String name) {
        if (AppContext.getInstance().isFlag()) {
            return name + AppContext.getInstance().getApiRequest().getUsername();
        }
        return getDeviceFolder();
    }

    /**
     * Upper-cases only the first letter of Build.BRAND, so "xyz" becomes "Xyz". An empty brand
     * makes charAt throw; the exception is swallowed and the brand is kept unchanged.
     */
    public static String getDeviceName() {
        String manufacturer = Build.BRAND;
        try {
            manufacturer = Character.toString(manufacturer.charAt(0)).toUpperCase() + manufacturer.substring(1);
        } catch (Exception e) {
        }
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    /**
     * Builds mediaDir/<obmagazines|obbooks>/epub/<headCode>/<code>. Each level is created with
     * mkdir right after its parent, which is why mkdir suffices as long as mediaDir itself exists.
     */
    public static File getEpubDir(MagazineIssueInfo issueInfo) {
        File headDir = null;
        String dirName = issueInfo.getPriority() == 0 ? "obmagazines" : "obbooks";
        headDir = new File(AppConfig.getInstance().getMediaDir(), dirName);
        if (!headDir.exists())
            headDir.mkdir();
        File epubDir = new File(headDir, "epub");
        if (!epubDir.exists())
            epubDir.mkdir();
        File codeDir = new File(epubDir, issueInfo.getHeadCode());
        if (!codeDir.exists())
            codeDir.mkdir();
        File issueDir = new File(codeDir, issueInfo.getCode());
        if (!issueDir.exists())
            issueDir.mkdir();
        return issueDir;
    }

    /**
     * Maps fileName to its renamed copy under
     * storageDir/interactive/<pageIndex>/<video|img|sound>, creating each folder level in order.
     * For pageIndex 3 and "a.png", the result is interactive/3/img/a.obpn.
     */
    public static File getInteractiveFile(File storageDir, String fileName, int pageIndex) {
        File interActiveDir = new File(storageDir, DIR_INTERACTIVE);
        if (!interActiveDir.exists()) {
            interActiveDir.mkdir();
        }
        File interactiveFileDir = new File(interActiveDir, Integer.toString(pageIndex));
        if (!interactiveFileDir.exists()) {
            interactiveFileDir.mkdir();
        }
        int extDotI = fileName.lastIndexOf('.') + 1;
        String ext = fileName.substring(extDotI).toUpperCase();
        String namePart = fileName.substring(0, extDotI);
        File interactiveFile = null;
        if (ext.equals(EXT_AVI)) {
            String newName = namePart + SUFFIX_AVI;
            File interactiveFileSubDir = new File(interactiveFileDir, DIR_VIDEO);
            if (!interactiveFileSubDir.exists()) {
                interactiveFileSubDir.mkdir();
            }
            interactiveFile = new File(interactiveFileSubDir, newName);
        } else if (ext.equals(EXT_JPG)) {
            String newName = namePart + SUFFIX_JPG;
            File interactiveFileSubDir = new File(interactiveFileDir, DIR_IMG);
            if (!interactiveFileSubDir.exists()) {
                interactiveFileSubDir.mkdir();
            }
            interactiveFile = new File(interactiveFileSubDir, newName);
        } else if (ext.equals(EXT_PNG)) {
            String newName = namePart + SUFFIX_PNG;
            File interactiveFileSubDir = new File(interactiveFileDir, DIR_IMG);
            if (!interactiveFileSubDir.exists()) {
                interactiveFileSubDir.mkdir();
            }
            interactiveFile = new File(interactiveFileSubDir, newName);
        } else if (ext.equals(EXT_MP4)) {
            String newName = namePart + SUFFIX_MP4;
            File interactiveFileSubDir = new File(interactiveFileDir, DIR_VIDEO);
            if (!interactiveFileSubDir.exists()) {
                interactiveFileSubDir.mkdir();
            }
            interactiveFile = new File(interactiveFileSubDir, newName);
        } else if (ext.equals(EXT_MOV)) {
            String newName = namePart + SUFFIX_MOV;
            File interactiveFileSubDir = new File(interactiveFileDir, DIR_VIDEO);
            if (!interactiveFileSubDir.exists()) {
                interactiveFileSubDir.mkdir();
            }
            interactiveFile = new File(interactiveFileSubDir, newName);
        } else if (ext.equals(EXT_MP3)) {
            String newName = namePart + SUFFIX_MP3;
            File interactiveFileSubDir = new File(interactiveFileDir, DIR_SOUND);
            if (!interactiveFileSubDir.exists()) {
                interactiveFileSubDir.mkdir();
            }
            interactiveFile = new File(interactiveFileSubDir, newName);
        } else {
            // An unknown extension returns the interactive folder itself instead of a file.
            interactiveFile = interActiveDir;
        }
        return interactiveFile;
    }

    /**
     * mkdir creates only the last segment, so userDir/<userFolder> must already exist for the
     * magazine or books folder to be made.
     */
    private static File getIssueRootDir(MagazineIssueInfo issueInfo, String userFolder) {
        File headDir;
        if (issueInfo.getPriority() == 0) {
            headDir = new File(AppConfig.getInstance().getUserDir(), userFolder + "/magazine");
        } else {
            headDir = new File(AppConfig.getInstance().getUserDir(), userFolder + "/books");
        }
        if (!headDir.exists())
            headDir.mkdir();
        return headDir;
    }

    /**
     * Places the issue code directly under the user's magazine or books folder, with no head-code
     * level.
     */
    public static File getIssueDirectory(MagazineIssueInfo issueInfo, String userFolder) {
        File headDir = getIssueRootDir(issueInfo, userFolder);
        File issueDir = new File(headDir, issueInfo.getCode());
        if (!issueDir.exists())
            issueDir.mkdir();
        return issueDir;
    }

    /**
     * Any parentKind other than 0 selects obbooks. The layout matches getIssueDir over mediaDir,
     * but creates each level in parent-to-child order.
     */
    public static File getStorageDir(MagazineIssueInfo issueInfo, int parentKind) {
        File headDir = null;
        String dirName = parentKind == 0 ? "obmagazines" : "obbooks";
        headDir = new File(AppConfig.getInstance().getMediaDir(), dirName);
        if (!headDir.exists())
            headDir.mkdir();
        File codeDir = new File(headDir, issueInfo.getHeadCode());
        if (!codeDir.exists())
            codeDir.mkdir();
        File issueDir = new File(codeDir, issueInfo.getCode());
        if (!issueDir.exists())
            issueDir.mkdir();
        return issueDir;
    }

    /**
     * Maps a KIND_ value to its display label.
     */
    public static String getTypeLabel(int kind) {
        String label = "Newspaper";
        // KIND_COMIC and KIND_VIDEO also get "Newspaper", and an unknown kind gets an empty
        // string. KIND_NEWSPAPER (0) shares the video branch and also gets "Newspaper".
        if (kind == 1) {
            label = "Book";
        } else if (kind == 2) {
            label = "Magazine";
        } else if (kind == 3) {
            label = "Newspaper";
        } else if (kind == 4 || kind == 0) {
            label = "Newspaper";
        } else {
            label = "";
        }
        return label;
    }
}
