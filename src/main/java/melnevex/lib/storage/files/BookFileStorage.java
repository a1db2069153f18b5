/*
 * Maps issue codes to folders on device storage and gathers a few unrelated app helpers. The main
 * layout is books_buffet/<issueCode>/<format> under the storage root, where each get*Dir takes a
 * create flag and each ensure*Dir passes true. A second layout, used by getIssueFolders, puts the
 * format folder first under a caller-supplied parent. The remaining methods build a device name,
 * cut a path after a known marker, read the current user id, check for an active network and show
 * the terms of service in a dialog.
 */
package melnevex.lib.storage.files;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class BookFileStorage
{
    private static final String booksDir = "books";
    private static final String magazinesDir = "magazines";
    private static final String audiosDir = "audios";
    private static final String newspapersDir = "newspapers";
    private static final String pathSeparator = "/";

    public static final String sampleAudioUrl = "https://media.example/audio/4188/sample.mp4";

    /**
     * Only the format folders are probed without being created. getIssueRootDir still creates
     * books_buffet and the issue folder, so asking about an unknown code leaves an empty folder
     * behind. The list order is pdf, epub, audio, ixvavel.
     */
    public static List<File> listExistingFolders(String issueCode )
    {

        List<File> list = new ArrayList<File>();

        if(getPdfDir(issueCode , false).exists() == true)
            list.add(getPdfDir(issueCode,false));

        if(getEpubDir(issueCode , false).exists() == true)
            list.add(getEpubDir(issueCode,false));

        if(getAudioDir(issueCode , false).exists() == true)
            list.add(getAudioDir(issueCode,false));

        if(getIxvavelDir(issueCode , false).exists() == true)
            list.add(getIxvavelDir(issueCode , false));

        return list;
    }

    public static File ensureAudioDir(String issueCode)
    {
        return getAudioDir(issueCode, true);
    }

    public static File getAudioDir(String issueCode, boolean autoCreate)
    {
        File dir = getIssueRootDir(issueCode);
        File audioDir = new File(dir, "audio");
        if (!audioDir.exists() && autoCreate)
            audioDir.mkdir();

        return audioDir;
    }

    /**
     * Each level uses mkdir, which creates only the last path element, so the storage root must
     * already exist; the File is returned whether or not creation succeeded.
     */
    public static File getIssueRootDir(String issueCode)
    {
        File dir = new File(StorageHelper.getRootDir(), "books_buffet");
        if (!dir.exists())
            dir.mkdir();

        File finalDir = new File(dir, issueCode);
        if (!finalDir.exists())
            finalDir.mkdir();

        return finalDir;
    }

    public static File getIssueDir(IssueInfo issue)
    {
        return getIssueRootDir(issue.getIssueCode());
    }

    /**
     * Any format other than IXVAVEL, Epub or Audio, including null, falls back to the PDF folder.
     */
    public static File getFormatDir(ContentFormat2 format, String issueCode)
    {
        if ( format == ContentFormat2.PDF)
            return ensurePdfDir(issueCode);
        else if ( format == ContentFormat2.IXVAVEL)
            return ensureIxvavelDir(issueCode);
        else if (format == ContentFormat2.Epub)
            return ensureEpubDir(issueCode);
        else if (format == ContentFormat2.Audio)
            return ensureAudioDir(issueCode);
        else
            return ensurePdfDir(issueCode);
    }

    /**
     * Upper-cases the first letter of the brand, so brand "acme" with model "X1" gives "Acme X1".
     * An empty or null brand throws inside the try and is kept unchanged, giving a leading space
     * or the text "null".
     */
    public static String getDeviceName() {
        String manufacturer = Build.BRAND;

        try {
            String first = Character.toString(manufacturer.charAt(0));
            first = first.toUpperCase();
            String result = first + manufacturer.substring(1);
            manufacturer = result;
        } catch (Exception e) {
        }

        String model = Build.MODEL;

        return manufacturer + " " + model;
    }

    public static File ensureEpubDir(String issueCode)
    {
        return getEpubDir(issueCode, true);
    }

    public static File getEpubDir(String issueCode, boolean autoCreate)
    {
        File dir = getIssueRootDir(issueCode);
        File epubDir = new File(dir, "epub");
        if (!epubDir.exists() && autoCreate)
            epubDir.mkdir();

        return epubDir;
    }

    /**
     * Resolves to the same folder as ensureEpubDir for the issue's code.
     */
    @Deprecated
    private static File getLegacyEpubDir(IssueInfo issue)
    {
        return ensureEpubDir(issue.getIssueCode());
    }

    public static File ensureIxvavelDir(String issueCode)
    {
        return getIxvavelDir(issueCode, true);
    }

    public static File getIxvavelDir(String issueCode, boolean create)
    {
        File dir = getIssueRootDir(issueCode);
        File ixvavelDir = new File(dir, "ixvavel");
        if (!ixvavelDir.exists() && create)
            ixvavelDir.mkdir();

        return ixvavelDir;
    }

    /**
     * Creates parent/path if it is absent, one level only, and returns it.
     */
    public static File ensureSubDir(File parent, String path, ContentFormat2 format)
    {
        File subDir = new File(parent, path);
        if (!subDir.exists())
            subDir.mkdir();

        return subDir;
    }

    /**
     * For parent /data and code A1 the result is [/data/A1, /data/pdf/A1, /data/epub/A1], all
     * created. The issue folder is a sibling of the format folders, not their parent.
     */
    public static File[] getIssueFolders(File parentDir, String issueCode)
    {
        File issueRoot =  ensureSubDir(parentDir, issueCode, null);
        File pdfRoot = getFormatSubDir(parentDir, issueCode, ContentFormat2.PDF);
        File epubRoot = getFormatSubDir(parentDir, issueCode, ContentFormat2.Epub);

        List<File> folders = new ArrayList<File>();
        folders.add(issueRoot);
        folders.add(pdfRoot);
        folders.add(epubRoot);

        return folders.toArray(new File[folders.size()]);
    }

    /**
     * Epub goes under epub and every other format, null included, goes under pdf, so Audio and
     * IXVAVEL share the pdf tree in this layout.
     */
    public static File getFormatSubDir(File parent, String issueCode, ContentFormat2 format)
    {
        File formatRoot = null;
        if (format == ContentFormat2.Epub)
            formatRoot = new File(parent, "epub");
        else
            formatRoot = new File(parent, "pdf");
        if (!formatRoot.exists())
            formatRoot.mkdir();

        File subRoot = new File(formatRoot, issueCode);
        if (!subRoot.exists())
            subRoot.mkdir();

        return subRoot;
    }

    /**
     * The markers are checked in order "mi/", "b/", "au/", each with its slash.
     */
    public static String extractRelativePath(String path)
    {
        // For "dl/mi/abc/p1.pdf" the "mi/" marker is at 3, so the cut starts at 6 and returns
        // "abc/p1.pdf". Markers match anywhere, so a segment such as "web/" also counts as the
        // "b/" marker.
        int index = 0;
        if(path.contains("mi" + pathSeparator))
        {
             index = path.indexOf("mi" + pathSeparator) + 2+1;//'+1' for slash '/'

        }
        else if(path.contains("b" + pathSeparator))
        {
             index = path.indexOf("b" + pathSeparator) + 1+1;//'+1' for slash '/'

        }
        else if(path.contains("au" + pathSeparator))
        {
             index = path.indexOf("au" + pathSeparator) + 2+1;//'+1' for slash '/'

        }

        // With no marker followed by a slash, the whole path is returned.
        return (path.substring(index));

    }

    /**
     * Every step of the chain is dereferenced without a null check; the user id is returned as
     * decimal text.
     */
    public static String getCurrentUserKey()
    {
        String uniqueUserKey = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        return uniqueUserKey;
    }

    /**
     * A null context falls back to the app-wide one, and false is returned if that is null too.
     * Any active network info counts as available; its connected state is not checked.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if(null == context)
        {
            context = AppConfig.getInstance().getContext();
            if(null == context)
                return false;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return null == activeNetwork ? false : true;
    }

    @Deprecated
    private static File getPlaceholderFile(IssueInfo issue, int subIndex)
    {
        return null;
    }

    public static File ensurePdfDir(String issueCode)
    {
        return getPdfDir(issueCode, true);
    }

    public static File getPdfDir(String issueCode, boolean autoCreate)
    {
        File dir = getIssueRootDir(issueCode);
        File pdfDir = new File(dir, "pdf");
        if (!pdfDir.exists() && autoCreate)
            pdfDir.mkdir();

        return pdfDir;
    }

    /**
     * Builds views and shows a dialog, so it must be called on the UI thread with a context that
     * can show dialogs.
     */
    public static void showTermsOfService(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("TERMS OF SERVICES");

        ScrollView scrollView = new ScrollView(context);
        TextView tv = new TextView(context);
        InputStream is = context.getResources().openRawResource(AppResources.RawResourceIds.TermOfService);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int i;

        try {
            // The raw resource is copied one byte at a time, and toString decodes the bytes with
            // the platform default charset. On an IOException the text view stays empty but the
            // dialog is still shown.
            i = is.read();
            while (i != -1)
            {
                os.write(i);
                i = is.read();
            }
            is.close();
            tv.setText(os.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        tv.setTextColor(Color.BLACK);
        tv.setPadding(10, 10, 10, 10);

        scrollView.addView(tv);

        builder.setView(scrollView);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
